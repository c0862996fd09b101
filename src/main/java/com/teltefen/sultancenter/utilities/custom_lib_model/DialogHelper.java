/*
 * Shows modal, centered, untitled message dialogs with a single dismiss button, mirroring the
 * window for the stored language. Both methods follow the same steps: create the dialog, drop the
 * title, center it, inflate a layout, apply the layout direction, set the animation, fill in the
 * message and wire the button to cancel. They differ only in the layout resource they inflate.
 */
package com.teltefen.sultancenter.utilities.custom_lib_model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Objects;

public class DialogHelper {

    // Method to show a message in an alert dialog
    @SuppressLint("SetTextI18n")
    public void showMessageDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull fails at once if the dialog has no window, rather than later on the
        // attribute writes.
        WindowManager.LayoutParams wmlp = Objects.requireNonNull(dialog.getWindow()).getAttributes();

        AppPreferences appPreferences = new AppPreferences(context);

        wmlp.gravity = Gravity.CENTER;
        // The layout must provide btnBialog and tvMessage, which are looked up by id after
        // inflation.
        dialog.setContentView(R.layout.dialog_validation_layout);

        String language = appPreferences.getLanguage();
        // Only "en" and "ar" set a direction; a null, empty or other code keeps the default.
        if (language != null && !TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (language.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        // The animation style is written into the window attributes before show, so it governs
        // this dialog's enter and exit.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button btndialogueok = dialog.findViewById(R.id.btnBialog);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        // Back presses and outside taps do not dismiss the dialog, so the button is the only way
        // to close it.
        dialog.setCancelable(false);

        btndialogueok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    // to show a dialog without title
    @SuppressLint("SetTextI18n")
    public void showDialogWithoutTitle(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = Objects.requireNonNull(dialog.getWindow()).getAttributes();

        AppPreferences appPreferences = new AppPreferences(context);

        wmlp.gravity = Gravity.CENTER;
        // Same flow as showMessageDialog, but it inflates the dialogboxwithouttitle layout.
        dialog.setContentView(R.layout.dialogboxwithouttitle);

        String language = appPreferences.getLanguage();
        if (language != null && !TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (language.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button btndialogueok = dialog.findViewById(R.id.btnBialog);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        dialog.setCancelable(false);

        btndialogueok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

}
