// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK). Maven Central serves analytics 8.0.0 and its
// common jar, but their bytecode fails verification under Robolectric ("Expecting a stackmap frame"), so they can't
// load here; analytics has no server here either, so each call only notes the session or event in the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "session resume: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session pause: " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event: " + eventId);
    }
}
