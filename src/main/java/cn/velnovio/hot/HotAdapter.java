/*
 * Feeds a RecyclerView with scene items. setData swaps in a list and redraws everything, and
 * onBindViewHolder loads each picture with Glide into a rounded image and sets the title. A tap
 * starts BannerJumpActivity with the scene title as the "title" extra. A null list counts as
 * empty.
 */
package cn.velnovio.hot;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velnovio.BannerJumpActivity;
import cn.velnovio.R;
import cn.velnovio.dataitem.HotData;
import cn.velnovio.utils.DensityUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 首页“热门场景”横向列表：每个场景一张图和名称，点击打开该场景的模板列表
 */
public class HotAdapter extends RecyclerView.Adapter<HotAdapter.HotHolder> {

    /**
     * The list is held by reference and not copied. It is null until setData runs, and
     * getItemCount then reports zero, so binding never reads it.
     */
    private List<HotData.DataBean> mData;

    public void setData(List<HotData.DataBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public HotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_scene, parent, false));
    }

    @Override
    public void onBindViewHolder(HotHolder holder, int position) {
        final HotData.DataBean bean = mData.get(position);
        final Context context = holder.itemView.getContext();
        // The 8 dp corner radius is converted to pixels through DensityUtil on each bind, so the
        // rounding follows the screen density.
        holder.imageView.setCornerRadius(DensityUtil.dip2px(context, 8));
        Glide.with(context).load(bean.getPic_url())
                .apply(new RequestOptions().placeholder(R.mipmap.placeholder_templet).centerCrop())
                .into(holder.imageView);
        holder.titleView.setText(bean.getTitle());
        // The listener is set again on every bind because holders are recycled. bean and context
        // are captured as finals, so a tap opens the scene that was bound at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BannerJumpActivity.class);
                intent.putExtra("title", bean.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class HotHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageView;
        private TextView titleView;

        HotHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_hot_image);
            titleView = itemView.findViewById(R.id.tv_hot_title);
        }
    }
}
