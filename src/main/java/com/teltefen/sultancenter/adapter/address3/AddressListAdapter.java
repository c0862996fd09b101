/*
 * Shows a list of addresses, one text view per row, with the governorate on the first line and the
 * remaining address parts comma-joined on the second. Rows are reused through a holder kept in the
 * view tag, so the view lookup and the Arabic alignment run only when a row is first inflated.
 * When the saved delivery method is "ctc" and the extra text given at construction is non-empty,
 * each row gets a third line holding that text.
 */
package com.teltefen.sultancenter.adapter.address3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.address.Address;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private final List<Address> addresses;
    private final LayoutInflater inflater;
    private final AppPreferences settings;
    private final String extraText;

    public AddressListAdapter(Activity activity, List<Address> addresses,  String extraText) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.addresses = addresses;
        // Preferences are read on every getView call, so a changed delivery method shows the next
        // time rows are bound.
        settings = new AppPreferences(activity);
        this.extraText=extraText;
    }

    public int getCount() {
        return addresses.size();
    }

    public Object getItem(int position) {
        return addresses.get(position);
    }

    /**
     * The id is just the position, so ids shift when the list changes and are not stable.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AddressRowHolder holder;

        if (convertView == null) {
            holder = new AddressRowHolder();
            convertView = inflater.inflate(R.layout.row_multiple_address, parent, false);

            holder.addressText = convertView.findViewById(R.id.txtaddress);

            // Alignment is set only at inflation, so a recycled row keeps the alignment it was
            // created with; the language code is compared case-insensitively.
            if (settings.getLanguage().equalsIgnoreCase("ar")) {
                holder.addressText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }

            convertView.setTag(holder);
        } else
            holder = (AddressRowHolder) convertView.getTag();

        // For governorate "G", area "A", block "3", street "S", building "B", floor "2", flat "5"
        // and landmark "L", this gives "G\nA,3,S,B,2,5,L"; a null field prints as "null" through
        // %s.
        holder.addressText.setText(String.format("%s\n%s,%s,%s,%s,%s,%s,%s", addresses.get(position).getGovernorate(), addresses.get(position).getArea(), addresses.get(position).getBlockNumber(), addresses.get(position).getStreet(),
                addresses.get(position).getBuilding(), addresses.get(position).getFloor(), addresses.get(position).getFlat(), addresses.get(position).getLandmark()));
        // This replaces the text set just above rather than appending to it, and the same
        // extraText is added to every row.
        if(settings.getDeliveryMethod().equalsIgnoreCase("ctc")&& !TextUtils.isEmpty(extraText))
            holder.addressText.setText(String.format("%s\n%s,%s,%s,%s,%s,%s,%s\n%s", addresses.get(position).getGovernorate(), addresses.get(position).getArea(), addresses.get(position).getBlockNumber(), addresses.get(position).getStreet(),
                    addresses.get(position).getBuilding(), addresses.get(position).getFloor(), addresses.get(position).getFlat(), addresses.get(position).getLandmark(),extraText));

        return convertView;
    }

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    class AddressRowHolder {
        TextView addressText;
    }
}
