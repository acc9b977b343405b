// Stand-in for com.youth.banner.loader.ImageLoader (youth Banner library; the called version, whose methods take the
// page's width and height, is not served): the banner asks it for each page's view and to load the image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView, int width, int height);

    public ImageView createImageView(Context context, int width, int height) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
