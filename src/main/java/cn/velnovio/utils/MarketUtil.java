package cn.velnovio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in a vendor's own market. Each throws ActivityNotFoundException when that
 * market is not installed, so the caller can fall back to AppUtils.goAppShop.
 */
public class MarketUtil {

    public static void toXiaoMi(Context context, String packageName) {
        start(context, "market://details?id=" + packageName, "com.xiaomi.market");
    }

    public static void toHuaWei(Context context, String packageName) {
        start(context, "appmarket://details?id=" + packageName, "com.huawei.appmarket");
    }

    public static void toMeizu(Context context, String packageName) {
        start(context, "mstore://details?package_name=" + packageName, "com.meizu.mstore");
    }

    private static void start(Context context, String uri, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the package prevents any fallback to a chooser, so a missing market throws.
        intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
