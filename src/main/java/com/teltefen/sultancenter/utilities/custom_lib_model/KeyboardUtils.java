/*
 * Hides the soft keyboard, either for a whole Activity window or for the window that holds a given
 * view.
 */
package com.teltefen.sultancenter.utilities.custom_lib_model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    // Method to hide keyboard
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        assert imm != null;
        // The decor root's token identifies the Activity's window, so this works whichever view
        // has focus. Flag 0 hides the keyboard even if it was shown explicitly.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, View view) {
        // A null context makes this a silent no-op.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            assert imm != null;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
