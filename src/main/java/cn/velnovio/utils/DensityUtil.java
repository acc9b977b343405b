/*
 * Converts between dp and pixels using the display density, adding 0.5 before truncating so the
 * result rounds. For example, 6 dp at density 2.75 gives 16.5 + 0.5 = 17 px.
 */
package cn.velnovio.utils;

import android.content.Context;

public class DensityUtil {

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** pixels to dp, rounded. */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
