package cn.velnovio.dataitem;

/**
 * The text size of one template text view, kept with the view's index to find sizes used twice.
 */
public class TextSizeData {

    private int index;
    private int text_size;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getText_size() {
        return text_size;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }
}
