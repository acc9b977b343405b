package com.xinlan.imageeditlibrary.editimage.model;

/**
 * 贴图分类（stickers 目录下的一组贴图）。AdjustFragment 只持有它的列表，不读写成员。
 */
public class StickerBean {
}
