/*
 * Shows a bitmap through an image matrix that drag and pinch gestures change in place, and calls
 * the OnZoomImageMoveListener each time the last finger lifts. clearAction rebuilds the matrix
 * from scratch whenever the bitmap or the normal flag changes, and on first layout when no crop
 * size was given. scale and translate therefore build on whatever clearAction laid out, so they
 * should follow setImageBitmap and setNormal. Every edit is post-concatenated onto the one shared
 * mMatrix, so each step acts in view coordinates on top of the earlier ones.
 */
package cn.velnovio.newmodeledit.editview.qr.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.velnovio.utils.OnZoomImageMoveListener;

/**
 * 二维码区的图片：矩阵显示，可拖动和双指缩放，松手时回调 OnZoomImageMoveListener。
 * normal 模式下图片适应居中显示；非 normal（二维码定位）模式下按原始像素居中显示，
 * 再由 scale / translate 把识别出的二维码放大移到区域中心。
 */
public class ZoomImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private boolean mNormal = true;
    private OnZoomImageMoveListener mListener;
    /**
     * Fallback area size used by areaWidth and areaHeight while the view still reports a width or
     * height of 0.
     */
    private int mCropWidth, mCropHeight;
    /**
     * Touch state: the last single-finger position and the last spread between the first two
     * pointers. Each move updates them, so every step applies only its own delta.
     */
    private float mLastX, mLastY, mLastDist;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnZoomImageMoveListener(OnZoomImageMoveListener listener) {
        mListener = listener;
    }

    void setCropSize(int width, int height) {
        mCropWidth = width;
        mCropHeight = height;
    }

    private int areaWidth() {
        return getWidth() > 0 ? getWidth() : mCropWidth;
    }

    private int areaHeight() {
        return getHeight() > 0 ? getHeight() : mCropHeight;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap throws away any earlier zoom and pan.
        clearAction();
    }

    public void setNormal(boolean normal) {
        mNormal = normal;
        clearAction();
    }

    /**
     * 清除缩放和平移，回到初始显示
     */
    public void clearAction() {
        mMatrix.reset();
        Drawable drawable = getDrawable();
        int w = areaWidth();
        int h = areaHeight();
        if (drawable != null && w > 0 && h > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // Normal mode fits the whole drawable inside the area. For example, a 1000x500 bitmap
            // in a 400x400 area gets min(0.4, 0.8) = 0.4; it is drawn 400x200 and shifted by (0,
            // 100) to center it. In the other mode the bitmap keeps its pixel size and is only
            // centered, which can give negative offsets.
            float scale = mNormal ? Math.min(w / dw, h / dh) : 1f;
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((w - dw * scale) / 2, (h - dh * scale) / 2);
        }
        // Applied even when nothing was computed, so an identity matrix replaces any stale one.
        setImageMatrix(mMatrix);
    }

    /**
     * 以区域中心缩放；比例不为正时不处理
     */
    public void scale(float scaleX, float scaleY) {
        // Zero, negative or infinite factors would collapse or blow up the matrix, so they are
        // ignored.
        if (scaleX <= 0 || scaleY <= 0 || Float.isInfinite(scaleX) || Float.isInfinite(scaleY)) {
            return;
        }
        // The pivot is the area center, so the point under the center stays put; scale(2, 2) in a
        // 400x400 area doubles every distance from (200, 200).
        mMatrix.postScale(scaleX, scaleY, areaWidth() / 2f, areaHeight() / 2f);
        setImageMatrix(mMatrix);
    }

    public void translate(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first real size (coming from 0x0) resets the layout, and only when no crop size
        // was set. Later size changes keep the current zoom and pan.
        if (oldw == 0 && oldh == 0 && mCropWidth <= 0) {
            clearAction();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // When the second finger goes down, its starting spread is recorded so the first
                // MOVE scales relative to it.
                mLastDist = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float dist = spacing(event);
                    if (mLastDist > 0 && dist > 0) {
                        // Ratio of the current spread to the previous one, applied around the
                        // midpoint of the two fingers; a spread going from 100 to 120 scales by
                        // 1.2 about that midpoint.
                        float k = dist / mLastDist;
                        mMatrix.postScale(k, k, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        setImageMatrix(mMatrix);
                    }
                    // Stored even when the step was skipped, so a zero spread is replaced on the
                    // next move.
                    mLastDist = dist;
                } else {
                    // getX and getY read pointer 0, which moves by its difference from the last
                    // recorded point.
                    translate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a pointer lifts, panning continues from pointer 1 if pointer 0 lifted,
                // otherwise from pointer 0. This keeps the image from jumping.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(stay);
                mLastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    // Fired once per gesture, after the last finger lifts, whether or not the
                    // image moved.
                    mListener.onImageMove();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
