/*
 * Draws a crop frame over the displayed image and moves or resizes it by touch. The owner calls
 * setImageRect with the image's on-screen bounds, which resets the frame to cover them; touches
 * then either drag the whole frame or one corner, and every change is clamped to those bounds and
 * to a minimum size. getCropRect hands out a copy in this view's coordinates. Outside the frame
 * the view dims the screen and inside it draws thirds lines and corner marks.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪面板：盖在图片上，画出裁剪框（框外变暗、三分线、四角手柄）。
 * 拖动框内移动裁剪框，拖动四角改变大小；裁剪框始终在图片显示区域内。
 */
public class CropImageView extends View {

    /**
     * Values of mStatus, set on touch down from what was hit and kept until the finger lifts.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int LEFT_TOP = 2;
    private static final int RIGHT_TOP = 3;
    private static final int LEFT_BOTTOM = 4;
    private static final int RIGHT_BOTTOM = 5;

    private final RectF mImageRect = new RectF();
    private final RectF mCropRect = new RectF();
    private final Paint mMaskPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes in dp converted to pixels; at density 3 the touch radius is 72 px, the minimum frame
     * side 144 px and each corner mark 48 px long.
     */
    private final float mTouchRadius;
    private final float mMinSize;
    private final float mCornerLength;
    private int mStatus = NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mMinSize = 48 * density;
        mCornerLength = 16 * density;
        mMaskPaint.setColor(Color.parseColor("#99000000"));
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1 * density);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(3 * density);
    }

    /**
     * 设置图片在本View中的显示区域，裁剪框重置为整张图
     */
    public void setImageRect(RectF imageRect) {
        mImageRect.set(imageRect);
        mCropRect.set(imageRect);
        invalidate();
    }

    /**
     * 当前裁剪框（本View坐标）
     */
    public RectF getCropRect() {
        // A copy, so callers that map it in place, as applyCrop does, do not move the frame on
        // screen.
        return new RectF(mCropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropRect.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        RectF r = mCropRect;
        // Four bands dim everything outside the frame without overlapping: full-width strips above
        // and below, and side strips only between top and bottom.
        canvas.drawRect(0, 0, w, r.top, mMaskPaint);
        canvas.drawRect(0, r.bottom, w, h, mMaskPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mMaskPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, mMaskPaint);
        canvas.drawRect(r, mLinePaint);
        float dx = r.width() / 3;
        float dy = r.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(r.left + dx * i, r.top, r.left + dx * i, r.bottom, mLinePaint);
            canvas.drawLine(r.left, r.top + dy * i, r.right, r.top + dy * i, mLinePaint);
        }
        float c = mCornerLength;
        canvas.drawLine(r.left, r.top, r.left + c, r.top, mCornerPaint);
        canvas.drawLine(r.left, r.top, r.left, r.top + c, mCornerPaint);
        canvas.drawLine(r.right, r.top, r.right - c, r.top, mCornerPaint);
        canvas.drawLine(r.right, r.top, r.right, r.top + c, mCornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left + c, r.bottom, mCornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - c, mCornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right - c, r.bottom, mCornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - c, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStatus = hitTest(x, y);
                mLastX = x;
                mLastY = y;
                // A touch that hits neither the frame nor a corner is not consumed, so it falls
                // through to the views beneath.
                return mStatus != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mStatus == MOVE) {
                    // Moving uses the change since the last event, while resizing uses the
                    // finger's absolute position for the dragged corner.
                    moveCrop(x - mLastX, y - mLastY);
                } else if (mStatus != NONE) {
                    resizeCrop(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStatus = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int hitTest(float x, float y) {
        RectF r = mCropRect;
        // Corners are tested before the inside, so a touch near a corner resizes even when it is
        // also inside the frame; each corner's hit area is a square of twice the touch radius.
        if (near(x, y, r.left, r.top)) return LEFT_TOP;
        if (near(x, y, r.right, r.top)) return RIGHT_TOP;
        if (near(x, y, r.left, r.bottom)) return LEFT_BOTTOM;
        if (near(x, y, r.right, r.bottom)) return RIGHT_BOTTOM;
        if (r.contains(x, y)) return MOVE;
        return NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= mTouchRadius && Math.abs(y - py) <= mTouchRadius;
    }

    private void moveCrop(float dx, float dy) {
        // The shift is limited to the room left on each side; e.g. with the frame's left at 110
        // and the image's left at 100, a dx of -30 becomes -10.
        dx = Math.max(mImageRect.left - mCropRect.left, Math.min(dx, mImageRect.right - mCropRect.right));
        dy = Math.max(mImageRect.top - mCropRect.top, Math.min(dy, mImageRect.bottom - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    private void resizeCrop(float x, float y) {
        RectF r = mCropRect;
        // The minimum shrinks to the image size when the image is smaller than mMinSize, so the
        // frame can still fit inside it.
        float minW = Math.min(mMinSize, mImageRect.width());
        float minH = Math.min(mMinSize, mImageRect.height());
        if (mStatus == LEFT_TOP || mStatus == LEFT_BOTTOM) {
            // The dragged edge stays at least minW from the opposite one and inside the image;
            // e.g. right 500, minW 144 and a finger at x 450 put left at 356.
            r.left = Math.max(mImageRect.left, Math.min(x, r.right - minW));
        } else {
            r.right = Math.min(mImageRect.right, Math.max(x, r.left + minW));
        }
        if (mStatus == LEFT_TOP || mStatus == RIGHT_TOP) {
            r.top = Math.max(mImageRect.top, Math.min(y, r.bottom - minH));
        } else {
            r.bottom = Math.min(mImageRect.bottom, Math.max(y, r.top + minH));
        }
    }
}
