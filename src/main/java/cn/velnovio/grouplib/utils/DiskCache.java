package cn.velnovio.grouplib.utils;

import android.content.Context;

import java.io.File;

/**
 * Cache folders inside the app's cache dir, created on first use.
 */
public class DiskCache {

    /** Downloaded fonts, each stored under its URL's file name without extension. */
    public static File getTTFCacheDir(Context context) {
        return getDir(context, "ttf");
    }

    /** Glide's disk cache folder (Glide's default name). */
    public static File getGlideCacheDir(Context context) {
        return getDir(context, "image_manager_disk_cache");
    }

    private static File getDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
