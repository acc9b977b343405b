package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.RectF;

/**
 * Geometry on the sticker boxes: scaling about the centre or from the top-left corner, and
 * moving a box around a turning point.
 */
public class RectUtil {

    /**
     * Scales rect about its centre by scaleX and scaleY, the way the sticker's matrix is scaled
     * about the box centre. type is the caller's gesture or item type; every type scales the same
     * way, so box and matrix stay together.
     */
    public static void scaleRect(RectF rect, float scaleX, float scaleY, int type) {
        float w = rect.width();
        float h = rect.height();
        // Half the growth goes to each side. Example: width 100 at scale 1.2 gives dw 10, so the
        // new width is 120 around the same centre.
        float dw = (scaleX * w - w) / 2f;
        float dh = (scaleY * h - h) / 2f;
        rect.left -= dw;
        rect.top -= dh;
        rect.right += dw;
        rect.bottom += dh;
    }

    /**
     * Sets rect's size to its current size times horScale and verScale, keeping its top-left
     * corner (a bitmap scaled about the origin, then moved to left/top, covers exactly this).
     */
    public static void rescaleRect(RectF rect, float horScale, float verScale) {
        // Example: a 100x50 box at (10,10), scaled by 2, becomes (10,10,210,110).
        float w = rect.width() * horScale;
        float h = rect.height() * verScale;
        rect.right = rect.left + w;
        rect.bottom = rect.top + h;
    }

    /**
     * Moves rect (without turning its sides) so that its centre is turned by degrees about
     * (centerX, centerY), clockwise on screen for a positive angle, as Matrix.postRotate.
     */
    public static void rotateRect(RectF rect, float centerX, float centerY, float degrees) {
        float x = rect.centerX();
        float y = rect.centerY();
        double radians = Math.toRadians(degrees);
        float sin = (float) Math.sin(radians);
        float cos = (float) Math.cos(radians);
        // Rotation about the centre point. With y pointing down, 90 degrees moves (10,0) about
        // (0,0) to (0,10).
        float newX = centerX + (x - centerX) * cos - (y - centerY) * sin;
        float newY = centerY + (x - centerX) * sin + (y - centerY) * cos;
        // Only the position changes; the sides stay parallel to the axes.
        rect.offset(newX - x, newY - y);
    }
}
