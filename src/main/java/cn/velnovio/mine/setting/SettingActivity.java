/*
 * Settings screen for the signed-in user, driven by the "login" shared preferences. Each resume
 * reads the login flag, head URL and name from those preferences to fill the views, and hides the
 * account rows when signed out. A head change runs a storage-permission check, then the gallery
 * picker, then a background shrink of the image, then a token request and a byte upload, and
 * finally the profile update in updateData. A name change goes from its dialog straight to
 * updateData, which always sends the shown name together with mHeadUrl. Logout clears the
 * preferences, refetches the app config and restarts MainActivity.
 */
package cn.velnovio.mine.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnovio.MainActivity;
import cn.velnovio.R;
import cn.velnovio.dataitem.AppConfigData;
import cn.velnovio.dataitem.BackData;
import cn.velnovio.db.manager.PosterDataDaoOpe;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.grouplib.utils.BitmapOptionSizeUtils;
import cn.velnovio.grouplib.utils.FileUtil;
import cn.velnovio.grouplib.utils.VersionInfo;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.utils.DataCleanManager;
import cn.velnovio.utils.PermissionsUtils;
import cn.velnovio.utils.PreferenceModel;
import cn.velnovio.view.AccountCancellationWindow;
import cn.velnovio.web.AboutActivity;
import cn.velnovio.web.FeedbackActivity;
import cn.velnovio.web.MyWebActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The activity is the click listener for its own rows and for the name dialog's buttons, and it is
 * also the upload completion handler, so upload results arrive in complete().
 */
public class SettingActivity extends Activity implements View.OnClickListener, UpCompletionHandler {

    private Intent intent;
    /**
     * Assigned in onResume and again in exitLogin; the feedback branch, complete() and the update
     * callbacks read it, so they depend on onResume having run first.
     */
    private SharedPreferences mSharedPre;
    /**
     * Read once per resume; it decides which rows are visible and whether feedback opens or login
     * starts.
     */
    private boolean mLoginStatus;
    private View changeHeadView, changeNameView, loginView;
    private ImageView mHeadView;
    private TextView mNameView;
    private TextView mTvCache,mTvVersion;
    /**
     * The head URL that every profile update sends. It starts empty, takes the saved icon on
     * resume, becomes baseurl plus key once an upload token arrives, and goes back to the saved
     * icon when an upload fails.
     */
    private String mHeadUrl = "";
    private Dialog mNameDialog;
    private EditText mNameEditText;
    private ProgressDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The channel and package name are used only by the double-tap toast on the version label.
        chanel = VersionInfo.getAppMetaData(this, "UMENG_CHANNEL");
        packageName = getPackageName();
        View back = findViewById(R.id.action_left_image);
        TextView title = (TextView) findViewById(R.id.action_title_text);
        changeHeadView = findViewById(R.id.setting_change_head_image);
        changeNameView = findViewById(R.id.setting_change_name);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
        mTvVersion.setText("版本号：" + VersionInfo.getVersionName(this));
        // Double-tapping the version label shows the channel and package name; see onDoubleClick.
        mTvVersion.setOnTouchListener(new onDoubleClick());
        findViewById(R.id.tv_login_out).setOnClickListener(this);
        mHeadView = (ImageView) findViewById(R.id.setting_user_head);
        mNameView = (TextView) findViewById(R.id.setting_user_name);
        mTvCache = (TextView) findViewById(R.id.tv_cach);
        back.setVisibility(View.VISIBLE);
        title.setText(R.string.setting);
        loginView = findViewById(R.id.setting_exit_login);
        loginView.setOnClickListener(this);
        findViewById(R.id.setting_to_feedback).setOnClickListener(this);
        findViewById(R.id.setting_to_about_us).setOnClickListener(this);
        findViewById(R.id.setting_to_agreement).setOnClickListener(this);
        findViewById(R.id.setting_to_private).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        back.setOnClickListener(this);
        changeHeadView.setOnClickListener(this);
        changeNameView.setOnClickListener(this);
        mWaitDialog = new ProgressDialog(this);
        mWaitDialog.setMessage(getResources().getString(R.string.please_wait));
        // The cache size is computed here once and recomputed only after the clear dialog deletes
        // data.
        mTvCache.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // These values are re-read on every resume so that returning from the login screen updates
        // the rows without recreating the activity.
        mSharedPre = getSharedPreferences("login", MODE_PRIVATE);
        mLoginStatus = mSharedPre.getBoolean("login_status", false);
        if (mLoginStatus) {
            changeHeadView.setVisibility(View.VISIBLE);
            changeNameView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.VISIBLE);
            String headUrl = mSharedPre.getString("user_icon", "");
            Glide.with(getApplicationContext()).load(headUrl).into(mHeadView);
            // A name change without a new head image sends the current head again.
            mHeadUrl = headUrl;
            String name = mSharedPre.getString("user_name", "");
            mNameView.setText(name);
        } else {
            changeHeadView.setVisibility(View.GONE);
            changeNameView.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
        }

        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//必须调用 此方法
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /*动态获取权限申请结果回调接口*/
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // Type 1 is set by the clear row; any other value, in practice 2 from the head row,
            // opens the gallery.
            if (type == 1) {
                showCacheDialog();
            } else {
                selectPhoto();
            }
        }

        @Override
        public void forbitPermissons() {

        }
    };

    /**
     * This must be set before each permission check, because the callback reads it later. Its
     * default of 0 would route to selectPhoto.
     */
    private int type;
    //图片存储权限 属性数组
    private String[] permission = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_left_image:
                finish();
                break;
            case R.id.setting_change_head_image:
                type = 2;
                PermissionsUtils.getInstance().chekPermissions(this, permission, permissionsResult);
                break;
            case R.id.setting_change_name:
                editName();
                break;
            case R.id.setting_exit_login:
                exitLogin();
                break;
            // The typed text is copied into mNameView first, because updateData reads the name
            // from that label and not from the edit field.
            case R.id.my_edit_name_ok:
                if (mNameDialog != null) {
                    mNameDialog.dismiss();
                }
                if (mNameEditText != null) {
                    mNameView.setText(mNameEditText.getText().toString());
                }
                updateData();
                break;
            case R.id.my_edit_name_cancel:
                // No null check is needed here, since this button exists only inside mNameDialog,
                // which editName has already created.
                mNameDialog.dismiss();
                break;
            case R.id.setting_to_private:
                // The channel meta-data selects which privacy page to load. A random number from 0
                // to 99999 is appended as the query, so the URL differs between openings, for
                // example page?4821 and then page?377.
                if (VersionInfo.getAppMetaData(this, "UMENG_CHANNEL").equals("vivo")){
                    Intent intent = new Intent(this,MyWebActivity.class);//H5的页面
                    intent.putExtra("url","https://static.appservice.example/page/vivo_privacy.html?"+ new Random().nextInt(100000));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this,MyWebActivity.class);//H5的页面
                    intent.putExtra("url","https://static.appservice.example/page/app_privacy.html?"+ new Random().nextInt(100000));
                    startActivity(intent);
                }

                break;
            case R.id.setting_to_agreement:
                intent = new Intent(this, MyWebActivity.class);
                intent.putExtra("url", "https://api.appservice.example/web/display?subject=term&"+ new Random().nextInt(100000));
                startActivity(intent);
                break;
            case R.id.setting_to_feedback:
                // When signed out, the banner_login flag is stored before the login flow starts.
                if (mLoginStatus) {
                    intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                } else {
                    mSharedPre.edit().putBoolean("banner_login", true).apply();
                    LoginUtil.startLogin(SettingActivity.this);
                }
                break;
            case R.id.setting_to_about_us:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.clear:
                type = 1;
                PermissionsUtils.getInstance().chekPermissions(this, permission, permissionsResult);
                break;
            //注销账号
            case R.id.tv_login_out:
                // On confirmation, exitLogin starts the config request, the current account id is
                // passed to PreferenceModel.setAllAccount, and this screen finishes. The config
                // callback later starts MainActivity.
                AccountCancellationWindow accountCancellationWindow = new AccountCancellationWindow(this);
                accountCancellationWindow.show(mTvVersion, new AccountCancellationWindow.OnPopCallBackListener() {
                    @Override
                    public void affirmClick() {
                        exitLogin();
                        String accountId = PreferenceModel.getCurrentLoginAccount(SettingActivity.this);
                        PreferenceModel.setAllAccount(SettingActivity.this, accountId);
                        Toast.makeText(SettingActivity.this, "账号已注销", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void dismiss() {
                        accountCancellationWindow.dismiss();
                    }
                });
                break;
        }
    }

    private Dialog cacheDialog;
    /**
     * A new dialog is built on each call. Its confirm button deletes the preview folder, every
     * poster row and the general caches, then refreshes the size label.
     */
    private void showCacheDialog() {
        cacheDialog = new Dialog(this, R.style.mine_edit_dialog);
        cacheDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cacheDialog.setContentView(R.layout.dialog_cahce_view);
        cacheDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cacheDialog.dismiss();
            }
        });
        cacheDialog.findViewById(R.id.tv_go_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File storeDir = FileUtil.createPreviewFolder();
                // The existence check avoids a pointless recursive call when the preview folder
                // has not been created yet.
                if (storeDir.exists()) {
                    deleteDirWihtFile(storeDir);
                }
                PosterDataDaoOpe.deleteAll();
                DataCleanManager.clearAllCache(SettingActivity.this);
                Toast.makeText(getApplicationContext(), R.string.clear_disk_cache, Toast.LENGTH_SHORT).show();
                mTvCache.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
                cacheDialog.dismiss();
            }
        });
        cacheDialog.show();
    }

    /**
     * Deletes the tree depth-first: plain files first, then a recursive call for each
     * subdirectory, then the directory itself. The results of delete are ignored, so a directory
     * whose children could not be removed stays in place.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * 系统相册处理方式
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String path;
            // Request 101 expects a "select_result" path list and uses only its first entry. The
            // picker request shows the wait dialog first; both branches then load the bitmap the
            // same way.
            if (requestCode == 101) {
                List<String> pathList = data.getStringArrayListExtra("select_result");
                path = pathList.get(0);
                if (!TextUtils.isEmpty(path)) {
                    new LoadBitmapTask().execute(path);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.select_image_error, Toast.LENGTH_SHORT).show();
                }
            }else if (requestCode == PictureConfig.CHOOSE_REQUEST){
                // Shown only for the picker path. It is dismissed in updateData's onResponse,
                // which runs only after the token request and the upload, or when a step fails.
                mWaitDialog.show();
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                path = localMedia.get(0).getPath();
                new LoadBitmapTask().execute(path);
            }
        }
    }

    /**
     * Decodes and shrinks the chosen file off the main thread. Any exception becomes a null
     * result, which onPostExecute turns into a toast.
     */
    class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap ends the head change here, so the wait dialog must be dismissed on
            // this path as well.
            if (bitmap == null) {
                mWaitDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.select_image_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The new image is previewed right away, before the upload, and the saved icon changes
            // only after updateData succeeds.
            mHeadView.setImageBitmap(bitmap);
            updateQiniuImage(bitmap);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                //大于500KB压缩到500KB以下
                return BitmapOptionSizeUtils.get500KbOpts(strings[0]);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The upload manager calls this when a put finishes. When the file was stored it submits the
     * profile with the current name and mHeadUrl; else mHeadUrl goes back to the saved head.
     */
    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // On failure mHeadUrl is reset, so a later name change does not send the URL of a file
        // that was never stored.
        if (!info.isOK()) {
            mHeadUrl = mSharedPre.getString("user_icon", "");
            mWaitDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.select_image_error, Toast.LENGTH_SHORT).show();
            return;
        }
        updateData();
    }

    /**
     * Posts an empty form to get an upload token. The response's data object must hold qnToken,
     * key and baseurl; the bitmap is then encoded to bytes and uploaded under that key.
     */
    private void updateQiniuImage(final Bitmap bitmap) {
        String url = "https://api.appservice.example/api/User/getHeadimgToken";
        Map<String, String> map = new HashMap<>();
        OkHttpUtil.postSubmitForm(url, map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onError() {
                mWaitDialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String url, String json, boolean isFormCache) {
                if (json != null) {
                    try {
                        JSONObject data = new JSONObject(json).getJSONObject("data");
                        String token = data.getString("qnToken");
                        String key = data.getString("key");
                        String baseUrl = data.getString("baseurl");
                        // The URL is plain concatenation with no separator, so baseurl must end
                        // with whatever separator the key needs. It is set before the upload, and
                        // complete() reverts it if the upload fails.
                        mHeadUrl = baseUrl + key;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The PNG format is lossless and ignores the quality argument of 100.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] bytes = stream.toByteArray();
                        //创建配置对象
                        Configuration config = new Configuration.Builder()
                                .zone(FixedZone.zone2)
                                .urlConverter(OkHttpUtil::resolveUrl)
                                .build();
                        //创建上传对象
                        UploadManager uploadManager = new UploadManager(config);
                        // The null options argument keeps the library defaults, and the result
                        // comes back to this activity's complete().
                        uploadManager.put(bytes, key, token,
                                SettingActivity.this, null);
                    } catch (Exception e) {
                        // A missing JSON field, a missing data object or a compress error all end
                        // here.
                        mWaitDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.select_image_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String url, String error) {
                mWaitDialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Submits the full profile each time: the name from mNameView and the current mHeadUrl. This
     * path serves both name changes and completed uploads.
     */
    private void updateData() {
        final String name = mNameView.getText().toString();
        String url = "https://api.appservice.example/api/user/modify";
        Map<String, String> map = new HashMap<>();
        map.put("username", name);
        map.put("headimgurl", mHeadUrl);
        OkHttpUtil.postSubmitForm(url, map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onError() {
                mWaitDialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String url, String json, boolean isFormCache) {
                try {
                    if (mWaitDialog != null){
                        mWaitDialog.dismiss();
                    }
                    // Gson returns null for null JSON, so a missing or malformed response throws
                    // inside the try and ends in the empty catch without a message.
                    BackData backData = new Gson().fromJson(json, BackData.class);
                    Toast.makeText(getApplicationContext(),backData.getInfo(),Toast.LENGTH_SHORT).show();
                    // The status "1" is the only case that updates the views and preferences; any
                    // other status shows only the server's info text.
                    if (backData.getStatus().equals("1")) {
                        mNameView.setText(name);
                        // With an empty URL (no head image yet) the current head image view is
                        // kept.
                        if (! mHeadUrl.isEmpty()){
                            Glide.with(getApplicationContext()).load(mHeadUrl).into(mHeadView);
                        }
                        SharedPreferences.Editor editor = mSharedPre.edit();
                        editor.putString("user_name", name);
                        editor.putString("user_icon", mHeadUrl);
                        // commit writes the preferences synchronously, so the next onResume reads
                        // the new name and icon.
                        editor.commit();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(String url, String error) {
                mWaitDialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the gallery for exactly one image with no camera button. The result arrives in
     * onActivityResult with CHOOSE_REQUEST.
     */
    private void selectPhoto() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .minSelectNum(1)// 最小选择数量
                .maxSelectNum(1)// 可选择图片的数量
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .forResult(PictureConfig.CHOOSE_REQUEST); //结果回调onActivityResult code
    }

    /**
     * Builds the dialog once and reuses it. Its buttons route to onClick, and each opening refills
     * the field with the shown name; clearing it and then appending leaves the cursor at the end.
     */
    private void editName() {
        if (mNameDialog == null) {
            mNameDialog = new Dialog(this, R.style.no_title_dialog);
            mNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mNameDialog.setContentView(R.layout.dialog_input_name);
            mNameDialog.findViewById(R.id.my_edit_name_ok).setOnClickListener(this);
            mNameDialog.findViewById(R.id.my_edit_name_cancel).setOnClickListener(this);
            mNameEditText = (EditText) mNameDialog.findViewById(R.id.my_name_edit_text);
        }
        mNameEditText.setText("");
        mNameEditText.append(mNameView.getText());
        mNameDialog.show();
    }

    /**
     * banner_is_login is read before clear() so that getAPPConfig can write it back; every other
     * login preference is removed.
     */
    private void exitLogin() {
        mSharedPre = getSharedPreferences("login", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPre.edit();
        banner_is_login = mSharedPre.getBoolean("banner_is_login", false);
        editor.clear();
        editor.apply();
        getAPPConfig();
    }

    private String chanel = "";
    private String packageName = "";
    /**
     * The tap counter is kept on the activity and shared with onDoubleClick.
     */
    int count;
    private boolean banner_is_login;

    /**
     * Counts ACTION_DOWN events. On every second press the counter resets, and the toast appears
     * only if the two presses came less than 1000 ms apart. For example, presses at 0 and 700 ms
     * show the toast, while presses at 0 and 1500 ms do not, and the third press then starts a new
     * pair. Returning true consumes every touch on the label.
     */
    public class onDoubleClick implements View.OnTouchListener {
        private long firClick;
        private long secClick;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    count++;
                    if (count == 1) {
                        firClick = System.currentTimeMillis();
                    } else if (count == 2) {
                        secClick = System.currentTimeMillis();
                        if (secClick - firClick < 1000) {
                            //双击事件
                            Toast.makeText(SettingActivity.this, chanel + "--" + packageName, Toast.LENGTH_SHORT).show();
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Fetches the app config after logout. onError and onFailure both reuse onResponse with null
     * JSON, so every outcome sets the exit flags and returns to MainActivity.
     */
    private void getAPPConfig() {
        String url = "https://api.appservice.example/apiv2/config";
        Map<String, String> map = new HashMap<>();
        OkHttpUtil.postSubmitForm(url, map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onError() {
                onResponse(null, null, false);
            }

            @Override
            public void onResponse(String url, String json, boolean isFormCache) {
                try {
                    AppConfigData data = new Gson().fromJson(json, AppConfigData.class);
                    // Only status "1" stores the config. Each value is written through its own
                    // editor and apply, and config_data keeps the raw JSON.
                    if (data.getStatus().equals(String.valueOf(1))) {
                        mSharedPre.edit().putString("miniprogram_switch", data.getData().getMiniprogram_switch()).apply();
                        mSharedPre.edit().putString("drafts_mode", data.getData().getDrafts_mode()).apply();
                        // notification_info holds the whole data object serialized back to JSON,
                        // not just one field.
                        mSharedPre.edit().putString("notification_info", new Gson().toJson(data.getData())).apply();
                        mSharedPre.edit().putString("vip_research_config", new Gson().toJson(data.getData().getVip_research_config())).apply();
                        mSharedPre.edit().putString("config_data", json).apply();
                    }
                } catch (Exception e) {

                }
                // These lines sit outside the try, so a response that fails to parse still sets
                // the flags and leaves for MainActivity. The onError and onFailure paths come
                // here too, with no response.
                mSharedPre.edit().putBoolean("exit_login", true).apply();
                // This restores the value that exitLogin captured before clearing the preferences.
                mSharedPre.edit().putBoolean("banner_is_login", banner_is_login).apply();
                finish();
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String url, String error) {
                onResponse(url, null, false);
            }
        });
    }

}
