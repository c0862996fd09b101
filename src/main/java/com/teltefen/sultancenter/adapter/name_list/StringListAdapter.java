/*
 * Shows a list of strings, one per row, in the row_name layout. getView inflates a row only when
 * it has no view to recycle, keeps the TextView in a holder in the tag, and sets the text on every
 * call.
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

public class StringListAdapter extends BaseAdapter {

    private final List<String> names;
    private final LayoutInflater inflater;

    public StringListAdapter(Activity context, List<String> list) {
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        names = list;
        AppPreferences languageHelper = new AppPreferences(context);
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

        // A recycled view already carries its holder in the tag, so only new views are inflated
        // and searched.
        View vi = convertView;
        StringRowHolder holder;

        if (convertView == null) {
            holder = new StringRowHolder();
            vi = inflater.inflate(R.layout.row_name, null);
            holder.nameText = vi.findViewById(R.id.txt_name);
            vi.setTag(holder);
        } else {
            holder = (StringRowHolder) vi.getTag();
        }
        // Set on every call, so a recycled row never keeps the text of an earlier position.
        holder.nameText.setText(names.get(position));
        return vi;
    }

    /**
     * Caches the row's TextView for reuse.
     */
    class StringRowHolder {
        TextView nameText;
    }
}
