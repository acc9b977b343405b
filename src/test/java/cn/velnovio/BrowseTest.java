/*
 * Robolectric tests for the browsing screens, run against a local BackendServer that is started
 * before each test and reached through the api.base system property. Each test seeds
 * SharedPreferences and opens screens through helpers such as home and open. It then pumps the
 * main looper with waitFor or idleFor until network replies land, and checks what is shown or
 * which activity was started. Launches are read from the application shadow's queue, so last
 * drains it and only the newest one is compared. close runs before every new home and after each
 * test, so the previous main screen's timers and delayed lookups stop.
 */
package cn.velnovio;

import static cn.velnovio.MainActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.BackendServer;
import cn.velnovio.newmodeledit.*;
import cn.velnovio.search.SearchActivity;

/** Home tab (banners, countdowns, taps, ticker, lists, pay button), search, class tab, detail, topic and designer. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Today's date in the yyyy-MM-dd form the tests store under LoginTime, which marks a start as
     * not the first one today.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * A cached banner response with four entries. The first replace puts a pic_url field before
     * every type key, and the second turns single quotes into JSON double quotes, so each entry
     * reads {"pic_url":"p","type":...}.
     */
    static final String CACHE = ("{'status':1,'data':{'t':[],'b':[{'type':'web','url':'http://x/w','need_login':'0'},"
            + "{'type':'vip','url':'http://x/v','need_login':'1'},{'type':'store'},{'type':'recommend','title':'招聘'}]}}")
            .replace("{'type", "{'pic_url':'p','type").replace('\'', '"');
    // a register stamp ahead of the clock: inside the register window however slowly the screen starts
    static final long SOON = System.currentTimeMillis() + 60000;
    /**
     * The short class name that started() reports for the login screen; taps that need login while
     * logged out end here.
     */
    static final String LOGIN = ".mine.login.ThirdLoginActivity";
    BackendServer mServer;
    /**
     * The main screen from the latest home call. It stays null in tests that never call home,
     * which close allows for.
     */
    ActivityController<MainActivity> mMain;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        // Set before any screen is built so the app's requests reach this server; some tests swap
        // it mid-run for an unreachable address to force a failed load.
        System.setProperty("api.base", mServer.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        close();
        mServer.stop();
        System.clearProperty("api.base");
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, so timed work such as
     * banner auto-play or the ticker moves without real waiting.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Drains the queue of started activities and returns the newest, or null if none. Earlier
     * launches are discarded, so the next call sees only later ones.
     */
    static Intent last() {
        Intent last = null, i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = i;
        return last;
    }

    static String started() {
        Intent i = last();
        return i.getComponent() == null ? i.getDataString() : i.getComponent().getShortClassName();
    }

    /**
     * Extras come as key and value in turn, so open(X, "tid", "101") puts tid=101; the count must
     * be even.
     */
    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sends down, move and up events for an upward drag from y 300 to y 100, the pull that makes
     * the refresh layout start a load-more.
     */
    static void pullUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    static ViewPager pager(View root) {
        // The banner widget's first child is taken to be its ViewPager.
        return (ViewPager) ((ViewGroup) root.findViewById(R.id.banner)).getChildAt(0);
    }

    static void tapPage(ViewPager pager, int i) throws Exception {
        pager.setCurrentItem(i, false);
        // waitFor(() -> true) only runs the pending main-looper work once, so the pages are laid
        // out before their positions are read.
        waitFor(() -> true);
        // Only the page whose left edge equals the pager's scroll offset is on screen, and that is
        // the one clicked.
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) pager.getChildAt(c).performClick();
        }
    }

    /**
     * Returns the title of the first visible child of the notice ticker, or null while none is
     * visible yet.
     */
    static String ticker(View root) {
        ViewGroup g = root.findViewById(R.id.banner_text);
        for (int c = 0; c < g.getChildCount(); c++) {
            if (g.getChildAt(c).getVisibility() == View.VISIBLE)
                return ((TextView) g.getChildAt(c).findViewById(R.id.tv_notice_title)).getText().toString();
        }
        return null;
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Scrolls to the row and waits for it, because findViewHolderForAdapterPosition returns null
     * for a row that has not been laid out.
     */
    static View row(RecyclerView list, int i) throws Exception {
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Clicks the row's picture and returns the tid extra of the newest launch, which is the
     * template id the row opened.
     */
    static String tap(RecyclerView list, int i) throws Exception {
        row(list, i).findViewById(R.id.model_item_image).performClick();
        return last().getStringExtra("tid");
    }

    static void login() {
        // Only login_status is set and no token is stored; screens that check just this flag treat
        // the user as logged in.
        prefs("login").edit().putBoolean("login_status", true).commit();
    }

    /** Closes the main screen, which stops the countdowns. */
    void close() throws Exception {
        Thread.sleep(600); // MineFragment's draft lookup lands 500 ms after a resume
        // Runs that delayed lookup on the main looper before the screen is destroyed.
        waitFor(() -> true);
        if (mMain != null) mMain.destroy();
    }

    /** Closes the last main screen, stores the start state, opens the main screen; returns the home tab. */
    View home(String loginTime, long register, long login) throws Exception {
        close();
        // The LoginTime, register and login stamps choose which countdown the home tab runs.
        // isLoginTimeComplete is reset, and CACHE is stored as the banner cache, so a start that
        // shows the cache shows four banners.
        prefs("LastLoginTime").edit().putString("LoginTime", loginTime).putLong("startRegisterTime", register)
                .putLong("startLoginTime", login).putBoolean("isLoginTimeComplete", false).putString("banner", CACHE).commit();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the startup config request has reached the server.
        waitFor(() -> mServer.counter("startup") > 0);
        // The first fragment is taken to be the home tab.
        return mMain.get().getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void bannersCacheAutoPlayAndTimedDialog() throws Exception {
        mServer.setConfig("float_btn_config", "1");
        View home = home("", 0, 0);
        // The fetch replaces the four cached banners with the server's three.
        waitFor(() -> pager(home).getAdapter().getCount() == 3);
        // The fetched banners are written back to the cache, since the stored text now holds a
        // title that CACHE lacks.
        assertTrue(prefs("LastLoginTime").getString("banner", "").contains("会员特权"));
        assertNull(ShadowDialog.getLatestDialog());
        ImageView first = (ImageView) pager(home).getChildAt(0);
        waitFor(() -> first.getDrawable() != null);
        assertNotNull(first.getDrawable());
        // 3.6 s of looper time moves auto-play from page 0 to page 1.
        idleFor(3600);
        assertEquals(1, pager(home).getCurrentItem());

        // a later start today, past show_secs: the timed dialog; its picture opens its target
        home(TODAY, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_image).performClick();
        // The dialog picture's target opens BannerJumpActivity, and the next line checks that the
        // tap also dismissed the dialog.
        assertEquals(".BannerJumpActivity", started());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // after exit_login no dialog
        ShadowDialog.reset();
        prefs("login").edit().putBoolean("exit_login", true).commit();
        home(TODAY, 0, 0);
        // This start clears exit_login, and waiting for that shows the home tab has read the flag.
        waitFor(() -> !prefs("login").getBoolean("exit_login", true));
        // Real time plus a looper run gives a delayed dialog its chance to appear before asserting
        // that none did.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void countdownChoiceInGetData() throws Exception {
        // show_secs of 4 is set both locally and on the server; the countdown-driven fetches below
        // must then land within waitFor's 10 s limit.
        prefs("main").edit().putString("show_secs", "4").commit();
        mServer.setConfig("show_secs", "4");
        long now = System.currentTimeMillis();
        // first start today, outside the register window: fetched at once with is_first 1, register clock stamped
        home("", 0, 0);
        // The counter key banner:1 counts banner requests sent with is_first 1, and banner:0
        // counts those sent with is_first 0.
        waitFor(() -> mServer.counter("banner:1") == 1);
        // The register clock was stamped during this start, so it is not earlier than now.
        assertTrue(prefs("LastLoginTime").getLong("startRegisterTime", 0) >= now);
        // inside the register window: the cached banner, then the fetch when the countdown ends
        View home = home("", System.currentTimeMillis(), 0);
        // Four banners means the cache is on screen, and the zero count on the next line shows no
        // fetch has been sent yet.
        assertEquals(4, pager(home).getAdapter().getCount());
        assertEquals(0, mServer.counter("banner:0"));
        waitFor(() -> mServer.counter("banner:0") == 1);
        // not first today, inside the login window: cached banner, login countdown
        home = home(TODAY, 0, System.currentTimeMillis());
        assertEquals(4, pager(home).getAdapter().getCount());
        assertEquals(1, mServer.counter("banner:0"));
        waitFor(() -> mServer.counter("banner:0") == 2);
        // The end of the login countdown sets isLoginTimeComplete.
        assertTrue(prefs("LastLoginTime").getBoolean("isLoginTimeComplete", false));
        // not first today, past the login window: fetched at once with is_first 0
        View past = home(TODAY, 0, now - 5000);
        waitFor(() -> pager(past).getAdapter().getCount() == 3);
        assertEquals(3, mServer.counter("banner:0"));
    }

    @Test
    public void bannerTapsRouteByTypeAndReplayAfterLogin() throws Exception {
        // SOON keeps the start inside the register window, so the cached banners show in order:
        // web, vip, store, recommend.
        ViewPager pager = pager(home("", SOON, 0));
        // Page 0 is the web banner and opens its url. Page 2, store, opens a market link. Page 3,
        // recommend, opens BannerJumpActivity. Page 1, vip with need_login 1, goes to login.
        tapPage(pager, 0);
        assertEquals("http://x/w", last().getStringExtra("url"));
        tapPage(pager, 2);
        assertEquals("market://details?id=cn.velnovio", started());
        tapPage(pager, 3);
        assertEquals(".BannerJumpActivity", started());
        tapPage(pager, 1);
        assertEquals(LOGIN, started());
        // the login stores its result and flags the banner login; back on home the vip target opens
        prefs("login").edit().putBoolean("login_status", true).putString("token", mServer.login("10001"))
                .putBoolean("banner_login", false).putBoolean("banner_is_login", true).commit();
        // Pausing and resuming makes the home tab read the stored login result, and it opens the
        // vip banner's url as pay_url.
        mMain.pause().resume();
        assertEquals("http://x/v", last().getStringExtra("pay_url"));
    }

    @Test
    public void tickerRotatesRoutesAndSkipsStoredLatestCode() throws Exception {
        View home = home("", SOON, 0);
        waitFor(() -> ticker(home) != null);
        assertEquals("新模板上线：节日海报", ticker(home));
        // 4.6 s of looper time moves the ticker on to its next notice.
        idleFor(4600);
        assertEquals("开通会员去水印", ticker(home));
        // With latest_code 2 stored, that notice is left out, so after the same 4.6 s the first
        // title is still shown.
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
        // The first page gives three hot scenes and three special items.
        waitFor(() -> hot.getChildCount() == 3 && count(special) == 3);
        hot.getChildAt(0).performClick();
        assertEquals("开业", last().getStringExtra("title"));
        View scroll = home.findViewById(R.id.scroll_view), pay = home.findViewById(R.id.iv_button);
        System.setProperty("api.base", "http://127.0.0.1:1"); // a failed load-more stops and is asked again
        // Scrolling to the bottom slides the pay button right by half its width plus 4 px; a 100
        // px wide button ends at 54.
        scroll.scrollTo(0, 100000);
        idleFor(400);
        assertEquals(pay.getWidth() / 2 + 4, pay.getTranslationX(), 0.5);
        // The failed load-more must end loading before a new one can be started.
        waitFor(() -> !((SmartRefreshLayout) home.findViewById(R.id.refresh_view)).isLoading());
        System.setProperty("api.base", mServer.baseUrl());
        // With the server back, the pull loads the next page and the special list grows from 3 to
        // 4.
        pullUp(home.findViewById(R.id.refresh_view));
        waitFor(() -> count(special) == 4);
        scroll.scrollTo(0, 100000);
        // A further pull finds nothing more: the bottom marker shows and the list stays at 4.
        pullUp(home.findViewById(R.id.refresh_view));
        waitFor(() -> home.findViewById(R.id.tv_bottom).isShown());
        assertEquals(4, count(special));
        scroll.scrollTo(0, 0);
        idleFor(400);
        // Scrolling back to the top returns the button to no offset.
        assertEquals(0, pay.getTranslationX(), 0.5);
        // Logged out, the pay button goes to login; after login the same click opens
        // PayVipActivity.
        pay.performClick();
        assertEquals(LOGIN, started());
        login();
        pay.performClick();
        assertEquals(".web.PayVipActivity", started());
    }

    @Test
    public void searchPagesLastTileEmptyViewAndFeedback() throws Exception {
        home("", SOON, 0).findViewById(R.id.rl_search).performClick();
        assertEquals(".search.SearchActivity", started());
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = screen.get();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("海报");
        search.findViewById(R.id.search_go).performClick();
        // The searched word is saved as history.
        assertEquals("海报", prefs("history_key_word").getString("key_word", ""));
        RecyclerView list = search.findViewById(R.id.rv_model);
        // Page 1 holds 10 templates.
        waitFor(() -> count(list) == 10);
        pullUp(search.findViewById(R.id.swipeToLoad));
        waitFor(() -> count(list) == 13); // 12 templates and the last-one tile
        screen.pause().resume(); // back from another screen: page 1 again, then page 2 once
        waitFor(() -> count(list) == 10);
        SmartRefreshLayout more = search.findViewById(R.id.swipeToLoad);
        list.scrollToPosition(count(list) - 1);
        idleFor(100);
        pullUp(more);
        // The reloaded page 2 brings the list back to 13, the same as before the resume.
        waitFor(() -> !more.isLoading());
        assertEquals(13, count(list));
        // Row 0 opens template 101, and row 12, the last-one tile, sends a logged-out user to
        // login.
        assertEquals("101", tap(list, 0));
        row(list, 12).findViewById(R.id.model_item_image).performClick();
        assertEquals(LOGIN, started());
        idleFor(1100);

        edit.setText("报"); // a second word pages from page 2 again
        search.findViewById(R.id.search_go).performClick();
        waitFor(() -> count(list) == 10);
        pullUp(search.findViewById(R.id.swipeToLoad));
        waitFor(() -> count(list) == 13);
        assertEquals(13, count(list));

        edit.setText("没有这个词");
        search.findViewById(R.id.search_go).performClick();
        // A word with no results shows the empty view.
        waitFor(() -> search.findViewById(R.id.empty_view).isShown());
        // Feedback also needs login: first it goes to the login screen, then after login to
        // FeedbackActivity.
        search.findViewById(R.id.tv_feedback).performClick();
        assertEquals(LOGIN, started());
        login();
        search.findViewById(R.id.tv_feedback).performClick();
        assertEquals(".web.FeedbackActivity", started());
    }

    @Test
    public void classTabGridPagingBadgesAndTaps() throws Exception {
        home("", SOON, 0);
        // The class tab's grid starts with a header row holding its own banner pager and ticker,
        // followed by the template tiles.
        mMain.get().findViewById(R.id.class_view).performClick();
        RecyclerView grid = mMain.get().findViewById(R.id.zore_recycler);
        waitFor(() -> count(grid) == 11);
        View top = row(grid, 0);
        // The header banner has 2 pages.
        assertEquals(2, pager(top).getAdapter().getCount());
        waitFor(() -> ticker(top) != null);
        assertEquals("新模板上线：节日海报", ticker(top));
        tapPage(pager(top), 0);
        assertEquals("招聘", last().getStringExtra("title"));
        ((ViewGroup) top.findViewById(R.id.banner_text)).getChildAt(1).performClick();
        assertEquals(".BannerJumpActivity", started());
        View vip = row(grid, 3), image = vip.findViewById(R.id.model_item_image);
        assertTrue(vip.findViewById(R.id.model_item_vip).isShown()); // 103 is not free
        // The picture keeps a 750 by 1334 ratio, so its height is width × 1334 / 750; 375 px wide
        // gives about 667 px, with 1 px tolerance.
        assertEquals(image.getWidth() * 1334 / 750, image.getHeight(), 1);
        // Scrolling far down loads the next page and grows the grid from 11 to 13.
        grid.scrollBy(0, 100000);
        waitFor(() -> count(grid) == 13);
        assertTrue(row(grid, 10).findViewById(R.id.model_item_vip).isShown()); // 110 is an ad
        // Another scroll sends a third request that adds nothing, so the grid stays at 13.
        grid.scrollBy(0, 100000);
        waitFor(() -> mServer.requestCount("/api/tem/classTemplates") == 3);
        assertEquals(13, count(grid));
        // Row 0 is the header, so row 1 is the first template, 101.
        assertEquals("101", tap(grid, 1));
    }

    @Test
    public void detailOpensEditorOrLoginAndDesigner() throws Exception {
        NewPostDetailActivity detail = open(NewPostDetailActivity.class, "tid", "101");
        TextView name = detail.findViewById(R.id.detail_name);
        // The name is empty until the detail request answers.
        waitFor(() -> name.length() > 0);
        assertEquals("开业大吉", name.getText().toString());
        assertEquals("小海设计", ((TextView) detail.findViewById(R.id.detail_designer_name)).getText().toString());
        // Use goes to login first; once logged in it opens the editor with the same tid.
        detail.findViewById(R.id.detail_use).performClick();
        assertEquals(LOGIN, started());
        login();
        detail.findViewById(R.id.detail_use).performClick();
        assertEquals("101", last().getStringExtra("tid")); // NewEditActivity
        detail.findViewById(R.id.detail_designer).performClick();
        assertEquals("版权说明", last().getStringExtra("copyright_title"));
    }

    @Test
    public void topicAndDesignerListsPageAndOpenDetail() throws Exception {
        BannerJumpActivity topic = open(BannerJumpActivity.class, "title", "海报");
        RecyclerView list = topic.findViewById(R.id.jump_content);
        // The topic list pages 10 and then 13, like search.
        waitFor(() -> count(list) == 10);
        pullUp(topic.findViewById(R.id.jump_refresh));
        waitFor(() -> count(list) == 13);
        // Row 2 is template 103.
        assertEquals("103", tap(list, 2));
        // A topic with no templates shows the empty view.
        BannerJumpActivity none = open(BannerJumpActivity.class, "title", "无");
        waitFor(() -> none.findViewById(R.id.jump_empty).isShown());

        DesignerActivity designer = open(DesignerActivity.class, "designer_id", "d1", "designer_name", "小海设计",
                "copyright_title", "版权说明", "copyright_content", "仅供个人使用", "copyright_bt_text", "版权");
        RecyclerView works = designer.findViewById(R.id.rv_content);
        waitFor(() -> count(works) == 5); // name row, 101 103 105, last-one tile
        // The pull sends a second request, but the list stays at 5, so that page adds nothing.
        pullUp(designer.findViewById(R.id.swipeToLoad));
        waitFor(() -> mServer.requestCount("/api/designer/templates") == 2);
        assertEquals(5, count(works));
        designer.findViewById(R.id.action_right_text).performClick();
        assertEquals("仅供个人使用", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText());
        // Row 0 is the name row, so row 3 holds the third work, 105.
        assertEquals("105", tap(works, 3));
    }

    @Test
    public void designerLoadMoreFailureEndsAndAsksThatPageAgain() throws Exception {
        DesignerActivity designer = open(DesignerActivity.class, "designer_id", "d1", "designer_name", "小海设计");
        RecyclerView works = designer.findViewById(R.id.rv_content);
        waitFor(() -> count(works) == 5);
        SmartRefreshLayout refresh = designer.findViewById(R.id.swipeToLoad);
        works.scrollToPosition(count(works) - 1); // at the bottom, the drag up itself starts the load-more
        waitFor(() -> !works.canScrollVertically(1));
        System.setProperty("api.base", "http://127.0.0.1:1"); // nothing listens there: the load-more fails
        pullUp(refresh);
        // The failed load must end before the next pull.
        waitFor(() -> !refresh.isLoading());
        System.setProperty("api.base", mServer.baseUrl());
        // With the server back, the same page is asked again, and only this second request reaches
        // the server. page stays 2, so the failure did not move it on.
        pullUp(refresh);
        waitFor(() -> mServer.requestCount("/api/designer/templates") == 2);
        assertEquals(2, mServer.requestCount("/api/designer/templates"));
        assertEquals(2, (int) ReflectionHelpers.getField(designer, "page"));
    }
}
