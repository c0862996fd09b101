package com.teltefen.sultancenter.a.api;

/**
 * Callers may pass any string; nothing is written anywhere.
 */
public class Logger {

    // Log output is discarded.
    public static void log(String s) {
    }
}
