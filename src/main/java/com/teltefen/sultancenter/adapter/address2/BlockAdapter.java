/*
 * Turns a list of plain strings into rows for an adapter-backed view, one string per row. The font
 * and, when the stored language is "ar", end alignment are applied once when a row is inflated,
 * and the holder kept in the row's tag is reused after that. The string equal to the select-block
 * prompt, ignoring case, is drawn with a red asterisk after it.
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

public class BlockAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> items;
    private Typeface typeface=null;
    private final Activity activity;
    private final AppPreferences languageHelper;

    public BlockAdapter(Activity activity, ArrayList<String> items) {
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
        // Ids are just positions, so they only describe the current order of the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        BlockViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new BlockViewHolder();
            rowView = inflater.inflate(R.layout.signup_row_governorate, null);
            holder.label = rowView.findViewById(R.id.txtV_country_name);
            holder.label.setTypeface(typeface);
            // This is applied only at inflation, so the alignment persists across recycling.
            if(languageHelper.getLanguage().equalsIgnoreCase("ar")) {
                holder.label.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }
            rowView.setTag(holder);
        } else {
            holder = (BlockViewHolder) convertView.getTag();
        }
        // The prompt entry is marked as required with a red asterisk
        if(items.get(position).equalsIgnoreCase(activity.getString(R.string.select_block)))
        {
            // The prompt text is read from resources again rather than taken from the item, so the
            // label keeps the resource's casing even when the item differs only in case.
            holder.label.setText(Html
                    .fromHtml(activity.getResources().getString(R.string.select_block)
                            +"<font color='#EE0000'>*</font>"));
        }
        else
        {
            // Every other string is shown exactly as given, with no lookup or translation.
            holder.label.setText(items.get(position));
        }
        return rowView;
    }

    class BlockViewHolder
    {
        TextView label;
    }
}
