/*
 * Supplies list rows for a store filter, each showing a store name and a checkbox bound to the
 * store's selected flag. The adapter keeps the caller's list instead of copying it, so the
 * caller's changes to selection flags show up on the next redraw. Each checkbox change is reported
 * as the row position plus the new checked state. Row 0 hides its checkbox.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyStoreDetailModel;

import java.util.List;

public class StoreFilterAdapter extends BaseAdapter {

    /**
     * The list is the caller's own, so notifyDataSetChanged must be called on this adapter after
     * it changes.
     */
    private List<LoyaltyStoreDetailModel> items;
    private OnStoreCheckedListener listener;
    private LayoutInflater inflater;

    public StoreFilterAdapter(Context context, List<LoyaltyStoreDetailModel> items, OnStoreCheckedListener listener) {
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the item id, so ids are not stable if the list is reordered.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(final int position, View row, ViewGroup parent) {

        StoreRowHolder holder = null;

        // A new row is inflated only when there is no view to reuse. Its holder is stored as the
        // view tag, so recycled rows skip the findViewById lookups.
        if (row == null) {
            row = inflater.inflate(R.layout.fragment_loyalty_filter_transaction_spinner_store, null);
            holder = new StoreRowHolder();
            holder.nameView = row.findViewById(R.id.textViewStoreName);
            holder.checkBox = row.findViewById(R.id.checkboxStore);
            row.setTag(holder);
        } else {
            holder = (StoreRowHolder) row.getTag();
        }
        holder.nameView.setText(items.get(position).getStoreName());
        // The old listener is removed before setChecked runs. Otherwise restoring the state of a
        // recycled row would fire the listener wired to the row it last showed.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (items.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setChecked(items.get(position).isSelected());

        // The first row has no checkbox of its own
        if(position == 0) {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the store name in row 0
            // lines up with the other rows.
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int getPosition = (Integer) compoundButton.getTag();
                // The position passed is the one captured when this row was bound. The listener is
                // attached only after the state has been restored, so it fires only on user
                // changes.
                listener.onStoreChecked(position, b);
            }
        });


        return row;
    }

    /**
     * Keeps the row's views so that recycled rows can be rebound without searching the layout
     * again.
     */
    private class StoreRowHolder {
        private TextView nameView;
        private CheckBox checkBox;
    }

    public interface OnStoreCheckedListener {
        void onStoreChecked(int position, boolean check);
    }
}
