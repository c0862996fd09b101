/*
 * Text checks: isNotBlank is false for null or whitespace-only text, and isNotValidLength is true
 * unless the text is non-null with 8, 9 or 10 characters.
 */
package com.teltefen.sultancenter.utilities.helper;

public class StringUtils {
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isNotValidLength(String text) {
        boolean isValid = (text != null)&&(text != "")&&(text.length() == 8||text.length() == 9||text.length() == 10);
        return !isValid;
    }
}
