package cn.velnovio.web;

/**
 * The user agreement page of the backend.
 */
public class UserAgreementActivity extends MyWebActivity {
    @Override
    protected String getPageUrl() {
        // Loaded through OkHttpUtil.resolveUrl in MyWebActivity.onCreate, like the other backend
        // pages.
        return "https://api.service.example/page/agreement";
    }

    @Override
    protected String getPageTitle() {
        return "用户协议";
    }
}
