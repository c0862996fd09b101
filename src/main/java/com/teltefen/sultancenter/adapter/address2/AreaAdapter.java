/*
 * Turns a list of Area entries into rows for an adapter-backed view, each row showing the entry's
 * name in a single text view. Rows come from one shared layout and are recycled through a view
 * holder stored in the row's tag, so the view lookup, font and alignment work happens only when a
 * row is first inflated. The entry whose name matches the select-area prompt string, ignoring
 * case, gets a red asterisk appended to mark it as the required placeholder.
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
import com.teltefen.sultancenter.data_model.area.Area;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Area> items;
    private Typeface typeface=null;
    private final Activity activity;
    private final AppPreferences languageHelper;

    public AreaAdapter(Activity activity, List<Area> items) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.activity = activity;
        // The font is loaded from assets once per adapter and reused for every row it inflates.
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
        // The position doubles as the id, so ids follow list order and change if the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AreaViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new AreaViewHolder();
            rowView = inflater.inflate(R.layout.signup_row_governorate, null);
            holder.label = rowView.findViewById(R.id.txtV_country_name);
            holder.label.setTypeface(typeface);
            // Alignment is decided only when a row is inflated, so recycled rows keep the
            // alignment they were created with.
            if(languageHelper.getLanguage().equalsIgnoreCase("ar")) {
                holder.label.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }
            rowView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }
        // The prompt entry is marked as required with a red asterisk
        if(items.get(position).getName().equalsIgnoreCase(activity.getResources().getString(R.string.select_area)))
        {
            holder.label.setText(Html
                    .fromHtml(activity.getResources().getString(R.string.select_area)
                            +"<font color='#EE0000'>*</font>"));
        }
        else
        {
            // Text is set on every bind because a recycled row still holds the previous entry's
            // text, including a leftover asterisk.
            holder.label.setText(items.get(position).getName());
        }
        return rowView;
    }

    class AreaViewHolder
    {
        TextView label;
    }
}
