/*
 * Shows one template text item in a TextView: its text, a pixel font size scaled by rite, a colour
 * and a horizontal alignment. It also keeps the item for callers to read back.
 */
package cn.velnovio.newmodeledit.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.velnovio.newmodeledit.NewModelTmpViewData;

/**
 * 模板文字区：按模板数据显示文字（字号、颜色、对齐）并保存该文字的数据
 */
public class NewModelItemEditView extends TextView {

    private NewModelTmpViewData.DataBean.ViewsBean mModelItemData;

    public NewModelItemEditView(Context context) {
        super(context);
    }

    public NewModelItemEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModelItemData(NewModelTmpViewData.DataBean.ViewsBean data, float rite) {
        mModelItemData = data;
        // With null data the stored item is cleared, but the current text and style stay.
        if (data == null) {
            return;
        }
        setText(data.getText_value());
        try {
            // A size string that does not parse leaves the current text size.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(data.getSizes()) * rite);
        } catch (Exception e) {
        }
        // A nonzero int colour wins; the colour string is tried only otherwise, and a malformed
        // string leaves the current colour.
        if (data.getColor() != 0) {
            setTextColor(data.getColor());
        } else if (!TextUtils.isEmpty(data.getColors())) {
            try {
                setTextColor(Color.parseColor(data.getColors()));
            } catch (IllegalArgumentException e) {
            }
        }
        // Any value other than left or right, including a missing one, centres the text both ways.
        if ("left".equals(data.getAlignment())) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if ("right".equals(data.getAlignment())) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            setGravity(Gravity.CENTER);
        }
    }

    public NewModelTmpViewData.DataBean.ViewsBean getModelItemData() {
        return mModelItemData;
    }
}
