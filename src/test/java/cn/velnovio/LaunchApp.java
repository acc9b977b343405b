/*
 * A single Robolectric test used as a launcher. It starts the server, points api.base at it,
 * builds MainActivity and lets it run, optionally switches tab, then prints the visible texts and
 * renders the decor view to a PNG. The server is stopped in finally even if any step throws.
 */
package cn.velnovio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start command: runs the backend stand-in, opens MainActivity in Robolectric pointed at it, prints the
 * texts on screen and saves a screenshot to target/screen.png. -Dlaunch.tab=N taps tab N (0..3) first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        System.setProperty("api.base", server.baseUrl());
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // Two seconds of real time with the looper running lets startup requests answer before
            // anything is read.
            settle(2000);
            int[] tabs = {R.id.main_view, R.id.class_view, R.id.tools_view, R.id.mine_view};
            String tab = System.getProperty("launch.tab");
            if (tab != null) {
                // launch.tab indexes the tabs array, so a value outside 0..3 throws
                // ArrayIndexOutOfBoundsException.
                activity.findViewById(tabs[Integer.parseInt(tab)]).performClick();
                settle(2000);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("== Screen of " + activity.getClass().getSimpleName() + ", tab "
                    + activity.getmViewPager().getCurrentItem());
            printTexts(decor);
            // The NATIVE graphics mode on the class makes draw paint real pixels into this bitmap.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("== Screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Unlike waitFor, this has no exit condition: it idles the main looper every 50 ms for the
     * whole period.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped along with its whole
     * subtree. A TextView's text is printed only when non-empty and when some part of the view is
     * on screen.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
