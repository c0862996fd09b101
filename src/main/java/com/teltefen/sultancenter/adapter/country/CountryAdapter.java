/*
 * Feeds a list of country names into an adapter view, one text row per entry, using the position
 * as both the index and the item id. Rows are inflated once and reused through a holder kept in
 * the view tag. The regular font, and end alignment when the saved language is "ar" in any case,
 * are applied only when a row is first inflated, while the text is reset on every call.
 */
package com.teltefen.sultancenter.adapter.country;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

    private final ArrayList<String> countries;
    private final LayoutInflater inflater;
    private Typeface typeface = null;
    private final AppPreferences preferences;


    public CountryAdapter(Activity activity, ArrayList<String> countries) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.countries = countries;
        // The font is read from assets once here instead of once per row.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        preferences = new AppPreferences(activity);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CountryViewHolder holder;
        View gView;
        // A null convertView means there is no row to recycle, so one is inflated and its TextView
        // cached in a holder; later calls reuse it without findViewById.
        if (convertView == null) {
            holder = new CountryViewHolder();

            gView = inflater.inflate(R.layout.row_governorate, parent, false);
            holder.nameView = gView.findViewById(R.id.txtV_country_name);
            holder.nameView.setTypeface(typeface);
            if (preferences.getLanguage().equalsIgnoreCase("ar")) {
                holder.nameView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }

            gView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
            gView = convertView;
        }

        // Set outside the branch because a recycled row still shows the text of the position it
        // last held.
        holder.nameView.setText(countries.get(position));
        return gView;
    }

    class CountryViewHolder {
        TextView nameView;
    }
}
