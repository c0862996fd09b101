/*
 * Builds a blocking loading dialog. The dialog is an untitled, centred window with a transparent
 * background and no dimming, and it holds the custom_progress_dialog layout, whose spinner is
 * tinted with the app's yellow colour. It cannot be cancelled by an outside touch or by the back
 * key, so the caller that shows it must also dismiss it.
 */
package com.teltefen.sultancenter.utilities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

import com.teltefen.sultancenter.R;

import java.util.Objects;

public class ProgressDialogFactory {

    /**
     * Constructor
     */
    public ProgressDialogFactory() {


    }


    /**
     * Method to create the Dialog object
     *
     * @param context
     * @return Dialog object
     */
    public Dialog createProgressDialog(Context context) {
        Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull throws if the dialog has no window; the centre gravity is set on the
        // window's attributes before the content is attached.
        Objects.requireNonNull(mDialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
        mDialog.setContentView(R.layout.custom_progress_dialog);
        ProgressBar progressBar =  mDialog.findViewById(R.id.progressBar);
        // SRC_IN keeps the spinner's shape and replaces its colour with the tint.
        progressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.yellow_color), PorterDuff.Mode.SRC_IN));
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        mDialog.getWindow().setDimAmount(0.0F);

        mDialog.setCancelable(false);
        // Swallow the back key so the dialog cannot be dismissed
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Back presses return true, which consumes both their down and up events; every
                // other key returns false and is handled normally.
                return isBackKey(dialogInterface, keyCode, event);
            }
        });

        return mDialog;
    }

    private static boolean isBackKey(DialogInterface mDialog, int keyCode,
                                     KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
