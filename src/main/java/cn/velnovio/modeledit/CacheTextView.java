package cn.velnovio.modeledit;

import cn.velnovio.newmodeledit.editview.view.StickerItem;
import cn.velnovio.newmodeledit.editview.view.StickerView;

/**
 * 文字编辑期间缓存正在编辑的贴图和它所在的 StickerView，供 TextSelectActivity 实时修改；
 * 编辑结束后由 NewEditActivity 置空。
 */
public class CacheTextView {
    /**
     * Static strong references keep the views reachable until they are set to null.
     */
    public static StickerItem sStickerItem;
    public static StickerView sStickerView;
}
