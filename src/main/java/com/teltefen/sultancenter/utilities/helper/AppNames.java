package com.teltefen.sultancenter.utilities.helper;

import android.content.Context;

import com.teltefen.sultancenter.R;

/**
 * This class contains utility methods that are used to get string resources
 */
public class AppNames {
    /**
     * Looked up on each call, so the result follows the context's current resource configuration.
     */
    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }
}
