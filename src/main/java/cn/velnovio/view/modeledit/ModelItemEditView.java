/*
 * Template text component: it keeps the component data it is given, shows that data's text and
 * hands the same object back from the getter.
 */
package cn.velnovio.view.modeledit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.velnovio.newmodeledit.NewModelTmpViewData;

/**
 * 模板中的文本组件：显示组件数据里的文字
 */
public class ModelItemEditView extends TextView {

    private NewModelTmpViewData.DataBean.ViewsBean mModelItemData;

    public ModelItemEditView(Context context) {
        super(context);
    }

    public ModelItemEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModelItemData(NewModelTmpViewData.DataBean.ViewsBean data) {
        mModelItemData = data;
        // Null data is still stored, but the current text is kept.
        if (data != null) {
            setText(data.getText_value());
        }
    }

    public NewModelTmpViewData.DataBean.ViewsBean getModelItemData() {
        return mModelItemData;
    }
}
