/*
 * Contract for getting the image matrix, the crop rectangle and the crop view from a host.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.xinlan.imageeditlibrary.editimage.view.CropImageView;

public interface CropInterface {
    Matrix getImageViewMatrix();
    RectF getCrop();
    CropImageView getCropPanel();
}
