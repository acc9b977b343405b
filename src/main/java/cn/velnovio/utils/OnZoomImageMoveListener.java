package cn.velnovio.utils;

/**
 * Told when the user has moved the image inside a crop frame.
 */
public interface OnZoomImageMoveListener {
    /**
     * The call carries no position, only that a move happened.
     */
    void onImageMove();
}
