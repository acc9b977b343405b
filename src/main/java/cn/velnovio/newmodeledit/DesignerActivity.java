package cn.velnovio.newmodeledit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.velnovio.R;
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
 * 设计师专页
 **/
public class DesignerActivity extends AppCompatActivity implements View.OnClickListener, OnLoadmoreListener {

    /**
     * 上拉加载更多
     */
    private SmartRefreshLayout mRefreshView;

    private TextView action_right_text;
    private DesignerModelRecyclerView mRvContent;

    private String designer_id;
    private String copyright_title;
    private String copyright_content;
    private String copyright_bt_text;

    /**
     * Accumulates every page received; the whole list is handed to the recycler view after each
     * page, not just the new items.
     */
    private List<JumpData.DataBean> dataBeanList;

    /**
     * Page number sent with each request, raised by onLoadmore and lowered again on failure or
     * error.
     */
    private int page = 1;

    /**
     * Created lazily on the first tap and reused for later taps.
     */
    private Dialog mCopyrightDialog;

    private String userIcon;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer);

        initView();
        initData();
    }

    /**
     * 初始化UI控件
     */
    private void initView() {
        findViewById(R.id.action_left_image).setOnClickListener(this);
        findViewById(R.id.action_right_text).setOnClickListener(this);
        action_right_text = findViewById(R.id.action_right_text);

        mRefreshView = findViewById(R.id.swipeToLoad);
        mRvContent = findViewById(R.id.rv_content);

        // Pull-to-refresh is switched off, so the layout only raises load-more events, which go to
        // onLoadmore.
        mRvContent.setNestedScrollingEnabled(false);
        mRefreshView.setEnableRefresh(false);
        mRefreshView.setOnLoadmoreListener(this);
    }

    /**
     * 数据初始化操作
     */
    private void initData() {
        dataBeanList = new ArrayList<>();
        designer_id = getIntent().getStringExtra("designer_id");
        copyright_title = getIntent().getStringExtra("copyright_title");
        copyright_content = getIntent().getStringExtra("copyright_content");
        copyright_bt_text = getIntent().getStringExtra("copyright_bt_text");
        action_right_text.setText(copyright_bt_text);

        userIcon = getIntent().getStringExtra("designer_icon_url");
        userName = getIntent().getStringExtra("designer_name");

        // First request, sent with page still at its initial value of 1.
        getData(designer_id);
    }

    /**
     * 获取设计师模板列表
     *
     * @param designer_id 设计师ID
     */
    private void getData(String designer_id) {
        Map<String, String> param = new HashMap<>();
        param.put("designer_id", designer_id);
        param.put("page", String.valueOf(page));
        OkHttpUtil.postSubmitForm("https://templates.example/api/designer/templates", param, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data, boolean fromCache) {
                try {
                    // Stops the load-more spinner before parsing, so it stops even when the
                    // response is not usable.
                    if (mRefreshView.isLoading())
                        mRefreshView.finishLoadmore();
                    Gson gson = new Gson();
                    JumpData jumpData = gson.fromJson(data, JumpData.class);
                    // Only a status of "1" adds items; any other status leaves the list and view
                    // as they were.
                    if (jumpData.getStatus().equals(String.valueOf(1))) {
                        // 不足一页时在末尾追加一个占位项
                        if (jumpData.getData().size() < 10 && jumpData.getData().size() != 0) {
                            JumpData.DataBean lastItemBean = new JumpData.DataBean();
                            lastItemBean.setLast_one(true);
                            JumpData.DataBean.PreviewSizeBean lastPreviewSizeBean = new JumpData.DataBean.PreviewSizeBean();
                            lastPreviewSizeBean.setWidth("1242");
                            lastPreviewSizeBean.setHeight("2208");
                            lastItemBean.setT_name("");
                            lastItemBean.setPreview_size(lastPreviewSizeBean);
                            jumpData.getData().add(lastItemBean);
                        }
                        // New items go at the end, then the full list is passed along with the
                        // designer's icon URL and name.
                        dataBeanList.addAll(jumpData.getData());
                        mRvContent.setModelData(dataBeanList,userIcon,userName);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String url, String msg) {
                // The failed page is asked for again by the next load-more.
                if (mRefreshView.isLoading())
                    mRefreshView.finishLoadmore();
                page--;
            }

            // Handled the same way as onFailure: the spinner stops and the page counter steps
            // back.
            @Override
            public void onError() {
                if (mRefreshView.isLoading())
                    mRefreshView.finishLoadmore();
                page--;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_left_image:
                finish();
                break;
            case R.id.action_right_text:
                // Taps are ignored unless the title, content and button-text extras were all
                // supplied.
                if (copyright_bt_text != null && copyright_content != null && copyright_title != null)
                    showCopyrightDialog();
                break;
        }
    }

    /**
     * 查看版权说明
     */
    private void showCopyrightDialog() {
        // Title and content are set only here, at creation, so later shows reuse the texts from
        // the first build.
        if (mCopyrightDialog == null) {
            mCopyrightDialog = new Dialog(DesignerActivity.this, R.style.no_title_dialog);
            mCopyrightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mCopyrightDialog.setContentView(R.layout.dialog_copyright_layout);

            TextView tv_title = mCopyrightDialog.findViewById(R.id.tv_title);
            TextView tv_content = mCopyrightDialog.findViewById(R.id.tv_content);
            TextView tv_know = mCopyrightDialog.findViewById(R.id.tv_know);
            tv_title.setText(copyright_title);
            tv_content.setText(copyright_content);

            // The acknowledge button only dismisses the dialog, so the same instance can be shown
            // again.
            tv_know.setOnClickListener(view -> mCopyrightDialog.dismiss());
        }
        mCopyrightDialog.show();
    }

    @Override
    public void onLoadmore(final RefreshLayout refreshLayout) {
        // The page number advances before the request and is rolled back only when the request
        // fails. The first load uses page 1, from the field's initial value.
        page++;
        // Requests the new page for the same designer id read in initData.
        getData(designer_id);
    }
}
