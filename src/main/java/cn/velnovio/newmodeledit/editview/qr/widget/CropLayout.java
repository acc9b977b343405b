/*
 * Holds one template QR area as a FrameLayout whose only child is a zoomable, movable image.
 * setModelData keeps the view's data and gives the image its first bitmap, the two crop setters
 * tell the image the area size, and cropBitmap renders what is currently on screen into a new
 * bitmap of the area's size.
 */
package cn.velnovio.newmodeledit.editview.qr.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.velnovio.newmodeledit.NewModelTmpViewData;
import cn.velnovio.utils.OnZoomImageMoveListener;

/**
 * 模板中的二维码区：内含可缩放移动的 ZoomImageView，cropBitmap 取出区域内当前显示的内容
 */
public class CropLayout extends FrameLayout {

    private final ZoomImageView mImageView;
    private NewModelTmpViewData.DataBean.ViewsBean mData;
    private int mCropWidth, mCropHeight;

    public CropLayout(Context context) {
        this(context, null);
    }

    public CropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ZoomImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setModelData(NewModelTmpViewData.DataBean.ViewsBean data) {
        mData = data;
        // The bitmap is set only while the image is empty, so later calls keep a picture that is
        // already shown along with its zoom and position.
        if (data != null && data.getImgBitmap() != null && mImageView.getDrawable() == null) {
            mImageView.setImageBitmap(data.getImgBitmap());
        }
    }

    public NewModelTmpViewData.DataBean.ViewsBean getmData() {
        return mData;
    }

    public ZoomImageView getImageView() {
        return mImageView;
    }

    public void setOnZoomImageMoveListener(OnZoomImageMoveListener listener) {
        mImageView.setOnZoomImageMoveListener(listener);
    }

    /**
     * Each setter passes both sizes on, so until both have been set the other value reaches
     * ZoomImageView as 0.
     */
    public void setCropWidth(int cropWidth) {
        mCropWidth = cropWidth;
        mImageView.setCropSize(mCropWidth, mCropHeight);
    }

    public void setCropHeight(int cropHeight) {
        mCropHeight = cropHeight;
        mImageView.setCropSize(mCropWidth, mCropHeight);
    }

    /**
     * @return 区域大小（屏幕像素）的图片，内容为当前显示的二维码图；没有图片或尺寸未知时为 null
     */
    public Bitmap cropBitmap() {
        // Before layout the view's size is 0, so the crop size set by the caller is used instead.
        int w = getWidth() > 0 ? getWidth() : mCropWidth;
        int h = getHeight() > 0 ? getHeight() : mCropHeight;
        Drawable drawable = mImageView.getDrawable();
        // With no size or with a drawable that is not a BitmapDrawable, there is nothing to copy.
        if (w <= 0 || h <= 0 || !(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Pixels that the image does not cover stay transparent in the new ARGB_8888 bitmap, which
        // belongs to the caller.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The image matrix replays the current zoom and pan. With a scale of 2 and a translation
        // of -50, source pixel (100,100) lands at (150,150) in a 300×300 result, and the filter
        // flag smooths the scaled pixels.
        canvas.drawBitmap(source, mImageView.getImageMatrix(), new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
