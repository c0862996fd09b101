/*
 * Builds and shows a centred, title-less dialog with one tappable text row per attribute option.
 * The row at selectedPos starts highlighted. A tap reports the row index and parentPos to
 * whichever product adapter was given to the constructor, then closes the dialog. The stored
 * language code sets the layout and text direction. Each show call rebuilds the optionViews array,
 * so the click handler always walks the rows of the latest call.
 */
package com.teltefen.sultancenter.utilities.dialog2;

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

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.product3.ProductGridAdapter;
import com.teltefen.sultancenter.adapter.product3.ProductListAdapter;
import com.teltefen.sultancenter.data_model.category.ProductAttribute;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

/**
 * Shows attribute options
 */
public class ConfigurableOptionDialog<T> {


    /**
     * Set only when the constructor argument is a ProductGridAdapter; at most one of this and
     * callback is non-null, and if neither type matches both stay null, so a tap only recolours
     * rows and closes the dialog.
     */
    private ProductGridAdapter listener;
    private ProductListAdapter callback;
    private TextView[] optionViews;

    /**
     * T has no bound, so the adapter kind is found at run time with instanceof, checking the grid
     * adapter first.
     */
    public ConfigurableOptionDialog(T listener) {

        if (listener instanceof ProductGridAdapter) {
            this.listener = (ProductGridAdapter) listener;
        } else if (listener instanceof ProductListAdapter) {
            this.callback = (ProductListAdapter) listener;
        }

    }


    /**
     * options must be non-null; a selectedPos outside 0..options.size()-1, such as -1, just leaves
     * every row black at first.
     */
    public void show(Context context, List<ProductAttribute> options, int parentPos, int selectedPos) {


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.row_configurable_custom_option);

        // Layout direction is forced only for "en" (left-to-right) and "ar" (right-to-left); any
        // other or empty code keeps the window's default direction.
        AppPreferences appPreferences = new AppPreferences(context);
        String lanCode = appPreferences.getLanguage();

        if (lanCode != null && !TextUtils.isEmpty(lanCode)) {
            if (lanCode.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (lanCode.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        LinearLayout llRow = dialog.findViewById(R.id.llRow);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        // For "ar" the title is laid out left-to-right but aligned to its end edge; for every
        // other code the direction follows any right-to-left characters and alignment is the start
        // edge.
        if (lanCode.equals("ar")) {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_LTR);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        } else {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }


        // Both typefaces are loaded from assets on every show call: semibold for the title,
        // regular for the option rows.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        Typeface fontMediumTxt = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        txtTitle.setTypeface(font);


        // Array index equals position in options, which is also the index passed to the adapter on
        // a tap.
        optionViews = new TextView[options.size()];

        // One shared listener serves every row and finds the tapped row by comparing view ids,
        // which are set to the row index below.
        class LabelCLicked implements View.OnClickListener {

            @Override
            public void onClick(View clickedView) {

                // Every row is visited. Example: with three rows and row 1 tapped, row 0 goes
                // black, row 1 goes yellow, the adapter gets (1, parentPos), and the dialog is
                // cancelled. The loop still continues and turns row 2 black.
                for (int i = 0; i < optionViews.length; i++) {
                    if (clickedView.getId() == optionViews[i].getId()) {

                        optionViews[i].setTextColor(context.getResources().getColor(R.color.font_color_yello));

                        // The grid adapter receives markItemQuantity and the list adapter
                        // updateItemQuantity, both with the option index and parentPos.
                        if (listener != null) {
                            listener.markItemQuantity(i, parentPos);
                        } else if (callback != null) {
                            callback.updateItemQuantity(i, parentPos);
                        }

                        dialog.cancel();
                    } else {
                        optionViews[i].setTextColor(context.getResources().getColor(R.color.font_black_color));
                    }

                }

            }
        }

        LabelCLicked labelCLicked = new LabelCLicked();
        for (int c = 0; c < options.size(); c++) {

            ProductAttribute po = options.get(c);
            // The title is overwritten for each option, so it ends up showing the last option's
            // label; with an empty list it keeps the layout's own text.
            txtTitle.setText(po.getLabel());

            optionViews[c] = new TextView(context);
            if (lanCode.equals("ar")) {
                optionViews[c].setTextDirection(View.TEXT_DIRECTION_LTR);
                optionViews[c].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else {
                optionViews[c].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                optionViews[c].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
            optionViews[c].setText(po.getDataLabel());
            optionViews[c].setOnClickListener(labelCLicked);
            // Ids are the plain indexes 0..n-1, which the handler's comparison needs to be
            // distinct among these rows.
            optionViews[c].setId(c);
            optionViews[c].setTextSize(12);
            optionViews[c].setTypeface(fontMediumTxt);
            optionViews[c].setGravity(Gravity.CENTER_VERTICAL);
            optionViews[c].setBackground(context.getResources().getDrawable(R.drawable.selector_grey));

            // The initial highlight uses the same two colours the click handler applies.
            if (selectedPos == c) {
                optionViews[c].setTextColor(context.getResources().getColor(R.color.font_color_yello));
            } else {
                optionViews[c].setTextColor(context.getResources().getColor(R.color.font_black_color));
            }

            // Each row is full width and exactly text_view_height pixels tall, with no margins.
            int h = (int) context.getResources().getDimensionPixelSize(R.dimen.text_view_height);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));

            param.setMargins(0, 0, 0, 0);


            optionViews[c].setLayoutParams(param);
            // Start and end padding is 35 raw pixels, not density-scaled, and swaps sides in
            // right-to-left layouts because it is relative.
            optionViews[c].setPaddingRelative(35, 0, 35, 0);
            llRow.addView(optionViews[c]);
        }
        dialog.show();
    }

}
