/*
 * Lists payment methods as radio buttons and reports the chosen method's order code to a listener.
 * setItems copies the given methods into an adapter-owned list. Each bind checks a button from its
 * item's selected flag. A tap unchecks the previously checked button, clears every item's flag,
 * flags the tapped item and calls the listener. Selection state is therefore kept in two places
 * that must agree: the items' flags and selectedButton.
 */
package com.teltefen.sultancenter.adapter.paymentmethod;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.payment.PaymentMethodResponse;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<PaymentMethodResponse> items;
    private final PaymentMethodListener listener;
    /**
     * The checked button: the last one tapped, or the pre-chosen one when bound. It is unchecked
     * when another is tapped, so only one looks checked.
     */
    private RadioButton selectedButton = null;

    private final Typeface semiboldTypeface;

    public PaymentMethodAdapter(Activity activity, PaymentMethodListener listener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The adapter owns this list; setItems copies elements into it, so later changes to the
        // caller's list do not show until setItems is called again.
        items = new ArrayList<>();
        this.listener = listener;
        semiboldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((PaymentMethodViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    public void setItems(List<PaymentMethodResponse> itemList) {

        // items is final and set in the constructor, so this branch always runs: the list is
        // emptied, refilled, and redrawn.
        if (items != null) {
            clearItems();
            items.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    private void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @NonNull
    public PaymentMethodViewHolder createRow(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_payment_method, parent, false);
        return new PaymentMethodViewHolder(view);
    }

    public void bindRow(@NonNull PaymentMethodViewHolder holder, int position) {

        final PaymentMethodResponse items1 = items.get(position);
        holder.titleButton.setText(items1.getPaymentMethodTitle());
        // The item's flag decides the checked state on every bind, so a recycled button shows its
        // current item's choice. A flagged row that is bound also becomes selectedButton, so a
        // later tap can uncheck it.
        if (items1.isSelected()) {
            holder.titleButton.setChecked(true);
            selectedButton = holder.titleButton;
        } else {
            holder.titleButton.setChecked(false);
        }

        // The listener captures items1 from this bind and is replaced when the holder is bound to
        // another row.
        holder.titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                // Only a different button is unchecked. Tapping the button that is already checked
                // leaves it checked.
                if (selectedButton != null && selectedButton != rb) {
                    selectedButton.setChecked(false);
                }

                selectedButton = rb;

                // All flags are cleared before the tapped item is flagged, so at most one item is
                // flagged. Rebinding after a scroll then checks only that row.
                clearSelection();
                items1.setSelected(true);
                listener.onMethodSelected(items1.getPaymentMethodOrderCode());
            }
        });
    }

    private void clearSelection() {
        for (PaymentMethodResponse items1 : items) {
            items1.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called with the tapped item's getPaymentMethodOrderCode on every tap, including repeated
     * taps on the same row.
     */
    public interface PaymentMethodListener {
        void onMethodSelected(String payMethodCode);
    }

    /**
     * Inner class so the constructor can apply the adapter's semibold typeface once per holder.
     */
    public class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        final RadioButton titleButton;

        PaymentMethodViewHolder(View itemView) {
            super(itemView);
            titleButton = itemView.findViewById(R.id.txtV_method_title);
            titleButton.setTypeface(semiboldTypeface);
        }
    }
}
