// Stand-in for com.umeng.socialize.UMShareAPI (Umeng social SDK). A stand-in because the called version is not
// served. WeChat sign-in needs the WeChat client, which this device does not have: getPlatformInfo answers onError,
// unless a test has handed in the next authorisation result with setAuthResultForTest, which it answers with
// onComplete. Callbacks run on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;
    private static Map<String, String> sNextAuthResult;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        ContextUtil.setContext(context.getApplicationContext());
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * Hands the next getPlatformInfo call an authorisation result (uid, openid, name, iconurl, gender, ...),
     * as the WeChat client would return it. Used once; null clears it.
     */
    public static synchronized void setAuthResultForTest(Map<String, String> result) {
        sNextAuthResult = result == null ? null : new HashMap<>(result);
    }

    private static synchronized Map<String, String> takeAuthResult() {
        Map<String, String> result = sNextAuthResult;
        sNextAuthResult = null;
        return result;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> result = takeAuthResult();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onStart(platform);
                if (result != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, result);
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new IllegalStateException(platform + " client is not installed"));
                }
            }
        });
    }

    /** The platform client would report back here; no client runs on this device, so nothing is pending. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
