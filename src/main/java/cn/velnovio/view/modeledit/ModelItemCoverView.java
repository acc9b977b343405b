/*
 * Template cover component: it keeps the component data it is given and shows that data's bitmap.
 */
package cn.velnovio.view.modeledit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.velnovio.newmodeledit.NewModelTmpViewData;

/**
 * 模板中的蒙版（封面）组件：显示组件数据里的蒙版图片
 */
public class ModelItemCoverView extends ImageView {

    private NewModelTmpViewData.DataBean.ViewsBean mModelItemData;

    public ModelItemCoverView(Context context) {
        super(context);
    }

    public ModelItemCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModelItemData(NewModelTmpViewData.DataBean.ViewsBean data) {
        mModelItemData = data;
        // Null data or a null bitmap is still stored, but the current image stays in place.
        if (data != null && data.getImgBitmap() != null) {
            setImageBitmap(data.getImgBitmap());
        }
    }

    public NewModelTmpViewData.DataBean.ViewsBean getModelItemData() {
        return mModelItemData;
    }
}
