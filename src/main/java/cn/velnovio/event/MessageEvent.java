package cn.velnovio.event;

import java.util.List;

import cn.velnovio.tool.ninecut.ImagePiece;

/**
 * EventBus event. Type 1100 carries the pieces of a nine-cut to ShowCutImageActivity.
 */
public class MessageEvent {

    private int type;
    private List<ImagePiece> imagePieces;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ImagePiece> getImagePieces() {
        return imagePieces;
    }

    public void setImagePieces(List<ImagePiece> imagePieces) {
        this.imagePieces = imagePieces;
    }
}
