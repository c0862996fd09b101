/*
 * Lists governorate names, and shows a localized string resource for each name that matches one of
 * six exact English names. Any other entry is shown as given. Rows are recycled through a holder
 * kept in the view's tag. When the stored language is "ar", new rows align their text to the
 * start.
 */
package com.teltefen.sultancenter.adapter.name_list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class GovernorateListAdapter extends BaseAdapter {

    private final List<String> names;
    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * Gives the language code, which is checked only when a row is first inflated.
     */
    private final AppPreferences languageHelper;

    public GovernorateListAdapter(Activity context, List<String> list) {
        activity = context;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        names = list;
        languageHelper = new AppPreferences(activity);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        GovernorateRowHolder holder;

        if (convertView == null) {
            holder = new GovernorateRowHolder();
            vi = inflater.inflate(R.layout.row_name, null);
            holder.nameText = vi.findViewById(R.id.txt_name);
            // Applied only at inflation. A row created under another language keeps the layout's
            // default alignment for as long as it is recycled.
            if (languageHelper.getLanguage().equals("ar")) {
                holder.nameText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
            vi.setTag(holder);
        } else {
            holder = (GovernorateRowHolder) vi.getTag();
        }
        // The raw name is set first and kept when none of the checks below match.
        holder.nameText.setText(names.get(position));
        // Matching is exact and case-sensitive. For example, "Jahra Governorate" shows
        // R.string.jahra_governorate, while "jahra governorate" stays as given.
        if (names.get(position).equals("Ahmadi Governorate")) {
            holder.nameText.setText(activity.getResources().getString(R.string.ahmadi_governorate));
        } else if (names.get(position).equals("Asma Governorate")) {
            holder.nameText.setText(activity.getResources().getString(R.string.asma_governorate));
        } else if (names.get(position).equals("Farwaniya Governorate")) {
            holder.nameText.setText(activity.getResources().getString(R.string.farwaniya_governorate));
        } else if (names.get(position).equals("Hawalli Governorate")) {
            holder.nameText.setText(activity.getResources().getString(R.string.hawalli_governorate));
        } else if (names.get(position).equals("Jahra Governorate")) {
            holder.nameText.setText(activity.getResources().getString(R.string.jahra_governorate));
        } else if (names.get(position).equals("Mubarak Al Kabeer Governorate")) {
            holder.nameText.setText(activity.getResources().getString(R.string.mubarak_al_kabeer_governorate));
        }
        return vi;
    }

    /**
     * Holds the row's TextView so recycled rows skip findViewById.
     */
    class GovernorateRowHolder {
        TextView nameText;
    }
}
