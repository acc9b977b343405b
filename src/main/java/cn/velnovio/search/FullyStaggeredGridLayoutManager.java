/*
 * A staggered grid layout manager that can compute its own size when the parent does not give
 * exact dimensions. onMeasure measures each adapter item through the recycler, keeps each item's
 * height in childColumnDimensions, then places items into spanCount columns, each after the first
 * row going to the shortest column, and takes the tallest column as its content height.
 * measureChild writes into the shared childDimensions array, and onMeasure reads it after each
 * call; when measuring is skipped, whatever values the array holds are used instead. Decoration
 * insets are forced to be recomputed through a reflectively accessed RecyclerView field, and a
 * failure to reach that field turns the step off for every instance.
 */
package cn.velnovio.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

public class FullyStaggeredGridLayoutManager extends StaggeredGridLayoutManager
{
    private static final int CHILD_WIDTH = 0;
    private static final int CHILD_HEIGHT = 1;
    private static final int DEFAULT_CHILD_SIZE = 100;
    /**
     * Static and shared by all instances: once reflection on the insets field fails it is not
     * tried again.
     */
    private static boolean canMakeInsetsDirty = true;
    private static Field insetsDirtyField = null;
    /**
     * Measured height of each adapter position, reallocated on every non-exact measure pass.
     */
    private int[] childColumnDimensions;
    private int spanCount = 0;
    /**
     * Scratch width and height written by measureChild and read by onMeasure; index with
     * CHILD_WIDTH and CHILD_HEIGHT.
     */
    private final int[] childDimensions = new int[2];
    /**
     * While true, items are not measured and every position reuses the values left in
     * childDimensions.
     */
    private boolean hasChildSize;
    private int childSize = DEFAULT_CHILD_SIZE;
    private final Rect tmpRect = new Rect();

    public FullyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
        this.spanCount = spanCount;
    }

    public FullyStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.spanCount = getSpanCount();
    }

    /**
     * Size 0 with mode UNSPECIFIED, passed to measureChild as the parent size on the scrolling
     * axis.
     */
    public static int makeUnspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * 捕获布局时的异常
     * */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from the parent layout pass is discarded, ending that pass without
        // crashing.
        try {
            super.onLayoutChildren(recycler, state);

        } catch (Exception ignored) {

        }
    }

    /**
     * 非精确尺寸时，按最短列依次累加子项高度来计算自身尺寸
     */
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        boolean hasWidthSize = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean hasHeightSize = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean widthExact = widthMode == View.MeasureSpec.EXACTLY;
        boolean heightExact = heightMode == View.MeasureSpec.EXACTLY;
        int width;
        int height;

        int makeUnspecifiedSpec = makeUnspecifiedSpec();
        // With both sides exact there is nothing to compute, so the parent's measuring applies.
        if (heightExact && widthExact) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        boolean vertical = this.getOrientation() == VERTICAL;
        // Seeds childDimensions only when both entries are still 0, i.e. on first use or after an
        // orientation change.
        this.initChildDimensions(widthSize, heightSize, vertical);
        // Emptying the recycler's scrap first means getViewForPosition in measureChild draws on a
        // fresh set of views.
        recycler.clear();
        int stateItemCount = state.getItemCount();
        int adapterItemCount = this.getItemCount();
        this.childColumnDimensions = new int[adapterItemCount];
        int childHeightSize = 0;
        int childWidthSize = 0;

        for (int position = 0; position < adapterItemCount; ++position) {
            if (vertical) {
                if (!this.hasChildSize) {
                    // Positions beyond the state's item count are not measured and keep the
                    // previous values in childDimensions.
                    if (position < stateItemCount) {
                        this.measureChild(recycler, position, widthSize, makeUnspecifiedSpec, this.childDimensions);
                    } else {
                        this.logMeasureWarning(position);
                    }
                }
                this.childColumnDimensions[position] = this.childDimensions[CHILD_HEIGHT];

                if (position == 0) {
                    // The content width is taken from the first item alone in vertical mode.
                    childWidthSize = this.childDimensions[CHILD_WIDTH];
                }

                if (!hasHeightSize || childHeightSize < heightSize) {
                    continue;
                }
                break;
            }

            if (!this.hasChildSize) {
                if (position < stateItemCount) {
                    // Horizontal mode measures widths against the available height and sums them,
                    // stopping once a width bound is reached.
                    this.measureChild(recycler, position, makeUnspecifiedSpec, heightSize, this.childDimensions);
                } else {
                    this.logMeasureWarning(position);
                }
            }

            childWidthSize += this.childDimensions[CHILD_WIDTH];
            // Horizontal mode takes the row height from the first item only.
            childHeightSize = position == 0 ? this.childDimensions[CHILD_HEIGHT] : childHeightSize;

            if (hasWidthSize && childWidthSize >= widthSize) {
                break;
            }
        }
        int[] columnHeight = new int[this.spanCount];
        for (int k = 0; k < adapterItemCount; k++) {
            int m = k % this.spanCount;
            // The first spanCount items seed one column each; later items go to the shortest
            // column, the lowest index winning ties because the comparison is strict.
            if (k < this.spanCount) {
                columnHeight[m] += this.childColumnDimensions[k];
            } else {
                if (m >= this.spanCount) {
                    continue;
                }
                //找到最短的列的数组下标
                int minHeight = columnHeight[0];
                int minIndex = 0;
                for (int i1 = 0; i1 < this.spanCount; i1++) {
                    if (minHeight > columnHeight[i1]) {
                        minHeight = columnHeight[i1];
                        minIndex = i1;
                    }
                }
                columnHeight[minIndex] += this.childColumnDimensions[k];
            }

        }
        //对columnHeight进行排序
        for (int j = 0; j < this.spanCount; j++) {
            for (int m = 0; m < this.spanCount - j - 1; m++) {
                if (columnHeight[m] < columnHeight[m + 1]) {
                    int temp = columnHeight[m];
                    columnHeight[m] = columnHeight[m + 1];
                    columnHeight[m + 1] = temp;
                }
            }
        }
        // Horizontal: the item height measured in the loop above, once per span (row).
        int maxHeight = vertical ? columnHeight[0] : childHeightSize * this.spanCount;
        if (!widthExact) {
            // Padding is added and the result capped by the bound when one was given (AT_MOST),
            // e.g. content 600 plus padding 20 under a 500 bound gives 500.
            width = childWidthSize + (this.getPaddingLeft() + this.getPaddingRight());
            if (hasWidthSize) {
                width = Math.min(width, widthSize);
            }
        } else {
            width = widthSize;
        }

        if (!heightExact) {
            height = maxHeight + (this.getPaddingTop() + this.getPaddingBottom());
            if (hasHeightSize) {
                height = Math.min(height, heightSize);
            }
        } else {
            height = heightSize;
        }

        this.setMeasuredDimension(width, height);
    }

    private void initChildDimensions(int width, int height, boolean vertical) {
        // Both entries at 0 means the array has not been seeded; the cross axis takes the
        // available size and the scrolling axis takes childSize.
        if (this.childDimensions[CHILD_WIDTH] == 0 && this.childDimensions[CHILD_HEIGHT] == 0) {
            if (vertical) {
                this.childDimensions[CHILD_WIDTH] = width;
                this.childDimensions[CHILD_HEIGHT] = this.childSize;
            } else {
                this.childDimensions[CHILD_WIDTH] = this.childSize;
                this.childDimensions[CHILD_HEIGHT] = height;
            }
        }

    }

    public void setOrientation(int orientation) {
        // Zeroing the scratch sizes makes the next measure re-seed them for the new axis.
        if (this.childDimensions != null && this.getOrientation() != orientation) {
            this.childDimensions[CHILD_WIDTH] = 0;
            this.childDimensions[CHILD_HEIGHT] = 0;
        }

        super.setOrientation(orientation);
    }

    public void clearChildSize() {
        // setChildSize sets hasChildSize to true, so the flag is cleared afterwards to resume
        // per-item measuring.
        this.setChildSize(DEFAULT_CHILD_SIZE);
        this.hasChildSize = false;
    }

    public void setChildSize(int childSize) {
        this.hasChildSize = true;
        // A layout is requested only when the size changes, though the flag is set on every call.
        if (this.childSize != childSize) {
            this.childSize = childSize;
            this.requestLayout();
        }

    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSize, int heightSize, int[] dimensions) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
        int hPadding = this.getPaddingLeft() + this.getPaddingRight();
        int vPadding = this.getPaddingTop() + this.getPaddingBottom();
        int hMargin = p.leftMargin + p.rightMargin;
        int vMargin = p.topMargin + p.bottomMargin;
        // Marking the insets dirty makes calculateItemDecorationsForChild recompute the decoration
        // sizes for this child.
        makeInsetsDirty(p);
        this.calculateItemDecorationsForChild(child, this.tmpRect);
        int hDecoration = this.getRightDecorationWidth(child) + this.getLeftDecorationWidth(child);
        int vDecoration = this.getTopDecorationHeight(child) + this.getBottomDecorationHeight(child);
        // The measure spec is built from the given parent size minus padding, margins and
        // decorations, following the child's own layout width or height.
        int childWidthSpec = getChildMeasureSpec(widthSize, hPadding + hMargin + hDecoration, p.width, this.canScrollHorizontally());
        int childHeightSpec = getChildMeasureSpec(heightSize, vPadding + vMargin + vDecoration, p.height, this.canScrollVertically());
        child.measure(childWidthSpec, childHeightSpec);
        // Recorded sizes include decorations and margins, which is what the column sums in
        // onMeasure accumulate.
        dimensions[CHILD_WIDTH] = this.getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        dimensions[CHILD_HEIGHT] = this.getDecoratedMeasuredHeight(child) + p.topMargin + p.bottomMargin;
        // The insets are marked dirty again and the view is handed back to the recycler so the
        // real layout pass measures it afresh.
        makeInsetsDirty(p);
        recycler.recycleView(child);
    }

    private void logMeasureWarning(int child) {
    }

    private static void makeInsetsDirty(RecyclerView.LayoutParams lp) {
        if (canMakeInsetsDirty) {
            try {
                if (insetsDirtyField == null) {
                    // The field is looked up once and cached with access enabled for later calls.
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }
                insetsDirtyField.set(lp, true);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                onMakeInsertDirtyFailed();
            }

        }
    }

    private static void onMakeInsertDirtyFailed() {
        canMakeInsetsDirty = false;
    }
}
