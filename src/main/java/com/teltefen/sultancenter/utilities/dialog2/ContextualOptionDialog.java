/*
 * Shows the same kind of centred option dialog as the attribute dialog, but for a list of
 * attribute values. One row is built per value and the row at selectedPos starts highlighted. A
 * tap forwards the tapped index and parentPos to the grid or list adapter supplied at
 * construction, then closes the dialog. Unlike the attribute dialog, the context and the row array
 * live in fields. A later show call on the same instance therefore replaces what an earlier
 * dialog's click handler reads.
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
import com.teltefen.sultancenter.data_model.category.ProductAttributeValue;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

/**
 * Show Attribute Options
 */
public class ContextualOptionDialog<T> {

    /**
     * Non-null only when the constructor got a ProductGridAdapter; with any other argument type
     * both adapter fields stay null and taps only recolour and cancel.
     */
    private ProductGridAdapter listener;
    private ProductListAdapter callback;
    private TextView[] optionViews;
    /**
     * Overwritten by every show call and read by the click handler for colours, so handlers from
     * an earlier dialog on this instance resolve resources through the newest context.
     */
    private Context context;

    public ContextualOptionDialog(T listener) {

        if (listener instanceof ProductGridAdapter) {
            this.listener = (ProductGridAdapter) listener;
        } else if (listener instanceof ProductListAdapter) {
            this.callback = (ProductListAdapter) listener;
        }
    }

    /**
     * options must be non-null; parentPos is passed through unchanged to the adapter so it can
     * tell which product the chosen value belongs to.
     */
    public void show(Context ctx, List<ProductAttributeValue> options, int parentPos, int selectedPos) {
        this.context = ctx;

        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.row_configurable_custom_option);

        AppPreferences appPreferences = new AppPreferences(this.context);
        String lanCode = appPreferences.getLanguage();

        // Only "en" and "ar" change the window's layout direction; an empty code leaves it as the
        // system default.
        if (lanCode != null && !TextUtils.isEmpty(lanCode)) {
            if (lanCode.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (lanCode.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        LinearLayout llRow = dialog.findViewById(R.id.llRow);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        // For "ar" the title text runs left-to-right but sits at the end edge; otherwise direction
        // is taken from any right-to-left text and alignment is the start edge.
        if (lanCode.equals("ar")) {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_LTR);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        } else {
            txtTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }


        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        Typeface fontMediumTxt = Typeface.createFromAsset(this.context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        txtTitle.setTypeface(font);

        // Replaces the array from any previous call, so an older dialog's handler would loop over
        // these new rows.
        optionViews = new TextView[options.size()];
        // The single listener matches the tapped view's id against each row's id, which equals its
        // index.
        class LabelCLicked implements View.OnClickListener {

            @Override
            public void onClick(View clickedView) {

                // Tapping row 2 of four turns rows 0, 1 and 3 black and row 2 yellow, sends (2,
                // parentPos) to the adapter, and cancels the dialog. The loop then still recolours
                // row 3.
                for (int i = 0; i < optionViews.length; i++) {
                    if (clickedView.getId() == optionViews[i].getId()) {

                        optionViews[i].setTextColor(context.getResources().getColor(R.color.font_color_yello));
                        // The grid adapter gets markItemQuantity, the list adapter
                        // updateItemQuantity; the grid adapter wins if both were somehow set.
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

            ProductAttributeValue po = options.get(c);
            // Each pass overwrites the title, leaving the last value's label shown; an empty list
            // leaves the layout's title text.
            txtTitle.setText(po.getLabel());

            optionViews[c] = new TextView(this.context);
            if (lanCode.equals("ar")) {
                optionViews[c].setTextDirection(View.TEXT_DIRECTION_LTR);
                optionViews[c].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else {
                optionViews[c].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                optionViews[c].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
            optionViews[c].setText(po.getDataLabel());
            optionViews[c].setOnClickListener(labelCLicked);
            // Ids 0..n-1 are what the click handler compares against, so they must stay equal to
            // the array index.
            optionViews[c].setId(c);
            optionViews[c].setTextSize(12);
            optionViews[c].setTypeface(fontMediumTxt);
            optionViews[c].setGravity(Gravity.CENTER_VERTICAL);
            optionViews[c].setBackground(this.context.getResources().getDrawable(R.drawable.selector_grey));

            // Matches the handler's yellow for the selected row and black for the rest.
            if (selectedPos == c) {
                optionViews[c].setTextColor(this.context.getResources().getColor(R.color.font_color_yello));
            } else {
                optionViews[c].setTextColor(this.context.getResources().getColor(R.color.font_black_color));
            }

            // Row height comes from the text_view_height dimension in pixels; width fills the
            // parent.
            int h = (int) this.context.getResources().getDimensionPixelSize(R.dimen.text_view_height);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));

            param.setMargins(0, 0, 0, 0);


            optionViews[c].setLayoutParams(param);
            // Padding of 35 raw pixels on the start and end sides, swapped in right-to-left
            // layouts.
            optionViews[c].setPaddingRelative(35, 0, 35, 0);
            llRow.addView(optionViews[c]);
        }
        dialog.show();

    }
}
