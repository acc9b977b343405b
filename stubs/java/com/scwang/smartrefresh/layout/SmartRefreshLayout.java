// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (1.x; not served; the served io.github.scwang90 2.x
// aars are compiled against the support library's nested-scrolling and design classes, so they don't build here): a
// FrameLayout around one scrolling child (RecyclerView, ScrollView, NestedScrollView...). When the child reaches its
// bottom (auto load-more) or the user drags up at the bottom, it shows a "loading" footer and calls onLoadmore until
// finishLoadmore; when refresh is enabled, a drag down at the top calls onRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final TextView mFooter;
    private final int mTouchSlop;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mEnableAutoLoadmore = true;
    private boolean mRefreshedThisDrag;
    private boolean mLoading;
    private float mDownY;
    private View mWatchedRecycler;
    private int mLastScrollY;

    // Runs before each frame is drawn (a scroll redraws): only the content having moved down counts, not other
    // changes in the window such as a banner turning.
    private final ViewTreeObserver.OnPreDrawListener mScrollWatcher = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            View content = getContent();
            if (content == null || content instanceof RecyclerView) {
                return true;
            }
            int scrollY = content.getScrollY();
            if (mEnableAutoLoadmore && scrollY > mLastScrollY) {
                checkBottom();
            }
            mLastScrollY = scrollY;
            return true;
        }
    };

    private final RecyclerView.OnScrollListener mRecyclerWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mEnableAutoLoadmore && dy > 0) {
                checkBottom();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooter = new TextView(context);
        mFooter.setText("正在加载...");
        mFooter.setTextColor(Color.GRAY);
        mFooter.setBackgroundColor(0xEEFFFFFF);
        mFooter.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setVisibility(GONE);
    }

    /** The scrolling child: the first child that is not the footer bar. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFooter.getParent() == null) {
            addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        View content = getContent();
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(mRecyclerWatcher);
            mWatchedRecycler = content;
        }
        getViewTreeObserver().addOnPreDrawListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mScrollWatcher);
        if (mWatchedRecycler != null) {
            ((RecyclerView) mWatchedRecycler).removeOnScrollListener(mRecyclerWatcher);
            mWatchedRecycler = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mRefreshedThisDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (content != null && dy < -mTouchSlop && !content.canScrollVertically(1)) {
                    startLoadmore();
                } else if (content != null && dy > mTouchSlop && !content.canScrollVertically(-1)) {
                    refresh();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkBottom() {
        View content = getContent();
        if (content != null && content.isShown() && !content.canScrollVertically(1)) {
            startLoadmore();
        }
    }

    private void startLoadmore() {
        if (!mEnableLoadmore || mLoading || mLoadmoreListener == null) {
            return;
        }
        mLoading = true;
        mFooter.setVisibility(VISIBLE);
        mFooter.bringToFront();
        mLoadmoreListener.onLoadmore(this);
    }

    // Once per gesture: the next drag starts with ACTION_DOWN again.
    private void refresh() {
        if (!mEnableRefresh || mRefreshedThisDrag || mLoading || mRefreshListener == null) {
            return;
        }
        mRefreshedThisDrag = true;
        mRefreshListener.onRefresh(this);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    /** Whether reaching the bottom while scrolling loads more by itself (else only a drag up at the bottom does). */
    public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
        mEnableAutoLoadmore = enable;
        return this;
    }

    public SmartRefreshLayout setEnableNestedScroll(boolean enable) {
        setNestedScrollingEnabled(enable);
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        mLoading = false;
        mFooter.setVisibility(GONE);
        return this;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }
}
