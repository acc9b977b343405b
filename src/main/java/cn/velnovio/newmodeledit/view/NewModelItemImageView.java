/*
 * Draws one bitmap centre-cropped into the view and clipped to its bounds, and lets the user drag,
 * zoom and rotate it once an OperateListener is set. fitCenterCrop() sets mScale, mRotate and
 * mRectF from the view size, or from the template size times mRite before layout. onDraw builds a
 * matrix from those three fields, and touch events change them in place. A tap without movement
 * goes to the listener. The static spacing and angle helpers measure the first two pointers and
 * are also used by the cover view.
 */
package cn.velnovio.newmodeledit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import cn.velnovio.newmodeledit.NewModelTmpViewData;

/**
 * 模板中的图片区（普通元素、用户图片、背景）。图片按中心裁剪铺满区域；可编辑时单指拖动、
 * 双指缩放旋转，点击回调 OperateListener。缩放、角度和图片矩形供 NewModelLayout 合成。
 */
public class NewModelItemImageView extends ImageView {

    public interface OperateListener {
        void onImageTouch(NewModelItemImageView view);
    }

    private OperateListener mOperateListener;
    private NewModelTmpViewData.DataBean mModelData;
    private NewModelTmpViewData.DataBean.ViewsBean mModelItemData;
    private Bitmap mOriginalBitmap;
    /**
     * Template-to-view factor, used to size the area from the template numbers before layout.
     */
    private float mRite = 1f;
    /**
     * View pixels per bitmap pixel; reset by fitCenterCrop() and multiplied on each pinch step.
     */
    private float mScale = 1f;
    /**
     * Degrees about the centre of the scaled bitmap; reset to 0 by a refit.
     */
    private float mRotate = 0f;
    /**
     * The scaled, unrotated bitmap's bounds in view coordinates; a drag offsets it, and a pinch
     * rebuilds it around a new centre.
     */
    private final RectF mRectF = new RectF();
    private final Matrix mDrawMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float mDownX, mDownY, mLastX, mLastY, mLastDist, mLastAngle;
    /**
     * True once the gesture passes the touch slop or gains a second finger; it suppresses the tap
     * on ACTION_UP.
     */
    private boolean mMoved;

    public NewModelItemImageView(Context context) {
        super(context);
    }

    public NewModelItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewModelItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOperateListener(OperateListener operateListener) {
        mOperateListener = operateListener;
    }

    public void setModelData(NewModelTmpViewData.DataBean modelData) {
        mModelData = modelData;
    }

    public void setModelItemData(NewModelTmpViewData.DataBean.ViewsBean data) {
        mModelItemData = data;
        // The refit lets the template size stand in for the view size while the view has no size
        // yet.
        fitCenterCrop();
    }

    public NewModelTmpViewData.DataBean.ViewsBean getModelItemData() {
        return mModelItemData;
    }

    public void setmOriginalBitmap(Bitmap bitmap) {
        mOriginalBitmap = bitmap;
        // A new bitmap is refitted, so earlier zoom, rotation and drag are dropped whenever a size
        // is known.
        fitCenterCrop();
        invalidate();
    }

    public Bitmap getmOriginalBitmap() {
        return mOriginalBitmap;
    }

    /**
     * 模板缩放比变化：按新的区域大小重新铺满
     */
    public void setRite(float rite) {
        mRite = rite;
        fitCenterCrop();
        invalidate();
    }

    public float getScale() {
        return mScale;
    }

    public float getRotate() {
        return mRotate;
    }

    public RectF getmRectF() {
        return mRectF;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenterCrop();
    }

    private void fitCenterCrop() {
        float w = getWidth();
        float h = getHeight();
        // Before layout the area is the template width and height times mRite; values that do not
        // parse leave the previous fit unchanged.
        if ((w <= 0 || h <= 0) && mModelItemData != null) {
            try {
                w = Float.parseFloat(mModelItemData.getWidth()) * mRite;
                h = Float.parseFloat(mModelItemData.getHeight()) * mRite;
            } catch (Exception e) {
                return;
            }
        }
        if (mOriginalBitmap == null || w <= 0 || h <= 0) {
            return;
        }
        int bw = mOriginalBitmap.getWidth();
        int bh = mOriginalBitmap.getHeight();
        mRotate = 0;
        // The larger ratio makes the bitmap cover the area. Example: a 400x400 area and a 1000x500
        // bitmap give max(0.4, 0.8) = 0.8, so it is drawn at 800x400 with left at -200, and half
        // its width falls outside.
        mScale = Math.max(w / bw, h / bh);
        float dw = bw * mScale;
        float dh = bh * mScale;
        mRectF.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOriginalBitmap == null || mOriginalBitmap.isRecycled()) {
            super.onDraw(canvas);
            return;
        }
        mDrawMatrix.setScale(mScale, mScale);
        // Scaling first, then rotating about the scaled centre, then translating to mRectF's
        // corner turns the image about the centre of mRectF.
        mDrawMatrix.postRotate(mRotate, mOriginalBitmap.getWidth() * mScale / 2f, mOriginalBitmap.getHeight() * mScale / 2f);
        mDrawMatrix.postTranslate(mRectF.left, mRectF.top);
        canvas.save();
        // The clip keeps a zoomed or dragged bitmap from painting outside the view.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mOriginalBitmap, mDrawMatrix, mPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the view is display-only, and ImageView's own touch handling applies.
        if (mOperateListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The spacing and angle are sampled when the second finger lands so the first
                // pinch move has a base; two fingers also rule out a tap.
                if (event.getPointerCount() == 2) {
                    mMoved = true;
                    mLastDist = spacing(event);
                    mLastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    pinch(event);
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // Movement within the system touch slop still counts as a tap.
                    if (!mMoved && (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop)) {
                        mMoved = true;
                    }
                    if (mMoved && mOriginalBitmap != null) {
                        mRectF.offset(x - mLastX, y - mLastY);
                        invalidate();
                    }
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, dragging resumes from the remaining finger, so
                // the image does not jump.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(stay);
                mLastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    mOperateListener.onImageTouch(this);
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 双指缩放和旋转，以两指中点为中心
     */
    private void pinch(MotionEvent event) {
        // A zero base spacing would make the ratio infinite, so that step is skipped.
        if (mOriginalBitmap == null || mLastDist <= 0) {
            return;
        }
        float dist = spacing(event);
        float ang = angle(event);
        // k and da are changes since the previous move event, so they compound into mScale and add
        // into mRotate.
        float k = dist / mLastDist;
        float da = ang - mLastAngle;
        float mx = (event.getX(0) + event.getX(1)) / 2;
        float my = (event.getY(0) + event.getY(1)) / 2;
        double rad = Math.toRadians(da);
        // The centre's offset from the finger midpoint is scaled by k and rotated by da, so the
        // point under the fingers stays put. Example: an offset of (100, 0) with k = 2 and da = 90
        // becomes (0, 200).
        float vx = (mRectF.centerX() - mx) * k;
        float vy = (mRectF.centerY() - my) * k;
        float cx = mx + (float) (vx * Math.cos(rad) - vy * Math.sin(rad));
        float cy = my + (float) (vx * Math.sin(rad) + vy * Math.cos(rad));
        mScale *= k;
        mRotate += da;
        float dw = mOriginalBitmap.getWidth() * mScale;
        float dh = mOriginalBitmap.getHeight() * mScale;
        // The rectangle is rebuilt at the new size around the new centre; the rotation is applied
        // only when drawing.
        mRectF.set(cx - dw / 2, cy - dh / 2, cx + dw / 2, cy + dh / 2);
        mLastDist = dist;
        mLastAngle = ang;
        invalidate();
    }

    static float spacing(MotionEvent event) {
        // Distance in pixels between pointers 0 and 1; the event must hold at least two pointers.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    static float angle(MotionEvent event) {
        // Angle in degrees of the line from pointer 0 to pointer 1, between -180 and 180; with y
        // pointing down, turning the fingers clockwise increases it.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
