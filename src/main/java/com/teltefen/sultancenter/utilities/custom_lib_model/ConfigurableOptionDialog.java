/*
 * Builds and shows a centered, untitled single-choice dialog whose rows are created at runtime
 * from a list of option models, then reports the tapped row's index to whichever listener the
 * constructor stored. showOptionDialog takes ConfigurableOption lists and notifies the two adapter
 * listeners. showAttributeDialog takes ConfigAttribute lists and notifies the fragment and the
 * other adapters. Both methods share the optionViews field: each call replaces it, and the row
 * click handler scans it to find the tapped row, recolor every row and cancel the dialog. Layout
 * direction and text alignment follow the language stored in AppPreferences.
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
import com.teltefen.sultancenter.data_model.product.ConfigAttribute;
import com.teltefen.sultancenter.data_model.option.ConfigurableOption;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class ConfigurableOptionDialog {
    /**
     * Listener slots. Each constructor below fills one slot and leaves the rest null, and the
     * click handlers call only the slots that are non-null.
     */
    private com.teltefen.sultancenter.fragment.product.ProductDetailFragment lListener;
    private com.teltefen.sultancenter.adapter.product2.ProductAdapter rListener;
    private com.teltefen.sultancenter.adapter.wishlist2.WishlistAdapter pListener;
    private com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter afListener;
    private com.teltefen.sultancenter.adapter.product4.ProductAdapter abListener;
    /**
     * Holds the rows of the dialog this instance showed most recently, indexed by option position.
     * The click handlers read this field rather than a local copy, so an instance should have only
     * one dialog open at a time.
     */
    private TextView[] optionViews;


    /**
     * The chosen constructor decides who hears about a selection. The wishlist and product2
     * adapters are notified only from showOptionDialog. The fragment and the substitution adapter
     * are notified only from showAttributeDialog.
     */
    public ConfigurableOptionDialog(com.teltefen.sultancenter.adapter.wishlist2.WishlistAdapter pListener) {
        this.pListener = pListener;

    }

    public ConfigurableOptionDialog(com.teltefen.sultancenter.adapter.product2.ProductAdapter rListener) {
        this.rListener = rListener;

    }

    public ConfigurableOptionDialog(com.teltefen.sultancenter.fragment.product.ProductDetailFragment lListener) {
        this.lListener = lListener;
    }


    public ConfigurableOptionDialog(com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter afListener) {
        this.afListener = afListener;
    }


    /**
     * parentPosition reaches the listener unchanged, so the caller can match the choice to its own
     * item. selectionPosition marks the row to pre-highlight; a value outside 0..size-1, such as
     * -1, highlights no row.
     */
    public void showOptionDialog(Context context, List<ConfigurableOption> options, int parentPosition, int selectionPosition) {
        Dialog dialog = new Dialog(context);
        // Title removal has to be requested before setContentView, because Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Setting gravity on the window's own attributes object centers the dialog on screen.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The layout must contain llRow, which receives the generated rows, and txtTitle. Both are
        // found only after this call inflates them.
        dialog.setContentView(R.layout.row_configurable_custom_option);

        AppPreferences appPreferences = new AppPreferences(context);
        String language = appPreferences.getLanguage();
        // Only "en" and "ar" change the window's layout direction; any other non-empty code keeps
        // the default direction.
        if (language != null && !TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (language.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        LinearLayout llRow = dialog.findViewById(R.id.llRow);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        // For Arabic, the title's paragraph direction is forced to LTR and its text is aligned to
        // the end, which is the right edge. Otherwise the direction becomes RTL only if the text
        // contains an RTL character, and the text aligns to its start.
        if (language.equals("ar")) {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_LTR);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        } else {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }
        // Both fonts are loaded from assets on every call. The semibold font styles the title and
        // the regular font styles each row.
        final Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        txtTitle.setTypeface(boldTypeface);

        // The array is sized to the option count. An empty list gives an empty array and no rows,
        // so the title keeps the layout's own text.
        optionViews = new TextView[options.size()];

        @SuppressLint("ResourceType")
        class RowClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // The loop checks every row instead of stopping at the match, so one pass turns
                // the tapped row yellow and resets every other row to black.
                for (int i = 0; i < optionViews.length; i++) {
                    // Row ids equal their indices, so a match at i means row i was tapped. For
                    // example, tapping the third of three rows matches id 2 and reports index 2.
                    if (view.getId() == optionViews[i].getId()) {
                        optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_color_yello));

                        // Set the result of select option to corresponding listener
                        if (rListener != null) {
                            // The listener receives the option index and the unchanged
                            // parentPosition.
                            rListener.onOptionSelected(i, parentPosition);
                        }
                        if (pListener != null) {
                            pListener.onOptionSelected(i, parentPosition);
                        }
                        // The loop keeps running after cancel, so the rows after the tapped one
                        // are still reset to black.
                        dialog.cancel();
                    } else {
                        optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_black_color));
                    }
                }
            }
        }

        RowClickListener rowClickListener = new RowClickListener();
        // One TextView is built per option in list order, so row i, its id and the reported index
        // all refer to options.get(i).
        for (int i = 0; i < options.size(); i++) {
            ConfigurableOption option = options.get(i);
            // The title is overwritten on every pass, so the last option's label is the one left
            // showing.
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
            // Plain indices 0..n-1 serve as view ids. They only need to be distinct within this
            // dialog for the click scan to find the right row.
            optionViews[i].setId(i);
            optionViews[i].setTextSize(12.0f);
            optionViews[i].setTypeface(regularTypeface);
            optionViews[i].setGravity(Gravity.CENTER_VERTICAL);
            optionViews[i].setBackground(ContextCompat.getDrawable(context, R.drawable.selector_grey));

            // Example: with three options and selectionPosition 1, row 1 starts yellow while rows
            // 0 and 2 start black.
            if (selectionPosition == i) {
                optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_color_yello));
            } else {
                optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_black_color));
            }

            // The row height comes from a dimension resource that is already in pixels. The row
            // spans the container's full width, and its margins are zeroed.
            int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.text_view_height);
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            param1.setMargins(0, 0, 0, 0);

            optionViews[i].setLayoutParams(param1);
            // Padding is 35 raw pixels and is not scaled by density. Because it is relative, it
            // sits at start and end and mirrors under RTL.
            optionViews[i].setPaddingRelative(35, 0, 35, 0);
            llRow.addView(optionViews[i]);
        }
        // The dialog is shown only after every row has been added, so it opens fully populated.
        dialog.show();
    }


    /**
     * This builds the same dialog as showOptionDialog, but from ConfigAttribute lists. A tap goes
     * to the fragment, the substitution adapter and abListener, never to the wishlist or product2
     * adapters.
     */
    public void showAttributeDialog(Context context, List<ConfigAttribute> options, int parentPosition, int selectionPosition) {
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
        // Calling this replaces any rows left from an earlier call on the same instance.
        optionViews = new TextView[options.size()];

        @SuppressLint("ResourceType")
        class RowClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The tapped view is matched by id against the current optionViews array. Each row
                // is either highlighted and reported, or reset to black.
                for (int i = 0; i < optionViews.length; i++) {
                    if (view.getId() == optionViews[i].getId()) {
                        optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_color_yello));

                        // Set the result of select option to corresponding listener
                        if (lListener != null) {
                            // The fragment's callback takes only the index; parentPosition is
                            // passed on only to the adapter listeners.
                            lListener.onConfigAttributeSelected(i);
                        }
                        if (afListener != null) {
                            afListener.onOptionSelected(i, parentPosition);
                        }
                        if (abListener != null) {
                            abListener.onOptionSelected(i, parentPosition);
                        }
                        // Cancelling closes the dialog after the first matching row has been
                        // reported. Each row has a distinct id, so exactly one listener round runs
                        // per tap.
                        dialog.cancel();
                    } else {
                        optionViews[i].setTextColor(ContextCompat.getColor(context, R.color.font_black_color));
                    }
                }
            }
        }

        RowClickListener rowClickListener = new RowClickListener();
        // Row i is built from options.get(i), so the index the listeners receive maps straight
        // back into the caller's list.
        for (int i = 0; i < options.size(); i++) {
            ConfigAttribute option = options.get(i);
            // Every pass replaces the title, so the last attribute's label is the one displayed.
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
            // The id doubles as the option index that the click handler reports.
            optionViews[i].setId(i);
            optionViews[i].setTextSize(12.0f);
            optionViews[i].setTypeface(regularTypeface);
            optionViews[i].setGravity(Gravity.CENTER_VERTICAL);
            optionViews[i].setBackground(ContextCompat.getDrawable(context, R.drawable.selector_grey));

            // The initial highlight comes from selectionPosition alone. Taps after that are
            // recolored by the click handler.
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
            // Relative padding swaps its start and end sides automatically when the decor view is
            // RTL.
            optionViews[i].setPaddingRelative(35, 0, 35, 0);
            llRow.addView(optionViews[i]);
        }
        dialog.show();
    }


}
