/*
 * Backs the editor's photo strip. setData filters the incoming EditImageData list, and each bound
 * item shows its bitmap or loads its path with Glide. Taps go to the OnImageClickListener, with
 * the item's view in the template as anchor when it has one. mChoosePosition marks the selected
 * item, which gets a colored background and, for free images and QR items, a delete button. Drag
 * moves arrive through onItemMove, which swaps items, keeps the selection on the moved item and
 * reports the new order of template data.
 */
package cn.velnovio.modeledit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.velnovio.R;
import cn.velnovio.newmodeledit.EditImageData;
import cn.velnovio.newmodeledit.NewModelTmpViewData;
import cn.velnovio.newmodeledit.editview.qr.widget.CropLayout;
import cn.velnovio.newmodeledit.helper.SimpleItemTouchHelperCallback;
import cn.velnovio.newmodeledit.view.NewModelItemCoverView;
import cn.velnovio.newmodeledit.view.NewModelItemImageView;
import cn.velnovio.newmodeledit.view.NewModelLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑页底部的图片条：模板中可替换的图片、二维码和自由添加的图片。
 * 选中项带边框，自由图片和二维码可删除，长按拖动调整顺序。
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> implements SimpleItemTouchHelperCallback.ItemMoveAdapter {

    public interface OnImageClickListener {
        /**
         * @param anchor 模板中对应的图片区（自由图片为列表项本身）
         */
        void onImageClick(View anchor, int position);

        void onDeleteClick(int position);

        /**
         * 拖动换位后，按新顺序给出各项对应的模板数据（自由图片没有模板数据）
         */
        void onSwapCallback(List<NewModelTmpViewData.DataBean.ViewsBean> viewsBeans, int fromPosition, int toPosition);
    }

    /**
     * Replaced by setData and reordered in place by onItemMove. getmPhotoList returns this same
     * list, so callers see the swaps.
     */
    private List<EditImageData> mPhotoList = new ArrayList<>();
    /**
     * -1 means nothing is selected.
     */
    private int mChoosePosition = -1;
    private OnImageClickListener mListener;

    public void setOnImageClickListener(OnImageClickListener listener) {
        mListener = listener;
    }

    public List<EditImageData> getmPhotoList() {
        return mPhotoList;
    }

    /**
     * 去掉重复项和已从模板中删除的区域（其 view 已不在布局中）
     */
    public void setData(List<EditImageData> data) {
        List<EditImageData> list = new ArrayList<>();
        if (data != null) {
            for (EditImageData item : data) {
                // A null item, or one equal by equals to an item already kept, is skipped, so the
                // first occurrence wins.
                if (item == null || list.contains(item)) {
                    continue;
                }
                View view = item.getEditImageView();
                // An item whose view has been detached from its parent is dropped. Items with no
                // view at all are kept.
                if (view != null && view.getParent() == null) {
                    continue;
                }
                list.add(item);
            }
        }
        mPhotoList = list;
        // For example, a selection of 4 with a new list of 3 items resets to -1, while a selection
        // of 2 stays even if a different item now sits there.
        if (mChoosePosition >= mPhotoList.size()) {
            mChoosePosition = -1;
        }
        notifyDataSetChanged();
    }

    public void setChoosePosition(int position) {
        mChoosePosition = position;
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_photo_strip, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        EditImageData data = mPhotoList.get(position);
        // A live bitmap is shown directly. A null or recycled one falls back to loading the path,
        // since drawing a recycled bitmap fails.
        if (data.getBitmap() != null && !data.getBitmap().isRecycled()) {
            holder.mImage.setImageBitmap(data.getBitmap());
        } else {
            Glide.with(holder.mImage.getContext()).load(data.getPath()).into(holder.mImage);
        }
        boolean chosen = position == mChoosePosition;
        holder.itemView.setBackgroundColor(chosen ? 0xFF1D8CDA : 0x00000000);
        boolean deletable = "free_image".equals(data.getType()) || NewModelLayout.CATEGORY_QR.equals(data.getType());
        holder.mDelete.setVisibility(chosen && deletable ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from bind time, because drags
                // move items without rebinding. A negative value means the holder is no longer in
                // the list.
                int pos = holder.getAdapterPosition();
                if (mListener == null || pos < 0) {
                    return;
                }
                View anchor = mPhotoList.get(pos).getEditImageView();
                mListener.onImageClick(anchor != null ? anchor : v, pos);
            }
        });
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos >= 0) {
                    mListener.onDeleteClick(pos);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPhotoList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Out-of-range positions are ignored, so a stale drag event cannot throw.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= mPhotoList.size() || toPosition >= mPhotoList.size()) {
            return;
        }
        Collections.swap(mPhotoList, fromPosition, toPosition);
        // The selection follows the item it marked. For example, with the selection at 2, a drag
        // from 2 to 3 moves it to 3, and a drag from 3 to 2 also moves it to 3.
        if (mChoosePosition == fromPosition) {
            mChoosePosition = toPosition;
        } else if (mChoosePosition == toPosition) {
            mChoosePosition = fromPosition;
        }
        notifyItemMoved(fromPosition, toPosition);
        if (mListener != null) {
            // Items without template data are left out, so indexes in the reported list can differ
            // from strip positions, while fromPosition and toPosition remain strip positions.
            List<NewModelTmpViewData.DataBean.ViewsBean> beans = new ArrayList<>();
            for (EditImageData data : mPhotoList) {
                NewModelTmpViewData.DataBean.ViewsBean bean = viewsBeanOf(data);
                if (bean != null) {
                    beans.add(bean);
                }
            }
            mListener.onSwapCallback(beans, fromPosition, toPosition);
        }
    }

    /**
     * Takes the template data from whichever view type backs the item, falling back to the sticker
     * item. It returns null when neither applies.
     */
    private static NewModelTmpViewData.DataBean.ViewsBean viewsBeanOf(EditImageData data) {
        View view = data.getEditImageView();
        if (view instanceof NewModelItemImageView) {
            return ((NewModelItemImageView) view).getModelItemData();
        } else if (view instanceof NewModelItemCoverView) {
            return ((NewModelItemCoverView) view).getModelItemData();
        } else if (view instanceof CropLayout) {
            return ((CropLayout) view).getmData();
        } else if (data.getStickerItem() != null) {
            return data.getStickerItem().getViewData();
        }
        return null;
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        ImageView mDelete;

        PhotoHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.iv_strip_photo);
            mDelete = itemView.findViewById(R.id.iv_strip_photo_delete);
        }
    }
}
