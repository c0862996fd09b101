package com.teltefen.sultancenter.utilities.custom_lib_model;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.teltefen.sultancenter.MainActivity;

public class FontManager {
    /**
     * Created eagerly when the class is first used, which loads both fonts then.
     */
    private static final FontManager instance = new FontManager();
    /**
     * MainActivity.instance must be set before first use. A failure during class initialization
     * leaves this class unusable for the rest of the process.
     */
    private final Typeface boldTypeface = Typeface.createFromAsset(MainActivity.instance.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
    private final Typeface regularTypeface = Typeface.createFromAsset(MainActivity.instance.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

    public static FontManager getInstance() {
        return instance;
    }

    private FontManager() {
    }

    public void applyBold(Button button) {
        button.setTypeface(boldTypeface);
    }

    public void applyBold(TextView textView) {
        textView.setTypeface(boldTypeface);
    }

    public void applyRegular(TextView textView) {
        textView.setTypeface(regularTypeface);
    }

}
