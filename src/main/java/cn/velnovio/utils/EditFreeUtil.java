package cn.velnovio.utils;

/**
 * Text helpers for the free text stickers.
 */
public class EditFreeUtil {

    /** The longest of the lines (the first one on a tie), "" when there are none. */
    public static String longestText(String[] lines) {
        String longest = "";
        if (lines == null) {
            return longest;
        }
        for (String line : lines) {
            // Null entries are skipped. Length counts UTF-16 chars, not display width.
            if (line != null && line.length() > longest.length()) {
                longest = line;
            }
        }
        return longest;
    }
}
