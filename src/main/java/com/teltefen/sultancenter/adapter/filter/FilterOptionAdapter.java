/*
 * Lists the options of one filter group as checkboxes with an optional count line, and reports the
 * option list to FilterDialogHelper after each tap. Check state lives in each OptionItem rather
 * than in the view, so getView restores it from the model on every bind. A tap clears every
 * option's flag, sets the tapped option to match its checkbox, hands the list to the listener and
 * redraws all rows.
 */
package com.teltefen.sultancenter.adapter.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.option.OptionItem;
import com.teltefen.sultancenter.utilities.filter.FilterDialogHelper;

import java.util.ArrayList;

public class FilterOptionAdapter extends BaseAdapter {

    private final ArrayList<OptionItem> options;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final Typeface typeface;
    private final FilterDialogHelper listener;

    public FilterOptionAdapter(Activity activity, ArrayList<OptionItem> options, FilterDialogHelper listener) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.options = options;
        this.listener = listener;
        // Regular face applied to both the checkbox label and the count text.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        this.activity = activity;
    }

    public int getCount() {
        return options.size();
    }

    public Object getItem(int position) {
        return options.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FilterOptionHolder holder;

        if (convertView == null) {
            holder = new FilterOptionHolder();
            convertView = inflater.inflate(R.layout.simple_list_filter_option, null);

            holder.checkBox = convertView.findViewById(R.id.checkboxId);
            holder.countText = convertView.findViewById(R.id.txtVIdCounter);
            convertView.setTag(holder);
        } else
            holder = (FilterOptionHolder) convertView.getTag();

        final OptionItem option = options.get(position);

        holder.checkBox.setText(option.getLabel());
        // setChecked does not fire the click listener, so restoring state while binding leaves the
        // model unchanged.
        holder.checkBox.setChecked(option.isChecked());

        // The filter_counter resource is formatted with the option's description to build the
        // count line.
        String counterText = String.format(activity.getResources().getString(R.string.filter_counter),option.getDescription());

        // The count line is hidden when the formatted text is blank or is exactly "()", ignoring
        // case.
        if (counterText == null || counterText.trim().length() <= 0 || counterText.equalsIgnoreCase("()"))
            holder.countText.setVisibility(View.GONE);
        else {
            holder.countText.setText(counterText);
            holder.countText.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setTypeface(typeface);
        holder.countText.setTypeface(typeface);


        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // By the time onClick runs the checkbox has already toggled, so isChecked gives
                // the new state.
                CheckBox checkBox = (CheckBox) view;
                // Only one option stays selected at a time
                clearSelections(options);
                // With A checked, tapping B clears both and then sets B, leaving only B; tapping a
                // checked box again leaves no option checked.
                if (checkBox.isChecked()) {
                    option.setChecked(true);
                } else {
                    option.setChecked(false);
                }

                // The listener gets the whole list after the update, not just the tapped option.
                listener.setSelectedItems(options);
                // Redrawing is needed so other visible rows drop the check marks cleared in the
                // model.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Resets the flag on every option in the list, including the one being tapped.
     */
    private void clearSelections(ArrayList<OptionItem> options) {
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setChecked(false);
        }
    }

    class FilterOptionHolder {
        CheckBox checkBox;
        TextView countText;
    }
}
