package cn.velnovio.web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.velnovio.R;
import cn.velnovio.grouplib.netutils.OkHttpUtil;

/**
 * Shows a page in a WebView under a back bar. The page is the "url" extra; the screens that
 * extend this one name their own backend page in {@link #getPageUrl()}.
 */
public class MyWebActivity extends AppCompatActivity implements View.OnClickListener {
    protected WebView mWebView;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web);
        mTvTitle = (TextView) findViewById(R.id.web_title);
        findViewById(R.id.web_back).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen, not in an outside browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only web links are reloaded in place; returning false leaves other schemes to
                // the WebView's default handling.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title that is empty or starts with "http" is taken for a URL and ignored, so
                // the fixed title stays.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    mTvTitle.setText(title);
                }
            }
        });
        // Set before loading so the bar has text at once; onReceivedTitle may replace it later.
        String title = getPageTitle();
        if (title != null) {
            mTvTitle.setText(title);
        }
        String url = getPageUrl();
        // A missing or empty url leaves the screen with only the bar and a blank WebView.
        if (!TextUtils.isEmpty(url)) {
            // The page goes to the same backend the requests go to (the api.base setting).
            mWebView.loadUrl(OkHttpUtil.resolveUrl(url));
        }
    }

    /**
     * The page this screen shows: the "url" extra here, a page of the backend in the subclasses.
     */
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    /**
     * The bar's title until the page names its own; null keeps it empty.
     */
    protected String getPageTitle() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first and only leaves the screen when there is none.
        // After onDestroy the WebView is null and this falls through.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the WebView before super; nulling it keeps later calls from reaching
        // a destroyed view.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
