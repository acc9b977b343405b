/*
 * Runs the editor's strip of text stickers: one row per item of a list that is shared by reference
 * with the caller, one highlighted selection, a delete button on the selected row and
 * drag-to-reorder. A row tap stores the selection, rebinds every row and reports the position. A
 * delete tap only reports it, so the listener must remove the item and call setData. Dragging goes
 * through an ItemTouchHelper to onItemMove, which swaps two items inside the shared list, moves
 * the selection with them and hands the reordered list to the listener.
 */
package cn.velnovio.modeledit;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnovio.R;
import cn.velnovio.newmodeledit.editview.view.StickerItem;
import cn.velnovio.newmodeledit.helper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑页底部的文字条：模板文字和自由文字（StickerView 的文字列表本身），
 * 点击选中、选中项可删除、长按拖动调整叠放顺序。
 */
public class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextHolder> implements SimpleItemTouchHelperCallback.ItemMoveAdapter {

    /**
     * Every position passed here is the holder's adapter position at the moment of the tap or
     * move.
     */
    public interface OnTextClickListener {
        void onTextClick(int position);

        void onTextDeleteClick(int position);

        /**
         * stickerItems is the caller's own list, already swapped when this is called.
         */
        void onTextSwapCallback(List<StickerItem> stickerItems, int fromPosition, int toPosition);
    }

    private List<StickerItem> mTextList = new ArrayList<>();
    /**
     * -1 means no row is selected, and setData and onItemMove keep the index inside the list.
     */
    private int mChoosePosition = -1;
    private OnTextClickListener mListener;

    public void setOnTextClickListener(OnTextClickListener listener) {
        mListener = listener;
    }

    /**
     * 直接使用传入的列表，拖动换位会同时改变它的顺序
     */
    public void setData(List<StickerItem> data) {
        // The list is kept, not copied, so later swaps change the caller's list too.
        mTextList = data == null ? new ArrayList<StickerItem>() : data;
        // Only a selection past the new end is cleared: with a selection of 3 and a new list of 2
        // items it becomes -1, while a selection of 1 on a new list of 3 keeps highlighting
        // whatever item now sits at index 1.
        if (mChoosePosition >= mTextList.size()) {
            mChoosePosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * No range check: -1 clears the highlight, and an index past the end highlights no row.
     */
    public void setChoosePosition(int position) {
        mChoosePosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The ItemTouchHelper sends drag moves from the callback to onItemMove.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(this)).attachToRecyclerView(recyclerView);
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_text_strip, parent, false);
        return new TextHolder(view);
    }

    @Override
    public void onBindViewHolder(final TextHolder holder, int position) {
        StickerItem item = mTextList.get(position);
        // Carriage returns and newlines become spaces so every text fits on one line, and "\r\n"
        // turns into two spaces.
        String text = item.getText() == null ? "" : item.getText().replace("\r", " ").replace("\n", " ");
        holder.mText.setText(text);
        // Only the chosen row gets the highlight colour and shows its delete button.
        boolean chosen = position == mChoosePosition;
        holder.mText.setBackgroundColor(chosen ? 0xFF1D8CDA : 0x33FFFFFF);
        holder.mDelete.setVisibility(chosen ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is negative while the holder is being removed or is waiting
                // for layout, and such taps are ignored.
                int pos = holder.getAdapterPosition();
                if (pos < 0) {
                    return;
                }
                mChoosePosition = pos;
                // The full refresh rebinds every row, which removes the old highlight and delete
                // button.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onTextClick(pos);
                }
            }
        });
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Deleting only reports the position; the list and the selection stay unchanged
                // here.
                if (mListener != null && pos >= 0) {
                    mListener.onTextDeleteClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTextList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A move involving a position outside the list is dropped without notifying anyone.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= mTextList.size() || toPosition >= mTextList.size()) {
            return;
        }
        // A swap exchanges just the two items, which for neighbouring positions is the same as
        // moving one of them.
        Collections.swap(mTextList, fromPosition, toPosition);
        // The selection follows its item: with row 2 chosen, a move from 2 to 3 selects 3, and
        // with row 3 chosen the same move selects 2.
        if (mChoosePosition == fromPosition) {
            mChoosePosition = toPosition;
        } else if (mChoosePosition == toPosition) {
            mChoosePosition = fromPosition;
        }
        notifyItemMoved(fromPosition, toPosition);
        if (mListener != null) {
            mListener.onTextSwapCallback(mTextList, fromPosition, toPosition);
        }
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        TextView mText;
        ImageView mDelete;

        TextHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.tv_strip_text);
            mDelete = itemView.findViewById(R.id.iv_strip_text_delete);
        }
    }
}
