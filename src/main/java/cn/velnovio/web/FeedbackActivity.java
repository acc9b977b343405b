package cn.velnovio.web;

/**
 * The feedback page of the backend.
 */
public class FeedbackActivity extends MyWebActivity {
    @Override
    protected String getPageUrl() {
        // Loaded through OkHttpUtil.resolveUrl in MyWebActivity.onCreate, like the other backend
        // pages.
        return "https://api.service.example/page/feedback";
    }

    @Override
    protected String getPageTitle() {
        return "意见反馈";
    }
}
