package com.welmerex.lxy.elder.common;

import android.util.Base64;

/**
 * Base64 in one line, without line breaks, as the server reads keys and cipher text.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
