/*
 * Shows a photo cut to the shape of a mask bitmap, or the mask alone when no photo is set. fit()
 * centre-crops whatever content() returns into the view, or into the template size times mRite
 * before layout, and sets mScale, mRotate and mRectF. onDraw composes the transformed content with
 * the mask in an offscreen layer, and onTouchEvent changes those same three fields in place. Touch
 * editing runs only once an OperateListener is set, and a tap without movement is reported to it.
 * The scale, angle and rectangle are exposed through getters.
 */
package cn.velnovio.newmodeledit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import cn.velnovio.newmodeledit.NewModelTmpViewData;
import cn.velnovio.utils.Util;

import java.io.File;

/**
 * 模板中的蒙版图片区：用户照片按中心裁剪铺满，再用模板图片（蒙版）的形状裁出（DST_IN）；
 * 没有照片时显示蒙版本身。单指拖动、双指缩放旋转照片，点击回调 OperateListener。
 */
public class NewModelItemCoverView extends ImageView {

    public interface OperateListener {
        void onCoverImageTouch(NewModelItemCoverView view);
    }

    private OperateListener mOperateListener;
    private NewModelTmpViewData.DataBean.ViewsBean mModelItemData;
    private Bitmap mOriginBitmap;
    private Bitmap mMaskBitmap;
    /**
     * Template-to-view size factor; it is used to size the area from the template numbers before
     * the view has been laid out.
     */
    private float mRite = 1f;
    /**
     * View pixels per content-bitmap pixel; reset by fit() and multiplied during a pinch.
     */
    private float mScale = 1f;
    /**
     * Degrees of rotation about the centre of the scaled bitmap; reset to 0 by fit() and
     * accumulated during a pinch.
     */
    private float mRotate = 0f;
    /**
     * Where the scaled, unrotated bitmap sits in view coordinates; after fit() or a pinch its size
     * is the bitmap size times mScale.
     */
    private final RectF mRectF = new RectF();
    private final Matrix mDrawMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The down point is used for the tap test, the last point for drag deltas, and the last
     * two-finger spacing and angle as the base for pinch ratios.
     */
    private float mDownX, mDownY, mLastX, mLastY, mLastDist, mLastAngle;
    /**
     * Set once the gesture passes the touch slop or uses two fingers; when set, ACTION_UP does not
     * report a tap.
     */
    private boolean mMoved;

    public NewModelItemCoverView(Context context) {
        super(context);
        init();
    }

    public NewModelItemCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewModelItemCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // DST_IN keeps the content already drawn in the layer only where the mask is opaque,
        // weighted by the mask's alpha.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setOperateListener(OperateListener operateListener) {
        mOperateListener = operateListener;
    }

    /**
     * 草稿中保存过的用户照片（originUrl）会重新载入
     */
    public void setModelItemData(NewModelTmpViewData.DataBean.ViewsBean data) {
        mModelItemData = data;
        // A photo that is already set is kept. Only when none is set is the saved file path
        // decoded, and a missing file or a failed decode leaves the mask on show.
        if (mOriginBitmap == null && data != null && !TextUtils.isEmpty(data.getOriginUrl())
                && new File(data.getOriginUrl()).isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(data.getOriginUrl());
            if (bitmap != null) {
                mOriginBitmap = Util.compColor(bitmap);
            }
        }
        // The refit runs even when nothing was loaded, so new item data resets the scale, angle
        // and position.
        fit();
        invalidate();
    }

    public NewModelTmpViewData.DataBean.ViewsBean getModelItemData() {
        return mModelItemData;
    }

    public void setOriginBitmap(Bitmap bitmap) {
        mOriginBitmap = bitmap;
        fit();
        invalidate();
    }

    public Bitmap getOriginalBitmap() {
        return mOriginBitmap;
    }

    public void setMaskBitmap(Bitmap maskBitmap, float rite) {
        mMaskBitmap = maskBitmap;
        mRite = rite;
        fit();
        invalidate();
    }

    public Bitmap getMaskBitmap() {
        // Without an explicit mask, the item data's own bitmap serves as the mask.
        if (mMaskBitmap == null && mModelItemData != null) {
            return mModelItemData.getImgBitmap();
        }
        return mMaskBitmap;
    }

    public float getScale() {
        return mScale;
    }

    public float getRotate() {
        return mRotate;
    }

    public RectF getRectF() {
        return mRectF;
    }

    private Bitmap content() {
        // With no photo, the mask is drawn as the content and then masked by itself.
        return mOriginBitmap != null ? mOriginBitmap : getMaskBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size replaces the old fit, so any drag, zoom or rotation is discarded.
        fit();
    }

    private void fit() {
        float w = getWidth();
        float h = getHeight();
        // Before layout the size comes from the template numbers times mRite; a number that does
        // not parse leaves the previous fit unchanged.
        if ((w <= 0 || h <= 0) && mModelItemData != null) {
            try {
                w = Float.parseFloat(mModelItemData.getWidth()) * mRite;
                h = Float.parseFloat(mModelItemData.getHeight()) * mRite;
            } catch (Exception e) {
                return;
            }
        }
        Bitmap content = content();
        if (content == null || w <= 0 || h <= 0) {
            return;
        }
        mRotate = 0;
        // Centre crop: the larger ratio makes the bitmap cover both sides. Example: a 300x200 area
        // and a 600x600 photo give max(0.5, 0.333) = 0.5, drawn at 300x300 with top at -50, so
        // 50px is cut above and below.
        mScale = Math.max(w / content.getWidth(), h / content.getHeight());
        float dw = content.getWidth() * mScale;
        float dh = content.getHeight() * mScale;
        mRectF.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap content = content();
        if (content == null || content.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // The layer keeps the DST_IN pass on this view's content only, so the mask does not erase
        // what was drawn beneath the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        mDrawMatrix.setScale(mScale, mScale);
        // The rotation pivots on the centre of the scaled bitmap before the translation, so the
        // image turns about the centre of mRectF.
        mDrawMatrix.postRotate(mRotate, content.getWidth() * mScale / 2f, content.getHeight() * mScale / 2f);
        mDrawMatrix.postTranslate(mRectF.left, mRectF.top);
        canvas.drawBitmap(content, mDrawMatrix, mPaint);
        Bitmap mask = getMaskBitmap();
        if (mask != null && !mask.isRecycled()) {
            // The mask is stretched to fill the whole view, whatever its aspect ratio.
            mDrawMatrix.setScale((float) getWidth() / mask.getWidth(), (float) getHeight() / mask.getHeight());
            canvas.drawBitmap(mask, mDrawMatrix, mMaskPaint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the view is not editable, and the default ImageView touch handling
        // applies.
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
                // A second finger counts as movement, so lifting afterwards never fires the tap;
                // the spacing and angle are sampled now so the first pinch move has a base.
                if (event.getPointerCount() == 2) {
                    mMoved = true;
                    mLastDist = NewModelItemImageView.spacing(event);
                    mLastAngle = NewModelItemImageView.angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    pinch(event);
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // Drags below the system touch slop still count as a tap; once passed, mMoved
                    // stays set until the next ACTION_DOWN.
                    if (!mMoved && (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop)) {
                        mMoved = true;
                    }
                    // 只有用户照片可以移动，蒙版本身保持不动
                    if (mMoved && mOriginBitmap != null) {
                        // The mask itself never moves; without a photo, dragging only updates the
                        // last point.
                        mRectF.offset(x - mLastX, y - mLastY);
                        invalidate();
                    }
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, dragging continues from the other finger's
                // position, so the photo does not jump by the distance between the fingers.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(stay);
                mLastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    mOperateListener.onCoverImageTouch(this);
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    private void pinch(MotionEvent event) {
        // A zero base spacing would make the ratio infinite, so that pinch step is skipped.
        if (mOriginBitmap == null || mLastDist <= 0) {
            return;
        }
        float dist = NewModelItemImageView.spacing(event);
        float ang = NewModelItemImageView.angle(event);
        // k and da measure the change since the previous move event, so they compound into mScale
        // and add into mRotate.
        float k = dist / mLastDist;
        float da = ang - mLastAngle;
        float mx = (event.getX(0) + event.getX(1)) / 2;
        float my = (event.getY(0) + event.getY(1)) / 2;
        double rad = Math.toRadians(da);
        // The centre's offset from the finger midpoint is scaled by k and rotated by da, so the
        // point between the fingers stays fixed. Example: a centre 100px to the right of the
        // midpoint with k = 2 and da = 90 ends up 200px below it.
        float vx = (mRectF.centerX() - mx) * k;
        float vy = (mRectF.centerY() - my) * k;
        float cx = mx + (float) (vx * Math.cos(rad) - vy * Math.sin(rad));
        float cy = my + (float) (vx * Math.sin(rad) + vy * Math.cos(rad));
        mScale *= k;
        mRotate += da;
        float dw = mOriginBitmap.getWidth() * mScale;
        float dh = mOriginBitmap.getHeight() * mScale;
        // The rectangle is rebuilt around the new centre at the new size; the rotation itself is
        // applied only in onDraw.
        mRectF.set(cx - dw / 2, cy - dh / 2, cx + dw / 2, cy + dh / 2);
        mLastDist = dist;
        mLastAngle = ang;
        invalidate();
    }
}
