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

/**
 * Provides the adapter for a list of names. This class inflates the respective
 * item view respect to its index from the list.
 *
 * @see BaseAdapter
 */

public class NameListAdapter extends BaseAdapter {

    private final List<String> names;
    private final LayoutInflater inflater;

    /**
     * Custom constructor which is used to
     * initialize the required objects of this class.
     *
     * @param context the context
     * @param list    the list of names
     */
    public NameListAdapter(Activity context, List<String> list) {
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept by reference. Later edits to it show up only after
        // notifyDataSetChanged is called on this adapter.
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
        // The position doubles as the id, so an item's id changes when items are inserted or
        // reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        NameRowHolder holder;

        if (convertView == null) {
            holder = new NameRowHolder();
            // Inflating with a null root leaves the row's own layout params unapplied. The parent
            // list supplies its defaults instead.
            vi = inflater.inflate(R.layout.row_name, null);
            holder.nameText = vi.findViewById(R.id.txt_name);
            vi.setTag(holder);
        } else {
            holder = (NameRowHolder) vi.getTag();
        }
        // The text is set on every call, outside the creation branch, so a recycled row never
        // shows the previous name.
        holder.nameText.setText(names.get(position));
        return vi;
    }

    /**
     * The Holder class which holds the corresponding view for
     * the particular list item.
     *
     * @see NameListAdapter
     */
    class NameRowHolder {
        TextView nameText;
    }
}
