package com.teltefen.sultancenter.adapter.address4;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.delivery_model.AddressItem;

import java.util.List;

/**
 * Provides the adapter for the Address list. This class inflates the respective
 * item view respect to its index from the list.
 *
 * @see RecyclerView.Adapter
 */

public class AddressAdapter extends RecyclerView.Adapter {

    private final List<AddressItem> addresses;
    private Typeface typeface = null;
    private final AddressItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AddressAdapter.AddressViewHolder holder = (AddressAdapter.AddressViewHolder) viewHolder;
        bindHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Custom constructor which is used to
     * initialize the required objects of this class.
     *
     * @param addresses the list of addresses
     * @param context   the context
     * @param listeners the listener for address clicks
     */
    public AddressAdapter(List<AddressItem> addresses, Context context, AddressItemClickListener listeners) {
        this.addresses = addresses;
        // The listener must be non-null, because every address click calls it.
        listener = listeners;
        // The font is loaded once per adapter and applied to each holder as it is built, not on
        // every bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
    }

    /**
     * Getting the reference to the views for each address item in the list.
     *
     * @param parent   the parent view group
     * @param viewType the view type
     * @return the created view holder instance
     * @see #createHolder(ViewGroup, int)
     */

    public AddressAdapter.AddressViewHolder createHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching it lets RecyclerView apply the parent's
        // layout params and add the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hd_address_item, parent, false);

        return new AddressViewHolder(view);
    }

    public void bindHolder(AddressViewHolder holder, int position) {

        AddressItem addressItem = addresses.get(position);

        holder.addressText.setText(addressItem.getAddressValue());
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public interface AddressItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * This class is inner, not static, because each holder reads the adapter's typeface and
     * listener.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {

        final TextView addressText;
        final LinearLayout addressLayout;

        AddressViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.txtVAddress);
            addressText.setTypeface(typeface);
            addressLayout = itemView.findViewById(R.id.llAddress);
            addressLayout.setOnClickListener(this::onAddressClick);
        }

        private void onAddressClick(View view) {
            // The position is read at click time, not captured at bind, so it follows later moves.
            // While a layout change is pending it can be RecyclerView.NO_POSITION (-1), and the
            // click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
