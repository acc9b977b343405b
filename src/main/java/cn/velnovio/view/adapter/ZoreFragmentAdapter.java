/*
 * Feeds a RecyclerView whose position 0 is a header and whose later positions are template preview
 * cards, so position p shows model entry p-1. The header holds an auto-playing image banner and a
 * vertical notification ticker. setModelData supplies the cards and the Activity used for login
 * and store launches. setBannerData supplies the banner images plus the "login" preferences the
 * header reads, and setModelClickListener supplies the card tap callback. Banner and ticker taps
 * share one login rule, then open a web page, VIP payment, a recommendation screen or the device's
 * app store, or else start login.
 */
package cn.velnovio.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnovio.BannerJumpActivity;
import cn.velnovio.R;
import cn.velnovio.dataitem.AppConfigData;
import cn.velnovio.dataitem.BannerData;
import cn.velnovio.dataitem.ModelPreviewsData;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.newmodeledit.editview.SampleAdapter03;
import cn.velnovio.utils.AppUtils;
import cn.velnovio.utils.DensityUtil;
import cn.velnovio.utils.MarketUtil;
import cn.velnovio.view.FixHeightImageView;
import cn.velnovio.web.MyWebActivity;
import cn.velnovio.web.PayVipActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.taobao.library.VerticalBannerView;
import com.umeng.socialize.utils.ContextUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ZoreFragmentAdapter extends RecyclerView.Adapter {
    /**
     * View type for position 0, the header; getItemViewType returns it only there and CONTENT
     * everywhere else.
     */
    private static final int TOP = 10;
    private static final int CONTENT = 11;
    private StaggeredGridLayoutManager mManager;
    private List<BannerData.DataBean> mBannerData;
    private List<String> mImageUrls;
    private List<ModelPreviewsData.DataBean> mModelData;
    private ZoreContentAdapter adapter;
    private SampleAdapter03 adapter03;
    private ModelClickListener mListener;
    /**
     * The "login" preferences, opened in setBannerData and read later for "notification_info",
     * "latest_code" and "login_status".
     */
    private SharedPreferences mSharedPre;
    /**
     * Status bar entries parsed in setTopData; setTopNotiFyData reads their count, so it must be
     * assigned before that method runs.
     */
    private List<AppConfigData.DataBean.StatusBarBean> status_bar;
    private String notificationInfo;
    /**
     * Ticker items rebuilt on each header bind; it is recreated before setTopNotiFyData appends to
     * it.
     */
    private List<AppConfigData.DataBean.StatusBarBean> datas03;
    private List<String> info;
    /**
     * Set only by setModelData, and used for login and store launches, so those taps depend on
     * setModelData having run first.
     */
    private Activity mContext;

    /**
     * Replaces the card list and redraws everything; the Activity stored here is what login and
     * app store launches use.
     */
    public void setModelData(List<ModelPreviewsData.DataBean> modelData, Activity context) {
        mModelData = modelData;
        mContext=context;
        notifyDataSetChanged();
    }

    public void setModelClickListener(ModelClickListener listener) {
        mListener = listener;
    }

    /**
     * Stores the banner inputs and caches the saved notification JSON, but triggers no redraw, so
     * the header shows them on its next bind.
     */
    public void setBannerData(List<String> imageUrls, List<BannerData.DataBean> bannerData, Context context) {
        mSharedPre=context.getSharedPreferences("login", Context.MODE_PRIVATE);
        notificationInfo=mSharedPre.getString("notification_info", "");
        mImageUrls=imageUrls;
        mBannerData = bannerData;
        info = new ArrayList<>();
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any other view type; getItemViewType only produces TOP or CONTENT.
        if (viewType == TOP) {
            return new TopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_zore_top_item_view, parent, false));
        } else if (viewType == CONTENT) {
            return new ModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlayout_model, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopHolder) {
            setTopData(holder);
        } else if (holder instanceof ModelViewHolder) {
            // Subtracts one because the header occupies adapter position 0, so adapter position 3
            // binds model entry 2.
            setContentHolder(holder, position - 1);

        }
    }

    private void setContentHolder(RecyclerView.ViewHolder holder, final int position) {
        ModelViewHolder modelHolder = (ModelViewHolder) holder;
        Context context = modelHolder.modelView.getContext();
        // The first two cards (model indexes 0 and 1) get a larger top margin than the rest.
        if (position == 0 || position == 1) {
            ((StaggeredGridLayoutManager.LayoutParams) modelHolder.itemView.getLayoutParams()).setMargins(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 5), 10);
        } else {
            ((StaggeredGridLayoutManager.LayoutParams) modelHolder.itemView.getLayoutParams()).setMargins(DensityUtil.dip2px(context, 5), 15, DensityUtil.dip2px(context, 5), 15);
        }
        if (mModelData != null) {
            // mModelData must hold at least position + 1 entries, which getItemCount guarantees by
            // reporting size + 1 rows.
            final ModelPreviewsData.DataBean dataBean = mModelData.get(position);


            // Preview sizes arrive as strings and must be numeric, or Integer.valueOf throws
            // NumberFormatException.
            int width = Integer.valueOf(dataBean.getPreview_size().getWidth());
            int height = Integer.valueOf(dataBean.getPreview_size().getHeight());
            // The card is laid out at half the preview size, e.g. 750 x 1334 becomes 375 x 667;
            // the same halved size is used as the Glide override below.
            modelHolder.modelView.setFixWH(width / 2, height / 2);
            // The entry flagged as last shows a fixed local image instead of a downloaded preview
            // and never shows a badge.
            if (dataBean.isLast_one()) {
                Glide.with(modelHolder.modelView.getContext()).load(R.mipmap.highlightedbtn_pre_highlighted).into(modelHolder.modelView);
                modelHolder.textView.setText(mModelData.get(position).getT_name());
                modelHolder.vipView.setVisibility(View.GONE);
            } else {
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.placeholder_templet).fitCenter().override(width / 2, height / 2);
                Glide.with(context).load(dataBean.getPreview_url()).apply(options).into(modelHolder.modelView);
                modelHolder.textView.setText(mModelData.get(position).getT_name());
                // Badge rules: is_ad "1" shows the ad icon; otherwise is_free "1" hides the badge
                // and any other value shows it.
                if (dataBean.getIs_ad().equals(String.valueOf(1))){
                    modelHolder.vipView.setVisibility(View.VISIBLE);
                    modelHolder.vipView.setImageResource(R.mipmap.card_icon_ad);
                }else {
                    if (dataBean.getIs_free().equals("1")) {
                        modelHolder.vipView.setVisibility(View.GONE);
                    } else {
                        modelHolder.vipView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Captures the bound entry, so the tap reports the item shown in this holder; a
            // listener must be set through setModelClickListener before any card is tapped.
            modelHolder.modelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onModelClick(dataBean);
                }
            });
        }
    }

    private class ModelViewHolder extends RecyclerView.ViewHolder {
        private FixHeightImageView modelView;
        private TextView textView;
        private ImageView vipView;

        public ModelViewHolder(View itemView) {
            super(itemView);
            modelView = (FixHeightImageView) itemView.findViewById(R.id.model_item_image);
            textView = (TextView) itemView.findViewById(R.id.model_item_text);
            vipView = (ImageView) itemView.findViewById(R.id.model_item_vip);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // With a GridLayoutManager, every position spans the full span count, so each row
            // holds one item.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    getItemViewType(position);
                    return gridManager.getSpanCount();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Adds one row for the header. With no model data the count is zero and even the header is
        // not shown; with 6 entries it is 7.
        return mModelData == null ? 0 : mModelData.size() + 1;
    }


    /**
     * Image loader for the header banner; createImageView builds each page and displayImage fills
     * it with Glide.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView, int width, int height) {
            // Nothing is loaded unless banner data has been set and is non-empty.
            if (mBannerData != null) {
                if (mBannerData.size() > 0) {
                    Glide.with(context).load(path.toString()).into(imageView);
                }
            }

        }

        @Override
        public ImageView createImageView(Context context, int width, int height) {
            RoundedImageView imageView = new RoundedImageView(context);
            // Rounds page corners by 9 dp, converted with the banner library's own density helper,
            // and lets each page fill its parent.
            imageView.setCornerRadius(com.youth.banner.DensityUtil.dip2px(context, 9.0F));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return imageView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TOP;
        }
        return CONTENT;
    }

    class TopHolder extends RecyclerView.ViewHolder {
        /**
         * mBanner is the auto-playing image carousel, banner_text the vertical notification
         * ticker, and mRlNotificationView the container hidden when no notice remains.
         */
        private Banner mBanner;
        private VerticalBannerView banner_text;
        private RelativeLayout mRlNotificationView;


        public TopHolder(View itemView) {
            super(itemView);
            mBanner = itemView.findViewById(R.id.banner);
            banner_text = itemView.findViewById(R.id.banner_text);
            mRlNotificationView = itemView.findViewById(R.id.rl_notification_view);
        }
    }

    private void setTopData(final RecyclerView.ViewHolder holder) {
        final TopHolder topHolder = (TopHolder) holder;
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) topHolder.itemView.getLayoutParams();
        // The header spans every column of the staggered grid; the cast requires the RecyclerView
        // to use a StaggeredGridLayoutManager.
        layoutParams.setFullSpan(true);
        // The header is filled in only after setBannerData has run.
        if (mBannerData != null) {
            try {
                Gson gson = new Gson();
                // Parses the cached notification JSON; any exception from parsing or from a
                // missing list lands in the catch below, and the image banner is still configured
                // afterwards.
                status_bar = gson.fromJson(notificationInfo, AppConfigData.DataBean.class).getStatus_bar();
                if (status_bar.size() == 0) {
                    topHolder.mRlNotificationView.setVisibility(View.GONE);
                } else {
                    datas03 = new ArrayList<>();
                    // A single status entry is added twice by setTopNotiFyData, so the ticker gets
                    // two items; with several entries each unseen one is added once.
                    if (status_bar.size()==1){
                        setTopNotiFyData(status_bar.get(0));
                    }else{
                        for (int i = 0; i <status_bar.size(); i++) {
                            setTopNotiFyData(status_bar.get(i));
                        }
                    }

                    // If every entry was filtered out as already seen, the bar is hidden.
                    topHolder.mRlNotificationView.setVisibility(datas03.size() == 0 ? View.GONE : View.VISIBLE);
                    adapter03 = new SampleAdapter03(datas03);
                    topHolder.banner_text.setAdapter(adapter03);
                    topHolder.banner_text.start();
                    adapter03.setOnItemClickListener(new SampleAdapter03.OnItemClickListener() {
                        @Override
                        public void onItemClick(AppConfigData.DataBean.StatusBarBean info) {
                            // Ticker taps go through the same per-type login check as banner taps.
                            notificationInfoClick( info, topHolder);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            topHolder.mBanner.isCreateIndicator(true);
            topHolder.mBanner.setIndicatorGravity(Gravity.BOTTOM);
            topHolder.mBanner.setImageLoader(new GlideImageLoader());
            topHolder.mBanner.setOffscreenPageLimit(0);
            topHolder.mBanner.isAutoPlay(true);
            topHolder.mBanner.setViewPagerIsScroll(true);
            // Pages advance automatically every 3500 ms.
            topHolder.mBanner.setDelayTime(3500);
            topHolder.mBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(View view, int position) {
                    if (mBannerData == null || mBannerData.size() <= 0) {
                        return;
                    }
                    // Since && binds tighter than ||, this proceeds when need_login is "0", or
                    // when it is "1" and login_status is true; any other value, or "1" while
                    // logged out, starts login.
                    if (mBannerData.get(position).getNeed_login().equals(String.valueOf(0)) ||
                            mBannerData.get(position).getNeed_login().equals(String.valueOf(1)) && mSharedPre.getBoolean("login_status", false)) {
                        // Routing by type: "recommend" opens BannerJumpActivity with the title,
                        // "vip" opens PayVipActivity, "store" opens an app store, and any other
                        // type opens its URL in MyWebActivity only when the URL is non-empty.
                        if (mBannerData.get(position).getType().equals("recommend")) {
                            Intent intent = new Intent(topHolder.mBanner.getContext(), BannerJumpActivity.class);
                            intent.putExtra("title", mBannerData.get(position).getTitle());
                            topHolder.mBanner.getContext().startActivity(intent);
                        } else if (mBannerData.get(position).getType().equals("vip")) {
                            Intent intent = new Intent(topHolder.mBanner.getContext(), PayVipActivity.class);
                            topHolder.mBanner.getContext().startActivity(intent);
                        } else if (mBannerData.get(position).getType().equals("store")) {
                            goShop();
                        } else {

                            if (!TextUtils.isEmpty(mBannerData.get(position).getUrl())) {
                                Intent intent = new Intent(topHolder.mBanner.getContext(), MyWebActivity.class);
                                intent.putExtra("url", mBannerData.get(position).getUrl());
                                topHolder.mBanner.getContext().startActivity(intent);
                            }
                        }
                    } else {
                        LoginUtil.startLogin(mContext);
                    }
                }
            });

            topHolder.mBanner.setImages(mImageUrls);

            // start() is called last, after the loader, listener and image list are in place.
            topHolder.mBanner.start();

        }
    }

    /**
     * Skips an entry whose latest_code matches the stored "latest_code" (default "none"), so a
     * notice already marked as seen is not shown again.
     */
    private void setTopNotiFyData(AppConfigData.DataBean.StatusBarBean info) {
        String latest_code  = info.getLatest_code();
        if (!mSharedPre.getString("latest_code","none").equals(latest_code)){
            // With one status entry the item is added twice, e.g. one unseen notice yields a
            // two-item ticker list.
            if (status_bar.size()==1){
                datas03.add(info);
                datas03.add(info);
            }else{
                datas03.add(info);
            }
        }
    }

    /**
     * Each known type applies the same rule, need_login "0" or a logged-in user with need_login
     * "1", before launching its screen; otherwise login starts. Types other than web, vip, store
     * and recommend do nothing.
     */
    private void notificationInfoClick(AppConfigData.DataBean.StatusBarBean info,final TopHolder holder) {
        if (info.getType().equals("web")) {
            if (info.getNeed_login().equals("0") || (mSharedPre.getBoolean("login_status", false) && info.getNeed_login().equals("1"))) {
                Intent intent = new Intent(holder.mBanner.getContext(), MyWebActivity.class);
                intent.putExtra("url", info.getUrl());
                holder.mBanner.getContext().startActivity(intent);
            } else {
                LoginUtil.startLogin(mContext);
            }

        } else if (info.getType().equals("vip")) {
            if (info.getNeed_login().equals("0") || (mSharedPre.getBoolean("login_status", false) && info.getNeed_login().equals("1"))) {
                Intent intent = new Intent(holder.mBanner.getContext(), PayVipActivity.class);
                holder.mBanner.getContext().startActivity(intent);
            } else {
                LoginUtil.startLogin(mContext);
            }
        } else if (info.getType().equals("store")) {
            if (info.getNeed_login().equals("0") || (mSharedPre.getBoolean("login_status", false) && info.getNeed_login().equals("1"))) {
                goShop();
            } else {
                LoginUtil.startLogin(mContext);
            }
        } else if (info.getType().equals("recommend")) {
            if (info.getNeed_login().equals("0") || (mSharedPre.getBoolean("login_status", false) && info.getNeed_login().equals("1"))) {
                Intent intent = new Intent(holder.mBanner.getContext(), BannerJumpActivity.class);
                intent.putExtra("title", info.getTitle());
                holder.mBanner.getContext().startActivity(intent);
            } else {
                LoginUtil.startLogin(mContext);
            }

        }
    }
    private void goShop() {
        // Picks a vendor app store from the detected system string; the default case and any
        // exception both fall back to AppUtils.goAppShop with an empty third argument.
        String system = AppUtils.getSystem();
        try {
            switch (system) {
                case "sys_miui":
                    MarketUtil.toXiaoMi(mContext, ContextUtil.getPackageName());
                    break;
                case "sys_emui":
                    MarketUtil.toHuaWei(mContext, ContextUtil.getPackageName());
                    break;
                case "sys_flyme":
                    MarketUtil.toMeizu(mContext, ContextUtil.getPackageName());
                    break;
                default:
                    AppUtils.goAppShop(mContext, ContextUtil.getPackageName(), "");
                    break;
            }
        } catch (Exception e) {
            AppUtils.goAppShop(mContext, ContextUtil.getPackageName(), "");
        }
    }

    /**
     * Callback registered through setModelClickListener; in this class only onModelClick is
     * invoked, with the entry bound to the tapped card.
     */
    public interface ModelClickListener {
        void onModelClick(ModelPreviewsData.DataBean data);

        void onBannerClick(String url);
    }
}
