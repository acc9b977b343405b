/*
 * Checks that each web screen loads its page from a local BackendServer instead of the host named
 * in its intent, that the backend serves that page with the expected title, and that the back
 * control finishes the screen. Each test starts a fresh server and publishes its address through
 * the api.base system property before any screen is built; the property is cleared afterwards. A
 * second test posts the VIP page's pay form, then asks the backend for the user's info to confirm
 * VIP stays off.
 */
package cn.velnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import cn.velnovio.mine.invite.InviteActivity;
import cn.velnovio.web.AboutActivity;
import cn.velnovio.web.DesignerUploadActivity;
import cn.velnovio.web.FeedbackActivity;
import cn.velnovio.web.MyWebActivity;
import cn.velnovio.web.PayVipActivity;
import cn.velnovio.web.UserAgreementActivity;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Created and started anew for each test, so no server state carries over between tests.
     */
    private BackendServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        // Set only after start(), once baseUrl() is known; the URL assertions in open() expect the
        // screens to use this address.
        System.setProperty("api.base", mServer.baseUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    /** GET, or POST of a form. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any non-null form, even an empty string, makes this a POST with a UTF-8 body, while null
        // leaves a GET. A status other than 200 fails the test, with the URL as the message.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(url, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Builds the screen through its full lifecycle, then checks in order that the WebView's last
     * URL is the backend base plus path, that fetching it returns a page with that title, and that
     * the back control finishes the activity. Returns the loaded URL so a caller can post to the
     * same page.
     */
    private String open(Class<? extends Activity> screen, Intent intent, String path, String title) throws Exception {
        // Callers pass intents that carry only extras; the component is set here.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(mServer.baseUrl() + path, url);
        assertTrue(url, fetch(url, null).contains("<title>" + title + "</title>"));
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());
        return url;
    }

    @Test
    public void eachScreenLoadsItsBackendPage() throws Exception {
        // Only the host is replaced: the query strings ?42 and ?from=banner reach the backend
        // unchanged.
        open(MyWebActivity.class, new Intent().putExtra("url", "https://www.poster-help.example/qa/qa.html?42"),
                "/qa/qa.html?42", "常见问题");
        open(AboutActivity.class, new Intent(), "/page/about", "关于我们");
        open(UserAgreementActivity.class, new Intent(), "/page/agreement", "用户协议");
        open(FeedbackActivity.class, new Intent(), "/page/feedback", "意见反馈");
        open(DesignerUploadActivity.class, new Intent(), "/page/designer_upload", "设计师投稿");
        open(InviteActivity.class, new Intent(), "/page/invite", "邀请好友");
        open(PayVipActivity.class, new Intent().putExtra("pay_url", "https://api.service.example/page/vip?from=banner"),
                "/page/vip?from=banner", "开通会员");
    }

    /** The VIP page's pay button leaves the user without VIP. */
    @Test
    public void vipPageNeverMakesUserVip() throws Exception {
        // Gives a backend token for user 10001; the VIP page itself is opened without it.
        String token = mServer.login("10001");
        String url = open(PayVipActivity.class, new Intent(), "/page/vip", "开通会员");
        // The empty form makes fetch POST to the page, and the reply must carry the not-opened
        // text.
        assertTrue(fetch(url, "").contains("会员未开通"));
        String info = fetch(mServer.baseUrl() + "/api/user/info", "token=" + token);
        // The JSON is matched as raw text, so the status must be the string "0", not a number.
        assertTrue(info, info.contains("\"vip_status\":\"0\""));
    }
}
