/*
 * Robolectric tests that drive the poster editor NewEditActivity and the screens around it against
 * a local BackendServer. The server is started before each test and stopped after it, and its base
 * URL is passed in through the api.base system property. Helpers log a user in by writing the
 * login preferences and open the editor from a template id or from saved draft extras. They also
 * pump the main looper until the sticker view holds the expected texts, feed the text screen's
 * result to add free text, and replay touch paths. Private editor methods and fields are reached
 * by reflection. Native graphics mode lets tests read back the pixels the editor draws.
 */
package cn.velnovio.newmodeledit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.*;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewEditActivityTest {
    /**
     * A new server is created for each test, so counters such as requestCount start from zero
     * every time.
     */
    private BackendServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start();
        // The URL is read only after start, and the property is set before any activity is built,
        // so the app's requests reach this server.
        System.setProperty("api.base", mServer.baseUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Clearing the property keeps a later test from reaching a server that has already
        // stopped.
        System.clearProperty("api.base");
    }

    /**
     * Polls done for up to 15 seconds of wall time. Each round idles the main looper for 50 ms of
     * virtual time and sleeps 20 ms of real time so that background threads can advance. A final
     * 300 ms idle runs posts queued after the condition became true. A timeout does not fail here;
     * the assertions that follow do.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Only a VIP login changes server state; a non-VIP login just writes "0" as vip_status. The
     * user id 10001 matches the id passed to the server's login and setVip.
     */
    private void login(boolean vip) {
        if (vip) {
            mServer.setVip("10001", "2099-12-31");
        }
        // commit writes synchronously, so the preferences are in place before the next activity
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("login_status", true)
                .putString("user_id", "10001").putString("token", mServer.login("10001"))
                .putString("vip_status", vip ? "1" : "0").commit();
    }

    private static StickerView stickers(Activity a) {
        return a.findViewById(R.id.model_sticker);
    }

    /** Starts the editor and waits until the template's texts are laid out. */
    private static ActivityController<NewEditActivity> open(Intent intent, int texts) throws Exception {
        // setup runs the activity through create, start and resume before the wait begins.
        ActivityController<NewEditActivity> c = Robolectric.buildActivity(NewEditActivity.class, intent).setup();
        // The check is at least, not equal, so extra sticker items do not stall the wait.
        waitFor(() -> stickers(c.get()).getItemList().size() >= texts);
        return c;
    }

    private static NewEditActivity openTemplate(String tid) throws Exception {
        // Both templates used here, 101 and 102, carry two texts.
        return open(new Intent().putExtra("tid", tid), 2).get();
    }

    private static List<String> texts(StickerView view) {
        List<String> list = new ArrayList<>();
        for (StickerItem item : view.getItemList()) {
            list.add(item.getText());
        }
        return list;
    }

    /**
     * Reads xy as x,y pairs: the first pair is DOWN, the last is UP and any between are MOVE.
     * Event times are i*10, so three pairs give DOWN at 0, MOVE at 20 and UP at 40. A single pair
     * produces only a DOWN.
     */
    private static void touch(View v, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xy[i], xy[i + 1], 0));
        }
    }

    /** Adds a free text: the add button, then the text screen's result. */
    private static void addText(NewEditActivity a, String text) {
        a.findViewById(R.id.tv_text_edit).performClick();
        a.findViewById(R.id.rl_add).performClick();
        // Checks that the add button launched TextSelectActivity, then answers that launch as the
        // text screen would.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TextSelectActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("text_context", text)
                .putExtra("fontGravity", "center").putExtra("fontColor", Color.BLUE));
    }

    private static List<PosterData> draftsOfThisSession() {
        // Drafts are looked up by the time stored in the qrUrl preferences. If no time is stored,
        // -1 is passed.
        return PosterDataDaoOpe.queryAllForTime(RuntimeEnvironment.getApplication().getSharedPreferences("qrUrl", Context.MODE_PRIVATE).getLong("time", -1));
    }

    @Test
    public void detailOpensTemplateWithAllPartsAndWatermark() throws Exception {
        // A non-VIP user, so the editor shows the watermark.
        login(false);
        NewPostDetailActivity detail = Robolectric.buildActivity(NewPostDetailActivity.class,
                new Intent().putExtra("tid", "101")).setup().get();
        detail.findViewById(R.id.detail_use).performClick();
        // The intent started by the detail screen's use button is the one the editor is opened
        // with.
        NewEditActivity a = open(shadowOf(detail).getNextStartedActivity(), 2).get();

        // Using the template is counted once on the server, and the template is fetched once.
        assertEquals(1, mServer.counter("useStat:101"));
        assertEquals(1, mServer.requestCount("/api/tem/getTmpViewsV2"));
        ViewGroup layout = a.findViewById(R.id.edit_model_layout);
        // Template 101 yields three image views followed by a CropLayout as the fourth child.
        assertEquals(4, layout.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((NewModelItemImageView) layout.getChildAt(i)).getModelItemData().getImgBitmap());
        }
        assertTrue(layout.getChildAt(3) instanceof CropLayout);
        assertEquals(List.of("全场八折 欢迎光临", "盛大开业"), texts(stickers(a)));
        assertNotNull(stickers(a).getItemList().get(0).getBitmap());

        View decor = a.getWindow().getDecorView();
        // Draws the whole window once into an offscreen bitmap before the watermark is tapped.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        View mark = a.findViewById(R.id.edit_model_shell_layout);
        // A tap three pixels inside the bottom-right corner of the shell layout. Down and up fall
        // on the same point, and for a non-VIP user this opens the pay screen.
        touch(mark, mark.getWidth() - 3, mark.getHeight() - 3, mark.getWidth() - 3, mark.getHeight() - 3);
        assertEquals("cn.velnovio.web.PayVipActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Template 102 has texts only, so the image layout stays empty.
        NewEditActivity onlyText = openTemplate("102");
        assertEquals(0, ((ViewGroup) onlyText.findViewById(R.id.edit_model_layout)).getChildCount());
        assertEquals(List.of("新的一天 从微笑开始", "早安"), texts(stickers(onlyText)));
    }

    @Test
    public void editsSaveTheDraftByTimeAndBackAsks() throws Exception {
        login(false);
        NewEditActivity a = openTemplate("101");
        addText(a, "第一句");
        // The first edit creates the draft row. The second edit updates that same row, as the
        // single row asserted below shows.
        waitFor(() -> draftsOfThisSession().size() == 1);
        addText(a, "第二句");
        waitFor(() -> draftsOfThisSession().get(0).getFreeData().contains("第二句"));

        List<PosterData> rows = PosterDataDaoOpe.queryAllForUser("10001");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getFreeData().contains("第一句"));
        assertTrue(rows.get(0).getPoster().contains("盛大开业"));
        assertEquals("101", rows.get(0).getMTid());
        // The stored preview image is 750 pixels wide.
        assertEquals(750, BitmapFactory.decodeFile(rows.get(0).getEditPreviewFilePath()).getWidth());

        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_un_save).performClick();
        assertTrue(a.isFinishing());
        // Choosing not to save removes the draft, leaving no rows at all.
        assertEquals(0, PosterDataDaoOpe.queryAll().size());

        NewEditActivity b = openTemplate("102");
        addText(b, "保留");
        // The left action image raises the same save dialog as the back key.
        b.findViewById(R.id.action_left_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        assertTrue(b.isFinishing());
        // The save finishes after the activity is already finishing, so the test waits for the
        // row.
        waitFor(() -> PosterDataDaoOpe.queryAll().size() == 1 && PosterDataDaoOpe.queryAll().get(0).getFreeData().contains("保留"));
        assertEquals("102", PosterDataDaoOpe.queryAll().get(0).getMTid());
    }

    @Test
    public void draftReopensFromResumeDialogAndMineTab() throws Exception {
        login(true);
        NewEditActivity a = openTemplate("101");
        addText(a, "自由文字");
        StickerView view = stickers(a);
        // Three items: the template's two texts plus the added free text, which sits at index 2.
        waitFor(() -> view.getTextFreeItemList().size() == 3);
        StickerItem free = view.getTextFreeItemList().get(2);
        float x = free.getDstRect().centerX(), y = free.getDstRect().centerY();
        // Drags from the item's centre by (-20, -40). The last two points are equal, so UP lands
        // where the move ended.
        touch(view, x, y, x - 20, y - 40, x - 20, y - 40);
        float left = free.getDstRect().left, top = free.getDstRect().top;
        float width = free.getDstRect().width(), height = free.getDstRect().height();
        // The centre moved to y - 40, so the new top is y - 40 - height / 2, within one pixel.
        assertEquals(y - 40 - free.getDstRect().height() / 2, top, 1);
        // Waits until the saved free-data JSON carries the moved top as dscTop.
        waitFor(() -> draftsOfThisSession().get(0).getFreeData().contains("\"dscTop\":" + top));

        // The editor was not closed (the app stopped): the next start offers the draft, once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_on).performClick();
        Intent reopen = shadowOf(main).getNextStartedActivity();
        // A second MainActivity start must not show another resume dialog, because the draft is
        // offered once.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        StickerView back = stickers(open(reopen, 3).get());
        // Reopening from the draft makes no further template request; the count is still the one
        // fetch from the first open.
        assertEquals(1, mServer.requestCount("/api/tem/getTmpViewsV2"));
        assertEquals(texts(view), texts(back));
        StickerItem restored = back.getTextFreeItemList().get(2);
        assertEquals("自由文字", restored.getText());
        assertEquals(left, restored.getDstRect().left, 0.5);
        assertEquals(top, restored.getDstRect().top, 0.5);
        assertEquals(width, restored.getDstRect().width(), 0.5); // the size it was saved with
        assertEquals(height, restored.getDstRect().height(), 0.5);

        main.findViewById(R.id.mine_view).performClick();
        TextView num = main.findViewById(R.id.tv_history_num);
        // The mine tab lists the saved draft in its history count.
        waitFor(() -> num.getText().toString().equals("我的草稿(1)"));
        main.findViewById(R.id.iv_history_one).performClick();
        // The first history entry reopens the editor with the same user_history extra that the
        // resume dialog used.
        assertEquals(reopen.getStringExtra("user_history"), shadowOf(main).getNextStartedActivity().getStringExtra("user_history"));
    }

    private static Bitmap export(NewEditActivity a) throws Exception {
        // Exports land in Pictures/velnovio. The count taken before the click lets the test check
        // for exactly one new file.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "velnovio");
        int before = dir.exists() ? dir.list().length : 0;
        a.findViewById(R.id.action_right_view).performClick();
        assertEquals("成功保存至相册并存入草稿箱", ShadowToast.getTextOfLatestToast());
        File[] files = dir.listFiles();
        assertEquals(before + 1, files.length);
        // The last file in name order is taken as the new export.
        Arrays.sort(files);
        File png = files[files.length - 1];
        // A copy under target is kept so the image can be inspected after the run.
        Files.copy(png.toPath(), new File("target/export.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        return BitmapFactory.decodeFile(png.getPath());
    }

    @Test
    public void exportWritesPosterPngWithWatermarkUnlessVip() throws Exception {
        ActivityController<NewEditActivity> c = open(new Intent().putExtra("tid", "101"), 2);
        NewEditActivity a = c.get();
        a.findViewById(R.id.action_right_view).performClick();
        // Without a login, exporting opens the third-party login screen instead.
        assertEquals("cn.velnovio.mine.login.ThirdLoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login(false);
        // Cycles the editor through pause and resume after the login preferences are written,
        // before exporting.
        c.pause().resume();
        Bitmap poster = export(a);
        assertEquals(750, poster.getWidth());
        assertEquals(1334, poster.getHeight());
        // Exporting also stores a draft, giving one row.
        assertEquals(1, PosterDataDaoOpe.queryAll().size());
        // A point in the watermark corner of the non-VIP poster, where the red and green channels
        // must lie within 8 of each other.
        int mark = poster.getPixel(592, 1263);
        assertEquals(Color.red(mark), Color.green(mark), 8);

        login(true);
        c.pause().resume();
        // For a VIP the watermark spot must match a pixel on the same row far from the corner,
        // here (20, 1263) of the first poster. The row count stays 1, so the second export adds no
        // draft row.
        assertEquals(poster.getPixel(20, 1263), export(a).getPixel(592, 1263));
        assertEquals(1, PosterDataDaoOpe.queryAll().size());
    }

    @Test
    public void selectSortOrdersByZIndexNumerically() throws Exception {
        // z_index values are strings. Sorted as text they would give "1", "10", "2", "3"; the
        // expected order is numeric: 1, 2, 3, 10.
        List<ModelTmpViewData.DataBean.ViewsBean> views = new Gson().fromJson(
                "[{'z_index':'10'},{'z_index':'3'},{'z_index':'1'},{'z_index':'2'}]",
                new TypeToken<List<ModelTmpViewData.DataBean.ViewsBean>>() {}.getType());
        Method sort = NewEditActivity.class.getDeclaredMethod("selectSort", List.class);
        sort.setAccessible(true);
        // Called on an activity that was never started; the list is sorted in place.
        sort.invoke(new NewEditActivity(), views);
        List<String> order = new ArrayList<>();
        for (ModelTmpViewData.DataBean.ViewsBean v : views) {
            order.add(v.getZ_index());
        }
        assertEquals(List.of("1", "2", "3", "10"), order);
    }

    @Test
    public void changeImageScalesToCoverTheSlotAndCropsTheCentre() throws Exception {
        // The loaded editor supplies the sticker view and cache directory the change needs.
        NewEditActivity a = openTemplate("102");
        // A 100x100 photo in three bands: rows 0-24 green, 25-74 red, 75-99 blue.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        new Canvas(photo).drawRect(0, 0, 100, 25, paint);
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawRect(0, 75, 100, 100, paint);
        File file = cn.velnovio.grouplib.utils.FileUtil.saveBitmap(photo, a.getCacheDir() + "/photo.png");
        Method change = NewEditActivity.class.getDeclaredMethod("changeImage", String.class);
        change.setAccessible(true);
        Field current = NewEditActivity.class.getDeclaredField("mStickerItem");
        current.setAccessible(true);
        // One wide slot and one tall slot, both covered by the square photo.
        int[][] slots = {{400, 200}, {200, 400}};
        Bitmap[] results = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            NewModelTmpViewData.DataBean.ViewsBean slot = new Gson().fromJson("{'type':'image','ele_left':'0','ele_top':'0','width':'"
                    + slots[i][0] + "','height':'" + slots[i][1] + "'}", NewModelTmpViewData.DataBean.ViewsBean.class);
            Bitmap mask = Bitmap.createBitmap(slots[i][0], slots[i][1], Bitmap.Config.ARGB_8888);
            mask.eraseColor(Color.WHITE);
            slot.setImgBitmap(mask);
            StickerItem item = stickers(a).createStickerItem(mask, slot, null, 1, null);
            item.updatePos(10, 10); // moved first: its place is stored as a decimal
            // changeImage acts on the item stored in mStickerItem, so each new item is set there
            // first.
            current.set(a, item);
            change.invoke(a, file.getPath());
            // The change replaces the slot's bitmap, sized to the slot.
            results[i] = slot.getImgBitmap();
            assertEquals(slots[i][0], results[i].getWidth());
            assertEquals(slots[i][1], results[i].getHeight());
        }
        // 400x200 slot: scale 4 by width, shifted up by 100, so only the red middle shows.
        assertEquals(Color.RED, results[0].getPixel(200, 2));
        // Pixel y 2 maps to scaled row 102, which is source row 25.5, and y 197 maps to source row
        // 74.25. Both fall in the red band.
        assertEquals(Color.RED, results[0].getPixel(200, 197));
        // 200x400 slot: scale 4 by height, shifted left by 100; all three bands at 4x height.
        assertEquals(Color.GREEN, results[1].getPixel(100, 50));
        assertEquals(Color.RED, results[1].getPixel(100, 200));
        assertEquals(Color.BLUE, results[1].getPixel(100, 350));
    }

    @Test
    public void draftWithADeletedPhotoStillRestoresTheOtherItems() throws Exception {
        login(false);
        NewEditActivity a = openTemplate("102");
        a.findViewById(R.id.tv_photo_edit).performClick();
        a.findViewById(R.id.rl_add).performClick();
        File photo = cn.velnovio.grouplib.utils.FileUtil.saveBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), a.getCacheDir() + "/gone.png");
        // The photo tab's add button starts a picker, which is answered with the one saved file
        // path.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(photo.getPath()))));
        addText(a, "留下的字"); // saved after the photo, so restored after it
        waitFor(() -> draftsOfThisSession().size() == 1 && draftsOfThisSession().get(0).getFreeData().contains("留下的字"));
        PosterData draft = draftsOfThisSession().get(0);
        // The photo file is gone before the draft is reopened from its poster and free-data
        // extras.
        assertTrue(photo.delete());
        StickerView back = stickers(open(new Intent().putExtra("user_history", draft.getPoster())
                .putExtra("user_history_free_data", draft.getFreeData()), 3).get());
        // The free text saved after the photo still comes back, at index 2 after the template's
        // two texts.
        assertEquals("留下的字", back.getTextFreeItemList().get(2).getText());
    }
}
