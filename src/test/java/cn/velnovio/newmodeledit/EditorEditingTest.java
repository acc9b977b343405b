/*
 * Exercises the poster editor, NewEditActivity, against a local BackendServer. Each test opens
 * template 101, or 104 in one test, and waits until the StickerView holds the template's free
 * texts. It then edits through the real controls, the text screen, the image picker result and the
 * image editor. Touches are synthesized as MotionEvents, strips are laid out by hand so their
 * holders exist, and activity results are handed back through Robolectric shadows. Native graphics
 * on an xhdpi screen let bitmaps be drawn and sampled pixel by pixel. export() saves through the
 * action bar and decodes the newest PNG so the final poster can be checked.
 */
package cn.velnovio.newmodeledit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.*;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaiky.imagespickers.ImageSelectorActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.adjust.PhotoEnhance;
import com.xinlan.imageeditlibrary.editimage.fragment.AdjustFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.velnovio.R;
import cn.velnovio.grouplib.utils.DiskCache;
import cn.velnovio.modeledit.*;
import cn.velnovio.newmodeledit.editview.qr.widget.CropLayout;
import cn.velnovio.newmodeledit.editview.view.*;
import cn.velnovio.newmodeledit.view.*;
import cn.velnovio.utils.QrCodeUtils;
import cn.velnovio.view.EditContainer;
import cn.velnovio.view.textselect.FontRecyclerView;

/** Template and free texts, fonts, free images, stickers, photo and QR parts, crop and adjust. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class EditorEditingTest {
    private BackendServer mServer;
    /**
     * Rebuilt before each test and replaced in maskPartTakesPhotoInItsShape, so the helpers act on
     * whichever editor the test drives.
     */
    private NewEditActivity mEditor;
    /**
     * The sticker layer holding the free texts and images; the tests read mCurrentItem on it as
     * the selected sticker.
     */
    private StickerView mSv;

    @Before
    public void openEditor() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
        // Marks the user logged in before the editor is built. commit() writes synchronously, so
        // the flag is on disk before setup runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("login_status", true).commit();
        mEditor = Robolectric.buildActivity(NewEditActivity.class, new Intent().putExtra("tid", "101")).setup().get();
        mSv = mEditor.findViewById(R.id.model_sticker);
        // Template 101 is expected to load with two free texts. The extra settle lets layout and
        // drawing finish after they appear.
        waitFor(() -> mSv.getTextFreeItemList().size() == 2);
        settle(300);
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    /**
     * Polls for up to ten seconds. Each round advances the main looper's clock by 50 ms and sleeps
     * 20 ms of real time, so background threads can progress too. It returns silently on timeout,
     * so the assertion after the wait is what fails.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Keeps the looper running for at least ms of real time, for work paced by clocks rather than
     * by a condition.
     */
    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, so each call is a separate event with no history.
        // The event is recycled after dispatch because obtain() takes it from a pool.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // Four moves in equal steps; for dx 60 they land at +15, +30, +45 and +60, so handlers
        // acting on each move see a gradual drag. The final idle runs the work they post.
        for (int i = 1; i <= 4; i++) touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v, RectF r) {
        // A tap is a zero-length drag at the rectangle's centre.
        drag(v, r.centerX(), r.centerY(), 0, 0);
    }

    /** The strip laid out, its holder at position. */
    static View row(RecyclerView rv, int position) {
        // An exact 3000 by 200 layout creates holders for the items that fit. A position without a
        // holder makes this throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 3000, 200);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A long-press drag in the strip, through its touch helper's callback. */
    static void dragRow(RecyclerView rv, int from, int to) {
        // Lays out the strip so both holders exist, then calls the touch helper's onMove directly,
        // as a finished long-press drag would. This expects the helper to be the strip's first
        // item decoration and to keep its callback in mCallback.
        row(rv, 0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(rv.getItemDecorationAt(0), "mCallback");
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(from), rv.findViewHolderForAdapterPosition(to));
    }

    private Intent started(Class<?> cls) {
        // Pops the next started activity, so each call consumes one start. The class check catches
        // a different screen opened in between.
        Intent intent = shadowOf(mEditor).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void result(Intent request, Activity from) throws Exception {
        // Gives the editor the result the other activity set, as on returning from it, then
        // settles so the editor can apply it.
        shadowOf(mEditor).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle(300);
    }

    private void pick(String path) {
        // Consumes the pending image-picker start and answers it with the single path under
        // select_result.
        shadowOf(mEditor).receiveResult(started(ImageSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(path))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the bitmap as lossless PNG into the app cache and returns its path, so it can be
     * handed on like a picked file.
     */
    private static String png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * A w by h image of one colour, saved under name; equal names overwrite each other.
     */
    private static String photo(String name, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return png(b, name);
    }

    /**
     * Opens the photo panel, taps add and answers the picker. Returns the selected sticker
     * afterwards, which the callers treat as the new image.
     */
    private StickerItem addFreeImage(String path) throws Exception {
        mEditor.findViewById(R.id.tv_photo_edit).performClick();
        mEditor.findViewById(R.id.rl_add).performClick();
        pick(path);
        settle(300);
        return mSv.mCurrentItem;
    }

    private TextSelectActivity textScreen(Intent intent, String text) {
        TextSelectActivity ts = Robolectric.buildActivity(TextSelectActivity.class, intent).setup().get();
        ((EditContainer) ts.findViewById(R.id.test_select_container)).setText(text);
        return ts;
    }

    /** 保存 in the action bar; returns the exported PNG, copied to target/ to look at. */
    private Bitmap export(String name) throws Exception {
        // The file with the last name among the PNGs under the public pictures directory is taken
        // as this export. get() fails the test if none exists.
        mEditor.findViewById(R.id.action_right_view).performClick();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File newest = Files.walk(dir.toPath()).map(java.nio.file.Path::toFile)
                .filter(f -> f.getName().endsWith(".png")).max(Comparator.comparing(File::getName)).get();
        Files.copy(newest.toPath(), new File("target/" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (StickerItem s : mSv.getItemList()) assertFalse(s.isDrawHelpTool);
        return BitmapFactory.decodeFile(newest.getPath());
    }

    @Test
    public void templateTextChangedInTextSelect() throws Exception {
        // The first tap selects the text; the second, on its edit spot, opens the text screen, and
        // the item is handed over through CacheTextView.sStickerItem.
        StickerItem item = mSv.getTextFreeItemList().get(0);
        tap(mSv, item.getDstRect());
        settle(500);
        tap(mSv, item.getmTextClickEditRect());
        settle(500);
        Intent intent = started(TextSelectActivity.class);
        assertEquals(item, CacheTextView.sStickerItem);
        TextSelectActivity ts = textScreen(intent, "新店开张");
        // Text typed in the text screen already shows on the sticker before any result comes back.
        assertEquals("新店开张", item.getText());
        ts.findViewById(R.id.text_select_font).performClick();
        FontRecyclerView fonts = ts.findViewById(R.id.text_select_font_list);
        // The font list comes from the backend, and three entries are expected.
        waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == 3);
        row(fonts, 2).performClick();
        // the font downloads into the TTF cache, named by its URL's file name without extension
        File ttf = new File(DiskCache.getTTFCacheDir(ts), "DejaVuSerif");
        waitFor(() -> ttf.getPath().equals(item.getmTypeFacePath()));
        // The screen remembers the font by that same name, not by its full URL.
        assertEquals("DejaVuSerif", ReflectionHelpers.getField(ts, "mCurrentFontUrl"));

        ts.findViewById(R.id.text_select_text_style).performClick();
        float width = item.getDstRect().width();
        int[] bars = {R.id.text_select_size_seek_bar, R.id.alpha_slider, R.id.text_select_line_space, R.id.text_select_word_space};
        // Size 140, alpha 50, line space 75 and letter space 10. The asserts below expect alpha 50
        // to give 127.5, half of 255, and line space 75 to give a line height of 1.5.
        int[] values = {140, 50, 75, 10};
        for (int i = 0; i < bars.length; i++) ((SeekBar) ts.findViewById(bars[i])).setProgress(values[i]);
        // Left alignment, bold, italic and underline, then the colour tab whose slider is touched
        // below.
        for (int id : new int[]{R.id.text_select_position_left, R.id.text_select_thi, R.id.text_select_ita, R.id.text_select_und, R.id.text_select_color}) {
            ts.findViewById(id).performClick();
        }
        settle(200);
        View bar = ts.findViewById(R.id.colorSlider);
        // A touch at a tenth of the slider's width picks a colour. The settle before it lets the
        // panel lay out, so its width is not zero.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.1f, bar.getHeight() / 2f);
        // Size 140 must widen the sticker compared with its width before the style changes.
        assertTrue(item.getDstRect().width() > width);
        assertEquals(127.5f, item.getmAlpha(), 0.01f);
        assertEquals("left", item.getmTextFormat());
        assertTrue(item.isBold && item.isIta && item.isUnd);
        assertEquals("1.5", item.getViewData().getLine_height());
        assertEquals("10", item.getViewData().getLetter_spacing());
        Bitmap live = item.getBitmap(); // the sticker is drawn in the chosen colour, no white fill left
        for (int y = 0; y < live.getHeight(); y++) for (int x = 0; x < live.getWidth(); x++) assertNotEquals(Color.WHITE, live.getPixel(x, y));

        // OK returns the edits to the editor, and the template text keeps its new wording.
        ts.findViewById(R.id.test_select_ok).performClick();
        result(intent, ts);
        assertEquals("新店开张", mSv.getTextFreeItemList().get(0).getText());
        // the export draws the text in the chosen colour: no white fill is left in its band
        Bitmap poster = export("editor-text.png");
        for (int y = 640; y < 720; y++) for (int x = 0; x < poster.getWidth(); x++) assertNotEquals(0xffffff, poster.getPixel(x, y) & 0xffffff);

        // a text low on the poster slides the poster up before its text screen opens
        StickerItem low = mSv.getTextFreeItemList().get(1);
        tap(mSv, low.getDstRect());
        settle(500);
        tap(mSv, low.getmTextClickEditRect());
        settle(500);
        View root = mEditor.findViewById(R.id.edit_model_root);
        // The poster root moves up by half the sticker view's height, within a pixel.
        assertEquals(-mSv.getHeight() / 2, root.getTranslationY(), 1);
        Intent lowIntent = started(TextSelectActivity.class);
        // slid down by another screen, then raised again from the text screen: up by the same offset
        NewEditActivity.setAnimDowm(true);
        settle(500);
        assertEquals(0, root.getTranslationY(), 1);
        // Opening the style tab in a new text screen raises the poster by the same offset again.
        textScreen(lowIntent, "全场八折").findViewById(R.id.text_select_text_style).performClick();
        settle(500);
        assertEquals(-mSv.getHeight() / 2, root.getTranslationY(), 1);
    }

    @Test
    public void textScreenKeyboardAfterColourAndFailedFontDownload() throws Exception {
        // For a new free text, the text panel's add button opens the text screen directly.
        mEditor.findViewById(R.id.tv_text_edit).performClick();
        mEditor.findViewById(R.id.rl_add).performClick();
        TextSelectActivity ts = textScreen(started(TextSelectActivity.class), "字");
        // a keyboard 800 px high; back on the keyboard after the colour panel, the placeholder takes its height
        View root = new View(ts) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect r) {
                r.set(0, 0, 1000, 1200);
            }
        };
        root.layout(0, 0, 1000, 2000);
        // Set into the private field so onGlobalLayout measures this view instead of the real
        // window.
        ReflectionHelpers.setField(ts, "mRootView", root);
        ts.findViewById(R.id.text_select_color).performClick();
        ts.findViewById(R.id.text_select_show_keyboard).performClick();
        // Called directly, since no real layout pass reports a keyboard here.
        ts.onGlobalLayout();
        assertEquals(800, (int) ReflectionHelpers.getField(ts.findViewById(R.id.test_select_placeholder_keyboard), "mHeight"));

        // a font download that fails (server gone) says so and leaves the font as it was
        ts.findViewById(R.id.text_select_font).performClick();
        FontRecyclerView fonts = ts.findViewById(R.id.text_select_font_list);
        waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == 3);
        // Stopped only after the list has loaded, so only the download fails.
        mServer.stop();
        // Cleared so the wait below sees only a toast from this download.
        ShadowToast.reset();
        row(fonts, 2).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("字体加载失败", ShadowToast.getTextOfLatestToast());
        // No font was applied, so the remembered name stays null.
        assertNull(ReflectionHelpers.getField(ts, "mCurrentFontUrl"));
    }

    @Test
    public void photoStripChoosesAndDeletesAfterPanelReopens() throws Exception {
        // a free photo swapped into the QR's place, the panel closed and opened again: the strip
        // lists each part once and the QR, chosen there, is deleted with its button (no popup yet)
        RecyclerView rvPhoto = mEditor.findViewById(R.id.rv_photo);
        mEditor.findViewById(R.id.tv_photo_edit).performClick();
        settle(500);
        addFreeImage(photo("red.png", Color.RED, 60, 60));
        // Positions 3 and 2 hold the new photo and the QR; only the callback's onMove runs, with
        // no gesture.
        dragRow(rvPhoto, 3, 2);
        View show = mEditor.findViewById(R.id.iv_show);
        // Two taps with settles close the panel and open it again.
        show.performClick();
        settle(500);
        show.performClick();
        settle(500);
        View delete = row(rvPhoto, 2).findViewById(R.id.iv_strip_photo_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm).performClick();
        NewModelLayout layout = mEditor.findViewById(R.id.edit_model_layout);
        // After the QR is deleted, the template layout and the strip each hold three parts.
        assertEquals(3, layout.getChildCount());
        assertEquals(3, rvPhoto.getAdapter().getItemCount());
        // the template photo tapped on the poster is the one chosen in the strip
        View part = layout.getChildAt(1);
        tap(part, new RectF(0, 0, part.getWidth(), part.getHeight()));
        // Tapping part 1 on the poster selects strip row 1, shown by that row's background colour.
        assertEquals(0xFF1D8CDA, ((android.graphics.drawable.ColorDrawable) row(rvPhoto, 1).getBackground()).getColor());
    }

    @Test
    public void freeTextsAndImagesAddedListedReorderedDeleted() throws Exception {
        mEditor.findViewById(R.id.tv_text_edit).performClick();
        settle(500);
        int[] align = {R.id.text_select_position_left, R.id.text_select_position_center, R.id.text_select_position_right};
        String[] gravity = {"left", "center", "right"};
        // Three free texts, one per alignment; each returns fontGravity matching the alignment
        // chosen.
        for (int i = 0; i < 3; i++) {
            mEditor.findViewById(R.id.rl_add).performClick();
            Intent intent = started(TextSelectActivity.class);
            TextSelectActivity ts = textScreen(intent, "自由" + i);
            ts.findViewById(align[i]).performClick();
            if (i == 0) { // a font: the editor finds it in the cache by the name the text screen returns
                ts.findViewById(R.id.text_select_font).performClick();
                FontRecyclerView fonts = ts.findViewById(R.id.text_select_font_list);
                waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == 3);
                row(fonts, 1).performClick();
                waitFor(() -> "DejaVuSans".equals(ReflectionHelpers.getField(ts, "mCurrentFontUrl")));
            }
            ts.findViewById(R.id.test_select_ok).performClick();
            assertEquals(gravity[i], shadowOf(ts).getResultIntent().getStringExtra("fontGravity"));
            result(intent, ts);
            // Each returned text becomes the selected sticker, with its help tools drawn.
            assertEquals("自由" + i, mSv.mCurrentItem.getText());
            assertEquals(gravity[i], mSv.mCurrentItem.getmTextFormat());
            assertTrue(mSv.mCurrentItem.isDrawHelpTool);
        }
        // The first free text, at index 2 after the template's two, keeps the font name it was
        // given.
        assertEquals("DejaVuSans", mSv.getTextFreeItemList().get(2).typeFaceUrl);
        RecyclerView rvText = mEditor.findViewById(R.id.rv_text);
        // Two template texts plus three free ones.
        assertEquals(5, rvText.getAdapter().getItemCount());
        // Dragging the last row to the top reorders the sticker list too.
        dragRow(rvText, 4, 0);
        assertEquals("自由2", mSv.getTextFreeItemList().get(0).getText());
        // Clicking row 1 selects its sticker and draws its tools; its delete button then removes
        // the sticker from both the strip and the sticker view.
        row(rvText, 1).performClick();
        StickerItem second = mSv.getTextFreeItemList().get(1);
        assertTrue(second.isDrawHelpTool && mSv.mCurrentItem == second);
        row(rvText, 1).findViewById(R.id.iv_strip_text_delete).performClick();
        assertEquals(4, rvText.getAdapter().getItemCount());
        assertFalse(mSv.getItemList().contains(second));

        String red = photo("red.png", Color.RED, 120, 80), blue = photo("blue.png", Color.BLUE, 80, 120);
        StickerItem image = addFreeImage(red);
        // A new image arrives selected, with its tools drawn.
        assertTrue(image.type == 1 && image.isDrawHelpTool);
        addFreeImage(blue);
        RecyclerView rvPhoto = mEditor.findViewById(R.id.rv_photo);
        PhotoAdapter photos = (PhotoAdapter) rvPhoto.getAdapter();
        int count = photos.getItemCount();
        // New images are appended at the end of the photo strip in the order they were added.
        assertEquals(blue, photos.getmPhotoList().get(count - 1).getPath());
        assertEquals(red, photos.getmPhotoList().get(count - 2).getPath());
        // Swapping the last two rows puts blue before red, so the last row is now red and clicking
        // it selects the red image.
        dragRow(rvPhoto, count - 1, count - 2);
        assertEquals(blue, photos.getmPhotoList().get(count - 2).getPath());
        row(rvPhoto, count - 1).performClick();
        assertEquals(image, mSv.mCurrentItem);
        row(rvPhoto, count - 1).findViewById(R.id.iv_strip_photo_delete).performClick();
        assertFalse(mSv.getItemList().contains(image));
        assertEquals(count - 1, photos.getItemCount());
    }

    @Test
    public void stickerMovedRotatedScaledCopiedDeleted() throws Exception {
        StickerItem item = addFreeImage(photo("green.png", Color.GREEN, 100, 100));
        // Copied so the starting position survives the moves below.
        RectF r = new RectF(item.getDstRect());
        // moved away, then back near the centre: the guide lines show while there
        float cx = mSv.getWidth() / 2f + 3, cy = mSv.getHeight() / 2f + 2;
        touch(mSv, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(mSv, MotionEvent.ACTION_MOVE, r.centerX() + 100, r.centerY() + 80);
        // The first move carries the item by the same offset, within a pixel.
        assertEquals(r.centerX() + 100, item.getDstRect().centerX(), 1);
        touch(mSv, MotionEvent.ACTION_MOVE, cx, cy);
        assertEquals(View.VISIBLE, mEditor.mHorLine.getVisibility());
        assertEquals(View.VISIBLE, mEditor.mVerLine.getVisibility());
        touch(mSv, MotionEvent.ACTION_UP, cx, cy);
        // Lifting the finger hides the guides again.
        assertEquals(View.GONE, mEditor.mHorLine.getVisibility());

        // Dragging the rotate handle by 60, 60 must change the total angle by more than half a
        // degree.
        drag(mSv, item.mRotateRect.centerX(), item.mRotateRect.centerY(), 60, 60);
        assertNotEquals(0f, item.mTotalRotateAngle, 0.5f);
        float w = item.getDstRect().width();
        RectF scaleHandle = item.mScaleRect, bounds = item.getDstRect();
        // The scale handle moves outwards along the line from the centre by a third of its
        // distance, so the sticker must grow.
        drag(mSv, scaleHandle.centerX(), scaleHandle.centerY(), (scaleHandle.centerX() - bounds.centerX()) / 3, (scaleHandle.centerY() - bounds.centerY()) / 3);
        assertTrue(item.getDstRect().width() > w);

        // a long press copies, the copy's delete button removes it
        int count = mSv.getItemList().size();
        touch(mSv, MotionEvent.ACTION_DOWN, item.getDstRect().centerX(), item.getDstRect().centerY());
        // Holding for 800 ms of looper time without moving counts as a long press: the item is
        // copied and the copy selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(mSv, MotionEvent.ACTION_UP, item.getDstRect().centerX(), item.getDstRect().centerY());
        StickerItem copy = mSv.mCurrentItem;
        assertTrue(mSv.getItemList().size() == count + 1 && copy != item);
        // The copy's delete handle removes only the copy, restoring the count.
        tap(mSv, copy.mDeleteRect);
        assertTrue(mSv.getItemList().size() == count && !mSv.getItemList().contains(copy));

        // one-axis stretch of a text picked in the strip
        StickerItem text = mSv.getTextFreeItemList().get(0);
        mEditor.findViewById(R.id.tv_text_edit).performClick();
        row(mEditor.findViewById(R.id.rv_text), 0).performClick();
        assertEquals(text, mSv.mCurrentItem);
        // The horizontal handle stretches one axis only: the horizontal scale passes 1.01 while
        // the vertical stays at 1.
        drag(mSv, text.mHorScaleRect.centerX(), text.mHorScaleRect.centerY(), 40, 0);
        assertTrue(text.getmHorScale() > 1.01f);
        assertEquals(1f, text.mVerScale, 0.01f);
        export("editor-stickers.png");
    }

    @Test
    public void templatePhotoAndQrReplacedAndQrCleared() throws Exception {
        NewModelLayout layout = mEditor.findViewById(R.id.edit_model_layout);
        // In template 101, child 1 is the photo part and child 3 the QR part.
        NewModelItemImageView part = (NewModelItemImageView) layout.getChildAt(1);
        assertEquals("img", part.getModelItemData().getCategory());
        CropLayout qr = (CropLayout) layout.getChildAt(3);
        tap(part, new RectF(0, 0, part.getWidth(), part.getHeight()));
        // A tap on a part shows the editor's popup; clicking its content opens the picker that
        // pick() answers.
        PopupWindow popup = ReflectionHelpers.getField(mEditor, "mPopupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        String yellow = photo("part.png", Color.YELLOW, 300, 200);
        pick(yellow);
        assertEquals(yellow, part.getModelItemData().getUrl());
        // The part is drawn into a fresh bitmap, whose centre shows the picked yellow.
        Bitmap shown = Bitmap.createBitmap(part.getWidth(), part.getHeight(), Bitmap.Config.ARGB_8888);
        part.draw(new Canvas(shown));
        assertEquals(Color.YELLOW, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // the QR part takes a picked image whose code, off its centre, is zoomed onto the slot
        tap(qr.getImageView(), new RectF(0, 0, 10, 10));
        // A QR part shows its delete popup alongside the replace popup.
        PopupWindow deleteQr = ReflectionHelpers.getField(mEditor, "mDeleteQrPop");
        assertTrue(deleteQr.isShowing());
        ((PopupWindow) ReflectionHelpers.getField(mEditor, "mPopupWindow")).getContentView().performClick();
        // A 240-pixel code placed at 300,180 in a 600 by 480 white image spans 300–540 by 180–420,
        // right of and below the image centre at 300,240.
        BitMatrix matrix = new QRCodeWriter().encode("https://velnovio.example/shop", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap code = Bitmap.createBitmap(600, 480, Bitmap.Config.ARGB_8888);
        code.eraseColor(Color.WHITE);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) if (matrix.get(x, y)) code.setPixel(300 + x, 180 + y, Color.BLACK);
        pick(png(code, "qr.png"));
        settle(500);
        Bitmap slot = qr.cropBitmap();
        // Exactly one code must be found in the cropped slot, and it must cover more than 80% of
        // the slot's width.
        Rect[] found = QrCodeUtils.parsesMultiFromBitmap(slot);
        assertEquals(1, found.length);
        assertTrue(found[0].width() > slot.getWidth() * 0.8f);
        export("editor-photo-qr.png");

        // cleared through its delete popup and the confirm dialog
        tap(qr.getImageView(), new RectF(0, 0, 10, 10));
        ((PopupWindow) ReflectionHelpers.getField(mEditor, "mDeleteQrPop")).getContentView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm).performClick();
        // Confirming removes the QR part from the layout.
        assertNull(qr.getParent());
    }

    @Test
    public void maskPartTakesPhotoInItsShape() throws Exception {
        // Template 104 replaces the editor built before the test; both fields are reassigned so
        // the helpers use it.
        mEditor = Robolectric.buildActivity(NewEditActivity.class, new Intent().putExtra("tid", "104")).setup().get();
        mSv = mEditor.findViewById(R.id.model_sticker);
        NewModelLayout layout = mEditor.findViewById(R.id.edit_model_layout);
        // The template is ready once it shows its one free text and more than one part.
        waitFor(() -> mSv.getTextFreeItemList().size() == 1 && layout.getChildCount() > 1);
        settle(300);
        NewModelItemCoverView part = null;
        // The last cover view in the layout is taken as the mask part.
        for (int i = 0; i < layout.getChildCount(); i++) if (layout.getChildAt(i) instanceof NewModelItemCoverView) part = (NewModelItemCoverView) layout.getChildAt(i);
        assertEquals("mask", part.getModelItemData().getCategory());
        tap(part, new RectF(0, 0, part.getWidth(), part.getHeight()));
        PopupWindow popup = ReflectionHelpers.getField(mEditor, "mPopupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        pick(photo("mask.png", Color.GREEN, 200, 150));
        Bitmap shown = Bitmap.createBitmap(part.getWidth(), part.getHeight(), Bitmap.Config.ARGB_8888);
        part.draw(new Canvas(shown));
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The part's corner pixel is fully transparent, so the photo shows only inside the mask's
        // shape.
        assertEquals(0, Color.alpha(shown.getPixel(2, 2)));
        // the poster: green inside the circle (part 225,800 300x300 of 750 wide), the red background in the box's corner
        Bitmap poster = export("editor-mask.png");
        // k scales coordinates given for a 750-wide poster to the export's width. 375,950 is the
        // circle's centre, 225 + 150 by 800 + 150.
        float k = poster.getWidth() / 750f;
        assertEquals(Color.GREEN, poster.getPixel((int) (375 * k), (int) (950 * k)));
        // 235,810 lies inside the part's box but outside the circle.
        int corner = poster.getPixel((int) (235 * k), (int) (810 * k));
        assertTrue(Color.red(corner) > 150 && Color.green(corner) < 100);
    }

    @Test
    public void freeImageCroppedAndBrightened() throws Exception {
        StickerItem item = addFreeImage(photo("gray.png", Color.rgb(100, 100, 100), 200, 100));
        // The crop handle on the sticker opens EditImageActivity.
        tap(mSv, item.mCropRect);
        Intent intent = started(EditImageActivity.class);
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        edit.findViewById(R.id.edit_image_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.xinlan.imageeditlibrary.editimage.view.CropImageView crop = edit.findViewById(R.id.edit_image_crop_panel);
        RectF c = crop.getCropRect();
        // The crop rectangle's bottom-right corner is dragged left by half its width, so the 200
        // by 100 image becomes about 100 wide, within 2 px.
        drag(crop, c.right, c.bottom, -c.width() / 2, 0);
        edit.findViewById(R.id.edit_image_mode_apply).performClick();
        assertEquals(100, edit.getMainBitmap().getWidth(), 2);

        edit.findViewById(R.id.edit_image_adjust).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = edit.findViewById(R.id.adjust_bar);
        AdjustFragment adjust = (AdjustFragment) edit.getSupportFragmentManager().findFragmentByTag(AdjustFragment.TAG);
        // Each setting is confirmed by waiting for the fragment's stored progress before the next
        // tab is used.
        bar.setProgress(192); // the contrast tab that shows first, then brightness: both stay
        adjust.onStopTrackingTouch(bar);
        waitFor(() -> ReflectionHelpers.getField(adjust, "contrastPro").equals(192));
        settle(300);
        edit.findViewById(R.id.rb_luminance).performClick();
        bar.setProgress(200);
        adjust.onStopTrackingTouch(bar);
        waitFor(() -> ReflectionHelpers.getField(adjust, "luminancePro").equals(200));
        settle(300);
        edit.findViewById(R.id.edit_image_mode_apply).performClick();
        // 100 + (200 - 128) = 172 alone; contrast 1.5 about 128 lifts it to 194
        waitFor(() -> Color.red(edit.getMainBitmap().getPixel(5, 5)) > 185);
        assertTrue(Color.red(edit.getMainBitmap().getPixel(5, 5)) > 185);
        // Saving sets a result carrying the path of the written file.
        edit.findViewById(R.id.edit_image_save).performClick();
        String saved = shadowOf(edit).getResultIntent().getStringExtra("save_file_path");
        assertTrue(new File(saved).exists());

        result(intent, edit);
        // The sticker now uses the saved file: square within 5% after the crop, and brighter than
        // the original 100.
        StickerItem now = mSv.getImageItemList().get(0);
        assertEquals(saved, now.mImagePath);
        assertEquals(1f, (float) now.getBitmap().getWidth() / now.getBitmap().getHeight(), 0.05f);
        assertTrue(Color.red(now.getBitmap().getPixel(2, 2)) > 150);
        export("editor-crop.png");
        // the sticker's change button swaps in another photo
        tap(mSv, now.getDstRect());
        // The sticker is selected first so its change handle can be tapped; the picker answer then
        // swaps the image in the same sticker.
        tap(mSv, now.mChangeRect);
        String blue = photo("blue.png", Color.BLUE, 50, 50);
        pick(blue);
        assertEquals(blue, mSv.getImageItemList().get(0).mImagePath);
    }

    @Test
    public void photoEnhanceModesMovePixels() {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(60, 60, 60));
        source.setPixel(1, 0, Color.rgb(200, 100, 50));
        PhotoEnhance enhance = new PhotoEnhance(source);
        // Default settings leave both pixels unchanged.
        Bitmap same = enhance.handleImage(PhotoEnhance.Enhance_Brightness);
        assertTrue(same.getPixel(0, 0) == source.getPixel(0, 0) && same.getPixel(1, 0) == source.getPixel(1, 0));
        // Brightness 200 raises the gray pixel and 50 lowers it. Each setting is set back to 128
        // before the next one is tested, so only one acts at a time.
        enhance.setBrightness(200);
        assertTrue(Color.red(enhance.handleImage(PhotoEnhance.Enhance_Brightness).getPixel(0, 0)) > 60);
        enhance.setBrightness(50);
        assertTrue(Color.red(enhance.handleImage(PhotoEnhance.Enhance_Brightness).getPixel(0, 0)) < 60);
        enhance.setBrightness(128);
        enhance.setContrast(220);
        Bitmap contrasted = enhance.handleImage(PhotoEnhance.Enhance_Contrast);
        // Contrast 220 spreads the pixels apart: the dark gray gets darker and the bright pixel's
        // red channel brighter.
        assertTrue(Color.red(contrasted.getPixel(0, 0)) < 60 && Color.red(contrasted.getPixel(1, 0)) > 200);
        enhance.setContrast(128);
        enhance.setSaturation(0);
        // Saturation 0 turns the 200,100,50 pixel gray, with red equal to blue within 1.
        // Saturation 255 must push red and blue more than 150 apart, against 150 in the source.
        int gray = enhance.handleImage(PhotoEnhance.Enhance_Saturation).getPixel(1, 0);
        assertEquals(Color.red(gray), Color.blue(gray), 1);
        enhance.setSaturation(255);
        int vivid = enhance.handleImage(PhotoEnhance.Enhance_Saturation).getPixel(1, 0);
        assertTrue(Color.red(vivid) - Color.blue(vivid) > 150);
    }
}
