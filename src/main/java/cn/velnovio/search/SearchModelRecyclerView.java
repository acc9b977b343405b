/*
 * Lists search results in a two-column staggered grid, with one extra full-width empty-result row
 * at the top whenever no item is a real template, that is, when every item is flagged last_one or
 * the list is empty. setModelData copies the list and decides mShowEmpty, and the adapter shifts
 * positions by one while that row is shown. A template tile opens the detail screen with its tid;
 * a last_one tile shows a fixed image and opens feedback, or login when the user is logged out.
 */
package cn.velnovio.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnovio.R;
import cn.velnovio.dataitem.SearchData;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.newmodeledit.NewPostDetailActivity;
import cn.velnovio.utils.DensityUtil;
import cn.velnovio.view.FixHeightImageView;
import cn.velnovio.web.FeedbackActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：两列瀑布流；一张真实模板都没有时先显示一行空结果提示；last_one 项是末尾的反馈入口
 */
public class SearchModelRecyclerView extends RecyclerView {

    /**
     * View type of the full-width empty-result row.
     */
    private static final int EMPTY = 1;
    /**
     * View type of a result tile, used for both templates and the last_one tile.
     */
    private static final int MODEL = 2;

    /**
     * Owned copy of the results, refilled by setModelData.
     */
    private final List<SearchData.DataBean> mData = new ArrayList<>();
    /**
     * True when mData holds no item that is not last_one; the empty row is then shown at position
     * 0.
     */
    private boolean mShowEmpty;

    public SearchModelRecyclerView(Context context) {
        super(context);
        init();
    }

    public SearchModelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchModelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        setAdapter(new SearchAdapter());
    }

    /**
     * Shows the whole list given (all pages loaded so far), replacing what was shown.
     */
    public void setModelData(List<SearchData.DataBean> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Example: an empty list gives true and one row; [last_one] gives true and two rows, the
        // empty row and then the feedback tile; [template, last_one] gives false and two tiles.
        mShowEmpty = true;
        for (SearchData.DataBean bean : mData) {
            if (!bean.isLast_one()) {
                mShowEmpty = false;
                break;
            }
        }
        // A full reload, because the whole list is replaced rather than appended.
        getAdapter().notifyDataSetChanged();
    }

    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Only position 0 can be the empty row, and only while mShowEmpty is set.
            return mShowEmpty && position == 0 ? EMPTY : MODEL;
        }

        @Override
        public int getItemCount() {
            // While the empty row is shown there is one more row than there are items.
            return mData.size() + (mShowEmpty ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == EMPTY) {
                return new EmptyHolder(inflater.inflate(R.layout.item_search_empty, parent, false));
            }
            return new ModelHolder(inflater.inflate(R.layout.itemlayout_model, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (holder instanceof EmptyHolder) {
                // The empty row spans both columns.
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
                return;
            }
            // Positions are shifted back by one while the empty row takes position 0.
            final SearchData.DataBean bean = mData.get(mShowEmpty ? position - 1 : position);
            final ModelHolder modelHolder = (ModelHolder) holder;
            final Context context = holder.itemView.getContext();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                // A 5dp margin on every side gives 10dp between neighbouring tiles.
                int side = DensityUtil.dip2px(context, 5);
                ((StaggeredGridLayoutManager.LayoutParams) params).setMargins(side, side, side, side);
            }
            // Preview sizes must be integer strings; anything else makes Integer.valueOf throw
            // NumberFormatException during the bind.
            int width = Integer.valueOf(bean.getPreview_size().getWidth());
            int height = Integer.valueOf(bean.getPreview_size().getHeight());
            // Half the preview size goes to the image view and to Glide's override; for example,
            // 600x900 becomes 300x450.
            modelHolder.modelView.setFixWH(width / 2, height / 2);
            modelHolder.textView.setText(bean.getT_name());
            if (bean.isLast_one()) {
                Glide.with(context).load(R.mipmap.highlightedbtn_pre_highlighted).into(modelHolder.modelView);
                modelHolder.vipView.setVisibility(View.GONE);
            } else {
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.placeholder_templet)
                        .fitCenter().override(width / 2, height / 2);
                Glide.with(context).load(bean.getPreview_url()).apply(options).into(modelHolder.modelView);
                // An is_free of "1" hides the VIP badge; any other value, including null, shows
                // it.
                modelHolder.vipView.setVisibility("1".equals(bean.getIs_free()) ? View.GONE : View.VISIBLE);
            }
            // A new listener on each bind captures this row's bean, so a recycled tile opens the
            // item it now shows.
            modelHolder.modelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isLast_one()) {
                        // The tile at the end asks for the missing template through feedback,
                        // which needs a logged-in user.
                        boolean login = context.getSharedPreferences("login", Context.MODE_PRIVATE)
                                .getBoolean("login_status", false);
                        if (login) {
                            context.startActivity(new Intent(context, FeedbackActivity.class));
                        } else {
                            LoginUtil.startLogin(context);
                        }
                    } else {
                        // The detail screen receives the template id as the "tid" extra.
                        Intent intent = new Intent(context, NewPostDetailActivity.class);
                        intent.putExtra("tid", bean.getTid());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    private static class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ModelHolder extends RecyclerView.ViewHolder {
        private FixHeightImageView modelView;
        private TextView textView;
        private ImageView vipView;

        ModelHolder(View itemView) {
            super(itemView);
            modelView = itemView.findViewById(R.id.model_item_image);
            textView = itemView.findViewById(R.id.model_item_text);
            vipView = itemView.findViewById(R.id.model_item_vip);
        }
    }
}
