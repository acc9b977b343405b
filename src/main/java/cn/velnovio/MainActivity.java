/*
 * Hosts the app's four-tab home screen, a ViewPager fed by MainAdapter with four bottom tab views
 * that recolour their icons and text and move the pager. On creation it stores the push
 * registration ID, may offer to resume a saved poster, and sends four form posts: a startup ping,
 * a config fetch, a user-info fetch and a registration-ID bind. The config response is cached in
 * two preference files and drives the update flow. If an APK is already cached in the external
 * cache "apks" folder and its version matches, it is installed; otherwise the folder is emptied
 * and DownloadManager fetches a new APK, and the completion broadcast calls installApk. It also
 * splits a UCrop result into grid pieces and hands them over EventBus to the cut-image screen.
 */
package cn.velnovio;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.velnovio.dataitem.AppConfigData;
import cn.velnovio.dataitem.UserInfoData;
import cn.velnovio.db.entity.PosterData;
import cn.velnovio.db.manager.PosterDataDaoOpe;
import cn.velnovio.event.MessageEvent;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.grouplib.utils.VersionInfo;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.mine.login.BindPhoneActivity;
import cn.velnovio.newmodeledit.StartEditPoster;
import cn.velnovio.tool.ninecut.ImagePiece;
import cn.velnovio.tool.ninecut.ImageSplitter;
import cn.velnovio.tool.ninecut.ShowCutImageActivity;
import cn.velnovio.utils.PermissionsUtils;
import cn.velnovio.view.adapter.MainAdapter;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener {
  private ViewPager mViewPager;
  private MainAdapter mMainAdapter;
  /**
   * Request codes for results from other screens; onActivityResult here only checks
   * UCrop.REQUEST_CROP and the literal 10.
   */
  public static final int REQUEST_IMAGE_EDIT = 189;
  public static final int REQUEST_FRAME_MODEL = 190;
  public static final int REQUEST_ZIMU = 191;
  public static final int REQUEST_IMAGE_CUT = 192;

  private ImageView mIvMainIcon;
  private ImageView mIvClassIcon;
  private ImageView mIvMineIcon;
  private ImageView mIvToolIcon;
  private TextView mTvMainText;

  private TextView mTvClassText;
  private TextView mTvMineText;
  private TextView mTvToolText;

  /**
   * Time of the last back press that showed the exit hint. Starting at zero means the first press
   * always shows the hint, because the current time minus 0 is far above 2000.
   */
  private long exitTime = 0;
  /**
   * Starts at 1 and is set to 2 only when request 10 returns RESULT_OK while adapter page 0 is a
   * ModelFragment.
   */
  public int loadData = 1;
  /**
   * Set only by onPageSelected. Tab clicks compare against it so they skip reselecting the page
   * already shown.
   */
  private int mCurrentPagerPosition;
  /**
   * The "login" file holds the registration ID and login status, plus most of the cached config
   * values written by getAPPConfig.
   */
  private SharedPreferences mSharedPre;
  /**
   * The "main" file holds charge_switch, show_secs and float_btn_config from the config response.
   */
  private SharedPreferences mMainPreferences;

  private Dialog mBindPhoneDialog;
  private Dialog mUpdateDialog;
  private Dialog mGoOnHistoryDialog;
  private boolean mLoginStatus;
  /**
   * Archive info of the cached APK, set by updata and the update dialog. installApk reads the file
   * again only while this is null.
   */
  private PackageInfo packageInfo;
  private AppConfigData mConfigData;
  private File fileName1;
  private File updateFile;
  private BroadcastReceiver mUpdateReceiver;
  /**
   * Latest version with its dots removed and parsed as an int, so "2.1.0" becomes 210. It is -1
   * when parsing throws, which includes a null ver.
   */
  private int verCode;
  /**
   * Latest version string from the config response. It is null until a config with status "1"
   * arrives.
   */
  private String ver;

  private String registrationID;

  public ViewPager getmViewPager() {
    return mViewPager;
  }

  public void setmViewPager(ViewPager mViewPager) {
    this.mViewPager = mViewPager;
  }

  /**
   * Calls super first, then forwards the result to the PermissionsUtils singleton, which handles
   * the request-code matching.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionsUtils.getInstance()
        .onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  /**
   * Exit needs two back presses within 2000 ms. With exitTime at 0, a press at 10000 shows the
   * hint and stores 10000; a press at 11500 gives 1500, which is not above 2000, so the activity
   * finishes. Returning true keeps the default back action from running.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      if ((System.currentTimeMillis() - exitTime) > 2000) {
        Toast.makeText(getApplicationContext(), getString(R.string.click_again_exit),
            Toast.LENGTH_SHORT).show();
        exitTime = System.currentTimeMillis();
      } else {
        finish();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Both preference files are opened before any network call, because the response callbacks
    // write into them.
    mSharedPre = getSharedPreferences("login", MODE_PRIVATE);
    mMainPreferences = getSharedPreferences("main", MODE_PRIVATE);

    mViewPager = ((ViewPager) findViewById(R.id.main_viewpager));
    mIvMainIcon = (ImageView) findViewById(R.id.iv_main_icon);
    mIvClassIcon = (ImageView) findViewById(R.id.iv_class_icon);
    mIvMineIcon = (ImageView) findViewById(R.id.iv_me_icon);
    mTvMainText = (TextView) findViewById(R.id.tv_main_text);
    mTvClassText = (TextView) findViewById(R.id.tv_class_text);
    mTvMineText = (TextView) findViewById(R.id.tv_me_text);
    mIvToolIcon = (ImageView) findViewById(R.id.iv_tool_icon);
    mTvToolText = (TextView) findViewById(R.id.tv_tool_text);
    findViewById(R.id.main_view).setOnClickListener(this);
    findViewById(R.id.class_view).setOnClickListener(this);
    findViewById(R.id.tools_view).setOnClickListener(this);
    findViewById(R.id.mine_view).setOnClickListener(this);
    mMainAdapter = new MainAdapter(getSupportFragmentManager());
    // The push registration ID is stored in "login" prefs, and pushJiGuangId later sends this same
    // field to the server.
    registrationID = JPushInterface.getRegistrationID(getApplicationContext());
    mSharedPre.edit().putString("registrationID", registrationID).apply();
    // The "qrUrl" file carries a one-shot isShowGoOn flag and the time used to look up a poster to
    // resume.
    SharedPreferences sharedPreferences = getSharedPreferences("qrUrl", MODE_PRIVATE);
    mViewPager.setAdapter(mMainAdapter);
    mViewPager.addOnPageChangeListener(this);
    mViewPager.setOffscreenPageLimit(3);
    if (sharedPreferences.getBoolean("isShowGoOn", false)) {
      // The flag is cleared before the query, so the resume prompt appears at most once per time
      // the flag is set.
      sharedPreferences.edit().putBoolean("isShowGoOn", false).apply();
      // The query uses the stored time, or 0 if it is missing. Only the first poster returned is
      // offered, and an empty list shows nothing.
      List<PosterData> posterList =
          PosterDataDaoOpe.queryAllForTime(sharedPreferences.getLong("time", 0));
      if (posterList.size() > 0) {
        showGoOnDialog(posterList.get(0));
      }
    }
    // These requests are issued in this order. pushJiGuangId depends on registrationID having been
    // read above.
    pushStart();
    getAPPConfig();
    loadMyInfo();
    pushJiGuangId();
    mViewPager.setCurrentItem(0);
  }

  /**
   * Builds a new dialog on every call. Both buttons log an analytics event, and "go on" hands the
   * poster to StartEditPoster to reopen it in the editor before the dialog closes.
   */
  private void showGoOnDialog(final PosterData posterData) {
    mGoOnHistoryDialog = new Dialog(this, R.style.mine_edit_dialog);
    mGoOnHistoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mGoOnHistoryDialog.setContentView(R.layout.dialog_go_on_history_view);
    mGoOnHistoryDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        MobclickAgent.onEvent(MainActivity.this, "main_history_cancel");
        mGoOnHistoryDialog.dismiss();
      }
    });
    mGoOnHistoryDialog.findViewById(R.id.tv_go_on).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        MobclickAgent.onEvent(MainActivity.this, "main_history_go_on");
        StartEditPoster startEditPoster = new StartEditPoster(posterData, MainActivity.this);
        startEditPoster.loadPoster();
        mGoOnHistoryDialog.dismiss();
      }
    });
    mGoOnHistoryDialog.show();
  }

  /**
   * Posts an empty form. All three callbacks are empty, so the reply and any failure are ignored.
   */
  private void pushStart() {
    OkHttpUtil.postSubmitForm("https://api.backend.example/apiv2/config/startup",
        new HashMap<String, String>(),
        new OkHttpUtil.OnGetDataListener() {

          @Override public void onResponse(String url, String response, boolean fromCache) {

          }

          @Override public void onFailure(String url, String errorMsg) {

          }

          @Override public void onError() {

          }
        });
  }

  /**
   * Sends the stored push registration ID as "regID". The reply is ignored.
   */
  private void pushJiGuangId() {
    HashMap<String, String> params = new HashMap<>();
    params.put("regID", registrationID);
    OkHttpUtil.postSubmitForm("https://api.backend.example/api/user/bindJgID", params,
        new OkHttpUtil.OnGetDataListener() {

          @Override public void onResponse(String url, String response, boolean fromCache) {
          }

          @Override public void onFailure(String url, String errorMsg) {
          }

          @Override public void onError() {
          }
        });
  }

  /**
   * Asks the server for the current user's info and prompts to bind a phone when the returned
   * phone is empty.
   */
  private void loadMyInfo() {
    HashMap<String, String> params = new HashMap<>();
    OkHttpUtil.postSubmitForm("https://api.backend.example/api/user/info", params,
        new OkHttpUtil.OnGetDataListener() {
      @Override
      public void onResponse(String url, String response, boolean fromCache) {
        try {
          UserInfoData userInfoData = new Gson().fromJson(response, UserInfoData.class);
          // Only a status of "1" counts as success. A parse failure or a null field throws into
          // the empty catch, so no dialog appears.
          if (userInfoData.getStatus().equals("1")) {
            if (TextUtils.isEmpty(userInfoData.getData().getPhone())) {
              showDialog();
            }
          }
        } catch (Exception e) {
        }
      }

      @Override public void onFailure(String url, String errorMsg) {

      }

      @Override public void onError() {

      }
    });
  }

  /**
   * Builds the bind-phone prompt, which cannot be dismissed by touching outside it. Confirming
   * opens BindPhoneActivity and cancelling just closes the dialog.
   */
  private void showDialog() {
    mBindPhoneDialog = new Dialog(this, R.style.mine_edit_dialog);
    mBindPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mBindPhoneDialog.setContentView(R.layout.dialog_layout_bind_view);
    mBindPhoneDialog.setCanceledOnTouchOutside(false);
    TextView title = ((TextView) mBindPhoneDialog.findViewById(R.id.tv_update_title));
    TextView openVip = ((TextView) mBindPhoneDialog.findViewById(R.id.tv_open_vip));
    title.setText(getString(R.string.bind_hint));
    openVip.setText(getString(R.string.go_bind));
    mBindPhoneDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mBindPhoneDialog.dismiss();
      }
    });
    mBindPhoneDialog.findViewById(R.id.tv_open_vip).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, BindPhoneActivity.class));
        mBindPhoneDialog.dismiss();
      }
    });
    mBindPhoneDialog.show();
  }

  /**
   * Fetches the app config, caches its fields and decides between a forced update and a prompted
   * one.
   */
  private void getAPPConfig() {
    HashMap<String, String> params = new HashMap<>();
    OkHttpUtil.postSubmitForm("https://api.backend.example/apiv2/config", params,
        new OkHttpUtil.OnGetDataListener() {
      @Override
      public void onResponse(String url, String response, boolean fromCache) {
        try {
          // Kept on the field because showUpdateDialog, updata and startUpdateService all read it
          // later. They need one successful parse to have happened first.
          mConfigData = new Gson().fromJson(response, AppConfigData.class);
          // Each value below is committed by its own apply call. "notification_info" stores the
          // whole data object as JSON, and "config_data" stores the raw response text.
          if (mConfigData.getStatus().equals(String.valueOf(1))) {
            mSharedPre.edit()
                .putString("miniprogram_switch", mConfigData.getData().getMiniprogram_switch())
                .apply();
            mSharedPre.edit().putString("drafts_mode", mConfigData.getData().getDrafts_mode()).apply();
            mSharedPre.edit()
                .putString("notification_info", new Gson().toJson(mConfigData.getData()))
                .apply();
            mSharedPre.edit()
                .putString("vip_research_config",
                    new Gson().toJson(mConfigData.getData().getVip_research_config()))
                .apply();
            mSharedPre.edit().putString("config_data", response).apply();
            mSharedPre.edit()
                .putString("pic_editor_s", new Gson().toJson(mConfigData.getData().getPic_editor_s()))
                .apply();
            mMainPreferences.edit()
                .putString("charge_switch", mConfigData.getData().getCharge_switch())
                .apply();
            mMainPreferences.edit()
                .putString("show_secs", mConfigData.getData().getShow_secs())
                .apply();
            mMainPreferences.edit()
                .putString("float_btn_config", mConfigData.getData().getFloat_btn_config())
                .apply();
            ver = mConfigData.getData().getLatest_version();
            try {
              // Dots are stripped before parsing, so "2.1.0" becomes 210, which is then compared
              // with the installed versionCode.
              verCode = Integer.parseInt(ver.replace(".", ""));
            } catch (Exception e) {
              verCode = -1;
            }
            // Update level "3" goes straight to download or install with no prompt. Every other
            // level posts to updateCheckHandler, which only shows a dialog the user may cancel.
            if (mConfigData.getData().getUpdate_level().equals("3")) {//3：强制更新
              // The forced path needs both a different version name and a larger parsed code. For
              // example, latest "2.1.0" gives 210, and against an installed code of 209 it calls
              // updata.
              if (!VersionInfo.getVersionName(MainActivity.this).equals(mConfigData.getData().getLatest_version())) {
                if (verCode > VersionInfo.getVersionCode(MainActivity.this)) {
                  updata();
                }
              }
            } else {
              updateCheckHandler.sendEmptyMessage(0);
            }
          }
        } catch (Exception e) {
        }
      }

      @Override public void onFailure(String url, String errorMsg) {

      }

      @Override public void onError() {

      }
    });
  }

  /**
   * Needs mounted external storage. The target is <external cache>/apks/<app_english_name>.apk. A
   * cached file whose archive versionName equals latest_version is installed directly. Otherwise
   * every entry in the apks folder is deleted first, so the download lands on a clean path.
   */
  private void updata() {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File apkDir = new File(getExternalCacheDir(), "apks");
      updateFile = new File(apkDir.getPath(),
          getResources().getString(R.string.app_english_name) + ".apk");

      if (updateFile.exists()) {
        packageInfo = getBaseContext().getPackageManager()
            .getPackageArchiveInfo(updateFile.getPath(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null && packageInfo.versionName != null
            && mConfigData.getData().getLatest_version().equals(packageInfo.versionName)) {
          installApk(getBaseContext(), updateFile);
        } else {
          // list() returns null when the folder does not exist, so the null check keeps the loop
          // from throwing.
          String[] files = apkDir.list();
          if (files != null) {
            for (int i = 0; i < files.length; i++) {
              File file = new File(apkDir, files[i]);
              if (file.exists()) {
                file.delete();
              }
            }
          }
          startUpdateService();
        }
      } else {
        startUpdateService();
      }
    } else {
      Toast.makeText(this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Starts the system installer only when the archive's signatures match the installed app and its
   * versionName differs from the one running. FLAG_ACTIVITY_NEW_TASK is needed because callers
   * pass an application or base context, not this activity.
   */
  public void installApk(Context context, File file) {
    if (packageInfo == null) {
      packageInfo = getBaseContext().getPackageManager()
          .getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
    }
    if (packageInfo != null && hasMatchingSignature(context, file)) {
      if (!VersionInfo.getVersionName(context).equals(packageInfo.versionName)) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        // From Android N on, a file URI cannot be passed to another app, so a FileProvider content
        // URI with a read grant is used instead. Older versions use the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          fileUri = FileProvider.getUriForFile(context, "cn.velnovio.fileprovider", file);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
          fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
      }
    }
  }

  /**
   * Returns false when the archive cannot be read, has no signatures, or has a different package
   * name, when the installed app has no signatures, or when anything throws.
   */
  private boolean hasMatchingSignature(Context context, File file) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
      if (archive == null || archive.signatures == null || archive.signatures.length == 0
          || !context.getPackageName().equals(archive.packageName)) {
        return false;
      }
      PackageInfo installed =
          pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      if (installed.signatures == null || installed.signatures.length == 0) {
        return false;
      }
      // The signatures are compared as sets, so their order does not matter and duplicates
      // collapse. Both sides must hold exactly the same signatures.
      return new HashSet<Signature>(Arrays.asList(installed.signatures))
          .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The dialog is built once and then reused, so its title and message come from the config
   * present at first show.
   */
  private void showUpdateDialog() {
    if (mUpdateDialog == null) {
      mUpdateDialog = new Dialog(this, R.style.mine_edit_dialog);
      mUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mUpdateDialog.setContentView(R.layout.dialog_layout_update_view);
      TextView title = ((TextView) mUpdateDialog.findViewById(R.id.tv_update_title));
      TextView message = ((TextView) mUpdateDialog.findViewById(R.id.tv_update_message));
      message.setText(mConfigData.getData().getUpdata_toast());
      if (mConfigData != null) {
        title.setText(mConfigData.getData().getUpdata_title());
      }
      // The confirm button runs the same cached-APK check, folder cleanup and download as updata,
      // and then closes the dialog.
      mUpdateDialog.findViewById(R.id.my_delete_all_new_ok)
          .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File apkDir = new File(getExternalCacheDir(), "apks");
                updateFile = new File(apkDir.getPath(),
                    getResources().getString(R.string.app_english_name) + ".apk");
                if (updateFile.exists()) {
                  packageInfo = getBaseContext().getPackageManager()
                      .getPackageArchiveInfo(updateFile.getPath(), PackageManager.GET_ACTIVITIES);
                  if (packageInfo != null && packageInfo.versionName != null
                      && mConfigData.getData()
                      .getLatest_version()
                      .equals(packageInfo.versionName)) {
                    installApk(getBaseContext(), updateFile);
                  } else {
                    String[] files = apkDir.list();
                    if (files != null) {
                      for (int i = 0; i < files.length; i++) {
                        File file = new File(apkDir, files[i]);
                        if (file.exists()) {
                          file.delete();
                        }
                      }
                    }
                    startUpdateService();
                  }
                } else {
                  startUpdateService();
                }
              } else {
                Toast.makeText(MainActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
              }
              mUpdateDialog.dismiss();
            }
          });
      mUpdateDialog.findViewById(R.id.my_delete_all_new_cancel)
          .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              mUpdateDialog.dismiss();
            }
          });
    }
    mUpdateDialog.show();
  }

  /**
   * Posted to from the config callback. It parses ver again and shows the update prompt only when
   * parsing succeeded, the version name differs and the parsed code is larger than the installed
   * one.
   */
  private Handler updateCheckHandler = new Handler() {

    @Override public void handleMessage(Message msg) {
      try {
        verCode = Integer.parseInt(ver.replace(".", ""));
      } catch (Exception e) {
        verCode = -1;
      }
      try {
        if (verCode != -1 && ver != null) {
          if (!VersionInfo.getVersionName(MainActivity.this).equals(mConfigData.getData().getLatest_version())) {
            if (verCode > VersionInfo.getVersionCode(MainActivity.this)) {
              showUpdateDialog();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Queues the APK download with DownloadManager and registers a receiver that installs it on
   * completion.
   */
  private void startUpdateService() {
    try {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        File apkDir = new File(getExternalCacheDir(), "apks");
        // This local shadows the updateFile field. The receiver captures this local copy, not the
        // field.
        final File updateFile = new File(apkDir.getPath(),
            getResources().getString(R.string.app_english_name) + ".apk");
        final String url = mConfigData.getData().getUpdate_url();
        final String fileName = getResources().getString(R.string.app_english_name) + ".apk";
        // The destination is built as a file URI string naming the same path that updata and the
        // dialog check, so the next launch can find the cached APK.
        final Uri fileUri = Uri.parse("file://" + apkDir.getPath() + "/" + fileName);
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        req.setDescription(getString(R.string.update));
        req.setTitle(getString(R.string.app_name));
        req.setDestinationUri(fileUri);
        // Both Wi-Fi and mobile data are allowed, so the download is not held back waiting for
        // Wi-Fi.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
            | DownloadManager.Request.NETWORK_MOBILE);
        DownloadManager downloadManager = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE));
        downloadManager.enqueue(req);
        // The receiver listens for any download-complete broadcast. On the first one it tries the
        // install, unregisters itself and closes this activity; onDestroy unregisters it otherwise.
        mUpdateReceiver = new BroadcastReceiver() {
          @Override public void onReceive(Context context, Intent intent) {
            installApk(getApplicationContext(), updateFile);
            unregisterReceiver(this);
            mUpdateReceiver = null;
            finish();
          }
        };
        registerReceiver(mUpdateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
      }
    } catch (Exception e) {
      // Any exception while building or queuing the request only shows a short toast, and no
      // receiver is registered.
      Toast.makeText(this, "新版本下载失败", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * An intent carrying "show_model" true brings the pager back to the home tab, unless it is
   * already there.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent.getBooleanExtra("show_model", false)) {
      if (mCurrentPagerPosition != 0) {
        if (mViewPager != null) {
          setPager();
        }
      }
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The login status is refreshed from prefs on every resume, so changes made in other screens
    // are picked up.
    mLoginStatus = mSharedPre.getBoolean("login_status", false);
    MobclickAgent.onResume(MainActivity.this);
  }

  @Override public void onPause() {
    super.onPause();
    MobclickAgent.onPause(MainActivity.this);
  }

  /**
   * Unregisters the download receiver only if it is still pending; the receiver clears the field
   * itself once it has fired. It then records today's date.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    mViewPager.removeOnPageChangeListener(this);
    LoginUtil.clear();
    if (mUpdateReceiver != null) {
      unregisterReceiver(mUpdateReceiver);
    }
    saveExitTime();
  }

  /**
   * Stores today's date as "yyyy-MM-dd" under "LoginTime" in the "LastLoginTime" prefs,
   * overwriting the previous value.
   */
  private void saveExitTime() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String today = sdf.format(new Date());
    SharedPreferences sp =  getSharedPreferences("LastLoginTime", MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("LoginTime", today);
    editor.apply();
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Only the position is tracked here. The tab highlight changes only through onClick and
   * setPager.
   */
  @Override public void onPageSelected(int position) {
    mCurrentPagerPosition = position;
  }

  /**
   * Each tab highlights its own icon and text and dims the other three. If the page is not already
   * showing, it jumps without animation to its index: home 0, class 1, tools 2, mine 3.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.main_view:
        mIvMainIcon.setImageResource(R.mipmap.home_icon);
        mTvMainText.setTextColor(getResources().getColor(R.color.main_color));
        mIvClassIcon.setImageResource(R.mipmap.home_sort_icon_nor);
        mTvClassText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvToolIcon.setImageResource(R.mipmap.home_tool_n);
        mTvToolText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvMineIcon.setImageResource(R.mipmap.home_me_icon_nor);
        mTvMineText.setTextColor(getResources().getColor(R.color.main_color_nor));
        if (mCurrentPagerPosition != 0) {
          mViewPager.setCurrentItem(0, false);
        }
        break;
      case R.id.class_view:
        mIvMainIcon.setImageResource(R.mipmap.home_icon_nor);
        mTvMainText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvClassIcon.setImageResource(R.mipmap.home_sort_icon);
        mTvClassText.setTextColor(getResources().getColor(R.color.main_color));
        mIvToolIcon.setImageResource(R.mipmap.home_tool_n);
        mTvToolText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvMineIcon.setImageResource(R.mipmap.home_me_icon_nor);
        mTvMineText.setTextColor(getResources().getColor(R.color.main_color_nor));
        if (mCurrentPagerPosition != 1) {
          mViewPager.setCurrentItem(1, false);
        }
        break;
      case R.id.tools_view:
        mIvMainIcon.setImageResource(R.mipmap.home_icon_nor);
        mTvMainText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvClassIcon.setImageResource(R.mipmap.home_sort_icon_nor);
        mTvClassText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvToolIcon.setImageResource(R.mipmap.home_tool_s);
        mTvToolText.setTextColor(getResources().getColor(R.color.main_color));
        mIvMineIcon.setImageResource(R.mipmap.home_me_icon_nor);
        mTvMineText.setTextColor(getResources().getColor(R.color.main_color_nor));
        if (mCurrentPagerPosition != 2) {
          mViewPager.setCurrentItem(2, false);
        }
        break;
      case R.id.mine_view:
        mIvMainIcon.setImageResource(R.mipmap.home_icon_nor);
        mTvMainText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvClassIcon.setImageResource(R.mipmap.home_sort_icon_nor);
        mTvClassText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvToolIcon.setImageResource(R.mipmap.home_tool_n);
        mTvToolText.setTextColor(getResources().getColor(R.color.main_color_nor));
        mIvMineIcon.setImageResource(R.mipmap.home_me_icon);
        mTvMineText.setTextColor(getResources().getColor(R.color.main_color));
        if (mCurrentPagerPosition != 3) {
          mViewPager.setCurrentItem(3, false);
        }
        break;
    }
  }

  /**
   * A successful crop carries a URI and grid counts that are passed to nineCut. Request 10 with
   * RESULT_OK sets loadData when page 0 is a ModelFragment.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
      Uri resultUri = UCrop.getOutput(data);
      int columnCount = UCrop.getOutputCropColumnCount(data);
      int rowCount = UCrop.getOutputCropRowCount(data);
      if (resultUri != null) {
        nineCut(resultUri, columnCount, rowCount);
      }
    }
    if(requestCode == 10 && resultCode == RESULT_OK){
      if(mMainAdapter.getItem(0) instanceof ModelFragment){
        loadData = 2;
      }
    }
  }

  /**
   * Both UCrop counts are increased by one before splitting, so counts of 2 and 2 give a 3 by 3
   * grid of 9 pieces.
   */
  private void nineCut(Uri resultUri, int columnCount, int rowCount) {
    List<ImagePiece> data =
        ImageSplitter.split(BitmapFactory.decodeFile(resultUri.getPath()), columnCount + 1, rowCount + 1);
    MessageEvent messageEvent = new MessageEvent();
    messageEvent.setType(1100);
    messageEvent.setImagePieces(data);
    // The event is posted as sticky, with type 1100, so ShowCutImageActivity can still receive it
    // after it starts. The intent passes the unadjusted column count.
    EventBus.getDefault().postSticky(messageEvent);
    Intent intent = new Intent(this, ShowCutImageActivity.class);
    intent.putExtra("com.yalantis.ucrop.columnCount", columnCount);
    startActivity(intent);
  }

  /**
   * Does the same as tapping the home tab, except that it always calls setCurrentItem and does
   * nothing if the pager has not been bound.
   */
  public void setPager(){
    if(mViewPager == null){
      return;
    }
    mIvMainIcon.setImageResource(R.mipmap.home_icon);
    mTvMainText.setTextColor(getResources().getColor(R.color.main_color));
    mIvClassIcon.setImageResource(R.mipmap.home_sort_icon_nor);
    mTvClassText.setTextColor(getResources().getColor(R.color.main_color_nor));
    mIvToolIcon.setImageResource(R.mipmap.home_tool_n);
    mTvToolText.setTextColor(getResources().getColor(R.color.main_color_nor));
    mIvMineIcon.setImageResource(R.mipmap.home_me_icon_nor);
    mTvMineText.setTextColor(getResources().getColor(R.color.main_color_nor));
    mViewPager.setCurrentItem(0,false);
  }

  public static final int READ_EXTERNAL_STORAGE = 1;
  public static final int CAMERA = 2;
  public static final int REQUEST_CODE_SAVE_IMAGE = 113;
  public static final int REQUEST_CAMERA = 909;
  private String[] permission = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

  /**
   * Looks up an image in MediaStore by the last path segment only. For "/a/b/pic.jpg" it matches
   * the display name "pic.jpg" and builds a content URI from the first row's _ID.
   */
  public static Uri getMediaUriFromPath(Context context, String path) {
    Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    Cursor cursor = context.getContentResolver()
        .query(mediaUri, null, MediaStore.Images.Media.DISPLAY_NAME + "= ?",
            new String[] { path.substring(path.lastIndexOf("/") + 1) }, null);

    // Stays null when no row matches, and the cursor is closed on both paths.
    Uri uri = null;
    if (cursor.moveToFirst()) {
      uri = ContentUris.withAppendedId(mediaUri,
          cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
    }
    cursor.close();
    return uri;
  }
}
