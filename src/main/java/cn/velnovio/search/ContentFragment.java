/*
 * Shows paged search results for the keyword stored in the "history_key_word" preferences and lets
 * the user load more pages or open feedback. load posts the keyword and page number, then the
 * response handler appends results to dataBeans and hands the whole list to the recycler view, or
 * shows the empty view when nothing has loaded. The page counter is shared by onLoadmore, which
 * advances it, onFailure, which steps it back, and onHiddenChanged, onResume and setRefresh, which
 * reset it to 1. Views are bound in onCreateView and preferences and the list are created in
 * onActivityCreated, so load must not run before both.
 */
package cn.velnovio.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velnovio.R;
import cn.velnovio.dataitem.SearchData;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.web.FeedbackActivity;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果展示页
 */
public class ContentFragment extends Fragment implements OnLoadmoreListener, View.OnClickListener {
    private SearchModelRecyclerView modelRecycleView;
    /**
     * Kept from onAttach so LoginUtil can start the login screen from onClick.
     */
    private Activity activity;
    private List<SearchData.DataBean> dataBeans;
    /**
     * Last page requested; load-more asks for the next one and pages start at 1.
     */
    private int page = 1;//页数
    private SharedPreferences mKeyWordPreference;
    private SmartRefreshLayout mRefreshView;
    private View mEmptyView;
    private ProgressDialog mWaitDialog;
    private SharedPreferences mSharedPre;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_content, container, false);
        modelRecycleView = (SearchModelRecyclerView) view.findViewById(R.id.rv_model);
        mRefreshView = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoad);
        mEmptyView = view.findViewById(R.id.empty_view);
        view.findViewById(R.id.tv_feedback).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataBeans = new ArrayList<>();
        mSharedPre = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        mKeyWordPreference = getContext().getSharedPreferences("history_key_word",
                Context.MODE_PRIVATE);
        // Only load-more is enabled; restarting from page 1 goes through setRefresh or becoming
        // visible.
        mRefreshView.setEnableRefresh(false);
        mRefreshView.setOnLoadmoreListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Becoming visible starts a fresh search: the list is emptied and page 1 is fetched
            // behind the wait dialog.
            dataBeans.clear();
            showDialog();
            page = 1;
            load(page);
        }else {
            // The empty view is hidden so it does not linger when the fragment is shown again
            // before results arrive.
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (modelRecycleView != null) {
            modelRecycleView.scrollToPosition(0);
            // Restarts from page 1 and, while results are showing, reloads it so that the list
            // matches the page counter.
            page = 1;
            if (!isHidden()) {
                load(page);
            }
        }

    }

    /**
     * 加载
     *
     * @param page 页数
     */
    private void load(final int page) {
        // The keyword is read on every call, so a newly stored search word takes effect on the
        // next request.
        String key_word = mKeyWordPreference.getString("key_word", "");
        Map<String, String> params = new HashMap<>();
        params.put("search_word", key_word);
        params.put("page", String.valueOf(page));

        OkHttpUtil.postSubmitForm("https://api.service.example/api/Search", params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean fromCache) {

                hideDialog();
                // Each response closes a running load-more so the footer stops spinning whether or
                // not the body parses.
                if (mRefreshView.isLoading()) {
                    mRefreshView.finishLoadmore();
                }

                try {

                    Gson gson = new Gson();
                    SearchData searchData = gson.fromJson(body, SearchData.class);
                    // A status other than "1" means no results; a body that fails to parse lands
                    // in the catch below.
                    if (searchData.getStatus().equals("1")) {
                        mEmptyView.setVisibility(View.GONE);
                        mRefreshView.setVisibility(View.VISIBLE);
                        // A page with fewer than 10 items gets a trailing entry flagged last_one
                        // with an empty name and a 1242x2208 preview size, e.g. 7 results become 8
                        // entries.
                        if (searchData.getData().size() < 10) {
                            SearchData.DataBean lastData = new SearchData.DataBean();
                            lastData.setLast_one(true);
                            SearchData.DataBean.PreviewSizeBean previewSize = new SearchData.DataBean.PreviewSizeBean();
                            previewSize.setWidth("1242");
                            previewSize.setHeight("2208");
                            lastData.setT_name("");
                            lastData.setPreview_size(previewSize);
                            searchData.getData().add(lastData);
                        }
                        // Page 1 replaces the list and later pages append; the full accumulated
                        // list is passed to the recycler view each time.
                        if (page == 1) {
                            dataBeans.clear();
                        }
                        dataBeans.addAll(searchData.getData());
                        modelRecycleView.setModelData(dataBeans);
                    }else {
                        // The empty view appears only when nothing has loaded yet, so a later page
                        // that fails keeps earlier results on screen.
                        if (dataBeans.size() == 0) {
                            mRefreshView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    if (dataBeans.size() == 0) {
                        mRefreshView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError() {
                // Network errors share the failure path with null url and message.
                onFailure(null, null);
            }

            @Override
            public void onFailure(String url, String msg) {
                // The dialog and the load-more state stop, and a failed page is asked for again.
                hideDialog();
                // Only a load-more advanced the counter, so only then is it stepped back, e.g. a
                // failed page 3 returns page to 2 and the next load-more asks for 3 again.
                if (mRefreshView.isLoading()) {
                    mRefreshView.finishLoadmore();
                    ContentFragment.this.page--;
                }
            }
        });


    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Pre-increment: the counter advances before the request, so onFailure can undo it.
        load(++page);
    }

    /**
     * Restarts the search from page 1 with the wait dialog shown and the list scrolled to the top.
     */
    public void setRefresh() {
        showDialog();
        modelRecycleView.smoothScrollToPosition(0);
        dataBeans.clear();
        page = 1;
        load(page);
    }

    private void showDialog() {
        try {
            // One dialog is created lazily and reused for every load.
            if (mWaitDialog == null) {
                mWaitDialog = new ProgressDialog(getContext());
            }
            mWaitDialog.show();
        }catch (Exception ignored){

        }
    }

    private void hideDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Feedback opens only when the "login" preferences mark the user as logged in; otherwise
        // login starts.
        if (mSharedPre.getBoolean("login_status", false)) {
            //进入反馈页面

            startActivity(new Intent(getContext(), FeedbackActivity.class));

        } else {
            LoginUtil.startLogin(activity);

        }
    }
}
