/*
 * Empty view whose height is set in code to stand in for the soft keyboard, while its width
 * follows the parent.
 */
package cn.velnovio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 键盘占位View：高度由代码设置（键盘高度），宽度随父布局。
 */
public class KeyboardPlaceholderView extends View {

    private int mHeight;

    public KeyboardPlaceholderView(Context context) {
        super(context);
    }

    public KeyboardPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置占位高度，调用方随后 requestLayout()
     */
    public void setHeight(int height) {
        // A negative height becomes 0, and the new value takes effect only after the caller's
        // requestLayout.
        mHeight = Math.max(0, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The parent's height spec is ignored, so the view is exactly mHeight tall.
        setMeasuredDimension(width, mHeight);
    }
}
