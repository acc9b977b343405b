package cn.velnovio.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnovio.R;
import cn.velnovio.dataitem.ModelPreviewsData;
import cn.velnovio.view.FixHeightImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 分类页的模板格子（不带顶部 banner）：预览图按一半尺寸占位，点击交给 ModelClickListener
 */
public class ZoreContentAdapter extends RecyclerView.Adapter<ZoreContentAdapter.ContentHolder> {

    private List<ModelPreviewsData.DataBean> mModelData;
    private ZoreFragmentAdapter.ModelClickListener mListener;

    public void setModelData(List<ModelPreviewsData.DataBean> modelData) {
        mModelData = modelData;
        notifyDataSetChanged();
    }

    public void setModelClickListener(ZoreFragmentAdapter.ModelClickListener listener) {
        mListener = listener;
    }

    @Override
    public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlayout_model, parent, false));
    }

    @Override
    public void onBindViewHolder(ContentHolder holder, int position) {
        final ModelPreviewsData.DataBean dataBean = mModelData.get(position);
        Context context = holder.modelView.getContext();
        int width = Integer.valueOf(dataBean.getPreview_size().getWidth());
        int height = Integer.valueOf(dataBean.getPreview_size().getHeight());
        holder.modelView.setFixWH(width / 2, height / 2);
        holder.textView.setText(dataBean.getT_name());
        if (dataBean.isLast_one()) {
            Glide.with(context).load(R.mipmap.highlightedbtn_pre_highlighted).into(holder.modelView);
            holder.vipView.setVisibility(View.GONE);
        } else {
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.placeholder_templet)
                    .fitCenter().override(width / 2, height / 2);
            Glide.with(context).load(dataBean.getPreview_url()).apply(options).into(holder.modelView);
            if ("1".equals(dataBean.getIs_ad())) {
                holder.vipView.setVisibility(View.VISIBLE);
                holder.vipView.setImageResource(R.mipmap.card_icon_ad);
            } else {
                holder.vipView.setVisibility("1".equals(dataBean.getIs_free()) ? View.GONE : View.VISIBLE);
            }
        }
        holder.modelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onModelClick(dataBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModelData == null ? 0 : mModelData.size();
    }

    static class ContentHolder extends RecyclerView.ViewHolder {
        private FixHeightImageView modelView;
        private TextView textView;
        private ImageView vipView;

        ContentHolder(View itemView) {
            super(itemView);
            modelView = itemView.findViewById(R.id.model_item_image);
            textView = itemView.findViewById(R.id.model_item_text);
            vipView = itemView.findViewById(R.id.model_item_vip);
        }
    }
}
