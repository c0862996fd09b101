/*
 * Adapts governorate name strings to rows of the shared governorate layout. getItem returns the
 * stored string and getItemId the position. Each row is inflated once and its TextView cached in a
 * holder stored as the view's tag. Font and Arabic end alignment are fixed at inflation, and only
 * the text changes when a row is recycled.
 */
package com.teltefen.sultancenter.adapter.governorate;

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

public class GovernorateAdapter extends BaseAdapter {

    private final ArrayList<String> governorates;
    private final LayoutInflater inflater;
    private Typeface typeface = null;
    private final AppPreferences preferences;


    public GovernorateAdapter(Activity activity, ArrayList<String> governorates) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.governorates = governorates;
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        preferences = new AppPreferences(activity);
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

        GovernorateViewHolder holder;
        View gView;
        if (convertView == null) {
            holder = new GovernorateViewHolder();

            gView = inflater.inflate(R.layout.row_governorate, parent, false);
            holder.nameView = gView.findViewById(R.id.txtV_country_name);
            holder.nameView.setTypeface(typeface);

            // Checked only at inflation, so a row built under one language keeps its alignment
            // when reused, even if the saved language changes while the adapter lives.
            if (preferences.getLanguage().equalsIgnoreCase("ar")) {
                holder.nameView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }

            gView.setTag(holder);
        } else {
            // The tag was set when this row was inflated, so it always holds the matching holder
            // type.
            holder = (GovernorateViewHolder) convertView.getTag();
            gView = convertView;
        }

        // Runs for new and recycled rows alike, replacing any name left over from the row's
        // previous position.
        holder.nameView.setText(governorates.get(position));

        return gView;
    }

    class GovernorateViewHolder {
        TextView nameView;
    }
}
