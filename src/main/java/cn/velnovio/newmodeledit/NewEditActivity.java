/*
 * Hosts the poster template editor. In onCreate it wires the views, starts a PosterData draft
 * record and gets the template JSON either from the intent or from a network call whose payload is
 * decoded. A background task then loads the template images and hands the data to the layout,
 * sticker view and watermark, after which text stickers and saved free items are rebuilt. User
 * actions arrive through callbacks from the layout, sticker view and two strip adapters, and
 * sub-screens report back through onActivityResult by request code. After each successful result
 * the canvas is rendered and the draft is written to the database, keyed by the session start
 * time. Static fields hold the root view and slide state so that the static methods setAnimDowm
 * and setAnimUp can move the root view.
 */
package cn.velnovio.newmodeledit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnovio.R;
import cn.velnovio.dataitem.BackEncryptionData;
import cn.velnovio.dataitem.HistoryFreeData;
import cn.velnovio.dataitem.ModelTmpViewData;
import cn.velnovio.db.entity.PosterData;
import cn.velnovio.db.manager.PosterDataDaoOpe;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.grouplib.utils.AnimUtils;
import cn.velnovio.grouplib.utils.DecodeUtil;
import cn.velnovio.grouplib.utils.DiskCache;
import cn.velnovio.grouplib.utils.FileUtil;
import cn.velnovio.mine.LoginUtil;
import cn.velnovio.modeledit.CacheTextView;
import cn.velnovio.modeledit.PhotoAdapter;
import cn.velnovio.modeledit.PreviewFragment;
import cn.velnovio.modeledit.TextAdapter;
import cn.velnovio.newmodeledit.editview.qr.widget.CropLayout;
import cn.velnovio.newmodeledit.editview.view.NewModelTextLayout;
import cn.velnovio.newmodeledit.editview.view.OnCopyImagelistener;
import cn.velnovio.newmodeledit.editview.view.StickerItem;
import cn.velnovio.newmodeledit.editview.view.StickerView;
import cn.velnovio.newmodeledit.helper.SimpleItemTouchHelperCallback;
import cn.velnovio.newmodeledit.view.HintTextGropView;
import cn.velnovio.newmodeledit.view.NewModelItemCoverView;
import cn.velnovio.newmodeledit.view.NewModelItemImageView;
import cn.velnovio.newmodeledit.view.NewModelLayout;
import cn.velnovio.newmodeledit.view.NewWatermarkView;
import cn.velnovio.utils.CameraRollManager;
import cn.velnovio.utils.DensityUtil;
import cn.velnovio.utils.FileUtils;
import cn.velnovio.utils.Util;
import cn.velnovio.view.GlideLoader;
import cn.velnovio.view.KeyboardPlaceholderView;
import cn.velnovio.web.PayVipActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.umeng.analytics.MobclickAgent;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.HorLine;
import com.xinlan.imageeditlibrary.editimage.view.VerLine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class NewEditActivity extends Activity implements NewModelItemCoverView.OperateListener, NewModelItemImageView.OperateListener, View.OnClickListener, NewModelLayout.TextClickListener, NewModelLayout.CropLayoutClickListener, NewWatermarkView.WatermarkClickListener, PhotoAdapter.OnImageClickListener, OnCopyImagelistener, StickerView.StickerListener, TextAdapter.OnTextClickListener {
    private View mRightView;
    private View mBottomContentView;
    private View mBottomView;

    private View mLeftView;
    private TextView mTvPhotoEdit;
    private TextView mTvTextEdit;
    private View mActionBar;
    private NewModelLayout mModelLayout;
    private PreviewFragment mPreviewFragment;
    private FrameLayout mFragmentContainer;
    public HorLine mHorLine;
    public VerLine mVerLine;
    /**
     * Static so the static slide methods (animPhoneDown, setAnimUp) can move the root view without
     * an instance.
     */
    private static View mRootView;
    /**
     * Slide-up animator that is built and started by animPhoneUpWhenText; onTextClick clears it
     * before raising the root view.
     */
    private static ObjectAnimator mPhoneUpWhenTextAnim;
    private boolean isUserSysFont;
    private static Activity activity;
    private RecyclerView mRvPhoto;
    private HintTextGropView mFlHintView;
    /**
     * Parsed template for this session. saveHistoryData serializes it back into the draft, and
     * delete paths remove view data from its list so removed items drop out of the saved JSON.
     */
    private NewModelTmpViewData.DataBean mTmpViewData;
    private RecyclerView mRvText;
    private FrameLayout mFlLayout;
    private PhotoAdapter photoAdapter;
    private TextAdapter textAdapter;
    private boolean mIsAddText;
    private ImageView mIvAddIcon;
    private PopupWindow mPopupWindow;
    private CropLayout mCropLayout;
    /**
     * At most one of mBufferImgeView, mBufferCoverView and mCropLayout is non-null; setImageClick
     * sets one and clears the other two. The image-picker result with code 101 writes the picked
     * photo into whichever is set.
     */
    private NewModelItemImageView mBufferImgeView;
    private NewModelItemCoverView mBufferCoverView;
    private PopupWindow mDeleteQrPop;
    private KeyboardPlaceholderView mHeightKeyboardView;
    private ImageView mIvShowView;
    private float bottomHeight;
    private boolean isShow;
    /**
     * Index into the photo strip used by the replace (101), crop (109) and delete paths. It is set
     * by taps on the canvas and on the strip.
     */
    private int mClickImagePosition;
    private RelativeLayout mRlHint;
    private TextView mTvHintText;
    /**
     * Step of the first-run hint. 1 shows the first tip, 2 shows the second tip, and the next tap
     * on iv_know hides the hint for good.
     */
    private int firstType;
    private ImageView mIvArrow;
    /**
     * Together with isPhoneAnim and mRootUpHeight, tracks whether the root view is raised for text
     * editing and by how much, so the slide-down can reverse exactly the same distance.
     */
    private static boolean isAnim = true;
    private static boolean isPhoneAnim;
    private static float mRootUpHeight;
    /**
     * Request code that animPhoneUpWhenText uses once its slide ends: 102 when editing template
     * text, 4 when editing a free text sticker.
     */
    private int mSeletType;
    private static NewModelTmpViewData.DataBean.ViewsBean mBufferViewsBean;
    private StickerView mStickerView;
    private String mTid;
    /**
     * Tab currently chosen in the bottom panel: 3 for photos, 4 for text. The add button reads it,
     * and it stays 0 until a tab is first shown, so early taps on the add button do nothing.
     */
    private int mAddType;
    /**
     * Draft record for this session. It is filled at creation and on parse, and updated or
     * inserted by the save paths, depending on whether a row with the same time already exists.
     */
    private PosterData mPosterData;
    /**
     * Session start in milliseconds. It keys the draft row in the database and names the draft
     * preview file.
     */
    private long time;
    /**
     * Reused by saveHistoryData, which clears it and then refills it with the free items before
     * converting it to JSON.
     */
    List<HistoryFreeData> historyFreeDataList = new ArrayList<>();
    /**
     * List behind the photo strip. It is built lazily from the layout, or by setFreeData, and is
     * rebuilt on every open of the bottom panel.
     */
    private ArrayList<EditImageData> editImage;
    private ItemTouchHelper mItemTouchHelper;
    private NewWatermarkView mWatermarkView;
    private boolean mLoginStatus;
    private boolean mIsVip;
    /**
     * Sticker being cropped, replaced or text-edited. The crop (109) and replace (104) results
     * read it to decide between a direct swap and a masked swap.
     */
    private StickerItem mStickerItem;
    private int mPosition;
    private List<NewModelTmpViewData.DataBean.ViewsBean> editImageViewsBeans;
    /**
     * Set on a sticker touch-down so that the cover touch which follows is ignored once.
     */
    private boolean isFreeTouch;
    private Dialog mWaitDialog;
    private Dialog mHintDialog;
    private SharedPreferences fontHintPreferences;
    private String posterFreeData;
    private SharedPreferences mSharedPre;
    /**
     * Preferences holding the isSave, isShowGoOn, isFirst, url and time flags that this screen
     * reads and writes.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_edit);

        // setNavigationBarColor exists only from API 21, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.edit_bg_color));
        }

        mSharedPre = getSharedPreferences("login", MODE_PRIVATE);
        preferences = getSharedPreferences("qrUrl", MODE_PRIVATE);
        // A new session starts unsaved, so leaving the screen shows the save-or-discard dialog
        // until a save sets isSave back to true.
        preferences.edit().putBoolean("isSave", false).apply();
        // Static reference to the current instance, replaced each time an instance is created.
        NewEditActivity.activity = this;

        mModelLayout = findViewById(R.id.edit_model_layout);
        mWatermarkView = findViewById(R.id.edit_model_shell_layout);
        mStickerView = findViewById(R.id.model_sticker);
        mLeftView = findViewById(R.id.action_left_image);
        mRightView = findViewById(R.id.action_right_view);
        mHorLine = findViewById(R.id.hor_line);
        mVerLine = findViewById(R.id.ver_line);
        mFragmentContainer = findViewById(R.id.edit_fragment_container);
        mRootView = findViewById(R.id.edit_model_root);
        mActionBar = findViewById(R.id.action_bar);
        mFlHintView = findViewById(R.id.fl_hint_text_view);
        mBottomView = findViewById(R.id.bottom_view);
        mFlLayout = findViewById(R.id.fl_layout);
        mBottomContentView = findViewById(R.id.bottom_content_view);
        mIvAddIcon = findViewById(R.id.image_icon);
        mIvShowView = findViewById(R.id.iv_show);
        mHeightKeyboardView = findViewById(R.id.test_select_placeholder_keyboard);
        mTvTextEdit = findViewById(R.id.tv_text_edit);
        mTvPhotoEdit = findViewById(R.id.tv_photo_edit);
        mRvPhoto = findViewById(R.id.rv_photo);
        mRvText = findViewById(R.id.rv_text);
        mRlHint = findViewById(R.id.rl_hint);
        mTvHintText = findViewById(R.id.tv_hint_text);
        mIvArrow = findViewById(R.id.iv_arrow);
        mStickerView.setOnCopyImagelistener(this);
        findViewById(R.id.rl_add).setOnClickListener(this);
        findViewById(R.id.iv_know).setOnClickListener(this);
        mWatermarkView.setWatermarkClickListener(this);
        mModelLayout.setOperateListener(this);
        mModelLayout.setOnCropLayoutClickListener(this);
        mModelLayout.setmOperateCoverListener(this);
        mModelLayout.setTextClickListener(this);
        mLeftView.setOnClickListener(this);
        mRlHint.setOnClickListener(this);
        mTvTextEdit.setOnClickListener(this);
        mTvPhotoEdit.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mIvShowView.setOnClickListener(this);
        mStickerView.setOnCallBackListener(this);
        // Target height of the bottom panel when opened: 70 dp converted to pixels, for example
        // 210 px at a density of 3.
        bottomHeight = DensityUtil.dip2px(getApplicationContext(), 70);

        photoAdapter = new PhotoAdapter();
        photoAdapter.setOnImageClickListener(this);
        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(this);
        photoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvPhoto.setLayoutManager(photoLayoutManager);
        mRvPhoto.setAdapter(photoAdapter);
        // Lets the user drag entries in the photo strip to reorder them; the callback works on
        // photoAdapter.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(photoAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRvPhoto);

        textAdapter = new TextAdapter();
        textAdapter.setOnTextClickListener(this);
        LinearLayoutManager textLayoutManager = new LinearLayoutManager(this);
        textLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvText.setLayoutManager(textLayoutManager);
        mRvText.setAdapter(textAdapter);

        // The screen width in pixels is given to each view that scales template coordinates to the
        // device.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dw = displayMetrics.widthPixels;
        mModelLayout.setDeviceWidth(dw);
        mModelLayout.setActivity(this);
        mStickerView.setDeviceWidth(dw);
        mStickerView.setLine(mHorLine, mVerLine);
        mWatermarkView.setDeviceWidth(dw);
        mFlHintView.setDeviceWidth(dw);

        editImageViewsBeans = new ArrayList<>();

        isUserSysFont = getIntent().getBooleanExtra("use_sys_font", false);
        mTid = getIntent().getStringExtra("tid");

        time = System.currentTimeMillis();
        mPosterData = new PosterData();
        // Draft numbers count up from the number of stored drafts. With 3 rows already stored,
        // this draft gets "4".
        mPosterData.setNo(String.valueOf(PosterDataDaoOpe.queryAll().size() + 1));
        mPosterData.setTime(time);
        mPosterData.setMTid(mTid);
        mPosterData.setUserId(mSharedPre.getString("user_id", ""));

        String poster = getIntent().getStringExtra("user_history");
        posterFreeData = getIntent().getStringExtra("user_history_free_data");
        // A draft reopened from history already carries its template JSON, so it skips both the
        // usage report and the network load.
        if (!TextUtils.isEmpty(poster)) {
            gsonForData(poster);
        } else {
            //统计
            putStatistics();
            //访问接口
            loadEncryptionData();
        }
        // isShowGoOn is true while the editor is open; onDestroy and the exit paths set it back to
        // false.
        preferences.edit().putBoolean("isShowGoOn", true).apply();
    }

    /**
     * Parses template JSON into mTmpViewData, copies its metadata into the draft and starts the
     * image-loading task. Width and height must be integer strings: parseInt throws otherwise, and
     * in the network path that exception is caught and only hides the wait dialog.
     */
    private void gsonForData(String poster) {
        Gson gson = new Gson();
        NewModelTmpViewData.DataBean bean = gson.fromJson(poster, NewModelTmpViewData.DataBean.class);
        mTmpViewData = bean;
        mPosterData.setPreview_url(bean.getPreview_url());
        mPosterData.setPoster(poster);
        mPosterData.setName(mTmpViewData.getT_name());
        mPosterData.setWidth(Integer.parseInt(mTmpViewData.getWidth()));
        mPosterData.setHeight(Integer.parseInt(mTmpViewData.getHeight()));
        mPosterData.setIsFree(mTmpViewData.getIs_free());

        // With the system-font option, every view's font url becomes "font_system". Later the font
        // name is taken as the last path segment before the first dot, which gives "font_system"
        // again.
        if (isUserSysFont) {
            //给ViewsBean中的font_package_url赋值
            for (int i = 0; i < mTmpViewData.getViews().size(); i++) {
                NewModelTmpViewData.DataBean.ViewsBean viewsBean = mTmpViewData.getViews().get(i);
                viewsBean.setFont_package_url("font_system");
            }
        }
        // Image bitmaps are fetched off the main thread; the task's onPostExecute continues setup
        // on the main thread.
        new LoadModelBitmapAndFontTask().execute(mTmpViewData);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Login and VIP state are read on every resume, so changes made in the login or payment
        // screens take effect on return. A missing vip_status reads as "" and counts as non-VIP.
        mLoginStatus = mSharedPre.getBoolean("login_status", false);
        if (mSharedPre.getString("vip_status", "").equals("1")) {
            mIsVip = true;
        } else {
            mIsVip = false;
        }


        // The watermark view is told the VIP state; rendering passes !mIsVip when a watermark is
        // wanted.
        mWatermarkView.setIsVip(mIsVip);
        // Resume and pause are reported to the analytics agent in matching pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the open-editor flag and releases the layout's resources as the screen goes away.
        preferences.edit().putBoolean("isShowGoOn", false).apply();
        mModelLayout.release();
        historyFreeDataList.clear();
        historyFreeDataList = null;
    }

    /**
     * Handles the activity's own buttons and the replace-image popup, all dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add:
                // In the text tab, isPhoneAnim is false because the root view was not raised, and
                // mIsAddText makes the text result create a new sticker instead of editing one.
                if (mAddType == 4) {
                    isPhoneAnim = false;
                    mIsAddText = true;
                    Intent intent = new Intent(NewEditActivity.this, TextSelectActivity.class);
                    startActivityForResult(intent, 4);
                    overridePendingTransition(0, 0);
                }
                // In the photo tab, adding opens the picker with code 103, which appends a free
                // image.
                if (mAddType == 3) {
                    selectPhoto(103);
                }
                break;
            case R.id.tv_text_edit:
                // Opens the bottom panel when it is collapsed, then switches it to the text strip.
                if (mBottomContentView.getVisibility() == View.GONE) {
                    animBottomUp();
                }
                showTextBottom();
                break;
            case R.id.tv_photo_edit:
                if (mBottomContentView.getVisibility() == View.GONE) {
                    animBottomUp();
                }
                showPhotoBottom();
                break;
            case R.id.iv_know:
                // Two-step first-run hint: the first tap swaps in the second tip, and the second
                // tap hides the hint and stores isFirst=false so it is not shown again.
                if (firstType == 1) {
                    mIvArrow.setImageResource(R.mipmap.image_arrow_right);
                    mTvHintText.setText(getString(R.string.click_text_change));
                    firstType = 2;
                } else {
                    mRlHint.setVisibility(View.GONE);
                    preferences.edit().putBoolean("isFirst", false).apply();
                }
                break;
            case R.id.iv_show:
                if (mBottomContentView.getVisibility() == View.VISIBLE) {
                    animBottomDown();
                } else {
                    animBottomUp();
                }
                break;
            case R.id.action_left_image:
                // With unsaved changes, leaving asks first; after a save the screen closes
                // directly.
                if (!preferences.getBoolean("isSave", false)) {
                    showBackDialog();
                } else {
                    preferences.edit().putBoolean("isShowGoOn", false).apply();
                    finish();
                }
                break;
            case R.id.action_right_view:
                // Rendering and saving need a logged-in user; otherwise the login screen opens.
                if (mLoginStatus) {
                    showWaitDialog();
                    showPreviewFragment();

                    hideWaitDialog();
                } else {
                    LoginUtil.startLogin(this);
                }
                break;
            // Replace-image popup: both popups are dismissed, then the picker opens with code 101
            // to replace the tapped template image.
            case R.id.popup_select_image:
                if (mDeleteQrPop != null) {
                    mDeleteQrPop.dismiss();
                }
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                selectPhoto(101);
                break;
        }
    }

    /**
     * Opens a single-select picker that also offers the camera. The code is passed back as the
     * request code, so onActivityResult knows what the pick is for.
     */
    private void selectPhoto(int code) {
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                .titleSubmitTextColor(Color.WHITE)
                .titleTextColor(Color.WHITE)
                .showCamera().singleSelect().filePath("/ImageSelector/Pictures").requestCode(code).build();
        ImageSelector.open(this, imageConfig);
    }

    private void showTextBottom() {
        // mAddType = 4 makes the add button create text, and the style swap marks the text tab as
        // active.
        mAddType = 4;
        mIvAddIcon.setImageResource(R.mipmap.edit_tab_ico_addwords);
        mTvTextEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTvPhotoEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvTextEdit.setTextColor(getResources().getColor(R.color.white));
        mTvPhotoEdit.setTextColor(getResources().getColor(R.color.edit_text_color_n));
        mRvPhoto.setVisibility(View.GONE);
        mRvText.setVisibility(View.VISIBLE);
    }

    private void showPhotoBottom() {
        // mAddType = 3 makes the add button pick a photo.
        mAddType = 3;
        mIvAddIcon.setImageResource(R.mipmap.edit_tab_ico_addphotos);
        mTvTextEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvPhotoEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTvTextEdit.setTextColor(getResources().getColor(R.color.edit_text_color_n));
        mTvPhotoEdit.setTextColor(getResources().getColor(R.color.white));
        mRvText.setVisibility(View.GONE);
        mRvPhoto.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An open preview fragment is hidden first; only a second back press leads to the exit
        // check.
        if (mPreviewFragment != null && mPreviewFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(mPreviewFragment).commit();
        } else {
            if (!preferences.getBoolean("isSave", false)) {
                showBackDialog();
            } else {
                preferences.edit().putBoolean("isShowGoOn", false).apply();
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only accepted results are handled. Any of them marks the poster unsaved, and most cases
        // end by saving the draft.
        if (resultCode == RESULT_OK) {
            preferences.edit().putBoolean("isSave", false).apply();
            switch (requestCode) {
                // Template text edited. The chosen font is stored on the buffered view data, and
                // the root view slides back only if it was raised and the text screen reports type
                // 0.
                case 102:
                    mBottomView.setVisibility(View.VISIBLE);
                    if (mBufferViewsBean != null) {
                        mBufferViewsBean.setFont_package_url(data.getStringExtra("font_system"));
                    }
                    if (isPhoneAnim && data.getIntExtra("type", 1) == 0) {
                        animPhoneDown(mRootUpHeight);
                    }
                    break;
                case 103:
                    // A new free image: it is decoded, placed on the canvas as a sticker, appended
                    // to the strip and selected. With 2 entries the new one becomes index 2.
                    String path = data.getStringArrayListExtra("select_result").get(0);
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (mStickerView != null) {
                            // Clears history data left on the sticker view by a restore, so that
                            // restored values do not apply to the new item.
                            mStickerView.setHistoryFreeData(null);
                        }
                        StickerItem item = mModelLayout.setFreeImage(bitmap, path);

                        EditImageData editImageData = new EditImageData();
                        editImageData.setEditImageView(null);
                        editImageData.setStickerItem(item);
                        editImageData.setPath(path);
                        editImageData.setType("free_image");
                        editImageData.setBitmap(bitmap);
                        photoAdapter.getmPhotoList().add(editImageData);
                        photoAdapter.setChoosePosition(photoAdapter.getmPhotoList().size() - 1);
                    }
                    break;
                case 104:
                    try {
                        String picked = data.getStringArrayListExtra("select_result").get(0);
                        // A free image has no slot to mask into: it is swapped directly, as after
                        // a crop (109), and its strip entry follows.
                        if (mStickerItem.getViewData() == null) {
                            StickerItem item = mStickerView.replaceImage(mStickerItem, picked);
                            for (EditImageData entry : photoAdapter.getmPhotoList()) {
                                if (entry.getStickerItem() == mStickerItem) {
                                    entry.setStickerItem(item);
                                    entry.setPath(picked);
                                    entry.setBitmap(item.getBitmap());
                                }
                            }
                            photoAdapter.notifyDataSetChanged();
                        } else {
                            // A template slot needs masking, so the picked image is drawn through
                            // the slot's shape by changeImage.
                            changeImage(picked);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 101:
                    try {
                        String pickedPath = data.getStringArrayListExtra("select_result").get(0);
                        if (!TextUtils.isEmpty(pickedPath)) {
                            Bitmap pickedBitmap = BitmapFactory.decodeFile(pickedPath);
                            // The picked bitmap is passed through Util.compColor before it reaches
                            // whichever template view is buffered.
                            pickedBitmap = Util.compColor(pickedBitmap);
                            if (mBufferCoverView != null) {
                                mBufferCoverView.setOriginBitmap(pickedBitmap);
                                mBufferCoverView.getModelItemData().setOriginUrl(pickedPath);
                                mBufferCoverView.getModelItemData().setImgBitmapUrl(pickedPath);
                            }
                            if (mBufferImgeView != null) {
                                mBufferImgeView.setmOriginalBitmap(pickedBitmap);
                                mBufferImgeView.getModelItemData().setUrl(pickedPath);
                                mBufferImgeView.invalidate();
                            }
                            // For a QR slot, the strip and the saved url change only when
                            // setQrBitmap returns true. Either way the crop image leaves its
                            // normal state.
                            if (mCropLayout != null) {
                                mModelLayout.setIsShowQr(true);
                                boolean hasQrCode = mModelLayout.setQrBitmap(mCropLayout, pickedBitmap, mCropLayout.getWidth(), mCropLayout.getHeight());
                                if (hasQrCode) {
                                    preferences.edit().putString("url", pickedPath).apply();
                                    if (editImage == null) {
                                        editImage = mModelLayout.getEditImage();
                                    }
                                    editImage.get(mClickImagePosition).setPath(pickedPath);
                                    editImage.get(mClickImagePosition).setBitmap(pickedBitmap);
                                    photoAdapter.setData(editImage);
                                }
                                mCropLayout.getImageView().setNormal(false);
                            } else {
                                // Plain template images always update the strip entry at the
                                // tapped position; the entry list is taken from the layout if it
                                // was not yet built.
                                if (editImage == null) {
                                    editImage = mModelLayout.getEditImage();
                                }
                                editImage.get(mClickImagePosition).setPath(pickedPath);
                                editImage.get(mClickImagePosition).setBitmap(pickedBitmap);
                                photoAdapter.setData(editImage);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 109:
                    // Crop editor result. A free image is swapped for the cropped file and stays
                    // selected with its helper frame; a template slot is masked again with the
                    // crop. The wait dialog covers the swap.
                    mBottomView.setVisibility(View.VISIBLE);
                    showWaitDialog();
                    try {
                        String savePath = data.getStringExtra("save_file_path");
                        if (mStickerItem.getViewData() == null) {
                            StickerItem item = mStickerView.replaceImage(mStickerItem, savePath);
                            item.isDrawHelpTool = true;
                            mStickerView.invalidate();
                            photoAdapter.getmPhotoList().get(mClickImagePosition).setStickerItem(item);
                            photoAdapter.setChoosePosition(mClickImagePosition);
                        } else {
                            changeImage(savePath);
                        }
                    } catch (Exception e) {

                    }
                    hideWaitDialog();
                    break;
                case 4:
                    // After 200 ms the bottom bar is restored on the main thread and the root view
                    // slides down if it had been raised, which gives the text screen time to
                    // close.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBottomView.setVisibility(View.VISIBLE);
                                        if (isPhoneAnim && data.getIntExtra("type", 1) == 0) {
                                            animPhoneDown(mRootUpHeight);
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // Empty text returns at once, so the draft is not saved for this result.
                    if (TextUtils.isEmpty(data.getStringExtra("text_context"))) {
                        return;
                    }
                    // A new free text sticker gets the chosen colour, size 48 and, if given, a
                    // font. The font name is the last path segment before its first dot:
                    // "fonts/Title.ttf" gives "Title", which is looked up in the TTF cache folder.
                    if (mIsAddText) {
                        mStickerView.createStickerItem(null, null, data.getStringExtra("text_context"), 4, null);
                        mStickerView.setHistoryFreeData(null);
                        mStickerView.setTextColor(data.getIntExtra("fontColor", 0));
                        mStickerView.setSize(48);
                        if (!TextUtils.isEmpty(data.getStringExtra("font_system"))) {
                            String systemFontUrl = data.getStringExtra("font_system");
                            String[] systemPath = systemFontUrl.split("/");
                            String font_name = systemPath[systemPath.length - 1].split("\\.")[0];
                            if (font_name != null && !font_name.isEmpty()) {
                                File cacheFile = DiskCache.getTTFCacheDir(getApplicationContext());
                                File font = new File(cacheFile, font_name);
                                if (font.exists()) {
                                    try {
                                        Typeface typeface = Typeface.createFromFile(font.getPath());
                                        mStickerView.setTypeface(typeface, data.getStringExtra("font_system"));
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), R.string.error_font_model, Toast.LENGTH_SHORT).show();
                                        font.delete();
                                    }
                                }
                            }
                        }

                        String fontGravity = data.getStringExtra("fontGravity");
                        switch (fontGravity) {
                            case "left":
                                mStickerView.setTextFormat("left");
                                break;
                            case "center":
                                mStickerView.setTextFormat("center");
                                break;
                            case "right":
                                mStickerView.setTextFormat("right");
                                break;
                        }
                    } else {
                        mStickerView.setTextFree(data.getStringExtra("text_context"));
                    }

                    // The free text image is rendered again and the text strip is refilled from
                    // the sticker view.
                    mStickerView.createTextFreeImage(false);
                    textAdapter.setData(mStickerView.getTextFreeItemList());

                    //文字输入完且保存之后再将用户的图片/文字清空
                    CacheTextView.sStickerItem = null;
                    CacheTextView.sStickerView = null;
                    break;
                default:
                    break;
            }
            // Every accepted result that gets this far reopens the editor flag and saves the
            // draft, so a later restart can resume.
            preferences.edit().putBoolean("isShowGoOn", true).apply();
            saveHistoryData();
        }
    }

    /**
     * Replaces the image in a template slot. The new photo is centre-cropped to the slot size,
     * then cut to the slot's template bitmap with DST_IN, which keeps only the parts where that
     * bitmap is opaque. An empty path does nothing.
     */
    private void changeImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            Bitmap currentBitmap = BitmapFactory.decodeFile(path);
            //当前这一块的数据
            NewModelTmpViewData.DataBean.ViewsBean viewData = mStickerItem.getViewData();
            float allViewWidth = Float.parseFloat(viewData.getWidth());
            float allViewHeight = Float.parseFloat(viewData.getHeight());
            Bitmap resultBitmap = Bitmap.createBitmap((int) allViewWidth, (int) allViewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(resultBitmap);//画布
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Matrix matrix = new Matrix();
            float scale;
            // Scale to fill: the side that would leave a gap decides. For a 300×200 slot and a
            // 400×400 photo, 1.5 > 1.0, so scale = 0.75, the scaled height is 300 and dy =
            // -(300-200)/2 = -50.
            if (allViewWidth / allViewHeight > (float) currentBitmap.getWidth() / (float) currentBitmap.getHeight()) {
                scale = allViewWidth / currentBitmap.getWidth();
                float dy = 0 - (currentBitmap.getHeight() * scale - allViewHeight) / 2;
                matrix.postScale(scale, scale);
                matrix.postTranslate(0, dy);
            } else {
                scale = allViewHeight / currentBitmap.getHeight();
                float dx = 0 - (currentBitmap.getWidth() * scale - allViewWidth) / 2;
                matrix.postScale(scale, scale);
                matrix.postTranslate(dx, 0);
            }
            canvas.drawBitmap(currentBitmap, matrix, paint);

            //外边的图
            Matrix topMatrix = new Matrix();
            // The template bitmap is drawn at the origin with DST_IN, so its alpha masks the photo
            // drawn before it.
            canvas.drawBitmap(viewData.getImgBitmap(), topMatrix, maskPaint);

            mStickerItem.initStickerGraph(resultBitmap, null, 1, mStickerItem.getViewData(), path);

            mStickerView.invalidate();
            // The masked result replaces the slot's bitmap, so the next replacement is masked with
            // this result.
            viewData.setImgBitmap(resultBitmap);
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets other screens report whether the root view should come down. With the root view raised
     * and a true value, it slides down and isAnim becomes false, so a later setAnimUp can raise it
     * again.
     */
    public static void setAnimDowm(boolean isAnim) {
        NewEditActivity.isAnim = isAnim;
        if (isPhoneAnim && isAnim) {
            animPhoneDown(mRootUpHeight);
            NewEditActivity.isAnim = false;
        }
    }

    /**
     * Raises the root view again by the stored height, but only after setAnimDowm lowered it
     * during a raised text edit.
     */
    public static void setAnimUp() {
        if (isPhoneAnim && !NewEditActivity.isAnim) {
            ObjectAnimator.ofFloat(mRootView, "translationY", 0, -mRootUpHeight).start();
            isAnim = true;
        }
    }

    @Override
    public void onTextClick(String text, final NewModelTextLayout textLayout) {
        mBottomView.setVisibility(View.GONE);
        mBufferViewsBean = textLayout.getNewModelItemEditView().getModelItemData();
        if (textLayout.getY() < mModelLayout.getHeight() * 1.0f / 2.5f) {
            isPhoneAnim = false;
            Intent intent = new Intent(this, TextSelectActivity.class);


            //传递模板字体大小和字体
            if (mBufferViewsBean != null) {
                intent.putExtra("STSize", mBufferViewsBean.getAndroid_text_size());

                // The template's font name is sent as its last path segment before the first dot.
                // An empty url gives an empty name, so "font_system" is sent instead.
                String systemFontUrl = mBufferViewsBean.getFont_package_url();
                String[] systemPath = systemFontUrl.split("/");
                String[] fontNameParts = systemPath[systemPath.length - 1].split("\\.");
                if (TextUtils.isEmpty(fontNameParts[0])) {
                    intent.putExtra("font_system", "font_system");
                } else {
                    intent.putExtra("font_system", fontNameParts[0]);
                }
            }

            startActivityForResult(intent, 102);
            overridePendingTransition(0, 0);
        } else {
            isPhoneAnim = true;
            mPhoneUpWhenTextAnim = null;
            mSeletType = 102;
            animPhoneUpWhenText(mRootView.getHeight() / 3.0f, textLayout, null);
        }

        // A text tap clears any photo strip selection.
        if (photoAdapter != null) {
            photoAdapter.setChoosePosition(-1);
        }
    }

    @Override
    public void onWatermarkClick() {
        if (mLoginStatus) {
            startActivity(new Intent(this, PayVipActivity.class));
        } else {
            LoginUtil.startLogin(this);
        }
    }

    /**
     * Reports a use of this template. The response is ignored; a failure only hides the wait
     * dialog.
     */
    private void putStatistics() {
        if (mTid != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("tid", mTid);
            OkHttpUtil.postSubmitForm("https://api.service.example/api/tem/useStat", params, new OkHttpUtil.OnGetDataListener() {
                @Override
                public void onResponse(String url, String response, boolean isCache) {

                }

                @Override
                public void onFailure(String url, String msg) {
                    //如果失败，隐藏加载动画
                    hideWaitDialog();
                }

                @Override
                public void onError() {
                    hideWaitDialog();
                }

            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 访问网络加密数据
    ///////////////////////////////////////////////////////////////////////////
    private void loadEncryptionData() {
        // Loads the template for mTid. A status of "1" means the data field is decoded and parsed;
        // any other status, a parse error or a network failure hides the wait dialog. On success
        // the dialog stays up until setDataSticker hides it.
        if (mTid != null) {
            showWaitDialog();

            HashMap<String, String> params = new HashMap<>();
            params.put("tid", mTid);
            OkHttpUtil.postSubmitForm("https://api.service.example/api/tem/getTmpViewsV2", params, new OkHttpUtil.OnGetDataListener() {
                @Override
                public void onResponse(String url, String response, boolean isCache) {
                    try {
                        Gson gson = new Gson();
                        BackEncryptionData backEncryptionData = gson.fromJson(response, BackEncryptionData.class);
                        if (backEncryptionData.getStatus().equals("1")) {
                            String data = DecodeUtil.modelDecode(backEncryptionData.getData());
                            gsonForData(data);
                        } else {
                            hideWaitDialog();
                        }
                    } catch (Exception e) {
                        hideWaitDialog();
                    }
                }

                @Override
                public void onFailure(String url, String msg) {
                    //如果失败，隐藏加载动画
                    hideWaitDialog();
                }

                @Override
                public void onError() {
                    hideWaitDialog();
                }
            });
        }
    }

    /**
     * One ProgressDialog is created lazily and reused for every wait.
     */
    private void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = new ProgressDialog(this);
        }
        mWaitDialog.show();
    }

    private void hideWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    //显示海报更改提示弹窗
    private void showBackDialog() {
        // A new dialog is built on each call. Both choices set the font hint flag, clear
        // isShowGoOn and finish the screen.
        mHintDialog = new Dialog(this, R.style.mine_edit_dialog);
        mHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHintDialog.setContentView(R.layout.dialog_layout_back_hint_view);
        mHintDialog.findViewById(R.id.tv_un_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontHintPreferences = getSharedPreferences("fonthint", Context.MODE_PRIVATE);
                fontHintPreferences.edit().putBoolean("isShow", true).apply();

                preferences.edit().putBoolean("isShowGoOn", false).apply();
                // Discarding deletes the draft row saved for this session's time, if one exists.
                if (PosterDataDaoOpe.queryAllForTime(time).size() > 0) {
                    PosterDataDaoOpe.delete(PosterDataDaoOpe.queryAllForTime(time).get(0));
                }
                mHintDialog.dismiss();
                finish();
            }
        });
        mHintDialog.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontHintPreferences = getSharedPreferences("fonthint", Context.MODE_PRIVATE);
                fontHintPreferences.edit().putBoolean("isShow", true).apply();
                preferences.edit().putBoolean("isShowGoOn", false).apply();
                // Bitmaps are cleared from every template view before the template JSON is
                // written, so the saved JSON carries no bitmap data.
                for (int i = 0; i < mTmpViewData.getViews().size(); i++) {
                    mTmpViewData.getViews().get(i).setImgBitmap(null);
                }

                saveHistoryData();
                mHintDialog.dismiss();
                finish();
            }
        });
        mHintDialog.show();
    }

    //存储数据库数据
    private void saveHistoryData() {
        if (historyFreeDataList != null) {
            historyFreeDataList.clear();
        }
        // The session time is stored so that other screens can find this draft.
        preferences.edit().putLong("time", time).apply();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = FileUtil.saveBitmap(mModelLayout.getModelBitmap(!mIsVip, null), FileUtil.getSaveImageFile(time).getAbsolutePath());
                    mPosterData.setEditPreviewFilePath(file.getPath());
                    // Free items are collected from the last sticker to the first.
                    for (int i = mStickerView.getItemList().size() - 1; i >= 0; i--) {
                        StickerItem item = mStickerView.getItemList().get(i);
                        if (item.getViewData() == null) {
                            HistoryFreeData historyFreeData = new HistoryFreeData();
                            historyFreeData.setAlpha(item.getmAlpha());
                            historyFreeData.setBold(item.isBold);
                            historyFreeData.setIta(item.isIta);
                            historyFreeData.setUnd(item.isUnd);
                            historyFreeData.setColorBarColor(item.getmColorBarColor());
                            historyFreeData.setDscLeft(item.getDstRect().left);
                            historyFreeData.setDscTop(item.getDstRect().top);
                            historyFreeData.setEditRectLeft(item.getmTextClickEditRect().left);
                            historyFreeData.setEditRectTop(item.getmTextClickEditRect().top);
                            historyFreeData.setImageUrl(item.getmImagePath());
                            historyFreeData.setmHorScale(item.getmHorScale());
                            historyFreeData.setmLineSpace(item.getmLineSpace());
                            historyFreeData.setmRotate(item.getmRotate());
                            historyFreeData.setmTotalRotateAngle(item.mTotalRotateAngle);
                            historyFreeData.setmVerScale(item.getmVerScale());
                            historyFreeData.setText(item.getText());
                            historyFreeData.setType(item.type);
                            historyFreeData.setmMatrixScale(item.getmMatrixScale());
                            historyFreeData.setTextSize((int) item.getmTextSize());
                            historyFreeData.setWordSpace((int) item.getmWordSpace());
                            historyFreeData.setmLineSpace((int) item.getmLineSpace());
                            historyFreeData.setmTypeFacePath(item.getmTypeFacePath());
                            historyFreeData.setTextFormat(item.getmTextFormat());
                            historyFreeData.setmHistoryScale(item.getmHistoryScale());
                            historyFreeData.setDscWidth(item.getDstRect().width());
                            historyFreeData.setDscHight(item.getDstRect().height());
                            historyFreeDataList.add(historyFreeData);
                        }
                    }
                    String freeData = new Gson().toJson(historyFreeDataList);
                    mPosterData.setFreeData(freeData);
                    mPosterData.setPoster(new Gson().toJson(mTmpViewData));
                    if (PosterDataDaoOpe.queryAllForTime(time).size() > 0) {
                        PosterDataDaoOpe.upData(mPosterData);
                    } else {
                        PosterDataDaoOpe.insertData(mPosterData);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Selection sort of views by integer z_index, ascending. For [3,1,2], step 0 swaps 1 to the
     * front ([1,3,2]) and step 1 gives [1,2,3]. A non-numeric z_index throws
     * NumberFormatException.
     */
    private void selectSort(List<ModelTmpViewData.DataBean.ViewsBean> datas) {
        int num = datas.size();
        for (int i = 0; i < num; i++) {
            int mi = i;
            for (int j = num - 1; j > i; j--) {
                if (Integer.valueOf(datas.get(j).getZ_index()) < Integer.valueOf(datas.get(mi).getZ_index())) {
                    mi = j;
                }
            }
            ModelTmpViewData.DataBean.ViewsBean temp = datas.get(i);
            datas.set(i, datas.get(mi));
            datas.set(mi, temp);
        }
    }

    /**
     * Shows the replace-image popup centred under the anchor. For an anchor 300 px wide and a
     * popup 120 px wide, xOffset = 150 - 60 = 90. Clicks on the popup's view go to this activity's
     * onClick. Errors while showing are ignored.
     */
    private void showSelectImagePopup(View anchor) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_select_image, null);
            view.setOnClickListener(this);
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setWidth((int) getResources().getDimension(R.dimen.edit_popup_w));
            mPopupWindow.setHeight((int) getResources().getDimension(R.dimen.edit_popup_h));
            int xOffset = anchor.getWidth() / 2 - mPopupWindow.getWidth() / 2;
            mPopupWindow.showAsDropDown(anchor, xOffset, 0);
        } catch (Exception e) {
        }
    }

    private void showPreviewFragment() {
        // Helper frames are cleared so they do not appear in the rendered poster.
        mStickerView.cleanAllHelpTool();
        //历史数据
        ArrayList<HistoryFreeData> historyFreeDataList = new ArrayList<>();
        // Renders the poster, watermarked for non-VIP users, and lets the layout fill the list of
        // free items for the draft.
        Bitmap bitmap = mModelLayout.getModelBitmap(!mIsVip, historyFreeDataList);
        if (bitmap != null) {
            try {
                // Writes the draft preview and row, then sets isSave so that leaving no longer
                // asks.
                File file = FileUtil.saveBitmap(bitmap, FileUtil.getSaveImageFile(time).getAbsolutePath());
                mPosterData.setEditPreviewFilePath(file.getPath());
                String freeData = new Gson().toJson(historyFreeDataList);
                mPosterData.setFreeData(freeData);
                mPosterData.setPoster(new Gson().toJson(mTmpViewData));
                if (PosterDataDaoOpe.queryAllForTime(time).size() > 0) {
                    PosterDataDaoOpe.upData(mPosterData);
                } else {
                    PosterDataDaoOpe.insertData(mPosterData);
                }
                preferences.edit().putBoolean("isSave", true).apply();
            } catch (Exception e) {
            }

            // A timestamped PNG copy is also written and announced to the gallery. If that fails,
            // CameraRollManager is tried with the same bitmap.
            try {
                //保存图片到本地文件夹
                File file = FileUtil.saveBitmap(bitmap, FileUtil.getTimeNameImagePngFile().getAbsolutePath());
                //更新图片到本地相册
                FileUtil.ablumUpdate(this, file.getAbsolutePath());
                Toast.makeText(this, "成功保存至相册并存入草稿箱", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                new CameraRollManager(this, bitmap).execute();
            }
        }
    }

    @Override
    public void onImageTouch(NewModelItemImageView view) {
        setImageClick(view);
    }

    @Override
    public void onCoverImageTouch(NewModelItemCoverView view) {
        // A sticker touch-down sets isFreeTouch. The cover touch that follows is ignored once, and
        // the flag is reset.
        if (isFreeTouch) {
            isFreeTouch = false;
        } else {
            setImageClick(view);
        }
    }

    @Override
    public void onCropClick(CropLayout cropLayout) {
        setImageClick(cropLayout);
    }

    /**
     * Common handler for taps on template images, covers and QR crops. It selects the matching
     * strip entry (found by view identity), shows the replace popup, buffers the tapped view for
     * the 101 result and opens the photo tab.
     */
    private void setImageClick(View anchor) {
        if (editImage != null) {
            for (int i = 0; i < editImage.size(); i++) {
                if (anchor == editImage.get(i).getEditImageView()) {
                    mClickImagePosition = i;
                    photoAdapter.setChoosePosition(i);
                    mRvPhoto.scrollToPosition(i);
                }
            }
        }
        showSelectImagePopup(anchor);
        //点击的是同一个图片且弹窗未隐藏时不继续执行
        if (mBufferImgeView != null && mBufferImgeView.equals(anchor)) {
            if (mPopupWindow == null || mPopupWindow.isShowing()) {
                return;
            }
        }
        if (anchor instanceof NewModelItemImageView) {
            mBufferImgeView = (NewModelItemImageView) anchor;
            mModelLayout.setClickType(0);
            mCropLayout = null;
            mBufferCoverView = null;
        } else if (anchor instanceof NewModelItemCoverView) {
            mBufferCoverView = (NewModelItemCoverView) anchor;
            mModelLayout.setClickType(0);
            mCropLayout = null;
            mBufferImgeView = null;
        } else if (anchor instanceof CropLayout) {
            mCropLayout = (CropLayout) anchor;
            // Click type 3 marks a QR crop, and 0 marks the other views. A QR crop also gets the
            // delete badge.
            mModelLayout.setClickType(3);
            mBufferCoverView = null;
            mBufferImgeView = null;
            showDeleteQrPopup(anchor);
        }

        showPhotoBottom();
        if (mBottomContentView.getVisibility() == View.GONE) {
            animBottomUp();
        }
    }

    /**
     * 显示删除二维码的popup
     * @param anchor 二维码的cropLayout
     */
    private void showDeleteQrPopup(final View anchor) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_delete_qr_image, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(anchor);
                mDeleteQrPop.dismiss();
            }
        });
        mDeleteQrPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDeleteQrPop.setOutsideTouchable(true);
        mDeleteQrPop.setWidth(DensityUtil.dip2px(this, 22));
        mDeleteQrPop.setHeight(DensityUtil.dip2px(this, 22));
        int xOffset = -mDeleteQrPop.getHeight() / 2;
        int yOffset = -(anchor.getHeight() + mDeleteQrPop.getHeight() / 2);
        mDeleteQrPop.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * Asks before removing a template item. Confirming drops the strip entry at
     * mClickImagePosition, removes the view from the layout and its added-view list, and for a QR
     * crop removes its view data from the template so the draft no longer has it.
     */
    private void showDeleteDialog(final View anchor) {
        final Dialog mDeleteHintDialog = new Dialog(this, R.style.mine_edit_dialog);
        mDeleteHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDeleteHintDialog.setContentView(R.layout.dialog_layout_delete_hint_view);
        mDeleteHintDialog.setCanceledOnTouchOutside(false);
        mDeleteHintDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteHintDialog.dismiss();
            }
        });
        mDeleteHintDialog.findViewById(R.id.tv_affirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoAdapter.getmPhotoList().remove(mClickImagePosition);
                photoAdapter.setChoosePosition(-1);
                mModelLayout.getmAddedViewList().remove(anchor);
                mModelLayout.removeView(anchor);
                if (anchor instanceof CropLayout) {
                    NewModelTmpViewData.DataBean.ViewsBean data = ((CropLayout) anchor).getmData();
                    mTmpViewData.getViews().remove(data);
                }
                mDeleteHintDialog.dismiss();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mDeleteHintDialog.show();
    }

    @Override
    public void onImageClick(View anchor, int position) {
        mClickImagePosition = position;
        photoAdapter.setChoosePosition(position);
        EditImageData editImageData = photoAdapter.getmPhotoList().get(position);

        StickerItem currentItem = editImageData.getStickerItem();
        if (editImageData.getType().equals("free_image")) {
            List<StickerItem> ImageList = mStickerView.getImageItemList();
            for (int i = 0; i < ImageList.size(); i++) {
                if (ImageList.get(i) == currentItem) {
                    currentItem.isDrawHelpTool = true;
                    mStickerView.mCurrentItem = currentItem;
                } else {
                    ImageList.get(i).isDrawHelpTool = false;
                }
            }
        } else {
            List<StickerItem> ImageList = mStickerView.getImageItemList();
            for (int i = 0; i < ImageList.size(); i++) {
                ImageList.get(i).isDrawHelpTool = false;
            }
            setImageClick(anchor);
        }

        List<StickerItem> TextList = mStickerView.getTextFreeItemList();
        for (int i = 0; i < TextList.size(); i++) {
            TextList.get(i).isDrawHelpTool = false;
        }
        mStickerView.invalidate();
    }

    /**
     * Moves the sticker to the front of the sticker view's item list and reloads the view from
     * that list.
     */
    private void setCover(StickerItem sticker) {
        List<StickerItem> mStickerItems = mStickerView.getItemList();
        for (int i = 0; i < mStickerItems.size(); i++) {
            if (mStickerItems.get(i) == sticker) {
                mStickerItems.remove(sticker);
                mStickerItems.add(0, sticker);
                mStickerView.reloadBank(mStickerItems);
            }
        }
    }

    @Override
    public void onDeleteClick(int position) {
        mClickImagePosition = position;
        EditImageData editImageData = photoAdapter.getmPhotoList().get(position);
        if (editImageData.getType().equals(NewModelLayout.CATEGORY_QR)) {
            showDeleteDialog(editImage.get(position).getEditImageView());
        } else {//自由图片
            List<StickerItem> ImageList = mStickerView.getImageItemList();
            ImageList.remove(editImageData.getStickerItem());

            List<StickerItem> mStickerItems = mStickerView.getItemList();
            mStickerItems.remove(editImageData.getStickerItem());

            editImageViewsBeans.remove(editImageData.getStickerItem().getViewData());
            mStickerView.deleteBank(mStickerItems);
            photoAdapter.getmPhotoList().remove(position);
            photoAdapter.setChoosePosition(-1);
            List<StickerItem> ImageList2 = mStickerView.getImageItemList();
            for (int i = 0; i < ImageList2.size(); i++) {
                ImageList2.get(i).isDrawHelpTool = false;
            }
        }
    }

    @Override
    public void onTextClick(int position) {
        List<StickerItem> TextList = mStickerView.getTextFreeItemList();
        for (int i = 0; i < TextList.size(); i++) {
            StickerItem item = mStickerView.getTextFreeItemList().get(i);
            if (position == i) {
                item.isDrawHelpTool = true;
                mStickerView.mCurrentItem = item;
            } else {
                item.isDrawHelpTool = false;
            }
        }
        List<StickerItem> ImageList = mStickerView.getImageItemList();
        for (int i = 0; i < ImageList.size(); i++) {
            ImageList.get(i).isDrawHelpTool = false;
        }
        mStickerView.invalidate();
        if (photoAdapter != null) {
            photoAdapter.setChoosePosition(-1);
        }
    }

    @Override
    public void onTextDeleteClick(int position) {
        try {
            List<StickerItem> TextList = mStickerView.getTextFreeItemList();
            StickerItem item = TextList.get(position);
            if (mTmpViewData != null) {
                mTmpViewData.getViews().remove(item.getViewData());
            }
            List<StickerItem> mStickerItems = mStickerView.getItemList();
            mStickerItems.remove(item);
            TextList.remove(position);
            mStickerView.deleteBank(mStickerItems);
            textAdapter.setData(TextList);

            List<StickerItem> TextList2 = mStickerView.getTextFreeItemList();
            for (int i = 0; i < TextList2.size(); i++) {
                TextList2.get(i).isDrawHelpTool = false;
            }
            mStickerView.invalidate();
            if (textAdapter != null) {
                textAdapter.setChoosePosition(-1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTextSwapCallback(final List<StickerItem> stickerItems, int fromPosition, int toPosition) {
        textAdapter.setData(stickerItems);
        mStickerView.clearBank();
        if (stickerItems.size() == 0) {
            mStickerView.stopChangeQuality();
        } else {
            if (mStickerView == null) {
                mStickerView = new StickerView(this);
            }
            mStickerView.reloadBank(stickerItems);

        }

    }

    @Override
    public void onCopyClick(StickerItem stickerItem) {
        try {
            // Type 1 is an image sticker. Copies of any other type refresh the text strip so the
            // copy appears.
            if (stickerItem.type != 1) {//文字
                if (textAdapter != null) {
                    if (mStickerView != null) {
                        textAdapter.setData(mStickerView.getTextFreeItemList());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void itemClick(StickerItem currentSticker) {
        if (currentSticker.type == 1) {
            for (int i = 0; i < photoAdapter.getmPhotoList().size(); i++) {
                if (photoAdapter.getmPhotoList().get(i).getStickerItem() != null && photoAdapter.getmPhotoList().get(i).getStickerItem() == currentSticker) {
                    photoAdapter.setChoosePosition(i);
                    mClickImagePosition = i;
                    mRvPhoto.scrollToPosition(i);
                    showPhotoBottom();
                    if (mBottomContentView.getVisibility() == View.GONE) {
                        animBottomUp();
                    }
                }
            }
        } else {
            List<StickerItem> ImageList = mStickerView.getImageItemList();
            for (int i = 0; i < ImageList.size(); i++) {
                ImageList.get(i).isDrawHelpTool = false;
            }
            mStickerView.invalidate();
            if (photoAdapter != null) {
                photoAdapter.setChoosePosition(-1);
            }
            for (int i = 0; i < mStickerView.getTextFreeItemList().size(); i++) {
                if (mStickerView.getTextFreeItemList().get(i) == currentSticker) {
                    textAdapter.setChoosePosition(i);
                    mRvText.scrollToPosition(i);
                }
            }
            showTextBottom();
            if (mBottomContentView.getVisibility() == View.GONE) {
                animBottomUp();
            }
        }
    }

    @Override
    public void onDeleteItem(StickerItem currentSticker) {
        if (currentSticker.type == 1) {
            editImageViewsBeans.remove(currentSticker.getViewData());
            for (int i = 0; i < photoAdapter.getmPhotoList().size(); i++) {
                if (photoAdapter.getmPhotoList().get(i).getStickerItem() != null && photoAdapter.getmPhotoList().get(i).getStickerItem() == currentSticker) {
                    photoAdapter.getmPhotoList().remove(i);
                }
            }
            photoAdapter.setChoosePosition(-1);
        } else {
            if (mTmpViewData != null) {
                mTmpViewData.getViews().remove(currentSticker.getViewData());
            }
            textAdapter.setChoosePosition(-1);
            textAdapter.setData(mStickerView.getTextFreeItemList());
        }
    }

    @Override
    public void onCropClick(StickerItem stickerItem) {

        mStickerItem = stickerItem;
        File outPutFile = FileUtils.genEditFile();
        EditImageActivity.start(NewEditActivity.this, stickerItem.mImagePath, outPutFile.getAbsolutePath(), 109);

        for (int i = 0; i < mStickerView.getImageItemList().size(); i++) {
            if (mStickerView.getImageItemList().get(i) == stickerItem) {
                mPosition = i;
            }
        }
    }

    @Override
    public void onChangeImage(StickerItem stickerItem) {
        mStickerItem = stickerItem;
        selectPhoto(104);
    }

    @Override
    public void onNoChooseClick() {
        if (photoAdapter != null) {
            photoAdapter.setChoosePosition(-1);
        }
        if (textAdapter != null) {
            textAdapter.setChoosePosition(-1);
        }
    }

    /**
     * Lets the sticker view request a draft save, for example after it has changed an item.
     */
    @Override
    public void onSaveHistory() {
        preferences.edit().putBoolean("isShowGoOn", true).apply();
        saveHistoryData();
    }

    @Override
    public void onTouchDown(View anchor, StickerItem stickerItem) {
        isFreeTouch = true;
        if (stickerItem.type != 4 && stickerItem.type != 0) {
            mStickerItem = stickerItem;
            photoAdapter.getmPhotoList();
            File outPutFile = FileUtils.genEditFile();
            EditImageActivity.start(NewEditActivity.this, stickerItem.mImagePath, outPutFile.getAbsolutePath(), 109);


        } else {
            mSeletType = 4;
            mIsAddText = false;
            showEditText(stickerItem);
            mStickerItem = stickerItem;
            List<StickerItem> ImageList = mStickerView.getImageItemList();
            for (int i = 0; i < ImageList.size(); i++) {
                ImageList.get(i).isDrawHelpTool = false;
            }
            mStickerView.invalidate();
            if (photoAdapter != null) {
                photoAdapter.setChoosePosition(-1);
            }
        }
    }

    /**
     * Chooses how far to raise the root view before text editing. With no sticker, a third of the
     * root height. A sticker whose frame top is in the lower half of the sticker view (800 px
     * view, top at 500) raises by half (400). Otherwise 0, but the text screen still opens when
     * the animation ends.
     */
    private void showEditText(StickerItem sticker) {
        isPhoneAnim = true;
        int halfStickerHeight = mStickerView.getHeight() / 2;
        if (sticker == null) {
            animPhoneUpWhenText(mRootView.getHeight() / 3.0f, null, sticker);
        } else if (sticker.mHelpToolBoxRect.top > halfStickerHeight) {
            animPhoneUpWhenText(halfStickerHeight, null, sticker);
        } else {
            animPhoneUpWhenText(0, null, sticker);
        }
    }

    /**
     * 给自由文字和图片设置传过来的历史数据
     */
    private void setFreeData() {
        try {
            if (!TextUtils.isEmpty(posterFreeData)) {
                Gson gson_free = new Gson();
                List<HistoryFreeData> historyFreeDataLists = gson_free.fromJson(posterFreeData, new TypeToken<List<HistoryFreeData>>() {
                }.getType());
                //图片设置历史数据
                if (editImage == null) {
                    editImage = new ArrayList<>();
                }

                for (int i = 0; i < historyFreeDataLists.size(); i++) {
                    HistoryFreeData historyFreeData = historyFreeDataLists.get(i);
                    switch (historyFreeData.getType()) {
                        case 1:
                            if (!TextUtils.isEmpty(historyFreeData.getImageUrl())) {
                                Bitmap bitmap = BitmapFactory.decodeFile(historyFreeData.getImageUrl());
                                // A free image whose file can no longer be decoded is skipped. Later
                                // history entries are still added.
                                if (bitmap == null) {
                                    break;
                                }
                                mStickerView.setHistoryFreeData(historyFreeData);
                                StickerItem freeItem = mModelLayout.setFreeImage(bitmap, historyFreeData.getImageUrl());

                                EditImageData editImageData = new EditImageData();
                                editImageData.setEditImageView(null);
                                editImageData.setStickerItem(freeItem);
                                editImageData.setPath(historyFreeData.getImageUrl());
                                editImageData.setType("free_image");
                                editImageData.setBitmap(bitmap);
                                editImage.add(editImageData);
                            }
                            break;
                        case 4:
                            mStickerView.createStickerItem(null, null, historyFreeData.getText(), 4, null);
                            mStickerView.setSize(48);
                            mStickerView.setHistoryFreeData(historyFreeData);
                            mStickerView.createTextFreeImage(false);
                            break;
                    }
                    mStickerView.cleanAllHelpTool();
                }

                textAdapter.setData(mStickerView.getTextFreeItemList());
                photoAdapter.setData(editImage);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onChangeQuality(float scale) {

    }

    @Override
    public void onSwapCallback(List<NewModelTmpViewData.DataBean.ViewsBean> viewsBeans, int fromPosition, int toPosition) {

    }

    @Override
    public void startChangeQuality(float scale) {

    }

    @Override
    public void stopChangeQuality() {

    }

    class LoadModelBitmapAndFontTask extends AsyncTask<NewModelTmpViewData.DataBean, Void, NewModelTmpViewData.DataBean>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final NewModelTmpViewData.DataBean dataBean) {
            //设置可以编辑数据
            mStickerView.setVisibility(View.VISIBLE);
            mFlHintView.setWidthAndHeight(Integer.parseInt(dataBean.getWidth()), Integer.parseInt(dataBean.getHeight()));
            mStickerView.setModelData(Integer.parseInt(dataBean.getWidth()), Integer.parseInt(dataBean.getHeight()), dataBean.getViews().get(0).getHeight());
            mModelLayout.setCurrentModelData(dataBean, mFlHintView, mStickerView, preferences);
            mWatermarkView.setCurrentModelData(dataBean);

            Animation animation = AnimationUtils.loadAnimation(NewEditActivity.this, R.anim.alpha_anim);
            mFlHintView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mFlHintView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // setDataSticker is posted about 10 ms later, after this frame's setup has been
            // handled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDataSticker(dataBean);
                }
            }, 10);

        }

        @Override
        protected NewModelTmpViewData.DataBean doInBackground(NewModelTmpViewData.DataBean... dataBeans) {
            if (dataBeans[0] != null) {
                for (NewModelTmpViewData.DataBean.ViewsBean viewsBean : dataBeans[0].getViews()) {
                    switch (viewsBean.getType()) {
                        case "image":
                            loadBitmapWithGlide(viewsBean.getUrl(), viewsBean);
                            break;
                    }
                }
            }
            return dataBeans[0];

        }

        /**
         * Loads the bitmap at the view's own width and height, blocking on target.get(). If the
         * load fails the error is printed and the bitmap stays unset.
         */
        private void loadBitmapWithGlide(final String url, final NewModelTmpViewData.DataBean.ViewsBean viewsBean) {
            float ivHeight = 500 / Float.parseFloat(mTmpViewData.getWidth()) * Float.parseFloat(mTmpViewData.getHeight());
            new RequestOptions().override(1500, (int) ivHeight);
            try {
                FutureTarget<Bitmap> target = Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(url)
                        .submit(Integer.parseInt(viewsBean.getWidth()), Integer.parseInt(viewsBean.getHeight()));
                viewsBean.setImgBitmap(target.get());
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private void setBottomData(List<ModelTmpViewData.DataBean.ViewsBean> datas) {

    }

    /**
     * Creates a white text sticker for each "text" view, using its editable flag, size and
     * position. Image views are skipped here, since the layout draws them. Errors per view are
     * ignored. The first-run hint is shown while isFirst is unset. Saved free items are restored
     * next, then the wait dialog closes.
     */
    private void setDataSticker(NewModelTmpViewData.DataBean dataBean) {
        for (int j = 0; j < dataBean.getViews().size(); j++) {
            NewModelTmpViewData.DataBean.ViewsBean viewsBean = dataBean.getViews().get(j);
            switch (viewsBean.getType()) {
                case "image":
                    break;
                case "text":
                    try {
                        mStickerView.setCanEdit(viewsBean.getEditable());
                        mStickerView.createStickerItem(null, viewsBean, viewsBean.getText_value(), 4, null);
                        mStickerView.setTextColor(Color.WHITE);
                        mStickerView.setSize(Integer.parseInt(viewsBean.getSizes()));
                        mStickerView.createTextImage(viewsBean, dataBean.getViews().get(0).getHeight());
                        textAdapter.setData(mStickerView.getTextFreeItemList());
                        mStickerView.cleanAllHelpTool();
                        if (preferences.getBoolean("isFirst", true)) {
                            firstType = 1;
                            mRlHint.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
        //设置自由部分历史数据
        setFreeData();
        hideWaitDialog();
    }


    /**
     * Slides the root view up by height, then opens the text screen with mSeletType as the request
     * code. mRootUpHeight keeps the distance so the later slide-down matches it. A free sticker is
     * cached in CacheTextView's static fields for the text screen.
     */
    public void animPhoneUpWhenText(float height, final NewModelTextLayout currentTextView, final StickerItem sticker) {
        mRootUpHeight = height;
        mModelLayout.setClickType(0);
        if (sticker != null) {
            CacheTextView.sStickerView = mStickerView;
            CacheTextView.sStickerItem = sticker;

        }
        mPhoneUpWhenTextAnim = ObjectAnimator.ofFloat(mRootView, "translationY", 0, -height);
        mPhoneUpWhenTextAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Intent intent = new Intent(NewEditActivity.this, TextSelectActivity.class);
                //传递模板字体大小、字体和颜色
                if (mBufferViewsBean != null) {
                    intent.putExtra("STSize", mBufferViewsBean.getAndroid_text_size());
                    String systemFontUrl = mBufferViewsBean.getFont_package_url();
                    String[] systemPath = systemFontUrl.split("/");
                    String[] fontNameParts = systemPath[systemPath.length - 1].split("\\.");
                    if (TextUtils.isEmpty(fontNameParts[0])) {
                        intent.putExtra("font_system", "font_system");
                    } else {
                        intent.putExtra("font_system", fontNameParts[0]);
                    }

                    intent.putExtra("fontColor", mBufferViewsBean.getColor());
                }
                //自由文字的字体和颜色
                if (sticker != null) {
                    if (TextUtils.isEmpty(sticker.typeFaceUrl)) {
                        intent.putExtra("font_system", "font_system");
                    } else {
                        intent.putExtra("font_system", sticker.typeFaceUrl);
                    }
                    intent.putExtra("fontColor", sticker.mTextPaint.getColor());
                }
                startActivityForResult(intent, mSeletType);
                overridePendingTransition(0, 0);
                if (mPhoneUpWhenTextAnim != null) {
                    mPhoneUpWhenTextAnim.clone();
                    mPhoneUpWhenTextAnim = null;
                }
            }
        });
        mPhoneUpWhenTextAnim.start();
    }

    /**
     * Reverses the slide: from -height back to 0.
     */
    private static void animPhoneDown(float height) {
        ObjectAnimator.ofFloat(mRootView, "translationY", -height, 0).start();
    }

    /**
     * Collapses the bottom panel and shows the upward arrow so the next tap reopens it.
     */
    private void animBottomDown() {
        isShow = false;
        mIvShowView.setImageResource(R.mipmap.edit_tab_ico_upward);
        AnimUtils.animClose(mBottomContentView);
    }

    /**
     * Opens the bottom panel from 0 to bottomHeight. When the animation ends, the photo strip is
     * rebuilt from the layout's current template entries.
     */
    public void animBottomUp() {
        isShow = true;
        mIvShowView.setImageResource(R.mipmap.edit_tab_ico_down);
        mBottomContentView.setVisibility(View.VISIBLE);
        ValueAnimator animator = AnimUtils.createDropAnim(mBottomContentView,0, bottomHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Listeners are removed first so this end handler runs once for this animator.
                animator.removeAllListeners();
                editImage = new ArrayList<>(mModelLayout.getEditImage());
                List<EditImageData> photoList = photoAdapter.getmPhotoList();
                if (photoList != null) {
                    // The current entries not already in the layout's template list are added to
                    // a copy of it, so free images added earlier stay in the strip, once each.
                    for (EditImageData entry : photoList) {
                        if (!editImage.contains(entry)) {
                            editImage.add(entry);
                        }
                    }
                }
                photoAdapter.setData(editImage);
            }
        });
        animator.start();
    }
}
