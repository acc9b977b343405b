package cn.velnovio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Home tab (ModelFragment): banners and countdowns, taps, ticker, hot scenes, special list, pay button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    static final String CACHE = "{\"status\":1,\"data\":{\"t\":[],\"b\":["
            + "{\"pic_url\":\"p\",\"type\":\"web\",\"url\":\"http://x/w\",\"need_login\":\"0\"},"
            + "{\"pic_url\":\"p\",\"type\":\"vip\",\"url\":\"http://x/v\",\"need_login\":\"1\"},"
            + "{\"pic_url\":\"p\",\"type\":\"store\",\"need_login\":\"0\"},"
            + "{\"pic_url\":\"p\",\"type\":\"recommend\",\"title\":\"招聘\",\"need_login\":\"0\"}]}}";
    // a register stamp ahead of the clock: inside the register window however slowly the screen starts
    static final long SOON = System.currentTimeMillis() + 60000;
    BackendServer mServer;
    ActivityController<MainActivity> mMain;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        Thread.sleep(600); // MineFragment's draft lookup lands 500 ms after a resume
        shadowOf(Looper.getMainLooper()).idle();
        if (mMain != null) mMain.destroy();
        mServer.stop();
        System.clearProperty("api.base");
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** The activity started last (drains the queue). */
    static Intent last() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    static String started() {
        Intent i = last();
        return i == null ? null : i.getComponent() == null ? i.getDataString() : i.getComponent().getShortClassName();
    }

    static void pullUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    static ViewPager pager(View root) {
        return (ViewPager) ((ViewGroup) root.findViewById(R.id.banner)).getChildAt(0);
    }

    /** Shows page i of a banner and taps it. */
    static void tapPage(ViewPager pager, int i) throws Exception {
        pager.setCurrentItem(i, false);
        waitFor(() -> true);
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) pager.getChildAt(c).performClick();
        }
    }

    /** The ticker line on show. */
    static String ticker(View root) {
        ViewGroup g = root.findViewById(R.id.banner_text);
        for (int c = 0; c < g.getChildCount(); c++) {
            if (g.getChildAt(c).getVisibility() == View.VISIBLE)
                return ((TextView) g.getChildAt(c).findViewById(R.id.tv_notice_title)).getText().toString();
        }
        return null;
    }

    /** Closes the last main screen, stores the start state, opens the main screen; returns the home tab. */
    View home(String loginTime, long register, long login) throws Exception {
        if (mMain != null) mMain.destroy();
        prefs("LastLoginTime").edit().putString("LoginTime", loginTime).putLong("startRegisterTime", register)
                .putLong("startLoginTime", login).putBoolean("isLoginTimeComplete", false).putString("banner", CACHE).commit();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> mServer.counter("startup") > 0);
        for (androidx.fragment.app.Fragment f : mMain.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ModelFragment) return f.getView();
        }
        return null;
    }

    @Test
    public void bannersCacheAutoPlayAndTimedDialog() throws Exception {
        mServer.setConfig("float_btn_config", "1");
        View home = home("", 0, 0);
        waitFor(() -> pager(home).getAdapter().getCount() == 3);
        assertTrue(prefs("LastLoginTime").getString("banner", "").contains("会员特权"));
        assertNull(ShadowDialog.getLatestDialog());
        ImageView first = (ImageView) pager(home).getChildAt(0);
        waitFor(() -> first.getDrawable() != null);
        assertNotNull(first.getDrawable());
        idleFor(3600);
        assertEquals(1, pager(home).getCurrentItem());

        // a later start today, past show_secs: the timed dialog; its picture opens its target
        home(TODAY, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_image).performClick();
        assertEquals(".BannerJumpActivity", started());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // after exit_login no dialog
        ShadowDialog.reset();
        prefs("login").edit().putBoolean("exit_login", true).commit();
        int before = mServer.requestCount("/apiv2/banner");
        home(TODAY, 0, 0);
        waitFor(() -> mServer.requestCount("/apiv2/banner") > before);
        waitFor(() -> false);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void countdownChoiceInGetData() throws Exception {
        prefs("main").edit().putString("show_secs", "4").commit();
        mServer.setConfig("show_secs", "4");
        long now = System.currentTimeMillis();
        // first start today, outside the register window: fetched at once with is_first 1, register clock stamped
        home("", 0, 0);
        waitFor(() -> mServer.counter("banner:1") == 1);
        assertTrue(prefs("LastLoginTime").getLong("startRegisterTime", 0) >= now);
        // inside the register window: the cached banner, then the fetch when the countdown ends
        View home = home("", System.currentTimeMillis(), 0);
        assertEquals(4, pager(home).getAdapter().getCount());
        assertEquals(0, mServer.counter("banner:0"));
        waitFor(() -> mServer.counter("banner:0") == 1);
        // not first today, inside the login window: cached banner, login countdown
        home = home(TODAY, 0, System.currentTimeMillis());
        assertEquals(4, pager(home).getAdapter().getCount());
        assertEquals(1, mServer.counter("banner:0"));
        waitFor(() -> mServer.counter("banner:0") == 2);
        assertTrue(prefs("LastLoginTime").getBoolean("isLoginTimeComplete", false));
        // not first today, past the login window: fetched at once with is_first 0
        View past = home(TODAY, 0, now - 5000);
        waitFor(() -> pager(past).getAdapter().getCount() == 3);
        assertEquals(3, mServer.counter("banner:0"));
        assertEquals(1, mServer.counter("banner:1"));
    }

    @Test
    public void bannerTapsRouteByTypeAndReplayAfterLogin() throws Exception {
        ViewPager pager = pager(home("", SOON, 0));
        tapPage(pager, 0);
        assertEquals("http://x/w", last().getStringExtra("url"));
        tapPage(pager, 2);
        assertEquals("market://details?id=cn.velnovio", started());
        tapPage(pager, 3);
        assertEquals(".BannerJumpActivity", started());
        tapPage(pager, 1);
        assertEquals(".mine.login.ThirdLoginActivity", started());
        // the login stores its result and flags the banner login; back on home the vip target opens
        assertTrue(prefs("login").getBoolean("banner_login", false));
        prefs("login").edit().putBoolean("login_status", true).putString("token", mServer.login("10001"))
                .putBoolean("banner_login", false).putBoolean("banner_is_login", true).commit();
        mMain.pause().resume();
        Intent vip = last();
        assertEquals(".web.PayVipActivity", vip.getComponent().getShortClassName());
        assertEquals("http://x/v", vip.getStringExtra("pay_url"));
    }

    @Test
    public void tickerRotatesRoutesAndSkipsStoredLatestCode() throws Exception {
        View home = home("", SOON, 0);
        waitFor(() -> ticker(home) != null);
        assertEquals("新模板上线：节日海报", ticker(home));
        idleFor(4600);
        assertEquals("开通会员去水印", ticker(home));
        prefs("login").edit().putString("latest_code", "2").commit();
        View again = home("", SOON, 0);
        waitFor(() -> ticker(again) != null);
        idleFor(4600);
        assertEquals("新模板上线：节日海报", ticker(again));
        ((ViewGroup) again.findViewById(R.id.banner_text)).getChildAt(1).performClick();
        assertEquals("新模板上线：节日海报", last().getStringExtra("title"));
    }

    @Test
    public void hotScenesSpecialPagingAndPayButton() throws Exception {
        View home = home("", SOON, 0);
        RecyclerView hot = home.findViewById(R.id.rv_hot), special = home.findViewById(R.id.rv_special_list);
        waitFor(() -> hot.getChildCount() == 3 && special.getAdapter().getItemCount() == 3);
        hot.getChildAt(0).performClick();
        assertEquals("开业", last().getStringExtra("title"));
        View scroll = home.findViewById(R.id.scroll_view), pay = home.findViewById(R.id.iv_button);
        scroll.scrollTo(0, 100000);
        idleFor(400);
        assertEquals(pay.getWidth() / 2 + 4, pay.getTranslationX(), 0.5);
        View refresh = home.findViewById(R.id.refresh_view);
        pullUp(refresh);
        waitFor(() -> special.getAdapter().getItemCount() == 4);
        scroll.scrollTo(0, 100000);
        pullUp(refresh);
        waitFor(() -> home.findViewById(R.id.tv_bottom).isShown());
        assertEquals(4, special.getAdapter().getItemCount());
        assertEquals(3, mServer.requestCount("/apiv2/special/specialList"));
        scroll.scrollTo(0, 0);
        idleFor(400);
        assertEquals(0, pay.getTranslationX(), 0.5);
        pay.performClick();
        assertEquals(".mine.login.ThirdLoginActivity", started());
        prefs("login").edit().putBoolean("login_status", true).commit();
        pay.performClick();
        assertEquals(".web.PayVipActivity", started());
    }
}
