package cn.velnovio.grouplib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The template data (getTmpViewsV2 "data") comes encoded: Base64 of the UTF-8 JSON.
 */
public class DecodeUtil {

    /**
     * Decodes the template data to its JSON string. Throws IllegalArgumentException when data is
     * not Base64 (the caller's catch hides the wait dialog).
     */
    public static String modelDecode(String data) {
        if (data == null) {
            throw new IllegalArgumentException("no template data");
        }
        byte[] bytes = Base64.decode(data.trim(), Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
