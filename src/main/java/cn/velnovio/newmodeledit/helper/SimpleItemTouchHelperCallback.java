/*
 * Lets a RecyclerView reorder its items by long-press dragging in any of the four directions,
 * passing each step to an ItemMoveAdapter as a from/to position pair; swiping is switched off, so
 * onSwiped stays empty.
 */
package cn.velnovio.newmodeledit.helper;

import android.support.v7.widget.helper.ItemTouchHelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 长按拖动调整横向列表（图片条、文字条）的顺序；不支持滑动删除
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * 列表适配器交换两项
     */
    public interface ItemMoveAdapter {
        void onItemMove(int fromPosition, int toPosition);
    }

    private final ItemMoveAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemMoveAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions are read at the moment of each move, so after a swap the dragged item's new
        // position becomes the next from value; returning true tells ItemTouchHelper the move took
        // place.
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
