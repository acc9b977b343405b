// Stand-in for cn.jpush.android.api.JPushInterface (JPush SDK). A stand-in because the called version is not served;
// there is no push server here, so the device is never registered and its registration id is "".
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static String getRegistrationID(Context context) {
        return "";
    }
}
