/*
 * Runs a WeChat-based sign-in screen. Once the user ticks the agreement box and taps the login
 * row, the social SDK fetches the user's platform profile, and the listener sends it to the
 * backend login form. The profile fields are kept in activity fields so the response handler can
 * either pass them to the phone-binding screen or record the openid as the current account. On
 * success the session is written to the "login" preferences, the push registration id and any
 * pending keyword id are posted, and the app config request runs last; that request's response
 * handler closes the screen. The other buttons leave, switch to the account login screen, or open
 * the user agreement.
 */
package cn.velnovio.mine.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.velnovio.R;
import cn.velnovio.dataitem.AppConfigData;
import cn.velnovio.dataitem.BackData;
import cn.velnovio.dataitem.UserRegData;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.utils.PreferenceModel;
import cn.velnovio.web.UserAgreementActivity;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginActivity extends AppCompatActivity implements View.OnClickListener {


    private boolean isAutoLogin = true;
    /**
     * Preferences file "login". It holds the session fields written after a successful login, the
     * banner flags and the config values.
     */
    private SharedPreferences mSharedPre;
    /**
     * Preferences file "lunch". It is only read here, for a pending "key_words_id".
     */
    private SharedPreferences preferences;

    /**
     * Must be checked before the third-party login request may start.
     */
    private CheckBox check_box;


    /**
     * Receives the result of the getPlatformInfo call made in onClick.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Map<String, String> requestParams = new HashMap<>();
            // Only WeChat results are handled; a result from any other platform completes without
            // effect.
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                requestParams.put("type", "wx");
                // Copies the eight expected keys, so each get below returns a string, which is
                // empty when the SDK left that key out.
                addParams(requestParams, data);
                // Kept in fields because the network callback in thirdLogin reads them later, for
                // the current account and for the phone-binding extras.
                uid = requestParams.get("uid");
                iconurl = requestParams.get("iconurl");
                name = requestParams.get("name");
                openid = requestParams.get("openid");
                gender = requestParams.get("gender");
                // An openid already marked as logged out stops here with a toast, and no request
                // is sent.
                if (PreferenceModel.isLoginOutWithAccount(ThirdLoginActivity.this, openid)) {
                    Toast.makeText(ThirdLoginActivity.this, "该账号已注销", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    thirdLogin(requestParams);
                }
            }
        }

        // Failure and cancel only show a toast; no request is made and the screen stays open.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Filled by onComplete before thirdLogin runs; they are still null if no WeChat profile has
     * arrived yet.
     */
    private String uid;
    private String iconurl;
    private String name;
    private String openid;
    private String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_login);
        setView();
        // Both preference files are only used from callbacks that fire after a click, so opening
        // them after setView is early enough.
        mSharedPre = getSharedPreferences("login", MODE_PRIVATE);
        preferences = getSharedPreferences("lunch", MODE_PRIVATE);

    }

    private void setView() {
        check_box = findViewById(R.id.check_box);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_wechat_login).setOnClickListener(this);
        findViewById(R.id.third_login).setOnClickListener(this);
        findViewById(R.id.tv_photo_login).setOnClickListener(this);
        findViewById(R.id.rl_xieyi).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_wechat_login: {
                // Switches to the account login screen and closes this one, so Back does not
                // return here.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
            break;
            case R.id.third_login: {
                // Without consent the login stops at a toast before any SDK call.
                if (!check_box.isChecked()) {
                    Toast.makeText(this, "请先勾选同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                //调用umeng获取信息

                UMShareAPI.get(this).getPlatformInfo(ThirdLoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
            }
            break;
            case R.id.rl_xieyi: {
                // Opens the agreement on top of this screen, which stays in place for when the
                // user comes back.
                Intent intentUser = new Intent(this, UserAgreementActivity.class);
                startActivity(intentUser);
            }
            default:
                break;
        }
    }


    /**
     * 添加参数
     */
    private void addParams(Map<String, String> requestParams, Map<String, String> data) {
        addParam(requestParams, data, "uid");
        addParam(requestParams, data, "openid");
        addParam(requestParams, data, "accessToken");
        addParam(requestParams, data, "refreshToken");
        addParam(requestParams, data, "expiration");
        addParam(requestParams, data, "iconurl");
        addParam(requestParams, data, "name");
        addParam(requestParams, data, "gender");
    }

    /**
     * Puts data's value for key into requestParams, or an empty string when the key is absent or
     * maps to null, so every expected field is sent. For example, if data lacks "refreshToken",
     * the form still carries refreshToken with an empty value.
     */
    private void addParam(Map<String, String> requestParams, Map<String, String> data, String key) {
        if (data.get(key) != null) {
            requestParams.put(key, data.get(key));
        } else {
            requestParams.put(key, "");
        }
    }

    /**
     * 第三方登陆绑定
     */
    private void thirdLogin(Map<String, String> requestParams) {
        // Status "1" means the login succeeded. Status "1001" means a phone number must be bound
        // first. Any other status leaves the user on this screen; an unparsable body, a network
        // failure or an error also shows a toast.
        OkHttpUtil.postSubmitForm("https://api.app-backend.example/api/service/loginwithwechat", requestParams, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean ifCache) {

                // Stays null if parsing throws; in that case the toast shows and neither branch
                // below runs.
                BackData back = null;
                try {
                    back = new Gson().fromJson(body, BackData.class);
                } catch (Exception e) {
                    Toast.makeText(ThirdLoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                // A body that parses but has no status matches neither branch.
                if (back != null && "1".equals(back.getStatus())) {
                    // Records the openid from the WeChat profile as the logged-in account.
                    PreferenceModel.setCurrentLoginAccount(ThirdLoginActivity.this, openid);
                    //登录成功，将用户信息保存
                    Toast.makeText(getApplicationContext(), back.getInfo(), Toast.LENGTH_SHORT).show();
                    // The same body is parsed a second time, into UserRegData, to read the user
                    // fields.
                    UserRegData userRegData = new Gson().fromJson(body, UserRegData.class);
                    UserRegData.DataBean dataBean = userRegData.getData();
                    SharedPreferences.Editor editor = mSharedPre.edit();
                    String user_id = dataBean.getUser_id();
                    String user_name = dataBean.getUsername();
                    String token = dataBean.getToken();
                    String user_icon = dataBean.getHeadimgurl();
                    String vip_status = dataBean.getVip_status();
                    String user_is_expire = dataBean.getVip_expiration();
                    // Marks the session as logged in and stores its fields; apply writes them
                    // asynchronously.
                    editor.putBoolean("login_status", true);
                    editor.putString("user_id", user_id);
                    editor.putString("user_name", user_name);
                    editor.putString("token", token);
                    editor.putString("user_icon", user_icon);
                    editor.putString("vip_status", vip_status);
                    editor.putString("user_is_expire", user_is_expire);
                    editor.apply();
                    // The request below and putKeyWord are fire-and-forget; their replies are
                    // ignored.
                    pushJiGuangId();


                    // Only a non-empty keyword id is sent.
                    String key_words_id = preferences.getString("key_words_id", "");
                    if (!TextUtils.isEmpty(key_words_id)) {
                        putKeyWord(preferences.getString("key_words_id", ""));
                    }
                    //如果是banner返回登陆
                    if (mSharedPre.getBoolean("banner_login", false)) {
                        mSharedPre.edit().putBoolean("banner_login", false).apply();
                        mSharedPre.edit().putBoolean("banner_is_login", true).apply();
                    }

                    // Runs last, because its response handler finishes this activity; until a
                    // config reply arrives the screen stays open.
                    getAPPConfig();
                } else if (back != null && "1001".equals(back.getStatus())) {
                    // Hands the phone-binding screen the type "login" and the five profile fields
                    // kept from onComplete, then closes this screen.
                    startActivity(new Intent(ThirdLoginActivity.this, BindPhoneActivity.class)
                            .putExtra("type", "login")
                            .putExtra("uid", uid)
                            .putExtra("iconurl", iconurl)
                            .putExtra("name", name)
                            .putExtra("openid", openid)
                            .putExtra("gender", gender));
                    finish();
                }
            }

            @Override
            public void onFailure(String url, String error) {
                Toast.makeText(ThirdLoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(ThirdLoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fetches the app configuration with an empty form.
     */
    private void getAPPConfig() {
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtil.postSubmitForm("https://api.app-backend.example/apiv2/config", map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean ifCache) {
                try {
                    AppConfigData appConfigData = new Gson().fromJson(body, AppConfigData.class);
                    // The status is compared with "1". A null status or null data throws here; the
                    // catch swallows it and all the writes below are skipped.
                    if (appConfigData.getStatus().equals(String.valueOf(1))) {

                        //小程序入口
                        mSharedPre.edit().putString("miniprogram_switch", appConfigData.getData().getMiniprogram_switch()).apply();
                        //草稿箱模式
                        mSharedPre.edit().putString("drafts_mode", appConfigData.getData().getDrafts_mode()).apply();
                        //通知
                        mSharedPre.edit().putString("notification_info", new Gson().toJson(appConfigData.getData())).apply();
                        // vip_research_config is stored as JSON of that sub-object alone, while
                        // config_data keeps the raw response body.
                        mSharedPre.edit().putString("vip_research_config", new Gson().toJson(appConfigData.getData().getVip_research_config())).apply();
                        mSharedPre.edit().putString("config_data", body).apply();
                    }
                } catch (Exception e) {

                }
                // Runs after both a successful parse and a swallowed error, so any response closes
                // the screen; failure and error leave it open.
                finish();

            }

            @Override
            public void onFailure(String url, String error) {

            }

            @Override
            public void onError() {

            }
        });
    }


    /**
     * Posts the stored keyword id as "keyword_id"; all three callbacks are empty, so the outcome
     * is ignored.
     */
    private void putKeyWord(String key_id) {
        Map<String, String> map = new HashMap<>();
        map.put("keyword_id", key_id);
        OkHttpUtil.postSubmitForm("https://api.app-backend.example/api/Keyword/setKw", map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean ifCache) {

            }

            @Override
            public void onFailure(String url, String error) {

            }

            @Override
            public void onError() {

            }
        });


    }

    /**
     * Posts the JPush registration id as "regID" so the backend can link this device to the user;
     * the response is ignored.
     */
    private void pushJiGuangId() {


        HashMap<String, String> parms = new HashMap<>();

        parms.put("regID", JPushInterface.getRegistrationID(getApplicationContext()));

        OkHttpUtil.postSubmitForm("https://api.app-backend.example/api/user/bindJgID", parms, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String body, boolean ifCache) {

            }

            @Override
            public void onFailure(String url, String error) {

            }

            @Override
            public void onError() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the social SDK so a pending authorization can complete and
        // reach umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
