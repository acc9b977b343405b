/*
 * Runs the login screen, with WeChat sign-in through the Umeng share library and phone sign-in
 * with an SMS code that the server may gate behind an image code. WeChat authorization hands
 * profile fields to umAuthListener, which passes them to thirdLogin; a typed SMS code reaches
 * onPutSuccess and then phoneLogin. Both success paths write the session into the "login"
 * preferences, register the push ID, submit any stored keyword, then call getAPPConfig, whose
 * response finishes the activity. Requesting a code goes through getVerification, which may open
 * the image-code dialog or start a 60 second countdown; the canGet flag is shared by these steps
 * so only one request runs at a time. Both login paths refuse to proceed until the agreement
 * checkbox is ticked.
 */
package cn.velnovio.mine.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;
import cn.velnovio.MainActivity;
import cn.velnovio.R;
import cn.velnovio.dataitem.AppConfigData;
import cn.velnovio.dataitem.BackData;
import cn.velnovio.dataitem.UserRegData;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.mine.login.data.SmsCodeData;
import cn.velnovio.utils.PreferenceModel;
import cn.velnovio.verifyeview.PhoneCode;
import cn.velnovio.web.UserAgreementActivity;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 登录页面Activity
 */
public class LoginActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener,PhoneCode.VerifyCodeInputListener{
    //微信名称
    private String name;
    //userId
    private String uid;
    //性别
    private String gender;
    //头像Url
    private String iconurl;
    /**
     * Filled, along with name, uid, gender and iconurl, from the WeChat authorization result. All
     * five are forwarded to BindPhoneActivity when the server asks for a phone number, and openid
     * is the account key for the cancelled-account check and the current-account record on the
     * WeChat path.
     */
    private String openid;
    /**
     * Code input widget; every phone-login failure path calls setVerifyFaild on it, and it reports
     * a finished code through onPutSuccess.
     */
    private PhoneCode phoneCode;

    private EditText mEtphone;
    private View mPhoneView;

    /**
     * The "login" file holds the session fields, the banner flags and the cached app config
     * written after login.
     */
    private SharedPreferences mSharedPre;
    /**
     * The "lunch" file is only read here, for the key_words_id value submitted after a successful
     * login.
     */
    private SharedPreferences preferences;
    private CheckBox check_box;
    private boolean isCheck;

    /**
     * Shows either the get-code label or the countdown text; its colour changes when the countdown
     * starts and again when it ends.
     */
    private TextView mTvGetVerify;
    /**
     * This view and the edit text below exist only after inputImageCodeDialog has built the dialog
     * once; before that they are null.
     */
    private ImageView mImageCodeView;
    private EditText mImageCodeEditText;
    private Dialog mInputCodeDialog;

    /**
     * Last image code typed in the dialog. It is sent as piccode and cleared when the countdown
     * ends or the server returns a status other than 1, 3 or 4.
     */
    private String picCode;
    /**
     * URL of the current image code, kept so a status 4 reply or a tap on the image can reload the
     * picture.
     */
    private String mCodeUrl;

    //友盟
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // Only a WeChat result is handled; any other platform reaches this method and does
        // nothing.
        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            Map<String, String> params = new HashMap<>();
            if (share_media.equals(SHARE_MEDIA.WEIXIN)){
                params.put("type","wx");
                // Copies eight known keys into params. A missing key becomes an empty string, so
                // the fields read back below are never null.
                addParams(params,map);
                uid = params.get("uid");
                iconurl = params.get("iconurl");
                name = params.get("name");
                openid = params.get("openid");
                gender = params.get("gender");
                //判断账号是否已注销
                if (PreferenceModel.isLoginOutWithAccount(LoginActivity.this,openid)){
                    Toast.makeText(LoginActivity.this,"该账号已注销",Toast.LENGTH_SHORT).show();
                }else {
                    thirdLogin(params);
                }

            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            // No state is changed here, so the WeChat button can simply be tapped again.
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Two separate preference files: "login" for session and config data, "lunch" for the
        // keyword id.
        mSharedPre = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        preferences = this.getSharedPreferences("lunch", Context.MODE_PRIVATE);
        mEtphone = (EditText) findViewById(R.id.et_phone);
        mPhoneView = findViewById(R.id.phone_view);
        mEtphone.setOnFocusChangeListener(this);
        check_box = (CheckBox) findViewById(R.id.check_box);
        findViewById(R.id.login_user_agreement_container).setOnClickListener(this);
        findViewById(R.id.login_we_chat_login).setOnClickListener(this);
        findViewById(R.id.rl_xieyi).setOnClickListener(this);
        // The PhoneCode listener is this activity, so a completed code arrives in onPutSuccess.
        phoneCode = (PhoneCode) findViewById(R.id.pc_1);
        phoneCode.setVerifyCodeInputListener(this);
        findViewById(R.id.login_close).setOnClickListener(this);
        mTvGetVerify = (TextView) findViewById(R.id.tv_get_verify);
        mTvGetVerify.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        //获取阅读时间
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can track this page's
        // session.
        MobclickAgent.onPause(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_close:
                // TextUtils.isEmpty also covers a missing extra, so equals is reached only with a
                // non-null string. When opened from LaunchActivity, closing goes on to
                // MainActivity instead of just finishing.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("from_class")) && (getIntent().getStringExtra("from_class").equals("LaunchActivity"))) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Applies the fade_out animation to the transition that finish starts.
                    overridePendingTransition(R.anim.fade_out,0);
                    finish();
                }
                break;
            case R.id.login_user_agreement_container:
                startActivity(new Intent(LoginActivity.this, UserAgreementActivity.class));

                break;
            case R.id.login_we_chat_login:
                // WeChat login is refused until the agreement box is ticked; no request is sent.
                if (!check_box.isChecked()){
                    Toast.makeText(this, "请先勾选同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Results come back through umAuthListener; onActivityResult must forward to
                // UMShareAPI for that to happen.
                UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.rl_xieyi:
                startActivity(new Intent(LoginActivity.this, UserAgreementActivity.class));
                break;
            case R.id.tv_get_verify:
                // canGet is a single gate against duplicate SMS requests. It is cleared here and
                // set back to true only when the phone number is empty, when the image code dialog
                // is cancelled, when the server returns a status other than 1, 3 or 4, when the
                // request fails or its reply cannot be read, or when the 60 second countdown ends.
                if (canGet){
                    canGet = false;
                    getVerification();
                }
                break;
        }
    }

    private boolean canGet = true;

    /**
     * Sends the SMS code request for the typed phone number, with any image code, and handles the
     * reply by status: 1 starts the countdown, 3 asks for an image code, 4 reloads the image,
     * anything else re-enables the button.
     */
    private void getVerification() {
        String phoneNumber = mEtphone.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, getString(R.string.phone_number), Toast.LENGTH_SHORT).show();
            canGet = true;
            return;
        }
        Map<String ,String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("action", "login");
        // On a first request picCode is null or empty, so piccode goes out as an empty string.
        if (!TextUtils.isEmpty(picCode)){
            params.put("piccode", picCode);
        } else {
            params.put("piccode", "");
        }
        String url = "https://api.service.example/api/service/sendsmscode";
        OkHttpUtil.postSubmitForm(url, params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // JSONObject.get returns the value as parsed, so this matches only when status
                    // arrives as the JSON string "1". A bare number is an Integer and never equals
                    // a String, so that reply takes the else branch.
                    if (jsonObject.get("status").equals(String.valueOf(1))){
                        // The image code dialog closes once the code is accepted. Only its cancel
                        // listener sets canGet back to true, so the countdown below keeps the
                        // button disabled.
                        if (mInputCodeDialog != null && mInputCodeDialog.isShowing()){
                            mInputCodeDialog.dismiss();
                        }
                        Toast.makeText(LoginActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                        // The colour marks the button as inactive; setText then runs the 60 second
                        // countdown that later restores it.
                        mTvGetVerify.setTextColor(Color.parseColor("#46566C"));
                        setText();
                    } else {
                        // Every status other than the string "1" is read again with Gson, so
                        // getStatus can be compared with the strings "3" and "4".
                        SmsCodeData smsCodeData = new Gson().fromJson(result, SmsCodeData.class);
                        // Status 3 opens the image code dialog and keeps canGet false. Cancelling
                        // the dialog is what allows another tap.
                        if (smsCodeData.getStatus().equals(String.valueOf(3))){
                            // inputImageCodeDialog also stores this URL, so both reload paths use
                            // the newest image.
                            mCodeUrl = smsCodeData.getData().getPicValidUrl();
                            inputImageCodeDialog(mCodeUrl);
                        } else if (smsCodeData.getStatus().equals(String.valueOf(4))){
                            Toast.makeText(LoginActivity.this, smsCodeData.getInfo(), Toast.LENGTH_SHORT).show();
                            // Status 4 assumes the dialog is already built. If it is not,
                            // mImageCodeEditText is null, the exception falls to the catch below,
                            // and the button is re-enabled.
                            mImageCodeEditText.setText("");
                            loadImage(mCodeUrl);
                        } else {
                            Toast.makeText(LoginActivity.this, smsCodeData.getInfo(), Toast.LENGTH_SHORT).show();
                            // Clearing picCode makes the next request go out with an empty
                            // piccode.
                            picCode = "";
                            canGet = true;
                        }
                    }
                } catch (Exception e) {
                    // Covers replies that are not JSON, a missing status or data field, and a null
                    // from the dialog fields.
                    canGet = true;
                }
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                canGet = true;
            }

            @Override
            public void onError() {
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                canGet = true;
            }
        });
    }

    /**
     * Builds the dialog on the first call only and reuses it, so the listeners are attached once.
     * Each call then stores the URL, clears the typed code, loads the image and shows the dialog.
     */
    private void inputImageCodeDialog(String url) {
        if (mInputCodeDialog == null) {
            mInputCodeDialog = new Dialog(this);
            mInputCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mInputCodeDialog.setContentView(R.layout.dialog_input_image_code);
            mInputCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only the user's cancel re-enables the get-code button; after a successful
                    // send the countdown does.
                    canGet = true;
                }
            });
            mImageCodeView = (ImageView) mInputCodeDialog.findViewById(R.id.login_image_code);
            mImageCodeEditText = (EditText) mInputCodeDialog.findViewById(R.id.login_image_code_edit);
            mInputCodeDialog.findViewById(R.id.my_image_code_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OK button calls getVerification directly, without the canGet gate, which
                    // stays false while the dialog is open. An empty entry shows a toast and sends
                    // nothing.
                    picCode = mImageCodeEditText.getText().toString();
                    if (!TextUtils.isEmpty(picCode)) {
                        getVerification();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.please_input_ver_code), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            mImageCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture fetches a fresh image from the same URL.
                    if (mCodeUrl != null){
                        loadImage(mCodeUrl);
                    }
                }
            });
        }
        mCodeUrl = url;
        // Clears any code typed for a previous image so a stale value is not sent with the new
        // one.
        mImageCodeEditText.setText("");
        loadImage(url);
        mInputCodeDialog.show();
    }

    /**
     * Blanks the image first, then downloads and decodes it on a new thread. downResponse returns
     * the response directly, and Android does not allow network I/O on the main thread.
     */
    private void loadImage(String url) {
        mImageCodeView.setImageBitmap(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = OkHttpUtil.downResponse(url);
                // A null response sends no message, so the image stays blank until the user taps
                // it again.
                if (response != null) {
                    InputStream is = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // The response is closed only after decoding, because the stream reads from
                    // its body.
                    response.close();
                    Message message = new Message();
                    // what 2 is the only value mHandler acts on. If decodeStream returns null, the
                    // image is simply set to null.
                    message.what = 2;
                    message.obj = bitmap;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Built while the activity is being constructed on the main thread, so its callback runs there
     * and may touch views. Returning false also lets Handler's own handleMessage run, which does
     * nothing for a plain Handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2){
                mImageCodeView.setImageBitmap((Bitmap) msg.obj);
            }
            return false;
        }
    });

    /**
     * Counts down on a background thread, posting each label to the UI thread and sleeping one
     * second between steps. The first label is 60 followed by get_again and the last is 1, about
     * 60 seconds in all. After that it clears picCode, sets canGet to true and restores the label
     * and white colour.
     */
    private void setText() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i > 0; i--) {
                    final int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvGetVerify.setText(finalI + getString(R.string.get_again));
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only skips the rest of that second's wait; the loop keeps
                        // going.
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picCode = "";
                        canGet = true;
                        mTvGetVerify.setText(getString(R.string.get_verify_code));
                        mTvGetVerify.setTextColor(getResources().getColor(R.color.white));
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Always writes all eight keys, so the server receives each field even when the platform left
     * it out.
     */
    private void addParams(Map<String,String> params, Map<String,String> map){
        addParam(params,map,"uid");
        addParam(params,map,"openid");
        addParam(params,map,"accessToken");
        addParam(params,map,"refreshToken");
        addParam(params,map,"expiration");
        addParam(params,map,"iconurl");
        addParam(params,map,"name");
        addParam(params,map,"gender");
    }

    /**
     * A key that is absent or mapped to null is stored as an empty string.
     */
    private void addParam(Map<String,String> params,Map<String,String> map,String key){
        if (map.get(key) != null){
            params.put(key,map.get(key));
        } else {
            params.put(key,"");
        }
    }

    /**
     * Posts the WeChat login. Status 1 stores the session; status 1001 sends the user to bind a
     * phone number and finishes. Any other status leaves the screen unchanged; a reply that cannot
     * be parsed or a failed request shows a toast.
     */
    private void thirdLogin(Map<String,String> params){
        String url="https://api.service.example/api/service/loginwithwechat";

        OkHttpUtil.postSubmitForm(url, params, new OkHttpUtil.OnGetDataListener() {

            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                // If Gson throws, backData stays null; after the toast neither branch below runs
                // and the screen stays as it is.
                BackData backData = null;
                try {
                    Gson mGson = new Gson();
                    backData = mGson.fromJson(result, BackData.class);
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                if (backData!=null&&"1".equals(backData.getStatus())) {
                    //登录、绑定成功
                    PreferenceModel.setCurrentLoginAccount(LoginActivity.this,openid);
                    // Asks the verification library to close its one-click login screen, since the
                    // user is now signed in.
                    JVerificationInterface.dismissLoginAuthActivity(true,null);

                    Toast.makeText(getApplicationContext(), backData.getInfo(), Toast.LENGTH_SHORT).show();
                    Gson gson = new Gson();
                    // The same reply is read a second time into UserRegData to get the session
                    // fields.
                    UserRegData userRegData = gson.fromJson(result, UserRegData.class);
                    UserRegData.DataBean data = userRegData.getData();
                    SharedPreferences.Editor edit = mSharedPre.edit();
                    String user_id = data.getUser_id();
                    String username = data.getUsername();
                    String token = data.getToken();
                    String headimgurl = data.getHeadimgurl();
                    String vip_status = data.getVip_status();
                    String vip_expiration = data.getVip_expiration();
                    // vip_expiration is stored under the key "user_is_expire"; other screens read
                    // these key names.
                    edit.putBoolean("login_status", true);
                    edit.putString("user_id",user_id);
                    edit.putString("user_name",username);
                    edit.putString("token",token);
                    edit.putString("user_icon",headimgurl);
                    edit.putString("vip_status",vip_status);
                    edit.putString("user_is_expire",vip_expiration);
                    edit.apply();
                    //推送极光
                    pushJiGuangId();
                    //提交留存关键词
                    if (!TextUtils.isEmpty(preferences.getString("key_words_id",""))){
                        // Only a non-empty key_words_id is submitted.
                        putKeyWord(preferences.getString("key_words_id",""));
                    }
                    //是否banner进入登录
                    if (mSharedPre.getBoolean("banner_login", false)){
                        mSharedPre.edit().putBoolean("banner_login", false).apply();
                        mSharedPre.edit().putBoolean("banner_is_login", true).apply();
                    }

                    // This activity closes only when the config request below gets a response.
                    getAPPConfig();
                } else if (backData!=null&&"1001".equals(backData.getStatus())) {
                    //需要绑定手机号
                    Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                    // Passes the WeChat profile on, with type "login", so BindPhoneActivity can
                    // finish registration; this screen then closes.
                    intent.putExtra("type", "login");
                    intent.putExtra("uid", uid);
                    intent.putExtra("iconurl", iconurl);
                    intent.putExtra("name", name);
                    intent.putExtra("openid", openid);
                    intent.putExtra("gender", gender);
                    startActivity(intent);
                    finish();
                }

            }


            @Override
            public void onFailure(String url, String errorMsg) {
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 提交留存关键词
     */
    private void putKeyWord(String keyWordsId) {
        // Fire-and-forget: every callback is empty, so failures are ignored.
        Map<String, String> params = new HashMap<>();
        params.put("keyword_id", keyWordsId);
        OkHttpUtil.postSubmitForm("https://api.service.example/api/Keyword/setKw", params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String result, boolean fromCache) {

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
     * 将Jid推送到服务器，进行用户行为推送
     */
    private void pushJiGuangId() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the push library's registration ID for this device; as with putKeyWord, the result
        // is ignored.
        params.put("regID", JPushInterface.getRegistrationID(getApplicationContext()));
        OkHttpUtil.postSubmitForm("https://api.service.example/api/user/bindJgID", params
                , new OkHttpUtil.OnGetDataListener() {
                    @Override
                    public void onResponse(String url, String result, boolean fromCache) {
                    }

                    @Override
                    public void onFailure(String url, String errorMsg) {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to UMShareAPI so the WeChat authorization can reach
        // umAuthListener. super is not called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPutSuccess(String verifyStr) {
        // Called by PhoneCode through VerifyCodeInputListener with the entered code.
        phoneLogin(verifyStr);
    }

    private void phoneLogin(String verifyStr) {
        // An empty phone number marks the code input as failed and sends nothing.
        if (TextUtils.isEmpty(mEtphone.getText().toString())){
            Toast.makeText(this,this.getResources().getString(R.string.input_phone),Toast.LENGTH_SHORT).show();
            phoneCode.setVerifyFaild(this);
            return;
        }

        // An unticked agreement box returns without calling setVerifyFaild, unlike the empty-phone
        // case.
        if (!check_box.isChecked()){
            Toast.makeText(this, "请先勾选同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://api.service.example/api/service/loginwithphone";
        Map<String,String> params = new HashMap<>();
        params.put("phone",mEtphone.getText().toString());
        params.put("smscode",verifyStr);
        OkHttpUtil.postSubmitForm(url, params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a status of the string "0" counts as a rejection here; any other value
                    // takes the success path.
                    if (jsonObject.get("status").equals(String.valueOf(0))) {
                        Toast.makeText(LoginActivity.this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show();
                        phoneCode.setVerifyFaild(LoginActivity.this);
                    } else {
                        //登录、绑定成功
                        Gson gson = new Gson();
                        UserRegData userRegData = gson.fromJson(result, UserRegData.class);
                        UserRegData.DataBean data = userRegData.getData();
                        //判断账号是否已注销
                        if (PreferenceModel.isLoginOutWithAccount(LoginActivity.this,data.getUser_id())){
                            Toast.makeText(LoginActivity.this,"该账号已注销",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        PreferenceModel.setCurrentLoginAccount(LoginActivity.this,data.getUser_id());
                        SharedPreferences.Editor edit = mSharedPre.edit();
                        String user_id = data.getUser_id();
                        String username = data.getUsername();
                        String token = data.getToken();
                        String headimgurl = data.getHeadimgurl();
                        String vip_status = data.getVip_status();
                        String vip_expiration = data.getVip_expiration();
                        // Writes the same session keys as thirdLogin, so both login paths leave
                        // the same state behind.
                        edit.putBoolean("login_status", true);
                        edit.putString("user_id",user_id);
                        edit.putString("user_name",username);
                        edit.putString("token",token);
                        edit.putString("user_icon",headimgurl);
                        edit.putString("vip_status",vip_status);
                        edit.putString("user_is_expire",vip_expiration);
                        edit.apply();

                        //推送极光
                        pushJiGuangId();
                        //一键登陆调用close接口
                        JVerificationInterface.dismissLoginAuthActivity(true,null);
                        //提交留存关键词
                        if (!TextUtils.isEmpty(preferences.getString("key_words_id",""))){
                            putKeyWord(preferences.getString("key_words_id",""));
                        }
                        //是否banner进入登录
                        if (mSharedPre.getBoolean("banner_login", false)){
                            mSharedPre.edit().putBoolean("banner_login", false).apply();
                            mSharedPre.edit().putBoolean("banner_is_login", true).apply();
                        }
                        // As with WeChat, the activity finishes once the config request gets a
                        // response.
                        getAPPConfig();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed, or a missing data field, is treated as a
                    // failed code.
                    phoneCode.setVerifyFaild(LoginActivity.this);
                }
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                phoneCode.setVerifyFaild(LoginActivity.this);
            }

            @Override
            public void onError() {
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                phoneCode.setVerifyFaild(LoginActivity.this);
            }
        });
    }

    /**
     * Fetches the app config with an empty form and caches it in "login". Any response, even one
     * that fails to parse, then finishes the activity; a failed request leaves the screen open.
     */
    private void getAPPConfig() {
        HashMap<String, String> params = new HashMap<>();
        OkHttpUtil.postSubmitForm("https://api.service.example/apiv2/config", params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                try {
                    AppConfigData appConfigData = new Gson().fromJson(result, AppConfigData.class);
                    if (appConfigData.getStatus().equals(String.valueOf(1))) {
                        // Each value gets its own edit and apply, so a parse error part way
                        // through keeps the values already written.
                        mSharedPre.edit().putString("miniprogram_switch", appConfigData.getData().getMiniprogram_switch()).apply();
                        mSharedPre.edit().putString("drafts_mode", appConfigData.getData().getDrafts_mode()).apply();
                        // notification_info holds the whole data object as JSON, and
                        // vip_research_config holds only its survey part.
                        mSharedPre.edit().putString("notification_info", new Gson().toJson(appConfigData.getData())).apply();
                        //保存vip调研问卷数据
                        mSharedPre.edit().putString("vip_research_config", new Gson().toJson(appConfigData.getData().getVip_research_config())).apply();
                        // The raw reply is kept as config_data as well, alongside the separate
                        // fields above.
                        mSharedPre.edit().putString("config_data", result).apply();
                    }
                } catch (Exception e) {

                }
                // Reached after both a parsed and an unparsable reply, because the catch block
                // does nothing.
                overridePendingTransition(R.anim.fade_out,0);
                finish();
            }

            @Override
            public void onFailure(String url, String errorMsg) {

            }

            @Override
            public void onError() {

            }
        });
    }

}
