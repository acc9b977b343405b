// Stand-in for com.luck.picture.lib.config.PictureConfig (PictureSelector v2; not served): the picker's constants.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int TYPE_IMAGE = 1;

    public static final int MULTIPLE = 2;
    public static final int SINGLE = 1;

    public static final int CHOOSE_REQUEST = 188;
}
