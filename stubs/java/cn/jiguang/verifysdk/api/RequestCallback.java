// Stand-in for cn.jiguang.verifysdk.api.RequestCallback (JVerification SDK, not served): a result callback.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
