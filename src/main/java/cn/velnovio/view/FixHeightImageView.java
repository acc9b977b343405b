/*
 * Image view that keeps a set aspect ratio. setFixWH stores a width and height, and onMeasure
 * turns the width it is given into a height with that ratio, so the view takes its space before
 * any image loads.
 */
package cn.velnovio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按给定宽高比定高的图片：宽度随布局，高度 = 宽度 * 高 / 宽，图片加载前就占好位置
 */
public class FixHeightImageView extends ImageView {

    private int mFixWidth, mFixHeight;

    public FixHeightImageView(Context context) {
        super(context);
    }

    public FixHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the width and height whose ratio the view keeps; values of 0 or less turn it off.
     */
    public void setFixWH(int width, int height) {
        // Layout is requested only on a change, so passing the same values again costs no layout
        // pass.
        if (mFixWidth != width || mFixHeight != height) {
            mFixWidth = width;
            mFixHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, and its result stands when no ratio is set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mFixWidth > 0 && mFixHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // When the parent sets no width limit, the stored width is used as the width.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = mFixWidth;
            }
            // The long product avoids int overflow; for example, width 540 with a 300 by 400 ratio
            // gives 540 * 400 / 300 = 720.
            int height = (int) ((long) width * mFixHeight / mFixWidth);
            setMeasuredDimension(width, height);
        }
    }
}
