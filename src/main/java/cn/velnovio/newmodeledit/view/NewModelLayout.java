/*
 * Builds a template as child views and later renders those children, plus the free-design
 * stickers, into one output bitmap. setCurrentModelData stores the template data, and addTypeView
 * creates one child for each "image" entry: a plain or editable image view, a mask cover view, or
 * a QR CropLayout. onMeasure fits the template's width-to-height ratio into the given height and
 * the width cap from setDeviceWidth. Whenever the measured size changes, fixOrAddImageParams
 * rescales each child's size and margins by rite and loads and locates the QR image.
 * getModelBitmap then redraws each child at template resolution, can add a watermark, and passes
 * the result to getFreeDesignBitmap to add the items on the shared StickerView.
 */
package cn.velnovio.newmodeledit.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnovio.R;
import cn.velnovio.dataitem.HistoryFreeData;
import cn.velnovio.dataitem.TextSizeData;
import cn.velnovio.grouplib.utils.DiskCache;
import cn.velnovio.grouplib.utils.StrongConverUtils;
import cn.velnovio.newmodeledit.EditImageData;
import cn.velnovio.newmodeledit.NewEditActivity;
import cn.velnovio.newmodeledit.NewModelTmpViewData;
import cn.velnovio.newmodeledit.editview.qr.widget.CropLayout;
import cn.velnovio.newmodeledit.editview.view.NewModelTextLayout;
import cn.velnovio.newmodeledit.editview.view.StickerItem;
import cn.velnovio.newmodeledit.editview.view.StickerView;
import cn.velnovio.utils.DensityUtil;
import cn.velnovio.utils.EditFreeUtil;
import cn.velnovio.utils.MD5;
import cn.velnovio.utils.OnZoomImageMoveListener;
import cn.velnovio.utils.QrCodeUtils;
import cn.velnovio.utils.Util;
import cn.velnovio.view.modeledit.ModelItemCoverView;
import cn.velnovio.view.modeledit.ModelItemEditView;
import cn.velnovio.view.modeledit.ModelItemImageView;

import com.xinlan.imageeditlibrary.editimage.utils.BitmapOptionSizeUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：组合模版绘制类
 */
public class NewModelLayout extends RelativeLayout implements View.OnClickListener {
    //水平
    public static final String ORIENTATION_HORIZONTAL = "horizontal";
    //垂直
    public static final String ORIENTATION_VERTICAL = "vertical";
    //文字
    public static String CATEGORY_TEXT = "text";
    //二维码元素
    public static String CATEGORY_QR = "qr";
    //背景元素
    public static String CATEGORY_BG = "bg";
    //用户图片元素
    public static String CATEGORY_IMG = "img";
    //蒙版元素
    public static String CATEGORY_MASK = "mask";
    //模板最大宽度
    private int mMaxWidth;
    //默认手机宽高
    private float mPhoneW = 67, mPhoneH = 138.1f;
    //当前模板数据
    private NewModelTmpViewData.DataBean mCurrentModelData;
    //当前模板中可以编辑的图片
    private ArrayList<EditImageData> mCanEditImageList;
    //当前模板中所有的view
    private ArrayList<View> mAddedViewList;
    /**
     * Given to each editable img or bg view when addTypeView creates it, so it must be set before
     * setCurrentModelData for those views to get it.
     */
    private NewModelItemImageView.OperateListener mOperateListener;
    /**
     * Given to each editable mask cover view when addTypeView creates it; like the image listener,
     * it has to be set before the template data arrives.
     */
    private NewModelItemCoverView.OperateListener mOperateCoverListener;
    /**
     * Sticker surface passed to setCurrentModelData. Its on-screen width and height set the
     * screen-to-template ratios in both export methods, and each rescale passes it the new rite.
     */
    private StickerView mStickerView;
    //模板二维码最初bitmap数据
    private Bitmap mQrSrcBitmap;
    private ArrayList<StickerItem> mStickerItemList;
    /**
     * Passed to setCurrentModelData; buildParams reads a saved QR image file path from its "url"
     * key.
     */
    private SharedPreferences mPreferences;
    /**
     * Screen pixels per design unit, set in fixOrAddImageParams as measured height divided by the
     * first view entry's height; for example 2076 / 1380 gives about 1.504. It stays 0 until the
     * first measured size reaches that method.
     */
    private float rite = 0;
    private int mMerginLeft = 0;
    private int mMerginTop = 0;
    /**
     * Read by buildParams on each rescale. With 0 or 3 the image and mask views are not refreshed,
     * and with 3 or the initial -1 the QR image is reloaded and scanned again.
     */
    private int mClickType = -1;
    /**
     * Hint views whose size, margins and rotation buildTextHintView sets from their own data
     * whenever a rescale runs while the hint group is visible.
     */
    private ArrayList<HintView> mTextHintViewList;
    private HintTextGropView mTextHintGroup;
    private NewModelTextLayout mMerginTextView;
    private TextClickListener mTextClickListener;
    /**
     * Lets setQrBitmap show its "no QR code found" toast once. After the toast it becomes false
     * until setIsShowQr turns it on again.
     */
    private boolean isShowQr = true;
    private Activity mActivity;

    /**
     * Anti-aliased paint with no other settings; the watermark is drawn with it.
     */
    private Paint mEmptyPaint;
    private Matrix mBackgroundMatrix;
    /**
     * Called from the QR CropLayout's move callback with no null check, so it has to be set before
     * the user can move the QR image.
     */
    private CropLayoutClickListener onCropLayoutClickListener;
    private static StaticLayout staticLayout;

    /**
     * 二维码坐标数据
     */
    private Rect qrRect;
    //translate图片使用
    private float widthScale, heightScale, translateX, translateY;
    /**
     * True when the last setQrBitmap call found at least one QR code. It gates the re-scaling done
     * in the CropLayout move callback.
     */
    private boolean hasOnlyQRCode;
    private boolean noQRCode;
    /**
     * Every QR region found in the last scanned bitmap; only the first one is used as qrRect.
     */
    private Rect[] rects;
    //描边中每个效果只设置了偏移值，为了防止重复绘制，计算总偏移量。
    int mAllTranslateX;
    int mAllTranslateY;

    public void setOnCropLayoutClickListener(CropLayoutClickListener onCropLayoutClickListener) {
        this.onCropLayoutClickListener = onCropLayoutClickListener;
    }

    /**
     * Gets the QR CropLayout each time its image moves. When a QR code was found, the stored scale
     * and translation are applied again before this call.
     */
    public interface CropLayoutClickListener {
        public void onCropClick(CropLayout cropLayout);
    }


    /**
     * Callback shape for a text tap: the tapped string and the text layout that shows it.
     */
    public interface TextClickListener {
        public void onTextClick(String text, NewModelTextLayout textLayout);
    }

    /**
     * This activity posts the delayed QR scale and translation back to the UI thread in
     * cacluateScaleAndTranslate, so it must be set before any QR image is loaded.
     */
    public void setActivity(NewEditActivity activity) {
        mActivity = activity;
    }

    /**
     * Read by buildParams on every rescale, so it should be set before the layout pass it is meant
     * to affect.
     */
    public void setClickType(int type) {
        mClickType = type;
    }

    /**
     * Passing true turns the one-time "no QR code found" toast in setQrBitmap back on.
     */
    public void setIsShowQr(boolean isShowQr) {
        this.isShowQr = isShowQr;
    }

    public void setTextClickListener(TextClickListener textClickListener) {
        mTextClickListener = textClickListener;
    }

    /**
     * Every constructor ends in init, so the lists, matrix and paint exist before any setter or
     * layout call uses them.
     */
    public NewModelLayout(Context context) {
        super(context);
        init();
    }

    public NewModelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewModelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Created empty at the start of each addTypeView. When the view loop finishes, duplicate holds
     * Util.getDuplicate of it.
     */
    List<TextSizeData> textSizeData;
    private List<TextSizeData> duplicate;

    /**
     * The itemList names in getModelBitmap and getFreeDesignBitmap are method parameters and hide
     * this field.
     */
    List<StickerItem> itemList;

    /**
     * Creates the tracking lists, the background matrix and the anti-aliased paint; each
     * constructor calls it before anything else can touch them.
     */
    private void init() {
        itemList = new ArrayList<>();
        mAddedViewList = new ArrayList<>();
        mCanEditImageList = new ArrayList<>();
        mTextHintViewList = new ArrayList<>();
        mStickerItemList = new ArrayList<>();
        mBackgroundMatrix = new Matrix();
        mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Width cap for onMeasure: the device width minus 12dp on each side. For example, 1080 px at
     * density 3 gives 1080 - 2 × 36 = 1008.
     */
    public void setDeviceWidth(int width) {
        mMaxWidth = (int) (width - 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
    }

    /**
     * Returns the list that addTypeView fills, not a copy. It has one entry for each editable
     * image entry in the template.
     */
    public ArrayList<EditImageData> getEditImage() {
        return mCanEditImageList;
    }

    public ArrayList<View> getmAddedViewList() {
        return mAddedViewList;
    }

    /**
     * Empties the three tracking lists and recycles the QR source bitmap. The child views
     * themselves are not removed from the layout here.
     */
    public void release() {
        if (mAddedViewList != null) {
            mAddedViewList.clear();
        }
        if (mCanEditImageList != null) {
            mCanEditImageList.clear();
        }
        if (mTextHintViewList != null) {
            mTextHintViewList.clear();
        }
        if (mQrSrcBitmap != null) {
            mQrSrcBitmap.recycle();
            mQrSrcBitmap = null;
        }
    }

    public void setOperateListener(NewModelItemImageView.OperateListener operateListener) {
        mOperateListener = operateListener;
    }

    public void setmOperateCoverListener(NewModelItemCoverView.OperateListener operateCoverListener) {
        mOperateCoverListener = operateCoverListener;
    }

    /**
     * Data equal to the current template returns early, so the same template is not laid out
     * twice. Otherwise the data's width and height strings become mPhoneW and mPhoneH, the ratio
     * that onMeasure keeps, and addTypeView creates the children. The data must be non-null,
     * because its width is parsed right after the guard.
     */
    public void setCurrentModelData(NewModelTmpViewData.DataBean data, HintTextGropView hintTextGroup, StickerView stickerView,
                                    SharedPreferences preferences) {
        //模板不发生变化就不重复布局
        if (data != null && data.equals(mCurrentModelData)) {
            return;
        }
        mCurrentModelData = data;
        mPreferences = preferences;
        mTextHintGroup = hintTextGroup;
        mStickerView = stickerView;
        mPhoneW = Float.valueOf(data.getWidth());
        mPhoneH = Float.valueOf(data.getHeight());
        addTypeView();
    }

    /**
     * 获取当前模板数据
     */
    public NewModelTmpViewData.DataBean getmCurrentModelData() {
        return mCurrentModelData;
    }

    private StickerItem stickerItem;

    /**
     * @param addWatermark 是否加水印
     * @return 根据模板和自由设计的数据返回用于上传的Bitmap
     */
    public Bitmap getModelBitmap(boolean addWatermark, List<HistoryFreeData> itemList) {
        // Nothing can be rendered before a template has been set.
        if (mCurrentModelData == null) {
            return null;
        }
        //绘制图片的Paint
        Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        //绘制蒙版的Paint
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixels already on the target only where the drawn mask is opaque.
        // Drawing the mask last therefore cuts the photo to the mask's shape.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //stickerview模板的宽高
        int stickerViewWidth = mStickerView.getWidth();
        int stickerViewHeight = mStickerView.getHeight();
        //模板应生成的Bitmap的宽高
        float modelWidth = StrongConverUtils.stringToFloat(mCurrentModelData.getWidth());
        float modelHeight = StrongConverUtils.stringToFloat(mCurrentModelData.getHeight());
        //模板相对于服务器设计框的比例
        List<NewModelTmpViewData.DataBean.ViewsBean> views = mCurrentModelData.getViews();
        // The first view entry is taken as the design frame. horScale and verScale map design
        // coordinates to output pixels, for example 1340 / 670 = 2. scaleX and scaleY map
        // on-screen coordinates to output pixels the same way.
        float designHeight = Float.parseFloat(views.get(0).getHeight());
        float designWidth = Float.parseFloat(views.get(0).getWidth());
        float verScale = modelHeight * 1.0f / designHeight;
        float horScale = 1.0f * modelWidth / designWidth;
        float scaleX = modelWidth / stickerViewWidth;
        float scaleY = modelHeight / stickerViewHeight;
        Canvas canvas = new Canvas();
        // The output bitmap is exactly the template's width and height, cut down to whole pixels.
        Bitmap composeBitmap = Bitmap.createBitmap((int) modelWidth, (int) modelHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(composeBitmap);
        for (int j = 0; j < mAddedViewList.size(); j++) {
            NewModelTmpViewData.DataBean.ViewsBean viewsBean;
            Bitmap source, canvasBitmap;
            //遍历添加的view，完成各图片区的绘制
            if (mAddedViewList.get(j) instanceof NewModelItemCoverView) {
                NewModelItemCoverView modelItemCoverView = (NewModelItemCoverView) mAddedViewList.get(j);
                viewsBean = modelItemCoverView.getModelItemData();
                // Drops the bitmap held in the entry's data; what gets drawn comes from the view's
                // own bitmaps.
                viewsBean.setImgBitmap(null);
                //Bitmap左上角对应的坐标
                Matrix matrix = new Matrix();
                //在模板中对应的bitmap的宽、高
                int editWidth = Integer.parseInt(viewsBean.getWidth());
                int editHeight = Integer.parseInt(viewsBean.getHeight());
                //改变模板在整个画布中的坐标
                matrix.postTranslate((int) (Integer.parseInt(viewsBean.getEle_left()) * horScale), (int) (Integer.parseInt(viewsBean.getEle_top()) * verScale));
                Canvas canvas1 = new Canvas();
                canvasBitmap = Bitmap.createBitmap(editWidth, editHeight, Bitmap.Config.ARGB_8888);
                canvas1.setBitmap(canvasBitmap);
                source = modelItemCoverView.getOriginalBitmap();
                if (source == null) {
                    source = modelItemCoverView.getMaskBitmap();
                }
                if (source != null) {
                    Matrix modelItemMatrix = new Matrix();
                    // The user's transform is applied in order: zoom about the origin, rotate
                    // about the centre of the zoomed image, then move to the view rectangle's
                    // top-left, all converted to output pixels.
                    modelItemMatrix.postScale(modelItemCoverView.getScale() * scaleX, modelItemCoverView.getScale() * scaleX, 0, 0);
                    modelItemMatrix.postRotate(modelItemCoverView.getRotate(), modelItemCoverView.getScale() * scaleX * source.getWidth() / 2.0f,
                            modelItemCoverView.getScale() * scaleY * source.getHeight() / 2.0f);
                    modelItemMatrix.postTranslate(modelItemCoverView.getRectF().left * scaleX, modelItemCoverView.getRectF().top * scaleY);
                    canvas1.drawBitmap(source, modelItemMatrix, photoPaint);
                    //用蒙版裁剪出图片的形状
                    drawFullBitmap(editWidth, editHeight, modelItemCoverView.getMaskBitmap(), canvas1, maskPaint);
                    // The element is drawn only when there is a source bitmap; an empty mask view
                    // leaves its area blank.
                    canvas.drawBitmap(canvasBitmap, matrix, photoPaint);
                }
            } else if (mAddedViewList.get(j) instanceof NewModelItemImageView) {
                //Bitmap左上角对应的坐标
                Matrix matrix = new Matrix();
                NewModelItemImageView itemImageView = (NewModelItemImageView) mAddedViewList.get(j);
                viewsBean = itemImageView.getModelItemData();
                viewsBean.setImgBitmap(null);
                //在模板中对应的bitmap的宽、高
                int editWidth = Integer.parseInt(viewsBean.getWidth());
                int editHeight = Integer.parseInt(viewsBean.getHeight());
                //改变模板在整个画布中的坐标
                matrix.postTranslate((int) (Integer.parseInt(viewsBean.getEle_left()) * horScale), (int) (Integer.parseInt(viewsBean.getEle_top()) * verScale));
                Canvas canvas1 = new Canvas();
                canvasBitmap = Bitmap.createBitmap(editWidth, editHeight, Bitmap.Config.ARGB_8888);
                canvas1.setBitmap(canvasBitmap);
                source = itemImageView.getmOriginalBitmap();
                if (source != null) {
                    Matrix modelItemMatrix = new Matrix();
                    modelItemMatrix.postScale(itemImageView.getScale() * scaleX, itemImageView.getScale() * scaleX, 0, 0);
                    modelItemMatrix.postRotate(itemImageView.getRotate(), itemImageView.getScale() * scaleX * source.getWidth() / 2.0f,
                            itemImageView.getScale() * scaleY * source.getHeight() / 2.0f);
                    modelItemMatrix.postTranslate(itemImageView.getmRectF().left * scaleX, itemImageView.getmRectF().top * scaleY);
                    canvas1.drawBitmap(source, modelItemMatrix, photoPaint);
                    canvas.drawBitmap(canvasBitmap, matrix, photoPaint);
                }
            } else if (mAddedViewList.get(j) instanceof CropLayout) {
                CropLayout cropLayout = (CropLayout) mAddedViewList.get(j);
                source = cropLayout.cropBitmap();
                viewsBean = cropLayout.getmData();
                viewsBean.setImgBitmap(null);
                //Bitmap左上角对应的坐标
                Matrix matrix = new Matrix();
                int editWidth = Integer.parseInt(viewsBean.getWidth());
                int editHeight = Integer.parseInt(viewsBean.getHeight());
                //改变模板在整个画布中的坐标
                matrix.postTranslate((int) (Integer.parseInt(viewsBean.getEle_left()) * horScale), (int) (Integer.parseInt(viewsBean.getEle_top()) * verScale));
                Canvas canvas1 = new Canvas();
                Bitmap bitmap = Bitmap.createBitmap(editWidth, editHeight, Bitmap.Config.ARGB_8888);
                canvas1.setBitmap(bitmap);
                if (source != null) {
                    Matrix modelItemMatrix1 = new Matrix();
                    modelItemMatrix1.postScale(scaleX, scaleX, 0, 0);
                    canvas1.drawBitmap(source, modelItemMatrix1, photoPaint);
                    canvas.drawBitmap(bitmap, matrix, photoPaint);
                }
            }

        }

        // The watermark is a third of the output width and keeps its aspect ratio. For example, an
        // output 1200 wide and a 200×100 logo give scale 2, a 400×200 logo, and a corner margin of
        // twice the padding dimension from the right and bottom edges.
        if (addWatermark) {
            Bitmap watermark = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.watermark_logo);
            Matrix watermarkMatrix = new Matrix();
            //水印宽度取合成图宽度的1/3
            float bitmapWidth = composeBitmap.getWidth() / 3.0f;
            float bitmapHeight = (float) watermark.getHeight() / watermark.getWidth() * bitmapWidth;
            float scale = bitmapWidth * 1.0f / watermark.getWidth();
            watermarkMatrix.postScale(scale, scale);
            //右下角的边距
            float margin = scale * getContext().getResources().getDimension(R.dimen.edit_watermark_padding_bottom);
            float left = composeBitmap.getWidth() - bitmapWidth - margin;
            float top = composeBitmap.getHeight() - bitmapHeight - margin;
            watermarkMatrix.postTranslate(left, top);
            canvas.drawBitmap(watermark, watermarkMatrix, mEmptyPaint);
        }

        // Stickers are added only when the sticker surface has items; otherwise the caller's
        // itemList gets no history entries.
        if (mStickerView.getItemList().size() != 0) {
            composeBitmap = getFreeDesignBitmap(mCurrentModelData, mStickerView, getContext(), composeBitmap, itemList);
        }
        return composeBitmap;
    }

    /**
     * Draws composeBitmap stretched onto a new template-sized bitmap, then draws each sticker item
     * from last to first, so item 0 ends up on top. Type 4 is text, 1 and 2 are image stickers and
     * 3 is a photo sticker. When itemList is non-null, each item without template view data is
     * also saved as a HistoryFreeData entry. The loop sets the stickerItem field that
     * getTextFreeBitmap reads.
     */
    public Bitmap getFreeDesignBitmap(NewModelTmpViewData.DataBean modelData, StickerView stickerView, Context context, Bitmap composeBitmap, List<HistoryFreeData> itemList) {

        if (modelData == null || stickerView == null || context == null) {
            return null;
        }
        //模板的宽高
        float modelWidth = StrongConverUtils.stringToFloat(modelData.getWidth());
        float modelHeight = StrongConverUtils.stringToFloat(modelData.getHeight());
        float stickerWidth = stickerView.getWidth();
        float stickerHeight = stickerView.getHeight();
        // Screen-to-output ratios, for example a 1340×2760 template on a 670×1380 surface gives 2
        // for both; positions use sourceScale for x and cardScale for y.
        float sourceScale = modelWidth / stickerWidth;
        float cardScale = modelHeight / stickerHeight;
        int editheight, editwidth;
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas();
        Bitmap composeBitmap2 = Bitmap.createBitmap((int) modelWidth, (int) modelHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(composeBitmap2);
        drawFullBitmap(composeBitmap.getWidth(), composeBitmap.getHeight(), composeBitmap, canvas, paint);

        for (int i = stickerView.getItemList().size() - 1; i >= 0; i--) {
            stickerItem = stickerView.getItemList().get(i);
            //自由添加文字
            if (stickerItem.type == 4) {

                // Text typed by the user. The height is the bounds of the longest line at the
                // on-screen size, with one fallback character when that line is empty so the
                // bounds are not zero. The width is the on-screen text width times sourceScale.
                if (stickerItem.getViewData() == null) {
                    Matrix modelItemMatrix1 = new Matrix();
                    TextPaint textPaint = new TextPaint(stickerItem.mBitmapTextPaint);
                    textPaint.setAntiAlias(true);
                    String textStr = EditFreeUtil.longestText(stickerItem.mText.split("\n"));
                    if (TextUtils.isEmpty(textStr)) {
                        textStr = "哈";
                    }
                    Rect rect = new Rect();
                    textPaint.getTextBounds(textStr, 0, textStr.length(), rect);
                    editheight = rect.height();
                    editwidth = (int) (stickerItem.textWidth * sourceScale);
                    textPaint.setTextSize(stickerItem.mBitmapTextPaint.getTextSize() * sourceScale);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Letter spacing is given in ems, so the on-screen word space in pixels is
                        // divided by the on-screen text size.
                        textPaint.setLetterSpacing(stickerItem.getmWordSpace() / stickerItem.mBitmapTextPaint.getTextSize());
                    }
                    Bitmap textBitmap = getTextFreeBitmap(editwidth, editheight, stickerItem.mText, textPaint);
                    // Stretch by the item's own horizontal and vertical scales, rotate about the
                    // centre of the stretched bitmap, then move to the item's rectangle in output
                    // pixels.
                    modelItemMatrix1.postScale(stickerItem.getHorScale(), stickerItem.getVerScale(), 0, 0);
                    modelItemMatrix1.postRotate(stickerItem.mTotalRotateAngle, (textBitmap.getWidth() * stickerItem.getHorScale()) / 2.0f,
                            (textBitmap.getHeight() * stickerItem.getVerScale()) / 2.0f);
                    modelItemMatrix1.postTranslate(stickerItem.getDstRect().left * sourceScale, stickerItem.getDstRect().top * cardScale);
                    canvas.drawBitmap(textBitmap, modelItemMatrix1, textPaint);
                } else {
                    Matrix modelItemMatrix1 = new Matrix();
                    TextPaint textPaint = new TextPaint(stickerItem.getBitmapTextPaint());
                    NewModelTmpViewData.DataBean.ViewsBean viewsBean = stickerItem.getViewData();
                    if (Integer.parseInt(viewsBean.getSizes()) >= 120) {
                        textPaint.setTextSize(Integer.parseInt(viewsBean.getSizes()) * 0.85f / (stickerHeight / modelHeight));
                    } else if (Integer.parseInt(viewsBean.getSizes()) <= 30) {
                        textPaint.setTextSize(Integer.parseInt(viewsBean.getSizes()) / (stickerHeight / modelHeight));
                    } else {
                        textPaint.setTextSize(Integer.parseInt(viewsBean.getSizes()) * 0.95f / (stickerHeight / modelHeight));
                    }
                    // The 0.5 and 0.2 are added before the int cast, so the width rounds to the
                    // nearest pixel and the height rounds up only from .8 onward.
                    editwidth = (int) (Integer.parseInt(viewsBean.getWidth()) / (stickerHeight / modelHeight) + 0.5);
                    editheight = (int) (Integer.parseInt(viewsBean.getHeight()) / (stickerHeight / modelHeight) + 0.2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The template's letter spacing is scaled by the surface-to-template ratio
                        // and cardScale, then divided by the new text size to give ems.
                        textPaint.setLetterSpacing((Float.parseFloat(viewsBean.getLetter_spacing()) * (stickerHeight / modelHeight) * cardScale) / textPaint.getTextSize());
                    }
                    Bitmap textBitmap = getTextBitmap(editwidth, editheight, stickerItem.mText, textPaint, stickerItem.getViewData());
                    // setScale replaces any earlier transform. Translation follows, using
                    // sourceScale for both axes. Rotation, when rotatable is "1", turns about the
                    // item rectangle's centre in output pixels.
                    modelItemMatrix1.setScale(stickerWidth / modelWidth * stickerItem.getHorScale(), stickerItem.getVerScale() * (stickerHeight / modelHeight));
                    modelItemMatrix1.postTranslate(stickerItem.getDstRect().left * sourceScale, stickerItem.getDstRect().top * sourceScale);
                    if (viewsBean.getRotatable().equals(String.valueOf(1))) {
                        modelItemMatrix1.postRotate(Float.parseFloat(viewsBean.getRotate_angle()), stickerItem.getDstRect().centerX() * sourceScale, stickerItem.getDstRect().centerY() * cardScale);
                    }
                    canvas.drawBitmap(textBitmap, modelItemMatrix1, textPaint);
                }
            } else if (stickerItem.type == 1 || stickerItem.type == 2) { //贴纸
                Matrix freeMatrix = new Matrix();
                freeMatrix.setScale(stickerItem.getHorScale() * sourceScale, stickerItem.getVerScale() * sourceScale);
                freeMatrix.postRotate(stickerItem.mTotalRotateAngle, stickerItem.getHorScale() * sourceScale * stickerItem.getBitmap().getWidth() / 2.0f,
                        stickerItem.getVerScale() * sourceScale * stickerItem.getBitmap().getHeight() / 2.0f);
                freeMatrix.postTranslate(stickerItem.getDstRect().left * sourceScale, stickerItem.getDstRect().top * cardScale);
                canvas.drawBitmap(stickerItem.getBitmap(), freeMatrix, paint);
            } else if (stickerItem.type == 3) {
                Bitmap photoStickerBitmap;
                if (stickerItem.mImagePath == null || stickerItem.mImagePath.isEmpty()) {
                    photoStickerBitmap = stickerItem.getBitmap();
                } else {
                    photoStickerBitmap = BitmapOptionSizeUtils.getScaleBitmap(stickerItem.mImagePath, modelWidth, modelHeight);
                }
                if (photoStickerBitmap != null) {
                    float ritePhoto = stickerItem.getDstRect().width() / photoStickerBitmap.getWidth();
                    Matrix modelItemMatrix1 = new Matrix();
                    modelItemMatrix1.postScale(ritePhoto * sourceScale, ritePhoto * cardScale, 0, 0);
                    modelItemMatrix1.postRotate(stickerItem.mTotalRotateAngle, ritePhoto * sourceScale * photoStickerBitmap.getWidth() / 2.0f, ritePhoto * cardScale * photoStickerBitmap.getHeight() / 2.0f);
                    modelItemMatrix1.postTranslate(stickerItem.getDstRect().left * sourceScale, stickerItem.getDstRect().top * cardScale);
                    canvas.drawBitmap(photoStickerBitmap, modelItemMatrix1, paint);
                }
            }

            // Recording is optional. Items built from template text carry view data and are left
            // out, because the template already holds them.
            if (itemList == null) {
                continue;
            }
            if (stickerItem.getViewData() != null) {
                continue;
            }

            // The history entry keeps the item's on-screen position, size, scales, rotation, text
            // style, font path and image path. The line space is set twice, and the later int-cast
            // value is the one kept.
            HistoryFreeData historyItem = new HistoryFreeData();
            historyItem.setAlpha(stickerItem.getmAlpha());
            historyItem.setBold(stickerItem.isBold);
            historyItem.setIta(stickerItem.isIta);
            historyItem.setUnd(stickerItem.isUnd);
            historyItem.setColorBarColor(stickerItem.getmColorBarColor());
            historyItem.setDscLeft(stickerItem.getDstRect().left);
            historyItem.setDscTop(stickerItem.getDstRect().top);
            historyItem.setEditRectLeft(stickerItem.getmTextClickEditRect().left);
            historyItem.setEditRectTop(stickerItem.getmTextClickEditRect().top);
            historyItem.setImageUrl(stickerItem.getmImagePath());
            historyItem.setmHorScale(stickerItem.getmHorScale());
            historyItem.setmLineSpace(stickerItem.getmLineSpace());
            historyItem.setmRotate(stickerItem.getmRotate());
            historyItem.setmTotalRotateAngle(stickerItem.mTotalRotateAngle);
            historyItem.setmVerScale(stickerItem.getmVerScale());
            historyItem.setText(stickerItem.getText());
            historyItem.setType(stickerItem.type);
            historyItem.setmMatrixScale(stickerItem.getmMatrixScale());
            historyItem.setTextSize((int) stickerItem.getmTextSize());
            historyItem.setWordSpace((int) stickerItem.getmWordSpace());
            historyItem.setmLineSpace((int) stickerItem.getmLineSpace());
            historyItem.setmTypeFacePath(stickerItem.getmTypeFacePath());
            historyItem.setTextFormat(stickerItem.getmTextFormat());
            historyItem.setmHistoryScale(stickerItem.getmHistoryScale());
            historyItem.setDscWidth(stickerItem.getDstRect().width());
            historyItem.setDscHight(stickerItem.getDstRect().height());
            itemList.add(historyItem);
        }

        // The composed bitmap is wrapped together with the template width, and only the wrapper's
        // upload bitmap is returned.
        BitmapAndWidth result = new BitmapAndWidth(composeBitmap2, modelWidth);
        return result.mUploadBitmap;
    }

    /**
     * 添加文字设置自定义字体
     */
    private void setPaintFont(NewModelTmpViewData.DataBean.ViewsBean viewsBean, TextPaint paint) {
        if (TextUtils.isEmpty(viewsBean.getFont_package_url()) || viewsBean.getFont_package_url().equals("font_system")) {
            return;
        }
        String[] split = viewsBean.getFont_package_url().split("/");
        String fontFileName = split[split.length - 1].split("\\.")[0];
        if (fontFileName == null || fontFileName.isEmpty()) {
            return;
        }
        File ttfCacheDir = DiskCache.getTTFCacheDir(getContext().getApplicationContext());
        File file = new File(ttfCacheDir, fontFileName);
        if (file.exists() && !file.isDirectory()) {
            try {
                Typeface font = Typeface.createFromFile(file.getPath());
                paint.setTypeface(font);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * 通过工具类获取用于合成图片的Bitmap
     */
    public Bitmap getTextFreeBitmap(int width, int height, String sourceText, TextPaint paint) {
        Canvas canvas = new Canvas();
        float lineSpacing = stickerItem.getmLineSpace();
        if (lineSpacing > 1) {
            lineSpacing = lineSpacing * 0.85f;
        } else if (paint.getTextSize() >= 120 && lineSpacing == 1) {
            lineSpacing = 0.8f;
        }

        StaticLayout myStaticLayout;
        // Any alignment other than left, right or center is drawn centred.
        switch (stickerItem.mTextFormat) {
            case "left":
                myStaticLayout = new StaticLayout(sourceText, paint, width + DensityUtil.dip2px(getContext(), 2), Layout.Alignment.ALIGN_NORMAL, lineSpacing, 0.0F, false);
                break;
            case "right":
                myStaticLayout = new StaticLayout(sourceText, paint, width + DensityUtil.dip2px(getContext(), 2), Layout.Alignment.ALIGN_OPPOSITE, lineSpacing, 0.0F, false);
                break;
            case "center":
                myStaticLayout = new StaticLayout(sourceText, paint, width + DensityUtil.dip2px(getContext(), 2), Layout.Alignment.ALIGN_CENTER, lineSpacing, 0.0F, false);
                break;
            default:
                myStaticLayout = new StaticLayout(sourceText, paint, width + DensityUtil.dip2px(getContext(), 2), Layout.Alignment.ALIGN_CENTER, lineSpacing, 0.0F, false);
                break;
        }

        Bitmap mTextBitmap = Bitmap.createBitmap(myStaticLayout.getWidth(), myStaticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mTextBitmap);
        myStaticLayout.draw(canvas);
        return mTextBitmap;
    }

    /**
     * 通过工具类获取用于合成图片的Bitmap
     */
    public Bitmap getTextBitmap(int width, int height, String sourceText, TextPaint paint, NewModelTmpViewData.DataBean.ViewsBean viewsBean) {
        // The accumulated offsets restart at zero for each text, since they are kept in fields.
        mAllTranslateX = mAllTranslateY = 0;
        Canvas canvas = new Canvas();
        // Carriage returns become newlines, so StaticLayout breaks lines at them too.
        String text = sourceText.replace("\r", "\n");
        text.split("\n");
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        StaticLayout myStaticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 0, 0, false);
        // A line height of 0 counts as 1. Above 1 it is scaled by 0.85, for example 1.2 gives
        // 1.02. At sizes 140 or more, a value of exactly 1 becomes 0.8 and is written back into
        // the view data, so later calls read 0.8.
        float lineSpacing = Float.parseFloat(viewsBean.getLine_height());
        if (lineSpacing == 0) {
            lineSpacing = 1;
        }
        if (Float.parseFloat(viewsBean.getLine_height()) > 1) {
            lineSpacing = Float.parseFloat(viewsBean.getLine_height()) * 0.85f;
        } else if (Integer.parseInt(viewsBean.getSizes()) >= 140 && lineSpacing == 1) {
            viewsBean.setLine_height(String.valueOf(0.8));
            lineSpacing = 0.8f;
        }
        StaticLayout staticLayout;
        switch (viewsBean.getAlignment()) {
            case "left":
                staticLayout = new StaticLayout(text, paint, width + DensityUtil.dip2px(getContext(), 2), Layout.Alignment.ALIGN_NORMAL, lineSpacing, 0.0F, false);
                break;
            case "right":
                staticLayout = new StaticLayout(text, paint, width + DensityUtil.dip2px(getContext(), 2), Layout.Alignment.ALIGN_OPPOSITE, lineSpacing, 0.0F, false);
                break;
            case "center":
                staticLayout = new StaticLayout(text, paint, width + DensityUtil.dip2px(getContext(), 2), Layout.Alignment.ALIGN_CENTER, lineSpacing, 0.0F, false);
                break;
            default:
                staticLayout = new StaticLayout(text, paint, width + DensityUtil.dip2px(getContext(), 2), Layout.Alignment.ALIGN_CENTER, lineSpacing, 0.0F, false);
                break;
        }
        Bitmap mTextBitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mTextBitmap);
        // The paint's starting colour, restored after a stroke pass in a layer that has no colour
        // of its own.
        int fillColor = paint.getColor();
        // Each text effect is one layer, drawn in list order on the same canvas after its shadow,
        // offset, stroke, colour and fill are applied.
        for (int i = 0; i < viewsBean.getText_effects().size(); i++) {
            NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean effectsBean = viewsBean.getText_effects().get(i);
            // The shadow keeps its blur in pixels, converts its offsets with px2dip and stays on
            // the paint until a stroke pass clears it.
            if (effectsBean.getShadow().isEnable().equals(String.valueOf(1))) {
                NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean.ShadowBean shadow = effectsBean.getShadow();
                paint.setShadowLayer(Float.parseFloat(shadow.getBlur()), DensityUtil.px2dip(getContext(), Float.parseFloat(shadow.getOffsetX())),
                        DensityUtil.px2dip(getContext(), Float.parseFloat(shadow.getOffsetY())), Color.parseColor(effectsBean.getShadow().getColor()));
            }
            // Offsets are scaled by 0.9, and 0.8 of that is added to the int totals. With two
            // layers at x 10, the first shifts the canvas by +9 and the total becomes 7. The
            // second adds 7.2 for a total of 14 and shifts by -14, so it sits 5 left of the start.
            NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean.OffsetBean offset = viewsBean.getText_effects().get(i).getOffset();
            float transX = 0.9f * Float.parseFloat(offset.getX());
            float traY = 0.9f * Float.parseFloat(offset.getY());
            mAllTranslateX += transX * 0.8f;
            mAllTranslateY += traY * 0.8f;
            if (i == 0) {
                canvas.translate(transX, traY);
            } else {
                canvas.translate(-mAllTranslateX, -mAllTranslateY);
            }
            // The stroke pass draws a thick outline first. Fill colour (the paint's own, or the
            // layer's), stroke width, bold and shadow are then reset, so the next draw lays plain
            // fill over the outline.
            if (effectsBean.getStroke().isEnable().equals(String.valueOf(1))) {
                setTextColorUseReflection(Color.parseColor(effectsBean.getStroke().getColor()), paint);
                paint.setStrokeWidth(Float.parseFloat(effectsBean.getStroke().getWidth()));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setFakeBoldText(true);
                staticLayout.draw(canvas);
                if (!TextUtils.isEmpty(viewsBean.getText_effects().get(i).getColor())) {
                    setTextColorUseReflection(Color.parseColor(viewsBean.getText_effects().get(i).getColor()), paint);
                } else {
                    setTextColorUseReflection(fillColor, paint);
                }
                paint.setStrokeWidth(0);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setFakeBoldText(false);
                paint.setShadowLayer(0, 0, 0, 0);
            } else if (!TextUtils.isEmpty(viewsBean.getText_effects().get(i).getColor())) {
                setTextColorUseReflection(Color.parseColor(viewsBean.getText_effects().get(i).getColor()), paint);
            }
            // Fill type "2" is a linear gradient built from the stop colours and offsets; type "1"
            // tiles a cached image through setBitmapShader.
            if (effectsBean.getFilling().isEnable().equals(String.valueOf(1))) {
                NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean.FillingBean filling = effectsBean.getFilling();
                String type = filling.getType();
                if (type.equals(String.valueOf(2))) {
                    List<NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean.FillingBean.GradientBean.StopsBean> stops = filling.getGradient().getStops();
                    int[] stopColors = new int[stops.size()];
                    // The colour array is filled from the last stop to the first. Each stop lands
                    // at its own index, so the order matches the offset array.
                    for (int j = stops.size(); j > 0; j--) {
                        stopColors[j - 1] = Color.parseColor(stops.get(j - 1).getColor());
                    }
                    float[] stopOffsets = new float[stops.size()];
                    for (int k = 0; k < stops.size(); k++) {
                        stopOffsets[k] = Float.parseFloat(stops.get(k).getOffset());
                    }
                    // The gradient runs top to bottom from y=0 to the height argument, and CLAMP
                    // repeats the end colours beyond it.
                    Shader mShader = new LinearGradient(0, 0, 0, height, stopColors, stopOffsets, Shader.TileMode.CLAMP);
                    paint.setShader(mShader);
                } else if (type.equals(String.valueOf(1))) {
                    setBitmapShader(effectsBean, paint);
                }
            }
            // Draws this layer with the paint state the steps above set up.
            staticLayout.draw(canvas);
        }
        // One more draw after the loop uses the last layer's paint state and the canvas offset
        // left by the loop. With no effects it is the only draw.
        staticLayout.draw(canvas);
        return mTextBitmap;
    }

    /**
     * The fill image is looked up in the Glide cache under the MD5 of its URL. If the file is
     * missing, a toast is shown and the shader is unchanged. If decoding or shader creation
     * throws, a toast is shown and the cached file is deleted.
     */
    private void setBitmapShader(NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean effectsBean, TextPaint paint) {
        String url = effectsBean.getFilling().getImageContent().getImage();
        String md5 = MD5.getMD5(url);
        if (md5 == null || md5.isEmpty()) {
            return;
        }
        File glideCacheDir = DiskCache.getGlideCacheDir(getContext().getApplicationContext());
        File file = new File(glideCacheDir, md5);
        if (!file.exists() || file.isDirectory()) {
            Toast.makeText(getContext().getApplicationContext(), R.string.error_glide_model, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Bitmap glideCacheBitmap = BitmapFactory.decodeFile(file.getPath());
                // The image repeats across and mirrors down, so the text is fully covered whatever
                // its size.
                BitmapShader bs = new BitmapShader(glideCacheBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
                paint.setShader(bs);

            } catch (Exception e) {
                Toast.makeText(getContext().getApplicationContext(), R.string.error_glide_model, Toast.LENGTH_SHORT).show();
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Tries to write the colour into TextView's mCurTextColor on this object and prints any
     * reflection error. The paint colour is set afterwards in every case, and that is what the
     * text drawing uses.
     */
    public void setTextColorUseReflection(int color, Paint paint) {
        Field field;
        try {
            field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.set(this, color);
            field.setAccessible(false);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        paint.setColor(color);
    }

    /**
     * Stretches the bitmap to exactly editwidth × editheight from the canvas origin, for example
     * 500×250 into 1000×1000 scales by 2 and 4.
     */
    private static void drawFullBitmap(int editwidth, int editheight, Bitmap bitmap, Canvas canvas, Paint paint) {
        Matrix modelItemMatrix1 = new Matrix();
        modelItemMatrix1.setScale((float) editwidth / bitmap.getWidth(), (float) editheight / bitmap.getHeight());
        canvas.drawBitmap(bitmap, modelItemMatrix1, paint);
    }

    /**
     * 设置文字对齐方式
     */
    public static int makeDrawStart(String alignMent, int editRectWidth, Paint paint) {
        int start = 0;
        switch (alignMent) {
            case "left":
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case "right":
                paint.setTextAlign(Paint.Align.RIGHT);
                start = editRectWidth;
                break;
            case "center":
                paint.setTextAlign(Paint.Align.CENTER);
                start = editRectWidth / 2;
                break;
            default:
                break;
        }
        return start;
    }

    /**
     * With no template the normal measure runs. Otherwise the width follows from the given height
     * and the template ratio and is capped at mMaxWidth, with the height shrunk to keep the ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //默认模板输入分辨率，居中布局.
        if (mCurrentModelData == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        //垂直方向需要测量的大小
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // For example, height 1380 and a 670×1380 template give width 670. Height 2400 gives 1165,
        // which is above a 1008 cap, so the height becomes 1008 / (670 / 1380) = 2076.
        int widthSize = (int) (heightSize * mPhoneW / mPhoneH);
        int maxWidth = mMaxWidth;
        if (maxWidth > 0 && (widthSize > maxWidth)) {
            heightSize = (int) (maxWidth / (mPhoneW / mPhoneH));
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

            //通知到新的图片缩放值
            if (maxWidth > 0 && heightSize > 0 && (mOperateWidth != maxWidth || mOperateHeight != heightSize)) {
                mOperateWidth = maxWidth;
                mOperateHeight = heightSize;
                fixOrAddImageParams(maxWidth, heightSize);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The width and height passed to the resize step are the same ones the layout is
            // measured with.
            if (widthSize > 0 && heightSize > 0 && (mOperateWidth != widthSize || mOperateHeight != heightSize)) {
                mOperateWidth = widthSize;
                mOperateHeight = heightSize;
                fixOrAddImageParams(widthSize, heightSize);

            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int mOperateWidth, mOperateHeight;

    /**
     * Walks the template entries in order and makes a child only for type "image". Each child is
     * added to the layout and to mAddedViewList in entry order, which fixOrAddImageParams depends
     * on when it pairs views with entries by index.
     */
    private void addTypeView() {
        textSizeData = new ArrayList<>();
        if (mCurrentModelData != null && mCurrentModelData.getViews() != null) {
            for (int i = 0; i < mCurrentModelData.getViews().size(); i++) {
                //设置当前Item的数据
                NewModelTmpViewData.DataBean.ViewsBean value = mCurrentModelData.getViews().get(i);
                View editImageView = null;

                switch (value.getType()) {
                    case "image":
                        Bitmap bitmap;
                        //如果bitmap的数据已经用URL替代了，那么取出ImgUrl
                        if (!TextUtils.isEmpty(value.getImgBitmapUrl())) {
                            Bitmap decodedBitmap = BitmapFactory.decodeFile(value.getImgBitmapUrl());
                            if (decodedBitmap == null) {
                                return;
                            }
                            bitmap = Util.compColor(decodedBitmap);
                        } else {
                            bitmap = value.getImgBitmap();
                        }
                        //普通元素不可编辑
                        if (value.getCategory().equals("ele")) {
                            NewModelItemImageView newModelItemImageView = new NewModelItemImageView(getContext());
                            editImageView = newModelItemImageView;
                            newModelItemImageView.setImageBitmap(bitmap);
                            newModelItemImageView.setmOriginalBitmap(bitmap);
                            newModelItemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            newModelItemImageView.setModelItemData(value);
                            //处理图片可编辑的情况
                        } else if (value.getEditable().equals("1")) {
                            if (value.getCategory().equals(CATEGORY_IMG) || value.getCategory().equals(CATEGORY_BG)) {
                                NewModelItemImageView newModelItemImageView = new NewModelItemImageView(getContext());
                                editImageView = newModelItemImageView;
                                newModelItemImageView.setOperateListener(mOperateListener);
                                newModelItemImageView.setTag(i);
                                newModelItemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                newModelItemImageView.setModelData(mCurrentModelData);
                                newModelItemImageView.setmOriginalBitmap(bitmap);
                                newModelItemImageView.setModelItemData(value);
                            } else if (value.getCategory().equals(CATEGORY_MASK)) {
                                NewModelItemCoverView newModelItemCoverView = new NewModelItemCoverView(getContext());
                                editImageView = newModelItemCoverView;
                                newModelItemCoverView.setOperateListener(mOperateCoverListener);
                                newModelItemCoverView.setTag(i);
                                newModelItemCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
                                newModelItemCoverView.setModelItemData(value);
                            } else if (value.getCategory().equals(CATEGORY_QR)) {

                                CropLayout cropLayout = new CropLayout(getContext());
                                editImageView = cropLayout;
                                cropLayout.setModelData(value);
                                // When a QR code was found, each image move clears the view's
                                // current action and applies the stored scale and negated offsets
                                // again before the crop listener is told.
                                cropLayout.setOnZoomImageMoveListener(new OnZoomImageMoveListener() {
                                    @Override
                                    public void onImageMove() {
                                        if (hasOnlyQRCode) {
                                            //裁剪前先清除动画，避免重复计算误差
                                            cropLayout.getImageView().clearAction();
                                            cropLayout.getImageView().scale(widthScale, heightScale);
                                            //把原始位置拉回到大于0的位置，避免用户编辑不了二维码
                                            cropLayout.getImageView().translate(-translateX, -translateY);
                                        }
                                        onCropLayoutClickListener.onCropClick(cropLayout);
                                    }
                                });
                            }
                            EditImageData editImageData = new EditImageData();
                            editImageData.setEditImageView(editImageView);
                            editImageData.setPath(value.getUrl());
                            editImageData.setType(value.getCategory());
                            editImageData.setBitmap(bitmap);
                            mCanEditImageList.add(editImageData);
                        } else {
                            NewModelItemImageView newModelItemImageView = new NewModelItemImageView(getContext());
                            editImageView = newModelItemImageView;
                            newModelItemImageView.setImageBitmap(bitmap);
                            newModelItemImageView.setmOriginalBitmap(bitmap);
                            newModelItemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            newModelItemImageView.setModelItemData(value);
                        }

                        break;
                    default:
                        break;
                }

                //没有需要加进去的类型，就不管
                if (editImageView == null) {
                    continue;
                }
                addView(editImageView);
                mAddedViewList.add(editImageView);
            }
            duplicate = Util.getDuplicate(textSizeData);
        }
    }

    private void showFontErrorToast(File file) {
        Toast.makeText(getContext().getApplicationContext(), R.string.error_font_model, Toast.LENGTH_SHORT).show();
    }

    /**
     * 计算二维码的缩放和平移量
     */
    private void cacluateScaleAndTranslate(Bitmap qrBitmap, Rect qrRect, final CropLayout cropLayout, int cropWidth, int cropHeight) {

        Log.e("tag", "qrRect: " + qrRect.toString());
        Log.e("tag", "二维码中心点: x=" + (float) (qrRect.centerX() + ((cropWidth - qrBitmap.getWidth()) / 2)) + ",y=" + (float) (qrRect.centerY() + ((cropHeight - qrBitmap.getHeight()) / 2)));
        float widthQr = qrRect.right - qrRect.left;
        float heightQr = qrRect.bottom - qrRect.top;
        Log.e("tag", "原始二维码: width=" + widthQr + ", height=" + heightQr);
        widthScale = 1.0f * cropWidth / widthQr;
        Log.e("tag", "widthScale=" + widthScale);
        heightScale = 1.0f * cropHeight / heightQr;
        Log.e("tag", "heightScale=" + heightScale);
        int viewWidth = (int) (Integer.parseInt(mCurrentModelData.getViews().get(0).getWidth()) * rite);
        int viewHeight = (int) (Integer.parseInt(mCurrentModelData.getViews().get(0).getHeight()) * rite);
        int left = (viewWidth - cropWidth) / 2;
        int top = (viewHeight - cropWidth) / 2;
        int right = (viewWidth + cropWidth) / 2;
        int bottom = (viewHeight + cropWidth) / 2;
        Rect rect = new Rect(left, top, right, bottom);
        Log.e("tag", "原始距离" + (qrRect.centerY() - rect.centerY()));
        translateY = (qrRect.centerY() + ((viewHeight - qrBitmap.getHeight()) / 2) - rect.centerY()) * heightScale;
        Log.e("tag", "Y方向平移=" + translateY);
        translateX = (qrRect.centerX() + ((viewWidth - qrBitmap.getWidth()) / 2) - rect.centerX()) * widthScale;

        Log.e("tag", "X方向平移=" + translateX);
        // The crop size and bitmap are set first; the transform below applies to this image.
        cropLayout.setCropWidth(cropWidth);
        cropLayout.setCropHeight(cropHeight);
        cropLayout.getImageView().setImageBitmap(qrBitmap);
        // The scale and translation are applied after a 100 ms wait on a background thread and
        // then posted to the UI thread through mActivity, so the image view has settled before its
        // transform is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //先清除动画，保证mCurrentRect是二维码识别原始大小
                            cropLayout.getImageView().clearAction();
                            cropLayout.getImageView().scale(widthScale, heightScale);
                            //把原始位置拉回到大于0的位置，避免用户编辑不了二维码
                            cropLayout.getImageView().translate(-translateX, -translateY);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Adds the bitmap to the sticker surface as a type 1 sticker, the type getFreeDesignBitmap
     * draws as an image sticker.
     */
    public StickerItem setFreeImage(Bitmap bitmap, String path) {
        return mStickerView.createStickerItem(bitmap, null, null, 1, path);
    }

    /**
     * 将图片缩放到指定宽高
     *
     * @param bm        初始Bitmap
     * @param newWidth  期望Bitmap宽
     * @param newHeight 期望Bitmap高
     * @return 缩放后的Bitmap
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        //计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }


    /**
     * 修复或者添加布局参数
     *
     * @param afterWidth
     * @param afterHeight
     */
    private void fixOrAddImageParams(int afterWidth, int afterHeight) {
        List<NewModelTmpViewData.DataBean.ViewsBean> views = mCurrentModelData.getViews();
        rite = afterHeight * 1.0f / Integer.parseInt(views.get(0).getHeight());
        mStickerView.setRite(rite);
        if (mTextHintGroup.getVisibility() == View.VISIBLE) {
            buildTextHintView(rite);
        }
        //循环修改建立的View
        if (mCurrentModelData != null && mCurrentModelData.getViews() != null) {
            for (int i = 0; i < mCurrentModelData.getViews().size(); i++) {
                NewModelTmpViewData.DataBean.ViewsBean value = mCurrentModelData.getViews().get(i);
                // Views are paired with template entries by index. A view of ModelItemEditView,
                // ModelItemImageView or ModelItemCoverView type is resized only when its data
                // equals the entry at that index; views of any other type pass the check.
                if (i < mAddedViewList.size()) {
                    View view = mAddedViewList.get(i);
                    //判断view类型，说明是同一个组件
                    if ((!(view instanceof ModelItemEditView) || ((ModelItemEditView) view).getModelItemData().equals(value)) &&
                            (!(view instanceof ModelItemImageView) || ((ModelItemImageView) view).getModelItemData().equals(value))
                            && (!(view instanceof ModelItemCoverView) || ((ModelItemCoverView) view).getModelItemData().equals(value))) {
                        //修改对应的布局参数
                        buildParams(view, rite, i);
                    }
                }
            }
        }
    }

    /**
     * 根据缩放倍数 生成 新的TextHintView
     *
     * @param value
     */
    private void buildTextHintView(float value) {
        int size = mTextHintViewList.size();
        for (int i = 0; i < size; i++) {
            NewModelTmpViewData.DataBean.ViewsBean data = mTextHintViewList.get(i).getmData();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (Integer.parseInt(data.getWidth()) * value + 0.5),
                    (int) (Integer.parseInt(data.getHeight()) * value + 0.5));
            params.setMargins((int) (Integer.parseInt(data.getEle_left()) * value + 0.5), (int) (Integer.parseInt(data.getEle_top()) * value + 0.5), 0, 0);
            mTextHintViewList.get(i).setRotation(StrongConverUtils.stringToFloat(data.getRotate_angle()));
            mTextHintViewList.get(i).setLayoutParams(params);
        }
    }

    /**
     * 根据缩放倍数生成组件新的布局参数
     *
     * @param view  某个组件
     * @param value 缩放倍数
     */
    private void buildParams(View view, float value, int index) {
        NewModelTmpViewData.DataBean.ViewsBean data = null;


        //如果是图片类型，那么替换bitmap
        if (mClickType != 0 && mClickType != 3) {
            if (view instanceof NewModelItemImageView) {
                NewModelItemImageView itemImageView = (NewModelItemImageView) view;
                data = itemImageView.getModelItemData();
                //设置缩放倍数,为了创建新的bitmap做准备
                itemImageView.setRite(value);
            }
            if (view instanceof NewModelItemCoverView) {
                NewModelItemCoverView itemCoverView = (NewModelItemCoverView) view;
                data = itemCoverView.getModelItemData();
                //设置缩放倍数,为了创建新的bitmap做准备
                itemCoverView.setMaskBitmap(itemCoverView.getModelItemData().getImgBitmap(), value);
            }
        }
        if (view instanceof CropLayout) {
            data = ((CropLayout) view).getmData();
        }
        if (data == null) {
            return;
        }
        // Sizes are truncated, but margins add 0.5 and round, for example 200 × 1.504 = 300 wide
        // and a left of 37 × 1.504 = 55.6, which becomes margin 56.
        int itemWidth = (int) (Integer.parseInt(data.getWidth()) * value);
        int itemHeight = (int) (Integer.parseInt(data.getHeight()) * value);

        //设置Margin值
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                //给当前Item设置宽
                itemWidth,
                //给当前Item设置高
                itemHeight);
        // Every child is placed by its top and left margins from the parent's top-left corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.setMargins((int) (Integer.parseInt(data.getEle_left()) * value + 0.5), (int) (Integer.parseInt(data.getEle_top()) * value + 0.5), 0, 0);
        view.setLayoutParams(params);

        // The QR image is reloaded on the first layout (-1) and when mClickType is 3. The file
        // path saved under "url" comes first, and the entry's own bitmap is the fallback.
        if ((mClickType == 3 || mClickType == -1) && view instanceof CropLayout) {
            Bitmap savedQrBitmap = BitmapFactory.decodeFile(mPreferences.getString("url", ""));
            final CropLayout cropLayout = (CropLayout) view;
            cropLayout.getImageView().setNormal(false);
            if (savedQrBitmap != null) {
                mQrSrcBitmap = savedQrBitmap;
                setQrBitmap(cropLayout, savedQrBitmap, itemWidth, itemHeight);
            } else {
                mQrSrcBitmap = cropLayout.getmData().getImgBitmap();
                setQrBitmap(cropLayout, mQrSrcBitmap, itemWidth, itemHeight);
            }
        }
    }

    /**
     * 设置二维码图片并识别其中的二维码位置
     *
     * @param cropLayout
     * @param qrSrcBitmap
     * @param cropWidth
     * @param cropHeight
     * @return 是否识别到二维码
     */
    public boolean setQrBitmap(final CropLayout cropLayout, Bitmap qrSrcBitmap, final int cropWidth, final int cropHeight) {
        mQrSrcBitmap = qrSrcBitmap;

        if (qrSrcBitmap == null) {
            return false;
        }

        // The shrink keeps the aspect ratio, for example 3000×4000 on a 1080×2340 screen becomes
        // 1755×2340. Its width can still be wider than the screen.
        if (qrSrcBitmap.getWidth() > Util.getScreenWidth(getContext()) || qrSrcBitmap.getHeight() > Util.getScreenHeight(getContext())) {
            float aspectRatio = qrSrcBitmap.getWidth() * 1.0f / qrSrcBitmap.getHeight();
            qrSrcBitmap = zoomImg(qrSrcBitmap, (int) (aspectRatio * Util.getScreenHeight(getContext())), Util.getScreenHeight(getContext())
            );
        }

        final Bitmap qrBitmap = qrSrcBitmap;
        qrRect = null;
        // Only the first detected region is used; qrRect is cleared first so a failed scan leaves
        // no earlier region behind.
        rects = QrCodeUtils.parsesMultiFromBitmap(qrBitmap);
        if (rects != null && rects.length >= 1) {
            qrRect = rects[0];
            hasOnlyQRCode = true;
        } else {
            hasOnlyQRCode = false;
            if (isShowQr) {
                isShowQr = false;
                Toast toast = Toast.makeText(getContext(), "此图未检测到二维码，请重新选择图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                cropLayout.getImageView().setImageBitmap(qrBitmap);
            }
        }

        if (hasOnlyQRCode) {
            cacluateScaleAndTranslate(qrBitmap, qrRect, cropLayout, cropWidth, cropHeight);
        }

        return hasOnlyQRCode;
    }

    /**
     * Clicks on this layout are accepted and do nothing.
     */
    @Override
    public void onClick(View view) {
    }
}
