/*
 * Shared static strings and an int code of 0; the fields are public and non-final, and the default
 * timeout is held as the string "10000".
 */
package com.teltefen.sultancenter.utilities.helper;

public class Constants {
    public static int defaultCode = 0;
    public static String PUSH_NOTIFICATION_KEY = "push_notification";
    public static String IS_SET_KEY = "is_seted";
    public static String DEFAULT_TIMEOUT = "10000";
    public static String MULTI_SEARCH_KEYWORD_KEY = "MULTI_SEARCH_KEYWORD";
    public static String NOTES_KEY = "NOTES";
    public static String LANGUAGE_KEY = "LANGUAGE";

}
