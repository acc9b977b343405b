package cn.velnovio.newmodeledit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnovio.R;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.view.FixHeightImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 模板详情：按 tid 取模板的预览图、名称和设计师，“立即使用”进入编辑器（未登录先登录）
 */
public class NewPostDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Comes from the intent's "tid" extra and may be null.
     */
    private String mTid;
    private FixHeightImageView mPreviewView;
    private TextView mNameView, mVipView, mDesignerNameView;
    private ImageView mDesignerIconView;
    private View mDesignerView;
    /**
     * These stay null until a successful answer arrives, and onClick passes them on as they are.
     */
    private String designer_id, designer_name, designer_icon_url;
    private String copyright_title, copyright_content, copyright_bt_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_detail);
        mTid = getIntent().getStringExtra("tid");
        mPreviewView = findViewById(R.id.detail_preview);
        mNameView = findViewById(R.id.detail_name);
        mVipView = findViewById(R.id.detail_vip);
        mDesignerView = findViewById(R.id.detail_designer);
        mDesignerIconView = findViewById(R.id.detail_designer_icon);
        mDesignerNameView = findViewById(R.id.detail_designer_name);
        findViewById(R.id.detail_back).setOnClickListener(this);
        findViewById(R.id.detail_use).setOnClickListener(this);
        mDesignerView.setOnClickListener(this);
        // Requested once, when the activity is created.
        getDetail();
    }

    private void getDetail() {
        // Without a tid no request is sent, and the page keeps its layout defaults.
        if (mTid == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("tid", mTid);
        OkHttpUtil.postSubmitForm("https://api.service.example/api/tem/detail", params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean fromCache) {
                try {
                    JSONObject json = new JSONObject(body);
                    // Any other status does nothing, and a failure or error callback is ignored
                    // too.
                    if ("1".equals(json.optString("status"))) {
                        showDetail(json.getJSONObject("data"));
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

    private void showDetail(JSONObject data) throws Exception {
        mNameView.setText(data.optString("t_name"));
        // Only "1" hides the VIP label, so a missing or different value shows it.
        mVipView.setVisibility("1".equals(data.optString("is_free")) ? View.GONE : View.VISIBLE);
        // preview_size is optional. Integer.parseInt throws on text such as "750.0"; the exception
        // ends showDetail at this step and is caught in onResponse, so the preview and designer
        // row stay unset while the name and label are already shown.
        JSONObject size = data.optJSONObject("preview_size");
        if (size != null) {
            mPreviewView.setFixWH(Integer.parseInt(size.getString("width")), Integer.parseInt(size.getString("height")));
        }
        Glide.with(this).load(data.optString("preview_url"))
                .apply(new RequestOptions().placeholder(R.mipmap.placeholder_templet).fitCenter())
                .into(mPreviewView);
        // The null fallback makes a missing key give null instead of an empty string.
        designer_id = data.optString("designer_id", null);
        designer_name = data.optString("designer_name", null);
        designer_icon_url = data.optString("designer_icon_url", null);
        copyright_title = data.optString("copyright_title", null);
        copyright_content = data.optString("copyright_content", null);
        copyright_bt_text = data.optString("copyright_bt_text", null);
        // The designer row is made visible only when designer_id is non-empty.
        if (!TextUtils.isEmpty(designer_id)) {
            mDesignerView.setVisibility(View.VISIBLE);
            mDesignerNameView.setText(designer_name);
            Glide.with(this).load(designer_icon_url).apply(RequestOptions.circleCropTransform()).into(mDesignerIconView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_back:
                finish();
                break;
            case R.id.detail_use:
                // The flag comes from the "login" preferences, and when it is absent the default
                // false sends the user to login.
                if (getSharedPreferences("login", MODE_PRIVATE).getBoolean("login_status", false)) {
                    Intent intent = new Intent(this, NewEditActivity.class);
                    // The editor receives the same tid, even when it is null.
                    intent.putExtra("tid", mTid);
                    startActivity(intent);
                } else {
                    LoginUtil.startLogin(this);
                }
                break;
            case R.id.detail_designer:
                Intent intent = new Intent(this, DesignerActivity.class);
                intent.putExtra("designer_id", designer_id);
                intent.putExtra("designer_name", designer_name);
                intent.putExtra("designer_icon_url", designer_icon_url);
                intent.putExtra("copyright_title", copyright_title);
                intent.putExtra("copyright_content", copyright_content);
                intent.putExtra("copyright_bt_text", copyright_bt_text);
                startActivity(intent);
                break;
        }
    }
}
