package cn.velnovio.tool.ninecut;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts an image into a grid of equal pieces, for posting as a picture wall.
 */
public class ImageSplitter {

    /**
     * Returns columns x rows pieces in row-major order, all the same size: width / columns by
     * height / rows. The few pixels a division leaves over (fewer than columns or rows) are
     * dropped at the right and bottom edges, so the pieces line up as equal tiles. A null bitmap
     * or a count below 1 gives an empty list.
     */
    public static List<ImagePiece> split(Bitmap bitmap, int columns, int rows) {
        List<ImagePiece> pieces = new ArrayList<>();
        if (bitmap == null || columns < 1 || rows < 1) {
            return pieces;
        }
        // The division truncates. For example, a 1000x999 image cut 3x3 gives 333x333 pieces, and
        // the last pixel column is dropped.
        int pieceWidth = bitmap.getWidth() / columns;
        int pieceHeight = bitmap.getHeight() / rows;
        // An image smaller than the grid would give zero-sized pieces, which createBitmap rejects,
        // so nothing is returned.
        if (pieceWidth < 1 || pieceHeight < 1) {
            return pieces;
        }
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                Bitmap piece = Bitmap.createBitmap(bitmap, column * pieceWidth, row * pieceHeight,
                        pieceWidth, pieceHeight);
                // With 3 columns, row 1 column 2 becomes index 5.
                pieces.add(new ImagePiece(row * columns + column, piece));
            }
        }
        return pieces;
    }
}
