package cn.velnovio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /** The longest side a bitmap may have to still be drawn by the GPU. */
    private static final int MAX_SIDE = 4096;

    /**
     * Makes a decoded image fit for editing and drawing: ARGB_8888 and mutable, scaled down
     * (keeping its aspect ratio) when a side is over 4096 px. Returns null for null.
     */
    public static Bitmap compColor(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            // Example: 8000 x 3000 gives a scale of 0.512 and a result of 4096 x 1536.
            float scale = MAX_SIDE / (float) longest;
            // Math.max(1, …) keeps a very thin side from rounding to 0, which createScaledBitmap
            // rejects.
            result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        if (result.getConfig() != Bitmap.Config.ARGB_8888 || !result.isMutable()) {
            Bitmap copy = result.copy(Bitmap.Config.ARGB_8888, true);
            // copy can return null when the copy cannot be made; the unconverted bitmap is then
            // returned.
            if (copy != null) {
                result = copy;
            }
        }
        return result;
    }

    /** The items that occur more than once in list (by equals), each listed once, in order. */
    public static <T> List<T> getDuplicate(List<T> list) {
        List<T> duplicate = new ArrayList<>();
        if (list == null) {
            return duplicate;
        }
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            // Items already reported are skipped, so each appears once; a list of n items takes up
            // to n²/2 comparisons.
            if (duplicate.contains(item)) {
                continue;
            }
            for (int j = i + 1; j < list.size(); j++) {
                T other = list.get(j);
                // null entries count as equal to each other.
                if (item == null ? other == null : item.equals(other)) {
                    duplicate.add(item);
                    break;
                }
            }
        }
        return duplicate;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
