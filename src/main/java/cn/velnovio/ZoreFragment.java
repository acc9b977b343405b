/*
 * Shows banners above a two-column staggered grid of templates and pages through the templates as
 * the user scrolls. onActivityCreated sends the banner request and the page 1 request side by
 * side. Both answers go to the same adapter, in whatever order they arrive. Scrolling down to the
 * grid's end asks for the page after mPage; mLoading keeps one request in flight, and mHasMore
 * stops paging after an empty page. Taps come back through ModelClickListener: a template opens
 * its detail by tid, and a banner opens its url in a web screen.
 */
package cn.velnovio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velnovio.dataitem.BannerData;
import cn.velnovio.dataitem.ModelPreviewsData;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.newmodeledit.NewPostDetailActivity;
import cn.velnovio.view.adapter.ZoreFragmentAdapter;
import cn.velnovio.web.MyWebActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class tab: banners over a two-column staggered grid of templates, a page more each time the
 * grid is scrolled to its end. A tap on a template opens its detail.
 */
public class ZoreFragment extends Fragment implements ZoreFragmentAdapter.ModelClickListener {
    /**
     * The host screen; onAttach casts the context to it, so the fragment must be hosted by an
     * Activity.
     */
    private Activity mContext;
    private RecyclerView mRecyclerView;
    private ZoreFragmentAdapter mAdapter;
    /**
     * Every template loaded so far; page 1 clears it, and the adapter is given this same list
     * after every page.
     */
    private List<ModelPreviewsData.DataBean> mModelData = new ArrayList<>();
    /**
     * Last page that loaded successfully; a failed page leaves it unchanged, so the next scroll
     * asks for that same page again.
     */
    private int mPage = 1;
    /**
     * Set when a request starts and cleared in all three callbacks, so a scroll during a request
     * starts no second one.
     */
    private boolean mLoading;
    /**
     * Turns false after a page with no items; nothing in this class sets it back to true.
     */
    private boolean mHasMore = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zore, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.zore_recycler);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new ZoreFragmentAdapter();
        mAdapter.setModelClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                // Example: mPage is 2 and the user scrolls down until the grid cannot move
                // further, so page 3 is requested; if it comes back empty, mHasMore turns false
                // and later scrolls request nothing.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !mLoading && mHasMore) {
                    loadTemplates(mPage + 1);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBanner();
        loadTemplates(1);
    }

    private void loadBanner() {
        OkHttpUtil.postSubmitForm("https://api.service.example/api/tem/classBanner", new HashMap<String, String>(), new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean fromCache) {
                try {
                    BannerData bannerData = new Gson().fromJson(body, BannerData.class);
                    // "1".equals gives false on a null status, so a bad answer is dropped without
                    // an exception.
                    if ("1".equals(bannerData.getStatus()) && bannerData.getData() != null) {
                        List<String> imageUrls = new ArrayList<>();
                        // Image urls are added in the same order as the beans, so index i of one
                        // list matches index i of the other.
                        for (BannerData.DataBean bean : bannerData.getData()) {
                            imageUrls.add(bean.getPic_url());
                        }
                        mAdapter.setBannerData(imageUrls, bannerData.getData(), mContext);
                        // The header is bound only once templates exist; a later bind shows them.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String url, String errorMsg) {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Page 1 replaces the list, later pages append; an empty page ends the paging.
     */
    private void loadTemplates(final int page) {
        mLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        OkHttpUtil.postSubmitForm("https://api.service.example/api/tem/classTemplates", params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean fromCache) {
                mLoading = false;
                try {
                    ModelPreviewsData data = new Gson().fromJson(body, ModelPreviewsData.class);
                    if ("1".equals(data.getStatus()) && data.getData() != null) {
                        if (page == 1) {
                            mModelData.clear();
                        }
                        // An empty page still counts as loaded: mPage moves to it and the adapter
                        // is rebound with the unchanged list.
                        mHasMore = data.getData().size() > 0;
                        mModelData.addAll(data.getData());
                        // Only a good answer moves mPage forward.
                        mPage = page;
                        mAdapter.setModelData(mModelData, mContext);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                mLoading = false;
            }

            @Override
            public void onError() {
                mLoading = false;
            }
        });
    }

    @Override
    public void onModelClick(ModelPreviewsData.DataBean data) {
        // Null items and end cells open nothing.
        if (data == null || data.isLast_one()) {
            return;
        }
        Intent intent = new Intent(mContext, NewPostDetailActivity.class);
        intent.putExtra("tid", data.getTid());
        startActivity(intent);
    }

    @Override
    public void onBannerClick(String url) {
        Intent intent = new Intent(mContext, MyWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
