package cn.velnovio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.velnovio.db.entity.PosterData;
import cn.velnovio.db.manager.PosterDataDaoOpe;
import cn.velnovio.grouplib.utils.FileUtil;
import cn.velnovio.mine.collect.MyCollectActivity;
import cn.velnovio.mine.history.HistoryActivity;
import cn.velnovio.mine.login.LoginActivity;
import cn.velnovio.mine.setting.SettingActivity;
import cn.velnovio.utils.PreferenceModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabTest {
    private BackendServer mServer;
    private SharedPreferences mLogin;
    private ActivityController<MainActivity> mMain;
    private MineFragment mMine;
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
        mLogin = mApp.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private void login(String userId) {
        mLogin.edit().putBoolean("login_status", true).putString("user_id", userId)
                .putString("token", mServer.login(userId)).commit();
    }

    /** The start command's screen, mine tab tapped, resumed until drafts and profile are in. */
    private void mineTab() throws Exception {
        mLogin.edit().remove("config_data").commit();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> mLogin.contains("config_data"));
        mMain.get().findViewById(R.id.mine_view).performClick();
        for (Fragment f : mMain.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mMine = (MineFragment) f;
        }
        resume();
    }

    private void resume() throws Exception {
        mMain.pause().resume();
        long end = SystemClock.uptimeMillis() + 1500;
        waitFor(() -> SystemClock.uptimeMillis() > end);
    }

    private View v(int id) {
        return mMine.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private Intent mStarted;

    /** Clicks and names what the click started (past LoginUtil's one-second double-tap guard). */
    private String tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return next();
    }

    private String next() {
        Intent i = mStarted = shadowOf((android.app.Application) mApp).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getDataString() : i.getComponent().getShortClassName();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void draft(long time, String img) {
        PosterData d = new PosterData();
        d.setTime(time);
        d.setUserId("10001");
        d.setMTid("101");
        d.setPoster("{\"tid\":\"101\"}");
        d.setPreview_url(mServer.baseUrl() + "/img/" + img);
        PosterDataDaoOpe.insertData(d);
    }

    @Test
    public void headerLoggedOutNormalAndVip() throws Exception {
        mineTab();
        assertEquals("点击登录", text(R.id.mine_user_name));
        assertEquals(View.VISIBLE, v(R.id.tv_no_login).getVisibility());
        login("10001");
        resume();
        assertEquals("海报达人", text(R.id.mine_user_name));
        assertEquals("普通用户", text(R.id.mine_user_vip_info));
        assertEquals("立即开通", text(R.id.tv_go_open));
        assertTrue(mServer.requestCount("/img/head.png") > 0);
        mServer.setVip("10001", "2099-12-31");
        resume();
        assertEquals("2099-12-31", text(R.id.mine_user_vip_info));
        assertEquals("续费VIP会员", text(R.id.tv_open_vip));
        assertEquals("立即续费", text(R.id.tv_go_open));
        assertEquals("1", mLogin.getString("vip_status", ""));
    }

    @Test
    public void draftTilesAndHistory() throws Exception {
        login("10001");
        mServer.setVip("10001", "2099-12-31");
        mineTab();
        assertEquals("我的草稿", text(R.id.tv_history_num));
        mMain.get().getmViewPager().setCurrentItem(3);
        tap(v(R.id.ll_history_empty));
        assertEquals(0, mMain.get().getmViewPager().getCurrentItem());
        draft(1, "hot_1.png");
        resume();
        assertEquals("我的草稿(1)", text(R.id.tv_history_num));
        assertEquals(View.GONE, v(R.id.iv_history_two).getVisibility());
        draft(2, "hot_2.png");
        draft(3, "hot_3.png");
        resume();
        assertEquals("我的草稿(3)", text(R.id.tv_history_num));
        assertEquals(View.VISIBLE, v(R.id.iv_history_two).getVisibility());
        assertTrue(mServer.requestCount("/img/hot_3.png") > 0 && mServer.requestCount("/img/hot_2.png") > 0);
        assertEquals(".mine.history.HistoryActivity", tap(v(R.id.mine_draft)));
        Activity history = Robolectric.buildActivity(HistoryActivity.class, mStarted).setup().get();
        RecyclerView list = history.findViewById(R.id.list_recycler);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(".newmodeledit.NewEditActivity", tap(list.getChildAt(2)));
        assertEquals("{\"tid\":\"101\"}", mStarted.getStringExtra("user_history"));
    }

    @Test
    public void draftOpenRuleModeVipLogin() throws Exception {
        draft(1, "hot_1.png");
        for (String mode : new String[]{"1", "2"}) {
            mServer.setConfig("drafts_mode", mode);
            login("10001");
            mServer.setVip("10001", null);
            mineTab();
            for (boolean vip : new boolean[]{false, true}) {
                mServer.setVip("10001", vip ? "2099-12-31" : null);
                resume();
                String started = tap(v(R.id.iv_history_one));
                if (vip || mode.equals("2")) {
                    assertEquals(mode + vip, ".newmodeledit.NewEditActivity", started);
                } else {
                    assertNull(started);
                    assertEquals(".web.PayVipActivity", tap(dialog().findViewById(R.id.tv_open_vip)));
                }
            }
            mLogin.edit().putBoolean("login_status", false).commit();
            resume();
            assertEquals(".mine.login.ThirdLoginActivity", tap(v(R.id.iv_history_one)));
        }
    }


    @Test
    public void collections() throws Exception {
        login("10001");
        mineTab();
        assertEquals(".newmodeledit.NewPostDetailActivity", tap(v(R.id.iv_collection_one)));
        assertEquals("101", mStarted.getStringExtra("tid"));
        assertEquals(".mine.collect.MyCollectActivity", tap(v(R.id.mine_collect)));
        Activity collect = Robolectric.buildActivity(MyCollectActivity.class, mStarted).setup().get();
        RecyclerView list = collect.findViewById(R.id.list_recycler);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(".newmodeledit.NewPostDetailActivity", tap(list.getChildAt(1)));
        assertEquals("105", mStarted.getStringExtra("tid"));
    }

    @Test
    public void otherItemsNeedLoginAndVip() throws Exception {
        mineTab();
        for (int id : new int[]{R.id.mine_user_pay_vip, R.id.mine_invite, R.id.mine_vip_feedback,
                R.id.mine_designer, R.id.mine_draft, R.id.mine_collect}) {
            assertEquals(".mine.login.ThirdLoginActivity", tap(v(id)));
        }
        assertTrue(mLogin.getBoolean("banner_login", false));
        assertTrue(tap(v(R.id.question_view)).equals(".web.MyWebActivity")
                && mStarted.getStringExtra("url").contains("/qa/qa.html?"));
        assertEquals(".mine.setting.SettingActivity", tap(v(R.id.mine_setting)));
        login("10001");
        resume();
        assertEquals(".web.PayVipActivity", tap(v(R.id.mine_user_pay_vip)));
        assertEquals(".mine.invite.InviteActivity", tap(v(R.id.mine_invite)));
        assertEquals(".web.DesignerUploadActivity", tap(v(R.id.mine_designer)));
        assertNull(tap(v(R.id.mine_vip_feedback)));
        assertEquals(".web.PayVipActivity", tap(dialog().findViewById(R.id.tv_open_vip)));
        mServer.setVip("10001", "2099-12-31");
        resume();
        assertEquals(".web.FeedbackActivity", tap(v(R.id.mine_vip_feedback)));
    }

    @Test
    public void customerServiceWechatQqAndNone() throws Exception {
        ClipboardManager clip = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        mineTab();
        assertNull(tap(v(R.id.customer_view)));
        assertEquals("poster_kf", clip.getText().toString());
        assertEquals("已复制微信号：poster_kf\n现在打开微信吗？", ((TextView) dialog().findViewById(R.id.tv_message)).getText());
        assertNull(tap(dialog().findViewById(R.id.tv_open)));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(mApp.getPackageManager()).installPackage(wechat);
        tap(v(R.id.customer_view));
        assertEquals(".ui.LauncherUI", tap(dialog().findViewById(R.id.tv_open)));

        Map<String, String> qq = new HashMap<>();
        qq.put("kf_type", "qq");
        qq.put("kf_account", "12345");
        mServer.setConfig("kf_config", qq);
        mineTab();
        tap(v(R.id.customer_view));
        assertEquals("12345", clip.getText().toString());
        assertEquals("打开QQ", ((TextView) dialog().findViewById(R.id.tv_open)).getText());
        shadowOf((android.app.Application) mApp).checkActivities(true);
        assertNull(tap(dialog().findViewById(R.id.tv_open)));
        assertNull(dialog());

        mServer.setConfig("kf_config", null);
        clip.setText("");
        mineTab();
        assertNull(tap(v(R.id.customer_view)));
        assertEquals("", clip.getText().toString());
        assertNull(dialog());
    }

    /** The settings screen as the mine tab's settings item opens it. */
    private ActivityController<SettingActivity> settings() throws Exception {
        if (mMain == null) mineTab();
        tap(v(R.id.mine_setting));
        return Robolectric.buildActivity(SettingActivity.class, mStarted).setup();
    }

    @Test
    public void settingsHeadImageAndName() throws Exception {
        login("10001");
        SettingActivity s = settings().get();
        File png = new File(mApp.getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        s.findViewById(R.id.setting_change_head_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(188, pick.requestCode);
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        String key = mServer.baseUrl() + "/head/10001_";
        waitFor(() -> mLogin.getString("user_icon", "").startsWith(key));
        assertEquals(1, mServer.requestCount("/api/User/getHeadimgToken"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.setting_change_name).performClick();
        ((EditText) dialog().findViewById(R.id.my_name_edit_text)).setText("新名字");
        dialog().findViewById(R.id.my_edit_name_ok).performClick();
        waitFor(() -> "新名字".equals(mLogin.getString("user_name", "")));
        assertEquals("新名字", ((TextView) s.findViewById(R.id.setting_user_name)).getText().toString());
        resume();
        assertEquals("新名字", text(R.id.mine_user_name));
    }

    @Test
    public void settingsLogOutAndCancelAccount() throws Exception {
        login("10001");
        SettingActivity s = settings().get();
        s.findViewById(R.id.setting_exit_login).performClick();
        waitFor(s::isFinishing);
        assertEquals(".MainActivity", next());
        assertFalse(mLogin.contains("login_status"));
        assertTrue(mLogin.contains("config_data"));

        phoneLogin();
        assertTrue(mLogin.getBoolean("login_status", false));
        s = settings().get();
        s.findViewById(R.id.tv_login_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((android.app.Application) mApp).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_cancellation_affirm).performClick();
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertTrue(PreferenceModel.isLoginOutWithAccount(mApp, "10001"));
        assertEquals("该账号已注销", phoneLogin());
        assertFalse(mLogin.getBoolean("login_status", false));
    }

    /** Logs in by phone and SMS code on the login screen; returns the last toast. */
    private String phoneLogin() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) l.findViewById(R.id.et_phone)).setText("13800000001");
        ((CheckBox) l.findViewById(R.id.check_box)).setChecked(true);
        l.findViewById(R.id.tv_get_verify).performClick();
        waitFor(() -> mServer.smsCode("13800000001") != null);
        l.onPutSuccess(mServer.smsCode("13800000001"));
        waitFor(() -> mLogin.getBoolean("login_status", false) || !"验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsClearCache() throws Exception {
        login("10001");
        draft(1, "hot_1.png");
        Files.write(new File(mApp.getCacheDir(), "c.tmp").toPath(), new byte[2048]);
        File store = FileUtil.createFolders1();
        Files.write(new File(store, "poster_1.png").toPath(), new byte[10]);
        SettingActivity s = settings().get();
        TextView size = s.findViewById(R.id.tv_cach);
        assertEquals("2.00KB", size.getText().toString());
        s.findViewById(R.id.clear).performClick();
        dialog().findViewById(R.id.tv_go_on).performClick();
        assertEquals("0K", size.getText().toString());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(store.exists());
        assertTrue(PosterDataDaoOpe.queryAll().isEmpty());
    }

    @Test
    public void settingsPagesAndVersionDoubleTap() throws Exception {
        ActivityController<SettingActivity> c = settings();
        SettingActivity s = c.get();
        assertEquals(".mine.login.ThirdLoginActivity", tap(s.findViewById(R.id.setting_to_feedback)));
        login("10001");
        c.pause().resume();
        assertEquals(".web.FeedbackActivity", tap(s.findViewById(R.id.setting_to_feedback)));
        assertEquals(".web.AboutActivity", tap(s.findViewById(R.id.setting_to_about_us)));
        tap(s.findViewById(R.id.setting_to_agreement));
        assertTrue(mStarted.getStringExtra("url").contains("/web/display?subject=term&"));
        tap(s.findViewById(R.id.setting_to_private));
        assertTrue(mStarted.getStringExtra("url").contains("/app_privacy.html?"));
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "vivo");
        assertEquals(".web.MyWebActivity", tap(s.findViewById(R.id.setting_to_private)));
        assertTrue(mStarted.getStringExtra("url").contains("/vivo_privacy.html?"));
        View version = s.findViewById(R.id.tv_version);
        for (int i = 0; i < 2; i++) {
            version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        assertEquals("official--cn.velnovio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteDirWihtFileRemovesTreeAndIgnoresOthers() throws Exception {
        File root = new File(mApp.getFilesDir(), "tree");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "a/b/f.txt").toPath(), new byte[3]);
        Files.write(new File(root, "g.txt").toPath(), new byte[3]);
        File plain = new File(mApp.getFilesDir(), "plain.txt");
        Files.write(plain.toPath(), new byte[3]);
        SettingActivity.deleteDirWihtFile(root);
        SettingActivity.deleteDirWihtFile(plain);
        SettingActivity.deleteDirWihtFile(null);
        SettingActivity.deleteDirWihtFile(new File(root, "missing"));
        assertFalse(root.exists());
        assertTrue(plain.exists());
    }
}
