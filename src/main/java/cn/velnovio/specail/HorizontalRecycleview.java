/*
 * For each touch event, this decides whether the parent view may intercept the gesture, judged by
 * how far the finger has moved from where it went down. A down blocks interception, and each move
 * decides again from the running offsets. An up or a cancel releases the block. Every event is
 * then passed on to RecyclerView's own dispatch, whatever was decided.
 */
package cn.velnovio.specail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 嵌在纵向滚动视图里的列表：横向拖动时不让外层抢走手势，纵向拖动交给外层
 */
public class HorizontalRecycleview extends RecyclerView {

    /**
     * These hold where the current gesture went down. Each move measures from this point, so the
     * offsets add up over the whole gesture rather than per step.
     */
    private float mDownX, mDownY;

    public HorizontalRecycleview(Context context) {
        super(context);
    }

    public HorizontalRecycleview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecycleview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                if (parent != null) {
                    // Blocks the parent from the start, so the first moves reach this list before
                    // the parent can claim them.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Keeps the gesture only while it is mostly horizontal and this list can scroll
                // that way; otherwise the outer scroll view takes it.
                boolean horizontal = dx > dy && getLayoutManager() != null
                        && getLayoutManager().canScrollHorizontally();
                // This runs again on every move, so a gesture can pass between the two views as
                // its direction changes. For example, dx 30 and dy 10 keeps the gesture here,
                // while dx 10 and dy 10 gives it to the parent, because a tie counts as vertical.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(horizontal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    // Clears the block when the gesture ends, so the parent's next gesture starts
                    // from the default.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
