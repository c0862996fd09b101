/*
 * Holds two public static string defaults; because they are not final, any caller can reassign
 * them.
 */
package com.teltefen.sultancenter.utilities.custom_lib_model;

public class Constants {
    public static String emptyValue = "";
    public static String defaultValue = "1";
}
