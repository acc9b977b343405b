/*
 * Wraps a single NewModelItemEditView, created in the constructor and stretched to fill the frame,
 * and hands it out so callers can reach the text view through this layout.
 */
package cn.velnovio.newmodeledit.editview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.velnovio.newmodeledit.view.NewModelItemEditView;

/**
 * 模板文字的容器：包着显示该文字的 NewModelItemEditView
 */
public class NewModelTextLayout extends FrameLayout {

    private final NewModelItemEditView mEditView;

    public NewModelTextLayout(Context context) {
        this(context, null);
    }

    public NewModelTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditView = new NewModelItemEditView(context);
        // Added once here; the getter always returns this same instance.
        addView(mEditView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NewModelItemEditView getNewModelItemEditView() {
        return mEditView;
    }
}
