/*
 * Checks that a fresh main screen fetches and stores the startup config and user data, and that
 * each bottom tab selects its page. It also hosts waitFor, the polling helper that the other test
 * classes import.
 */
package cn.velnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    /**
     * Polls done every 20 ms, running main-looper work between polls, until it is true or 10 s of
     * real time pass. It returns quietly on timeout, so the caller's next assertion reports the
     * failure. The final idle runs work queued by the last callback.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startStoresConfigAndTabsSwitchPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SharedPreferences login = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        final SharedPreferences main = activity.getSharedPreferences("main", Context.MODE_PRIVATE);
        waitFor(() -> login.contains("config_data"));

        assertNotNull(login.getString("config_data", null));
        assertTrue(login.contains("drafts_mode"));
        assertTrue(main.contains("show_secs"));
        assertTrue(mServer.requestCount("/apiv2/config/startup") > 0);
        assertTrue(mServer.requestCount("/api/user/info") > 0);
        assertTrue(mServer.requestCount("/api/user/bindJgID") > 0);
        assertEquals(0, activity.getmViewPager().getCurrentItem());

        // The tabs are clicked in this order, and each must select the page in the same slot of
        // pages; main_view comes last to show the return to page 0.
        int[] tabs = {R.id.class_view, R.id.tools_view, R.id.mine_view, R.id.main_view};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], activity.getmViewPager().getCurrentItem());
        }
    }
}
