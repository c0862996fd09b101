/*
 * Lists a customer's saved addresses in a RecyclerView, one row per address, with a
 * preferred-address radio button, an edit icon and an apply button. Which address is chosen lives
 * in each CustomerAddress's selected flag, not in the views. Tapping a row's radio or title sets
 * that flag for matching ids, clears it on the rest, and calls notifyDataSetChanged so every row
 * rebinds and only the chosen one shows apply. Edit and apply taps go straight to the
 * OnAddressActionListener with the row's adapter position. The list passed in is held and its
 * items changed in place, so the caller sees the updated flags.
 */
package com.teltefen.sultancenter.adapter.address;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.address2.CustomerAddress;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private ArrayList<CustomerAddress> addresses;
    private Typeface typeface = null;
    private final OnAddressActionListener listener;

    public AddressAdapter(ArrayList<CustomerAddress> addresses, Activity activity, OnAddressActionListener listener) {
        this.addresses = addresses;
        this.activity = activity;
        this.listener = listener;
        // Loaded once here and read by every AddressViewHolder constructor, which reaches this
        // field because the holder is an inner class.
        this.typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

    }

    /**
     * Used only by the selection handlers to redraw every row after the flags change; passing the
     * same list just triggers a full rebind.
     */
    private void setItems(ArrayList<CustomerAddress> addresses) {
        this.addresses = addresses;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because there is one row layout, which is why onBindViewHolder can
        // cast every holder to AddressViewHolder.
        return onCreateAddressViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindAddressViewHolder((AddressViewHolder) holder, position);
    }

    public AddressViewHolder onCreateAddressViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_account_address, parent, false);
        return new AddressViewHolder(view);

    }

    public void onBindAddressViewHolder(AddressViewHolder viewHolder, int position) {
        CustomerAddress address = addresses.get(position);
        // Builds three lines from nine values: the kuwait resource text, governorate, area and
        // block; then street, building and floor; then flat and landmark, e.g.
        // country,Hawalli,Salmiya,12 / Street 5,Bldg 3,2 / 4,Near Mall. A null field prints as
        // "null".
        viewHolder.addressText.setText(String.format("%s,%s,%s,%s\n%s,%s,%s\n%s,%s", activity.getResources().getString(R.string.kuwait), address.getGovernorate(), address.getArea(), address.getBlockNumber(), address.getStreet(), address.getBuilding(),
                address.getFloor(), address.getFlat(), address.getLandmark()));
        // Both branches set every radio state and the background, since a recycled holder may
        // still show the previous row's selection.
        if (address.isSelected()) {
            viewHolder.applyButton.setVisibility(View.VISIBLE);
            viewHolder.preferredRadio.setSelected(true);
            viewHolder.preferredRadio.setActivated(true);
            viewHolder.preferredRadio.setChecked(true);
            viewHolder.preferredRadio.setBackground(activity.getResources().getDrawable(R.drawable.radio_selected));
        } else {
            viewHolder.applyButton.setVisibility(View.GONE);
            viewHolder.preferredRadio.setSelected(false);
            viewHolder.preferredRadio.setActivated(false);
            viewHolder.preferredRadio.setChecked(false);
            viewHolder.preferredRadio.setBackground(activity.getResources().getDrawable(R.drawable.radio_normal));

        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Both callbacks receive getAdapterPosition(). A click while it is -1 (NO_POSITION), before
     * the row is laid out again, is ignored.
     */
    public interface OnAddressActionListener {

        void onEditClick(View addressView, int position);

        void onApplyClick(View view, int position);
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        final TextView addressText;
        final ImageView editButton;
        final RadioButton preferredRadio;
        final Button applyButton;
        final TextView titleText;

        AddressViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.txtaddress);
            editButton = itemView.findViewById(R.id.imgedit);
            preferredRadio = itemView.findViewById(R.id.rdoPreferred);
            applyButton = itemView.findViewById(R.id.btnApply);
            titleText = itemView.findViewById(R.id.txtv);

            addressText.setTypeface(typeface);
            titleText.setTypeface(typeface);

            editButton.setOnClickListener(view -> onEditClicked(view));
            preferredRadio.setOnClickListener(view -> onPreferredClick(view));
            titleText.setOnClickListener(view -> onTitleClick(view));
            applyButton.setOnClickListener(view -> onApplyClicked(itemView, view));

        }


        private void onEditClicked(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onEditClick(view, getAdapterPosition());
        }

        private void onPreferredClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The tapped row is updated at once; the rebind from setItems below then redraws all
            // rows from the flags, which also hides apply on the previously chosen one.
            preferredRadio.setSelected(true);
            preferredRadio.setActivated(true);
            preferredRadio.setChecked(true);
            preferredRadio.setBackground(activity.getResources().getDrawable(R.drawable.radio_selected));

            CustomerAddress address = addresses.get(getAdapterPosition());

            // Matching is by addressId ignoring case, so every address whose id matches that way
            // is selected and all others are cleared; exactly one stays selected only when the ids
            // are distinct.
            for (CustomerAddress addressLocal : addresses) {
                if (addressLocal.getAddressId().equalsIgnoreCase(address.getAddressId())) {
                    addressLocal.setSelected(true);
                } else {
                    addressLocal.setSelected(false);
                }
            }
            applyButton.setVisibility(View.VISIBLE);
            setItems(addresses);
        }

        /**
         * The title text behaves the same as the radio, so tapping it also selects this address.
         */
        private void onTitleClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            preferredRadio.setSelected(true);
            preferredRadio.setActivated(true);
            preferredRadio.setChecked(true);
            preferredRadio.setBackground(activity.getResources().getDrawable(R.drawable.radio_selected));

            CustomerAddress address = addresses.get(getAdapterPosition());

            for (CustomerAddress addressLocal : addresses) {
                if (addressLocal.getAddressId().equalsIgnoreCase(address.getAddressId())) {
                    addressLocal.setSelected(true);
                } else {
                    addressLocal.setSelected(false);
                }
            }
            applyButton.setVisibility(View.VISIBLE);
            setItems(addresses);
        }

        private void onApplyClicked(View itemView, View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Passes the whole row view, not the apply button, unlike onEditClick, which receives
            // the tapped edit icon.
            listener.onApplyClick(itemView, getAdapterPosition());
        }
    }
}
