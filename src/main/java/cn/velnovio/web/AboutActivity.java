package cn.velnovio.web;

/**
 * The about page of the backend.
 */
public class AboutActivity extends MyWebActivity {
    @Override
    protected String getPageUrl() {
        // Loaded through OkHttpUtil.resolveUrl in MyWebActivity.onCreate, like the other backend
        // pages.
        return "https://api.service.example/page/about";
    }

    @Override
    protected String getPageTitle() {
        return "关于我们";
    }
}
