/*
 * Draws a watermark badge in the bottom-right corner of a view whose size follows a template's
 * aspect ratio, and reports taps on that badge. The template data supplies the width and height
 * that onMeasure turns into a ratio, capped by the width given to setDeviceWidth. onDraw paints
 * two bitmaps only for non-VIP users and records their combined bounds in mClickRectF.
 * onTouchEvent then tests touches against that rectangle and calls the listener.
 */
package cn.velnovio.newmodeledit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.velnovio.R;
import cn.velnovio.newmodeledit.NewModelTmpViewData;

public class NewWatermarkView extends View {

    private WatermarkClickListener mClickListener;
    private Matrix mMatrix;
    /**
     * Default aspect ratio used until template data supplies its own width and height.
     */
    private float mPhoneW = 67.0F;
    private float mPhoneH = 138.1F;

    private float mPaddingBottom;
    private float mSpace;
    private Bitmap mCloseBitmap;
    private Bitmap mCloseTextBitmap;
    private Paint mEmptyPaint;

    private NewModelTmpViewData.DataBean mCurrentModelData;
    private boolean mIsVip;

    private int mMaxWidth;

    /**
     * Stays empty until onDraw runs for a non-VIP user, so touches miss until the badge has been
     * drawn.
     */
    private RectF mClickRectF;//点击区域
    private float startX,startY;
    /**
     * Maximum movement, in raw pixels on each axis, between down and up that still counts as a
     * tap.
     */
    private int CLICK_ACTION_THRESHOLD = 200;

    public NewWatermarkView(Context context) {
        super(context);
        init();
    }

    public NewWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setWatermarkClickListener(WatermarkClickListener clickListener){
        mClickListener = clickListener;
    }

    /**
     * Example: width 1080 px at density 3 gives 12 dp = 36 px, so mMaxWidth = 1080 - 72 = 1008.
     */
    public void setDeviceWidth(int width) {
        mMaxWidth = (int) (width - 2 * TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12, getContext().getResources().getDisplayMetrics()));
    }

    private void init() {
        mClickRectF = new RectF();
        mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mCloseBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.watermark_clean);
        mCloseTextBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.watermark_logo);
        mPaddingBottom = getContext().getResources().getDimension(R.dimen.edit_watermark_padding_bottom);
        mSpace = getContext().getResources().getDimension(R.dimen.edit_watermark_space);
    }

    /**
     * The width and height strings are parsed as floats, and requestLayout makes onMeasure apply
     * the new ratio; data equal to the current template is ignored.
     */
    public void setCurrentModelData(NewModelTmpViewData.DataBean data) {
        if (data != null && data.equals(mCurrentModelData)){
            return;
        }
        mCurrentModelData = data;
        mPhoneW = Float.valueOf(data.getWidth());
        mPhoneH = Float.valueOf(data.getHeight());
        requestLayout();
    }

    public void setIsVip(boolean isVip){
        mIsVip = isVip;
        // Clearing the hit area removes the badge's tap target; onDraw refills it only while
        // mIsVip is false.
        mClickRectF.setEmpty();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCurrentModelData == null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width follows the given height at the template ratio, e.g. height 1381 with 67:138.1
        // gives width 670.
        int width = (int) (height * mPhoneW / mPhoneH);
        if (mMaxWidth > 0 && width > mMaxWidth){
            int viewWidth = mMaxWidth;
            // Too wide for the cap, so the width becomes the cap and the height is derived from
            // it, e.g. cap 1008 at 67:138.1 gives about 2077.
            int viewHeight = (int) (viewWidth / (mPhoneW / mPhoneH));
            super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        }else{
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mCurrentModelData != null && !mIsVip){
            float closeX = getWidth() - mCloseBitmap.getWidth() - mPaddingBottom;
            // The close icon sits mPaddingBottom from the right and bottom edges, lifted a further
            // mSpace above the bottom.
            float closeY = getHeight() - mCloseBitmap.getHeight() - mPaddingBottom - mSpace;
            canvas.drawBitmap(mCloseBitmap, closeX, closeY, mEmptyPaint);
            // The logo bitmap sits directly left of the close icon, its bottom mPaddingBottom
            // above the view's bottom.
            float closeTextX = getWidth() - mCloseTextBitmap.getWidth() - mCloseBitmap.getWidth() - mPaddingBottom;
            float closeTextY = getHeight() - mCloseTextBitmap.getHeight() - mPaddingBottom;
            canvas.drawBitmap(mCloseTextBitmap, closeTextX, closeTextY, mEmptyPaint);

            // The tap target spans from the logo's top-left corner to the view's bottom-right
            // corner, covering both bitmaps.
            mClickRectF.set(closeTextX, closeTextY, getWidth(), getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // Returning true for a down inside the badge makes the view receive the matching
                // up; any other down returns false and later events of that gesture do not arrive.
                if (mClickRectF.contains(startX , startY)){
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float stopX = event.getX();
                float stopY = event.getY();
                // The up must land inside the badge and within the movement threshold of the down
                // position.
                if (isAClick(startX,stopX,startY,stopY) && mClickRectF.contains(stopX , stopY)){
                    if (mClickListener != null){
                        mClickListener.onWatermarkClick();
                    }
                }
                break;
        }
        return false;
    }

    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        // Example: a 150 px drag counts as a tap; a 210 px drag on either axis does not.
        if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
            return false;
        }
        return true;
    }

    /**
     * watermark点击
     */
    public interface WatermarkClickListener {
        void onWatermarkClick();
    }

}
