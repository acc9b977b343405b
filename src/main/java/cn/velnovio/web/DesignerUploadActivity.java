package cn.velnovio.web;

/**
 * The designer upload page of the backend.
 */
public class DesignerUploadActivity extends MyWebActivity {
    @Override
    protected String getPageUrl() {
        // Loaded through OkHttpUtil.resolveUrl in MyWebActivity.onCreate, like the other backend
        // pages.
        return "https://api.service.example/page/designer_upload";
    }

    @Override
    protected String getPageTitle() {
        return "设计师入驻";
    }
}
