package cn.velnovio.grouplib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.velnovio.base.InitializeApplication;

/**
 * Where posters are written: the drafts' preview images in the app's own folder, exported
 * posters in the public Pictures folder.
 */
public class FileUtil {

    private static final String STORE_DIR = "poster";
    private static final String ALBUM_DIR = "velnovio";

    /**
     * The folder of the drafts' preview images (created if missing). Emptying it drops the
     * previews; the drafts themselves live in the database.
     */
    public static File createPreviewFolder() {
        Context context = InitializeApplication.getInstance();
        File dir = context.getExternalFilesDir(STORE_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), STORE_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The preview image of the draft started at time (the same file on every save). */
    public static File getSaveImageFile(long time) {
        return new File(createPreviewFolder(), "poster_" + time + ".png");
    }

    /** A new PNG file in the public Pictures folder, named by the current time. */
    public static File getTimeNameImagePngFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + name + ".png");
    }

    /**
     * Writes bitmap to path (JPEG for a .jpg/.jpeg name, else PNG) and returns the file.
     *
     * @throws IllegalStateException when the bitmap is null or the file cannot be written
     */
    public static File saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            throw new IllegalStateException("no bitmap to save");
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String lower = path.toLowerCase(Locale.US);
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                throw new IllegalStateException("cannot encode " + path);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + path, e);
        }
        return file;
    }

    /** Tells the media scanner about a new image so it shows in the gallery. */
    public static void ablumUpdate(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
