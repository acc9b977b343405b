/*
 * Shows the signed-in user's profile, VIP state, two most recent drafts and first collected
 * template, and sends each tap to a feature screen, a dialog or the login flow. onAttach stores
 * the host activity, onCreateView binds the views and registers this fragment as the click
 * listener, and onActivityCreated opens the "login" preferences that onResume and nearly every
 * click branch read. Each onResume refreshes the login snapshot and drafts mode, then starts the
 * user-info, draft, config and collection loads, whose callbacks fill the fields used by later
 * taps. Draft taps pass through a storage permission check whose callback picks editor, VIP dialog
 * or login.
 */
package cn.velnovio;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnovio.dataitem.AppConfigData;
import cn.velnovio.dataitem.MyCollectData;
import cn.velnovio.dataitem.UserInfoData;
import cn.velnovio.db.entity.PosterData;
import cn.velnovio.db.manager.PosterDataDaoOpe;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.mine.collect.MyCollectActivity;
import cn.velnovio.mine.history.HistoryActivity;
import cn.velnovio.mine.invite.InviteActivity;
import cn.velnovio.mine.setting.SettingActivity;
import cn.velnovio.newmodeledit.NewPostDetailActivity;
import cn.velnovio.newmodeledit.StartEditPoster;
import cn.velnovio.utils.PermissionsUtils;
import cn.velnovio.web.DesignerUploadActivity;
import cn.velnovio.web.FeedbackActivity;
import cn.velnovio.web.MyWebActivity;
import cn.velnovio.web.PayVipActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by the cast in onAttach, so the host must be a MainActivity; used as the Context for
     * dialogs, intents, Glide and preferences.
     */
    private MainActivity mContext;
    private ImageView mHeadView;
    private TextView mUserNameView, mTvHistoryNum, mTvNoLogin, mTvGoOpen, mTvOpenVip, mTvPrivilege;
    private TextView mUserVipInfoView;
    /**
     * The "login" preferences file, opened in onActivityCreated; holds login_status, drafts_mode,
     * user_id, config_data, banner_login and the cached user fields.
     */
    private SharedPreferences mSharedPre;
    private ImageView mIvHistoryOne, mIvHistoryTwo, mIvIcon, mIvCollectOne;
    /**
     * vips is the vip_status string from loadMyInfo and stays null until that response arrives;
     * tid is the first collected item's id; mDrafsMode is "1" or "2" as read from preferences or
     * config.
     */
    private String vips, tid, mDrafsMode;
    private Dialog mVipDialog, mCustomerDialog;
    private View mDraftConView, mHistoryEmptyView;
    private List<MyCollectData.DataBean> mCollectData;
    /**
     * The one permission asked for before a draft is opened in the editor.
     */
    private String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Callback handed to PermissionsUtils by historyClick; passPermissons decides what a draft tap
     * does once storage access is granted.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            if (mLoginStatus) {
                // Drafts mode "1" opens a draft only for VIP users; mode "2" opens it for any
                // logged-in user. Example: mode "1" with vips still null falls to the VIP dialog,
                // and any other mode value does the same.
                if (mDrafsMode.equals(String.valueOf(1)) && "1".equals(vips)) {
                    // mHistoryPosition is 0 or 1, matching the thumbnail tapped, and indexes
                    // posterData in the order the query returned it.
                    StartEditPoster editPoster = new StartEditPoster(posterData.get(mHistoryPosition), mContext);
                    editPoster.loadPoster();
                } else if (mDrafsMode.equals(String.valueOf(2))) {
                    StartEditPoster editPoster = new StartEditPoster(posterData.get(mHistoryPosition), mContext);
                    editPoster.loadPoster();
                } else {
                    showOpenVipDialog();
                }
            } else {
                // Every guarded action in this fragment sets banner_login to true before starting
                // login, so the same pair of steps recurs in onClick.
                mSharedPre.edit().putBoolean("banner_login", true).apply();
                LoginUtil.startLogin(mContext);
            }
        }

        @Override
        public void forbitPermissons() {

        }
    };
    /**
     * Written by historyClick just before the permission check, because the callback has no other
     * way to know which thumbnail was tapped.
     */
    private int mHistoryPosition;
    /**
     * Drafts of the current user_id, reloaded on every resume by the delayed task in onResume.
     */
    private List<PosterData> posterData;
    /**
     * Snapshot of login_status taken at the start of onResume; most click branches test this field
     * instead of rereading preferences.
     */
    private boolean mLoginStatus;
    /**
     * Stays null until a config with status "1" is parsed; the customer row does nothing while it
     * is null.
     */
    private AppConfigData.DataBean.KfConfigBean kf_config;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);


        mHeadView = (ImageView) view.findViewById(R.id.mine_head_icon);
        mUserNameView = (TextView) view.findViewById(R.id.mine_user_name);
        mUserVipInfoView = (TextView) view.findViewById(R.id.mine_user_vip_info);
        mIvHistoryOne = view.findViewById(R.id.iv_history_one);
        mIvHistoryTwo = view.findViewById(R.id.iv_history_two);
        mTvHistoryNum = view.findViewById(R.id.tv_history_num);
        mTvNoLogin = view.findViewById(R.id.tv_no_login);
        mTvGoOpen = view.findViewById(R.id.tv_go_open);
        mTvOpenVip = view.findViewById(R.id.tv_open_vip);
        mTvPrivilege = view.findViewById(R.id.tv_privilege);
        mIvIcon = view.findViewById(R.id.iv_icon);
        mDraftConView = view.findViewById(R.id.mine_draft_con);
        mHistoryEmptyView = view.findViewById(R.id.ll_history_empty);
        mIvCollectOne = view.findViewById(R.id.iv_collection_one);
        // Every clickable view registered here routes to this fragment's onClick, which tells them
        // apart by view id.
        mIvHistoryTwo.setOnClickListener(this);


        mIvHistoryOne.setOnClickListener(MineFragment.this);
        mIvCollectOne.setOnClickListener(MineFragment.this);
        //我的收藏
        view.findViewById(R.id.mine_collect).setOnClickListener(MineFragment.this);
        //草稿
        view.findViewById(R.id.mine_draft).setOnClickListener(MineFragment.this);
        //开通vip
        view.findViewById(R.id.mine_user_pay_vip).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.mine_vip_feedback).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.mine_setting).setOnClickListener(MineFragment.this);
        // The empty-draft placeholder is both toggled in onResume and clickable, sending the user
        // to another pager page.
        view.findViewById(R.id.ll_history_empty).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.mine_invite).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.mine_login).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.mine_designer).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.iv_collection_add).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.question_view).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.customer_view).setOnClickListener(MineFragment.this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The head image gets its listener here rather than in onCreateView; the view was already
        // bound there, so either place works.
        mHeadView.setOnClickListener(MineFragment.this);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Opened after onAttach has stored mContext; onResume runs later in the lifecycle, so its
        // reads of this field find it set.
        mSharedPre = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
    }


    private void showOpenVipDialog() {
        // A new dialog is built on each call, so nothing from an earlier showing is reused.
        final Dialog vipDialog = new Dialog(mContext, R.style.mine_edit_dialog);
        // Android rejects requestWindowFeature once content has been set, so it must come before
        // setContentView.
        vipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//这行一定要写在前面
        vipDialog.setContentView(R.layout.dialog_layout_open_vip_view);
        // A separate "main" preferences file, used only to record that the open-VIP button in this
        // dialog was pressed.
        SharedPreferences mMainPreferences = mContext.getSharedPreferences("main", Context.MODE_PRIVATE);

        vipDialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "history_open_vip_cancel");
                vipDialog.dismiss();
            }
        });
        vipDialog.findViewById(R.id.tv_open_vip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "history_open_vip_affirm");
                // The flag is written before the payment screen starts, so it is set even if the
                // user backs out of payment.
                mMainPreferences.edit().putBoolean("history_open_vip_affirm", true).apply();
                Intent intent = new Intent(mContext, PayVipActivity.class);
                startActivity(intent);
                vipDialog.dismiss();
            }
        });
        vipDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so a login or logout done in another screen shows up when the
        // user returns.
        mLoginStatus = mSharedPre.getBoolean("login_status", false);
        // Defaults to "1"; getAPPConfig, called later in this method, may overwrite it from cached
        // or fetched config.
        mDrafsMode = mSharedPre.getString("drafts_mode", "1");
        if (mLoginStatus) {
            mTvNoLogin.setVisibility(View.GONE);
            loadMyInfo();
        } else {
            // Logged-out state resets every profile view to placeholder text, since the views may
            // still hold a previous user's data.
            mTvNoLogin.setVisibility(View.VISIBLE);
            mHeadView.setImageResource(R.mipmap.me_portrait);
            mUserNameView.setText(R.string.click_login);
            mUserVipInfoView.setText(R.string.click_login_mess);
            mTvGoOpen.setText(getString(R.string.open_now));
            mTvOpenVip.setText(getString(R.string.open_vip));
            mTvPrivilege.setText(getString(R.string.understand_the_privilege));
            mUserVipInfoView.setTextColor(mContext.getResources().getColor(R.color.main_color_gray_text));
        }


        // The draft query and view updates run on the UI thread after a 500 ms sleep on a worker
        // thread, unless the fragment was detached meanwhile. posterData is assigned here, so a
        // history tap before this runs has no list to index.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            // Drafts are queried by the stored user_id, "0" when none was saved.
                            posterData = PosterDataDaoOpe.queryAllForUser(mSharedPre.getString("user_id", "0"));
                            // Example: logged in with 3 drafts gives the title "我的草稿(3)" and both
                            // thumbnails; when logged out the empty placeholder shows even if
                            // drafts exist.
                            if (mLoginStatus && posterData.size() > 0) {
                                mTvHistoryNum.setText("我的草稿(" + String.valueOf(posterData.size()) + ")");
                                mHistoryEmptyView.setVisibility(View.GONE);
                                mDraftConView.setVisibility(View.VISIBLE);
                                // A locally saved edited preview is preferred; the remote
                                // preview_url is used only when that path is empty.
                                if (!TextUtils.isEmpty(posterData.get(0).getEditPreviewFilePath())) {
                                    Glide.with(mContext).load(posterData.get(0).getEditPreviewFilePath()).into(mIvHistoryOne);
                                } else {
                                    Glide.with(mContext).load(posterData.get(0).getPreview_url()).into(mIvHistoryOne);
                                }
                                // With a single draft the second thumbnail is hidden, so its tap,
                                // which indexes position 1, is reachable only when a second draft
                                // exists.
                                if (posterData.size() > 1) {
                                    mIvHistoryTwo.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(posterData.get(1).getEditPreviewFilePath())) {
                                        Glide.with(mContext).load(posterData.get(1).getEditPreviewFilePath()).into(mIvHistoryTwo);
                                    } else {
                                        Glide.with(mContext).load(posterData.get(1).getPreview_url()).into(mIvHistoryTwo);
                                    }
                                } else {
                                    mIvHistoryTwo.setVisibility(View.GONE);
                                }
                            } else {
                                mTvHistoryNum.setText(getString(R.string.my_draft));
                                mHistoryEmptyView.setVisibility(View.VISIBLE);
                                mDraftConView.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Config and collection requests start straight away, without waiting for the delayed
        // draft task.
        getAPPConfig();
        loadMyCollect();
    }

    /**
     * 获取应用配置信息
     */
    private void getAPPConfig() {
        // Cached config_data takes priority, and the network is asked only when it is empty; the
        // network branch below does not write config_data, so an empty value leads to a request on
        // each resume.
        String configData = mSharedPre.getString("config_data", "");
        if (!TextUtils.isEmpty(configData)) {
            try {
                Gson gson = new Gson();
                AppConfigData appConfigData = gson.fromJson(configData, AppConfigData.class);
                // Only status "1" updates the mode and customer config; parse errors are swallowed
                // and leave both fields as they were.
                if (appConfigData.getStatus().equals(String.valueOf(1))) {
                    mDrafsMode = appConfigData.getData().getDrafts_mode();
                    kf_config = appConfigData.getData().getKf_config();
                }
            } catch (Exception e) {

            }
        } else {
            // Posted with an empty form; the callbacks below ignore errors and failures, leaving
            // mDrafsMode as read from preferences.
            OkHttpUtil.postSubmitForm("https://api.poster-service.example/apiv2/config", new HashMap<String, Object>(), new OkHttpUtil.OnGetDataListener() {
                @Override
                public void onError() {

                }

                @Override
                public void onFailure(String url, String result) {

                }

                @Override
                public void onResponse(String url, String result, boolean fromCache) {
                    try {
                        Gson gson = new Gson();
                        AppConfigData appConfigData = gson.fromJson(result, AppConfigData.class);
                        if (appConfigData.getStatus().equals(String.valueOf(1))) {
                            // Persists the switch, drafts mode and serialised config sections so
                            // later screens and the next onResume can read them without a request.
                            mSharedPre.edit().putString("miniprogram_switch", appConfigData.getData().getMiniprogram_switch()).apply();
                            mSharedPre.edit().putString("drafts_mode", appConfigData.getData().getDrafts_mode()).apply();
                            mSharedPre.edit().putString("notification_info", new Gson().toJson(appConfigData.getData())).apply();
                            mSharedPre.edit().putString("vip_research_config", new Gson().toJson(appConfigData.getData().getVip_research_config())).apply();
                            // Also set on the field so the current session uses the fetched mode
                            // without waiting for the next resume.
                            mDrafsMode = appConfigData.getData().getDrafts_mode();
                            kf_config = appConfigData.getData().getKf_config();
                        }
                    } catch (Exception e) {

                    }

                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of any other type makes this cast throw ClassCastException.
        mContext = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Login and pay share a branch: logged-in users go to payment and others to login.
            // This branch rereads login_status from preferences rather than using mLoginStatus.
            case R.id.mine_login:
            case R.id.mine_user_pay_vip:
                if (mSharedPre.getBoolean("login_status", false)) {
                    startActivity(new Intent(mContext, PayVipActivity.class));
                } else {
                    mSharedPre.edit().putBoolean("banner_login", true).apply();
                    LoginUtil.startLogin(mContext);
                }
                break;
            case R.id.mine_invite:
                if (mLoginStatus) {
                    Intent intent = new Intent(mContext, InviteActivity.class);
                    mContext.startActivity(intent);
                } else {
                    mSharedPre.edit().putBoolean("banner_login", true).apply();
                    LoginUtil.startLogin(mContext);
                }

                break;
            case R.id.mine_draft:
                if (mLoginStatus) {
                    startActivity(new Intent(mContext, HistoryActivity.class));
                } else {
                    mSharedPre.edit().putBoolean("banner_login", true).apply();
                    LoginUtil.startLogin(mContext);
                }
                break;
            case R.id.mine_collect:
                if (mLoginStatus) {
                    Intent intent = new Intent(mContext, MyCollectActivity.class);
                    mContext.startActivity(intent);
                } else {
                    mSharedPre.edit().putBoolean("banner_login", true).apply();
                    LoginUtil.startLogin(mContext);
                }

                break;
            case R.id.mine_vip_feedback:
                if (mLoginStatus) {
                    // Feedback opens only when vips is "1"; other logged-in users get the open-VIP
                    // dialog from showDialog.
                    if ("1".equals(vips)) {
                        startActivity(new Intent(mContext, FeedbackActivity.class));
                    } else {
                        showDialog();
                    }
                } else {
                    mSharedPre.edit().putBoolean("banner_login", true).apply();
                    LoginUtil.startLogin(mContext);
                }
                break;
            case R.id.iv_history_one:
                // Draft thumbnails do not open directly; historyClick runs the permission check
                // first and passPermissons chooses the outcome.
                historyClick(0);
                break;
            case R.id.iv_history_two:
                historyClick(1);
                break;
            case R.id.mine_setting:
                Intent intent = new Intent(mContext, SettingActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.ll_history_empty:
            case R.id.iv_collection_add:
                // The empty-draft placeholder and the add-collection button both ask the host to
                // switch pages; the null check covers a fragment that is not attached.
                if (mContext != null) {
                    mContext.setPager();
                }
                break;
            case R.id.iv_collection_one:
                // The intent variable declared in the mine_setting case is in scope for the whole
                // switch block, so this case assigns it without declaring it again.
                intent = new Intent(mContext, NewPostDetailActivity.class);
                // tid comes from the first collected item in loadMyCollect; the thumbnail is
                // visible only when that list was non-empty.
                intent.putExtra("tid", tid);
                startActivity(intent);
                break;
            case R.id.mine_designer:
                if (mLoginStatus) {
                    startActivity(new Intent(mContext, DesignerUploadActivity.class));
                } else {
                    mSharedPre.edit().putBoolean("banner_login", true).apply();
                    LoginUtil.startLogin(mContext);
                }

                break;
            case R.id.question_view:
                MobclickAgent.onEvent(mContext, "mine_question");
                Intent intents = new Intent(mContext, MyWebActivity.class);
                // A random number from 0 to 9999 is appended as the query, so each opening
                // requests a different URL.
                intents.putExtra("url", "https://www.poster-help.example/qa/qa.html?" + new Random().nextInt(10000));
                startActivity(intents);
                break;
            case R.id.customer_view:
                // Needs loaded customer config; the account is copied to the clipboard before the
                // dialog offers to open the matching app.
                if (kf_config != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(kf_config.getKf_account().toString());
                    showCustomerDialog();
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer to the same PermissionsUtils singleton that historyClick used
        // for the request.
        PermissionsUtils.getInstance().onRequestPermissionsResult(mContext, requestCode, permissions, grantResults);
    }

    private void historyClick(int position) {
        // Stored before the check because the permission callback may run later and reads this
        // field to pick the draft.
        mHistoryPosition = position;
        PermissionsUtils.getInstance().chekPermissions(mContext, permission, permissionsResult);
    }

    private void showCustomerDialog() {
        // Rebuilt on each call and kept in a field so the listeners below can dismiss the current
        // instance.
        mCustomerDialog = new Dialog(mContext, R.style.mine_edit_dialog);
        mCustomerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//这行一定要写在前面
        mCustomerDialog.setContentView(R.layout.popup_window_customer_view);
        TextView tv_message = (TextView) mCustomerDialog.findViewById(R.id.tv_message);
        TextView tv_open = (TextView) mCustomerDialog.findViewById(R.id.tv_open);

        // Only the exact type "wechat" gets the first wording; every other type value is treated
        // as the QQ case.
        if (kf_config.getKf_type().equals("wechat")) {
            tv_message.setText("已复制微信号：" + kf_config.getKf_account() + "\n现在打开微信吗？");
            tv_open.setText("打开微信");
        } else {
            tv_message.setText("已复制QQ号：" + kf_config.getKf_account() + "\n现在打开QQ吗？");
            tv_open.setText("打开QQ");
        }

        mCustomerDialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomerDialog.dismiss();
            }
        });
        tv_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is tested again at tap time to choose how the app is opened.
                if (kf_config.getKf_type().equals("wechat")) {
                    //判断是否安装微信
                    if (isWeixinAvilible(mContext)) {
                        Intent intent = new Intent();
                        // Starts the launcher activity of the checked package explicitly, with
                        // NEW_TASK, once isWeixinAvilible has found it installed.
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    try {
                        // A view intent on a custom-scheme URI carrying the account; if no
                        // activity handles it, startActivity throws and the catch falls back to
                        // the package's launch intent.
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + kf_config.getKf_account();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // entry, which the check below handles.
                        Intent intentQ = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                        // QQ 未安装时没有启动入口
                        if (intentQ != null) {
                            startActivity(intentQ);
                        }
                    }
                }
                // Reached in every branch, so the dialog closes whether or not an app was opened.
                mCustomerDialog.dismiss();
            }
        });

        mCustomerDialog.show();
    }

    /**
     * 判断微信是否已安装
     */
    public boolean isWeixinAvilible(Context context) {
        // Scans the full installed-package list linearly and returns true at the first exact
        // package-name match; an empty or null list yields false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showDialog() {
        // Unlike showOpenVipDialog, this variant logs no analytics, uses a different layout and
        // keeps the dialog in a field.
        mVipDialog = new Dialog(mContext, R.style.mine_edit_dialog);
        mVipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//这行一定要写在前面
        mVipDialog.setContentView(R.layout.dialog_layout_open_view);

        mVipDialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVipDialog.dismiss();
            }
        });
        mVipDialog.findViewById(R.id.tv_open_vip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts payment before dismissing, the same order as the other VIP dialog.
                startActivity(new Intent(mContext, PayVipActivity.class));
                mVipDialog.dismiss();
            }
        });
        mVipDialog.show();
    }

    private void loadMyInfo() {
        // An empty form is posted; the user is identified by whatever OkHttpUtil adds to the
        // request.
        Map<String, Object> params = new HashMap<>();
        OkHttpUtil.postSubmitForm("https://api.poster-service.example/api/user/info", params, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onFailure(String url, String result) {

            }

            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                try {
                    Gson gson = new Gson();
                    UserInfoData userInfoData = gson.fromJson(result, UserInfoData.class);
                    // Only status "1" updates the views; any other status, or a parse error caught
                    // below, leaves the views as onResume left them.
                    if (userInfoData.getStatus().equals("1")) {
                        UserInfoData.DataBean data = userInfoData.getData();
                        String headimgurl = data.getHeadimgurl();
                        if (TextUtils.isEmpty(headimgurl)) {
                            mHeadView.setImageResource(R.mipmap.me_portrait);
                        } else {
                            // Glide is given the application context, so the image request is tied
                            // to the application's lifecycle rather than the activity's.
                            Glide.with(mContext.getApplicationContext()).load(headimgurl).into(mHeadView);
                        }
                        String username = data.getUsername();
                        mUserNameView.setText(username);
                        vips = data.getVip_status();
                        // vip_status "1" switches the card to renewal wording and shows the
                        // expiry; any other value shows the normal-user text.
                        if (vips.equals("1")) {
                            mUserVipInfoView.setText(data.getVip_expiration());
                            mIvIcon.setImageResource(R.mipmap.me_crown_open_vip);
                            mTvOpenVip.setText(getString(R.string.renew_vip));
                            mTvGoOpen.setText(getString(R.string.renew_now));
                            mTvPrivilege.setText(getString(R.string.check_my_privilege));
                        } else {
                            mUserVipInfoView.setText(R.string.normal_user);
                            mIvIcon.setImageResource(R.mipmap.me_crown_n);
                            mTvGoOpen.setText(getString(R.string.open_now));
                            mTvOpenVip.setText(getString(R.string.open_vip));
                            mTvPrivilege.setText(getString(R.string.understand_the_privilege));
                        }
                        // Caches the user fields and marks login_status true, so the next onResume
                        // and the login-guarded taps see the user as logged in.
                        SharedPreferences.Editor edit = mSharedPre.edit();
                        edit.putBoolean("login_status", true);
                        edit.putString("user_name", username);
                        edit.putString("user_icon", headimgurl);
                        edit.putString("vip_status", vips);
                        // commit writes synchronously, unlike the apply calls used elsewhere in
                        // this fragment.
                        edit.commit();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 加载个人收藏
     */
    private void loadMyCollect() {


        OkHttpUtil.postSubmitForm("https://api.poster-service.example/api/User/temCollection", new HashMap<String, Object>(), new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onFailure(String url, String result) {

            }

            @Override
            public void onResponse(String url, String result, boolean fromCache) {
                try {
                    Gson gson = new Gson();
                    MyCollectData collectData = gson.fromJson(result, MyCollectData.class);
                    if (collectData.getStatus().equals("1")) {
                        // The whole list is kept, but only its first entry is shown and used for
                        // the collection tap.
                        mCollectData = collectData.getData();

                        if (mCollectData.size() > 0) {
                            mIvCollectOne.setVisibility(View.VISIBLE);
                            // tid is updated together with the thumbnail, so the tap opens the
                            // template whose preview is displayed.
                            tid = mCollectData.get(0).getTid();
                            Glide.with(mContext).load(mCollectData.get(0).getPreview_url()).into(mIvCollectOne);
                        } else {
                            mIvCollectOne.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-"1" status hides the thumbnail but leaves tid as it was.
                        mIvCollectOne.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
