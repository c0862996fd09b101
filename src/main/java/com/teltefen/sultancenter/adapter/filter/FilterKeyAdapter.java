/*
 * Shows filter group names as a list and tells the FilterDialogHelper which group was tapped. Each
 * row's text view gets its position as its view id, and the click handler compares ids to decide
 * whether the previously highlighted view must be reset. Background colours are reapplied from
 * selectedPosition on every getView, so recycled rows show the right highlight after scrolling,
 * while selectedView lets a tap clear the old highlight at once without rebinding the list.
 */
package com.teltefen.sultancenter.adapter.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.utilities.filter.FilterDialogHelper;
import com.teltefen.sultancenter.utilities.filter.FilterOption;

import java.util.ArrayList;

/**
 * Lists the filter groups and keeps exactly one highlighted row, tracked in selectedPosition and selectedView.
 */
public class FilterKeyAdapter extends BaseAdapter {

    private final ArrayList<FilterOption> items;
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Semibold face applied to every group name.
     */
    private final Typeface typeface;
    private final FilterDialogHelper listener;
    private View selectedView;
    /**
     * Starting at 0 highlights the first group before any tap.
     */
    private int selectedPosition = 0;

    public FilterKeyAdapter(Activity activity, ArrayList<FilterOption> items, FilterDialogHelper listener) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.activity = activity;
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        this.listener = listener;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FilterKeyHolder holder;

        if (convertView == null) {
            holder = new FilterKeyHolder();
            convertView = inflater.inflate(R.layout.simple_list_filter_key, parent, false);

            holder.nameText = convertView.findViewById(R.id.txtV_filter_name);
            convertView.setTag(holder);
        } else
            holder = (FilterKeyHolder) convertView.getTag();

        // Final so the click handler below sends the option of the row it was bound with.
        final FilterOption option = items.get(position);

        String key = option.getGroupKey();

        holder.nameText.setText(key);
        // Using the position as the view id lets the click handler tell rows apart, for example
        // row 2 gets id 2.
        holder.nameText.setId(position);
        holder.nameText.setTypeface(typeface);
        holder.nameText.setBackgroundColor(ContextCompat.getColor(activity,
                position == selectedPosition ? R.color.bg_filter_color : R.color.bg_white));
        // Keeps selectedView pointing at the selected row's current view when that row is rebound
        // or recycled.
        if (position == selectedPosition)
            selectedView = holder.nameText;


        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Highlights the tapped row immediately instead of waiting for the list to redraw.
                holder.nameText.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_filter_color));

                listener.selectFilterType(option);

                // Tapping the already selected row has equal ids, so its highlight is not cleared.
                if (selectedView != null)
                    if (selectedView.getId() != clickedView.getId())
                        selectedView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_white));

                // Updating both fields keeps later binding and later taps in step; for example,
                // with row 0 selected, tapping row 2 highlights row 2, sends its option, whitens
                // row 0 and sets selectedPosition to 2.
                selectedView = clickedView;
                selectedPosition = position;
            }
        });

        return convertView;
    }

    class FilterKeyHolder {
        TextView nameText;
    }
}
