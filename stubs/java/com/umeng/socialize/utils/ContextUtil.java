// Stand-in for com.umeng.socialize.utils.ContextUtil (Umeng social SDK, not served): holds the application context
// the SDK was given (by the Application at start-up, or UMShareAPI.get) and answers its package name.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context sContext;

    public static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        Context context = getContext();
        return context == null ? "" : context.getPackageName();
    }
}
