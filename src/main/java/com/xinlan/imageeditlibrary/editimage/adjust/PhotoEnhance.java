/*
 * Applies saturation, brightness and contrast to a bitmap with one combined 4x5 colour matrix,
 * computed per pixel in Java. The three setters store clamped slider values, and each handleImage
 * call builds the matrix from all three and runs it over the bitmap given to the constructor,
 * returning a new ARGB_8888 bitmap. The source bitmap is only read, so the adjustments never
 * compound between calls.
 */
package com.xinlan.imageeditlibrary.editimage.adjust;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * 图像增强：饱和度、亮度、对比度。三个值都在 0..255 的进度条上，128 表示不变，-1 表示未设置（同 128）。
 * 每次 handleImage 都从构造时的原图出发叠加三项调节，返回新的位图，原图不变。
 */
public class PhotoEnhance {

    public static final int Enhance_Saturation = 0;
    public static final int Enhance_Brightness = 1;
    public static final int Enhance_Contrast = 2;

    /**
     * Slider value that leaves a channel unchanged: saturation factor 1, brightness offset 0,
     * contrast scale 1.
     */
    private static final int NEUTRAL = 128;

    private final Bitmap mBitmap;
    private int mSaturation = NEUTRAL;
    private int mBrightness = NEUTRAL;
    private int mContrast = NEUTRAL;

    public PhotoEnhance(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setSaturation(int progress) {
        mSaturation = normalize(progress);
    }

    public void setBrightness(int progress) {
        mBrightness = normalize(progress);
    }

    public void setContrast(int progress) {
        mContrast = normalize(progress);
    }

    /**
     * Negative values mean not set and fall back to 128; values above 255 are held at 255, e.g.
     * 300 becomes 255.
     */
    private static int normalize(int progress) {
        if (progress < 0) {
            return NEUTRAL;
        }
        return Math.min(255, progress);
    }

    /**
     * @param type 刚改变的调节项（Enhance_Saturation / Enhance_Brightness / Enhance_Contrast），
     *             结果总是三项叠加；未知的类型返回 null
     */
    public Bitmap handleImage(int type) {
        // type is only checked for range; the matrix always uses all three stored values whichever
        // one changed.
        if (mBitmap == null || type < Enhance_Saturation || type > Enhance_Contrast) {
            return null;
        }
        // 饱和度：0 灰度，128 原样，255 约两倍
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(mSaturation / (float) NEUTRAL);
        // 亮度：每个通道加 (progress - 128)
        float offset = mBrightness - NEUTRAL;
        ColorMatrix brightness = new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
        // 对比度：以 128 为中心缩放
        float scale = mContrast / (float) NEUTRAL;
        // Scaling about 128: for contrast 64 the scale is 0.5 and the shift 64, so 0 becomes 64,
        // 255 becomes 191.5 and 128 stays 128.
        float translate = NEUTRAL * (1 - scale);
        ColorMatrix contrast = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        // postConcat applies each matrix after the previous one, so saturation runs first, then
        // the brightness offset, then contrast.
        matrix.postConcat(brightness);
        matrix.postConcat(contrast);
        return apply(matrix.getArray());
    }

    private Bitmap apply(float[] m) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int[] pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The unsigned shift gives alpha as 0..255; alpha is copied through unchanged and the
            // matrix's alpha row is never used.
            int a = c >>> 24;
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            // The array is row-major, five entries per output channel: four weights for r, g, b,
            // a, then a constant offset.
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            pixels[i] = (a << 24) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(float v) {
        // Out-of-range results are clipped and the rest rounded to nearest, so 191.5 becomes 192.
        return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5f));
    }
}
