/*
 * Decodes a standard Base64 string into bytes using java.util.Base64. Malformed input throws
 * IllegalArgumentException.
 */
package app.support;

import android.annotation.SuppressLint;

import java.util.Base64;

public class Base64Util {
    /**
     * java.util.Base64 exists on Android only from API 26, and this annotation silences the lint
     * warning about it.
     */
    @SuppressLint({"NewApi"})
    public static byte[] decode2(String str) {
        return Base64.getDecoder().decode(str);
    }
}
