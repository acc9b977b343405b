package cn.velnovio.newmodeledit;

import android.graphics.Bitmap;
import android.view.View;

import cn.velnovio.newmodeledit.editview.view.StickerItem;

/**
 * One entry of the editor's photo strip: an editable template picture (its view and category) or
 * a free photo ("free_image", its sticker item), with the picture's path and bitmap.
 */
public class EditImageData {

    /**
     * Nothing here checks which fields are set. Either reference, the path or the bitmap may be
     * null.
     */
    private View editImageView;
    private StickerItem stickerItem;
    private String path;
    /**
     * Holds "free_image" or the template view's category. It tells which of editImageView and
     * stickerItem describes the entry.
     */
    private String type;
    private Bitmap bitmap;

    public View getEditImageView() {
        return editImageView;
    }

    public void setEditImageView(View editImageView) {
        this.editImageView = editImageView;
    }

    public StickerItem getStickerItem() {
        return stickerItem;
    }

    public void setStickerItem(StickerItem stickerItem) {
        this.stickerItem = stickerItem;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
