/*
 * Keeps one movable item of an edit canvas: text (types 0 and 4, the only types initText accepts),
 * an image (type 1) or an item laid out by initImage (type 3). Each item is a bitmap that mMatrix
 * maps into the view, an unrotated view rectangle dstRect, and a padded help box with button
 * rectangles around it. Text is first drawn into that bitmap with a StaticLayout, either from
 * template data scaled by mRite (initTextImage, after initText has set mText) or from this item's
 * own style fields and optional saved history (initTextImageFree). Every init and copy path sets
 * mBitmap and dstRect, calls updateHelpBoxRect before initRect because the buttons are laid out
 * from the help box, and then rotates the buttons by the total angle. Gesture methods change
 * mMatrix, dstRect, the scale factors and the buttons together, and write position, rotation and
 * scale back into the item data when there is any; draw paints the result.
 */
package cn.velnovio.newmodeledit.editview.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnovio.R;
import cn.velnovio.dataitem.HistoryFreeData;
import cn.velnovio.grouplib.utils.DiskCache;
import cn.velnovio.newmodeledit.NewModelTmpViewData;
import cn.velnovio.utils.DensityUtil;
import cn.velnovio.utils.EditFreeUtil;
import cn.velnovio.utils.MD5;

import com.xinlan.imageeditlibrary.editimage.utils.RectUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

/**
 * EditView中的贴图
 */
public class StickerItem {

    public static final float TEXT_SIZE_SCALE = 3.0f;
    public static final float SHADE_HEIGHT = 5.0f;
    public boolean isTextTypeEdit = false;
    public static final int PADDING = 15;
    //编辑按钮大小
    public static int BUTTON_WIDTH = 30;
    //工具框
    public RectF mHelpToolBoxRect;
    /**
     * Each button rectangle is a square of side 2 * BUTTON_WIDTH centred on a corner or edge
     * midpoint of mHelpToolBoxRect. initRect creates them, updateHelpToolRect and
     * updateHelpToolPosition move them, and rotateHelpBoxRect turns them about the item centre.
     */
    public RectF mRotateRect;
    public RectF mDeleteRect;
    public RectF mCropRect;
    public RectF mChangeRect;
    public RectF mScaleRect;
    public RectF mVerScaleRect;//纵向拉伸
    public RectF mHorScaleRect;//横向拉伸
    /**
     * Created only by the two text init paths, so it stays null for other items and every user
     * checks for null first. It puts the edit icon at the top-left of mTextClickEditRect and turns
     * it about that rectangle's centre.
     */
    public Matrix mTextBitmapMatrix;//文字编辑图标的矩阵
    /**
     * Values the shown code handles: 0 and 4 for text, 1 for images, 3 for initImage items; draw
     * paints the bitmap only for 0 (when non-null), 1 and 4.
     */
    public int type;
    public Bitmap mBitmap;
    public TextPaint mBitmapTextPaint;
    /**
     * Scaled but unrotated bounds of the bitmap in view coordinates. Rotation is kept apart, in
     * mTotalRotateAngle and inside mMatrix.
     */
    public RectF dstRect;
    public Paint mGraphPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Maps bitmap pixels to view pixels and is what draw uses; each gesture post-concatenates onto
     * it, so it must be rebuilt whenever dstRect is rebuilt from scratch.
     */
    public Matrix mMatrix;
    public String mText;//整段文字[\n换行]
    public String[] mTextLines;//换行切割后的数组
    public TextPaint mTextPaint;
    public boolean isBold;
    private Typeface mTypeFace;
    public String typeFaceUrl;
    public boolean isIta;
    public boolean isUnd;
    private String mTypeFacePath;
    public boolean isAddShade = false;//是否添加阴影 true 添加 false 取消
    public float mTextScale = 1f;
    public String mTextFormat = StickerItem.TEXT_CENTER;//左中右
    /**
     * Pixel size for free text, restored from history in initTextImageFree.
     */
    public float mTextSize = 56;
    /**
     * Angle step from the latest updateRotate call, in degrees.
     */
    float degreesF = 0f;
    public PointF mImageMid;
    /**
     * Cumulative scale factors; every scale gesture multiplies them, and the init paths rebuild
     * the matrix from them.
     */
    public float mVerScale = 1f;
    public float mHorScale = 1f;
    /**
     * Kept between -360 and 360 exclusive by the remainder taken after each rotation.
     */
    public float mTotalRotateAngle = 0f;//总旋转角度
    private Paint mEmptyPaint;
    private Bitmap mDeleteBitmap;
    private Bitmap mRotateBitmap;
    private Bitmap mCopyBitmap;
    private Bitmap mScaleBitmap;
    private final Bitmap mCropBitmap;
    private final Bitmap mEditBitmap;
    private Bitmap mHorRotateBitmap;
    private Bitmap mVerRotateBitmap;
    private final Bitmap mChangeBitmap;
    private final Bitmap mTextEditBitmap;
    private Paint mHelpPaint;
    private Path mHelpPath;
    /**
     * initTextImage treats WHITE as "no colour chosen" and falls back to the template colour; any
     * other value, including this black default, overrides it.
     */
    private int mColorBarColor = Color.BLACK;//文字颜色
    /**
     * draw shows the tool frame only when this equals "1".
     */
    private String mEditAlbe = "1";//可编辑
    /**
     * 0 to 255; cast to int when given to a paint.
     */
    private float mAlpha = 255;//字体透明度
    public boolean isDrawHelpTool = false;
    /**
     * Factor from template units to view pixels: template coordinates and sizes are multiplied by
     * it, and updatePos divides view shifts by it.
     */
    private float mRite;//缩放比例
    /**
     * 110 dp converted to pixels in the constructor.
     */
    private int mImgeWidth; //需要指定一个固定的宽度
    private float mRandomTop;
    private NewModelTmpViewData.DataBean.ViewsBean mItemData;//View对应的数据
    /**
     * Last step passed to makeRotate, not the total.
     */
    private float mRotate = 0;//选择的角度
    /**
     * Distance ratio from the latest updateRotateAndScale call.
     */
    private float mMatrixScale;//手势缩放比例
    private float mHistoryScale = 1;//历史记录Gesture缩放比例
    /**
     * When set before initTextImageFree or initStickerGraph, their first call restores position,
     * scale and style from it.
     */
    private HistoryFreeData mHistoryFreeData;//历史保存的信息
    /**
     * Hit area of the text-edit icon, placed below the help box by initRect.
     */
    private RectF mTextClickEditRect;//点击进行文字编辑
    public static final String TEXT_LEFT = "left";
    public static final String TEXT_CENTER = "center";
    public static final String TEXT_RIGHT = "right";
    /**
     * The help box is dstRect grown by this many pixels on each side.
     */
    private static final int HELP_BOX_PAD = 10;
    private static final float MIN_SCALE = 0.15f;//最小缩放
    public String mImagePath;
    /**
     * Only stored and returned here.
     */
    private String mCacheStickerId;//缓存的贴图id
    private Context mContext;
    /**
     * Default 1.0; a zero restored from history is reset to 1.0, since both are used as
     * multipliers.
     */
    private float mLineSpace = 1.0f;//行间距
    private float mWordSpace = 1.0f;//字间距

    public float getmHistoryScale() {
        return mHistoryScale;
    }

    public void setmHistoryScale(float mHistoryScale) {
        this.mHistoryScale = mHistoryScale;
    }

    public String getmTypeFacePath() {
        return mTypeFacePath;
    }

    public float getmMatrixScale() {
        return mMatrixScale;
    }

    public String getTypeFaceUrl() {
        return typeFaceUrl;
    }

    public boolean isAddShade() {
        return isAddShade;
    }

    public float getmTextScale() {
        return mTextScale;
    }

    public float getmTextSize() {
        return mTextSize;
    }

    public boolean isBold() {
        return isBold;
    }

    public boolean isIta() {
        return isIta;
    }

    public boolean isUnd() {
        return isUnd;
    }

    public float getmVerScale() {
        return mVerScale;
    }

    public float getmHorScale() {
        return mHorScale;
    }

    public String getmImagePath() {
        return mImagePath;
    }

    public float getmRite() {
        return mRite;
    }

    public int getmColorBarColor() {
        return mColorBarColor;
    }

    public float getmAlpha() {
        return mAlpha;
    }

    public float getmRotate() {
        return mRotate;
    }

    public RectF getmTextClickEditRect() {
        return mTextClickEditRect;
    }

    public NewModelTmpViewData.DataBean.ViewsBean getViewData() {
        return mItemData;
    }

    /**
     * Only types 0 and 4 are taken; any other type leaves both type and mText unchanged. mText
     * must be set before initTextImage or initTextImageFree, which split it at once.
     */
    public void initText(String svgRenderText, int type_) {
        if (type_ == 0 || type_ == 4) {
            type = type_;
            mText = svgRenderText;
        }
    }

    /**
     * Decodes the icon bitmaps once per item; the text paint and help paint made here are used by
     * copy and by draw.
     */
    public StickerItem(Context context) {
        this.mContext = context;
        Resources res = context.getResources();
        // For example, at a density of 3 this gives 330 px.
        mImgeWidth = DensityUtil.dip2px(context, 110);
        mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mDeleteBitmap = BitmapFactory.decodeResource(res, R.mipmap.edit_ico_delete);
        mRotateBitmap = BitmapFactory.decodeResource(res, R.mipmap.edit_icon_rotate);
        mCopyBitmap = BitmapFactory.decodeResource(res, R.mipmap.edit_icon_addone);
        mScaleBitmap = BitmapFactory.decodeResource(res, R.mipmap.edit_icon_scale);
        mCropBitmap = BitmapFactory.decodeResource(res, R.mipmap.edit_icon_cutting);
        mEditBitmap = BitmapFactory.decodeResource(res, R.mipmap.edit_ico_delete);
        mHorRotateBitmap = BitmapFactory.decodeResource(res, R.drawable.horizontal_stretching);
        mVerRotateBitmap = BitmapFactory.decodeResource(res, R.drawable.vertical_stretching);
        mChangeBitmap = BitmapFactory.decodeResource(res, R.mipmap.icon_replacepic);
        mTextEditBitmap = BitmapFactory.decodeResource(res, R.mipmap.tip);
        //文字画笔
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setAntiAlias(true);
        //帮助线
        mHelpPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Opaque blue, 5 px wide, used for the four frame lines in draw.
        mHelpPaint.setColor(0xFF1D8CDA);
        res.getDimensionPixelSize(R.dimen.edit_divider_size_vert);
        res.getDimensionPixelSize(R.dimen.edit_divider_gap_vert);
        mHelpPaint.setStyle(Paint.Style.FILL);
        mHelpPaint.setStrokeWidth(5.0f);
        mHelpPath = new Path();

        // nextInt(10) gives 0 to 9, so the result is one of -80, -60, ..., 100 in steps of 20.
        mRandomTop = (new Random().nextInt(10) - 4) * 20;

        // BUTTON_WIDTH is static, so each new item resets it for all items; rectangles built
        // earlier keep their size until initRect runs again.
        BUTTON_WIDTH = (int) res.getDimension(R.dimen.edit_tool_rect);
    }

    //初始化SVG渲染
    public void initTextImage(NewModelTmpViewData.DataBean.ViewsBean subData, float mRite, boolean isFit) {
        // Renders a template text item from subData into mBitmap, converting template units by
        // mRite. The first call, with no bitmap yet, places the item at the template position and
        // applies saved scales. Later calls keep the current top-left, scales and the angle stored
        // in subData. isFit decides whether a later call also re-places the edit icon.
        this.mRite = mRite;
        this.mItemData = subData;
        // mText must already be set, by initText or directly.
        mTextLines = mText.split("\n");
        mBitmapTextPaint = new TextPaint();
        mBitmapTextPaint.setAntiAlias(true);
        mTypeFacePath = mItemData.getmTypeFacePath();
        try {
            // Font order: an explicit font file path, then setPaintFont with the template's font
            // package when that path is empty, cannot be loaded, or throws.
            if (!TextUtils.isEmpty(mTypeFacePath)) {
                mTypeFace = Typeface.createFromFile(mTypeFacePath);
                // A font file that cannot be used, or is gone, falls back to the template's font
                // package.
                if (mTypeFace == null) {
                    setPaintFont(mItemData, mBitmapTextPaint);
                } else {
                    mBitmapTextPaint.setTypeface(mTypeFace);
                }
            } else {
                setPaintFont(mItemData, mBitmapTextPaint);
            }
        } catch (Exception e) {
            setPaintFont(mItemData, mBitmapTextPaint);
        }
        mBitmapTextPaint.setFakeBoldText(mItemData.isBold());
        if (mItemData.isIta()) {//Android不支持正常的斜体文字实现倾斜
            mBitmapTextPaint.setTextSkewX(-0.5f);
        }
        if (mItemData.getIsUnd()) {
            mBitmapTextPaint.setUnderlineText(true);
        }
        // getColor() of 0 means no numeric colour, so the colour string is parsed instead; a
        // chosen colour is written back so later renders of the data keep it.
        if (mColorBarColor == Color.WHITE) {
            if (mItemData.getColor() == 0) {
                mBitmapTextPaint.setColor(Color.parseColor(mItemData.getColors()));
            } else {
                mBitmapTextPaint.setColor(mItemData.getColor());
            }
        } else {
            mBitmapTextPaint.setColor(mColorBarColor);
            mItemData.setColor(mColorBarColor);
        }
        // A non-zero alpha in the item data wins; zero means unset and falls back to mAlpha, 255
        // by default.
        if (mItemData.getmAlpha() != 0) {
            mBitmapTextPaint.setAlpha(mItemData.getmAlpha());
        } else {
            mBitmapTextPaint.setAlpha(((int) mAlpha));
        }
        // Large sizes are reduced most: at 120 or more by 0.85, above 30 by 0.95, at 30 or less
        // not at all, and each is then scaled by mRite. For example, sizes "100" with mRite 0.5
        // gives 100 * 0.95 * 0.5 = 47.5 px. sizes must be an integer string or parseInt throws.
        if (Integer.parseInt(mItemData.getSizes()) >= 120) {
            mBitmapTextPaint.setTextSize(Integer.parseInt(mItemData.getSizes()) * 0.85f * mRite);
        } else if (Integer.parseInt(mItemData.getSizes()) <= 30) {
            mBitmapTextPaint.setTextSize(Integer.parseInt(mItemData.getSizes()) * mRite);
        } else {
            mBitmapTextPaint.setTextSize(Integer.parseInt(mItemData.getSizes()) * 0.95f * mRite);
        }

        // Letter spacing is given in ems, so the halved, mRite-scaled template spacing is divided
        // by the text size. For example, letter_spacing "10", mRite 0.5 and size 47.5 give 2.5 /
        // 47.5, about 0.053 em, that is 2.5 px per letter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//字间距调节要缩放
            mBitmapTextPaint.setLetterSpacing(Float.parseFloat(mItemData.getLetter_spacing()) / 2 * mRite / mBitmapTextPaint.getTextSize());
        }
        // Adding 0.5 rounds the width to the nearest pixel; adding 0.2 rounds the height up only
        // for fractions of 0.8 or more. For example, width "301" and height "101" at mRite 0.5
        // give 151 and 50.
        int textBitmapWidth = (int) (Integer.parseInt(mItemData.getWidth()) * mRite + 0.5);
        int textBitmapHeight = (int) (Integer.parseInt(mItemData.getHeight()) * mRite + 0.2);
        //图片是否已经编辑过
        if (mBitmap != null) {//已经编辑过 多次编辑
            mBitmap.recycle();
            mBitmap = getTextBitmap(textBitmapWidth, textBitmapHeight, mItemData.getText_value(), mBitmapTextPaint, mItemData);
            if (mBitmap == null) return;
            // Keeps the current top-left, takes the new unscaled bitmap size, then passes it
            // through RectUtil.rescaleRect with the current factors.
            RectF rectF = new RectF(dstRect.left, dstRect.top, dstRect.left + mBitmap.getWidth(), dstRect.top + mBitmap.getHeight());
            RectUtil.rescaleRect(rectF, mHorScale, mVerScale);
            dstRect = rectF;
            // updateHelpToolRect moves button rectangles that an earlier initRect built, so this
            // branch relies on a first-time call having run. The buttons are then turned by the
            // full saved angle.
            updateHelpBoxRect();
            updateHelpToolRect();
            rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), Float.parseFloat(mItemData.getRotate_angle()));
            // Scale about the origin first, so it acts on bitmap pixels, then translate to the
            // top-left, then rotate about the centre. For example, a 100x40 bitmap at scales 2 and
            // 1 with top-left (10, 20): the pixel (100, 40) goes to (200, 40), then to (210, 60),
            // and is then rotated.
            mMatrix = new Matrix();
            mMatrix.postScale(mHorScale, mVerScale, 0, 0);
            mMatrix.postTranslate(dstRect.left, dstRect.top);
            mMatrix.postRotate(Float.parseFloat(mItemData.getRotate_angle()), dstRect.centerX(), dstRect.centerY());
            if (isFit) {
                if (mTextBitmapMatrix != null) {
                    mTextBitmapMatrix.setTranslate(mTextClickEditRect.left, mTextClickEditRect.top);
                    mTextBitmapMatrix.postRotate(Float.parseFloat(mItemData.getRotate_angle()), mTextClickEditRect.centerX(), mTextClickEditRect.centerY());
                }
            }
        } else {
            mBitmap = getTextBitmap(textBitmapWidth, textBitmapHeight, mItemData.getText_value(), mBitmapTextPaint, mItemData);
            if (mBitmap == null) return;
            // Top-left is the template position times mRite, and the size is the rendered
            // bitmap's. For example, ele_left "200" at mRite 0.5 gives left 100.
            dstRect = new RectF(Float.parseFloat(mItemData.getEle_left()) * mRite, Float.parseFloat(mItemData.getEle_top()) * mRite, Float.parseFloat(mItemData.getEle_left()) * mRite + mBitmap.getWidth(), Float.parseFloat(mItemData.getEle_top()) * mRite + mBitmap.getHeight());
            mTotalRotateAngle = Float.parseFloat(mItemData.getRotate_angle());
            // Saved scales are used only when both are non-zero; zero means none were saved.
            if (mItemData.getmHorScale() != 0 && mItemData.getmVerScale() != 0) {
                mHorScale = mItemData.getmHorScale();
                mVerScale = mItemData.getmVerScale();
                // The buttons are first built around the unscaled box; after dstRect is scaled,
                // box and buttons are laid out again and turned by the total angle.
                updateHelpBoxRect();
                initRect();
                RectUtil.scaleRect(dstRect, mHorScale, mVerScale, StickerView.STATUS_SCALE);
                updateHelpBoxRect();
                updateHelpToolRect();
                rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), mTotalRotateAngle);
            } else {
                updateHelpBoxRect();
                initRect();
                rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), Float.parseFloat(mItemData.getRotate_angle()));
            }
            mMatrix = new Matrix();
            // When no horizontal scale was saved the bitmap is only moved; otherwise it is scaled
            // about the origin and then moved.
            if (mItemData.getmHorScale() == 0 || mItemData.getmHorScale() == 0) {
                mMatrix.postTranslate(dstRect.left, dstRect.top);
            } else {
                mMatrix.postScale(mHorScale, mVerScale, 0, 0);
                mMatrix.postTranslate(dstRect.left, dstRect.top);
            }
            // The bitmap turns only when rotatable is "1", but the buttons above were turned by
            // the angle either way. The pivot, the help box centre, equals the dstRect centre
            // because the box is padded evenly.
            if (mItemData.getRotatable().equals(String.valueOf(1))) {//如果可以旋转角度
                mMatrix.postRotate(Float.parseFloat(mItemData.getRotate_angle()), mHelpToolBoxRect.centerX(), mHelpToolBoxRect.centerY());
            }
            // The icon is moved to its hit rectangle and turned about that rectangle's own centre,
            // so it sits below the text at the item's angle.
            mTextBitmapMatrix = new Matrix();
            mTextBitmapMatrix.setTranslate(mTextClickEditRect.left, mTextClickEditRect.top);
            mTextBitmapMatrix.postRotate(Float.parseFloat(mItemData.getRotate_angle()), mTextClickEditRect.centerX(), mTextClickEditRect.centerY());
        }
    }

    //自由模板重新设置
    public void initTextImageFree(int width, int height) {
        // Renders text from this item's own fields (size, typeface, style, colour, alpha, spacing,
        // alignment) rather than template data. Bitmap width comes from the longest line. A later
        // call keeps the current top-left, scales and angle. A first call restores everything from
        // mHistoryFreeData when set, or else centres the text in a width by height area.
        mTextLines = mText.split("\n");
        // An empty longest line falls back to a one-character sample so the measured bounds still
        // have a height.
        String textTem = EditFreeUtil.longestText(mTextLines);
        if (TextUtils.isEmpty(textTem)) textTem = "哈";
        mBitmapTextPaint = new TextPaint();
        mBitmapTextPaint.setTextSize(mTextSize);
        Rect rect = new Rect();
        mBitmapTextPaint.getTextBounds(textTem, 0, textTem.length(), rect);
        int textHeight = rect.height();
        // Adds a third of the line height as slack, in integer arithmetic. For example, bounds
        // 300x60 give 300 + 20 = 320.
        textWidth = rect.width() + textHeight / 3;
        // A null mTypeFace gives the paint the default typeface.
        mBitmapTextPaint.setTypeface(mTypeFace);
        mBitmapTextPaint.setFakeBoldText(isBold);
        if (isIta) {//Android不支持正常的斜体文字实现倾斜
            mBitmapTextPaint.setTextSkewX(-0.5f);
        }
        if (isUnd) {//新加入下划线
            mBitmapTextPaint.setUnderlineText(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//字间距调节
            // Dividing by the text size turns mWordSpace into an em value, so it acts as pixels:
            // 1.0 at size 56 is about 0.018 em, about 1 px.
            mBitmapTextPaint.setLetterSpacing(mWordSpace / mTextSize);
        }
        mBitmapTextPaint.setColor(mColorBarColor);
        mBitmapTextPaint.setAlpha(((int) mAlpha));
        // Re-render at the current top-left, keeping mHorScale, mVerScale and mTotalRotateAngle;
        // the matrix is rebuilt in the same scale, translate, rotate order as initTextImage.
        if (mBitmap != null) {
            RectF rectF;
            mBitmap = getTextFreeBitmap(textWidth, textHeight, mText, mBitmapTextPaint);
            rectF = new RectF(dstRect.left, dstRect.top, dstRect.left + mBitmap.getWidth(), dstRect.top + mBitmap.getHeight());
            RectUtil.rescaleRect(rectF, mHorScale, mVerScale);
            dstRect = rectF;
            updateHelpBoxRect();
            updateHelpToolRect();
            rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), mTotalRotateAngle);
            mMatrix = new Matrix();
            mMatrix.postScale(mHorScale, mVerScale, 0, 0);
            mMatrix.postTranslate(dstRect.left, dstRect.top);
            mMatrix.postRotate(mTotalRotateAngle, dstRect.centerX(), dstRect.centerY());
            if (mTextBitmapMatrix != null) {
                mTextBitmapMatrix.setTranslate(mTextClickEditRect.left, mTextClickEditRect.top);
                mTextBitmapMatrix.postRotate(mTotalRotateAngle, mTextClickEditRect.centerX(), mTextClickEditRect.centerY());
            }
        } else {
            //第一次加载此图片,不用当次文字编辑
            float top = 0;
            float left = 0;
            // History restore: style, position, size, scales and spacing are read first, then the
            // paint is set up again from them before the bitmap is drawn.
            if (mHistoryFreeData != null) {
                isBold = mHistoryFreeData.isBold();
                isIta = mHistoryFreeData.isIta();
                isUnd = mHistoryFreeData.isUnd();
                mTotalRotateAngle = mHistoryFreeData.getmTotalRotateAngle();
                mColorBarColor = mHistoryFreeData.getColorBarColor();
                mAlpha = mHistoryFreeData.getAlpha();
                top = mHistoryFreeData.getDscTop();
                left = mHistoryFreeData.getDscLeft();
                mTextSize = mHistoryFreeData.getTextSize();
                mMatrixScale = mHistoryFreeData.getmMatrixScale();
                mHorScale = mHistoryFreeData.getmHorScale();
                mVerScale = mHistoryFreeData.getmVerScale();
                mWordSpace = mHistoryFreeData.getWordSpace();
                mLineSpace = mHistoryFreeData.getmLineSpace();
                mTypeFacePath = mHistoryFreeData.getmTypeFacePath();
                mTextFormat = mHistoryFreeData.getTextFormat();
                // An empty format or zero spacing from history would break the alignment switch or
                // the multipliers, so defaults are put back.
                if (TextUtils.isEmpty(mTextFormat)) mTextFormat = TEXT_CENTER;
                if (mWordSpace == 0) mWordSpace = 1.0f;
                if (mLineSpace == 0) mLineSpace = 1.0f;
                // The font is loaded only when the file exists; any failure is ignored and the
                // paint keeps its current typeface.
                if (!TextUtils.isEmpty(mTypeFacePath)) {
                    try {
                        File file = new File(mTypeFacePath);
                        if (file.exists()) {
                            mTypeFace = Typeface.createFromFile(mTypeFacePath);
                            mBitmapTextPaint.setTypeface(mTypeFace);
                        }
                    } catch (Exception e) {
                    }
                }
                // Bounds are measured again at the restored size with the restored bold setting and,
                // as when the text was made, no letter spacing, so the text gets its saved size.
                mBitmapTextPaint.setTextSize(mTextSize);
                mBitmapTextPaint.setLetterSpacing(0);
                mBitmapTextPaint.setFakeBoldText(isBold);
                Rect rect_ = new Rect();
                mBitmapTextPaint.getTextBounds(textTem, 0, textTem.length(), rect_);
                textHeight = rect_.height();
                // Same width formula as above, now at the restored size and bold setting.
                textWidth = rect_.width() + textHeight / 3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//字间距调节
                    mBitmapTextPaint.setLetterSpacing(mWordSpace / mTextSize);
                }
                if (isIta) {//Android不支持正常的斜体文字实现倾斜
                    mBitmapTextPaint.setTextSkewX(-0.5f);
                }
                if (isUnd) {//新加入下划线
                    mBitmapTextPaint.setUnderlineText(true);
                }
                mBitmapTextPaint.setColor(mColorBarColor);
                mBitmapTextPaint.setAlpha(((int) mAlpha));
                mBitmap = getTextFreeBitmap(textWidth, textHeight, mText, mBitmapTextPaint);
            } else {
                // Centred in integer arithmetic. For example, a 1080x1920 area and a 320x70 bitmap
                // give left 540 - 160 = 380 and top 960 - 35 = 925.
                mBitmap = getTextFreeBitmap(textWidth, textHeight, mText, mBitmapTextPaint);
                top = height / 2 - mBitmap.getHeight() / 2;
                left = width / 2 - mBitmap.getWidth() / 2;
            }
            // Unscaled bitmap bounds at the chosen top-left; only the history branch rescales them
            // below.
            dstRect = new RectF(left, top, left + mBitmap.getWidth(), top + mBitmap.getHeight());
            mMatrix = new Matrix();
            mTextBitmapMatrix = new Matrix();
            // Box and buttons are built at the unscaled size, then dstRect is rescaled, and box
            // and buttons are moved to it and turned by the restored angle.
            if (mHistoryFreeData != null) {
                updateHelpBoxRect();
                initRect();
                RectUtil.rescaleRect(dstRect, mHorScale, mVerScale);
                updateHelpBoxRect();
                updateHelpToolRect();
                rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), mTotalRotateAngle);
                mMatrix.postScale(mHorScale, mVerScale, 0, 0);
                mMatrix.postTranslate(dstRect.left, dstRect.top);
                mMatrix.postRotate(mTotalRotateAngle, dstRect.centerX(), dstRect.centerY());
            } else {
                // A fresh item has no scale or rotation, so its matrix is a plain translation.
                updateHelpBoxRect();
                initRect();
                mMatrix.postTranslate(dstRect.left, dstRect.top);
            }
            // On the fresh identity matrix, postTranslate acts like setTranslate.
            mTextBitmapMatrix.postTranslate(mTextClickEditRect.left, mTextClickEditRect.top);
            mTextBitmapMatrix.postRotate(mTotalRotateAngle, mTextClickEditRect.centerX(), mTextClickEditRect.centerY());
        }
    }

    public TextPaint getBitmapTextPaint() {
        return mBitmapTextPaint;
    }

    /**
     * Sets bitmap, type, data and image path, but lays the item out only for type 1; other types
     * just get these fields and a visible tool frame. A null subData places an image added while
     * editing at a fixed width; otherwise the item is placed from template data, and only when
     * dstRect is still null.
     */
    public void initStickerGraph(Bitmap bitmap, View TMPRootView, int type_, NewModelTmpViewData.DataBean.ViewsBean subData, String mImagePath) {
        this.mImagePath = mImagePath;
        mItemData = subData;
        type = type_;
        mBitmap = bitmap;
        if (type_ == 1) {//模板上的图贴
            if (subData == null) {//编辑中图片操作
                int imgWidth = mImgeWidth;//需要指定一个固定的宽度
                // Height keeps the aspect ratio in integer arithmetic. For example, a 400x300
                // bitmap and a width of 330 give 300 * 330 / 400 = 247.
                int imgHeight = mBitmap.getHeight() * imgWidth / mBitmap.getWidth();//按比例算出高度
                float left;
                float top;
                float width;
                float height;
                // Restores the saved scale factors, box and angle so a reloaded image keeps its
                // place.
                if (mHistoryFreeData != null) {//重新加载修改后想要所保留位置时候
                    mHistoryScale = mHistoryFreeData.getmHistoryScale();//重新设置下当前历史缩放
                    mVerScale = mHistoryFreeData.getmVerScale();
                    mHorScale = mHistoryFreeData.getmHorScale();
                    left = mHistoryFreeData.getDscLeft();
                    top = mHistoryFreeData.getDscTop();
                    width = mHistoryFreeData.getDscWidth();
                    height = mHistoryFreeData.getDscHight();
                    mTotalRotateAngle = mHistoryFreeData.getmTotalRotateAngle();
                } else {
                    //默认图片添加在中心位置
                    mHistoryScale = 1;
                    // Factors that map the bitmap onto imgWidth by imgHeight; with 400x300 into
                    // 330x247 they are 0.825 and about 0.823. In matrix form the first one is
                    // applied along x.
                    mVerScale = (float) imgWidth / mBitmap.getWidth();
                    mHorScale = (float) imgHeight / mBitmap.getHeight();
                    // Centred in the root view using integer division.
                    left = TMPRootView.getWidth() / 2 - imgWidth / 2;
                    top = TMPRootView.getHeight() / 2 - imgHeight / 2;
                    width = 0;
                    height = 0;
                }
                // A saved width and height are used only when both are non-zero; otherwise the
                // computed size is used.
                if (width != 0 && height != 0) {
                    dstRect = new RectF(left, top, left + width, top + height);
                } else {
                    dstRect = new RectF(left, top, left + imgWidth, top + imgHeight);
                }
                if (mHistoryFreeData != null) {
                    mHelpToolBoxRect = new RectF(dstRect);
                    updateHelpBoxRect();
                    initRect();
                    updateHelpToolRect();
                    rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), mTotalRotateAngle);
                } else {
                    mHelpToolBoxRect = new RectF(dstRect);
                    updateHelpBoxRect();
                    initRect();
                }
                // Translate to the top-left, then scale about (left, top), which is dstRect's
                // top-left, so that corner stays fixed while the bitmap shrinks into the box. Only
                // a restored item is turned.
                mMatrix = new Matrix();//计算放大缩小的偏移量
                mMatrix.setTranslate(dstRect.left, dstRect.top);
                mMatrix.postScale(mVerScale, mHorScale, left, top);
                if (mHistoryFreeData != null)
                    mMatrix.postRotate(mTotalRotateAngle, dstRect.centerX(), dstRect.centerY());
            } else {//模板中的图贴本地数据加载参数 相比模板传过来相当于进行缩放
                // Template position and size are multiplied by mRite.
                float left = Float.parseFloat(subData.getEle_left()) * mRite;
                float top = Float.parseFloat(subData.getEle_top()) * mRite;
                // Only the first call places the item; later calls keep the current dstRect and
                // matrix and only rebuild box and buttons.
                if (dstRect == null) {
                    dstRect = new RectF(left, top, left + Integer.parseInt(subData.getWidth()) * mRite, top + Integer.parseInt(subData.getHeight()) * mRite);

                    mMatrix = new Matrix();
                    // Translate, then turn about the centre if there is already an angle, then
                    // scale by mRite about the top-left corner.
                    mMatrix.postTranslate(dstRect.left, dstRect.top);
                    if (mTotalRotateAngle != 0) {//已有旋转角度
                        mMatrix.postRotate(mTotalRotateAngle, dstRect.centerX(), dstRect.centerY());
                    }
                    mMatrix.postScale(mRite, mRite, dstRect.left, dstRect.top);
                }
                mHelpToolBoxRect = new RectF(dstRect);
                updateHelpBoxRect();
                initRect();
            }
        }
        // Set for every type passed in, not just type 1.
        isDrawHelpTool = true;
    }

    //精确修改字体样式
    private void setPaintFont(NewModelTmpViewData.DataBean.ViewsBean mItemData, TextPaint mBitmapTextPaint) {
        // The font file name is the last path segment of font_package_url up to its first dot; for
        // example "…/abc.ttf" looks up "abc" in the TTF cache directory. An empty URL or
        // "font_system" leaves the paint's typeface alone. A missing file or a load failure calls
        // clearTTF, and any other exception is swallowed.
        try {
            if (!mItemData.getFont_package_url().isEmpty() && !mItemData.getFont_package_url().equals("font_system")) {//字体包/磁盘缓存
                String[] spilt = mItemData.getFont_package_url().split("/");
                String ttfName = spilt[spilt.length - 1];
                String cacheFileName = ttfName.split("\\.")[0];
                // A name that starts with a dot gives an empty base name and is skipped.
                if (cacheFileName != null && !cacheFileName.isEmpty()) {
                    File cacheDirectory = DiskCache.getTTFCacheDir(mContext);
                    File file = new File(cacheDirectory, cacheFileName);//缓存目录,文件名
                    if (file.exists() && !file.isDirectory()) {
                        try {
                            Typeface tf = Typeface.createFromFile(file.getPath());//根据TTF文件生成字体
                            mBitmapTextPaint.setTypeface(tf);
                        } catch (Exception e) {
                            clearTTF(cacheDirectory);
                        }
                    } else {//文件不存
                        clearTTF(cacheDirectory);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void clearTTF(File cacheDirectory) {
        // Shows the font error toast once: the flag "isShow" in the "fonthint" preferences starts
        // true and is written false after the first toast, so later failures stay silent.
        preferences = mContext.getSharedPreferences("fonthint", Context.MODE_PRIVATE);
        boolean showFontHint = preferences.getBoolean("isShow", true);
        if (showFontHint) {
            Toast.makeText(mContext.getApplicationContext(), R.string.error_font_model, Toast.LENGTH_SHORT).show();
            preferences.edit().putBoolean("isShow", false).apply();
        }
    }

    private SharedPreferences preferences;

    /**
     * Lays out text with a StaticLayout width + 2 dp wide, aligned by mTextFormat, and draws it
     * into a transparent ARGB_8888 bitmap. The bitmap size comes from the layout, not from the
     * width and height arguments. The offset accumulators are cleared first, as in getTextBitmap.
     */
    public Bitmap getTextFreeBitmap(int width, int height, String text, TextPaint mTextPaint) {
        mAllTranslateY = 0;
        mAllTranslateX = 0;
        Canvas canvas = new Canvas();
        Bitmap transBitmap = null;
        //行间距
        float lineSpace = mLineSpace;
        // Spacing above 1 is reduced: 1.5 becomes 1.275; values of 1 or less are used as they are.
        if (mLineSpace > 1) {
            lineSpace = mLineSpace * 0.85f;
        }
        Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;
        // A format that is none of the three constants keeps the centre alignment set above.
        switch (mTextFormat) {
            case StickerItem.TEXT_LEFT:
                textAlign = Layout.Alignment.ALIGN_NORMAL;
                break;
            case StickerItem.TEXT_CENTER:
                textAlign = Layout.Alignment.ALIGN_CENTER;
                break;
            case StickerItem.TEXT_RIGHT:
                textAlign = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }
        // Line spacing is a multiplier with no added pixels, and includePad is false so no extra
        // space is added above the first line or below the last.
        StaticLayout staticLayout = new StaticLayout(text, mTextPaint, width + DensityUtil.dip2px(mContext, 2), textAlign, lineSpace, 0.0F, false);
        transBitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(transBitmap);
        staticLayout.draw(canvas);
        return transBitmap;
    }

    /**
     * Integer sums of the effect layer offsets; the compound += truncates each step, for example 0
     * + 7.2 gives 7.
     */
    int mAllTranslateX;
    int mAllTranslateY;

    /**
     * Renders template text with all its text_effects layers. For each layer it may set a shadow,
     * moves the canvas, may draw a stroke pass, sets a colour, may set a gradient or image fill,
     * and draws once; a final draw uses whatever the last layer left on the paint. It also changes
     * subData: carriage returns become newlines, and large text may get line_height 0.8.
     */
    public Bitmap getTextBitmap(int width, int height, String text, TextPaint mTextPaint, NewModelTmpViewData.DataBean.ViewsBean subData) {
        mAllTranslateY = 0;
        mAllTranslateX = 0;
        // Carriage returns become newlines, both in the data and in the text laid out here, so
        // StaticLayout breaks lines on them.
        subData.setText_value(subData.getText_value().replace("\r", "\n"));
        text = text.replace("\r", "\n");
        text.split("\n");
        Rect rect = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), rect);
        Canvas canvas = new Canvas();
        Bitmap transBitmap = null;
        // Used as is only when the alignment is none of left, center or right.
        StaticLayout staticLayout = new StaticLayout(text, mTextPaint, width, Layout.Alignment.ALIGN_CENTER, 0f, 0f, false);

        //行间距调节
        float lineSpace = Float.parseFloat(subData.getLine_height());
        // A zero line height is treated as 1.
        if (lineSpace == 0) {
            lineSpace = 1;
        }
        // Above 1 the spacing is reduced, for example 2 becomes 1.7. Otherwise sizes of 140 or
        // more with spacing exactly 1 get 0.8, written back so later renders read 0.8 from the
        // data.
        if (Float.parseFloat(subData.getLine_height()) > 1) {
            lineSpace = Float.parseFloat(subData.getLine_height()) * 0.85f;
        } else if (Integer.parseInt(subData.getSizes()) >= 140 && lineSpace == 1) {//个别字号大的 行高过高
            subData.setLine_height(String.valueOf(0.8));
            lineSpace = 0.80f;
        }

        switch (subData.getAlignment()) {
            case StickerItem.TEXT_LEFT:
                staticLayout = new StaticLayout(text, mTextPaint, width + DensityUtil.dip2px(mContext, 2), Layout.Alignment.ALIGN_NORMAL, lineSpace, 0.0F, false);
                break;
            case StickerItem.TEXT_CENTER:
                staticLayout = new StaticLayout(text, mTextPaint, width + DensityUtil.dip2px(mContext, 2), Layout.Alignment.ALIGN_CENTER, lineSpace, 0.0F, false);
                break;
            case StickerItem.TEXT_RIGHT:
                staticLayout = new StaticLayout(text, mTextPaint, width + DensityUtil.dip2px(mContext, 2), Layout.Alignment.ALIGN_OPPOSITE, lineSpace, 0.0F, false);
                break;
        }
        transBitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(transBitmap);
        // Kept so a stroke pass can return to the item colour when its layer sets no colour.
        int fillColor = mTextPaint.getColor();
        //绘制的颜色添加阴影
        for (int i = 0; i < subData.getText_effects().size(); i++) {//文字特效阴影效果多层文字特效
            if (subData.getText_effects().get(i).getShadow().isEnable().equals(String.valueOf(1))) {//文字特效阴影效果
                NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean.ShadowBean shadow = subData.getText_effects().get(i).getShadow();
                // Blur is used raw while the offsets go through px2dip. The shadow stays on the
                // paint until a stroke pass clears it, so it also affects later layers and the
                // final draw.
                mTextPaint.setShadowLayer(Float.parseFloat(shadow.getBlur()),//半径
                        DensityUtil.px2dip(mContext, Float.parseFloat(shadow.getOffsetX())),//x轴方向
                        DensityUtil.px2dip(mContext, Float.parseFloat(shadow.getOffsetY()))
                        , Color.parseColor(subData.getText_effects().get(i).getShadow().getColor()));
            }
            NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean.OffsetBean offset = subData.getText_effects().get(i).getOffset();
            float offsetX = Float.parseFloat(offset.getX()) * 0.9f;
            float offsetY = Float.parseFloat(offset.getY()) * 0.9f;
            // Canvas translations add up, so later layers step back by the running sum. For
            // example, two layers with x offset 10: layer 0 moves the canvas by 9 and the sum
            // becomes 7; layer 1 gives a sum of 14 and moves by -14, leaving the canvas 5 px left
            // of the start.
            mAllTranslateX += offsetX * 0.8f;
            mAllTranslateY += offsetY * 0.8f;
            if (i == 0) {
                canvas.translate(offsetX, offsetY);
            } else {
                canvas.translate(-mAllTranslateX, -mAllTranslateY);
            }
            // The outline is drawn first in the stroke colour, thickened with fake bold. The paint
            // then takes the layer colour or the saved item colour, with zero stroke, no bold and
            // no shadow, for the fill draw at the end of the loop.
            if (subData.getText_effects().get(i).getStroke().isEnable().equals(String.valueOf(1))) {//文字特效描边效果
                setTextColorUseReflection(Color.parseColor(subData.getText_effects().get(i).getStroke().getColor()), mTextPaint);
                mTextPaint.setStrokeWidth(Float.parseFloat(subData.getText_effects().get(i).getStroke().getWidth()));
                mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);//描边或托框格式
                mTextPaint.setFakeBoldText(true);
                staticLayout.draw(canvas);
                // An empty layer colour falls back to the item's fill colour from before the stroke
                // (the template's or the chosen one, with its alpha).
                if (!TextUtils.isEmpty(subData.getText_effects().get(i).getColor()))//此层文本有额外设置颜色
                    setTextColorUseReflection(Color.parseColor(subData.getText_effects().get(i).getColor()), mTextPaint);
                else {//如果此层没有设置颜色用Item总颜色
                    setTextColorUseReflection(fillColor, mTextPaint);
                }
                mTextPaint.setStrokeWidth(0);
                mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mTextPaint.setFakeBoldText(false);
                mTextPaint.setShadowLayer(0, 0, 0, 0);
            } else {
                // Without a stroke, only a set layer colour replaces the paint colour; otherwise
                // the previous colour stays.
                if (!TextUtils.isEmpty(subData.getText_effects().get(i).getColor()))//此层文本有额外设置颜色
                    setTextColorUseReflection(Color.parseColor(subData.getText_effects().get(i).getColor()), mTextPaint);
            }
            //渐变填充模式
            if (subData.getText_effects().get(i).getFilling().isEnable().equals(String.valueOf(1))) {
                // Fill type "2" is a gradient and "1" an image; a shader set here stays on the
                // paint for later layers and the final draw.
                String type = subData.getText_effects().get(i).getFilling().getType();
                if (type.equals(String.valueOf(2))) {//渐变填充
                    List<NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean.FillingBean.GradientBean.StopsBean> stops = subData.getText_effects().get(i).getFilling().getGradient().getStops();
                    // Every index gets its colour, walking from the last stop to the first.
                    int[] colors = new int[stops.size()];
                    int length = colors.length;
                    while (length > 0) {//反序获取颜色
                        colors[length - 1] = Color.parseColor(stops.get(length - 1).getColor());
                        length--;
                    }
                    float[] positions = new float[stops.size()];
                    for (int i1 = 0; i1 < positions.length; i1++) {//各颜色的位置比例
                        positions[i1] = Float.parseFloat(stops.get(i1).getOffset());
                    }
                    // Vertical gradient from y = 0 down to the height argument, with the end
                    // colours clamped beyond; colours and positions have one entry per stop, as
                    // LinearGradient needs. For example, two stops at offsets "0" and "1" put the
                    // first colour at the top and the second at that height.
                    Shader shader = new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
                    mTextPaint.setShader(shader);
                } else if (type.equals(String.valueOf(1))) {//图片填充
                    setBitmapShader(subData.getText_effects().get(i), mTextPaint);
                }

            }
            staticLayout.draw(canvas);
        }
        // With no effect layers this is the only draw, in the item colour.
        staticLayout.draw(canvas);
        return transBitmap;
    }


    //填充图片
    private void setBitmapShader(NewModelTmpViewData.DataBean.ViewsBean.TextEffectsBean textEffectsBean, TextPaint mTextPaint) {
        // Looks the fill image up in the Glide disk cache under the MD5 of its image string. A
        // file found there becomes a repeating shader; a missing file shows a toast; any exception
        // while decoding or building the shader shows the toast and deletes the cached file.
        String bitmapName = MD5.getMD5(textEffectsBean.getFilling().getImageContent().getImage());
        if (bitmapName != null && !bitmapName.isEmpty()) {
            File cacheDirectory = DiskCache.getGlideCacheDir(mContext.getApplicationContext());//glide缓存目录
            File file = new File(cacheDirectory, bitmapName);
            if (file.exists() && !file.isDirectory()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    // Repeats horizontally and mirrors vertically.
                    Shader mShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
                    mTextPaint.setShader(mShader);
                } catch (Exception e) {
                    Toast.makeText(mContext.getApplicationContext(), R.string.error_glide_model, Toast.LENGTH_SHORT).show();
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            } else {
                Toast.makeText(mContext.getApplicationContext(), R.string.error_glide_model, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /***
     * 尝试通过反射写入 TextView 的 mCurTextColor，然后设置画笔颜色
     */
    public void setTextColorUseReflection(int color, Paint mTextPaint) {
        // The three caught reflection exceptions are printed and do not stop the method, which
        // ends by giving the paint the colour.
        Field field = null;
        try {
            field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.set(this,color);//修改颜色值进去。
            field.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mTextPaint.setColor(color);

    }


    //初始化水印
    public void initImage(Bitmap bitmap, View TMPRootView, int type_, String mImagePath, float scale, NewModelTmpViewData.DataBean.ViewsBean subData) {
        // Only type 3 is handled; any other type leaves the item unchanged. Position and size are
        // scaled by scale, for example ele_left "200" and width "300" at 0.5 give left 100 and
        // width 150. The tool frame is switched off.
        if (type_ == 3) {
            this.mImagePath = mImagePath;
            mItemData = subData;
            type = type_;
            mBitmap = bitmap;
            // Position and size are scaled by scale, and the matrix scales the bitmap by the same
            // amount.
            float left_ = Float.parseFloat(subData.getEle_left()) * scale;
            float top_ = Float.parseFloat(subData.getEle_top()) * scale;
            float width_ = Float.parseFloat(subData.getWidth()) * scale;
            float height_ = Float.parseFloat(subData.getHeight()) * scale;
            dstRect = new RectF(left_, top_, left_ + width_, top_ + height_);
            mMatrix = new Matrix();
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(dstRect.left, dstRect.top);
            isDrawHelpTool = false;
            mHelpToolBoxRect = new RectF(dstRect);
            updateHelpBoxRect();
            initRect();
        }
    }


    /**
     * Set by initTextImageFree from the measured longest line.
     */
    public int textWidth = 0;//自由模板中赋值全局文字图层宽

    /**
     * Builds every button rectangle from mHelpToolBoxRect, so updateHelpBoxRect must run first.
     * Delete sits top-right, crop top-left, scale bottom-right, change bottom-left, horizontal
     * stretch at the right middle and vertical stretch at the bottom middle. For example, with
     * BUTTON_WIDTH 30, a box with right 200 and top 50 gives delete (170, 20, 230, 80).
     */
    public void initRect() {
        mDeleteRect = new RectF(mHelpToolBoxRect.right - BUTTON_WIDTH, mHelpToolBoxRect.top - BUTTON_WIDTH, mHelpToolBoxRect.right + BUTTON_WIDTH, mHelpToolBoxRect.top + BUTTON_WIDTH);
        mCropRect = new RectF(mHelpToolBoxRect.left - BUTTON_WIDTH, mHelpToolBoxRect.top - BUTTON_WIDTH, mHelpToolBoxRect.left + BUTTON_WIDTH, mHelpToolBoxRect.top + BUTTON_WIDTH);
        mScaleRect = new RectF(mHelpToolBoxRect.right - BUTTON_WIDTH, mHelpToolBoxRect.bottom - BUTTON_WIDTH, mHelpToolBoxRect.right + BUTTON_WIDTH, mHelpToolBoxRect.bottom + BUTTON_WIDTH);
        mChangeRect = new RectF(mHelpToolBoxRect.left - BUTTON_WIDTH, mHelpToolBoxRect.bottom - BUTTON_WIDTH, mHelpToolBoxRect.left + BUTTON_WIDTH, mHelpToolBoxRect.bottom + BUTTON_WIDTH);
        mHorScaleRect = new RectF(mHelpToolBoxRect.right - BUTTON_WIDTH, (mHelpToolBoxRect.top + mHelpToolBoxRect.bottom) / 2 - BUTTON_WIDTH, mHelpToolBoxRect.right + BUTTON_WIDTH, (mHelpToolBoxRect.top + mHelpToolBoxRect.bottom) / 2 + BUTTON_WIDTH);
        mVerScaleRect = new RectF((mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 - BUTTON_WIDTH, mHelpToolBoxRect.bottom - BUTTON_WIDTH, (mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 + BUTTON_WIDTH, mHelpToolBoxRect.bottom + BUTTON_WIDTH);
        // The rotate button sits at the top middle, raised by the copy icon's height.
        mRotateRect = new RectF((mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 - BUTTON_WIDTH, mHelpToolBoxRect.top - BUTTON_WIDTH - mCopyBitmap.getHeight(), (mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 + BUTTON_WIDTH, mHelpToolBoxRect.top + BUTTON_WIDTH - mCopyBitmap.getHeight());
        //文字编辑图标位于工具框下方
        mTextClickEditRect = new RectF((mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 - mTextEditBitmap.getWidth() / 2, mHelpToolBoxRect.bottom + BUTTON_WIDTH, (mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 + mTextEditBitmap.getWidth() / 2, mHelpToolBoxRect.bottom + BUTTON_WIDTH + mTextEditBitmap.getHeight());
        setHelpToolPath();
    }

    /**
     * Duplicates another item shifted 50 px right and down. The bitmap and, for type 4, the text
     * paint are shared by reference, not copied, so recycling one affects both.
     */
    public void copy(StickerItem stickerItem, View TMPRootView) {
        final float OFFSET = 50;
        if (stickerItem.type == 4)//类型
        {//如果类型是文字
            mText = stickerItem.mText;
            mTextPaint = stickerItem.mTextPaint;
        }
        mBitmap = stickerItem.mBitmap;
        type = stickerItem.type;
        mHorScale = stickerItem.mHorScale;
        mVerScale = stickerItem.mVerScale;
        dstRect = new RectF(stickerItem.dstRect);
        dstRect.offset(OFFSET, OFFSET);
        mGraphPaint.setColor(stickerItem.mGraphPaint.getColor());
        mTotalRotateAngle = stickerItem.mTotalRotateAngle;
        // The matrix gets the same shift as dstRect so picture and box stay together.
        mMatrix = new Matrix(stickerItem.mMatrix);
        mMatrix.postTranslate(OFFSET, OFFSET);
        isDrawHelpTool = true;
        // Buttons are built unrotated and then turned by the copied total angle.
        updateHelpBoxRect();
        initRect();
        rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), mTotalRotateAngle);
    }

    //text resource  修改水印/图片
    public void copySRTImage(String imagePath, StickerItem item) {
        // Replaces this item's picture with the decoded file while keeping the other item's
        // centre, scales and angle. The own old bitmap is recycled first, and imagePath must
        // decode to a bitmap. For example, a 200x100 bitmap at scales 0.5 gets a 100x50 box
        // centred on (cx, cy).
        float boxWidth;
        float boxHeight;
        type = item.type;
        mTotalRotateAngle = item.mTotalRotateAngle;
        mHorScale = item.mHorScale;
        mVerScale = item.mVerScale;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mBitmap = BitmapFactory.decodeFile(imagePath);//换个图
        mImagePath = imagePath;
        boxHeight = mBitmap.getHeight() * mVerScale;
        boxWidth = mBitmap.getWidth() * mHorScale;
        float cx = item.getDstRect().centerX();
        float cy = item.getDstRect().centerY();
        dstRect = new RectF(cx - boxWidth / 2, cy - boxHeight / 2, cx + boxWidth / 2, cy + boxHeight / 2);
        mMatrix = new Matrix();//计算放大缩小的偏移量
        // Centres the bitmap on (cx, cy), then scales and turns it about that same centre.
        mMatrix.postTranslate(cx - mBitmap.getWidth() / 2, cy - mBitmap.getHeight() / 2);
        mMatrix.postScale(mHorScale, mVerScale, cx, cy);
        mMatrix.postRotate(mTotalRotateAngle, cx, cy);
        updateHelpBoxRect();
        initRect();
        rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), mTotalRotateAngle);
    }

    /**
     * With no rotation this is a plain box test. Otherwise the closed path through the four corner
     * button centres, which are the rotated box corners, becomes a Region clipped to its bounds
     * and is tested at the point truncated to integers.
     */
    public boolean checkoutContainHelpRect(final float X, final float Y) {
        if (mTotalRotateAngle != 0)///如果图片旋转,图片内部倾斜的区域则用path判断,通常判断用rect
        {
            RectF b = new RectF();
            mHelpPath.computeBounds(b, true);
            Region re = new Region();
            re.setPath(mHelpPath, new Region((int) b.left, (int) b.top, (int) b.right, (int) b.bottom));
            return re.contains((int) X, (int) Y);
        } else
            return mHelpToolBoxRect.contains(X, Y);
    }

    public void cacheStickerId(String stickerId) {
        mCacheStickerId = stickerId;
    }

    public String getCacheStickerId() {
        return mCacheStickerId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public RectF getDstRect() {
        return dstRect;
    }

    public Paint getGraphPaint() {
        return mGraphPaint;
    }

    public String getText() {
        return mText;
    }

    public float getVerScale() {
        return mVerScale;
    }

    public float getHorScale() {
        return mHorScale;
    }

    /**
     * Moves box and buttons by the same amount without re-rotating, since a shift keeps their
     * angle.
     */
    private void updateHelpToolPosition(float shiftX, float shiftY) {//平移工具框及各按钮
        mHelpToolBoxRect.offset(shiftX, shiftY);
        mDeleteRect.offset(shiftX, shiftY);
        mRotateRect.offset(shiftX, shiftY);
        mTextClickEditRect.offset(shiftX, shiftY);
        mChangeRect.offset(shiftX, shiftY);
        mScaleRect.offset(shiftX, shiftY);
        mCropRect.offset(shiftX, shiftY);
        if (mHorScaleRect != null && mVerScaleRect != null) {
            mHorScaleRect.offset(shiftX, shiftY);
            mVerScaleRect.offset(shiftX, shiftY);
        }
        setHelpToolPath();
    }

    /**
     * Reuses the existing RectF when there is one. For example, dstRect (100, 100, 300, 200) gives
     * a box (90, 90, 310, 210).
     */
    public void updateHelpBoxRect() {
        if (mHelpToolBoxRect == null) {
            mHelpToolBoxRect = new RectF(dstRect);
        } else {
            mHelpToolBoxRect.set(dstRect);
        }
        mHelpToolBoxRect.left -= HELP_BOX_PAD;
        mHelpToolBoxRect.right += HELP_BOX_PAD;
        mHelpToolBoxRect.top -= HELP_BOX_PAD;
        mHelpToolBoxRect.bottom += HELP_BOX_PAD;
    }

    /**
     * Moves the button rectangles built by initRect, keeping their size, back to their unrotated
     * spots around the box; it throws if initRect has never run.
     */
    private void updateHelpToolRect() {
        mCropRect.offsetTo(mHelpToolBoxRect.left - BUTTON_WIDTH, mHelpToolBoxRect.top - BUTTON_WIDTH);
        mDeleteRect.offsetTo(mHelpToolBoxRect.right - BUTTON_WIDTH, mHelpToolBoxRect.top - BUTTON_WIDTH);
        mChangeRect.offsetTo(mHelpToolBoxRect.left - BUTTON_WIDTH, mHelpToolBoxRect.bottom - BUTTON_WIDTH);
        mScaleRect.offsetTo(mHelpToolBoxRect.right - BUTTON_WIDTH, mHelpToolBoxRect.bottom - BUTTON_WIDTH);
        mRotateRect.offsetTo((mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 - BUTTON_WIDTH, mHelpToolBoxRect.top - BUTTON_WIDTH - mCopyBitmap.getHeight());
        mTextClickEditRect.offsetTo((mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 - mTextEditBitmap.getWidth() / 2, mHelpToolBoxRect.bottom + BUTTON_WIDTH);
        if (mHorScaleRect != null && mVerScaleRect != null) {
            mHorScaleRect.offsetTo((mHelpToolBoxRect.right) - BUTTON_WIDTH, (mHelpToolBoxRect.top + mHelpToolBoxRect.bottom) / 2 - BUTTON_WIDTH);
            mVerScaleRect.offsetTo((mHelpToolBoxRect.left + mHelpToolBoxRect.right) / 2 - BUTTON_WIDTH, mHelpToolBoxRect.bottom - BUTTON_WIDTH);
        }
        setHelpToolPath();
    }

    /**
     * Turns the buttons from where they are now, so callers pass a step after an earlier rotation,
     * or the total angle right after updateHelpToolRect or initRect has put them back unrotated.
     */
    private void rotateHelpBoxRect(float px, float py, float rotation) {//围绕中心旋转各工具按钮
        RectUtil.rotateRect(mRotateRect, px, py, rotation);//px ,py表示旋转中心；rotation表示需要调整的角度值
        RectUtil.rotateRect(mDeleteRect, px, py, rotation);
        //移动文字编辑操作
        RectUtil.rotateRect(mTextClickEditRect, px, py, rotation);
        RectUtil.rotateRect(mChangeRect, px, py, rotation);
        RectUtil.rotateRect(mScaleRect, px, py, rotation);
        RectUtil.rotateRect(mCropRect, px, py, rotation);
        if (mHorScaleRect != null && mVerScaleRect != null) {
            RectUtil.rotateRect(mHorScaleRect, px, py, rotation);
            RectUtil.rotateRect(mVerScaleRect, px, py, rotation);
        }
        setHelpToolPath();
    }

    /**
     * Closed four-sided path through the crop, delete, scale and change centres, which are the box
     * corners, used by checkoutContainHelpRect.
     */
    private void setHelpToolPath() {
        mHelpPath.reset();//除去路径上所有的线和曲线,恢复到最初状态
        mHelpPath.moveTo(mCropRect.centerX(), mCropRect.centerY());
        mHelpPath.lineTo(mDeleteRect.centerX(), mDeleteRect.centerY());
        mHelpPath.lineTo(mScaleRect.centerX(), mScaleRect.centerY());
        mHelpPath.lineTo(mChangeRect.centerX(), mChangeRect.centerY());
        mHelpPath.lineTo(mCropRect.centerX(), mCropRect.centerY());
        mHelpPath.close();
    }

    /**
     * Applies a rotation step about the box centre to both matrices and the buttons. The total
     * keeps its sign under Java's remainder: 350 + 20 gives 10, and -350 - 20 gives -10. The total
     * is also written to the item data as a string.
     */
    public void makeRotate(float rotate) {
        mRotate = rotate;
        mMatrix.postRotate(rotate, mHelpToolBoxRect.centerX(), mHelpToolBoxRect.centerY());
        if (mTextBitmapMatrix != null) {
            mTextBitmapMatrix.postRotate(rotate, mHelpToolBoxRect.centerX(), mHelpToolBoxRect.centerY());
        }
        mTotalRotateAngle = (mTotalRotateAngle + rotate) % 360;//设置旋转角度
        if (mItemData != null)
            mItemData.setRotate_angle(String.valueOf(mTotalRotateAngle));
        rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), rotate);
    }

    /**
     * Uniform scale about the item centre. dstRect is scaled through RectUtil, box and buttons are
     * laid out again and turned by the total angle, and the edit icon matrix is reset to a plain
     * translation to its rectangle.
     */
    public void makeScale(float scale) {
        mMatrix.postScale(scale, scale, dstRect.centerX(), dstRect.centerY());
        //进行缩放
        mVerScale = mVerScale * scale;
        mHorScale = mHorScale * scale;
        RectUtil.scaleRect(dstRect, scale, scale, StickerView.STATUS_SCALE);
        updateHelpBoxRect();
        updateHelpToolRect();
        rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), mTotalRotateAngle);
        if (mTextBitmapMatrix != null) {
            mTextBitmapMatrix.setTranslate(mTextClickEditRect.left, mTextClickEditRect.top);
        }
    }

    /**
     * Same steps as makeScale, but passes this item's type as the mode to RectUtil.scaleRect.
     */
    public void layoutChangeScale(int width, int height, float scale) {
        mMatrix.postScale(scale, scale, dstRect.centerX(), dstRect.centerY());
        //进行缩放
        mVerScale = mVerScale * scale;
        mHorScale = mHorScale * scale;
        RectUtil.scaleRect(dstRect, scale, scale, type);
        updateHelpBoxRect();
        updateHelpToolRect();
        rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), mTotalRotateAngle);
        if (mTextBitmapMatrix != null) {
            mTextBitmapMatrix.setTranslate(mTextClickEditRect.left, mTextClickEditRect.top);
        }
    }

    /**
     * Writes the move back in template units by dividing by mRite; for example, a 10 px shift at
     * mRite 0.5 adds 20 to ele_left.
     */
    public void updatePos(float shiftX, float shiftY) {//记录每次移动图片的距离
        if (mItemData != null) {
            float left = Float.parseFloat(mItemData.getEle_left()) + shiftX / (mRite);
            float top = Float.parseFloat(mItemData.getEle_top()) + shiftY / (mRite);
            mItemData.setEle_left(String.valueOf(left));
            mItemData.setEle_top(String.valueOf(top));
        }
        dstRect.offset(shiftX, shiftY);
        mMatrix.postTranslate(shiftX, shiftY);
        if (mTextBitmapMatrix != null) {
            mTextBitmapMatrix.postTranslate(shiftX, shiftY);
        }
        //同时改变其他组件的位置
        updateHelpToolPosition(shiftX, shiftY);
    }

    /**
     * Finds the angle between the rays from the box centre to the start and end points with tan(b
     * - a) = (m2 - m1) / (1 + m1 * m2), giving a step between -90 and 90 degrees. For example,
     * centre (0, 0), start (10, 0) and end (10, 10) give slopes 0 and 1, so tan is 1 and the step
     * is +45, clockwise on screen.
     */
    public void updateRotate(float sx, float sy, float dx, float dy) //
    {
        //获取后两點中心點与第一個點的角度
        //和间隔X,y变化
        float slopeStart = (mHelpToolBoxRect.centerY() - sy) / (mHelpToolBoxRect.centerX() - sx);   //第一个点
        float slopeEnd = (mHelpToolBoxRect.centerY() - dy) / (mHelpToolBoxRect.centerX() - dx);  //第二个点
        float tanDelta = (slopeEnd - slopeStart) / (1 + slopeStart * slopeEnd);
        // Only the magnitude goes through atan, so the branches below decide clockwise or
        // counter-clockwise from the sign of tanDelta.
        double degrees = Math.toDegrees(Math.atan(Math.abs(tanDelta)));
        if (tanDelta >= 0) {
            degreesF = (float) degrees;
        } else if (tanDelta < 0) {
            degreesF = (float) -degrees;
        }
        mMatrix.postRotate(degreesF, mHelpToolBoxRect.centerX(), mHelpToolBoxRect.centerY());
        // Same remainder rule as makeRotate.
        mTotalRotateAngle = (mTotalRotateAngle + degreesF) % 360;
        if (mTextBitmapMatrix != null) {
            mTextBitmapMatrix.postRotate(degreesF, mHelpToolBoxRect.centerX(), mHelpToolBoxRect.centerY());
        }
        if (mItemData != null)
            mItemData.setRotate_angle(String.valueOf(mTotalRotateAngle));
        rotateHelpBoxRect(dstRect.centerX(), dstRect.centerY(), degreesF);
    }

    /**
     * Same angle step as updateRotate, returned without changing any state.
     */
    public float getPostRotate(float sx, float sy, float dx, float dy) //
    {
        //获取后两點中心點与第一個點的角度
        //和间隔X,y变化
        float slopeStart = (mHelpToolBoxRect.centerY() - sy) / (mHelpToolBoxRect.centerX() - sx);   //第一个点
        float slopeEnd = (mHelpToolBoxRect.centerY() - dy) / (mHelpToolBoxRect.centerX() - dx);  //第二个点
        float tanDelta = (slopeEnd - slopeStart) / (1 + slopeStart * slopeEnd);
        float degrees = (float) Math.toDegrees(Math.atan(Math.abs(tanDelta)));
        float postDegrees = 0f;
        if (tanDelta >= 0) {
            postDegrees = degrees;
        } else if (tanDelta < 0) {
            postDegrees = -degrees;
        }
        return postDegrees;
    }

    /**
     * 文字/水印缩放和旋转
     *
     * @param sx   start
     * @param sy   start
     * @param dx   stop
     * @param dy   stop
     * @param type
     */
    public void updateRotateAndScale(float sx, float sy, float dx, float dy, int type) {
        // The scale is the ratio of the end point's distance from the item centre to the start
        // point's; the factor 2 on both sides cancels. For example, 50 px then 75 px gives 1.5.
        // Only in STATUS_SCALE mode is anything scaled; otherwise box and buttons are just laid
        // out again and turned.
        float prex = dstRect.centerX();
        float prey = dstRect.centerY();

        float pstx1 = (sx - prex) * 2;
        float psty1 = (sy - prey) * 2;
        float pstx2 = (dx - prex) * 2;
        float psty2 = (dy - prey) * 2;
        //计算缩放大小
        mMatrixScale = (float) (Math.sqrt(pstx2 * pstx2 + psty2 * psty2) / Math.sqrt(pstx1 * pstx1 + psty1 * psty1));
        if (type == StickerView.STATUS_SCALE) {
            mMatrix.postScale(mMatrixScale, mMatrixScale, prex, prey);
            mVerScale = mVerScale * mMatrixScale;
            mHorScale = mHorScale * mMatrixScale;
            // Holds only this step's ratio, not the running product.
            mHistoryScale = mMatrixScale;
            RectUtil.scaleRect(dstRect, mMatrixScale, mMatrixScale, type);
        }
        updateHelpBoxRect();
        updateHelpToolRect();
        // Buttons are turned by the item data's angle string when there is data, else by
        // mTotalRotateAngle.
        if (mItemData != null) {
            rotateHelpBoxRect(prex, prey, Float.parseFloat(mItemData.getRotate_angle()));
        } else {
            rotateHelpBoxRect(prex, prey, mTotalRotateAngle);
        }
        if (type == StickerView.STATUS_SCALE) {
            if (mTextBitmapMatrix != null) {//编辑模板缩放保存后位置参数
                mTextBitmapMatrix.setTranslate(mTextClickEditRect.left, mTextClickEditRect.top);
                if (mItemData != null) {
                    // Saved to the data so a later first call of initTextImage applies them again.
                    mItemData.setmVerScale(mVerScale);
                    mItemData.setmHorScale(mHorScale);
                    mTextBitmapMatrix.postRotate(Float.parseFloat(mItemData.getRotate_angle()), mTextClickEditRect.centerX(), mTextClickEditRect.centerY());
                } else {
                    mTextBitmapMatrix.postRotate(mTotalRotateAngle, mTextClickEditRect.centerX(), mTextClickEditRect.centerY());
                }
            }
        }
    }

    /**
     * Type 0 is drawn only with a non-null bitmap, types 1 and 4 without that check; type 3 is not
     * drawn here.
     */
    public void draw(Canvas canvas) {
        if ((type == 0 && mBitmap != null)) {//自由模板
            canvas.drawBitmap(mBitmap, mMatrix, mEmptyPaint);
        } else if (type == 4) {
            canvas.drawBitmap(mBitmap, mMatrix, mEmptyPaint);
        } else if (type == 1) {
            canvas.drawBitmap(mBitmap, mMatrix, mEmptyPaint);
        }
        // The frame is four lines between corner button centres. Text items (type 4) show
        // mEditBitmap in the crop slot plus the edit icon placed by mTextBitmapMatrix; other types
        // show delete and crop icons, and type 1 also shows the replace icon.
        if (isDrawHelpTool && mEditAlbe.equals(String.valueOf(1))) {
            //需要绘制的工具内容
            canvas.drawLine(mCropRect.centerX(), mCropRect.centerY(), mDeleteRect.centerX(), mDeleteRect.centerY(), mHelpPaint);
            canvas.drawLine(mDeleteRect.centerX(), mDeleteRect.centerY(), mScaleRect.centerX(), mScaleRect.centerY(), mHelpPaint);
            canvas.drawLine(mScaleRect.centerX(), mScaleRect.centerY(), mChangeRect.centerX(), mChangeRect.centerY(), mHelpPaint);
            canvas.drawLine(mChangeRect.centerX(), mChangeRect.centerY(), mCropRect.centerX(), mCropRect.centerY(), mHelpPaint);
            canvas.drawBitmap(mRotateBitmap, null, mRotateRect, mEmptyPaint);//绘制无边框的图片
            canvas.drawBitmap(mScaleBitmap, null, mScaleRect, mEmptyPaint);
            if (type == 4) {
                canvas.drawBitmap(mEditBitmap, null, mCropRect, mEmptyPaint);
                canvas.drawBitmap(mTextEditBitmap, mTextBitmapMatrix, mEmptyPaint);
            } else {
                canvas.drawBitmap(mDeleteBitmap, null, mDeleteRect, mEmptyPaint);
                canvas.drawBitmap(mCropBitmap, null, mCropRect, mEmptyPaint);
            }
            if (type == 1)//图贴显示替换工具
                canvas.drawBitmap(mChangeBitmap, null, mChangeRect, mEmptyPaint);
        }


    }

    public void setRite(float rite) {
        mRite = rite;
    }

    /**
     * Takes effect at the next text render; in initTextImage, WHITE means the template colour is
     * used instead.
     */
    public void setColor(int color) {
        mColorBarColor = color;
    }

    public void setTypeFace(Typeface typeFace) {
        // Used by the next initTextImageFree.
        mTypeFace = typeFace;
    }
    //粗体下划线

    public void setBold(boolean bold) {
        // Also written to the item data, which initTextImage reads, so template text renders with
        // it. The italic and underline setters below do the same.
        isBold = bold;
        if (mItemData != null) {
            mItemData.setIsBold(bold);
        }
    }

    public void setIta(boolean ita) {
        isIta = ita;
        if (mItemData != null) {
            mItemData.setIta(ita);
        }
    }

    public void setUnd(boolean und) {
        isUnd = und;
        if (mItemData != null) {
            mItemData.setIsUnd(und);
        }
    }

    public void setEditAble(String edit) {
        mEditAlbe = edit;
    }

    /**
     * Stored in the data as an int; 0 there counts as unset, so initTextImage then falls back to
     * mAlpha.
     */
    public void setAlpha(float color) {
        mAlpha = color;
        if (mItemData != null) {
            mItemData.setmAlpha((int) mAlpha);
        }
    }

    public String getmTextFormat() {
        return mTextFormat;
    }

    /**
     * getTextFreeBitmap aligns by this; a value other than the three constants is drawn centred.
     */
    public void setmTextFormat(String mTextFormat) {
        this.mTextFormat = mTextFormat;
    }

    public void setLineSpace(float lineSpace) {
        // Line spacing multiplier for free text; values above 1 are reduced by 0.85 at render
        // time.
        mLineSpace = lineSpace;
    }

    public float getmLineSpace() {
        return mLineSpace;
    }

    public void setWordSpace(float wordSpace) {
        // Acts as extra pixels per letter, since the renders divide it by the text size.
        mWordSpace = wordSpace;
    }

    public float getmWordSpace() {
        return mWordSpace;
    }

    //设置历史保存的数据
    public void setHistoryFreeData(HistoryFreeData mHistoryFreeData) {
        // Must be set before the first initTextImageFree or initStickerGraph call to have any
        // effect.
        this.mHistoryFreeData = mHistoryFreeData;
    }

    public void setTypefacePath(String typeFacePath) {
        // Also written to the item data, where initTextImage reads the path as its first font
        // choice.
        mTypeFacePath = typeFacePath;
        if (mItemData != null) {
            mItemData.setmTypeFacePath(typeFacePath);
        }
    }

}
