// Stand-in for com.luck.picture.lib.config.PictureMimeType (PictureSelector v2; not served): which media to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    /** The Intent type the system picker is asked for. */
    public static String mimeOf(int chooseMode) {
        return chooseMode == PictureConfig.TYPE_IMAGE ? "image/*" : "*/*";
    }
}
