package cn.velnovio.base;

import android.app.Application;

import com.umeng.socialize.utils.ContextUtil;

/**
 * The app's Application, named in the manifest. PreferenceModel and OkHttpUtil reach the
 * preferences through getInstance(), so it works before any Activity exists. Nothing here needs
 * the network.
 */
public class InitializeApplication extends Application {

    /**
     * Set in onCreate; it is null before the Application is created.
     */
    private static InitializeApplication sInstance;

    public static InitializeApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before anything that may reach getInstance().
        sInstance = this;
        // The share SDK answers the app's package name (ContextUtil.getPackageName) from this.
        ContextUtil.setContext(this);
    }
}
