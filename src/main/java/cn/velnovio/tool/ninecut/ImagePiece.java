package cn.velnovio.tool.ninecut;

import android.graphics.Bitmap;

/**
 * One piece of a split image and its place in row-major order (0 is the top left).
 */
public class ImagePiece {
    private int index;
    private Bitmap bitmap;

    /**
     * The splitter sets index to row * columns + column; the bitmap is stored as given.
     */
    public ImagePiece(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
