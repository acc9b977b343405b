/*
 * Tests the nine-cut tool end to end, and ImageSplitter on its own, under Robolectric with native
 * graphics so bitmaps hold real pixels. The end-to-end test walks from the tools tab through the
 * pick, the crop screen, MainActivity's split and the result grid to the save. It checks each
 * intent on the way. Then it decodes the saved pieces and compares each centre pixel with the
 * matching spot of a gradient, where colour encodes position. A BackendServer runs for each test,
 * with api.base set to it.
 */
package cn.velnovio;

import static cn.velnovio.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.velnovio.tool.ninecut.ImagePiece;
import cn.velnovio.tool.ninecut.ImageSplitter;
import cn.velnovio.tool.ninecut.ShowCutImageActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NineCutTest {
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

    /** Red grows to the right, green downwards: every place of the image has its own colour. */
    private static Bitmap gradient(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red follows x and green follows y. For example, w = 300 and x = 150 give red
                // 127.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / w, y * 255 / h, 128));
            }
        }
        return bitmap;
    }

    private static boolean near(int a, int b) {
        // Blue is constant, so only red and green carry position. A tolerance under 12 absorbs
        // loss from saving pieces as .jpg.
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12;
    }

    /**
     * Tools tab -> pick image -> UCrop stand-in (started from MainActivity) -> MainActivity splits ->
     * ShowCutImageActivity grid -> save, with the 3x3 and the 2x2 grid.
     */
    @Test
    public void toolsTabCutsImageIntoGridAndSavesPieces() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tools_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saved pieces land in the public Pictures folder under the app name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getString(R.string.app_name));
        // The 600 x 400 image is expected to be cropped to a 400 side starting at x = 100, and the
        // 300 x 300 image is kept whole.
        int[][] images = {{300, 300, 0, 0, 300}, {600, 400, 100, 0, 400}}; // w, h, crop left, top, side
        for (int[] image : images) {
            Bitmap source = gradient(image[0], image[1]);
            File sourceFile = new File(main.getCacheDir(), "src_" + image[0] + ".png");
            try (FileOutputStream out = new FileOutputStream(sourceFile)) {
                source.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // count 2 picks the 3x3 grid and count 1 the 2x2 grid. Each piece row and column count
            // is count + 1.
            for (int count : new int[]{2, 1}) {
                main.findViewById(R.id.tool_nine_cut).performClick();
                Intent pick = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_PICK, pick.getAction());
                assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
                shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sourceFile)));

                Intent cropIntent = shadowOf(main).getNextStartedActivity();
                assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());
                UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
                ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
                ViewGroup grids = (ViewGroup) root.getChildAt(2); // 三宫格, 六宫格, 四宫格, 九宫格
                // Child 3 is the nine-cell button and child 2 the four-cell button, following the
                // order noted above.
                grids.getChildAt(count == 2 ? 3 : 2).performClick();
                ((ViewGroup) root.getChildAt(3)).getChildAt(1).performClick(); // 完成
                assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
                Intent result = shadowOf(crop).getResultIntent();
                // The crop result carries count itself, not the number of pieces per side.
                assertEquals(count, UCrop.getOutputCropColumnCount(result));
                assertEquals(count, UCrop.getOutputCropRowCount(result));
                shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, result);
                Intent showIntent = shadowOf(main).getNextStartedActivity();
                assertEquals(ShowCutImageActivity.class.getName(), showIntent.getComponent().getClassName());
                ShowCutImageActivity show = Robolectric.buildActivity(ShowCutImageActivity.class, showIntent)
                        .setup().get();
                RecyclerView grid = show.findViewById(R.id.cut_grid);
                int n = count + 1;
                assertEquals(n, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
                assertEquals(n * n, grid.getAdapter().getItemCount());

                // Old files are removed, so the listing after the save holds only this round's
                // pieces.
                File[] old = dir.listFiles();
                for (int i = 0; old != null && i < old.length; i++) {
                    old[i].delete();
                }
                // The toast count is taken before saving, because the save finishes asynchronously
                // and the wait needs a fresh toast.
                int toasts = ShadowToast.shownToastCount();
                show.findViewById(R.id.cut_save).performClick();
                waitFor(() -> ShadowToast.shownToastCount() > toasts);
                assertEquals("已保存到相册：" + dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
                String[] names = dir.list();
                assertEquals(n * n, names.length);
                // Integer division sets the piece side. For example, 400 / 3 gives 133.
                int side = image[4] / n;
                for (String name : names) {
                    Bitmap piece = BitmapFactory.decodeFile(new File(dir, name).getPath());
                    assertEquals(side, piece.getWidth());
                    assertEquals(side, piece.getHeight());
                    // The number before .jpg is 1-based. In the 3x3 case, _5 gives index 4, column
                    // 1 and row 1, so the 600 x 400 image's centre check reads x = 100 + 133 + 66
                    // = 299 and y = 0 + 133 + 66 = 199.
                    int index = Integer.parseInt(name.replaceAll(".*_(\\d+)\\.jpg", "$1")) - 1;
                    int x = image[2] + (index % n) * side + side / 2;
                    int y = image[3] + (index / n) * side + side / 2;
                    assertTrue(name, near(source.getPixel(x, y), piece.getPixel(side / 2, side / 2)));
                }
                // The result screen is finished before the next round opens a new one.
                show.finish();
            }
        }
    }

    @Test
    public void splitGivesEqualPiecesInReadingOrderAndDropsTheRemainder() {
        Bitmap even = gradient(300, 300);
        // Pieces come back in reading order, and each index equals its position. 300 / 3 gives
        // 100-pixel squares, and each piece's bottom-right pixel matches the source.
        List<ImagePiece> pieces = ImageSplitter.split(even, 3, 3);
        assertEquals(9, pieces.size());
        for (int i = 0; i < 9; i++) {
            ImagePiece piece = pieces.get(i);
            assertEquals(i, piece.getIndex());
            assertEquals(100, piece.getBitmap().getWidth());
            assertEquals(100, piece.getBitmap().getHeight());
            assertEquals(even.getPixel(i % 3 * 100 + 99, i / 3 * 100 + 99), piece.getBitmap().getPixel(99, 99));
        }

        Bitmap uneven = gradient(301, 205); // 3 columns x 2 rows: 100 x 102, 1 column and 1 row left over
        // 301 / 3 gives 100 and 205 / 2 gives 102. The last column and the last row of pixels are
        // dropped, and both corners of every piece are checked.
        pieces = ImageSplitter.split(uneven, 3, 2);
        assertEquals(6, pieces.size());
        for (int i = 0; i < 6; i++) {
            Bitmap piece = pieces.get(i).getBitmap();
            assertEquals(i, pieces.get(i).getIndex());
            assertEquals(100, piece.getWidth());
            assertEquals(102, piece.getHeight());
            assertEquals(uneven.getPixel(i % 3 * 100, i / 3 * 102), piece.getPixel(0, 0));
            assertEquals(uneven.getPixel(i % 3 * 100 + 99, i / 3 * 102 + 101), piece.getPixel(99, 101));
        }

        // A null bitmap or zero columns yields an empty list rather than an exception.
        assertEquals(0, ImageSplitter.split(null, 3, 3).size());
        assertEquals(0, ImageSplitter.split(uneven, 0, 3).size());
    }
}
