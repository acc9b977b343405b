package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images no bigger than they will be shown, to spare memory.
 */
public class BitmapOptionSizeUtils {

    /**
     * Decodes the image at path with the largest power-of-two sample that still leaves it at
     * least maxWidth x maxHeight (when it was that big). Returns null when path is not an image.
     */
    public static Bitmap getScaleBitmap(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing file or one that is not an image leaves the size unset and returns null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(int width, int height, float reqWidth, float reqHeight) {
        int sample = 1;
        // A non-positive request decodes at full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Example: 4000x3000 for 1000x1000 stops at 2, since a sample of 4 gives height 750, which
        // is below 1000.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
