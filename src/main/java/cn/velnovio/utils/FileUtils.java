package cn.velnovio.utils;

import android.content.Context;

import java.io.File;

import cn.velnovio.base.InitializeApplication;

public class FileUtils {

    /**
     * A new output file for the image editor, named by the current time, in the app's "edit"
     * folder (created if missing).
     */
    public static File genEditFile() {
        Context context = InitializeApplication.getInstance();
        File dir = context.getExternalFilesDir("edit");
        // The external files dir is null when storage is unavailable, so internal storage is used
        // instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "edit");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Two calls in the same millisecond return the same file.
        return new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
    }
}
