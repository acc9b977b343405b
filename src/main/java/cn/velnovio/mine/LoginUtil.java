package cn.velnovio.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.velnovio.mine.login.ThirdLoginActivity;

import java.lang.ref.WeakReference;

/**
 * Opens the login entry. A second request from the same screen within a second (a double tap)
 * opens it only once; the screen is held weakly until {@link #clear()}.
 */
public class LoginUtil {
    /**
     * Held weakly so this static field does not keep a finished screen alive.
     */
    private static WeakReference<Context> sLastContext;
    private static long sLastStartTime;

    public static void startLogin(Context context) {
        if (context == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // A request is dropped only if it comes from the same Context instance within 1000 ms of
        // the last start. elapsedRealtime is not moved by wall-clock changes.
        if (sLastContext != null && sLastContext.get() == context && now - sLastStartTime < 1000) {
            return;
        }
        sLastContext = new WeakReference<>(context);
        sLastStartTime = now;
        Intent intent = new Intent(context, ThirdLoginActivity.class);
        // A context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Drops the screen that last asked for login, called when the main screen goes away.
     */
    public static void clear() {
        if (sLastContext != null) {
            sLastContext.clear();
            sLastContext = null;
        }
        sLastStartTime = 0;
    }
}
