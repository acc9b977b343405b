/*
 * Measures a FrameLayout to the template's aspect ratio. The height comes from the parent's spec
 * and the width follows from it; when that width passes the device cap, the width is clamped and
 * the height is recomputed.
 */
package cn.velnovio.newmodeledit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * 文字提示层：与模板同比例、同大小（和 NewModelLayout 一样按宽高比测量），
 * 其中的 HintView 标出可编辑文字的位置。
 */
public class HintTextGropView extends FrameLayout {

    private int mMaxWidth;
    private float mModelWidth, mModelHeight;

    public HintTextGropView(Context context) {
        super(context);
    }

    public HintTextGropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintTextGropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDeviceWidth(int width) {
        // The cap leaves 12dp on each side; on a 1080px screen at density 3 it is 1080 - 72 =
        // 1008px.
        mMaxWidth = (int) (width - 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics()));
    }

    public void setWidthAndHeight(int width, int height) {
        mModelWidth = width;
        mModelHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until both model sizes are positive, the view measures like an ordinary FrameLayout.
        if (mModelWidth <= 0 || mModelHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = (int) (height * mModelWidth / mModelHeight);
        // A cap of 0, which is the value until setDeviceWidth is called, means no cap. Example: a
        // 600x800 model and a height of 1600 give a width of 1200; capped at 1008, the height
        // becomes 1008 / 0.75 = 1344.
        if (mMaxWidth > 0 && width > mMaxWidth) {
            width = mMaxWidth;
            height = (int) (width / (mModelWidth / mModelHeight));
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
