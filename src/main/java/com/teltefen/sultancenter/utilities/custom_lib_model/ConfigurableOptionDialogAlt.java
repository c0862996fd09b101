/*
 * Shows a centered, untitled single-choice dialog built at runtime from either SimpleOption or
 * CustomOption lists, and reports the tapped row's index back to the listener chosen at
 * construction. showOptionDialog notifies the product2 and wishlist adapters. showAttributeDialog
 * notifies the product detail fragment and the remaining adapters. Each call rebuilds the shared
 * optionViews array. Each row's id is its index, and the click handler uses that id to find the
 * tapped row, recolor all rows and cancel the dialog. Direction and alignment follow the language
 * saved in AppPreferences.
 */
package com.teltefen.sultancenter.utilities.custom_lib_model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.product.CustomOption;
import com.teltefen.sultancenter.data_model.option.SimpleOption;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class ConfigurableOptionDialogAlt {

    /**
     * Only one slot is set per constructor below, and the others stay null. The click handlers
     * skip null slots, so only the bound caller is called back.
     */
    private com.teltefen.sultancenter.fragment.product.ProductDetailFragment lListener;
    private com.teltefen.sultancenter.adapter.product2.ProductAdapter rListener;
    private com.teltefen.sultancenter.adapter.wishlist2.WishlistAdapter pListener;
    private com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter afListener;
    private com.teltefen.sultancenter.adapter.product4.ProductAdapter abListener;
    /**
     * This field is shared by both show methods and replaced on every call. Click handlers read it
     * directly, so keep at most one dialog per instance open at a time.
     */
    private TextView[] optionViews;


    /**
     * Constructing with the wishlist or product2 adapter routes selections from showOptionDialog.
     * Constructing with the fragment or substitution adapter routes selections from
     * showAttributeDialog.
     */
    public ConfigurableOptionDialogAlt(com.teltefen.sultancenter.adapter.wishlist2.WishlistAdapter pListener) {
        this.pListener = pListener;

    }

    public ConfigurableOptionDialogAlt(com.teltefen.sultancenter.adapter.product2.ProductAdapter rListener) {
        this.rListener = rListener;

    }

    public ConfigurableOptionDialogAlt(com.teltefen.sultancenter.fragment.product.ProductDetailFragment lListener) {
        this.lListener = lListener;
    }


    public ConfigurableOptionDialogAlt(com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter afListener) {
        this.afListener = afListener;
    }


    /**
     * parentPosition is handed to the listener untouched alongside the chosen index.
     * selectionPosition pre-highlights one row, and a value outside 0..size-1 leaves every row
     * black.
     */
    public void showOptionDialog(Context context, List<SimpleOption> options, int parentPosition, int selectionPosition) {
        Dialog dialog = new Dialog(context);
        // This has to come before setContentView; Android refuses window feature requests after
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Inflation must happen before the findViewById calls for llRow and txtTitle, otherwise
        // the lookups find nothing.
        dialog.setContentView(R.layout.row_configurable_custom_option);

        AppPreferences appPreferences = new AppPreferences(context);
        String language = appPreferences.getLanguage();
        // Only the codes "en" and "ar" set an explicit direction; other non-empty codes leave the
        // window's default.
        if (language != null && !TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (language.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        LinearLayout llRow = dialog.findViewById(R.id.llRow);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        // With "ar", the title is laid out as LTR text aligned to its end, the right edge.
        // Otherwise its direction is RTL only if it contains RTL characters, and it aligns to its
        // start.
        if (language.equals("ar")) {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_LTR);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        } else {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        // Both typefaces are read from assets afresh on each call. The semibold face goes on the
        // title and the regular face goes on the rows.
        final Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        txtTitle.setTypeface(boldTypeface);

        // The array has one slot per option. With zero options nothing is added to llRow, and the
        // dialog shows an empty list.
        optionViews = new TextView[options.size()];

        @SuppressLint("ResourceType")
        class RowClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Every row is visited, so one pass both highlights the tapped row and resets all
                // other rows to black.
                for (int i = 0; i < optionViews.length; i++) {
                    // Because each row's id equals its index, the matching i is the tapped option.
                    // For example, a tap on the first row gives id 0 and reports index 0.
                    if (view.getId() == optionViews[i].getId()) {
                        optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_color_yello));

                        // Set the result of select option to corresponding listener
                        if (rListener != null) {
                            // The chosen index and the caller's parentPosition are forwarded
                            // together.
                            rListener.onOptionSelected(i, parentPosition);
                        }
                        if (pListener != null) {
                            pListener.onOptionSelected(i, parentPosition);
                        }
                        // The loop continues after cancel, so rows after the tapped one are still
                        // reset.
                        dialog.cancel();
                    } else {
                        optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_black_color));
                    }
                }
            }
        }

        RowClickListener rowClickListener = new RowClickListener();
        // Rows are created in list order, so row position, view id and reported index always
        // match.
        for (int i = 0; i < options.size(); i++) {
            SimpleOption option = options.get(i);
            // Each option overwrites the title, so the last option's label is what shows.
            txtTitle.setText(option.getLabel());
            optionViews[i] = new TextView(context);
            if (language.equals("ar")) {
                optionViews[i].setTextDirection(View.TEXT_DIRECTION_LTR);
                optionViews[i].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else {
                optionViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                optionViews[i].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }

            optionViews[i].setText(option.getDataLabel());
            optionViews[i].setOnClickListener(rowClickListener);
            // Indices 0..n-1 are used as ids. Distinct ids within this dialog are all the click
            // scan relies on.
            optionViews[i].setId(i);
            optionViews[i].setTextSize(12.0f);
            optionViews[i].setTypeface(regularTypeface);
            optionViews[i].setGravity(Gravity.CENTER_VERTICAL);
            optionViews[i].setBackground(ContextCompat.getDrawable(context, R.drawable.selector_grey));

            // Example: with four options and selectionPosition 3, only the last row starts yellow.
            if (selectionPosition == i) {
                optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_color_yello));
            } else {
                optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_black_color));
            }

            // The height is read in pixels from a dimension resource, and the width fills the
            // container.
            int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.text_view_height);
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            param1.setMargins(0, 0, 0, 0);

            optionViews[i].setLayoutParams(param1);
            // The 35-pixel padding is raw and not density scaled. As relative padding, it flips
            // sides under RTL.
            optionViews[i].setPaddingRelative(35, 0, 35, 0);
            llRow.addView(optionViews[i]);
        }
        // The dialog appears only once all rows are in place.
        dialog.show();
    }


    /**
     * This works like showOptionDialog, but for CustomOption lists. Selections go to the fragment,
     * the substitution adapter and abListener instead of the wishlist and product2 adapters.
     */
    public void showAttributeDialog(Context context, List<CustomOption> options, int parentPosition, int selectionPosition) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.row_configurable_custom_option);

        AppPreferences appPreferences = new AppPreferences(context);
        String language = appPreferences.getLanguage();
        if (language != null && !TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (language.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        LinearLayout llRow = dialog.findViewById(R.id.llRow);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        if (language.equals("ar")) {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_LTR);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        } else {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        final Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        txtTitle.setTypeface(boldTypeface);
        // This discards the rows of any earlier dialog shown by this instance.
        optionViews = new TextView[options.size()];

        @SuppressLint("ResourceType")
        class RowClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The scan matches the clicked view's id against the current rows, highlighting
                // the match and blackening every other row.
                for (int i = 0; i < optionViews.length; i++) {
                    if (view.getId() == optionViews[i].getId()) {
                        optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_color_yello));

                        // Set the result of select option to corresponding listener
                        if (lListener != null) {
                            // Only the index reaches the fragment; the adapters also receive
                            // parentPosition.
                            lListener.onCustomOptionSelected(i);
                        }
                        if (afListener != null) {
                            afListener.onOptionSelected(i, parentPosition);
                        }
                        if (abListener != null) {
                            abListener.onOptionSelected(i, parentPosition);
                        }
                        // The dialog closes right after the matching row is reported. Ids are
                        // distinct, so each tap yields a single report.
                        dialog.cancel();
                    } else {
                        optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_black_color));
                    }
                }
            }
        }

        RowClickListener rowClickListener = new RowClickListener();
        // Row i is always built from options.get(i), so the reported index maps straight back into
        // the caller's list.
        for (int i = 0; i < options.size(); i++) {
            CustomOption option = options.get(i);
            // The title ends up showing the label of the final option.
            txtTitle.setText(option.getLabel());
            optionViews[i] = new TextView(context);
            if (language.equals("ar")) {
                optionViews[i].setTextDirection(View.TEXT_DIRECTION_LTR);
                optionViews[i].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else {
                optionViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                optionViews[i].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }

            optionViews[i].setText(option.getDataLabel());
            optionViews[i].setOnClickListener(rowClickListener);
            // This id is the value the click handler turns back into the reported index.
            optionViews[i].setId(i);
            optionViews[i].setTextSize(12.0f);
            optionViews[i].setTypeface(regularTypeface);
            optionViews[i].setGravity(Gravity.CENTER_VERTICAL);
            optionViews[i].setBackground(ContextCompat.getDrawable(context, R.drawable.selector_grey));

            // Only the starting color depends on selectionPosition. Later taps are recolored by
            // the click handler.
            if (selectionPosition == i) {
                optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_color_yello));
            } else {
                optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_black_color));
            }

            int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.text_view_height);
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            param1.setMargins(0, 0, 0, 0);

            optionViews[i].setLayoutParams(param1);
            // Relative padding mirrors automatically when the window layout is RTL.
            optionViews[i].setPaddingRelative(35, 0, 35, 0);
            llRow.addView(optionViews[i]);
        }
        dialog.show();
    }
}
