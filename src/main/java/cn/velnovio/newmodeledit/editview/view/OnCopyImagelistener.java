/*
 * Callback that receives the new StickerItem after a sticker is duplicated.
 */
package cn.velnovio.newmodeledit.editview.view;

/**
 * 贴图复制回调：StickerView 复制出新的贴图后调用
 */
public interface OnCopyImagelistener {
    void onCopyClick(StickerItem stickerItem);
}
