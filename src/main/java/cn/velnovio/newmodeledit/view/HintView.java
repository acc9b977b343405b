/*
 * Draws a white dashed outline around its own bounds and carries one template item that callers
 * can read back; the item plays no part in drawing.
 */
package cn.velnovio.newmodeledit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.velnovio.newmodeledit.NewModelTmpViewData;

/**
 * 可编辑文字的提示框（虚线框），位置和大小由 NewModelLayout 按模板数据设置
 */
public class HintView extends View {

    private NewModelTmpViewData.DataBean.ViewsBean mData;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        // Stroke width and dash lengths scale with density, so the line is 1dp wide with 4dp
        // dashes and 3dp gaps on any screen.
        mPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    public void setmData(NewModelTmpViewData.DataBean.ViewsBean data) {
        mData = data;
    }

    public NewModelTmpViewData.DataBean.ViewsBean getmData() {
        return mData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole line inside the view; a stroke centred on
        // the edge would lose its outer half to clipping.
        float half = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
    }
}
