package cn.velnovio.newmodeledit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.velnovio.MainActivity;
import cn.velnovio.R;
import cn.velnovio.dataitem.ModelTmpViewData;
import cn.velnovio.db.entity.PosterData;
import cn.velnovio.db.manager.PosterDataDaoOpe;
import cn.velnovio.newmodeledit.editview.qr.widget.CropLayout;
import cn.velnovio.newmodeledit.editview.view.StickerItem;
import cn.velnovio.newmodeledit.editview.view.StickerView;
import cn.velnovio.newmodeledit.view.NewModelItemImageView;
import cn.velnovio.newmodeledit.view.NewModelLayout;
import cn.velnovio.web.PayVipActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewEditActivityTest {
    private BackendServer mServer;
    private SharedPreferences mLogin;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        System.setProperty("api.base", mServer.baseUrl());
        mLogin = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("api.base");
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void login(boolean vip) {
        if (vip) {
            mServer.setVip("10001", "2099-12-31");
        }
        mLogin.edit().putBoolean("login_status", true).putString("user_id", "10001")
                .putString("token", mServer.login("10001")).putString("vip_status", vip ? "1" : "0").commit();
    }

    private static StickerView stickers(Activity a) {
        return a.findViewById(R.id.model_sticker);
    }

    /** Opens the editor with the intent and waits until the template's texts are laid out. */
    private NewEditActivity open(Intent intent, int texts) throws Exception {
        NewEditActivity a = Robolectric.buildActivity(NewEditActivity.class, intent).setup().get();
        waitFor(() -> stickers(a).getItemList().size() >= texts);
        return a;
    }

    private NewEditActivity openTemplate(String tid, int texts) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), NewEditActivity.class).putExtra("tid", tid), texts);
    }

    private static List<String> texts(StickerView view) {
        List<String> list = new ArrayList<>();
        for (StickerItem item : view.getItemList()) {
            list.add(item.getText());
        }
        return list;
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Adds a free text as the text screen would return it: the add button, then its result. */
    private static void addText(NewEditActivity a, String text) {
        a.findViewById(R.id.tv_text_edit).performClick();
        a.findViewById(R.id.rl_add).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TextSelectActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("text_context", text)
                .putExtra("fontGravity", "center").putExtra("fontColor", Color.BLUE));
    }

    private static long draftTime() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("qrUrl", Context.MODE_PRIVATE).getLong("time", -1);
    }

    @Test
    public void detailOpensTemplateWithAllPartsAndWatermark() throws Exception {
        login(false);
        NewPostDetailActivity detail = Robolectric.buildActivity(NewPostDetailActivity.class,
                new Intent().putExtra("tid", "101")).setup().get();
        detail.findViewById(R.id.detail_use).performClick();
        NewEditActivity a = open(shadowOf(detail).getNextStartedActivity(), 2);

        assertEquals(1, mServer.counter("useStat:101"));
        assertEquals(1, mServer.requestCount("/api/tem/getTmpViewsV2"));
        NewModelLayout layout = a.findViewById(R.id.edit_model_layout);
        assertEquals(4, layout.getChildCount());
        for (int i = 0; i < 3; i++) {
            NewModelItemImageView image = (NewModelItemImageView) layout.getChildAt(i);
            assertNotNull(image.getModelItemData().getImgBitmap());
        }
        assertTrue(layout.getChildAt(3) instanceof CropLayout);
        assertEquals(List.of("全场八折 欢迎光临", "盛大开业"), texts(stickers(a)));
        assertNotNull(stickers(a).getItemList().get(0).getBitmap());

        View decor = a.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        View mark = a.findViewById(R.id.edit_model_shell_layout);
        tap(mark, mark.getWidth() - 3, mark.getHeight() - 3);
        assertEquals(PayVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        NewEditActivity text = openTemplate("102", 2);
        assertEquals(0, ((ViewGroup) text.findViewById(R.id.edit_model_layout)).getChildCount());
        assertEquals(List.of("新的一天 从微笑开始", "早安"), texts(stickers(text)));
    }

    @Test
    public void editsSaveTheDraftAndBackAsks() throws Exception {
        login(false);
        NewEditActivity a = openTemplate("101", 2);
        addText(a, "第一句");
        waitFor(() -> PosterDataDaoOpe.queryAllForTime(draftTime()).size() == 1);
        addText(a, "第二句");
        waitFor(() -> PosterDataDaoOpe.queryAllForTime(draftTime()).get(0).getFreeData().contains("第二句"));

        List<PosterData> rows = PosterDataDaoOpe.queryAllForUser("10001");
        assertEquals(1, rows.size());
        PosterData draft = rows.get(0);
        assertTrue(draft.getFreeData().contains("第一句"));
        assertTrue(draft.getPoster().contains("盛大开业"));
        assertEquals("101", draft.getMTid());
        Bitmap preview = BitmapFactory.decodeFile(draft.getEditPreviewFilePath());
        assertEquals(750, preview.getWidth());

        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_un_save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(0, PosterDataDaoOpe.queryAll().size());

        NewEditActivity b = openTemplate("102", 2);
        addText(b, "保留");
        b.findViewById(R.id.action_left_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        assertTrue(b.isFinishing());
        waitFor(() -> PosterDataDaoOpe.queryAll().size() == 1 && PosterDataDaoOpe.queryAll().get(0).getFreeData().contains("保留"));
        assertEquals("102", PosterDataDaoOpe.queryAll().get(0).getMTid());
    }

    @Test
    public void draftReopensFromResumeDialogAndMineTab() throws Exception {
        login(true);
        NewEditActivity a = openTemplate("101", 2);
        addText(a, "自由文字");
        StickerView view = stickers(a);
        waitFor(() -> view.getTextFreeItemList().size() == 3);
        StickerItem free = view.getTextFreeItemList().get(2);
        float x = free.getDstRect().centerX(), y = free.getDstRect().centerY();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 20, y - 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 20, y - 40, 0));
        final float left = free.getDstRect().left, top = free.getDstRect().top;
        waitFor(() -> PosterDataDaoOpe.queryAll().size() == 1
                && PosterDataDaoOpe.queryAll().get(0).getFreeData().contains("\"dscTop\":" + top));
        assertEquals(top, y - 40 - free.getDstRect().height() / 2, 1);

        // The editor did not close (the app was stopped): the next start offers the draft once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_go_on).performClick();
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertNotNull(reopen.getStringExtra("user_history"));
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        int requests = mServer.requestCount("/api/tem/getTmpViewsV2");
        StickerView back = stickers(open(reopen, 3));
        assertEquals(requests, mServer.requestCount("/api/tem/getTmpViewsV2"));
        assertEquals(texts(view), texts(back));
        StickerItem restored = back.getTextFreeItemList().get(2);
        assertEquals("自由文字", restored.getText());
        assertEquals(left, restored.getDstRect().left, 0.5);
        assertEquals(top, restored.getDstRect().top, 0.5);

        main.findViewById(R.id.mine_view).performClick();
        TextView num = main.findViewById(R.id.tv_history_num);
        waitFor(() -> num.getText().toString().equals("我的草稿(1)"));
        assertEquals("我的草稿(1)", num.getText().toString());
        main.findViewById(R.id.iv_history_one).performClick();
        assertEquals(reopen.getStringExtra("user_history"), shadowOf(main).getNextStartedActivity().getStringExtra("user_history"));
    }

    private Bitmap export(NewEditActivity a, String saved) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "velnovio");
        int before = dir.exists() ? dir.list().length : 0;
        a.findViewById(R.id.action_right_view).performClick();
        assertEquals("成功保存至相册并存入草稿箱", ShadowToast.getTextOfLatestToast());
        File[] files = dir.listFiles();
        assertEquals(before + 1, files.length);
        java.util.Arrays.sort(files);
        File png = files[files.length - 1];
        if (saved != null) {
            java.nio.file.Files.copy(png.toPath(), new File(saved).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return BitmapFactory.decodeFile(png.getPath());
    }

    @Test
    public void exportWritesPosterPngWithWatermarkUnlessVip() throws Exception {
        org.robolectric.android.controller.ActivityController<NewEditActivity> c = Robolectric.buildActivity(
                NewEditActivity.class, new Intent().putExtra("tid", "101")).setup();
        NewEditActivity a = c.get();
        waitFor(() -> stickers(a).getItemList().size() == 2);
        a.findViewById(R.id.action_right_view).performClick();
        assertEquals("cn.velnovio.mine.login.ThirdLoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login(false);
        c.pause().resume();
        Bitmap poster = export(a, "target/export.png");
        assertEquals(750, poster.getWidth());
        assertEquals(1334, poster.getHeight());
        assertEquals(1, PosterDataDaoOpe.queryAll().size());
        int mark = poster.getPixel(592, 1263);
        assertEquals(Color.red(mark), Color.green(mark), 8);

        login(true);
        c.pause().resume();
        Bitmap clean = export(a, null);
        assertEquals(poster.getPixel(20, 1263), clean.getPixel(592, 1263));
        assertEquals(1, PosterDataDaoOpe.queryAll().size());
    }

    @Test
    public void selectSortOrdersByZIndexNumerically() throws Exception {
        List<ModelTmpViewData.DataBean.ViewsBean> views = new com.google.gson.Gson().fromJson(
                "[{\"z_index\":\"10\"},{\"z_index\":\"3\"},{\"z_index\":\"1\"},{\"z_index\":\"2\"}]",
                new com.google.gson.reflect.TypeToken<List<ModelTmpViewData.DataBean.ViewsBean>>() {}.getType());
        Method sort = NewEditActivity.class.getDeclaredMethod("selectSort", List.class);
        sort.setAccessible(true);
        sort.invoke(Robolectric.buildActivity(NewEditActivity.class).get(), views);
        List<String> order = new ArrayList<>();
        for (ModelTmpViewData.DataBean.ViewsBean v : views) {
            order.add(v.getZ_index());
        }
        assertEquals(List.of("1", "2", "3", "10"), order);
    }

    @Test
    public void changeImageScalesToCoverTheSlotAndCropsTheCentre() throws Exception {
        NewEditActivity a = openTemplate("102", 2);
        // A 100x100 photo in three bands: rows 0-24 green, 25-74 red, 75-99 blue.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        canvas.clipRect(0, 0, 100, 25);
        canvas.drawColor(Color.GREEN);
        canvas = new Canvas(photo);
        canvas.clipRect(0, 75, 100, 100);
        canvas.drawColor(Color.BLUE);
        File file = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Method change = NewEditActivity.class.getDeclaredMethod("changeImage", String.class);
        change.setAccessible(true);
        Field current = NewEditActivity.class.getDeclaredField("mStickerItem");
        current.setAccessible(true);
        int[][] slots = {{400, 200}, {200, 400}};
        Bitmap[] results = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            NewModelTmpViewData.DataBean.ViewsBean slot = new com.google.gson.Gson().fromJson("{\"type\":\"image\",\"width\":\""
                    + slots[i][0] + "\",\"height\":\"" + slots[i][1] + "\",\"ele_left\":\"0\",\"ele_top\":\"0\"}",
                    NewModelTmpViewData.DataBean.ViewsBean.class);
            Bitmap mask = Bitmap.createBitmap(slots[i][0], slots[i][1], Bitmap.Config.ARGB_8888);
            mask.eraseColor(Color.WHITE);
            slot.setImgBitmap(mask);
            current.set(a, stickers(a).createStickerItem(mask, slot, null, 1, null));
            change.invoke(a, file.getPath());
            results[i] = slot.getImgBitmap();
            assertEquals(slots[i][0], results[i].getWidth());
            assertEquals(slots[i][1], results[i].getHeight());
        }
        // 400x200 slot: scale 4 by width, shifted up 100, so only the red middle shows.
        assertEquals(Color.RED, results[0].getPixel(200, 2));
        assertEquals(Color.RED, results[0].getPixel(200, 197));
        // 200x400 slot: scale 4 by height, all three bands show at 4x their height.
        assertEquals(Color.GREEN, results[1].getPixel(100, 50));
        assertEquals(Color.RED, results[1].getPixel(100, 200));
        assertEquals(Color.BLUE, results[1].getPixel(100, 350));
    }
}
