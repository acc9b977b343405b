// Stand-in for cn.jiguang.verifysdk.api.JVerificationInterface (JVerification one-tap login SDK). A stand-in because
// the called version is not served; without the operator's service no one-tap login page is ever shown, so
// dismissing it has nothing to close and says so to the callback.
package cn.jiguang.verifysdk.api;

public class JVerificationInterface {
    public static final int CODE_NO_AUTH_PAGE = 2;

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> listener) {
        if (listener != null) {
            listener.onResult(CODE_NO_AUTH_PAGE, "no login authorization page is shown");
        }
    }
}
