/*
 * Drives the main screen's mine tab, and the settings, history, collection and login screens it
 * opens, under Robolectric against a local BackendServer. The server is started and its base URL
 * published as the api.base system property before any activity is built. Tests change server
 * state (VIP dates, config entries, refused uploads) and the "login" preferences, then call
 * resume() so the tab reloads. They assert on view text, toasts, dialogs and the next started
 * activity. tap() and started() pop the application's started-activity queue, so each tap reports
 * only what its own click opened.
 */
package cn.velnovio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import com.google.gson.JsonParser;
import cn.velnovio.db.entity.PosterData;
import cn.velnovio.db.manager.PosterDataDaoOpe;
import cn.velnovio.grouplib.utils.BitmapOptionSizeUtils;
import cn.velnovio.grouplib.utils.FileUtil;
import cn.velnovio.mine.collect.MyCollectActivity;
import cn.velnovio.mine.history.HistoryActivity;
import cn.velnovio.mine.login.LoginActivity;
import cn.velnovio.mine.setting.SettingActivity;
import cn.velnovio.utils.PreferenceModel;

/** The mine tab, reached from the start screen, and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The preferences the tests read and write for login status, user id, token, user icon and
     * name, and the cached config_data.
     */
    private final SharedPreferences mLogin = mApp.getSharedPreferences("login", Context.MODE_PRIVATE);
    private BackendServer mServer;
    private ActivityController<MainActivity> mMain;
    private View mRoot;
    /**
     * Intent from the latest started() call. url() and the extra checks read it, and the screens
     * that Robolectric does not start by itself are built from it.
     */
    private Intent mStarted;

    /**
     * Runs before each test, so every activity a test builds sees a live server under api.base.
     * stop() clears the property so no later test inherits a dead URL.
     */
    @Before
    public void start() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
    }

    @After
    public void stop() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    /**
     * Polls for up to 20 seconds. Each round advances the paused main looper by 50 ms so posted
     * and delayed messages run, then sleeps 20 ms of real time so background threads progress. The
     * final call decides the assertion, so a condition that turns true right at the deadline still
     * passes.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * The token comes from the server, so authenticated requests succeed. commit() writes
     * synchronously, so the next resume already sees the user as logged in.
     */
    private void login(String userId) {
        mLogin.edit().putBoolean("login_status", true).putString("user_id", userId)
                .putString("token", mServer.login(userId)).commit();
    }

    /** The start screen (fetching a fresh config) with the mine tab tapped. */
    private void mineTab() throws Exception {
        // Without config_data, MainActivity fetches the config again, and the wait below returns
        // once the fetch has stored it.
        mLogin.edit().remove("config_data").commit();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> mLogin.contains("config_data"));
        mMain.get().findViewById(R.id.mine_view).performClick();
        // The mine tab is the fourth fragment in the manager's list. Its view becomes the root
        // that view() and text() search.
        mRoot = mMain.get().getSupportFragmentManager().getFragments().get(3).getView();
        resume();
    }

    /** Back on the tab: profile, config and collections reload, the drafts 500 ms later. */
    private void resume() throws Exception {
        // A pause and resume makes the tab reload. waitFor's looper idling advances SystemClock,
        // so the wait covers 1.5 s of looper time, about 30 rounds. That leaves room for the 500
        // ms drafts delay and the server replies.
        mMain.pause().resume();
        long end = SystemClock.uptimeMillis() + 1500;
        waitFor(() -> SystemClock.uptimeMillis() > end);
    }

    private View view(int id) {
        return mRoot.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns null once the latest dialog is dismissed. Tests use that null to check that a dialog
     * closed.
     */
    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    private String tap(int id) {
        return tap(view(id));
    }

    /** Clicks and names the screen the click started (past LoginUtil's one-second guard), or null. */
    private String tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return started();
    }

    private String started() {
        // getNextStartedActivity removes the intent from the queue. The greedy regex keeps only
        // the text after the last dot, so cn.velnovio.mine.history.HistoryActivity becomes
        // HistoryActivity.
        Intent i = mStarted = shadowOf(mApp).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private String url() {
        return mStarted.getStringExtra("url");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every draft belongs to user 10001 with the same poster JSON. The preview URL points at the
     * server, so its request count shows whether a tile loaded the image.
     */
    private void draft(long time, String img) {
        PosterData draft = new PosterData();
        draft.setTime(time);
        draft.setUserId("10001");
        draft.setPoster("{\"tid\":\"101\"}");
        draft.setPreview_url(mServer.baseUrl() + "/img/" + img);
        PosterDataDaoOpe.insertData(draft);
    }

    /** The main screen closed within the drafts' 500 ms: the late lookup leaves the gone tab alone. */
    @Test
    public void closedRightAfterResume() throws Exception {
        // The activity is destroyed within the drafts' delay. Sleeping lets background work finish
        // and post back, and idle() runs whatever is due. The test passes only if nothing throws.
        mineTab();
        mMain.pause().resume().pause().stop().destroy();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerLoggedOutNormalAndVip() throws Exception {
        mineTab();
        assertEquals("点击登录", text(R.id.mine_user_name));
        assertEquals(View.VISIBLE, view(R.id.tv_no_login).getVisibility());
        // After login and a resume, the header shows the server's profile for 10001, including a
        // request for its head image.
        login("10001");
        resume();
        assertEquals("海报达人 普通用户 立即开通", text(R.id.mine_user_name) + " "
                + text(R.id.mine_user_vip_info) + " " + text(R.id.tv_go_open));
        assertTrue(mServer.requestCount("/img/head.png") > 0);
        // A VIP date makes the header show that date and switch to the renewal texts.
        mServer.setVip("10001", "2099-12-31");
        resume();
        assertEquals("2099-12-31 续费VIP会员 立即续费", text(R.id.mine_user_vip_info) + " "
                + text(R.id.tv_open_vip) + " " + text(R.id.tv_go_open));
    }

    @Test
    public void draftTilesAndHistory() throws Exception {
        login("10001");
        mServer.setVip("10001", "2099-12-31");
        mineTab();
        assertEquals("我的草稿", text(R.id.tv_history_num));
        // With no drafts, tapping the empty tile leaves the view pager on its first page.
        tap(R.id.ll_history_empty);
        assertEquals(0, mMain.get().getmViewPager().getCurrentItem());
        draft(1, "hot_1.png");
        resume();
        assertEquals("我的草稿(1)", text(R.id.tv_history_num));
        // One draft fills only the first tile; the second tile appears once there are three
        // drafts.
        assertEquals(View.GONE, view(R.id.iv_history_two).getVisibility());
        draft(2, "hot_2.png");
        draft(3, "hot_3.png");
        resume();
        assertEquals("我的草稿(3)", text(R.id.tv_history_num));
        assertEquals(View.VISIBLE, view(R.id.iv_history_two).getVisibility());
        // The product is positive only if both previews were requested at least once.
        assertTrue(mServer.requestCount("/img/hot_3.png") * mServer.requestCount("/img/hot_2.png") > 0);
        assertEquals("HistoryActivity", tap(R.id.mine_draft));
        // Robolectric records the start without creating the screen, so HistoryActivity is built
        // from the captured intent.
        RecyclerView list = Robolectric.buildActivity(HistoryActivity.class, mStarted).setup().get()
                .findViewById(R.id.list_recycler);
        waitFor(() -> list.getChildCount() == 3);
        // The third row opens the editor with the draft's poster JSON as user_history.
        assertEquals("NewEditActivity", tap(list.getChildAt(2)));
        assertEquals("{\"tid\":\"101\"}", mStarted.getStringExtra("user_history"));
    }

    @Test
    public void draftOpenRuleModeVipLogin() throws Exception {
        draft(1, "hot_1.png");
        // For each drafts_mode, a logged-in user is checked without and with VIP, then logged out.
        for (String mode : new String[]{"1", "2"}) {
            mServer.setConfig("drafts_mode", mode);
            login("10001");
            mineTab();
            for (String vip : new String[]{null, "2099-12-31"}) {
                mServer.setVip("10001", vip);
                resume();
                // Mode "1" without VIP opens nothing and shows a dialog whose open-VIP button
                // leads to payment. Mode "1" with VIP, or mode "2" either way, opens the editor.
                if (vip != null || mode.equals("2")) {
                    assertEquals("NewEditActivity", tap(R.id.iv_history_one));
                } else {
                    assertNull(tap(R.id.iv_history_one));
                    assertEquals("PayVipActivity", tap(dialogView(R.id.tv_open_vip)));
                }
            }
            // Logged out, the tile leads to the login screen in both modes.
            mLogin.edit().putBoolean("login_status", false).commit();
            resume();
            assertEquals("ThirdLoginActivity", tap(R.id.iv_history_one));
        }
    }

    @Test
    public void collections() throws Exception {
        login("10001");
        mineTab();
        // The first collection tile opens the post with tid 101, and the second row of the full
        // list opens tid 105.
        assertEquals("NewPostDetailActivity", tap(R.id.iv_collection_one));
        assertEquals("101", mStarted.getStringExtra("tid"));
        assertEquals("MyCollectActivity", tap(R.id.mine_collect));
        RecyclerView list = Robolectric.buildActivity(MyCollectActivity.class, mStarted).setup().get()
                .findViewById(R.id.list_recycler);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("NewPostDetailActivity", tap(list.getChildAt(1)));
        assertEquals("105", mStarted.getStringExtra("tid"));
    }

    @Test
    public void otherItemsNeedLoginAndVip() throws Exception {
        mineTab();
        // Logged out, each of these six entries leads to the login screen, while help and settings
        // open without login.
        for (int id : new int[]{R.id.mine_user_pay_vip, R.id.mine_invite, R.id.mine_vip_feedback, R.id.mine_designer,
                R.id.mine_draft, R.id.mine_collect}) {
            assertEquals("ThirdLoginActivity", tap(id));
        }
        assertTrue(tap(R.id.question_view).equals("MyWebActivity") && url().contains("/qa/qa.html?"));
        assertEquals("SettingActivity", tap(R.id.mine_setting));
        login("10001");
        resume();
        assertEquals("PayVipActivity", tap(R.id.mine_user_pay_vip));
        assertEquals("InviteActivity", tap(R.id.mine_invite));
        assertEquals("DesignerUploadActivity", tap(R.id.mine_designer));
        // Logged in without VIP, feedback opens nothing and shows the dialog whose button leads to
        // payment. With VIP it opens directly.
        assertNull(tap(R.id.mine_vip_feedback));
        assertEquals("PayVipActivity", tap(dialogView(R.id.tv_open_vip)));
        mServer.setVip("10001", "2099-12-31");
        resume();
        assertEquals("FeedbackActivity", tap(R.id.mine_vip_feedback));
    }

    @Test
    public void customerServiceWechatQqAndNone() throws Exception {
        ClipboardManager clip = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        mineTab();
        // The default config gives a WeChat account. Tapping copies it to the clipboard and asks
        // to open WeChat, which is not installed here, so a toast follows.
        tap(R.id.customer_view);
        assertEquals("poster_kf", clip.getText().toString());
        assertEquals("已复制微信号：poster_kf\n现在打开微信吗？", ((TextView) dialogView(R.id.tv_message)).getText());
        assertNull(tap(dialogView(R.id.tv_open)));
        assertEquals("请先安装微信", toast());

        // A QQ kf_config copies the QQ number and changes the dialog's button text.
        mServer.setConfig("kf_config", JsonParser.parseString("{'kf_type':'qq','kf_account':'12345'}"));
        mineTab();
        tap(R.id.customer_view);
        assertEquals("12345 打开QQ", clip.getText() + " " + ((TextView) dialogView(R.id.tv_open)).getText());
        shadowOf(mApp).checkActivities(true); // no QQ: its chat link throws and it has no launch intent
        // Opening QQ starts nothing and leaves the dialog dismissed.
        assertNull(tap(dialogView(R.id.tv_open)));
        assertNull(dialogView(R.id.tv_open));

        // With no kf_config, the cleared clipboard stays empty and no dialog appears.
        mServer.setConfig("kf_config", null);
        clip.setText("");
        mineTab();
        tap(R.id.customer_view);
        assertEquals("", clip.getText().toString());
        assertNull(dialogView(R.id.tv_open));
    }

    /**
     * mRoot moves to the settings window's decor view, so view() and text() search the settings
     * screen until the next mineTab(). The controller is returned so tests can pause and resume
     * it.
     */
    private ActivityController<SettingActivity> settings() throws Exception {
        mineTab();
        tap(R.id.mine_setting);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, mStarted).setup();
        mRoot = c.get().getWindow().getDecorView();
        return c;
    }

    @Test
    public void settingsHeadImageAndName() throws Exception {
        login("10001");
        SettingActivity s = settings().get();
        view(R.id.setting_change_head_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        // The gallery pick is answered with a local PNG's file URI.
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/backend/img/photo.png"))));
        // the SDK's upload reaches the stand-in (api.base); complete() sends the new head URL to modify
        waitFor(() -> mLogin.getString("user_icon", "").startsWith(mServer.baseUrl() + "/head/10001_"));
        // Exactly one upload-token request is made per head change.
        assertEquals(1, mServer.requestCount("/api/User/getHeadimgToken"));
        assertEquals("修改成功", toast());
        String head = mLogin.getString("user_icon", "");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The expected bytes are the app's 500 KB decode of the photo, recompressed as PNG at
        // quality 100. Both the stored upload and a fetch of the new head URL must equal them. The
        // key drops the base URL and its slash, so base + "/head/10001_x" becomes "head/10001_x".
        BitmapOptionSizeUtils.get500KbOpts("stubs/server/backend/img/photo.png").compress(Bitmap.CompressFormat.PNG, 100, png);
        assertArrayEquals(png.toByteArray(), mServer.upload(head.substring(mServer.baseUrl().length() + 1)));
        assertArrayEquals(png.toByteArray(), new java.net.URL(head).openStream().readAllBytes());

        view(R.id.setting_change_name).performClick();
        ((EditText) dialogView(R.id.my_name_edit_text)).setText("新名字");
        dialogView(R.id.my_edit_name_ok).performClick();
        waitFor(() -> "新名字".equals(mLogin.getString("user_name", "")));
        assertEquals("新名字", text(R.id.setting_user_name));
        mineTab();
        assertEquals("新名字", text(R.id.mine_user_name));
        // The reopened mine tab requests the new head from the server.
        assertTrue(mServer.requestCount(new java.net.URL(head).getPath()) > 0);

        settings(); // a new screen, only the name changes: the head stays
        view(R.id.setting_change_name).performClick();
        ((EditText) dialogView(R.id.my_name_edit_text)).setText("再改名");
        dialogView(R.id.my_edit_name_ok).performClick();
        waitFor(() -> "再改名".equals(mLogin.getString("user_name", "")));
        assertEquals(head, mLogin.getString("user_icon", ""));
    }

    /**
     * Resetting toasts makes the wait match only this attempt's message. After the failure, the
     * latest dialog must be closed.
     */
    private void pickHead(SettingActivity s, String failure) throws Exception {
        ShadowToast.reset();
        view(R.id.setting_change_head_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/backend/img/photo.png"))));
        waitFor(() -> failure.equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsHeadImageFailuresKeepTheHead() throws Exception {
        login("10001");
        SettingActivity s = settings().get();
        String head = mLogin.getString("user_icon", "");
        // A refused upload never reaches the profile update and keeps the old head URL.
        mServer.setUploadRefused(true);
        pickHead(s, "图片选择失败，请重试");
        assertEquals(0, mServer.requestCount("/api/user/modify"));
        assertEquals(head, mLogin.getString("user_icon", ""));
        mLogin.edit().putString("token", "expired").commit(); // no upload token for this session
        pickHead(s, "图片选择失败，请重试");
        // With the server stopped, the request fails at the network level, which shows a different
        // message.
        mServer.stop();
        pickHead(s, "网络异常，请稍后重试");
    }

    @Test
    public void settingsLogOutAndCancelAccount() throws Exception {
        login("10001");
        SettingActivity s = settings().get();
        // Logging out finishes settings, starts MainActivity and removes login_status, while the
        // cached config survives.
        view(R.id.setting_exit_login).performClick();
        waitFor(s::isFinishing);
        assertEquals("MainActivity", started());
        assertFalse(mLogin.contains("login_status"));
        assertTrue(mLogin.contains("config_data"));

        phoneLogin();
        assertTrue(mLogin.getBoolean("login_status", false));
        s = settings().get();
        // Confirming cancellation in the popup records the account as cancelled, so the next phone
        // login is refused and login_status stays false.
        view(R.id.tv_login_out).performClick();
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cancellation_affirm).performClick();
        assertEquals("账号已注销", toast());
        assertTrue(s.isFinishing());
        assertTrue(PreferenceModel.isLoginOutWithAccount(mApp, "10001"));
        phoneLogin();
        assertFalse(mLogin.getBoolean("login_status", false));
    }

    /**
     * Fills the phone number, ticks the checkbox and requests a code. It waits until the server
     * has recorded the SMS code, then hands it straight to onPutSuccess. The final wait accepts
     * either outcome, so callers assert which one happened.
     */
    private void phoneLogin() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
        ((CheckBox) screen.findViewById(R.id.check_box)).setChecked(true);
        screen.findViewById(R.id.tv_get_verify).performClick();
        waitFor(() -> mServer.smsCode("13800000001") != null);
        screen.onPutSuccess(mServer.smsCode("13800000001"));
        waitFor(() -> mLogin.getBoolean("login_status", false) || "该账号已注销".equals(toast()));
    }

    @Test
    public void settingsClearCache() throws Exception {
        login("10001");
        draft(1, "hot_1.png");
        // The 2048-byte cache file shows as 2.00KB. Clearing empties the cache, deletes the
        // preview folder and removes every draft.
        Files.write(new File(mApp.getCacheDir(), "c.tmp").toPath(), new byte[2048]);
        File store = FileUtil.createPreviewFolder();
        Files.write(new File(store, "poster_1.png").toPath(), new byte[10]);
        settings();
        assertEquals("2.00KB", text(R.id.tv_cach));
        view(R.id.clear).performClick();
        dialogView(R.id.tv_go_on).performClick();
        assertEquals("0K", text(R.id.tv_cach));
        assertEquals("缓存已清除", toast());
        assertFalse(store.exists());
        assertTrue(PosterDataDaoOpe.queryAll().isEmpty());
    }

    @Test
    public void settingsPagesAndVersionDoubleTap() throws Exception {
        ActivityController<SettingActivity> c = settings();
        // Feedback needs login. After login, the controller's resume lets the same screen open it.
        assertEquals("ThirdLoginActivity", tap(R.id.setting_to_feedback));
        login("10001");
        c.pause().resume();
        assertEquals("FeedbackActivity", tap(R.id.setting_to_feedback));
        assertEquals("AboutActivity", tap(R.id.setting_to_about_us));
        assertTrue(tap(R.id.setting_to_agreement).equals("MyWebActivity") && url().contains("display?subject=term&"));
        assertTrue(tap(R.id.setting_to_private).equals("MyWebActivity") && url().contains("/app_privacy.html?"));
        // Setting the channel meta-data to "vivo" switches the privacy page to its
        // channel-specific URL.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "vivo");
        assertTrue(tap(R.id.setting_to_private).equals("MyWebActivity") && url().contains("/vivo_privacy.html?"));
        // Two ACTION_DOWN events on the version label bring up the toast checked below.
        for (int i = 0; i < 2; i++) {
            view(R.id.tv_version).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        assertEquals("official--cn.velnovio", toast());
    }

    @Test
    public void deleteDirWihtFileRemovesTreeOnly() throws Exception {
        File root = new File(mApp.getFilesDir(), "tree");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "a/b/f.txt").toPath(), new byte[3]);
        File plain = new File(mApp.getFilesDir(), "plain.txt");
        Files.write(plain.toPath(), new byte[3]);
        // A directory is removed with its contents, a plain file is left in place, and null does
        // not throw.
        SettingActivity.deleteDirWihtFile(root);
        SettingActivity.deleteDirWihtFile(plain);
        SettingActivity.deleteDirWihtFile(null);
        assertFalse(root.exists());
        assertTrue(plain.exists());
    }
}
