package cn.velnovio.grouplib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a picked image before it is uploaded.
 */
public class BitmapOptionSizeUtils {

    private static final int MAX_BYTES = 500 * 1024;
    private static final int MAX_SIDE = 1080;

    /**
     * Decodes the image at path, sampled down to at most about 1080 px a side, and, when its JPEG
     * form is over 500 KB, lowers the quality (then the size) until it is below. Returns null when
     * the file is not an image.
     */
    public static Bitmap get500KbOpts(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (out.size() <= MAX_BYTES) {
            return bitmap;
        }
        int quality = 90;
        while (true) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= MAX_BYTES) {
                break;
            }
            if (quality > 30) {
                quality -= 10;
            } else {
                // Quality alone is not enough: halve the size and try again.
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                        Math.max(1, bitmap.getHeight() / 2), true);
                if (smaller != bitmap) {
                    bitmap.recycle();
                }
                bitmap = smaller;
                quality = 90;
            }
        }
        byte[] bytes = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return result != null ? result : bitmap;
    }
}
