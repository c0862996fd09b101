/*
 * Adapts a list of governorate names to rows in the same way as the plain governorate adapter, but
 * swaps six known English names for string resources so they appear in the app's current language.
 * getItem still returns the stored English string, so callers see the unlocalized value while the
 * row shows the translated one. Rows are recycled through a holder in the view tag, and font and
 * Arabic end alignment are set only when a row is inflated.
 */
package com.teltefen.sultancenter.adapter.localizedgovernorate;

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

public class LocalizedGovernorateAdapter extends BaseAdapter {

    private final ArrayList<String> governorates;
    private final LayoutInflater inflater;
    private final AppPreferences localeHelper;
    private Typeface typeface = null;
    /**
     * Kept so getView can reach the resources holding the localized names.
     */
    private final Activity activity;


    public LocalizedGovernorateAdapter(Activity activity, ArrayList<String> governorates) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.governorates = governorates;
        this.activity = activity;
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        localeHelper = new AppPreferences(activity);
    }

    @Override
    public int getCount() {
        return governorates.size();
    }

    @Override
    public Object getItem(int position) {
        return governorates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LocalizedGovernorateViewHolder holder;
        View gView;
        if (convertView == null) {
            holder = new LocalizedGovernorateViewHolder();

            gView = inflater.inflate(R.layout.row_governorate, parent, false);
            holder.nameView = gView.findViewById(R.id.txtV_country_name);
            holder.nameView.setTypeface(typeface);

            if (localeHelper.getLanguage().equalsIgnoreCase("ar")) {
                holder.nameView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }

            gView.setTag(holder);
        } else {
            holder = (LocalizedGovernorateViewHolder) convertView.getTag();
            gView = convertView;
        }

        // The stored name is written first so that names outside the switch show unchanged, and a
        // recycled row never keeps the localized text of its previous position.
        holder.nameView.setText(governorates.get(position));

        // Replace known English governorate names with localized strings
        switch (governorates.get(position)) {
            // Cases match only the exact spelling and capitalisation, so "Ahmadi governorate" or a
            // name with a trailing space falls through and shows as stored. A null entry makes the
            // string switch throw NullPointerException.
            case "Ahmadi Governorate":
                holder.nameView.setText(activity.getResources().getString(R.string.ahmadi_governorate));
                break;
            case "Asma Governorate":
                holder.nameView.setText(activity.getResources().getString(R.string.asma_governorate));
                break;
            case "Farwaniya Governorate":
                holder.nameView.setText(activity.getResources().getString(R.string.farwaniya_governorate));
                break;
            case "Hawalli Governorate":
                holder.nameView.setText(activity.getResources().getString(R.string.hawalli_governorate));
                break;
            case "Jahra Governorate":
                holder.nameView.setText(activity.getResources().getString(R.string.jahra_governorate));
                break;
            case "Mubarak Al Kabeer Governorate":
                holder.nameView.setText(activity.getResources().getString(R.string.mubarak_al_kabeer_governorate));
                break;
        }


        return gView;
    }

    class LocalizedGovernorateViewHolder {
        TextView nameView;
    }
}
