/*
 * Lists loyalty redemptions, one row per RedeemModel, showing its date, type title, description
 * and store name. setItems replaces the whole list with a copy of the given items. addItem appends
 * one item and refreshes every row. Each holder looks up its four text views once and applies the
 * regular Open Sans face to all of them.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_redeem_model.RedeemModel;

import java.util.ArrayList;
import java.util.List;

public class RedeemAdapter extends RecyclerView.Adapter<RedeemAdapter.RedeemViewHolder> {

    private final Context context;
    private final List<RedeemModel> redeemItems;
    private final LayoutInflater inflater;

    public RedeemAdapter(Context context) {
        this.context = context;
        this.redeemItems = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Empties and then refills the list created in the constructor. Items therefore appear in the
     * order given, and a null argument makes addAll throw.
     */
    public void setItems(List<RedeemModel> items) {
        if (redeemItems != null) {
            clearItems();
            redeemItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    private void clearItems() {
        if (redeemItems != null) {
            redeemItems.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public RedeemAdapter.RedeemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.loyalty_redeem_row, parent, false);
        return new RedeemAdapter.RedeemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RedeemAdapter.RedeemViewHolder holder, int position) {
        // Binding only copies text from the model, so a recycled holder shows nothing left over
        // from an earlier row.
        final RedeemModel redeem = redeemItems.get(position);

        holder.dateView.setText(redeem.getRedeemDate());
        holder.typeView.setText(redeem.getTypeTitle());
        holder.descView.setText(redeem.getDescription());
        holder.storeView.setText(redeem.getStoreName());
    }

    @Override
    public int getItemCount() {
        return redeemItems.size();
    }

    /**
     * Appends the item to the end of the list and then rebinds every row, not only the new one.
     */
    public void addItem(RedeemModel item) {
        if (redeemItems != null) {
            redeemItems.add(item);
            notifyDataSetChanged();
        }
    }

    class RedeemViewHolder extends RecyclerView.ViewHolder {

        final TextView dateView;
        final TextView typeView;
        final TextView descView;
        final TextView storeView;

        /**
         * The typefaces are created from assets for each holder, and only the regular face is
         * used.
         */
        final Typeface semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        final Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

        RedeemViewHolder(View itemView) {
            super(itemView);

            typeView = itemView.findViewById(R.id.typeTextView);
            typeView.setTypeface(regularFont);

            descView = itemView.findViewById(R.id.descTextView);
            descView.setTypeface(regularFont);

            dateView = itemView.findViewById(R.id.dateTextView);
            dateView.setTypeface(regularFont);

            storeView = itemView.findViewById(R.id.storeTextView);
            storeView.setTypeface(regularFont);
        }
    }
}
