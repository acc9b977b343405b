/*
 * Keeps every setting of one free item in a draft: its kind, its content, the text style, the
 * placement and the transforms. It is a plain holder with no logic. Each field has a getter and a
 * setter except editRectLeft and editRectTop, which can only be set. A new instance holds 0, false
 * and null until its fields are set.
 */
package cn.velnovio.dataitem;

/**
 * One free item (text or photo the user added) of a draft, stored as JSON with the draft so the
 * editor can put it back where it was.
 */
public class HistoryFreeData {

    /**
     * The item's kind as an int; this class does not fix which value stands for text or photo.
     */
    private int type;
    private String text;
    /**
     * The photo's source for a photo item.
     */
    private String imageUrl;
    private float alpha;
    private boolean bold;
    private boolean ita;
    private boolean und;
    private int colorBarColor;
    /**
     * Position and size of the item as four floats; nothing here checks that width and height are
     * positive.
     */
    private float dscLeft;
    private float dscTop;
    private float dscWidth;
    private float dscHight;
    /**
     * Only setters exist for these two, so no code can read them back through this class.
     */
    private float editRectLeft;
    private float editRectTop;
    /**
     * Horizontal and vertical scale are stored apart, so the two can differ.
     */
    private float mHorScale;
    private float mVerScale;
    private float mLineSpace;
    /**
     * Both rotation values are stored; this class does not keep them in step with each other.
     */
    private float mRotate;
    private float mTotalRotateAngle;
    /**
     * These two scales are stored apart from the horizontal and vertical scales; nothing here
     * combines them.
     */
    private float mMatrixScale;
    private float mHistoryScale;
    /**
     * textSize and wordSpace are whole numbers, unlike the float line spacing, so readers must use
     * the same types when putting them back.
     */
    private int textSize;
    private int wordSpace;
    /**
     * Path of the typeface file as text; it is null on a new instance.
     */
    private String mTypeFacePath;
    private String textFormat;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isIta() {
        return ita;
    }

    public void setIta(boolean ita) {
        this.ita = ita;
    }

    public boolean isUnd() {
        return und;
    }

    public void setUnd(boolean und) {
        this.und = und;
    }

    public int getColorBarColor() {
        return colorBarColor;
    }

    public void setColorBarColor(int colorBarColor) {
        this.colorBarColor = colorBarColor;
    }

    public float getDscLeft() {
        return dscLeft;
    }

    public void setDscLeft(float dscLeft) {
        this.dscLeft = dscLeft;
    }

    public float getDscTop() {
        return dscTop;
    }

    public void setDscTop(float dscTop) {
        this.dscTop = dscTop;
    }

    public float getDscWidth() {
        return dscWidth;
    }

    public void setDscWidth(float dscWidth) {
        this.dscWidth = dscWidth;
    }

    public float getDscHight() {
        return dscHight;
    }

    public void setDscHight(float dscHight) {
        this.dscHight = dscHight;
    }

    public void setEditRectLeft(float editRectLeft) {
        this.editRectLeft = editRectLeft;
    }

    public void setEditRectTop(float editRectTop) {
        this.editRectTop = editRectTop;
    }

    public float getmHorScale() {
        return mHorScale;
    }

    public void setmHorScale(float mHorScale) {
        this.mHorScale = mHorScale;
    }

    public float getmVerScale() {
        return mVerScale;
    }

    public void setmVerScale(float mVerScale) {
        this.mVerScale = mVerScale;
    }

    public float getmLineSpace() {
        return mLineSpace;
    }

    public void setmLineSpace(float mLineSpace) {
        this.mLineSpace = mLineSpace;
    }

    public float getmRotate() {
        return mRotate;
    }

    public void setmRotate(float mRotate) {
        this.mRotate = mRotate;
    }

    public float getmTotalRotateAngle() {
        return mTotalRotateAngle;
    }

    public void setmTotalRotateAngle(float mTotalRotateAngle) {
        this.mTotalRotateAngle = mTotalRotateAngle;
    }

    public float getmMatrixScale() {
        return mMatrixScale;
    }

    public void setmMatrixScale(float mMatrixScale) {
        this.mMatrixScale = mMatrixScale;
    }

    public float getmHistoryScale() {
        return mHistoryScale;
    }

    public void setmHistoryScale(float mHistoryScale) {
        this.mHistoryScale = mHistoryScale;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getWordSpace() {
        return wordSpace;
    }

    public void setWordSpace(int wordSpace) {
        this.wordSpace = wordSpace;
    }

    public String getmTypeFacePath() {
        return mTypeFacePath;
    }

    public void setmTypeFacePath(String mTypeFacePath) {
        this.mTypeFacePath = mTypeFacePath;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }
}
