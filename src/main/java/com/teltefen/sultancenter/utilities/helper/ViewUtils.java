/*
 * View helpers. The two getters read the text of a TextView or EditText found by id under a view
 * and give "" when no such view exists. applyTypeface walks a view tree and sets one typeface on
 * each TextView it reaches.
 */
package com.teltefen.sultancenter.utilities.helper;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtils {
    public static String getTextViewString(View v, int id) {
        TextView textView = v.findViewById(id);
        return textView != null ? textView.getText().toString() : "";
    }

    public static String getEditTextString(View v, int id) {
        EditText editText = v.findViewById(id);
        return editText != null? editText.getText().toString(): "";
    }

    public static void applyTypeface(View view, Typeface typeface) {
        // A view that is not a ViewGroup makes the cast throw, the empty catch swallows it, and
        // the call ends without changes; recursive calls on leaf children end the same way.
        try {
            ViewGroup container = (ViewGroup) view;
            for (int propertyIndex = 0; propertyIndex < container.getChildCount(); propertyIndex++) {
                View child = container.getChildAt(propertyIndex);
                // EditText and Button extend TextView, so they get the typeface too; a TextView's
                // own children are never visited.
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setTypeface(typeface);
                }
                else
                    applyTypeface(child, typeface);
            }
        } catch (Exception ex) {
        }
    }
}
