// Stand-in for com.luck.picture.lib.PictureSelector (PictureSelector v2; the served v2 aars need AndroidX 1.3+ and
// CameraX, beside this build's AndroidX 1.0.0): create(activity).openGallery(...)...forResult(code) opens the
// system picker, and obtainMultipleResult turns the returned uri(s) into LocalMedia, each copied into a file under
// the cache folder so getPath() is a real file.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static Context sAppContext;
    // The largest number of files the last forResult asked for; the system picker may hand back more.
    static int sMaxSelectNum = 1;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
        sAppContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(mActivity, chooseMode);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        // A fresh process has no sAppContext and gets an empty list; the library reads the
        // Intent's extra instead.
        if (data == null || sAppContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The system picker sets no limit, so picks past the max are dropped; the library's own
        // gallery stops the user at the max.
        for (int i = 0; i < uris.size() && result.size() < sMaxSelectNum; i++) {
            Uri uri = uris.get(i);
            String mime = typeOf(uri);
            try {
                result.add(new LocalMedia(copyToCache(uri, mime)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String typeOf(Uri uri) {
        try {
            return sAppContext.getContentResolver().getType(uri);
        } catch (RuntimeException e) {
            // Some providers refuse type queries; the file is still readable.
            return null;
        }
    }

    private static String copyToCache(Uri uri, String mime) throws IOException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        File dir = new File(sAppContext.getCacheDir(), "PictureSelector");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        File out = File.createTempFile("media_", "." + (ext == null ? "jpg" : ext), dir);
        InputStream in = sAppContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream is = in; OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return out.getAbsolutePath();
    }
}
