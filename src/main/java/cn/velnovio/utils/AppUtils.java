package cn.velnovio.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Method;

public class AppUtils {

    /**
     * These four constants are the only values getSystem returns.
     */
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_FLYME = "sys_flyme";
    public static final String SYS_OTHER = "sys_other";

    /**
     * The vendor ROM: "sys_miui", "sys_emui", "sys_flyme", else "sys_other" (never null).
     */
    public static String getSystem() {
        // ROM properties are checked before the manufacturer, so a device reporting a MIUI or EMUI
        // version is classed by that version, whatever its maker.
        if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
            return SYS_MIUI;
        }
        if (!TextUtils.isEmpty(getProp("ro.build.version.emui")) || !TextUtils.isEmpty(getProp("ro.build.hw_emui_api_level"))) {
            return SYS_EMUI;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return SYS_FLYME;
        }
        // The maker is lower-cased once so that, for example, "Xiaomi" and "HUAWEI" both match. A
        // null maker becomes "" and falls through to sys_other.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("xiaomi")) {
            return SYS_MIUI;
        }
        if (maker.contains("huawei") || maker.contains("honor")) {
            return SYS_EMUI;
        }
        if (maker.contains("meizu")) {
            return SYS_FLYME;
        }
        return SYS_OTHER;
    }

    /**
     * Opens the app's page in an app market: the market with package marketPkg, or any market
     * when marketPkg is empty. Without a market it says so in a toast.
     */
    public static void goAppShop(Context context, String appPkg, String marketPkg) {
        if (TextUtils.isEmpty(appPkg)) {
            // An empty appPkg means this app's own package.
            appPkg = context.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // market.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /** A system property ("" when absent or not readable). */
    private static String getProp(String key) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Any
            // failure, such as the class or the method being missing, yields "".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The second argument is the default returned for an absent key, so an absent key and
            // an empty value read the same.
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
