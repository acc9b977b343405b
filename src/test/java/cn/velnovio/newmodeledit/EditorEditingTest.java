package cn.velnovio.newmodeledit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaiky.imagespickers.ImageSelectorActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.adjust.PhotoEnhance;
import com.xinlan.imageeditlibrary.editimage.fragment.AdjustFragment;
import com.xinlan.imageeditlibrary.editimage.view.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import cn.velnovio.R;
import cn.velnovio.grouplib.utils.DiskCache;
import cn.velnovio.modeledit.CacheTextView;
import cn.velnovio.modeledit.PhotoAdapter;
import cn.velnovio.modeledit.TextAdapter;
import cn.velnovio.newmodeledit.editview.qr.widget.CropLayout;
import cn.velnovio.newmodeledit.editview.view.StickerItem;
import cn.velnovio.newmodeledit.editview.view.StickerView;
import cn.velnovio.newmodeledit.view.NewModelItemImageView;
import cn.velnovio.newmodeledit.view.NewModelLayout;
import cn.velnovio.view.EditContainer;
import cn.velnovio.view.textselect.FontRecyclerView;

/** Issue 8: editing texts, fonts, free texts and photos, stickers, photo and QR parts, crop and adjust. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class EditorEditingTest {
    private BackendServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean("login_status", true).putString("user_id", "10001").commit();
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v, float x, float y) {
        drag(v, x, y, 0, 0);
    }

    static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 600, 200);
    }

    private NewEditActivity openEditor() throws Exception {
        final NewEditActivity a = Robolectric.buildActivity(NewEditActivity.class,
                new Intent().putExtra("tid", "101")).setup().get();
        final StickerView sv = a.findViewById(R.id.model_sticker);
        waitFor(() -> sv.getTextFreeItemList().size() == 2);
        settle(300);
        return a;
    }

    /** The next activity the editor started, checked by class. */
    private static Intent started(Activity a, Class<?> cls) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void pick(Activity editor, String path) {
        Intent picker = started(editor, ImageSelectorActivity.class);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(path))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String savePng(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String photo(String name, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return savePng(b, name);
    }

    /** Saves through the action bar's 保存 and returns the exported PNG (also copied under target/). */
    private static Bitmap export(NewEditActivity editor, String name) throws Exception {
        editor.findViewById(R.id.action_right_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        File newest = java.nio.file.Files.walk(dir.toPath()).map(java.nio.file.Path::toFile)
                .filter(f -> f.getName().endsWith(".png")).max(java.util.Comparator.comparing(File::getName)).get();
        java.nio.file.Files.copy(newest.toPath(), new File("target/" + name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return android.graphics.BitmapFactory.decodeFile(newest.getPath());
    }

    private StickerItem addFreeImage(NewEditActivity editor, String path) {
        editor.findViewById(R.id.tv_photo_edit).performClick();
        editor.findViewById(R.id.rl_add).performClick();
        pick(editor, path);
        StickerView sv = editor.findViewById(R.id.model_sticker);
        return sv.mCurrentItem;
    }

    @Test
    public void templateTextChangedInTextSelect() throws Exception {
        NewEditActivity editor = openEditor();
        StickerView sv = editor.findViewById(R.id.model_sticker);
        StickerItem item = sv.getTextFreeItemList().get(0);
        tap(sv, item.getDstRect().centerX(), item.getDstRect().centerY());
        settle(500);
        assertTrue(item.isDrawHelpTool);
        // the edit icon under the selected text opens the text screen
        tap(sv, item.getmTextClickEditRect().centerX(), item.getmTextClickEditRect().centerY());
        settle(500);
        Intent intent = started(editor, TextSelectActivity.class);
        assertEquals(item, CacheTextView.sStickerItem);

        TextSelectActivity ts = Robolectric.buildActivity(TextSelectActivity.class, intent).setup().get();
        ((EditContainer) ts.findViewById(R.id.test_select_container)).setText("新店开张");
        assertEquals("新店开张", item.getText());
        ts.findViewById(R.id.text_select_font).performClick();
        final FontRecyclerView fonts = ts.findViewById(R.id.text_select_font_list);
        waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() == 3);
        layOut(fonts);
        fonts.getChildAt(2).performClick();
        // the font downloads into the TTF cache under its URL's file name without extension
        final File ttf = new File(DiskCache.getTTFCacheDir(ts), "DejaVuSerif");
        waitFor(() -> ttf.exists() && "DejaVuSerif".equals(ReflectionHelpers.getField(ts, "mCurrentFontUrl")));
        assertEquals(ttf.getPath(), item.getmTypeFacePath());

        ts.findViewById(R.id.text_select_text_style).performClick();
        float width = item.getDstRect().width();
        ((SeekBar) ts.findViewById(R.id.text_select_size_seek_bar)).setProgress(140);
        ((SeekBar) ts.findViewById(R.id.alpha_slider)).setProgress(50);
        ((SeekBar) ts.findViewById(R.id.text_select_line_space)).setProgress(75);
        ((SeekBar) ts.findViewById(R.id.text_select_word_space)).setProgress(10);
        ts.findViewById(R.id.text_select_position_left).performClick();
        ts.findViewById(R.id.text_select_thi).performClick();
        ts.findViewById(R.id.text_select_ita).performClick();
        ts.findViewById(R.id.text_select_und).performClick();
        ts.findViewById(R.id.text_select_color).performClick();
        settle(200);
        View bar = ts.findViewById(R.id.colorSlider);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.1f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.1f, bar.getHeight() / 2f);
        assertTrue(item.getDstRect().width() > width);
        assertEquals(127.5f, item.getmAlpha(), 0.01f);
        assertEquals("left", item.getmTextFormat());
        assertTrue(item.isBold && item.isIta && item.isUnd);
        int color = item.mTextPaint.getColor();
        assertNotEquals(Color.WHITE, color);
        assertEquals("1.5", item.getViewData().getLine_height());
        assertEquals("10", item.getViewData().getLetter_spacing());

        ts.findViewById(R.id.test_select_ok).performClick();
        assertTrue(ts.isFinishing());
        shadowOf(editor).receiveResult(intent, shadowOf(ts).getResultCode(), shadowOf(ts).getResultIntent());
        settle(500);
        assertEquals("新店开张", sv.getTextFreeItemList().get(0).getText());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_view).getVisibility());
        // the exported poster draws the text in the chosen colour: no white fill is left in its band
        Bitmap png = export(editor, "issue8-text.png");
        int white = 0;
        for (int y = 640; y < 720; y++) for (int x = 0; x < png.getWidth(); x++) if ((png.getPixel(x, y) & 0xffffff) == 0xffffff) white++;
        assertEquals(0, white);
        for (StickerItem s : sv.getItemList()) {
            assertFalse(s.isDrawHelpTool);
        }
    }

    @Test
    public void freeTextAndImageAddedListedReorderedDeleted() throws Exception {
        NewEditActivity editor = openEditor();
        StickerView sv = editor.findViewById(R.id.model_sticker);
        editor.findViewById(R.id.tv_text_edit).performClick();
        settle(500);
        editor.findViewById(R.id.rl_add).performClick();
        Intent intent = started(editor, TextSelectActivity.class);
        TextSelectActivity ts = Robolectric.buildActivity(TextSelectActivity.class, intent).setup().get();
        ((EditContainer) ts.findViewById(R.id.test_select_container)).setText("自由文字");
        ts.findViewById(R.id.test_select_ok).performClick();
        shadowOf(editor).receiveResult(intent, shadowOf(ts).getResultCode(), shadowOf(ts).getResultIntent());
        settle(300);
        assertEquals(3, sv.getTextFreeItemList().size());
        StickerItem text = sv.mCurrentItem;
        assertEquals("自由文字", text.getText());
        assertTrue(text.isDrawHelpTool);

        RecyclerView rvText = editor.findViewById(R.id.rv_text);
        TextAdapter texts = (TextAdapter) rvText.getAdapter();
        assertEquals(3, texts.getItemCount());
        layOut(rvText);
        // drag reorder: the strip's touch helper moves the last text to the front
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(rvText.getItemDecorationAt(0), "mCallback");
        callback.onMove(rvText, rvText.findViewHolderForAdapterPosition(2), rvText.findViewHolderForAdapterPosition(0));
        assertEquals("自由文字", sv.getTextFreeItemList().get(0).getText());
        assertTrue(sv.getItemList().contains(text));
        // a strip tap selects, its delete removes
        layOut(rvText);
        rvText.findViewHolderForAdapterPosition(1).itemView.performClick();
        StickerItem second = sv.getTextFreeItemList().get(1);
        assertTrue(second.isDrawHelpTool);
        assertEquals(second, sv.mCurrentItem);
        layOut(rvText);
        rvText.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_strip_text_delete).performClick();
        assertEquals(2, texts.getItemCount());
        assertFalse(sv.getItemList().contains(second));

        String red = photo("free_red.png", Color.RED, 120, 80);
        String blue = photo("free_blue.png", Color.BLUE, 80, 120);
        StickerItem image = addFreeImage(editor, red);
        assertEquals(1, image.type);
        assertTrue(image.isDrawHelpTool);
        addFreeImage(editor, blue);
        settle(500);
        RecyclerView rvPhoto = editor.findViewById(R.id.rv_photo);
        PhotoAdapter photos = (PhotoAdapter) rvPhoto.getAdapter();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < photos.getItemCount(); i++) paths.add(photos.getmPhotoList().get(i).getPath());
        System.out.println("photo strip " + paths);
        int redAt = paths.indexOf(red), blueAt = paths.indexOf(blue);
        assertTrue(redAt >= 0 && blueAt >= 0);
        layOut(rvPhoto);
        ItemTouchHelper.Callback photoCallback = ReflectionHelpers.getField(rvPhoto.getItemDecorationAt(0), "mCallback");
        photoCallback.onMove(rvPhoto, rvPhoto.findViewHolderForAdapterPosition(blueAt), rvPhoto.findViewHolderForAdapterPosition(redAt));
        assertEquals(blue, photos.getmPhotoList().get(redAt).getPath());
        layOut(rvPhoto);
        rvPhoto.findViewHolderForAdapterPosition(blueAt).itemView.performClick();
        assertEquals(image, sv.mCurrentItem);
        layOut(rvPhoto);
        rvPhoto.findViewHolderForAdapterPosition(blueAt).itemView.findViewById(R.id.iv_strip_photo_delete).performClick();
        assertFalse(sv.getItemList().contains(image));
        assertEquals(paths.size() - 1, photos.getItemCount());
    }

    @Test
    public void stickerMovedRotatedScaledCopiedDeleted() throws Exception {
        NewEditActivity editor = openEditor();
        StickerView sv = editor.findViewById(R.id.model_sticker);
        StickerItem item = addFreeImage(editor, photo("sticker.png", Color.GREEN, 100, 100));
        settle(500);
        RectF r = new RectF(item.getDstRect());
        // move away, then back near the centre: the guide lines show while dragging there
        float cx = sv.getWidth() / 2f + 3, cy = sv.getHeight() / 2f + 2;
        touch(sv, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(sv, MotionEvent.ACTION_MOVE, r.centerX() + 100, r.centerY() + 80);
        assertEquals(r.centerX() + 100, item.getDstRect().centerX(), 1);
        touch(sv, MotionEvent.ACTION_MOVE, r.centerX() + (cx - r.centerX()), r.centerY() + (cy - r.centerY()));
        assertEquals(View.VISIBLE, editor.mHorLine.getVisibility());
        assertEquals(View.VISIBLE, editor.mVerLine.getVisibility());
        touch(sv, MotionEvent.ACTION_UP, cx, cy);
        assertEquals(View.GONE, editor.mHorLine.getVisibility());

        drag(sv, item.mRotateRect.centerX(), item.mRotateRect.centerY(), 60, 60);
        assertNotEquals(0f, item.mTotalRotateAngle, 0.5f);
        float w = item.getDstRect().width();
        RectF h = item.mScaleRect, d = item.getDstRect();
        drag(sv, h.centerX(), h.centerY(), (h.centerX() - d.centerX()) / 3, (h.centerY() - d.centerY()) / 3);
        assertTrue(item.getDstRect().width() > w);

        // long press copies, the delete button removes
        int count = sv.getItemList().size();
        RectF c = item.getDstRect();
        touch(sv, MotionEvent.ACTION_DOWN, c.centerX(), c.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(sv, MotionEvent.ACTION_UP, c.centerX(), c.centerY());
        assertEquals(count + 1, sv.getItemList().size());
        StickerItem copy = sv.mCurrentItem;
        assertNotEquals(item, copy);
        tap(sv, copy.mDeleteRect.centerX(), copy.mDeleteRect.centerY());
        assertEquals(count, sv.getItemList().size());
        assertFalse(sv.getItemList().contains(copy));
        // one-axis stretch of a text
        StickerItem text = sv.getTextFreeItemList().get(0);
        editor.findViewById(R.id.tv_text_edit).performClick();
        RecyclerView rvText = editor.findViewById(R.id.rv_text);
        layOut(rvText);
        rvText.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(text, sv.mCurrentItem);
        drag(sv, text.mHorScaleRect.centerX(), text.mHorScaleRect.centerY(), 40, 0);
        assertTrue(text.getmHorScale() > 1.01f);
        assertEquals(1f, text.mVerScale, 0.01f);

        export(editor, "issue8-stickers.png");
        for (StickerItem s : sv.getItemList()) {
            assertFalse(s.isDrawHelpTool);
        }
    }

    @Test
    public void templatePhotoAndQrReplacedAndQrCleared() throws Exception {
        NewEditActivity editor = openEditor();
        NewModelLayout layout = editor.findViewById(R.id.edit_model_layout);
        NewModelItemImageView part = null;
        CropLayout qr = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof NewModelItemImageView && "img".equals(((NewModelItemImageView) v).getModelItemData().getCategory())) part = (NewModelItemImageView) v;
            if (v instanceof CropLayout) qr = (CropLayout) v;
        }
        tap(part, part.getWidth() / 2f, part.getHeight() / 2f);
        PopupWindow popup = ReflectionHelpers.getField(editor, "mPopupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        String yellow = photo("part.png", Color.YELLOW, 300, 200);
        pick(editor, yellow);
        assertEquals(yellow, part.getModelItemData().getUrl());
        Bitmap shown = Bitmap.createBitmap(part.getWidth(), part.getHeight(), Bitmap.Config.ARGB_8888);
        part.draw(new Canvas(shown));
        int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        System.out.println("part centre " + Integer.toHexString(px));

        // QR part: a picked image with a code in it is zoomed onto the slot
        tap(qr.getImageView(), 5, 5);
        popup = ReflectionHelpers.getField(editor, "mPopupWindow");
        PopupWindow deleteQr = ReflectionHelpers.getField(editor, "mDeleteQrPop");
        assertTrue(deleteQr.isShowing());
        popup.getContentView().performClick();
        BitMatrix m = new QRCodeWriter().encode("https://velnovio.example/shop", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap code = Bitmap.createBitmap(600, 480, Bitmap.Config.ARGB_8888);
        code.eraseColor(Color.WHITE);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) if (m.get(x, y)) code.setPixel(300 + x, 180 + y, Color.BLACK);
        pick(editor, savePng(code, "qr.png"));
        settle(500);
        Bitmap slot = qr.cropBitmap();
        java.nio.file.Files.copy(new File(savePng(slot, "slot.png")).toPath(), new File("target/issue8-qrslot.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("slot " + slot.getWidth() + "x" + slot.getHeight() + " matrix " + qr.getImageView().getImageMatrix());
        android.graphics.Rect[] found = cn.velnovio.utils.QrCodeUtils.parsesMultiFromBitmap(slot);
        assertEquals(1, found.length);
        assertTrue(found[0].width() > slot.getWidth() * 0.8f);
        export(editor, "issue8-photo-qr.png");

        // clear the QR part: its delete popup, then confirm
        tap(qr.getImageView(), 5, 5);
        deleteQr = ReflectionHelpers.getField(editor, "mDeleteQrPop");
        deleteQr.getContentView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_affirm).performClick();
        assertNull(qr.getParent());
        for (int i = 0; i < layout.getChildCount(); i++) assertFalse(layout.getChildAt(i) instanceof CropLayout);
    }

    @Test
    public void freeImageCroppedAndBrightened() throws Exception {
        NewEditActivity editor = openEditor();
        StickerView sv = editor.findViewById(R.id.model_sticker);
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(100, 100, 100));
        StickerItem item = addFreeImage(editor, savePng(src, "gray.png"));
        settle(500);
        tap(sv, item.mCropRect.centerX(), item.mCropRect.centerY());
        Intent intent = started(editor, EditImageActivity.class);
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        edit.findViewById(R.id.edit_image_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CropImageView crop = edit.findViewById(R.id.edit_image_crop_panel);
        RectF c = crop.getCropRect();
        drag(crop, c.right, c.bottom, -c.width() / 2, 0);
        edit.findViewById(R.id.edit_image_mode_apply).performClick();
        assertEquals(100, edit.getMainBitmap().getWidth(), 2);

        edit.findViewById(R.id.edit_image_adjust).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.rb_luminance).performClick();
        SeekBar bar = edit.findViewById(R.id.adjust_bar);
        bar.setProgress(200);
        AdjustFragment adjust = (AdjustFragment) edit.getSupportFragmentManager().findFragmentByTag(AdjustFragment.TAG);
        adjust.onStopTrackingTouch(bar);
        waitFor(() -> ReflectionHelpers.getField(adjust, "luminancePro").equals(200) && Color.red(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) edit.findViewById(R.id.edit_image_main)).getDrawable()).getBitmap().getPixel(5, 5)) > 150);
        edit.findViewById(R.id.edit_image_mode_apply).performClick();
        waitFor(() -> Color.red(edit.getMainBitmap().getPixel(5, 5)) > 150);
        edit.findViewById(R.id.edit_image_save).performClick();
        String saved = shadowOf(edit).getResultIntent().getStringExtra("save_file_path");
        assertTrue(new File(saved).exists());

        shadowOf(editor).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle(300);
        StickerItem now = sv.getImageItemList().get(0);
        assertEquals(saved, now.mImagePath);
        assertEquals(1f, (float) now.getBitmap().getWidth() / now.getBitmap().getHeight(), 0.05f);
        assertTrue(Color.red(now.getBitmap().getPixel(2, 2)) > 150);
        export(editor, "issue8-crop.png");
    }

    @Test
    public void photoEnhanceModesMovePixels() {
        Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.rgb(60, 60, 60));
        b.setPixel(1, 0, Color.rgb(200, 100, 50));
        PhotoEnhance e = new PhotoEnhance(b);
        Bitmap same = e.handleImage(PhotoEnhance.Enhance_Brightness);
        assertEquals(b.getPixel(0, 0), same.getPixel(0, 0));
        assertEquals(b.getPixel(1, 0), same.getPixel(1, 0));
        e.setBrightness(200);
        assertTrue(Color.red(e.handleImage(PhotoEnhance.Enhance_Brightness).getPixel(0, 0)) > 60);
        e.setBrightness(50);
        assertTrue(Color.red(e.handleImage(PhotoEnhance.Enhance_Brightness).getPixel(0, 0)) < 60);
        e.setBrightness(128);
        e.setContrast(220);
        Bitmap c = e.handleImage(PhotoEnhance.Enhance_Contrast);
        assertTrue(Color.red(c.getPixel(0, 0)) < 60 && Color.red(c.getPixel(1, 0)) > 200);
        e.setContrast(128);
        e.setSaturation(0);
        int gray = e.handleImage(PhotoEnhance.Enhance_Saturation).getPixel(1, 0);
        assertEquals(Color.red(gray), Color.blue(gray), 1);
        e.setSaturation(255);
        int vivid = e.handleImage(PhotoEnhance.Enhance_Saturation).getPixel(1, 0);
        assertTrue(Color.red(vivid) - Color.blue(vivid) > 150);
    }

    @Test
    public void freeTextResultFontNameAndGravity() throws Exception {
        NewEditActivity editor = openEditor();
        StickerView sv = editor.findViewById(R.id.model_sticker);
        File ttf = new File(DiskCache.getTTFCacheDir(editor), "DejaVuSans");
        java.nio.file.Files.copy(new File("stubs/server/backend/fonts/DejaVuSans.ttf").toPath(), ttf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        editor.findViewById(R.id.tv_text_edit).performClick();
        for (String gravity : new String[]{"left", "center", "right"}) {
            editor.findViewById(R.id.rl_add).performClick();
            Intent intent = started(editor, TextSelectActivity.class);
            shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("text_context", "文字 " + gravity)
                    .putExtra("fontGravity", gravity).putExtra("fontColor", Color.BLUE)
                    .putExtra("font_system", mServer.baseUrl() + "/fonts/DejaVuSans.ttf"));
            settle(300);
            StickerItem item = sv.mCurrentItem;
            assertEquals("文字 " + gravity, item.getText());
            assertEquals(gravity, item.getmTextFormat());
            // the URL's file name without extension names the cached font, which is applied
            assertEquals(mServer.baseUrl() + "/fonts/DejaVuSans.ttf", item.typeFaceUrl);
        }
    }
}
