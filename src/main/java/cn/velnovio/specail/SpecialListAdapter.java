/*
 * Binds a list of specials into rows, and each row holds a title, a "more" link and its own
 * horizontal RecyclerView of templates. The outer adapter owns the list passed to setData. Each
 * row holder builds one inner TemplateAdapter once, and every bind only hands that row's template
 * list to it, so recycled rows reuse their inner list. Taps start activities: the "more" link
 * passes the special's title to BannerJumpActivity, and a template passes its tid to
 * NewPostDetailActivity.
 */
package cn.velnovio.specail;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velnovio.BannerJumpActivity;
import cn.velnovio.R;
import cn.velnovio.dataitem.SpecialListData;
import cn.velnovio.newmodeledit.NewPostDetailActivity;
import cn.velnovio.utils.DensityUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 首页专题列表：每个专题一行标题（“更多”打开该专题的全部模板）和一排横向模板（点击打开模板详情）
 */
public class SpecialListAdapter extends RecyclerView.Adapter<SpecialListAdapter.SpecialHolder> {

    /**
     * The list is held by reference, not copied. It stays null until setData is called, and
     * getItemCount reads that as zero rows.
     */
    private List<SpecialListData.DataBean> mData;

    public void setData(List<SpecialListData.DataBean> data) {
        mData = data;
        // Redraws every row, because no finer change is known. Each visible row's inner list is
        // then refilled by onBindViewHolder.
        notifyDataSetChanged();
    }

    @Override
    public SpecialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpecialHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_list, parent, false));
    }

    @Override
    public void onBindViewHolder(SpecialHolder holder, int position) {
        // position is always below getItemCount, so mData is non-null here.
        final SpecialListData.DataBean bean = mData.get(position);
        final Context context = holder.itemView.getContext();
        holder.titleView.setText(bean.getTitle());
        // A new listener is set on each bind and replaces the one from the row's earlier item, so
        // a recycled row opens the special it now shows.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BannerJumpActivity.class);
                // The title is the only extra passed, under the key "title".
                intent.putExtra("title", bean.getTitle());
                context.startActivity(intent);
            }
        });
        // Refills this row's inner list with the special's templates. The inner adapter keeps the
        // list by reference, so the row and the special's bean share it.
        holder.itemsAdapter.setData(bean.getTemplates());
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * The inner list is set up once per row view, with a horizontal LinearLayoutManager and its
     * own TemplateAdapter. Later binds only refill that adapter.
     */
    static class SpecialHolder extends RecyclerView.ViewHolder {
        private TextView titleView, moreView;
        private TemplateAdapter itemsAdapter;

        SpecialHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_special_title);
            moreView = itemView.findViewById(R.id.tv_special_more);
            RecyclerView items = itemView.findViewById(R.id.rv_special_items);
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            items.setLayoutManager(manager);
            // Nested scrolling is turned off, so drags on the inner list are not passed to the
            // outer scroll view as nested scrolls.
            items.setNestedScrollingEnabled(false);
            itemsAdapter = new TemplateAdapter();
            items.setAdapter(itemsAdapter);
        }
    }

    /**
     * One special's templates; a tap opens the template's detail page by its tid.
     */
    static class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {
        private List<SpecialListData.DataBean.TemplatesBean> mItems;

        /**
         * Works like the outer setData: null shows nothing, and the whole list is redrawn.
         */
        void setData(List<SpecialListData.DataBean.TemplatesBean> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_template, parent, false));
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position) {
            final SpecialListData.DataBean.TemplatesBean item = mItems.get(position);
            final Context context = holder.itemView.getContext();
            // The corner radius is set in pixels. At density 3, for example, 6 dp gives 6 * 3 +
            // 0.5 = 18.5, which truncates to 18 px.
            holder.imageView.setCornerRadius(DensityUtil.dip2px(context, 6));
            // Glide shows the placeholder while the preview loads and center-crops the result.
            // Loading into a view that already has a request replaces the earlier request, so a
            // recycled row does not show its old image.
            Glide.with(context).load(item.getPreview_url())
                    .apply(new RequestOptions().placeholder(R.mipmap.placeholder_templet).centerCrop())
                    .into(holder.imageView);
            holder.nameView.setText(item.getT_name());
            // Replaced on every bind, like the "more" listener, so a tap always uses the tid of
            // the item now shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewPostDetailActivity.class);
                    intent.putExtra("tid", item.getTid());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }
    }

    static class TemplateHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageView;
        private TextView nameView;

        TemplateHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_special_template);
            nameView = itemView.findViewById(R.id.tv_special_template);
        }
    }
}
