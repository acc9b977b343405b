package cn.velnovio.grouplib.utils;

/**
 * Lenient conversions for the numbers the templates send as strings.
 */
public class StrongConverUtils {

    /** The float in s, or 0 when s is null, empty or not a number. */
    public static float stringToFloat(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
