/*
 * Holds a composed bitmap and a float width together so the two can be passed around as one value.
 */
package cn.velnovio.newmodeledit.view;

import android.graphics.Bitmap;

/**
 * 合成结果：上传用的图片和它对应的模板宽度
 */
public class BitmapAndWidth {
    public Bitmap mUploadBitmap;
    public float mWidth;

    public BitmapAndWidth(Bitmap uploadBitmap, float width) {
        mUploadBitmap = uploadBitmap;
        mWidth = width;
    }
}
