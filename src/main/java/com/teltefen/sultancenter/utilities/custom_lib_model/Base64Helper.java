/*
 * Encodes a string's UTF-8 bytes as Base64 on a single line, because NO_WRAP suppresses line
 * breaks.
 */
package com.teltefen.sultancenter.utilities.custom_lib_model;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Helper {
    public static String encodeBase64(String input) {
        byte[] encodeValue = input.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(encodeValue, Base64.NO_WRAP);
    }
}
