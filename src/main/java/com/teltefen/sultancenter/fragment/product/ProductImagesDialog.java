/*
 * Shows product images as a full-screen, swipeable dialog that opens at a chosen index. showDialog
 * creates the dialog and binds its views; it must be called before anything that touches viewPager
 * or closeButton. Layout direction follows the stored language: "en" is left-to-right, "ar" is
 * right-to-left, and any other value keeps the default. The close button and the back key are the
 * only ways to dismiss it.
 */
package com.teltefen.sultancenter.fragment.product;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.productimage.ProductImagePagerAdapter;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.Objects;

public class ProductImagesDialog {
    private final Context context;
    private final AppPreferences prefs;

    private final ArrayList<String> imageUrls;
    /**
     * Set by showDialog and read by setupPager as the starting page.
     */
    private int position;
    private ViewPager viewPager;
    private Button closeButton;
    private Dialog dialog;

    private int pendingState = 0;

    public ProductImagesDialog(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        prefs = new AppPreferences(context);
        this.imageUrls = imageUrls;
    }

    /**
     * Needs setContentView to have run, or the lookups find nothing.
     */
    private void bindViews(Dialog d) {
        viewPager = d.findViewById(R.id.viewPagerImages);
        closeButton = d.findViewById(R.id.btnIvClose);
    }

    /**
     * Each call builds a new Dialog and replaces the field, so the dismiss handlers act on the
     * most recent one.
     */
    public void showDialog(int position) {
        dialog = new Dialog(context, R.style.FullScreenDialogStyle);

        // remove title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // not cancelable by back press or outside touch
        dialog.setCancelable(false);
        //assign view
        dialog.setContentView(R.layout.dialog_fragment_pdp_images);

        String lang = prefs.getLanguage();
        if (lang != null && !TextUtils.isEmpty(lang)) {
            if (lang.equals("en")) {
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (lang.equals("ar")) {
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        // Assigned before setupPager, which uses it as the pager's current item.
        this.position = position;
        bindViews(dialog);

        closeButton.setOnClickListener(this::onCloseClicked);

        setupPager();

        dialog.show();

        dialog.setOnKeyListener(this::onKey);
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses on Back. It returns true for every key, so the listener consumes all key events
     * while the dialog is shown.
     */
    private boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return true;
    }

    private void setupPager() {
        ProductImagePagerAdapter pagerAdapter = new ProductImagePagerAdapter(context, imageUrls);
        // A null list leaves the pager without an adapter, so nothing is shown; the adapter is
        // still constructed first.
        if (imageUrls != null) {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
        }
    }
}
