/*
 * Encodes a string's UTF-8 bytes as Base64 on one line, since NO_WRAP leaves out line breaks.
 */
package com.teltefen.sultancenter.utilities.filter;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Encoder {
    public static String encode(String inputValue) {
        byte[] data = inputValue.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
