/*
 * Shows loyalty partners as a grid of equal-width cells in which only one partner is marked
 * selected at a time. setPartners copies the given models into the adapter's own list, and
 * onBindViewHolder colours each cell by its model's selected flag. Tapping a cell clears every
 * flag, sets the tapped one, redraws all rows and passes that partner's image list to the
 * OnPartnerClickListener. Cell widths come from the display width in onCreateViewHolder. Cell
 * margins depend on the saved language and on whether the row is the last one.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.partner.LoyaltyPartnerModel;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.PartnerViewHolder> {

    /**
     * Number of cells that share the screen width; onCreateViewHolder divides the usable width by
     * it.
     */
    private final int columns = 2;

    private final Context context;
    private final List<LoyaltyPartnerModel> partners;
    private final LayoutInflater inflater;
    private final OnPartnerClickListener listener;
    private final AppPreferences preferences;

    public PartnerAdapter(Context context, OnPartnerClickListener listener) {
        this.context = context;
        this.partners = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        preferences = new AppPreferences(context);
    }

    /**
     * Empties the owned list and then copies the new partners into it, so later changes to the
     * caller's list do not reach the adapter. The list is created in the constructor, so the null
     * check passes; a null argument makes addAll throw.
     */
    public void setPartners(List<LoyaltyPartnerModel> allpartners) {
        if (partners != null) {
            clearPartners();
            partners.addAll(allpartners);
            notifyDataSetChanged();
        }
    }

    private void clearPartners() {
        if (partners != null) {
            partners.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public PartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.loyalty_partner_row, parent, false);

        // Split the screen width, less 18dp of spacing, between the columns
        int screenWidth = pxToDp(getScreenWidth()) - (3 * 6);
        itemView.getLayoutParams().width = dpToPx(screenWidth) / columns;
        return new PartnerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PartnerViewHolder holder, final int position) {
        final LoyaltyPartnerModel partner = partners.get(position);

        holder.titleView.setText(partner.getTitle());

        // The selected flag stored on the model decides the colours, so a recycled holder is
        // always repainted for its current partner.
        if (partner.getSelected()) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.green_cart));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.background_white));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.background_white));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.headings_text_color));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every flag is cleared before the tapped partner is set, which keeps selection to
                // a single partner. The full notify then repaints the cell that was selected
                // before. The position used is the one captured when the row was bound.
                deselectAll();
                partners.get(position).setSelected(true);
                notifyDataSetChanged();
                listener.onClick(partner.getImages());
            }
        });

        // Index of the last row, or 0 when the list is empty.
        int itemsCount = this.partners.size() != 0 ? this.partners.size() - 1 : 0;
        // For "ar", rows other than the last drop their left margin and rows in other languages
        // drop their right margin, so neighbouring cells do not double the 2-pixel gap. The last
        // row keeps all four margins.
        if (preferences.getLanguage() != null && preferences.getLanguage().equals("ar")) {
            if (position != itemsCount)
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(0, 2, 2, 2);
            else {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(2, 2, 2, 2);
            }
        } else {
            if (position != itemsCount) {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(2, 2, 0, 2);
            } else
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(2, 2, 2, 2);
        }

    }

    private void deselectAll() {
        if (partners != null) {
            for (LoyaltyPartnerModel partner : partners) {
                partner.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the width of the default display in pixels.
     */
    private int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    private int dpToPx(int dp) {
        // Converts using a factor of xdpi / 160 (DENSITY_DEFAULT). With an xdpi of 320, 10dp
        // becomes 20px. pxToDp divides by the same factor, so the two methods invert each other
        // apart from rounding.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private int pxToDp(int px) {
        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    class PartnerViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout container;
        final TextView titleView;

        /**
         * Both typefaces are loaded from assets each time a holder is created, and only the
         * regular one is applied.
         */
        final Typeface semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        final Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

        PartnerViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.linearLayout);
            titleView = itemView.findViewById(R.id.partnerTitleTextView);

            titleView.setTypeface(regularFont);
        }
    }

    /**
     * Receives the image URLs of the partner that was just tapped.
     */
    public interface OnPartnerClickListener {
        void onClick(List<String> images);
    }
}
