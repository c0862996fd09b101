/*
 * Lists loyalty purchase transactions, one row per TransactionDetailsModel, showing the date,
 * invoice number, total, points earned and store. setItems replaces the contents with a copy of
 * the given list, and addItem appends a single transaction. Each holder applies the regular Open
 * Sans face to all five text views.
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
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.TransactionDetailsModel;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    private final Context context;
    private final List<TransactionDetailsModel> items;
    private final LayoutInflater inflater;

    public TransactionAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The parameter hides the field, so this.items is the adapter's list and items is the
     * argument. The adapter's list is cleared before the argument's contents are copied in.
     */
    public void setItems(List<TransactionDetailsModel> items) {
        if (this.items != null) {
            clearItems();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * clearItems also notifies the view, and setItems notifies again once the list has been
     * refilled.
     */
    private void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.loyalty_transaction_row, parent, false);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TransactionAdapter.TransactionViewHolder holder, int position) {
        final TransactionDetailsModel transaction = items.get(position);

        holder.dateTimeView.setText(transaction.getTransDate());
        holder.invoiceView.setText(transaction.getInvoiceNumber());
        // The total is formatted with %s followed by the literal " kd", so a total of "12.500"
        // shows as "12.500 kd".
        holder.totalView.setText(String.format("%s kd", transaction.getTransTotal()));
        holder.earnedView.setText(transaction.getPointsEarned());
        holder.storeView.setText(transaction.getStoreName());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends the item to the end of the list and then rebinds every row instead of inserting only
     * the new one.
     */
    public void addItem(TransactionDetailsModel item) {
        if (items != null) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {

        final TextView dateTimeView;
        final TextView invoiceView;
        final TextView totalView;
        final TextView earnedView;
        final TextView storeView;

        /**
         * These are created per holder from assets, and only the regular face is applied to the
         * five text views.
         */
        final Typeface semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        final Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

        TransactionViewHolder(View itemView) {
            super(itemView);

            dateTimeView = itemView.findViewById(R.id.dateTimeTextView);
            dateTimeView.setTypeface(regularFont);

            invoiceView = itemView.findViewById(R.id.invoiceTextView);
            invoiceView.setTypeface(regularFont);

            totalView = itemView.findViewById(R.id.totalTextView);
            totalView.setTypeface(regularFont);

            earnedView = itemView.findViewById(R.id.earnedTextView);
            earnedView.setTypeface(regularFont);

            storeView = itemView.findViewById(R.id.storeTextView);
            storeView.setTypeface(regularFont);

        }
    }
}
