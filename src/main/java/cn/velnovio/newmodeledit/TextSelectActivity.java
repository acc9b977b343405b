/*
 * Edits the text of a sticker and its style, pushing each change straight to the sticker objects
 * held in the static fields CacheTextView.sStickerView and sStickerItem, which the caller shares
 * with this screen. Most controls update the sticker and then call createTextFreeImage to redraw
 * it. A global layout listener measures the soft keyboard and sizes a placeholder view to match,
 * so the style, font and colour panels take the keyboard's place. A keyboard that closes by itself
 * while no panel is open ends the screen. Finishing returns the font id, colour, alignment and
 * text in the result Intent. The font panel fetches a font list once, and any font not yet cached
 * on disk is downloaded by an AsyncTask before it is applied.
 */
package cn.velnovio.newmodeledit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.velnovio.R;
import cn.velnovio.dataitem.NewFontData;
import cn.velnovio.grouplib.netutils.HttpProgress;
import cn.velnovio.grouplib.netutils.OkHttpUtil;
import cn.velnovio.grouplib.utils.DiskCache;
import cn.velnovio.grouplib.view.CircleDisplay;
import cn.velnovio.modeledit.CacheTextView;
import cn.velnovio.newmodeledit.editview.view.StickerView;
import cn.velnovio.utils.DensityUtil;
import cn.velnovio.view.EditContainer;
import cn.velnovio.view.KeyboardPlaceholderView;
import cn.velnovio.view.checkimage.CheckImageView;
import cn.velnovio.view.textselect.FontRecyclerView;

import com.google.gson.Gson;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 文本编辑：文本属性
 */
public class TextSelectActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener , View.OnClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener, TextWatcher, FontRecyclerView.OnItemClickListener , ColorSeekBar.OnColorChangeListener{


    /**
     * Toggles whose clicks flip their own checked state and pass it on: text_select_thi to
     * setTextBold, text_select_ita to setTextIta and text_select_und to setTextUnd.
     */
    private CheckImageView text_select_und, text_select_thi, text_select_ita;
    /**
     * The three alignment buttons act as one radio group, but only because onClick and
     * checkTextPosition set all three together. mTextColorView opens the colour panel.
     */
    private CheckImageView mPoLeftView, mPoCenterView, mPoRightView, mTextColorView;

    public View mTextSelectContainer;
    /**
     * Its height is set to the measured keyboard height, or to 60dp while the colour panel is
     * open, so the panels below the edit box keep the keyboard's space.
     */
    public KeyboardPlaceholderView mHeightKeyboardView;
    public EditContainer mEditContainer;
    private View mRootView;
    public View mContainer;
    public View mCancelView;
    public View mOKView;
    public CheckImageView mSelectTextFont;
    public CheckImageView mSelectTextShowKeyboard;
    public CheckImageView mSelectTextStyle;
    private FontRecyclerView mFontListView;
    private View mTextSelectStyleContainer;
    private LinearLayout mTextSelectColorView;

    private ColorSeekBar mColorSeekBar;
    //文本字体
    private String        mFontName;
    private Typeface   mTypeface;

    /**
     * Serves two roles: it is the Intent extra key for the starting font, and it is the name and
     * URL of the built-in system font entry placed first in the font list.
     */
    public static final String FONT_DEFAULT = "font_system";
    private String        mDefaultFontUrl;
    /**
     * Holds FONT_DEFAULT or, once setFont has run, the font file name without its extension rather
     * than the full URL. It is returned under the "font_system" extra.
     */
    private String        mCurrentFontUrl;

    /**
     * Stays null until a font list with status "1" is parsed. showSelectFont uses null to decide
     * whether to fetch, so a failed fetch is tried again the next time the panel opens.
     */
    private NewFontData mFontData;
    /**
     * Progress maps directly to the text size value; onProgressChanged turns changes in it into a
     * scale of the sticker.
     */
    private SeekBar mTextSizeSeekBar; //文本大小控制
    private SeekBar mAlphaSlider;     //文本透明度控制
    /**
     * Progress divided by 50 gives the line height, so 50 means 1.0.
     */
    private SeekBar mTextLineSpace;   //文本间距
    /**
     * Progress is used as the letter spacing with no conversion.
     */
    private SeekBar mTextWordSpace;   //文本间距

    private Dialog    mWaitDialog;
    /**
     * Last keyboard height in pixels seen by onGlobalLayout; it stays 0 until the keyboard has
     * opened once. The panel buttons restore the placeholder to this height.
     */
    private int mCacheKeyboardHeight;
    private float mDefaultTextSize;

    private int color;

    /**
     * Set only by the colour button and cleared by the keyboard button and by tapping the edit
     * text.
     */
    private boolean isColor = false;
    /**
     * Returned as the "type" extra; every path shown sets it to 0.
     */
    private int type =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and listeners attached first, because the seeding below calls
        // setProgress and setText, which can already fire them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_text);
        mTextSelectContainer = findViewById(R.id.main_text_select);
        mHeightKeyboardView = (KeyboardPlaceholderView) findViewById(R.id.test_select_placeholder_keyboard);
        mEditContainer = (EditContainer) findViewById(R.id.test_select_container);
        mContainer = findViewById(R.id.all_select_text_container);
        mCancelView = findViewById(R.id.edit_text_edit_cancel);
        mOKView = findViewById(R.id.test_select_ok);
        mSelectTextShowKeyboard = (CheckImageView) findViewById(R.id.text_select_show_keyboard);
        mColorSeekBar = (ColorSeekBar)findViewById(R.id.colorSlider);
        mSelectTextStyle = (CheckImageView) findViewById(R.id.text_select_text_style);
        mSelectTextFont = (CheckImageView) findViewById(R.id.text_select_font);
        mPoLeftView = (CheckImageView) findViewById(R.id.text_select_position_left);
        mPoCenterView = (CheckImageView) findViewById(R.id.text_select_position_center);
        mPoRightView = (CheckImageView) findViewById(R.id.text_select_position_right);
        mTextSizeSeekBar = (SeekBar) findViewById(R.id.text_select_size_seek_bar);
        mTextLineSpace = (SeekBar) findViewById(R.id.text_select_line_space);
        mTextWordSpace = (SeekBar) findViewById(R.id.text_select_word_space);
        mAlphaSlider = (SeekBar) findViewById(R.id.alpha_slider);
        mTextSelectColorView = (LinearLayout) findViewById(R.id.text_select_color_view);
        mTextColorView = (CheckImageView) findViewById(R.id.text_select_color);
        mTextSelectStyleContainer = findViewById(R.id.text_select_style_container);
        text_select_und = (CheckImageView) findViewById(R.id.text_select_und);
        text_select_thi = (CheckImageView) findViewById(R.id.text_select_thi);
        text_select_ita = (CheckImageView) findViewById(R.id.text_select_ita);
        mFontListView = (FontRecyclerView) findViewById(R.id.text_select_font_list);

        mRootView = getWindow().getDecorView().getRootView();
        // Global layout changes on the decor view are the only signal used to detect the keyboard
        // opening or closing. The listener is removed in onDestroy.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        text_select_und.setOnClickListener(this);
        text_select_thi.setOnClickListener(this);
        text_select_ita.setOnClickListener(this);

        mContainer.setOnClickListener(this);
        mFontListView.setOnItemClickListener(this); //字体Item 监听

        mTextColorView.setOnClickListener(this);
        mSelectTextShowKeyboard.setOnClickListener(this);
        mSelectTextStyle.setOnClickListener(this);
        mSelectTextFont.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        mOKView.setOnClickListener(this);
        mPoLeftView.setOnClickListener(this);
        mPoCenterView.setOnClickListener(this);
        mPoRightView.setOnClickListener(this);
        mTextSizeSeekBar.setOnSeekBarChangeListener(this);
        mAlphaSlider.setOnSeekBarChangeListener(this);
        mTextLineSpace.setOnSeekBarChangeListener(this);
        mTextWordSpace.setOnSeekBarChangeListener(this);
        mColorSeekBar.setOnColorChangeListener(this);

        //初始化参数
        mFontName = "";
        mTypeface = Typeface.DEFAULT;
        // The screen opens with the keyboard shown and its button checked.
        mTextSelectContainer.setVisibility(View.VISIBLE);
        mEditContainer.showKeyboard();
        mSelectTextShowKeyboard.setChecked(true);

        mDefaultTextSize = getIntent().getFloatExtra("STSize", 5.0f);
        mDefaultFontUrl = getIntent().getStringExtra(FONT_DEFAULT);
        mCurrentFontUrl  = mDefaultFontUrl;
        mFontListView.setCurrentFontUrl(mDefaultFontUrl);
        // The alignment comes from the item's view data when there is any, and "center" otherwise.
        // Any value other than "center" or "left" is treated as right. The sticker is redrawn once
        // afterwards.
        if(CacheTextView.sStickerView !=null){
            String alignment;
            if(CacheTextView.sStickerItem!=null && CacheTextView.sStickerItem.getViewData()!=null){
                alignment = CacheTextView.sStickerItem.getViewData().getAlignment();
                if(alignment.equals("center")){
                    mPoCenterView.setChecked(true);
                    CacheTextView.sStickerView.setTextFormat("center");
                }else if(alignment.equals("left")){
                    mPoLeftView.setChecked(true);
                    CacheTextView.sStickerView.setTextFormat("left");
                }else{
                    mPoRightView.setChecked(true);
                    CacheTextView.sStickerView.setTextFormat("right");
                }
            }else {
                mPoCenterView.setChecked(true);
                CacheTextView.sStickerView.setTextFormat("center");
            }
            CacheTextView.sStickerView.createTextFreeImage(false);
        }
        // srcProgress is set before setProgress, so the onProgressChanged it fires sees a delta of
        // 0 and does not scale the sticker. For example, sizes "36" gives srcProgress 36 and
        // setProgress(36), so dx = 36 - 36 = 0. Sizes above 500 are replaced by 50.
        if(CacheTextView.sStickerItem!=null){
            //记录初始大小
            int textSize;
            if(CacheTextView.sStickerItem.getViewData()!=null){
                textSize = Integer.parseInt(CacheTextView.sStickerItem.getViewData().getSizes());
                if(textSize > 500){
                    textSize = 50;
                }
                srcProgress = textSize;
                mTextSizeSeekBar.setProgress(textSize);
                startSizeSeekBar = true;
                // The centre of the scale rectangle is captured once here and stays the fixed
                // anchor for every later size change.
                srcCenterX = CacheTextView.sStickerItem.mScaleRect.centerX();
                srcCenterY = CacheTextView.sStickerItem.mScaleRect.centerY();
                // A line height of 1.2 becomes progress 60. startLineSpace is set first so that
                // the callback from this setProgress records the value but skips the redraw.
                float lineHeight = Float.parseFloat(CacheTextView.sStickerItem.getViewData().getLine_height());
                startLineSpace = true;
                mTextLineSpace.setProgress((int)(lineHeight*50));
            }else {
                // With no view data, the size comes from the bitmap paint's text size, truncated
                // to an int.
                textSize = (int) CacheTextView.sStickerItem.mBitmapTextPaint.getTextSize();
                if(textSize > 500){
                    textSize = 50;
                }
                srcProgress = textSize;
                mTextSizeSeekBar.setProgress(textSize);
                startSizeSeekBar = true;
                srcCenterX = CacheTextView.sStickerItem.mScaleRect.centerX();
                srcCenterY = CacheTextView.sStickerItem.mScaleRect.centerY();
            }

            mEditContainer.setText(CacheTextView.sStickerItem.mText);

            // The edit box copies the sticker's typeface and colour, except that white text is
            // shown in black.
            if(CacheTextView.sStickerItem.mTextPaint != null){
                mEditContainer.getmEditText().setTypeface(CacheTextView.sStickerItem.mTextPaint.getTypeface());
                if(CacheTextView.sStickerItem.mTextPaint.getColor() == Color.WHITE){
                    mEditContainer.getmEditText().setTextColor(Color.BLACK);
                }else {
                    mEditContainer.getmEditText().setTextColor(CacheTextView.sStickerItem.mTextPaint.getColor());
                }
            }
        }
        // Tapping the edit text does the same as the keyboard button, except that it leaves the
        // edit container's visibility unchanged.
        mEditContainer.getmEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                isColor = false;
                NewEditActivity.setAnimUp();
                mHeightKeyboardView.setHeight(mCacheKeyboardHeight);
                mHeightKeyboardView.requestLayout();
                isInitiativeHiedKeyboard = true;
                hideSelectTextStyle();
                hideSelectFont();
                hideSelectColorStyle();
                mEditContainer.setHeightZero(false);
                mEditContainer.showKeyboard();
                mTextColorView.setChecked(false);
                mSelectTextShowKeyboard.setChecked(true);
                mSelectTextStyle.setChecked(false);
                mSelectTextFont.setChecked(false);
            }
        });
        mEditContainer.addTextListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older releases need
        // the deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        mEditContainer.removeTextListener(this);
    }

    /**
     * Set to true by every panel switch. onGlobalLayout clears it the first time the keyboard
     * closes with no panel visible, so that one close does not finish the screen.
     */
    private boolean isInitiativeHiedKeyboard;       //是否主动收起键盘


    /**
     * mColor is Color.BLACK until the colour bar reports a colour. gravityType changes only
     * through the alignment buttons. The screen finishes with RESULT_OK and no transition
     * animation.
     */
    private void keyboardFinish() {
        Intent intent = new Intent();
        intent.putExtra("font_system", mCurrentFontUrl);
        intent.putExtra("fontColor", mColor);
        intent.putExtra("fontGravity", gravityType);
        intent.putExtra("text_context", mEditContainer.getText().toString());
        intent.putExtra("type",type);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onGlobalLayout(){
        Rect r = new Rect();

        // heightDifference is the root height minus the visible frame. With a 2000px root, a
        // 1200px visible frame and a placeholder of 0, the difference is 800, above the 500
        // threshold, so the keyboard counts as open. The threshold adds the placeholder's height,
        // so once the placeholder is 800 the same 800 falls below 1300. It then reaches the else
        // branch, where it equals the cached height and setEditTextShow runs.
        mRootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = mRootView.getRootView().getHeight();
        //输入法的高度
        int heightDifference = screenHeight - (r.bottom - r.top);
        //当键盘弹起时，高度+键盘height， 当键盘收起时，高度=0
        if (heightDifference > (screenHeight / 4.0f + mHeightKeyboardView.getHeight())) {
            // While the colour panel is active, the placeholder is fixed at 60dp instead of the
            // keyboard height. Showing the keyboard again resets isColor.
            if(isColor){
                mHeightKeyboardView.setHeight(DensityUtil.dip2px(this,60));
                mHeightKeyboardView.requestLayout();
            }else{
                mCacheKeyboardHeight = heightDifference;
                mHeightKeyboardView.setHeight(heightDifference);
                mHeightKeyboardView.requestLayout();
            }
        } else {
            //键盘收齐时,更能显示的高度
            if (heightDifference == 0 && mCacheKeyboardHeight > 0) {
                // This runs only when the keyboard is fully closed, it has been seen before, and
                // none of the three panels is visible. The first such close after a panel switch
                // only clears the flag; any later one finishes the screen with a result.
                if(mTextSelectStyleContainer.getVisibility() == View.GONE && mFontListView.getVisibility() == View.GONE &&mTextSelectColorView.getVisibility() == View.GONE){
                    if (isInitiativeHiedKeyboard) {
                        isInitiativeHiedKeyboard = false;
                    } else {
                        keyboardFinish();
                    }
                }
            } else {
                // A layout pass that reports the cached keyboard height again shows the edit text.
                if (heightDifference == mCacheKeyboardHeight && mCacheKeyboardHeight > 0) {
                    mEditContainer.setEditTextShow();
                }
            }
        }
    }

    /**
     * Returned as "fontGravity". It starts as "center" whatever alignment onCreate set.
     */
    private String gravityType = "center";
    private float srcCenterX;
    private float srcCenterY;
    /**
     * Last size progress applied to the sticker; each size change scales by the difference from
     * it.
     */
    private int srcProgress = 0;
    private boolean startSizeSeekBar = false;
    /**
     * When true, the next line space change updates the item without redrawing; that callback then
     * resets it.
     */
    private boolean startLineSpace = false;

    /**
     * Each branch is chosen by comparing the clicked view with the stored fields.
     */
    @Override
    public void onClick(View v) {
        if(v.equals(mContainer)){
            // 点击空白区域不做处理
        }else if(v.equals(mCancelView)){
            //this time is cancel
            mEditContainer.setText("");
        }else if(v.equals(mSelectTextShowKeyboard)){
            // Clears isColor so that onGlobalLayout sets the placeholder back to the real keyboard
            // height. The placeholder is also reset to the cached height right away, before the
            // keyboard reports in.
            mEditContainer.setVisibility(View.VISIBLE);
            type = 0;
            isColor = false;
            NewEditActivity.setAnimUp();
            mHeightKeyboardView.setHeight(mCacheKeyboardHeight);
            mHeightKeyboardView.requestLayout();
            isInitiativeHiedKeyboard = true;
            hideSelectTextStyle();
            hideSelectFont();
            hideSelectColorStyle();
            mEditContainer.setHeightZero(false);
            mEditContainer.showKeyboard();
            mTextColorView.setChecked(false);
            mSelectTextShowKeyboard.setChecked(true);
            mSelectTextStyle.setChecked(false);
            mSelectTextFont.setChecked(false);
        }else if(v.equals(mSelectTextStyle)){
            // The edit box and keyboard are hidden, but the placeholder keeps the keyboard height
            // so the style panel fills the same space. isColor is left unchanged here.
            mEditContainer.setVisibility(View.GONE);
            type = 0;
            NewEditActivity.setAnimUp();
            mHeightKeyboardView.setHeight(mCacheKeyboardHeight);
            mHeightKeyboardView.requestLayout();
            isInitiativeHiedKeyboard = true;
            showSelectTextStyle();
            hideSelectFont();
            hideSelectColorStyle();
            mEditContainer.setHeightZero(false);
            mEditContainer.hideKeyboard();
            mSelectTextShowKeyboard.setChecked(false);
            mSelectTextStyle.setChecked(true);
            mSelectTextFont.setChecked(false);
            mTextColorView.setChecked(false);
        }else if(v.equals(mSelectTextFont)){
            // Opening this panel for the first time starts the font list fetch through
            // showSelectFont.
            mEditContainer.setVisibility(View.GONE);
            type = 0;
            NewEditActivity.setAnimUp();
            mHeightKeyboardView.setHeight(mCacheKeyboardHeight);
            mHeightKeyboardView.requestLayout();
            isInitiativeHiedKeyboard = true;
            hideSelectTextStyle();
            showSelectFont();
            hideSelectColorStyle();
            mEditContainer.setHeightZero(false);
            mEditContainer.hideKeyboard();
            mTextColorView.setChecked(false);
            mSelectTextShowKeyboard.setChecked(false);
            mSelectTextStyle.setChecked(false);
            mSelectTextFont.setChecked(true);
        }else if(v.equals(mTextColorView)){
            mEditContainer.setVisibility(View.GONE);
            type = 0;
            // This switches onGlobalLayout to the fixed 60dp placeholder until the keyboard is
            // shown again.
            isColor = true;
            NewEditActivity.setAnimUp();
            mHeightKeyboardView.setHeight(mCacheKeyboardHeight);
            mHeightKeyboardView.requestLayout();
            isInitiativeHiedKeyboard = true;
            hideSelectTextStyle();
            hideSelectFont();
            showSelecColorStyle();
            mEditContainer.setHeightZero(false);
            mEditContainer.hideKeyboard();
            mSelectTextShowKeyboard.setChecked(false);
            mTextColorView.setChecked(true);
            mSelectTextStyle.setChecked(false);
            mSelectTextFont.setChecked(false);
        }else if(v.equals(mOKView)){
            // OK returns the same result as back and as a keyboard that closes by itself.
            keyboardFinish();
        }else if(v.equals(mPoLeftView)){
            // The edit box gets horizontal gravity plus vertical centring. checkTextPosition then
            // sets the buttons again from the format the sticker item reports.
            mPoCenterView.setChecked(false);
            mPoLeftView.setChecked(true);
            mPoRightView.setChecked(false);
            gravityType = "left";
            mEditContainer.getmEditText().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(CacheTextView.sStickerView != null){
                CacheTextView.sStickerView.setTextFormat("left");
                CacheTextView.sStickerView.createTextFreeImage(false);
            }
            checkTextPosition();
        }else if(v.equals(mPoCenterView)){
            mPoCenterView.setChecked(true);
            mPoLeftView.setChecked(false);
            mPoRightView.setChecked(false);
            gravityType = "center";
            mEditContainer.getmEditText().setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
            if(CacheTextView.sStickerView != null){
                CacheTextView.sStickerView.setTextFormat("center");
                CacheTextView.sStickerView.createTextFreeImage(false);
            }
            checkTextPosition();
        }else if(v.equals(mPoRightView)){
            mPoCenterView.setChecked(false);
            mPoLeftView.setChecked(false);
            mPoRightView.setChecked(true);
            gravityType = "right";
            mEditContainer.getmEditText().setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(CacheTextView.sStickerView != null){
                CacheTextView.sStickerView.setTextFormat("right");
                CacheTextView.sStickerView.createTextFreeImage(false);
            }
            checkTextPosition();
        } else if (v.equals(text_select_thi)){
            //加粗
            if (text_select_thi.isChecked()) {
                // The new checked state is read back from the view, so the sticker always receives
                // the state the button shows.
                text_select_thi.setChecked(false);
            } else {
                text_select_thi.setChecked(true);
            }
            if(CacheTextView.sStickerView != null){
                CacheTextView.sStickerView.setTextBold(text_select_thi.isChecked());
                CacheTextView.sStickerView.createTextFreeImage(false);
            }
        } else if (v.equals(text_select_ita)){
            //斜体
            if(text_select_ita.isChecked()){
                text_select_ita.setChecked(false);
            }else{
                text_select_ita.setChecked(true);
            }
            if(CacheTextView.sStickerView != null){
                CacheTextView.sStickerView.setTextIta(text_select_ita.isChecked());
                CacheTextView.sStickerView.createTextFreeImage(false);
            }
        }else if(v.equals(text_select_und)) {
            if (text_select_und.isChecked()) {
                text_select_und.setChecked(false);
            } else {
                text_select_und.setChecked(true);
            }
            if(CacheTextView.sStickerView != null){
                CacheTextView.sStickerView.setTextUnd(text_select_und.isChecked());
                CacheTextView.sStickerView.createTextFreeImage(false);
            }
        }
    }

    public void showSelectTextStyle() {
        mTextSelectStyleContainer.setVisibility(View.VISIBLE);
    }

    public void hideSelectTextStyle() {
        mTextSelectStyleContainer.setVisibility(View.GONE);
    }

    public void showSelecColorStyle(){
        mTextSelectColorView.setVisibility(View.VISIBLE);
    }


    public void hideSelectColorStyle(){
        mTextSelectColorView.setVisibility(View.GONE);
    }

    public void showSelectFont() {
        mFontListView.setVisibility(View.VISIBLE);
        // The list is fetched only while mFontData is null; once a list is loaded, later openings
        // reuse it.
        if (mFontData == null) {
            loadFontData();
        }
    }

    public void hideSelectFont() {
        mFontListView.setVisibility(View.GONE);
    }

    /**
     * The first colour callback updates only mColor and the edit box; the sticker changes on later
     * callbacks.
     */
    private boolean firstCome = true;

    private int mColor = Color.BLACK;

    @Override
    public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
        // mColor is always updated, so the result carries the latest colour even when no sticker
        // view is set.
        mColor = color;
        if (firstCome){
            firstCome = false;
        }else {
            if(CacheTextView.sStickerView != null){
                if(CacheTextView.sStickerItem.getViewData()!=null){
                    CacheTextView.sStickerItem.getViewData().setColor(color);
                }
                CacheTextView.sStickerView.setTextColor(color);
                CacheTextView.sStickerView.createTextFreeImage(false);
            }
        }



        mEditContainer.getmEditText().setTextColor(color);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change sends the whole text to the sticker and redraws it with true. Style
        // changes pass false; the spacing bars pass true.
        if(CacheTextView.sStickerView != null){
            CacheTextView.sStickerView.setTextFree(s.toString());
            CacheTextView.sStickerView.createTextFreeImage(true);
            if(TextUtils.isEmpty(s)){
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 字体Item 点击
     *
     * @param position
     * @param progressView
     */
    @Override
    public void onItemClick(int position, CircleDisplay progressView) {
        // mFontData has the system entry added at index 0, so position 0 with the FONT_DEFAULT URL
        // means the system font. That choice sets Typeface.DEFAULT and skips the download logic.
        NewFontData.DataBean font = mFontData.getData().get(position);
        if (position == 0 && font.getText_fonturl().equals("font_system")) {
            mEditContainer.getmEditText().getPaint().setTypeface(Typeface.DEFAULT);
            mCurrentFontUrl = font.getText_fonturl();
            mCurrentFontUrl = "font_system";
            mFontListView.setCurrentFontUrl("font_system");
            if(CacheTextView.sStickerView != null){
                CacheTextView.sStickerView.setTypeface(Typeface.DEFAULT,mCurrentFontUrl);
                CacheTextView.sStickerView.createTextFreeImage(false);
            }
            return;
        }
        // A font marked as cached is applied at once. Otherwise a download starts only when it has
        // a non-empty URL, and a font without one is ignored.
        if (font.isHasFont()) {
            setFont(font);
        } else {
            if (font.getText_fonturl() != null && !font.getText_fonturl().isEmpty()) {
                LoadTtfTask loadTtfTask = new LoadTtfTask(progressView, font);
                loadTtfTask.execute(font.getText_fonturl());
            }
        }

    }

    /**
     * Downloads one font file off the UI thread, drawing progress into the list item's circle. A
     * file already on disk is not fetched again, and onPostExecute then applies it directly.
     */
    class LoadTtfTask extends AsyncTask<String, Float, Void> {

        /**
         * The circle of the clicked list item, which shows download progress.
         */
        CircleDisplay mCircleDisplay;
        NewFontData.DataBean mDataBean;
        /**
         * Set by any exception from the download, and read in onPostExecute to show an error
         * instead of applying the font.
         */
        boolean mFailed;

        public LoadTtfTask(CircleDisplay circleDisplay, NewFontData.DataBean dataBean) {
            mCircleDisplay = circleDisplay;
            mDataBean = dataBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            //检查是否有缓存字体
            File ttfDir = DiskCache.getTTFCacheDir(getApplicationContext());
            // The cache file name is the last URL segment cut at its first dot. For a URL ending
            // in "fonts/MyFont.ttf" that is "MyFont", stored with no extension. setFont and
            // loadFontData build the same name, which is how they find this file.
            String[] split = params[0].split("/");
            String newFileName = split[split.length - 1].split("\\.")[0];
            String newFilePath = ttfDir.getPath() + File.separator + newFileName;
            File file = new File(newFilePath);
            if (!file.exists()) {
                if (isCancelled()) return null;
                try {
                    new HttpProgress().run(params[0], new HttpProgress.ProgressListener() {
                        @Override
                        public void update(long bytesRead, long contentLength, boolean done) {
                            // Progress is published as the fraction read so far, 0 to 1. For
                            // example, 300 of 1200 bytes gives 0.25.
                            publishProgress((float)bytesRead / contentLength);
                        }
                    }, newFileName, ttfDir.getPath());
                } catch (Exception e) {
                    mFailed = true;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            // Runs on the UI thread; the first published value is passed on to the circle.
            super.onProgressUpdate(values);
            if (mCircleDisplay != null)
                mCircleDisplay.setPercent(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread. It hides the progress circle and, unless the download
            // failed, marks the item as downloaded, so the next click on it goes straight to
            // setFont.
            mCircleDisplay.setVisibility(View.GONE);
            if (mFailed) {
                Toast.makeText(getApplicationContext(), R.string.error_font_model, Toast.LENGTH_SHORT).show();
                return;
            }
            // The item is marked as cached before setFont, which applies the font only if the file
            // is on disk.
            mDataBean.setHasFont(true);
            setFont(mDataBean);
            Toast.makeText(getApplicationContext(), R.string.download_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same extension-less file name as the download task and loads the typeface from
     * the cached file. It passes that name, not the URL, to the sticker and the list, and stores
     * it in mCurrentFontUrl. If the file is missing, nothing happens. If the file cannot be loaded
     * as a typeface, an error toast is shown and the file is deleted.
     */
    private void setFont(NewFontData.DataBean font) {
        String[] split = font.getText_fonturl().split("/");
        String newFileName = split[split.length - 1].split("\\.")[0];
        if (newFileName != null && !newFileName.isEmpty()) {
            File ttfDir = DiskCache.getTTFCacheDir(getApplicationContext());
            File ttfFile = new File(ttfDir, newFileName);
            if (ttfFile.exists()) {
                try {
                    Typeface typeface = Typeface.createFromFile(ttfFile.getPath());
                    if(CacheTextView.sStickerView != null){
                        String[] urlParts = font.getText_fonturl().split("/");
                        CacheTextView.sStickerView.setTypeface(typeface,urlParts[urlParts.length-1].split("\\.")[0]);
                        CacheTextView.sStickerView.setTypefacePath(ttfFile.getPath());
                        CacheTextView.sStickerView.createTextFreeImage(false);
                    }

                    mEditContainer.getmEditText().setTypeface(typeface);
                    String[] fontUrlParts = font.getText_fonturl().split("/");
                    mCurrentFontUrl = fontUrlParts[fontUrlParts.length-1].split("\\.")[0];
                    mFontListView.setCurrentFontUrl(fontUrlParts[fontUrlParts.length-1].split("\\.")[0]);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.error_font_model, Toast.LENGTH_SHORT).show();
                    ttfFile.delete();
                }
            }
        }
    }

    /**
     * Sets the three alignment buttons from the sticker item's current format. Any value other
     * than "left", "center" or "right" checks left. With no item the buttons are left as they are.
     */
    private void checkTextPosition() {
        if(CacheTextView.sStickerItem!=null){
            switch (CacheTextView.sStickerItem.getmTextFormat()) {
                case "left":
                    mPoLeftView.setChecked(true);
                    mPoCenterView.setChecked(false);
                    mPoRightView.setChecked(false);
                    break;
                case "center":
                    mPoLeftView.setChecked(false);
                    mPoCenterView.setChecked(true);
                    mPoRightView.setChecked(false);
                    break;
                case "right":
                    mPoLeftView.setChecked(false);
                    mPoCenterView.setChecked(false);
                    mPoRightView.setChecked(true);
                    break;
                default:
                    mPoLeftView.setChecked(true);
                    mPoCenterView.setChecked(false);
                    mPoRightView.setChecked(false);
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each bar is matched by its view id, and each change is written into the sticker item
        // and, where present, its view data.
        switch (seekBar.getId()) {
            case R.id.alpha_slider:
                // 2.55 × progress maps 0–100 onto 0–255; progress 40 gives 102.
                float textAlpha = 2.55f * progress;
                if(CacheTextView.sStickerItem!=null){
                    CacheTextView.sStickerItem.setAlpha(textAlpha);
                    CacheTextView.sStickerView.createTextFreeImage(false);
                }
                break;
            case R.id.text_select_size_seek_bar:
                // A change to a new progress is treated as a drag of the scale handle from the
                // fixed anchor by (dx, dy), with dy keeping the ratio of the rectangle's centre.
                // With srcProgress 36, progress 40 and a centre at (200, 100), dx = 4 and dy = 2.
                // Progress 0 is ignored and leaves srcProgress unchanged.
                if(CacheTextView.sStickerItem!=null && CacheTextView.sStickerView!=null && progress>0){
                    float dx = progress - srcProgress;
                    srcProgress = progress;
                    float dy = 1.0f * dx * CacheTextView.sStickerItem.mScaleRect.centerY()/CacheTextView.sStickerItem.mScaleRect.centerX();
                    CacheTextView.sStickerItem.updateRotateAndScale(srcCenterX, srcCenterY, srcCenterX + dx, srcCenterY + dy, StickerView.STATUS_SCALE);
                    CacheTextView.sStickerView.invalidate();
                    Log.e("TAG", "x "+ dx +"=======y："+ dy);
                }
                break;
            case R.id.text_select_line_space:
                if (CacheTextView.sStickerItem != null) {
                    // Progress 60 gives 1.2. The value is stored as a string in the view data and
                    // as a float on the item.
                    float lineSpacing = progress * 1.0f/50;
                    if(CacheTextView.sStickerItem.getViewData()!=null){
                        CacheTextView.sStickerItem.getViewData().setLine_height(String.valueOf(lineSpacing));
                    }
                    CacheTextView.sStickerItem.setLineSpace(lineSpacing);
                    if(startLineSpace){
                        startLineSpace = false;
                    }else {
                        CacheTextView.sStickerView.createTextFreeImage(true);
                    }
                }
                break;
            case R.id.text_select_word_space://文字间距
                if(CacheTextView.sStickerItem!=null){
                    if(CacheTextView.sStickerItem.getViewData() !=null) {
                        // The raw progress is stored as a string in the view data and set on the
                        // item, then the sticker is redrawn.
                        CacheTextView.sStickerItem.getViewData().setLetter_spacing(String.valueOf(progress));
                    }
                    CacheTextView.sStickerItem.setWordSpace(progress);
                    CacheTextView.sStickerView.createTextFreeImage(true);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onBackPressed() {
        // Back does not cancel: it returns the current text and settings with RESULT_OK.
        keyboardFinish();
    }

    /**
     * Load Font From net
     */
    private void loadFontData() {
        // Posts an empty form and parses the reply into NewFontData. With status "1" it stores the
        // list, marks fonts whose file is already cached, and adds the system font at index 0,
        // which onItemClick depends on. Parse errors are ignored, and every callback hides the
        // wait dialog.
        showDialog();
        OkHttpUtil.postSubmitForm("https://fonts-api.example/api/tem/getFonts", new HashMap<String, String>(), new OkHttpUtil.OnGetDataListener(){
            @Override
            public void onResponse(String name, String data, boolean isCache) {
                try {
                    Gson  gson = new Gson();
                    NewFontData fontData = gson.fromJson(data, NewFontData.class);
                    if (fontData.getStatus().equals("1")) {
                        mFontData = fontData;
                        List<NewFontData.DataBean> fonts = mFontData.getData();
                        for (NewFontData.DataBean dataBean : fonts) {
                            // Entries with no name or no font URL are not checked for a cached
                            // file. They do stay in the list.
                            if (dataBean.getName() == null || dataBean.getName().isEmpty() || dataBean.getText_fonturl() == null) continue;
                            // Each cached file is checked under the same extension-less name that
                            // the download task writes.
                            String fontUrl = dataBean.getText_fonturl();
                            //检查是否有缓存
                            File ttfDir = DiskCache.getTTFCacheDir(getApplicationContext());
                            //检查是否有本地字体文件
                            String[] split = fontUrl.split("/");
                            // String.split drops trailing empty strings, so a URL made only of
                            // slashes gives an empty array; this check skips it.
                            if (split.length > 0) {
                                String[] fileNameParts = split[split.length - 1].split("\\.");
                                File file = new File(ttfDir, fileNameParts[0]);
                                if (file.exists()) dataBean.setHasFont(true);

                            }
                        }
                        // The system entry uses FONT_DEFAULT for both name and URL and counts as
                        // cached, so clicking it never downloads anything.
                        NewFontData.DataBean sysFont = new NewFontData.DataBean();
                        sysFont.setName(FONT_DEFAULT);
                        sysFont.setText_fonturl(FONT_DEFAULT);
                        sysFont.setHasFont(true);
                        mFontData.getData().add(0, sysFont);
                        mFontListView.setFontData(fontData.getData());
                    }
                } catch (Exception e) {
                }
                hideDialog();
            }

            @Override
            public void onFailure(String name, String error) {
                hideDialog();
            }

            @Override
            public void onError() {
                hideDialog();
            }
        });
    }

    //显示等待对话框
    private void showDialog() {
        // One dialog is created and reused for every fetch.
        if (mWaitDialog == null) {
            mWaitDialog = new ProgressDialog(this);
        }
        mWaitDialog.show();
    }

    //隐藏等待对话框
    private void hideDialog() {
        // Dismisses only a dialog that is showing, so calling it when no fetch is running does
        // nothing.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }
}
