/*
 * Runs as an AsyncTask. doInBackground inserts a MediaStore row named by the current time, writes
 * the bitmap into it as PNG and returns the row's Uri. onPostExecute then runs on the main thread
 * and turns a null Uri into the failure toast. Every failure path returns null.
 */
package cn.velnovio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.OutputStream;

/**
 * Saves a bitmap into the gallery through MediaStore, off the main thread, and says in a toast
 * whether it worked.
 */
public class CameraRollManager extends AsyncTask<Void, Void, Uri> {

    private final Context mContext;
    private final Bitmap mBitmap;

    public CameraRollManager(Context context, Bitmap bitmap) {
        // Keeps only the application context, so the task holds no activity and can still show a
        // toast after the screen has closed.
        mContext = context.getApplicationContext();
        mBitmap = bitmap;
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        if (mBitmap == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = mContext.getContentResolver().openOutputStream(uri)) {
                if (out == null || !mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    // Removes the row that was just inserted, so a failed write leaves no empty
                    // entry in the gallery.
                    mContext.getContentResolver().delete(uri, null, null);
                    return null;
                }
            }
            return uri;
        } catch (Exception e) {
            // Exceptions from insert, openOutputStream or closing the stream also report as
            // failure.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        Toast.makeText(mContext, uri != null ? "已保存至相册" : "保存失败", Toast.LENGTH_SHORT).show();
    }
}
