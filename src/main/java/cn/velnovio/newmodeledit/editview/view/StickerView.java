/*
 * Holds the editable sticker layer. The same StickerItem objects are tracked in mItemList (drawing
 * and hit order), mImageItemList (images) and mTextFreeItemList (texts), alongside the locked
 * template texts and the texts waiting for a size. A text sticker is made in two steps:
 * createStickerItem first, then createTextImage or createTextFreeImage. It joins mItemList only
 * once a scale ratio is known, either from setRite or from the view height and the first view
 * height. On DOWN the touch code picks a button or a sticker; past the touch slop, MOVE turns into
 * move, rotate, scale or stretch; UP either saves history or handles the gesture as a tap.
 */
package cn.velnovio.newmodeledit.editview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.velnovio.R;
import cn.velnovio.dataitem.HistoryFreeData;
import cn.velnovio.newmodeledit.NewModelTmpViewData;

import com.xinlan.imageeditlibrary.editimage.view.HorLine;
import com.xinlan.imageeditlibrary.editimage.view.VerLine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 自由设计层：保存模板文字、自由文字和自由图片（StickerItem），负责绘制和触摸操作
 * （移动、旋转、等比缩放、文字单向拉伸、复制、删除、裁剪、替换），移动时显示中线参考线。
 * 列表下标 0 的贴图在最上层（与 NewModelLayout 合成时的顺序一致）。
 */
public class StickerView extends View {
    /**
     * Gesture modes kept in mStatus. IDLE means nothing was hit and a drag does nothing.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_MOVE = 1;
    public static final int STATUS_DELETE = 2;
    public static final int STATUS_ROTATE = 3;
    public static final int STATUS_SCALE = 4;
    public static final int STATUS_HOR_SCALE = 5;
    public static final int STATUS_VER_SCALE = 6;
    public static final int STATUS_CROP = 7;
    public static final int STATUS_CHANGE = 8;
    public static final int STATUS_EDIT = 9;

    /**
     * Drawing and hit-test order. Index 0 is hit first and drawn last, so it sits on top; addItem
     * inserts new stickers at index 0.
     */
    private final List<StickerItem> mItemList = new ArrayList<>();
    /**
     * Image stickers (type 1) in the order they were added. addItem, replaceImage and the delete
     * methods keep this list in step with mItemList.
     */
    private final List<StickerItem> mImageItemList = new ArrayList<>();
    /**
     * Text stickers (type 4 or 0). It can also hold texts that are still pending and not yet in
     * mItemList.
     */
    private final List<StickerItem> mTextFreeItemList = new ArrayList<>();
    //不可编辑的模板文字
    private final List<StickerItem> mLockedItems = new ArrayList<>();
    //尺寸未知时等待排版的模板文字及其数据
    private final Map<StickerItem, NewModelTmpViewData.DataBean.ViewsBean> mPendingTexts = new LinkedHashMap<>();
    /**
     * The selected or most recently created sticker. The text setters and the create calls act on
     * it, so they must follow createStickerItem.
     */
    public StickerItem mCurrentItem;

    private StickerListener mListener;
    private OnCopyImagelistener mCopyListener;
    private HorLine mHorLine;
    private VerLine mVerLine;
    private HistoryFreeData mHistoryFreeData;
    /**
     * Editable flag given to stickers that carry template data. Any value other than "1" locks
     * them: they go into mLockedItems and hit tests skip them.
     */
    private String mCanEdit = "1";
    /**
     * Last ratio passed to setRite. While it is 0, currentRite derives a ratio from the view
     * height instead.
     */
    private float mRite;
    //当前贴图排版所用的缩放比
    private float mLaidOutRite;
    /**
     * Upper bound for the measured width: the device width minus 12dp on each side. A value of 0
     * means no bound.
     */
    private int mMaxWidth;
    private float mPhoneW, mPhoneH;
    /**
     * Height of the template's first view in design units; currentRite parses it as a float.
     */
    private String mFirstViewHeight;

    private int mStatus = STATUS_IDLE;
    private float mDownX, mDownY, mLastX, mLastY;
    /**
     * Set once the finger passes the touch slop; until then, UP counts as a tap.
     */
    private boolean mMoved;
    /**
     * True when DOWN landed on the sticker that was already selected, so the tap opens text
     * editing.
     */
    private boolean mTapOnSelected;
    private int mTouchSlop;
    /**
     * Smallest side length that a scale or stretch may shrink a sticker to (20dp).
     */
    private float mMinSize;
    /**
     * Distance from the view's center lines within which a guide line shows (3dp).
     */
    private float mLineSnap;
    private Bitmap mHorBitmap, mVerBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Posted on DOWN on a sticker. If it fires with no movement in move mode, it copies the
     * sticker and switches to IDLE, so the rest of that gesture neither drags nor taps.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            if (mCurrentItem != null && mStatus == STATUS_MOVE && !mMoved) {
                mStatus = STATUS_IDLE;
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                copyItem(mCurrentItem);
            }
        }
    };

    public interface StickerListener {
        void itemClick(StickerItem currentSticker);

        void onDeleteItem(StickerItem currentSticker);

        void onCropClick(StickerItem stickerItem);

        void onChangeImage(StickerItem stickerItem);

        void onNoChooseClick();

        void onSaveHistory();

        void onTouchDown(View anchor, StickerItem stickerItem);

        void startChangeQuality(float scale);

        void onChangeQuality(float scale);

        void stopChangeQuality();
    }

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mMinSize = dp(20);
        mLineSnap = dp(3);
        mHorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_stretching);
        mVerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_stretching);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnCallBackListener(StickerListener listener) {
        mListener = listener;
    }

    public void setOnCopyImagelistener(OnCopyImagelistener listener) {
        mCopyListener = listener;
    }

    /**
     * The guide lines are hidden right away; during moves, showLines switches them on and off.
     */
    public void setLine(HorLine horLine, VerLine verLine) {
        mHorLine = horLine;
        mVerLine = verLine;
        showLines(false, false);
    }

    public void setDeviceWidth(int width) {
        // For example, a 1080px screen at density 3 gives 1080 - 72 = 1008.
        mMaxWidth = (int) (width - 2 * dp(12));
    }

    /**
     * 模板宽高决定本层的宽高比（与 NewModelLayout 一致），首个 view 的高度用于计算缩放比
     */
    public void setModelData(int width, int height, String firstViewHeight) {
        mPhoneW = width;
        mPhoneH = height;
        mFirstViewHeight = firstViewHeight;
        // Triggers onMeasure so the new aspect ratio takes effect.
        requestLayout();
    }

    /**
     * 模板缩放比（屏幕像素 / 设计单位）。比例变化时（例如底部面板展开使模板变小）已排版的贴图随之缩放
     */
    public void setRite(float rite) {
        if (rite <= 0) {
            return;
        }
        // Only a real change (more than 0.1%) rescales the stickers: laid out at 0.5 and now 0.4
        // gives k = 0.8. The first call only records the ratio.
        if (mLaidOutRite > 0 && Math.abs(rite / mLaidOutRite - 1) > 0.001f) {
            rescaleItems(rite / mLaidOutRite, rite);
        }
        mRite = rite;
        mLaidOutRite = rite;
        // Any texts waiting for a ratio are laid out now with it.
        layoutPendingTexts();
    }

    private void rescaleItems(float k, float rite) {
        for (StickerItem item : new ArrayList<>(mItemList)) {
            // Stickers without a bitmap or rect have not been laid out yet, so they are skipped.
            if (item.getBitmap() == null || item.getDstRect() == null) {
                continue;
            }
            item.setRite(rite);
            if (item.getViewData() != null && isText(item)) {
                // 模板文字按模板数据（设计单位）重新排版
                item.mBitmap = null;
                item.initTextImage(item.getViewData(), rite, false);
                continue;
            }
            RectF r = item.getDstRect();
            // Other stickers scale about the view origin (0, 0), the same pivot the matrix uses.
            // With k = 0.8, a left edge at 100 moves to 80.
            r.set(r.left * k, r.top * k, r.right * k, r.bottom * k);
            item.mMatrix.postScale(k, k, 0, 0);
            // The accumulated scale factors take the same factor as the matrix.
            item.mHorScale *= k;
            item.mVerScale *= k;
            refreshHandles(item);
        }
        invalidate();
    }

    /**
     * 按 dstRect 重新摆放并旋转各按钮（非 STATUS_SCALE 的 updateRotateAndScale 不改变大小）
     */
    private void refreshHandles(StickerItem item) {
        RectF r = item.getDstRect();
        // The start and end points are the same, so nothing is dragged. The +1 keeps the point off
        // the exact center.
        item.updateRotateAndScale(r.centerX() + 1, r.centerY(), r.centerX() + 1, r.centerY(), STATUS_MOVE);
        RectF editRect = item.getmTextClickEditRect();
        if (item.mTextBitmapMatrix != null && editRect != null) {
            // The edit button bitmap is placed at its rect and turned by the sticker's total angle
            // about the rect center.
            item.mTextBitmapMatrix.setTranslate(editRect.left, editRect.top);
            item.mTextBitmapMatrix.postRotate(item.mTotalRotateAngle, editRect.centerX(), editRect.centerY());
        }
    }

    public void setHistoryFreeData(HistoryFreeData historyFreeData) {
        mHistoryFreeData = historyFreeData;
        // 还未生成图片的当前贴图也使用（或取消）这份历史数据
        if (mCurrentItem != null && mCurrentItem.getBitmap() == null) {
            mCurrentItem.setHistoryFreeData(historyFreeData);
        }
    }

    public void setCanEdit(String canEdit) {
        mCanEdit = canEdit;
    }

    public List<StickerItem> getItemList() {
        return mItemList;
    }

    public List<StickerItem> getImageItemList() {
        return mImageItemList;
    }

    public List<StickerItem> getTextFreeItemList() {
        return mTextFreeItemList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a template size, the view measures normally.
        if (mPhoneW <= 0 || mPhoneH <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width follows the template ratio at the given height. A 750x1000 template at height 800
        // gives width 600; if mMaxWidth were 500, the result would become 500x666.
        int width = (int) (height * mPhoneW / mPhoneH);
        if (mMaxWidth > 0 && width > mMaxWidth) {
            width = mMaxWidth;
            height = (int) (width / (mPhoneW / mPhoneH));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A first real size can make currentRite positive, so pending texts are laid out here too.
        layoutPendingTexts();
    }

    /**
     * 创建贴图并设为当前贴图。图片（type 1）立即排版加入；文字（type 4）先记下文字，
     * 由 createTextImage（模板文字）或 createTextFreeImage（自由文字）生成图片。
     */
    public StickerItem createStickerItem(Bitmap bitmap, NewModelTmpViewData.DataBean.ViewsBean viewsBean, String text, int type, String path) {
        StickerItem item = new StickerItem(getContext());
        item.setRite(mRite);
        // Stickers without template data are always editable; template-backed ones follow
        // mCanEdit.
        String editable = viewsBean == null ? "1" : mCanEdit;
        item.setEditAble(editable);
        if (!"1".equals(editable)) {
            mLockedItems.add(item);
        }
        item.setHistoryFreeData(mHistoryFreeData);
        // Becomes current before it is drawn, so the following createTextImage or
        // createTextFreeImage call finds it.
        mCurrentItem = item;
        // Texts (types 4 and 0) are not added here; they have no bitmap until a later create call.
        if (type == 4 || type == 0) {
            item.initText(text == null ? "" : text, type);
        } else {
            item.initStickerGraph(bitmap, this, type, viewsBean, path);
            addItem(item);
            select(item);
            invalidate();
        }
        return item;
    }

    /**
     * 按模板数据生成当前模板文字的图片；本层尺寸未知时等 setRite / onSizeChanged 再排版
     */
    public void createTextImage(NewModelTmpViewData.DataBean.ViewsBean viewsBean, String firstViewHeight) {
        StickerItem item = mCurrentItem;
        if (item == null) {
            return;
        }
        // A null height keeps the previous first view height.
        if (firstViewHeight != null) {
            mFirstViewHeight = firstViewHeight;
        }
        float rite = currentRite();
        // No ratio is known yet (no setRite, and no height or no parsable first view height), so
        // layout is deferred.
        if (rite <= 0) {
            // 先出现在文字列表中，排版后才参与绘制和合成
            if (!mTextFreeItemList.contains(item)) {
                mTextFreeItemList.add(item);
            }
            // Keyed by sticker in insertion order, so a second call for the same sticker only
            // replaces its data.
            mPendingTexts.put(item, viewsBean);
            return;
        }
        // The first layout records its ratio, so a later setRite can rescale relative to it.
        if (mLaidOutRite <= 0) {
            mLaidOutRite = rite;
        }
        item.initTextImage(viewsBean, rite, false);
        addItem(item);
        select(item);
        invalidate();
    }

    private float currentRite() {
        if (mRite > 0) {
            return mRite;
        }
        if (getHeight() > 0 && mFirstViewHeight != null) {
            try {
                // For example, a height of 1200px and a first view height of "1600" give 0.75
                // screen pixels per design unit.
                return getHeight() / Float.parseFloat(mFirstViewHeight);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private void layoutPendingTexts() {
        float rite = currentRite();
        if (rite <= 0 || mPendingTexts.isEmpty()) {
            return;
        }
        if (mLaidOutRite <= 0) {
            mLaidOutRite = rite;
        }
        for (Map.Entry<StickerItem, NewModelTmpViewData.DataBean.ViewsBean> entry : mPendingTexts.entrySet()) {
            // Entries are laid out and added in creation order. Because addItem inserts at index
            // 0, the last pending text ends up on top.
            entry.getKey().initTextImage(entry.getValue(), rite, false);
            addItem(entry.getKey());
        }
        mPendingTexts.clear();
        invalidate();
    }

    /**
     * 重新生成当前文字贴图：模板文字按模板数据，自由文字按当前样式；第一次生成时加入列表
     */
    public void createTextFreeImage(boolean isFit) {
        StickerItem item = mCurrentItem;
        // Only text stickers are rebuilt.
        if (item == null || (item.type != 4 && item.type != 0)) {
            return;
        }
        if (item.getViewData() != null) {
            float rite = currentRite();
            if (rite <= 0) {
                // Falls back to the ratio the sticker already carries.
                rite = item.getmRite();
            }
            if (rite <= 0) {
                return;
            }
            item.initTextImage(item.getViewData(), rite, isFit);
        } else {
            // Free texts are laid out against this view's current size.
            item.initTextImageFree(getWidth(), getHeight());
        }
        // The sticker is added only once a build has produced a bitmap; later calls just redraw.
        if (item.getBitmap() != null && !mItemList.contains(item)) {
            addItem(item);
            select(item);
        }
        invalidate();
    }

    /**
     * This setter and the text setters below change only fields of the current sticker and never
     * invalidate the view; the image is rebuilt through createTextFreeImage.
     */
    public void setTextFree(String text) {
        if (mCurrentItem == null) {
            return;
        }
        mCurrentItem.mText = text;
        if (mCurrentItem.getViewData() != null) {
            // Template texts keep their data in step, because createTextFreeImage rebuilds them
            // from getViewData.
            mCurrentItem.getViewData().setText_value(text);
        }
    }

    public void setTextColor(int color) {
        if (mCurrentItem == null) {
            return;
        }
        mCurrentItem.setColor(color);
        mCurrentItem.mTextPaint.setColor(color);
    }

    public void setSize(int size) {
        if (mCurrentItem != null) {
            mCurrentItem.mTextSize = size;
        }
    }

    public void setTextFormat(String format) {
        if (mCurrentItem == null) {
            return;
        }
        mCurrentItem.setmTextFormat(format);
        if (mCurrentItem.getViewData() != null) {
            // The alignment is also written to the template data, which is where copyItem reads it
            // for template texts.
            mCurrentItem.getViewData().setAlignment(format);
        }
    }

    public void setTextBold(boolean bold) {
        if (mCurrentItem != null) {
            mCurrentItem.setBold(bold);
        }
    }

    public void setTextIta(boolean ita) {
        if (mCurrentItem != null) {
            mCurrentItem.setIta(ita);
        }
    }

    public void setTextUnd(boolean und) {
        if (mCurrentItem != null) {
            mCurrentItem.setUnd(und);
        }
    }

    /**
     * @param fontName 字体名（字体缓存文件名），系统字体为 "font_system"
     */
    public void setTypeface(Typeface typeface, String fontName) {
        if (mCurrentItem == null) {
            return;
        }
        mCurrentItem.setTypeFace(typeface);
        mCurrentItem.typeFaceUrl = fontName;
        mCurrentItem.mTextPaint.setTypeface(typeface);
        // Only the system font clears the stored path and marks the template data; other fonts
        // rely on setTypefacePath.
        if ("font_system".equals(fontName)) {
            mCurrentItem.setTypefacePath("");
            if (mCurrentItem.getViewData() != null) {
                mCurrentItem.getViewData().setFont_package_url("font_system");
            }
        }
    }

    public void setTypefacePath(String path) {
        if (mCurrentItem != null) {
            mCurrentItem.setTypefacePath(path);
        }
    }

    /**
     * 用裁剪后的图片替换自由图片，保持原来的位置、缩放和角度
     */
    public StickerItem replaceImage(StickerItem oldItem, String path) {
        StickerItem item = new StickerItem(getContext());
        item.setRite(mRite);
        item.copySRTImage(path, oldItem);
        // The new sticker takes the old one's index, keeping its layer; if the old one is missing,
        // it is appended at the end, which is the bottom of the drawing order.
        replaceInList(mItemList, oldItem, item);
        replaceInList(mImageItemList, oldItem, item);
        select(item);
        invalidate();
        return item;
    }

    private static void replaceInList(List<StickerItem> list, StickerItem oldItem, StickerItem newItem) {
        int index = list.indexOf(oldItem);
        if (index >= 0) {
            list.set(index, newItem);
        } else {
            list.add(newItem);
        }
    }

    public void cleanAllHelpTool() {
        // Both lists are cleared, so pending texts not yet in mItemList also lose their selection.
        for (StickerItem item : mItemList) {
            item.isDrawHelpTool = false;
        }
        for (StickerItem item : mTextFreeItemList) {
            item.isDrawHelpTool = false;
        }
        showLines(false, false);
        invalidate();
    }

    public void clearBank() {
        // Only the drawing list is emptied. The image and text lists and mCurrentItem keep their
        // entries, which reloadBank adds back.
        mItemList.clear();
        invalidate();
    }

    /**
     * 按给定顺序重排叠放层级；不在给定列表中的图片和文字排在后面
     */
    public void reloadBank(List<StickerItem> items) {
        List<StickerItem> order = new ArrayList<>(items);
        List<StickerItem> rest = new ArrayList<>(mItemList);
        rest.addAll(mImageItemList);
        rest.addAll(mTextFreeItemList);
        // Stickers missing from the given order follow it. For example, items [B, A] with
        // mItemList [A, C] give [B, A, C]; image and text stickers not yet listed come after
        // those.
        for (StickerItem item : rest) {
            if (!order.contains(item)) {
                order.add(item);
            }
        }
        mItemList.clear();
        mItemList.addAll(order);
        invalidate();
    }

    /**
     * 只保留给定列表中的贴图（调用方已从列表中删除了要删的贴图）
     */
    public void deleteBank(List<StickerItem> items) {
        List<StickerItem> keep = new ArrayList<>(items);
        // Each list keeps only members of the given list; mLockedItems and mPendingTexts are left
        // unchanged.
        mItemList.retainAll(keep);
        mImageItemList.retainAll(keep);
        mTextFreeItemList.retainAll(keep);
        if (mCurrentItem != null && !keep.contains(mCurrentItem)) {
            mCurrentItem = null;
        }
        invalidate();
    }

    /**
     * 结束正在进行的手势
     */
    public void stopChangeQuality() {
        // Also cancels a pending long-press copy.
        removeCallbacks(mLongPress);
        mStatus = STATUS_IDLE;
        showLines(false, false);
        invalidate();
    }

    private void addItem(StickerItem item) {
        // New stickers go to the front, which is the top; a sticker already present keeps its
        // place.
        if (!mItemList.contains(item)) {
            mItemList.add(0, item);
        }
        if (item.type == 1) {
            if (!mImageItemList.contains(item)) {
                mImageItemList.add(item);
            }
        } else if (item.type == 4 || item.type == 0) {
            if (!mTextFreeItemList.contains(item)) {
                mTextFreeItemList.add(item);
            }
        }
    }

    private void select(StickerItem item) {
        // Only one sticker in mItemList shows its buttons at a time.
        for (StickerItem other : mItemList) {
            other.isDrawHelpTool = false;
        }
        item.isDrawHelpTool = true;
        mCurrentItem = item;
    }

    private void copyItem(StickerItem src) {
        // There is nothing to copy until the sticker has a bitmap and a position.
        if (src.getBitmap() == null || src.getDstRect() == null) {
            return;
        }
        StickerItem item = new StickerItem(getContext());
        item.setRite(mRite);
        item.copy(src, this);
        Bitmap srcBitmap = src.getBitmap();
        // 复制一份像素，原贴图重新生成时回收自己的图片不会影响副本
        item.mBitmap = srcBitmap.copy(srcBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : srcBitmap.getConfig(), false);
        item.mImagePath = src.mImagePath;
        if (item.type == 4 || item.type == 0) {
            item.mText = src.mText;
            item.mTextPaint = new TextPaint(src.mTextPaint);
            if (src.getBitmapTextPaint() != null) {
                item.mBitmapTextPaint = new TextPaint(src.getBitmapTextPaint());
            }
            // A missing text width falls back to the bitmap width.
            item.textWidth = src.textWidth > 0 ? src.textWidth : srcBitmap.getWidth();
            item.mTextSize = src.getmTextSize();
            // Template texts take their alignment from their data, because setTextFormat writes it
            // there.
            item.mTextFormat = src.getViewData() != null ? src.getViewData().getAlignment() : src.getmTextFormat();
            item.setBold(src.isBold);
            item.setIta(src.isIta);
            item.setUnd(src.isUnd);
            item.setColor(src.getmColorBarColor());
            item.setAlpha(src.getmAlpha());
            item.setLineSpace(src.getmLineSpace());
            item.setWordSpace(src.getmWordSpace());
            item.typeFaceUrl = src.typeFaceUrl;
            item.setTypefacePath(src.getmTypeFacePath());
            RectF editRect = item.getmTextClickEditRect();
            // The copy gets its own matrix for the edit button, placed the same way refreshHandles
            // places it.
            item.mTextBitmapMatrix = new Matrix();
            item.mTextBitmapMatrix.setTranslate(editRect.left, editRect.top);
            item.mTextBitmapMatrix.postRotate(item.mTotalRotateAngle, editRect.centerX(), editRect.centerY());
        }
        // The copy goes on top and is selected before either listener is told.
        addItem(item);
        select(item);
        invalidate();
        if (mCopyListener != null) {
            mCopyListener.onCopyClick(item);
        }
        if (mListener != null) {
            mListener.onSaveHistory();
        }
    }

    private void deleteItem(StickerItem item) {
        // Removed from every collection, so no leftover reference keeps it drawn, hit or waiting
        // for layout.
        mItemList.remove(item);
        mImageItemList.remove(item);
        mTextFreeItemList.remove(item);
        mLockedItems.remove(item);
        mPendingTexts.remove(item);
        if (mCurrentItem == item) {
            mCurrentItem = null;
        }
        invalidate();
        if (mListener != null) {
            mListener.onDeleteItem(item);
            mListener.onSaveHistory();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn from the end down to index 0, so the front of the list is painted last and ends up
        // on top.
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            StickerItem item = mItemList.get(i);
            // Stickers with no bitmap, no matrix or a recycled bitmap are skipped.
            if (item.getBitmap() == null || item.mMatrix == null || item.getBitmap().isRecycled()) {
                continue;
            }
            item.draw(canvas);
        }
        StickerItem cur = mCurrentItem;
        // 文字显示横向/纵向拉伸按钮
        if (cur != null && cur.isDrawHelpTool && isText(cur) && !mLockedItems.contains(cur)
                && cur.mHorScaleRect != null && mItemList.contains(cur)) {
            // The stretch buttons are drawn after every sticker, so they stay above all layers.
            if (mHorBitmap != null) {
                canvas.drawBitmap(mHorBitmap, null, cur.mHorScaleRect, mPaint);
            }
            if (mVerBitmap != null) {
                canvas.drawBitmap(mVerBitmap, null, cur.mVerScaleRect, mPaint);
            }
        }
    }

    private static boolean isText(StickerItem item) {
        return item.type == 4 || item.type == 0;
    }

    private StickerItem findItemAt(float x, float y) {
        for (StickerItem item : mItemList) {
            // Locked and unbuilt stickers cannot be picked; the first hit in list order is the
            // topmost one.
            if (item.getBitmap() == null || item.mHelpToolBoxRect == null || mLockedItems.contains(item)) {
                continue;
            }
            if (item.checkoutContainHelpRect(x, y)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 按下点落在哪个按钮上；小贴图的按钮会重叠，取中心离按下点最近的那个
     */
    private int findHandle(StickerItem cur, float x, float y) {
        // rects, status and enabled are parallel arrays; index i of each describes one button.
        boolean text = isText(cur);
        // 文字的删除按钮画在左上角（裁剪位置），其它贴图在右上角
        RectF[] rects = {cur.getmTextClickEditRect(), text ? cur.mCropRect : cur.mDeleteRect, cur.mRotateRect, cur.mScaleRect,
                cur.mHorScaleRect, cur.mVerScaleRect, cur.mCropRect, cur.mChangeRect};
        int[] status = {STATUS_EDIT, STATUS_DELETE, STATUS_ROTATE, STATUS_SCALE,
                STATUS_HOR_SCALE, STATUS_VER_SCALE, STATUS_CROP, STATUS_CHANGE};
        // The edit and both stretch buttons apply only to text, crop only to non-text, and change
        // only to images (type 1).
        boolean[] enabled = {text, true, true, true, text, text, !text, cur.type == 1};
        int result = STATUS_IDLE;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < rects.length; i++) {
            RectF rect = rects[i];
            if (!enabled[i] || rect == null || !rect.contains(x, y)) {
                continue;
            }
            // Where buttons overlap, a touch 3px from the rotate center and 8px from the scale
            // center picks rotate.
            double distance = Math.hypot(x - rect.centerX(), y - rect.centerY());
            if (distance < best) {
                best = distance;
                result = status[i];
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                mTapOnSelected = false;
                mStatus = STATUS_IDLE;
                StickerItem cur = mCurrentItem;
                // The buttons of the selected, unlocked and drawn sticker are checked before
                // another sticker can be picked.
                if (cur != null && cur.isDrawHelpTool && cur.mHelpToolBoxRect != null && !mLockedItems.contains(cur)
                        && mItemList.contains(cur)) {
                    mStatus = findHandle(cur, x, y);
                    if (mStatus != STATUS_IDLE) {
                        // A scale gesture reports the sticker's starting horizontal scale to the
                        // listener.
                        if (mStatus == STATUS_SCALE && mListener != null) {
                            mListener.startChangeQuality(cur.getmHorScale());
                        }
                        return true;
                    }
                }
                StickerItem hit = findItemAt(x, y);
                if (hit == null) {
                    // 点击空白：取消选中，事件交给下面的模板
                    boolean hadSelection = false;
                    for (StickerItem item : mItemList) {
                        hadSelection |= item.isDrawHelpTool;
                    }
                    if (hadSelection) {
                        cleanAllHelpTool();
                        if (mListener != null) {
                            mListener.onNoChooseClick();
                        }
                    }
                    // Returning false on DOWN leaves the rest of this gesture to the views below.
                    return false;
                }
                // Worked out before select, which would otherwise make every hit look already
                // selected.
                mTapOnSelected = hit == cur && hit.isDrawHelpTool;
                select(hit);
                mStatus = STATUS_MOVE;
                // Starts the long-press copy timer; movement past the slop or an UP cancels it.
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                invalidate();
                if (mListener != null) {
                    mListener.itemClick(hit);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Jitter within the touch slop on both axes is ignored, so a tap stays a tap.
                if (!mMoved && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
                    mMoved = true;
                    removeCallbacks(mLongPress);
                }
                // Once moved, each MOVE applies the change since the previous event.
                if (!mMoved || mCurrentItem == null) {
                    return true;
                }
                onDrag(mCurrentItem, x, y);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                // The status is read before the reset, so the tap and history logic see the
                // gesture's mode.
                int status = mStatus;
                mStatus = STATUS_IDLE;
                showLines(false, false);
                StickerItem item = mCurrentItem;
                if (item != null) {
                    if (mMoved) {
                        if (status == STATUS_SCALE && mListener != null) {
                            mListener.stopChangeQuality();
                        }
                        // Any drag of a sticker or button is saved to history; after a long-press
                        // copy the status is IDLE, so nothing more is saved.
                        if (status != STATUS_IDLE && mListener != null) {
                            mListener.onSaveHistory();
                        }
                    } else {
                        // No movement means a tap on the current sticker, using the mode chosen on
                        // DOWN.
                        onTap(item, status);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopChangeQuality();
                return true;
            default:
                return true;
        }
    }

    private void onTap(StickerItem item, int status) {
        // Deleting works without a listener; every other tap action needs one.
        if (mListener == null && status != STATUS_DELETE) {
            return;
        }
        switch (status) {
            case STATUS_DELETE:
                deleteItem(item);
                break;
            case STATUS_CROP:
                mListener.onCropClick(item);
                break;
            case STATUS_CHANGE:
                mListener.onChangeImage(item);
                break;
            case STATUS_EDIT:
                mListener.onTouchDown(this, item);
                break;
            case STATUS_MOVE:
                // 再次点击已选中的文字进入文字编辑
                if (mTapOnSelected && isText(item)) {
                    mListener.onTouchDown(this, item);
                }
                break;
            default:
                break;
        }
    }

    private void onDrag(StickerItem item, float x, float y) {
        switch (mStatus) {
            case STATUS_MOVE:
                // The guide line for a center axis shows while the sticker's center is within
                // mLineSnap of it. At 3px, a 1000px-high view shows the horizontal line while the
                // center Y is between 497 and 503.
                item.updatePos(x - mLastX, y - mLastY);
                RectF rect = item.getDstRect();
                showLines(Math.abs(rect.centerY() - getHeight() / 2f) < mLineSnap,
                        Math.abs(rect.centerX() - getWidth() / 2f) < mLineSnap);
                break;
            case STATUS_ROTATE:
                item.updateRotate(mLastX, mLastY, x, y);
                break;
            case STATUS_SCALE:
                RectF dst = item.getDstRect();
                // The scale factor is the ratio of the finger's distances from the sticker center:
                // going from 100px to 150px away gives k = 1.5.
                float d0 = (float) Math.hypot(mLastX - dst.centerX(), mLastY - dst.centerY());
                float d1 = (float) Math.hypot(x - dst.centerX(), y - dst.centerY());
                // A finger this close to the center gives no stable ratio.
                if (d0 < 1) {
                    break;
                }
                float k = d1 / d0;
                // Shrinking stops before the smaller side would drop under mMinSize; growing is
                // not limited here.
                if (k < 1 && Math.min(dst.width(), dst.height()) * k < mMinSize) {
                    break;
                }
                item.updateRotateAndScale(mLastX, mLastY, x, y, STATUS_SCALE);
                if (mListener != null) {
                    mListener.onChangeQuality(item.getmHorScale());
                }
                break;
            case STATUS_HOR_SCALE:
                stretch(item, x, y, true);
                break;
            case STATUS_VER_SCALE:
                stretch(item, x, y, false);
                break;
            default:
                break;
        }
    }

    /**
     * 沿文字自身的横轴或纵轴拉伸（考虑旋转角度），中心不变
     */
    private void stretch(StickerItem item, float x, float y, boolean horizontal) {
        RectF r = item.getDstRect();
        float cx = r.centerX();
        float cy = r.centerY();
        float angle = item.mTotalRotateAngle;
        double rad = Math.toRadians(angle);
        // The unit axis of the text: (cos, sin) of its angle for horizontal, or the perpendicular
        // (-sin, cos) for vertical.
        float ux = (float) (horizontal ? Math.cos(rad) : -Math.sin(rad));
        float uy = (float) (horizontal ? Math.sin(rad) : Math.cos(rad));
        // The previous and current finger offsets from the center, projected on that axis. At 0
        // degrees, moving from cx + 50 to cx + 60 gives k = 1.2.
        float p0 = Math.abs((mLastX - cx) * ux + (mLastY - cy) * uy);
        float p1 = Math.abs((x - cx) * ux + (y - cy) * uy);
        if (p0 < 1) {
            return;
        }
        float k = p1 / p0;
        float w = r.width();
        float h = r.height();
        if (k < 1 && (horizontal ? w : h) * k < mMinSize) {
            return;
        }
        float sx = horizontal ? k : 1;
        float sy = horizontal ? 1 : k;
        // The sticker is rotated back to level, scaled along one axis about its center, then
        // rotated back again, so the stretch follows the text's own axis.
        item.mMatrix.postRotate(-angle, cx, cy);
        item.mMatrix.postScale(sx, sy, cx, cy);
        item.mMatrix.postRotate(angle, cx, cy);
        // The rect grows or shrinks along one axis around the unchanged center. A 200x50 rect with
        // k = 1.5 horizontally becomes 300x50.
        r.set(cx - w * sx / 2, cy - h * sy / 2, cx + w * sx / 2, cy + h * sy / 2);
        // The accumulated stretch factors are updated and, when template data exists, copied into
        // it.
        item.mHorScale *= sx;
        item.mVerScale *= sy;
        if (item.getViewData() != null) {
            item.getViewData().setmHorScale(item.mHorScale);
            item.getViewData().setmVerScale(item.mVerScale);
        }
        refreshHandles(item);
    }

    /**
     * hor and ver switch the horizontal and vertical guide lines; a line that was never set is
     * skipped.
     */
    private void showLines(boolean hor, boolean ver) {
        if (mHorLine != null) {
            mHorLine.setVisibility(hor ? View.VISIBLE : View.GONE);
        }
        if (mVerLine != null) {
            mVerLine.setVisibility(ver ? View.VISIBLE : View.GONE);
        }
    }
}
