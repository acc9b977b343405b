/*
 * Draws a dashed vertical line through the horizontal centre of the view. The paint is prepared
 * once by init from each constructor, and onDraw reads only the view's current size.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖直参考线：贴纸拖动到画布竖直中线时由 StickerView 显示（显示/隐藏用 setVisibility）
 */
public class VerLine extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerLine(Context context) {
        super(context);
        init();
    }

    public VerLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.parseColor("#ff5a5f"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1 * density);
        // Stroke width and dashes are given in dp: 1 dp thick, 6 dp dashes and 4 dp gaps. At
        // density 3 that is a 3 px stroke with 18 px dashes.
        mPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), mPaint);
    }
}
