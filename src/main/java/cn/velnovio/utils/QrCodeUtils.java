package cn.velnovio.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.detector.FinderPattern;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds QR codes in an image with ZXing and gives the area each code covers.
 */
public class QrCodeUtils {

    /**
     * The bounds, in the bitmap's pixels, of every QR code found; an empty array when there is
     * none, null for a null bitmap.
     */
    public static Rect[] parsesMultiFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 4000 x 3000 bitmap needs 12,000,000 ints, about 48 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for finding codes that are small or skewed.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new QRCodeMultiReader().decodeMultiple(binary, hints);
        } catch (NotFoundException e) {
            // No code found gives an empty array rather than null, so callers can tell it from a
            // null bitmap.
            return new Rect[0];
        }
        Rect[] rects = new Rect[results.length];
        for (int i = 0; i < results.length; i++) {
            // The result points are the finder pattern centres (and the alignment pattern); the
            // code reaches half a finder (3.5 modules) beyond them.
            ResultPoint[] points = results[i].getResultPoints();
            // Started inverted so the first point sets all four bounds.
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            float margin = 0;
            for (ResultPoint p : points) {
                if (p instanceof FinderPattern) {
                    // The largest finder decides the margin on every side: a module size of 4 px
                    // gives 14 px.
                    margin = Math.max(margin, ((FinderPattern) p).getEstimatedModuleSize() * 3.5f);
                }
                left = Math.min(left, p.getX());
                top = Math.min(top, p.getY());
                right = Math.max(right, p.getX());
                bottom = Math.max(bottom, p.getY());
            }
            // Clamped to the bitmap; the far edges round up so the code is not cut short.
            rects[i] = new Rect(Math.max(0, (int) (left - margin)), Math.max(0, (int) (top - margin)),
                    Math.min(width, (int) Math.ceil(right + margin)), Math.min(height, (int) Math.ceil(bottom + margin)));
        }
        return rects;
    }
}
