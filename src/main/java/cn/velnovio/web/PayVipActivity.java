package cn.velnovio.web;

import android.text.TextUtils;

/**
 * The VIP page: the "pay_url" extra a banner hands over, else the backend's own VIP page. It only
 * shows the page; the VIP state is the server's and nothing here changes it.
 */
public class PayVipActivity extends MyWebActivity {
    @Override
    protected String getPageUrl() {
        String payUrl = getIntent().getStringExtra("pay_url");
        // A missing or empty pay_url falls back to the backend VIP page; both go through
        // resolveUrl.
        return TextUtils.isEmpty(payUrl) ? "https://api.service.example/page/vip" : payUrl;
    }

    @Override
    protected String getPageTitle() {
        return "开通VIP";
    }
}
