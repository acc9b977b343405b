package cn.velnovio.dataitem;

/**
 * The text size of one template text view. NewModelLayout keeps a list of them but reads no member.
 */
public class TextSizeData {
}
