// Stand-in for com.taobao.library.VerticalBannerView (vertical ticker library; the called version is not served):
// shows one adapter item at a time and, once started, scrolls up to the next one every few seconds, wrapping round.
package com.taobao.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalBannerView extends FrameLayout {
    private static final int GAP = 4000;
    private static final int ANIM_DURATION = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter mAdapter;
    private View mFirstView;
    private View mSecondView;
    private int mPosition;
    private boolean mStarted;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            mHandler.postDelayed(this, GAP);
        }
    };

    public VerticalBannerView(Context context) {
        super(context);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("adapter must not be null");
        }
        mAdapter = adapter;
        setupViews();
    }

    @SuppressWarnings("unchecked")
    private void setupViews() {
        stopScroll();
        removeAllViews();
        mPosition = 0;
        mFirstView = null;
        mSecondView = null;
        if (mAdapter.getCount() == 0) {
            return;
        }
        mFirstView = mAdapter.getView(this);
        mSecondView = mAdapter.getView(this);
        mAdapter.setItem(mFirstView, mAdapter.getItem(0));
        addView(mSecondView);
        addView(mFirstView);
        mSecondView.setVisibility(INVISIBLE);
        if (mStarted) {
            startScroll();
        }
    }

    public void start() {
        if (mAdapter == null) {
            throw new IllegalStateException("set an adapter before start()");
        }
        mStarted = true;
        startScroll();
    }

    private void startScroll() {
        stopScroll();
        if (mAdapter != null && mAdapter.getCount() > 1) {
            mHandler.postDelayed(mScrollTask, GAP);
        }
    }

    private void stopScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }

    @SuppressWarnings("unchecked")
    private void scrollToNext() {
        if (mAdapter == null || mAdapter.getCount() < 2 || mFirstView == null) {
            return;
        }
        mPosition = (mPosition + 1) % mAdapter.getCount();
        final View out = mFirstView;
        final View in = mSecondView;
        mAdapter.setItem(in, mAdapter.getItem(mPosition));
        int height = getHeight();
        in.setTranslationY(height);
        in.setVisibility(VISIBLE);
        in.animate().translationY(0).setDuration(ANIM_DURATION).start();
        out.animate().translationY(-height).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                out.setVisibility(INVISIBLE);
                out.setTranslationY(0);
            }
        }).start();
        mFirstView = in;
        mSecondView = out;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarted) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }
}
