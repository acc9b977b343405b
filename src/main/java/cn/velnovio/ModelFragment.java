/*
 * Drives a home screen fragment with a rotating image banner, a scrolling text notification strip,
 * a horizontal hot list and a paged special list with load-more. onActivityCreated opens four
 * SharedPreferences files and sets up the lists and banner. getData then uses stored register and
 * login timestamps and the show_secs wait to choose between fetching the banner now and showing
 * the cached banner while a background countdown fetches it later. Banner, notification-strip and
 * dialog clicks all go through setJumpBanner, which opens a screen or stores the target and starts
 * login; onResume replays that stored target after a login.
 */
package cn.velnovio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnovio.dataitem.AppConfigData;
import cn.velnovio.dataitem.HotData;
import cn.velnovio.dataitem.NewBannerData;
import cn.velnovio.dataitem.SpecialListData;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.hot.HotAdapter;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.newmodeledit.editview.SampleAdapter03;
import cn.velnovio.search.SearchActivity;
import cn.velnovio.specail.CustomScrollview;
import cn.velnovio.specail.HorizontalRecycleview;
import cn.velnovio.specail.SpecialListAdapter;
import cn.velnovio.utils.AppUtils;
import cn.velnovio.utils.DensityUtil;
import cn.velnovio.utils.MarketUtil;
import cn.velnovio.web.MyWebActivity;
import cn.velnovio.web.PayVipActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taobao.library.VerticalBannerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.ContextUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Handles its own view clicks and the refresh layout's refresh and load-more events. Refresh is
 * switched off in onActivityCreated, so load-more is the event the layout normally delivers.
 */
public class ModelFragment extends Fragment implements View.OnClickListener, OnRefreshListener, OnLoadmoreListener {

    private RelativeLayout mRlNotificationView;
    private VerticalBannerView banner_text;
    private HorizontalRecycleview mRvSpecial, mRvHot;
    private SmartRefreshLayout mRefreshView;
    private CustomScrollview mScrollVIew;
    /**
     * Set in onAttach by casting the attach context, so the host must be an Activity. It is used
     * for preferences, intents, dialogs and analytics.
     */
    private Activity mContext;
    private HotAdapter hotAdapter;
    private ImageView mIvBottom;
    private TextView mTvBottom;
    private SharedPreferences preferences;
    private SpecialListAdapter specialListAdapter;
    /**
     * One-based special-list page last asked for. onLoadmore raises it before the request,
     * getListData lowers it again when the request fails, and onRefresh resets it to 1.
     */
    private int mPage = 1;
    /**
     * Holds every special-list page loaded so far. The adapter receives this same list after each
     * page, and onRefresh empties it.
     */
    private List<SpecialListData.DataBean> dataBeanList;
    //banner类型
    private String mBannerType, mBannerUrl, mBannerTitle, mBannerNeedLogin;
    /**
     * Items behind the banner images, kept in the same order as imagesUrl, so a banner click
     * position indexes straight into this list.
     */
    private List<NewBannerData.DataBean.BBean> mBannerData;
    private Dialog mCeLueDialog, mWaitDialog;
    private Banner mBanner;
    /**
     * Created once in initBanner. setBannerData and getBanner clear and refill it in place rather
     * than replacing it.
     */
    private List<String> imagesUrl;
    /**
     * "LastLoginTime" file: startRegisterTime, startLoginTime, LoginTime, the cached banner JSON,
     * isLoginTimeComplete and the jump flag.
     */
    private SharedPreferences mLastTimePreferences;
    /**
     * mSharedPre is the "login" file (login_status, config_data, latest_code and the exit_login,
     * banner_login and banner_is_login flags). mMainPreferences is the "main" file (show_secs,
     * float_btn_config, from_button).
     */
    private SharedPreferences mSharedPre, mMainPreferences;
    //用户是否是今天第一次登录
    private String todayFirstLogin = "1", show_secs, float_btn_config;
    //停止登录倒计时
    private boolean stop;
    /**
     * Checked once per loop step by cutRegisterDown's thread, while stop plays the same part for
     * cutDown's thread.
     */
    private boolean mRegisterStop;
    /**
     * False from getData until the first onPause or a banner login in onResume; only while it is
     * true does onResume refetch for exit_login.
     */
    private boolean canTime;
    private List<AppConfigData.DataBean.StatusBarBean> status_bar;
    private SampleAdapter03 adapter03;
    /**
     * Rebuilt by setConfigData from status_bar and filled by setTopNotiFyData.
     */
    private List<AppConfigData.DataBean.StatusBarBean> datas03;
    private boolean mLoginStatus;
    /**
     * First T item of the last returning-user banner response; showCeLueDialog reads it for the
     * picture and click target.
     */
    private NewBannerData.DataBean.TBean tBean;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_model, container, false);
        mBanner = (Banner) inflate.findViewById(R.id.banner);
        mRlNotificationView = inflate.findViewById(R.id.rl_notification_view);
        banner_text = inflate.findViewById(R.id.banner_text);
        mRvHot = inflate.findViewById(R.id.rv_hot);
        mRvSpecial = inflate.findViewById(R.id.rv_special_list);
        mRefreshView = inflate.findViewById(R.id.refresh_view);
        mIvBottom = inflate.findViewById(R.id.iv_button);
        mScrollVIew = inflate.findViewById(R.id.scroll_view);
        mTvBottom = inflate.findViewById(R.id.tv_bottom);
        // Only the search area and the floating button get this fragment as listener; onClick
        // switches on these two ids.
        inflate.findViewById(R.id.rl_search).setOnClickListener(this);
        inflate.findViewById(R.id.iv_button).setOnClickListener(this);
        return inflate;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The four preference files must be opened here, before getData, which reads all of them.
        mLastTimePreferences = mContext.getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE);
        mSharedPre = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        preferences = mContext.getSharedPreferences("lunch", Context.MODE_PRIVATE);
        mMainPreferences = mContext.getSharedPreferences("main", Context.MODE_PRIVATE);
        dataBeanList = new ArrayList<>();

        // The layout manager refuses vertical scrolling, so vertical drags over the hot list are
        // left to the enclosing scroll view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        //设置RecyclerView 水平滚动
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvHot.setLayoutManager(linearLayoutManager);
        hotAdapter = new HotAdapter();
        mRvHot.setAdapter(hotAdapter);
        mRvHot.setNestedScrollingEnabled(false);

        // Default vertical orientation, but vertical scrolling is refused, so the special list
        // moves only with the outer scroll view.
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRvSpecial.setLayoutManager(linearLayoutManager2);
        specialListAdapter = new SpecialListAdapter();
        mRvSpecial.setAdapter(specialListAdapter);
        // Pull-to-refresh is off while load-more is on and fires by itself when the bottom is
        // reached, calling onLoadmore.
        mRefreshView.setEnableRefresh(false);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setEnableNestedScroll(false);
        mRefreshView.setOnLoadmoreListener(this);
        mRefreshView.setEnableAutoLoadmore(true);
        mScrollVIew.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A growing scrollY (content moving up) slides the floating button partly off the
                // right edge; any other change, including no change, slides it back.
                if (scrollY > oldScrollY) {
                    slideDown();
                } else {
                    slideUp();
                }
            }
        });
        // Both stop flags are cleared before getData can start a countdown thread, because a
        // thread exits as soon as it sees its flag true.
        stop = false;
        mRegisterStop = false;
        // initBanner must run before getData, since setBannerData and getBanner call clear on
        // imagesUrl, which initBanner creates.
        initBanner();
        getData();
    }

    private void slideUp() {
        // Any running animation is dropped before animating back to the resting position at
        // translationX 0.
        mIvBottom.clearAnimation();
        mIvBottom.animate().translationX(0f)
                .setDuration(200);
    }

    private void slideDown() {
        //获取自身的长宽高
        mIvBottom.clearAnimation();
        // The offset is half the width plus 4dp; if dip2px returns 12, a 120px-wide button moves
        // 60 + 12 = 72px to the right.
        mIvBottom.animate().translationX(mIvBottom.getWidth() / 2 + DensityUtil.dip2px(mIvBottom.getContext(), 4))
                .setDuration(200);
    }

    /**
     * Appends the page given by mPage to dataBeanList. An empty page beyond the first shows the
     * end footer and disables load-more. An empty first page changes nothing. finishLoadmore runs
     * before parsing, so the spinner stops even when the body is malformed; a page that fails is
     * given back to mPage, so the next load-more asks for it again.
     */
    private void getListData() {
        String url = "https://api-poster.example/apiv2/special/specialList";
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(mPage));
        OkHttpUtil.postSubmitForm(url, map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean fromCache) {
                mRefreshView.finishLoadmore();
                try {
                    SpecialListData specialListData = new Gson().fromJson(body, SpecialListData.class);
                    if (specialListData.getStatus() == 1) {
                        List<SpecialListData.DataBean> pageData = specialListData.getData();
                        if (pageData.size() > 0) {
                            dataBeanList.addAll(pageData);
                            // The whole accumulated list, not just the new page, is passed to the
                            // adapter each time.
                            specialListAdapter.setData(dataBeanList);
                        } else {
                            if (mPage > 1) {
                                mTvBottom.setVisibility(View.VISIBLE);
                                mRefreshView.setEnableLoadmore(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    mPage--;
                }
            }

            @Override
            public void onFailure(String url, String msg) {
                mRefreshView.finishLoadmore();
                mPage--;
            }

            @Override
            public void onError() {
                mRefreshView.finishLoadmore();
                mPage--;
            }
        });
    }

    /**
     * Fetches the hot list with an empty form. Only a status of 1 replaces the adapter data; parse
     * errors, failures and errors leave the current list as it is.
     */
    private void getHotData() {
        String url = "https://api-poster.example/apiv2/special/hotScene";
        Map<String, String> map = new HashMap<>();
        OkHttpUtil.postSubmitForm(url, map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean fromCache) {
                try {
                    HotData hotData = new Gson().fromJson(body, HotData.class);
                    if (hotData.getStatus() == 1) {
                        hotAdapter.setData(hotData.getData());
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(String url, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Picks how the banner is loaded, then always starts the config, hot-list and first
     * special-list requests. show_secs and float_btn_config are read from the main preferences
     * with defaults "10" and "0". setConfigData may overwrite both fields later.
     */
    private void getData() {
        canTime = false;
        show_secs = mMainPreferences.getString("show_secs", "10");
        float_btn_config = mMainPreferences.getString("float_btn_config", "0");
        long currentTimeMillis = System.currentTimeMillis();
        //注册的时间
        long startRegisterTime = mLastTimePreferences.getLong("startRegisterTime", 0);
        long startLoginTime = mLastTimePreferences.getLong("startLoginTime", 0);
        //注册延时
        long registerElapsedMs = currentTimeMillis - startRegisterTime;
        // The product is computed as an int in milliseconds. A startRegisterTime of 0, either
        // never stored or reset by onResume after a login, makes the elapsed time the whole epoch,
        // so this branch is taken.
        if (registerElapsedMs >= Integer.parseInt(show_secs) * 1000) {
            todayFirstLogin = isTodayFirstLogin();
            // "0" means LoginTime already holds today's date, so the login wait applies instead of
            // the plain fetch.
            if (todayFirstLogin.equals("0")) {
                long loginElapsedMs = currentTimeMillis - startLoginTime;
                if (loginElapsedMs >= Integer.parseInt(show_secs) * 1000) {
                    getBanner();
                } else {
                    // When the login countdown already finished, exit_login is set, so the
                    // getBanner response clears the flag instead of showing the dialog.
                    if (!mLastTimePreferences.getBoolean("isLoginTimeComplete", false)) {
                        // The cached banner is shown at once, and cutDown fetches the live one
                        // after the remaining seconds; with show_secs 10 and 3.2 s elapsed the
                        // wait is 10 - 3 = 7 seconds.
                        setBannerData();
                        //计时剩下的时间
                        cutDown((int) (Integer.parseInt(show_secs) - (loginElapsedMs / 1000)));
                    } else {
                        mSharedPre.edit().putBoolean("exit_login", true).apply();
                        getBanner();
                    }
                }
            } else {
                getBanner();
            }
        } else {
            // Worked case: show_secs "10" and a registration 4500 ms ago give 4500 < 10000, so
            // this branch runs and the countdown gets 10 - 4500/1000 = 6 seconds.
            setBannerData();
            //计时剩下的时间
            cutRegisterDown((int) (Integer.parseInt(show_secs) - (registerElapsedMs / 1000)));
        }
        getAPPConfig();
        getHotData();
        getListData();
    }

    /**
     * Shows the banner JSON cached by the last successful getBanner without any request; an empty
     * cache leaves the banner untouched.
     */
    private void setBannerData() {
        String banner = mLastTimePreferences.getString("banner", "");
        if (!TextUtils.isEmpty(banner)) {
            NewBannerData newBannerData = new Gson().fromJson(banner, NewBannerData.class);
            if (newBannerData.getStatus() == 1) {
                mBannerData = newBannerData.getData().getB();
                // Cleared and refilled in place, so each index lines up with mBannerData for click
                // handling.
                imagesUrl.clear();
                for (int i = 0; i < mBannerData.size(); i++) {
                    imagesUrl.add(mBannerData.get(i).getPic_url());
                }
                mBanner.setImages(imagesUrl);
                mBanner.start();
            }
        }
    }

    /**
     * A second call empties the existing list instead of replacing it, so the banner keeps the
     * same list instance.
     */
    private void initBanner() {
        if (imagesUrl != null) {
            imagesUrl.clear();
        } else {
            imagesUrl = new ArrayList<>();
        }
        mBanner.isCreateIndicator(true);
        //设置指示器位置
        mBanner.setIndicatorGravity(Gravity.BOTTOM);
        //设置自定义图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setOffscreenPageLimit(0);
        //设置是否可以自动轮播
        mBanner.isAutoPlay(true);
        mBanner.setViewPagerIsScroll(true);//设置是否可以拖动
        //设置轮播时间
        mBanner.setDelayTime(3500);
        //轮播图点击事件监听
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                // Clicks before any banner data is loaded are ignored; otherwise the position
                // picks the matching mBannerData item.
                if (mBannerData != null && mBannerData.size() > 0) {
                    setJumpBanner(mBannerData.get(position).getNeed_login(), mBannerData.get(position).getType(), mBannerData.get(position).getUrl(), mBannerData.get(position).getTitle());
                }
            }
        });
    }


    /**
     * Uses the config JSON cached under config_data in the login preferences when present, and
     * otherwise requests it. The fetched body is not written to the preferences here, so each call
     * without a cached copy goes to the network.
     */
    private void getAPPConfig() {
        String config_data = mSharedPre.getString("config_data", "");
        if (!TextUtils.isEmpty(config_data)) {
            try {
                AppConfigData appConfigData = new Gson().fromJson(config_data, AppConfigData.class);
                // The status arrives as a string and is compared with "1"; setConfigData repeats
                // the same check.
                if (appConfigData.getStatus().equals(String.valueOf(1))) {
                    setConfigData(appConfigData);
                }
            } catch (Exception e) {
            }
        } else {
            String url = "https://api-poster.example/apiv2/config";
            Map<String, String> map = new HashMap<>();
            OkHttpUtil.postSubmitForm(url, map, new OkHttpUtil.OnGetDataListener() {

                @Override
                public void onResponse(String url, String body, boolean fromCache) {
                    try {
                        AppConfigData appConfigData = new Gson().fromJson(body, AppConfigData.class);
                        setConfigData(appConfigData);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(String url, String msg) {

                }

                @Override
                public void onError() {

                }
            });
        }
    }

    private void setConfigData(AppConfigData appConfigData) {
        if (appConfigData.getStatus().equals(String.valueOf(1))) {
            try {
                status_bar = appConfigData.getData().getStatus_bar();
                // These overwrite the values getData read from preferences. getData's banner
                // decision has already run, but later countdown lengths in getBanner and onResume
                // and the dialog check use the new values.
                float_btn_config = appConfigData.getData().getFloat_btn_config();
                show_secs = appConfigData.getData().getShow_secs();
                // An empty status_bar hides the notification strip; a null one throws at size()
                // and ends in the catch below.
                if (status_bar.size() == 0) {
                    mRlNotificationView.setVisibility(View.GONE);
                } else {
                    mRlNotificationView.setVisibility(View.VISIBLE);
                    datas03 = new ArrayList<>();
                    // Both branches make the same call; the single-item case differs inside
                    // setTopNotiFyData, which then adds the item twice.
                    if (status_bar.size() == 1) {
                        setTopNotiFyData(status_bar.get(0));
                    } else {
                        for (int i = 0; i < status_bar.size(); i++) {
                            setTopNotiFyData(status_bar.get(i));
                        }
                    }
                    // A fresh adapter is built and the text banner restarted on every call; item
                    // clicks go through the same routing as banner clicks.
                    adapter03 = new SampleAdapter03(datas03);
                    banner_text.setAdapter(adapter03);
                    banner_text.start();
                    adapter03.setOnItemClickListener(new SampleAdapter03.OnItemClickListener() {
                        @Override
                        public void onItemClick(AppConfigData.DataBean.StatusBarBean statusBarBean) {
                            setJumpBanner(statusBarBean.getNeed_login(), statusBarBean.getType(), statusBarBean.getUrl(), statusBarBean.getTitle());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes a click by type: "web" opens MyWebActivity with url, "vip" opens PayVipActivity with
     * pay_url, "store" opens an app market, and "recommend" opens BannerJumpActivity with title.
     * Any other type does nothing. A target opens when need_login is null or "0", or when it is
     * "1" and login_status is true.
     */
    private void setJumpBanner(String need_login, String type, String url, String title) {
        // The target is stored before any check so onResume can replay it after login; a null type
        // still overwrites the stored one and then returns.
        mBannerNeedLogin = need_login;
        mBannerType = type;
        mBannerUrl = url;
        mBannerTitle = title;
        if (type == null) {
            return;
        }
        if (type.equals("web")) {
            // Example: need_login "1" with login_status false, or any value other than null, "0"
            // or "1", goes to the login branch.
            if (need_login == null || need_login.equals("0") || (mSharedPre.getBoolean("login_status", false) && need_login.equals("1"))) {
                Intent intent = new Intent(mContext, MyWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                // banner_login and jump are set before login starts; jump is what makes onResume
                // replay the stored target once banner_is_login is found true.
                mSharedPre.edit().putBoolean("banner_login", true).apply();
                mLastTimePreferences.edit().putBoolean("jump", true).apply();
                LoginUtil.startLogin(mContext);
            }
        } else if (type.equals("vip")) {
            if (need_login == null || need_login.equals("0") || (mSharedPre.getBoolean("login_status", false) && need_login.equals("1"))) {
                Intent intent = new Intent(mContext, PayVipActivity.class);
                intent.putExtra("pay_url", url);
                getContext().startActivity(intent);
            } else {
                mSharedPre.edit().putBoolean("banner_login", true).apply();
                mLastTimePreferences.edit().putBoolean("jump", true).apply();
                LoginUtil.startLogin(mContext);
            }
        } else if (type.equals("store")) {
            if (need_login == null || need_login.equals("0") || (mSharedPre.getBoolean("login_status", false) && need_login.equals("1"))) {
                goShop();
            } else {
                mSharedPre.edit().putBoolean("banner_login", true).apply();
                mLastTimePreferences.edit().putBoolean("jump", true).apply();
                LoginUtil.startLogin(mContext);
            }
        } else if (type.equals("recommend")) {
            if (need_login == null || need_login.equals("0") || (mSharedPre.getBoolean("login_status", false) && need_login.equals("1"))) {
                Intent intent = new Intent(mContext, BannerJumpActivity.class);
                intent.putExtra("title", title);
                mBanner.getContext().startActivity(intent);
            } else {
                mSharedPre.edit().putBoolean("banner_login", true).apply();
                mLastTimePreferences.edit().putBoolean("jump", true).apply();
                LoginUtil.startLogin(mContext);
            }
        }
    }

    /**
     * Adds the item only when its latest_code differs from the stored latest_code, which defaults
     * to "none". With exactly one status_bar item it is added twice, so datas03 then holds 0 or 2
     * entries; with several, each unmatched item is added once.
     */
    private void setTopNotiFyData(AppConfigData.DataBean.StatusBarBean statusBarBean) {
        String latest_code = statusBarBean.getLatest_code();
        String storedLatestCode = mSharedPre.getString("latest_code", "none");
        if (!storedLatestCode.equals(latest_code)) {
            if (status_bar.size() == 1) {
                datas03.add(statusBarBean);
                datas03.add(statusBarBean);
            } else {
                datas03.add(statusBarBean);
            }
        }
    }

    /**
     * Formats today as yyyy-MM-dd in the default time zone and compares it with the stored
     * LoginTime. The result is "0" when they match, and "1" otherwise, including when LoginTime
     * was never stored and the fixed past default is used.
     */
    private String isTodayFirstLogin() {
        String login_time = mLastTimePreferences.getString("LoginTime", "2017-04-08");
        SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd");
        String today=myFmt.format(new Date());
        if (login_time.equals(today)) {
            return "0";
        }
        return "1";
    }

    /**
     * Inner class, so it reads the fragment's mBannerData: an image is loaded only while banner
     * data is present, and each page view is a rounded image with 9dp corners filling its parent.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView, int width, int height) {
            if (mBannerData != null && mBannerData.size() > 0) {
                Glide.with(context).load(path.toString()).into(imageView);
            }
        }

        @Override
        public ImageView createImageView(Context context, int width, int height) {
            RoundedImageView roundedImageView = new RoundedImageView(context);
            roundedImageView.setCornerRadius(com.youth.banner.DensityUtil.dip2px(context, 9));
            roundedImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return roundedImageView;
        }
    }

    /**
     * Sends is_first from todayFirstLogin. A status of 1 caches the raw body under "banner" for
     * setBannerData and rebuilds the images, and then one of the two first-login branches below
     * runs.
     */
    private void getBanner() {
        // The list is cleared and filled in the callback, on the main thread. The Banner shares
        // this same list instance.
        String vip_status = mSharedPre.getString("vip_status", "");
        String url = "https://api-poster.example/apiv2/banner";
        Map<String, String> map = new HashMap<>();
        map.put("is_first", todayFirstLogin);
        OkHttpUtil.postSubmitForm(url, map, new OkHttpUtil.OnGetDataListener() {

            @Override
            public void onResponse(String url, String body, boolean fromCache) {
                try {
                    NewBannerData newBannerData = new Gson().fromJson(body, NewBannerData.class);
                    if (newBannerData.getStatus() == 1) {
                        mLastTimePreferences.edit().putString("banner", body).apply();
                        mBannerData = newBannerData.getData().getB();
                        imagesUrl.clear();
                        for (int i = 0; i < mBannerData.size(); i++) {
                            imagesUrl.add(mBannerData.get(i).getPic_url());
                        }
                        mBanner.setImages(imagesUrl);
                        mBanner.start();
                        // A first-time user restarts the register timer from now with the full
                        // show_secs; when it ends, cutRegisterDown sets "0" and calls getBanner
                        // again, so with show_secs 10 a second request with is_first=0 follows
                        // about 10 seconds later.
                        if (todayFirstLogin.equals(String.valueOf(1))) {
                            long currentTimeMillis = System.currentTimeMillis();
                            mLastTimePreferences.edit().putLong("startRegisterTime", currentTimeMillis).apply();
                            //延时倒计时，重新计算
                            cutRegisterDown(Integer.parseInt(show_secs));
                        } else {
                            // A returning user with at least one T item gets tBean set; exit_login
                            // suppresses the dialog once and is cleared, and otherwise the dialog
                            // appears only when float_btn_config is "1".
                            if (newBannerData.getData().getT().size() > 0) {
                                tBean = newBannerData.getData().getT().get(0);
                                if (mSharedPre.getBoolean("exit_login", false)) {
                                    mSharedPre.edit().putBoolean("exit_login", false).apply();
                                } else {
                                    if (float_btn_config.equals(String.valueOf(1))) {
                                        //延时弹框写在这里
                                        showCeLueDialog();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String url, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Builds a new dialog on each call, which an outside touch cannot dismiss; it needs tBean to
     * be set by getBanner first. The close icon dismisses it, and the image routes tBean through
     * setJumpBanner and then dismisses.
     */
    private void showCeLueDialog() {
        mCeLueDialog = new Dialog(mContext, R.style.mine_edit_dialog);
        mCeLueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCeLueDialog.setContentView(R.layout.dialog_celue_view);
        mCeLueDialog.setCanceledOnTouchOutside(false);
        ImageView imageView = mCeLueDialog.findViewById(R.id.iv_image);
        Glide.with(mContext).load(tBean.getPic_url()).into(imageView);
        mCeLueDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCeLueDialog.dismiss();
            }
        });
        mCeLueDialog.findViewById(R.id.iv_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setJumpBanner(tBean.getNeed_login(), tBean.getType(), tBean.getUrl(), tBean.getTitle());
                mCeLueDialog.dismiss();
            }
        });
        mCeLueDialog.show();
    }

    /**
     * Background countdown that waits the given seconds, then sets todayFirstLogin to "0" and
     * refetches the banner as a returning user. It stops early once mRegisterStop is true, which
     * onDestroy and a banner login in onResume both set. The check happens once per second, so
     * stopping can lag by up to one second. getBanner is called from this worker thread, not the
     * main thread.
     */
    private void cutRegisterDown(final int seconds) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = seconds; i >= 0; i--) {
                    //退出时，关闭计时器
                    if (mRegisterStop) {
                        return;
                    }
                    if (i == 0) {
                        todayFirstLogin = "0";
                        getBanner();
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Login countdown, stopped by stop instead of mRegisterStop. Before refetching it stores
     * isLoginTimeComplete, so later getData and onResume calls set exit_login and fetch at once
     * instead of waiting again. With seconds 3 it sleeps at i = 3, 2 and 1 and fetches at 0; a
     * negative value skips the loop, so nothing is fetched.
     */
    private void cutDown(final int seconds) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = seconds; i >= 0; i--) {
                    //退出时，关闭计时器
                    if (stop) {
                        return;
                    }
                    if (i == 0) {
                        mLastTimePreferences.edit().putBoolean("isLoginTimeComplete", true).apply();
                        todayFirstLogin = "0";
                        getBanner();
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * Joins the two ids into a tag; for example viewId 5 and id 2 give "android:switcher:5:2".
     */
    public String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取当前的时间
        long currentTimeMillis = System.currentTimeMillis();
        // banner_is_login is consumed once, so the login handling below runs a single time per set
        // flag.
        boolean bannerLogin = mSharedPre.getBoolean("banner_is_login", false);
        if (bannerLogin) {
            mSharedPre.edit().putBoolean("banner_is_login", false).apply();
            boolean jump = mLastTimePreferences.getBoolean("jump", false);
            if (jump) {
                mLastTimePreferences.edit().putBoolean("jump", false).apply();
                // Replays the target that setJumpBanner stored before starting login, now checked
                // against the updated login_status.
                setJumpBanner(mBannerNeedLogin, mBannerType, mBannerUrl, mBannerTitle);
            }
            // A login restarts the login timer from now and resets startRegisterTime to 0, so the
            // next getData skips the register wait.
            mLastTimePreferences.edit().putLong("startLoginTime", currentTimeMillis).apply();
            mLastTimePreferences.edit().putLong("startRegisterTime", 0).apply();
            canTime=true;
            // Ends any register countdown before a login countdown may start, so at most one of
            // the two waits keeps running here.
            mRegisterStop=true;
            boolean complete = mLastTimePreferences.getBoolean("isLoginTimeComplete", false);
            if (!complete) {
                cutDown(Integer.parseInt(show_secs));
            } else {
                //计时完成
                mSharedPre.edit().putBoolean("exit_login", true).apply();
                // The login wait already finished, so exit_login makes this fetch clear the flag
                // without showing the dialog.
                getBanner();
            }
        } else {
            // exit_login is set when a countdown finished during a previous session. getBanner
            // refetches and clears it without showing the dialog. On the first resume getData has
            // just fetched (canTime is still false), so a second fetch would show the dialog.
            boolean exit = mSharedPre.getBoolean("exit_login", false);
            if (exit && canTime) {
                getBanner();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running countdown threads see these flags at their next one-second check and exit
        // without fetching.
        stop = true;
        mRegisterStop = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From the first pause on, onResume may refetch when exit_login is set.
        canTime = true;
    }


    /**
     * Reports a banner click id with a form post; the response, failure and error are all ignored.
     */
    private void pushClickId(String id) {
        String url = "https://api-poster.example/api/banner/clickStat";
        Map<String, String> map = new HashMap<>();
        map.put("banner_id", id);
        OkHttpUtil.postSubmitForm(url, map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean fromCache) {

            }

            @Override
            public void onFailure(String url, String msg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Creates the progress dialog lazily once and reuses it; an exception thrown while showing it
     * is swallowed.
     */
    private void showDialog() {
        try {
            if (mWaitDialog == null) {
                mWaitDialog = new ProgressDialog(getContext());
            }
            mWaitDialog.show();
        } catch (Exception e) {
        }
    }

    private void hideDialog() {
        // Dismisses only a dialog that exists and is showing, so calling it first or twice does
        // nothing.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_button:
                // The analytics event is recorded before the login check, so it counts clicks from
                // logged-out users too.
                MobclickAgent.onEvent(mContext, "pay_button_click");
                boolean login_status = mSharedPre.getBoolean("login_status", false);
                if (login_status) {
                    // from_button is stored in the main preferences before PayVipActivity opens
                    // without a pay_url extra; logged-out users get the login screen instead.
                    mMainPreferences.edit().putBoolean("from_button", true).apply();
                    startActivity(new Intent(mContext, PayVipActivity.class));
                } else {
                    LoginUtil.startLogin(mContext);
                }
                break;
            case R.id.rl_search:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
        }
    }

    /**
     * The page number increases before the request; getListData rolls it back if the request fails.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        mPage++;
        getListData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resets paging and the list, then reruns all of getData, which includes the banner
        // decision and may start another countdown. The footer is hidden and load-more re-enabled
        // after that.
        mPage = 1;
        dataBeanList.clear();
        getData();
        mTvBottom.setVisibility(View.GONE);
        mRefreshView.setEnableLoadmore(true);
    }

    private void goShop() {
        // Chooses a market helper from the system string returned by AppUtils.getSystem. Any
        // exception, including a null system string reaching the switch, falls back to goAppShop
        // with an empty third argument.
        final String systemModel = AppUtils.getSystem();
        try {
            switch (systemModel) {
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
}
