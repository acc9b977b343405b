/*
 * Robolectric tests for main-screen behaviour driven by the startup config: the update dialog,
 * forced download, and an install that goes ahead only when the package name and signer match the
 * installed app. They also cover the bind-phone prompt, pressing back twice to exit and a new
 * intent that returns to the first tab. Each test gets a fresh server through api.base and clears
 * FileProvider's cached roots. startWithConfig drops the stored config and waits for a new one, so
 * each start sees the server's current version and update level.
 */
package cn.velnovio;

import static cn.velnovio.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import backend.BackendServer;
import cn.velnovio.mine.login.BindPhoneActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BackendServer mServer;
    private Application mApp;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
        mApp = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots per authority in a static map, and each test has other dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // setAccessible is needed because sCache is private. Clearing it makes the next lookup
        // rebuild the roots from this test's directories.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    private MainActivity startWithConfig() throws Exception {
        final SharedPreferences login = mApp.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Removing config_data first means the wait below can only be ended by this start's
        // config, not a stored one.
        login.edit().remove("config_data").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> login.contains("config_data"));
        return activity;
    }

    /**
     * Returns the latest dialog only if it is showing and contains viewId, which identifies which
     * dialog it is; otherwise it returns null.
     */
    private static Dialog shownDialog(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    /**
     * Builds the PackageInfo that the package manager reports for an archive; with no signatures
     * given, the array is empty.
     */
    private static PackageInfo apk(String packageName, String versionName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.signatures = signatures;
        return info;
    }

    /** The app is 1.0.0 (version code 100): only a newer latest_version shows the update dialog. */
    @Test
    public void updateDialogOnlyForNewerVersion() throws Exception {
        // 1.0.1 is newer than the app. The equal, older and non-numeric versions must show no
        // dialog.
        String[] versions = {"1.0.1", "1.0.0", "0.9.9", "1.0.x"};
        for (String version : versions) {
            // Reset each round so a dialog from an earlier round cannot be found.
            ShadowDialog.reset();
            mServer.setLatestVersion(version);
            startWithConfig();
            Dialog dialog = shownDialog(R.id.tv_update_title);
            if (version.equals("1.0.1")) {
                assertNotNull(dialog);
                assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
                assertEquals("修复了一些问题，体验更流畅",
                        ((TextView) dialog.findViewById(R.id.tv_update_message)).getText().toString());
                // Storage is reported as mounted before confirming, so the ok button queues
                // exactly one download.
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                dialog.findViewById(R.id.my_delete_all_new_ok).performClick();
                assertEquals(1, shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
            } else {
                // The version is the failure message, naming the round that showed a dialog.
                assertNull(version, dialog);
            }
        }
    }

    /** Level "3" downloads without asking; the apk is installed as package and signer match. */
    @Test
    public void forcedUpdateDownloadsAndInstallsMatchingApk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer.setLatestVersion("1.0.1");
        mServer.setUpdateLevel("3");
        MainActivity activity = startWithConfig();
        // Level 3 shows no dialog and queues the download at once.
        assertNull(shownDialog(R.id.tv_update_title));
        DownloadManager dm = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The download comes from the server's /download/poster.apk.
        assertEquals(mServer.baseUrl() + "/download/poster.apk",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        Signature signer = new Signature("0102030405");
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        // The installed app gets a single signer, and the archive below carries the same package
        // and signer, so it must pass the checks.
        pm.getInternalMutablePackageInfo("cn.velnovio").signatures = new Signature[]{signer};
        // The file is never written; the package manager's archive info is set for its path
        // directly.
        File apk = new File(new File(activity.getExternalCacheDir(), "apks"), "Poster.apk");
        pm.setPackageArchiveInfo(apk.getPath(), apk("cn.velnovio", "1.0.1", signer));
        // The download-complete broadcast starts the install check.
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);

        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over through the app's FileProvider authority.
        assertEquals("cn.velnovio.fileprovider", install.getData().getAuthority());
        // The screen finishes once the install has started.
        assertTrue(activity.isFinishing());
    }

    /** Level "3" with Poster.apk already saved: the latest is installed, an older one replaced. */
    @Test
    public void forcedUpdateUsesSavedApk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer.setLatestVersion("1.3.7");
        mServer.setUpdateLevel("3");
        Signature signer = new Signature("0102030405");
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        pm.getInternalMutablePackageInfo("cn.velnovio").signatures = new Signature[]{signer};
        File apk = new File(new File(mApp.getExternalCacheDir(), "apks"), "Poster.apk");
        apk.getParentFile().mkdirs();
        // An empty file is enough, because its version comes from the archive info set for its
        // path.
        assertTrue(apk.createNewFile());
        DownloadManager dm = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);

        // The saved archive reports 1.3.7, the latest, so it is installed and no download is
        // queued.
        pm.setPackageArchiveInfo(apk.getPath(), apk("cn.velnovio", "1.3.7", signer));
        startWithConfig();
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(0, shadowOf(dm).getRequestCount());

        // A saved 1.2.0 is older than the latest, so it is deleted and a fresh download is queued.
        pm.setPackageArchiveInfo(apk.getPath(), apk("cn.velnovio", "1.2.0", signer));
        startWithConfig();
        assertFalse(apk.exists());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    /** Not installed: another package, no signatures, another signer. */
    @Test
    public void installApkRefusesMismatchedApk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Signature signer = new Signature("0102030405");
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        pm.getInternalMutablePackageInfo("cn.velnovio").signatures = new Signature[]{signer};
        // Each archive fails one check: a different package, no signatures, or a different signer.
        PackageInfo[] apks = {apk("com.other.app", "1.0.1", signer), apk("cn.velnovio", "1.0.1"),
                apk("cn.velnovio", "1.0.1", new Signature("0a0b0c"))};
        for (int i = 0; i < apks.length; i++) {
            File file = new File(activity.getExternalCacheDir(), "other" + i + ".apk");
            pm.setPackageArchiveInfo(file.getPath(), apks[i]);
            activity.installApk(mApp, file);
            // No install is started; the package name labels a failing round.
            assertNull(apks[i].packageName, shadowOf(mApp).getNextStartedActivity());
        }
    }

    @Test
    public void bindPromptForUserWithoutPhone() throws Exception {
        // User 10001 must get no prompt and user 10002 must get the bind prompt.
        for (String userId : new String[]{"10001", "10002"}) {
            ShadowDialog.reset();
            mApp.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                    .putBoolean("login_status", true).putString("user_id", userId)
                    .putString("token", mServer.login(userId)).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The deadline sits inside the condition so that 10001's round, which expects no
            // dialog, waits only 2 s instead of waitFor's full 10 s.
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> shownDialog(R.id.tv_open_vip) != null || System.currentTimeMillis() > end);
            Dialog dialog = shownDialog(R.id.tv_open_vip);
            if (userId.equals("10001")) {
                assertNull(dialog);
                continue;
            }
            assertEquals(activity.getString(R.string.bind_hint),
                    ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
            // The prompt's button opens BindPhoneActivity.
            dialog.findViewById(R.id.tv_open_vip).performClick();
            assertEquals(BindPhoneActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed: it shows a toast and does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentShowModelReturnsToFirstTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tools_view).performClick();
        assertEquals(2, controller.get().getmViewPager().getCurrentItem());
        // A new intent with show_model true goes back to page 0 and recolours the tab texts: home
        // takes main_color, and tools returns to main_color_nor.
        controller.newIntent(new Intent().putExtra("show_model", true));
        assertEquals(0, controller.get().getmViewPager().getCurrentItem());
        MainActivity main = controller.get();
        assertEquals(main.getResources().getColor(R.color.main_color),
                ((TextView) main.findViewById(R.id.tv_main_text)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.main_color_nor),
                ((TextView) main.findViewById(R.id.tv_tool_text)).getCurrentTextColor());
    }
}
