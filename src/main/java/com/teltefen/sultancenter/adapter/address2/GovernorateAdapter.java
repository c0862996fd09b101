/*
 * Turns a list of governorate name strings into rows for an adapter-backed view, mapping six known
 * English names to localized string resources. Rows are built once from a shared layout and given
 * the font and, when the stored language is "ar", end alignment. They are then recycled through a
 * holder kept in the row's tag. Each bind sets the raw name first and may then overwrite it with a
 * localized label or, for the select-governorate prompt, with that prompt plus a red asterisk.
 */
package com.teltefen.sultancenter.adapter.address2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;

public class GovernorateAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> items;
    private Typeface typeface=null;
    private final Activity activity;
    private final AppPreferences languageHelper;

    public GovernorateAdapter(Activity activity, ArrayList<String> items) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.activity = activity;
        typeface=Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Regular.ttf");
        languageHelper = new AppPreferences(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so an id identifies a slot in the list, not a governorate.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GovernorateViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new GovernorateViewHolder();
            rowView = inflater.inflate(R.layout.signup_row_governorate, null);
            holder.label = rowView.findViewById(R.id.txtV_country_name);
            holder.label.setTypeface(typeface);
            if(languageHelper.getLanguage().equalsIgnoreCase("ar")) {
                holder.label.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }
            rowView.setTag(holder);
        } else {
            holder = (GovernorateViewHolder) convertView.getTag();
        }
        // Known English governorate names are shown with their localized labels
        holder.label.setText(items.get(position));
        // The raw name is written first so that a recycled row never keeps the previous position's
        // localized label, and an unmatched name appears as given. These matches use
        // case-sensitive equals, so "jahra governorate" keeps its raw text, while the prompt check
        // below ignores case.
        if(items.get(position).equals("Ahmadi Governorate"))
        {
            holder.label.setText(activity.getResources().getString(R.string.ahmadi_governorate));
        }
        else if(items.get(position).equals("Asma Governorate"))
        {
            holder.label.setText(activity.getResources().getString(R.string.asma_governorate));
        }
        else if(items.get(position).equals("Farwaniya Governorate"))
        {
            holder.label.setText(activity.getResources().getString(R.string.farwaniya_governorate));
        }
        else if(items.get(position).equals("Hawalli Governorate"))
        {
            holder.label.setText(activity.getResources().getString(R.string.hawalli_governorate));
        }
        else if(items.get(position).equals("Jahra Governorate"))
        {
            holder.label.setText(activity.getResources().getString(R.string.jahra_governorate));
        }
        else if(items.get(position).equals("Mubarak Al Kabeer Governorate"))
        {
            holder.label.setText(activity.getResources().getString(R.string.mubarak_al_kabeer_governorate));
        }
        else if(items.get(position).equalsIgnoreCase(activity.getString(R.string.select_governorate)))
        {
            holder.label.setText(Html
                    .fromHtml(activity.getString(R.string.select_governorate)
                    +"<font color='#EE0000'>*</font>"));
        }
        return rowView;
    }

    class GovernorateViewHolder
    {
        TextView label;
    }
}
