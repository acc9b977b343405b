// Stand-in for com.rtugeek.android.colorseekbar.ColorSeekBar (colour bar library; the called version is not served):
// a horizontal bar of colour stops with a thumb; dragging picks the colour under the thumb and reports it. Like the
// library, it reports the starting colour once when it is first laid out.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    private static final int[] DEFAULT_SEEDS = {0xFF000000, 0xFF9900FF, 0xFF0000FF, 0xFF00FF00, 0xFF00FFFF,
            0xFFFF0000, 0xFFFF00FF, 0xFFFF6600, 0xFFFFFF00, 0xFFFFFFFF, 0xFF000000};

    /**
     * The library takes colour seeds, a maximum position and an alpha bar from XML attributes and
     * setters, but this stub reads none of them, so the seeds are always these eleven defaults,
     * the maximum stays 100 and alpha stays 255.
     */
    private final int[] mColorSeeds = DEFAULT_SEEDS;
    private final int mMaxPosition = 100;
    private int mColorBarPosition;
    private int mAlphaBarPosition = 255;
    private OnColorChangeListener mListener;
    private boolean mReportedInit;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mListener = listener;
        if (getWidth() > 0) {
            reportInit();
        }
    }

    /**
     * This is private in the stub, unlike the library's public setColorBarPosition, so only a drag
     * moves the thumb; the position is clamped to 0..100 and every change is reported.
     */
    private void setColorBarPosition(int position) {
        mColorBarPosition = Math.max(0, Math.min(position, mMaxPosition));
        invalidate();
        report();
    }

    /** The colour at the thumb: the two nearest colour stops mixed by the thumb's place between them. */
    public int getColor() {
        float unit = (float) mColorBarPosition / mMaxPosition * (mColorSeeds.length - 1);
        int index = Math.min((int) unit, mColorSeeds.length - 2);
        float f = unit - index;
        int c0 = mColorSeeds[index];
        int c1 = mColorSeeds[index + 1];
        int r = Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f);
        int g = Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f);
        int b = Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f);
        return Color.argb(mAlphaBarPosition, r, g, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (24 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float thumb = h / 2f;
        float barHalf = Math.max(2f, h / 6f);
        mBarRect.set(getPaddingLeft() + thumb, h / 2f - barHalf, w - getPaddingRight() - thumb, h / 2f + barHalf);
        updateShader();
        if (w > 0) {
            reportInit();
        }
    }

    private void updateShader() {
        if (mBarRect.width() > 0) {
            mBarPaint.setShader(new LinearGradient(mBarRect.left, 0, mBarRect.right, 0, mColorSeeds, null,
                    Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBarRect.width() <= 0) {
            return;
        }
        float radius = mBarRect.height() / 2;
        canvas.drawRoundRect(mBarRect, radius, radius, mBarPaint);
        float x = mBarRect.left + mBarRect.width() * mColorBarPosition / mMaxPosition;
        float cy = mBarRect.centerY();
        float thumbRadius = getHeight() / 2f - 2;
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, mThumbPaint);
        mThumbPaint.setColor(getColor() | 0xFF000000);
        canvas.drawCircle(x, cy, thumbRadius * 0.7f, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mBarRect.width() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                float f = (event.getX() - mBarRect.left) / mBarRect.width();
                setColorBarPosition(Math.round(f * mMaxPosition));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void reportInit() {
        if (!mReportedInit && mListener != null) {
            mReportedInit = true;
            report();
        }
    }

    private void report() {
        if (mListener != null) {
            mListener.onColorChangeListener(mColorBarPosition, mAlphaBarPosition, getColor());
        }
    }
}
