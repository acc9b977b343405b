/*
 * Two-column staggered grid of templates that owns its adapter and a copy of the list.
 * setModelData replaces the list and the optional designer icon and name. When either is present,
 * position 0 becomes a full-width header and every template moves down by one. Each template cell
 * keeps the ratio of its preview size, shows a badge unless the template is free, and opens the
 * detail screen with its tid. A last_one item shows a fixed end image and does nothing on tap.
 */
package cn.velnovio.view.textselect;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnovio.R;
import cn.velnovio.dataitem.JumpData;
import cn.velnovio.newmodeledit.NewPostDetailActivity;
import cn.velnovio.utils.DensityUtil;
import cn.velnovio.view.FixHeightImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板两列瀑布流：有设计师信息时顶部一行显示头像和名字；last_one 项是列表末尾的“到底了”图块；
 * 点击模板打开模板详情
 */
public class DesignerModelRecyclerView extends RecyclerView {

    /**
     * View types for the adapter; HEADER appears only at position 0.
     */
    private static final int HEADER = 1;
    private static final int MODEL = 2;

    /**
     * The adapter reads this list, and only setModelData fills it.
     */
    private final List<JumpData.DataBean> mData = new ArrayList<>();
    private String mUserIcon;
    private String mUserName;

    public DesignerModelRecyclerView(Context context) {
        super(context);
        init();
    }

    public DesignerModelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DesignerModelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        setAdapter(new ModelAdapter());
    }

    /**
     * Shows the whole list given (every page loaded so far). With no icon and no name the header
     * row is left out.
     */
    public void setModelData(List<JumpData.DataBean> data, String userIcon, String userName) {
        // The caller's list is copied, so later changes to it show only after the next call.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mUserIcon = userIcon;
        mUserName = userName;
        // The whole list is rebound, because the header can appear or disappear along with the
        // data.
        getAdapter().notifyDataSetChanged();
    }

    private boolean hasHeader() {
        // A null or empty icon or name counts as missing; either one alone is enough for a header.
        return !TextUtils.isEmpty(mUserIcon) || !TextUtils.isEmpty(mUserName);
    }

    private class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return hasHeader() && position == 0 ? HEADER : MODEL;
        }

        @Override
        public int getItemCount() {
            // For example, 10 templates with a header give 11 rows.
            return mData.size() + (hasHeader() ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == HEADER) {
                return new HeaderHolder(inflater.inflate(R.layout.item_designer_header, parent, false));
            }
            return new ModelHolder(inflater.inflate(R.layout.itemlayout_model, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Context context = holder.itemView.getContext();
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (holder instanceof HeaderHolder) {
                HeaderHolder header = (HeaderHolder) holder;
                // The header spans both columns.
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
                Glide.with(context).load(mUserIcon).apply(RequestOptions.circleCropTransform()).into(header.iconView);
                header.nameView.setText(mUserName);
                return;
            }
            // With a header, position 3 maps to template 2.
            final JumpData.DataBean bean = mData.get(hasHeader() ? position - 1 : position);
            ModelHolder modelHolder = (ModelHolder) holder;
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                // Margins of 5 dp on every side leave 10 dp between neighbouring cells, and they
                // are set again on each bind.
                int side = DensityUtil.dip2px(context, 5);
                ((StaggeredGridLayoutManager.LayoutParams) params).setMargins(side, side, side, side);
            }
            // The preview width and height arrive as strings and must be decimal integers, or
            // Integer.valueOf throws.
            int width = Integer.valueOf(bean.getPreview_size().getWidth());
            int height = Integer.valueOf(bean.getPreview_size().getHeight());
            // Halving keeps the ratio: a 750 by 1334 preview gives 375 by 667, and
            // FixHeightImageView sizes the cell before the image loads.
            modelHolder.modelView.setFixWH(width / 2, height / 2);
            modelHolder.textView.setText(bean.getT_name());
            if (bean.isLast_one()) {
                Glide.with(context).load(R.mipmap.highlightedbtn_pre_highlighted).into(modelHolder.modelView);
                modelHolder.vipView.setVisibility(View.GONE);
                // Holders are reused, so a click listener left by a template must be cleared here.
                modelHolder.modelView.setOnClickListener(null);
                return;
            }
            // override makes Glide load the image at the halved size.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.placeholder_templet)
                    .fitCenter().override(width / 2, height / 2);
            Glide.with(context).load(bean.getPreview_url()).apply(options).into(modelHolder.modelView);
            // Only "1" counts as free; any other value, null included, shows the badge.
            modelHolder.vipView.setVisibility("1".equals(bean.getIs_free()) ? View.GONE : View.VISIBLE);
            modelHolder.modelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewPostDetailActivity.class);
                    // The detail screen gets the template id under the extra "tid".
                    intent.putExtra("tid", bean.getTid());
                    context.startActivity(intent);
                }
            });
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        HeaderHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_designer_icon);
            nameView = itemView.findViewById(R.id.tv_designer_name);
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
