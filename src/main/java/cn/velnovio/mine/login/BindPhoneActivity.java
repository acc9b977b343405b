/*
 * Binds a phone number through an SMS code, with an image-code challenge when the server asks for
 * one. The get-code button calls getVerification, which may open the image-code dialog and retry
 * with its text. On success it starts a 60-second countdown on the main handler. The canGet flag
 * is shared by the button, dialog, countdown and network callbacks and blocks new code requests
 * while it is false. Submit calls bindPhone, which saves the returned account in the "login"
 * preferences and then reports the push registration id.
 */
package cn.velnovio.mine.login;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.velnovio.R;
import cn.velnovio.dataitem.BackData;
import cn.velnovio.dataitem.UserRegData;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.mine.login.data.SmsCodeData;
import cn.velnovio.utils.PreferenceModel;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Binds a phone number by SMS code. From a WeChat login (type "login") the WeChat profile goes
 * along and the answer logs the user in; from the main screen the logged-in user's token does.
 * Either way the answer is stored in the "login" preferences as LoginActivity stores it.
 */
public class BindPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvGetCode;
    private SharedPreferences mSharedPre;
    /**
     * Main-looper handler used both for the countdown ticks and for handing decoded images back
     * from the worker thread. onDestroy clears all of its callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True when a new SMS code may be requested. It is cleared before a request and restored on
     * failure, on an unexpected status, when the countdown ends, or when the image dialog closes
     * with no countdown running.
     */
    private boolean canGet = true;
    private int mCountDown;
    /**
     * Text typed in the image-code dialog, sent as piccode with the next request. It is reset to
     * empty when the server refuses with another status or when the countdown ends.
     */
    private String picCode = "";
    /**
     * Address of the current image code, kept so that a tap on the picture or a wrong code reloads
     * the same address.
     */
    private String mCodeUrl;
    private Dialog mInputCodeDialog;
    private ImageView mImageCodeView;
    private EditText mImageCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        mSharedPre = getSharedPreferences("login", MODE_PRIVATE);
        mEtPhone = (EditText) findViewById(R.id.bind_phone);
        mEtCode = (EditText) findViewById(R.id.bind_code);
        mTvGetCode = (TextView) findViewById(R.id.bind_get_code);
        mTvGetCode.setOnClickListener(this);
        findViewById(R.id.bind_submit).setOnClickListener(this);
        findViewById(R.id.bind_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_back:
                finish();
                break;
            case R.id.bind_get_code:
                // Clearing canGet before the request makes further taps do nothing while a request
                // or countdown is under way.
                if (canGet) {
                    canGet = false;
                    getVerification();
                }
                break;
            case R.id.bind_submit:
                bindPhone();
                break;
        }
    }

    /**
     * Same protocol as LoginActivity: status 1 sent, 3 an image code is needed, 4 it was wrong.
     */
    private void getVerification() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.phone_number), Toast.LENGTH_SHORT).show();
            // onClick already cleared the flag, so it is restored here; otherwise the button would
            // stay dead.
            canGet = true;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("action", "bind");
        params.put("piccode", picCode == null ? "" : picCode);
        OkHttpUtil.postSubmitForm("https://api.service.example/api/service/sendsmscode", params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                try {
                    SmsCodeData smsCodeData = new Gson().fromJson(result, SmsCodeData.class);
                    if ("1".equals(smsCodeData.getStatus())) {
                        if (mInputCodeDialog != null && mInputCodeDialog.isShowing()) {
                            mInputCodeDialog.dismiss();
                        }
                        // Status 1 keeps canGet false; only the end of the countdown gives it
                        // back.
                        canGet = false;
                        Toast.makeText(BindPhoneActivity.this, smsCodeData.getInfo(), Toast.LENGTH_SHORT).show();
                        startCountDown();
                    } else if ("3".equals(smsCodeData.getStatus())) {
                        // Status 3 leaves canGet false while the dialog is open. The dialog's
                        // dismiss listener restores it when no countdown is running.
                        inputImageCodeDialog(smsCodeData.getData().getPicValidUrl());
                    } else if ("4".equals(smsCodeData.getStatus())) {
                        Toast.makeText(BindPhoneActivity.this, smsCodeData.getInfo(), Toast.LENGTH_SHORT).show();
                        // Status 4 clears the typed text and fetches a fresh picture from the
                        // address kept from the last status 3, with the dialog still showing.
                        mImageCodeEditText.setText("");
                        loadImage(mCodeUrl);
                    } else {
                        Toast.makeText(BindPhoneActivity.this, smsCodeData.getInfo(), Toast.LENGTH_SHORT).show();
                        picCode = "";
                        canGet = true;
                    }
                } catch (Exception e) {
                    // A reply Gson cannot read, or an empty one that parses to null, ends here and
                    // re-enables the button.
                    canGet = true;
                }
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                canGet = true;
            }

            @Override
            public void onError() {
                canGet = true;
            }
        });
    }

    private void inputImageCodeDialog(String url) {
        // The dialog and its views are built once and reused. Later calls only swap the address,
        // clear the text and reload the picture.
        if (mInputCodeDialog == null) {
            mInputCodeDialog = new Dialog(this);
            mInputCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mInputCodeDialog.setContentView(R.layout.dialog_input_image_code);
            mInputCodeDialog.setOnDismissListener(dialog -> {
                // Closing the dialog re-enables the button only while mCountDown is zero, so
                // closing it once a countdown has begun leaves the button off.
                if (mCountDown == 0) {
                    canGet = true;
                }
            });
            mImageCodeView = (ImageView) mInputCodeDialog.findViewById(R.id.login_image_code);
            mImageCodeEditText = (EditText) mInputCodeDialog.findViewById(R.id.login_image_code_edit);
            mInputCodeDialog.findViewById(R.id.my_image_code_ok).setOnClickListener(v -> {
                // The typed text is stored before the check, so an empty entry also wipes any
                // earlier picCode.
                picCode = mImageCodeEditText.getText().toString();
                if (!TextUtils.isEmpty(picCode)) {
                    getVerification();
                } else {
                    Toast.makeText(this, getString(R.string.please_input_ver_code), Toast.LENGTH_SHORT).show();
                }
            });
            mImageCodeView.setOnClickListener(v -> {
                if (mCodeUrl != null) {
                    loadImage(mCodeUrl);
                }
            });
        }
        mCodeUrl = url;
        mImageCodeEditText.setText("");
        loadImage(url);
        mInputCodeDialog.show();
    }

    private void loadImage(final String url) {
        mImageCodeView.setImageBitmap(null);
        // The picture is fetched and decoded off the main thread, and the bitmap is posted back
        // through mHandler because views may only be touched on the main thread. A null response
        // leaves the picture blank.
        new Thread(() -> {
            Response response = OkHttpUtil.downResponse(url);
            if (response != null) {
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                mHandler.post(() -> mImageCodeView.setImageBitmap(bitmap));
            }
        }).start();
    }

    /**
     * Each run shows the remaining seconds, decrements the counter and reposts itself one second
     * later. At zero it resets picCode, canGet and the label. Starting from 60, the label reads 60
     * down to 1, then resets about 60 seconds after the start.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mCountDown > 0) {
                mTvGetCode.setText(mCountDown + getString(R.string.get_again));
                mCountDown--;
                mHandler.postDelayed(this, 1000);
            } else {
                picCode = "";
                canGet = true;
                mTvGetCode.setText(getString(R.string.get_verify_code));
            }
        }
    };

    private void startCountDown() {
        // Pending ticks are removed first so that a second send does not leave two chains running
        // and counting down twice per second.
        mHandler.removeCallbacks(mTick);
        mCountDown = 60;
        mTick.run();
    }

    /**
     * Posts phone and code, with the WeChat profile when the extras carry one.
     */
    private void bindPhone() {
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.please_input_ver_code), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smscode", code);
        // Type "login" in the launching intent marks the third-party login path. Its profile
        // extras are sent, with an empty string for any missing key.
        final boolean fromWeChat = "login".equals(getIntent().getStringExtra("type"));
        if (fromWeChat) {
            params.put("type", "wx");
            for (String key : new String[]{"uid", "openid", "iconurl", "name", "gender"}) {
                String value = getIntent().getStringExtra(key);
                params.put(key, value == null ? "" : value);
            }
        }
        OkHttpUtil.postSubmitForm("https://api.service.example/api/service/bindphone", params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                try {
                    BackData backData = new Gson().fromJson(result, BackData.class);
                    // The reply is parsed twice: BackData for status and info, then UserRegData
                    // for the account fields.
                    if (!"1".equals(backData.getStatus())) {
                        Toast.makeText(BindPhoneActivity.this, backData.getInfo(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserRegData.DataBean data = new Gson().fromJson(result, UserRegData.class).getData();
                    PreferenceModel.setCurrentLoginAccount(BindPhoneActivity.this,
                            fromWeChat ? getIntent().getStringExtra("openid") : data.getUser_id());
                    SharedPreferences.Editor edit = mSharedPre.edit();
                    edit.putBoolean("login_status", true);
                    edit.putString("user_id", data.getUser_id());
                    edit.putString("user_name", data.getUsername());
                    edit.putString("token", data.getToken());
                    edit.putString("user_icon", data.getHeadimgurl());
                    edit.putString("vip_status", data.getVip_status());
                    edit.putString("user_is_expire", data.getVip_expiration());
                    // If banner_login was set, it is cleared and banner_is_login is set instead,
                    // so code reading these flags sees this login as completed.
                    if (mSharedPre.getBoolean("banner_login", false)) {
                        edit.putBoolean("banner_login", false);
                        edit.putBoolean("banner_is_login", true);
                    }
                    // apply writes to disk in the background, but the new values are visible at
                    // once to later reads of these preferences.
                    edit.apply();
                    Toast.makeText(BindPhoneActivity.this, backData.getInfo(), Toast.LENGTH_SHORT).show();
                    // The registration id is reported only after the new token is saved, and its
                    // result is ignored.
                    pushJiGuangId();
                    finish();
                } catch (Exception e) {
                    // A parse error or a null data field shows the generic failure toast and keeps
                    // the screen open.
                    Toast.makeText(BindPhoneActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Toast.makeText(BindPhoneActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(BindPhoneActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void pushJiGuangId() {
        HashMap<String, String> params = new HashMap<>();
        params.put("regID", JPushInterface.getRegistrationID(getApplicationContext()));
        OkHttpUtil.postSubmitForm("https://api.service.example/api/user/bindJgID", params, new OkHttpUtil.OnGetDataListener() {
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
    protected void onDestroy() {
        // Removing every callback stops the countdown and drops pending image posts once the
        // screen is gone. The dialog is dismissed so its window is not left attached.
        mHandler.removeCallbacksAndMessages(null);
        if (mInputCodeDialog != null && mInputCodeDialog.isShowing()) {
            mInputCodeDialog.dismiss();
        }
        super.onDestroy();
    }
}
