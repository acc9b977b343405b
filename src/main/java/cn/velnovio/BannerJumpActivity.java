/*
 * Lists the templates of one topic, named by the "title" extra, in a grid that grows a page at a
 * time. onCreate wires the views and asks for page 1. Each load-more raises page and asks again,
 * and getData's callback appends the answer to dataBeanList and rebinds the whole list. A page of
 * fewer than 10 items turns load-more off and closes the list with an end cell built by lastItem.
 */
package cn.velnovio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.velnovio.dataitem.JumpData;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.view.textselect.DesignerModelRecyclerView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题页（banner、通知、热门场景、专题“更多”的 recommend 跳转）：按 title 分页加载该专题的模板，
 * 点击模板打开模板详情
 */
public class BannerJumpActivity extends AppCompatActivity implements OnLoadmoreListener {

    private SmartRefreshLayout mRefreshView;
    private DesignerModelRecyclerView mRvContent;
    private TextView mEmptyView;
    /**
     * Every page received so far, in order, plus the end cell once a short page arrives; the grid
     * is given the whole list on each bind.
     */
    private List<JumpData.DataBean> dataBeanList;
    private String mTitle;
    /**
     * Next page to ask for; it starts at 1 and only onLoadmore raises it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_jump);
        mTitle = getIntent().getStringExtra("title");
        dataBeanList = new ArrayList<>();
        ((TextView) findViewById(R.id.jump_title)).setText(mTitle);
        findViewById(R.id.jump_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyView = findViewById(R.id.jump_empty);
        mRefreshView = findViewById(R.id.jump_refresh);
        mRvContent = findViewById(R.id.jump_content);
        // Pull-to-refresh is off, so the layout serves only load-more at the bottom.
        mRefreshView.setEnableRefresh(false);
        mRefreshView.setOnLoadmoreListener(this);
        getData();
    }

    /**
     * Appends the page in {@code page}. A short page (fewer than 10) gets the end tile and stops
     * load-more; an empty first page shows the empty text.
     */
    private void getData() {
        Map<String, String> param = new HashMap<>();
        param.put("title", mTitle);
        param.put("page", String.valueOf(page));
        OkHttpUtil.postSubmitForm("https://api-poster.example/apiv2/special/templates", param, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data, boolean fromCache) {
                // The first request comes from onCreate, not from the layout, so there is no
                // load-more spinner to finish then.
                if (mRefreshView.isLoading()) {
                    mRefreshView.finishLoadmore();
                }
                try {
                    JumpData jumpData = new Gson().fromJson(data, JumpData.class);
                    // A null status or null list throws inside the try, so the answer is dropped
                    // and the list stays as it was.
                    if (jumpData.getStatus().equals("1")) {
                        List<JumpData.DataBean> list = jumpData.getData();
                        // Example: page 2 returns 4 items with 10 already listed, so load-more
                        // stops, the end cell is appended and the grid then holds 15 cells.
                        if (list.size() < 10) {
                            mRefreshView.setEnableLoadmore(false);
                            // An empty page 1 with nothing listed gets no end cell, so the list
                            // stays empty and the empty text shows.
                            if (list.size() != 0 || dataBeanList.size() != 0) {
                                list.add(lastItem());
                            }
                        }
                        dataBeanList.addAll(list);
                        mEmptyView.setVisibility(dataBeanList.isEmpty() ? View.VISIBLE : View.GONE);
                        mRvContent.setModelData(dataBeanList, null, null);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String url, String msg) {
                if (mRefreshView.isLoading()) {
                    mRefreshView.finishLoadmore();
                }
            }

            @Override
            public void onError() {
                if (mRefreshView.isLoading()) {
                    mRefreshView.finishLoadmore();
                }
            }
        });
    }

    /**
     * Builds the end cell locally: it is flagged last_one, has an empty name and a fixed preview
     * size so the grid can size it, and carries no tid or preview url.
     */
    private JumpData.DataBean lastItem() {
        JumpData.DataBean lastItemBean = new JumpData.DataBean();
        lastItemBean.setLast_one(true);
        JumpData.DataBean.PreviewSizeBean size = new JumpData.DataBean.PreviewSizeBean();
        size.setWidth("1242");
        size.setHeight("2208");
        lastItemBean.setT_name("");
        lastItemBean.setPreview_size(size);
        return lastItemBean;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The page is raised before the request, so the callback appends the following page.
        page++;
        getData();
    }
}
