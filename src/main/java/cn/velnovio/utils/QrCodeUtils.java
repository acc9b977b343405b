package cn.velnovio.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds QR codes in an image by their three finder patterns (the 1:1:3:1:1 dark-light squares
 * in three corners) and gives the area each code covers.
 */
public class QrCodeUtils {

    /**
     * The bounds, in the bitmap's pixels, of every QR code found (best first); an empty array
     * when there is none, null for a null bitmap.
     */
    public static Rect[] parsesMultiFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] lum = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = (p >>> 24) & 0xff;
            int gray = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            // Transparent parts count as the light background.
            lum[i] = (gray * a + 255 * (255 - a)) / 255;
        }
        return findCodes(lum, width, height);
    }

    static Rect[] findCodes(int[] lum, int width, int height) {
        int threshold = otsu(lum);
        boolean[] black = new boolean[lum.length];
        for (int i = 0; i < lum.length; i++) {
            black[i] = lum[i] <= threshold;
        }
        Finder finder = new Finder(black, width, height);
        finder.scan();
        List<Rect> rects = finder.groupCodes();
        return rects.toArray(new Rect[0]);
    }

    /** Otsu's threshold of a grayscale histogram: the level that best splits dark from light. */
    private static int otsu(int[] lum) {
        int[] hist = new int[256];
        for (int v : lum) {
            hist[v]++;
        }
        long total = lum.length;
        double sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (double) i * hist[i];
        }
        double sumBack = 0;
        long weightBack = 0;
        double best = -1;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            weightBack += hist[t];
            if (weightBack == 0) {
                continue;
            }
            long weightFore = total - weightBack;
            if (weightFore == 0) {
                break;
            }
            sumBack += (double) t * hist[t];
            double meanBack = sumBack / weightBack;
            double meanFore = (sumAll - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    private static class Finder {
        private final boolean[] mBlack;
        private final int mWidth;
        private final int mHeight;
        // x, y, module size, times seen
        private final List<float[]> mCenters = new ArrayList<>();

        Finder(boolean[] black, int width, int height) {
            mBlack = black;
            mWidth = width;
            mHeight = height;
        }

        private boolean isBlack(int x, int y) {
            return mBlack[y * mWidth + x];
        }

        void scan() {
            int[] counts = new int[5];
            for (int y = 0; y < mHeight; y++) {
                clear(counts);
                int state = 0;
                for (int x = 0; x < mWidth; x++) {
                    if (isBlack(x, y)) {
                        if ((state & 1) == 1) {
                            state++;
                        }
                        counts[state]++;
                    } else if ((state & 1) == 0) {
                        if (state == 4) {
                            if (isPattern(counts) && onCandidate(counts, y, x)) {
                                clear(counts);
                                state = 0;
                            } else {
                                shift(counts);
                                state = 3;
                            }
                        } else {
                            counts[++state]++;
                        }
                    } else {
                        counts[state]++;
                    }
                }
                if (state == 4 && isPattern(counts)) {
                    onCandidate(counts, y, mWidth);
                }
            }
        }

        private boolean onCandidate(int[] counts, int y, int xEnd) {
            int total = sum(counts);
            float cx = centerFromEnd(counts, xEnd);
            float cy = crossCheck((int) cx, y, counts[2], total, true);
            if (Float.isNaN(cy)) {
                return false;
            }
            cx = crossCheck((int) cx, (int) cy, counts[2], total, false);
            if (Float.isNaN(cx)) {
                return false;
            }
            float module = total / 7f;
            for (float[] c : mCenters) {
                if (Math.abs(c[0] - cx) <= module && Math.abs(c[1] - cy) <= module
                        && Math.abs(c[2] - module) <= Math.max(1f, c[2] * 0.5f)) {
                    float n = c[3];
                    c[0] = (c[0] * n + cx) / (n + 1);
                    c[1] = (c[1] * n + cy) / (n + 1);
                    c[2] = (c[2] * n + module) / (n + 1);
                    c[3] = n + 1;
                    return true;
                }
            }
            mCenters.add(new float[]{cx, cy, module, 1});
            return true;
        }

        /**
         * Checks the pattern across the scan direction through (x, y): vertically when vertical,
         * else horizontally. Returns the pattern's centre on that axis, or NaN.
         */
        private float crossCheck(int x, int y, int maxCount, int originalTotal, boolean vertical) {
            int[] counts = new int[5];
            int limit = vertical ? mHeight : mWidth;
            int start = vertical ? y : x;
            int i = start;
            while (i >= 0 && at(x, y, i, vertical)) {
                counts[2]++;
                i--;
            }
            if (i < 0) {
                return Float.NaN;
            }
            while (i >= 0 && !at(x, y, i, vertical) && counts[1] <= maxCount) {
                counts[1]++;
                i--;
            }
            if (i < 0 || counts[1] > maxCount) {
                return Float.NaN;
            }
            while (i >= 0 && at(x, y, i, vertical) && counts[0] <= maxCount) {
                counts[0]++;
                i--;
            }
            if (counts[0] > maxCount) {
                return Float.NaN;
            }
            i = start + 1;
            while (i < limit && at(x, y, i, vertical)) {
                counts[2]++;
                i++;
            }
            if (i == limit) {
                return Float.NaN;
            }
            while (i < limit && !at(x, y, i, vertical) && counts[3] < maxCount) {
                counts[3]++;
                i++;
            }
            if (i == limit || counts[3] >= maxCount) {
                return Float.NaN;
            }
            while (i < limit && at(x, y, i, vertical) && counts[4] < maxCount) {
                counts[4]++;
                i++;
            }
            if (counts[4] >= maxCount) {
                return Float.NaN;
            }
            int total = sum(counts);
            if (5 * Math.abs(total - originalTotal) >= 2 * originalTotal) {
                return Float.NaN;
            }
            return isPattern(counts) ? centerFromEnd(counts, i) : Float.NaN;
        }

        private boolean at(int x, int y, int i, boolean vertical) {
            return vertical ? isBlack(x, i) : isBlack(i, y);
        }

        /**
         * Sets of three patterns with the same module size at the corners of a right isosceles
         * triangle make a code; its bounds reach 3.5 modules beyond the pattern centres.
         */
        List<Rect> groupCodes() {
            List<float[]> centers = new ArrayList<>();
            for (float[] c : mCenters) {
                if (c[3] >= 2) {
                    centers.add(c);
                }
            }
            Collections.sort(centers, new Comparator<float[]>() {
                @Override
                public int compare(float[] a, float[] b) {
                    return Float.compare(b[3], a[3]);
                }
            });
            if (centers.size() > 30) {
                centers = centers.subList(0, 30);
            }
            List<float[]> triples = new ArrayList<>(); // error, i, j, k
            int n = centers.size();
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    for (int k = j + 1; k < n; k++) {
                        float error = triangleError(centers.get(i), centers.get(j), centers.get(k));
                        if (!Float.isNaN(error)) {
                            triples.add(new float[]{error, i, j, k});
                        }
                    }
                }
            }
            Collections.sort(triples, new Comparator<float[]>() {
                @Override
                public int compare(float[] a, float[] b) {
                    return Float.compare(a[0], b[0]);
                }
            });
            boolean[] used = new boolean[n];
            List<Rect> rects = new ArrayList<>();
            for (float[] t : triples) {
                int i = (int) t[1];
                int j = (int) t[2];
                int k = (int) t[3];
                if (used[i] || used[j] || used[k]) {
                    continue;
                }
                used[i] = used[j] = used[k] = true;
                rects.add(bounds(centers.get(i), centers.get(j), centers.get(k)));
            }
            return rects;
        }

        private float triangleError(float[] a, float[] b, float[] c) {
            float minModule = Math.min(a[2], Math.min(b[2], c[2]));
            float maxModule = Math.max(a[2], Math.max(b[2], c[2]));
            if (maxModule > minModule * 1.4f) {
                return Float.NaN;
            }
            float ab = dist(a, b);
            float ac = dist(a, c);
            float bc = dist(b, c);
            float hyp = Math.max(ab, Math.max(ac, bc));
            float leg1;
            float leg2;
            if (hyp == bc) {
                leg1 = ab;
                leg2 = ac;
            } else if (hyp == ac) {
                leg1 = ab;
                leg2 = bc;
            } else {
                leg1 = ac;
                leg2 = bc;
            }
            float legError = Math.abs(leg1 - leg2) / Math.max(leg1, leg2);
            float hypError = Math.abs(hyp - (float) Math.sqrt(leg1 * leg1 + leg2 * leg2)) / hyp;
            float module = (a[2] + b[2] + c[2]) / 3f;
            // The smallest code (version 1) has its pattern centres 14 modules apart.
            if (legError > 0.2f || hypError > 0.1f || Math.min(leg1, leg2) < 10 * module) {
                return Float.NaN;
            }
            return legError + hypError;
        }

        private Rect bounds(float[] a, float[] b, float[] c) {
            float ab = dist(a, b);
            float ac = dist(a, c);
            float bc = dist(b, c);
            // The corner pattern is the one opposite the longest side; the fourth corner
            // mirrors it across that side.
            float[] corner;
            float[] p;
            float[] q;
            if (bc >= ab && bc >= ac) {
                corner = a;
                p = b;
                q = c;
            } else if (ac >= ab) {
                corner = b;
                p = a;
                q = c;
            } else {
                corner = c;
                p = a;
                q = b;
            }
            float fx = p[0] + q[0] - corner[0];
            float fy = p[1] + q[1] - corner[1];
            float margin = 3.5f * (a[2] + b[2] + c[2]) / 3f;
            float left = Math.min(Math.min(corner[0], fx), Math.min(p[0], q[0])) - margin;
            float right = Math.max(Math.max(corner[0], fx), Math.max(p[0], q[0])) + margin;
            float top = Math.min(Math.min(corner[1], fy), Math.min(p[1], q[1])) - margin;
            float bottom = Math.max(Math.max(corner[1], fy), Math.max(p[1], q[1])) + margin;
            return new Rect(Math.max(0, Math.round(left)), Math.max(0, Math.round(top)),
                    Math.min(mWidth, Math.round(right)), Math.min(mHeight, Math.round(bottom)));
        }

        private static float dist(float[] a, float[] b) {
            float dx = a[0] - b[0];
            float dy = a[1] - b[1];
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        private static boolean isPattern(int[] counts) {
            int total = sum(counts);
            if (total < 7) {
                return false;
            }
            float module = total / 7f;
            float maxVariance = module / 2f;
            return Math.abs(module - counts[0]) < maxVariance
                    && Math.abs(module - counts[1]) < maxVariance
                    && Math.abs(3f * module - counts[2]) < 3 * maxVariance
                    && Math.abs(module - counts[3]) < maxVariance
                    && Math.abs(module - counts[4]) < maxVariance;
        }

        private static float centerFromEnd(int[] counts, int end) {
            return (end - counts[4] - counts[3]) - counts[2] / 2f;
        }

        private static int sum(int[] counts) {
            int s = 0;
            for (int c : counts) {
                s += c;
            }
            return s;
        }

        private static void clear(int[] counts) {
            for (int i = 0; i < counts.length; i++) {
                counts[i] = 0;
            }
        }

        private static void shift(int[] counts) {
            counts[0] = counts[2];
            counts[1] = counts[3];
            counts[2] = counts[4];
            counts[3] = 1;
            counts[4] = 0;
        }
    }
}
