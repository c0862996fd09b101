// Stand-in for com.mukesh.OtpView (the OTP entry view library is not served by any registry
// here): only what the loyalty registration and profile screens call (setText, getText,
// setTypeface, all inherited from the text field), written from those callers.
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A one-line field for the numeric code sent by SMS: digits only, at most ITEM_COUNT of them.
 */
public class OtpView extends AppCompatEditText {
    public static final int ITEM_COUNT = 4;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        setSingleLine(true);
        setLetterSpacing(0.5f);
    }
}
