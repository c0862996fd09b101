/*
 * Feeds a list-style view with one text row per StoreItem, turning each item's code into the label
 * shown: the English string resource, the item's own name, or a prompt with a red asterisk. Rows
 * are inflated once and then recycled through a holder kept in the view tag. The Open Sans
 * typeface and the stored language preference are loaded once in the constructor and read by every
 * getView call.
 */
package com.teltefen.sultancenter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.store.StoreItem;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

    private final List<StoreItem> items;
    private final Typeface typeface;
    private final AppPreferences prefs;

    private final LayoutInflater inflater;
    private final Context context;

    /**
     * The caller's list is stored as given, not copied; getCount, getItem and getView all read it
     * directly.
     */
    public LanguageAdapter(Context context, List<StoreItem> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        prefs = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it stays with the position, not with the item, when the
        // list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new LanguageViewHolder();

            view = inflater.inflate(R.layout.row_language, parent, false);

            holder.nameText = view.findViewById(R.id.txtV_country_name);
            // The typeface is set only when a row is first inflated; a recycled row already
            // carries it.
            holder.nameText.setTypeface(typeface);

            view.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
            view = convertView;
        }

        if(items.size() > 0) {
            // Codes are matched ignoring case: "default" shows the English resource string, and a
            // code equal to the select_language resource text marks the prompt row.
            if (items.get(position).getCode().equalsIgnoreCase("default")) {
                holder.nameText.setText(context.getResources().getString(R.string.english));
            } else if (items.get(position).getCode().equalsIgnoreCase("arabic")) {
                holder.nameText.setText(items.get(position).getName());
            }else if(items.get(position).getCode().equalsIgnoreCase(context.getResources().getString(R.string.select_language))){
                // Only for the "ar" preference does the red asterisk come after the prompt and
                // bracket text; otherwise it leads, as "*" + bracket + " " + prompt.
                if (prefs.getLanguage().equalsIgnoreCase("ar")) {
                    holder.nameText.setText(Html.fromHtml(context.getResources().getString(R.string.select_language) + " " + context.getResources().getString(R.string.select_language_bracket) + "<font color='#EE0000'>*</font>"));
                } else {
                    holder.nameText.setText(Html.fromHtml("<font color='#EE0000'>*</font>" + context.getResources().getString(R.string.select_language_bracket) + " " + context.getResources().getString(R.string.select_language)));
                }
            } else {
                holder.nameText.setText(items.get(position).getName());
            }
        }
        return view;
    }

    private class LanguageViewHolder {
        TextView nameText;
    }
}
