// Stand-in for com.jaiky.imagespickers.ImageLoader (ImageSelector library; the called version is not served): how
// the picker loads a picture into a view.
package com.jaiky.imagespickers;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
