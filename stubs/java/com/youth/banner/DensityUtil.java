// Stand-in for com.youth.banner.DensityUtil (youth Banner library; the called version is not served): dp to px.
package com.youth.banner;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
