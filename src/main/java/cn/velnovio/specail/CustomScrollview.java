/*
 * Extends ScrollView so that a listener set through setOnScrollChangeListener is called from
 * onScrollChanged with the new and old offsets. The override never calls super, so the listener is
 * kept only in mScrollListener and is reached only through this class.
 */
package cn.velnovio.specail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 首页外层滚动视图：每次滚动都把新旧位置报给设置的监听（首页据此收起或放出付费按钮）
 */
public class CustomScrollview extends ScrollView {

    private View.OnScrollChangeListener mScrollListener;

    public CustomScrollview(Context context) {
        super(context);
    }

    public CustomScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is kept here and called from onScrollChanged, once per scroll step.
     */
    @Override
    public void setOnScrollChangeListener(View.OnScrollChangeListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is called only when an offset really changed, so a call with equal old and
        // new values is dropped. With no listener set, the scroll is still applied but nothing is
        // reported.
        if (mScrollListener != null && (l != oldl || t != oldt)) {
            mScrollListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
