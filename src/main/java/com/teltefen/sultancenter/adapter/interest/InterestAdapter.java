/*
 * Turns a list of InterestOption values into rows for an adapter-backed view, showing each
 * option's label in a font loaded once in the constructor. Rows are inflated from their own layout
 * and recycled through a holder kept in the row's tag. The option whose label matches the
 * select-interest prompt, ignoring case, gets a red asterisk. Unlike the address adapters, it
 * applies no language-based alignment.
 */
package com.teltefen.sultancenter.adapter.interest;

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
import com.teltefen.sultancenter.data_model.interest.InterestOption;

import java.util.List;

public class InterestAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<InterestOption> items;
    private final Activity activity;
    private final Typeface typeface;

    public InterestAdapter(Activity activity, List<InterestOption> interestOptions) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = interestOptions;
        this.activity = activity;
        typeface=Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Regular.ttf");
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        InterestViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new InterestViewHolder();
            // Inflating against the parent without attaching lets the row's layout parameters from
            // the layout file apply, while the adapter view still does the attaching.
            rowView = inflater.inflate(R.layout.interest_item, viewGroup, false);
            holder.label = rowView.findViewById(R.id.txtV_country_name);
            holder.label.setTypeface(typeface);
            rowView.setTag(holder);
        } else {
            holder = (InterestViewHolder) convertView.getTag();
        }
        // When the list is empty, no text is set and the row is returned as it was inflated or
        // recycled.
        if (items.size() > 0) {
            // The prompt entry is marked as required with a red asterisk
            if(items.get(position).getLabel().equalsIgnoreCase(activity.getString(R.string.select_interest)))
            {
                holder.label.setText(Html
                        .fromHtml(activity.getResources().getString(R.string.select_interest)
                                +"<font color='#EE0000'>*</font>"));
            }
            else
            {
                // The label is set on every bind so a recycled row drops the previous option's
                // text.
                holder.label.setText(items.get(position).getLabel());
            }

        }
        return rowView;
    }

    private class InterestViewHolder {
        TextView label;
    }

}
