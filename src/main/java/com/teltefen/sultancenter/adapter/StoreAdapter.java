/*
 * Supplies a list-style view with one row per click-to-collect store, each showing the store's
 * name in the language stored in AppPreferences. A row whose English name equals the choose_store
 * resource text is the placeholder prompt and shows that resource instead. Rows are inflated once
 * and recycled through a holder in the view tag, with the Open Sans typeface loaded once in the
 * constructor.
 */
package com.teltefen.sultancenter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.delivery_model.ClickToCollectStore;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class StoreAdapter extends BaseAdapter {

    private final List<ClickToCollectStore> stores;
    private final Typeface typeface;
    private AppPreferences prefs;

    private final LayoutInflater inflater;
    private final Context context;

    public StoreAdapter(Context context, List<ClickToCollectStore> stores) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.stores = stores;
        this.context = context;
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        prefs = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the id, so it does not follow a store if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new StoreViewHolder();

            view = inflater.inflate(R.layout.row_store, parent, false);

            holder.nameText = view.findViewById(R.id.txtV_name);
            // Applied only on first inflation; recycled rows keep the typeface.
            holder.nameText.setTypeface(typeface);

            view.setTag(holder);
        } else {
            holder = (StoreViewHolder) convertView.getTag();
            view = convertView;
        }

        if(stores.size() > 0) {
            // The placeholder is found by comparing the English store name with the choose_store
            // text, ignoring case; a match shows the resource text, not a stored name.
            if(stores.get(position).getStoreName().equalsIgnoreCase(context.getResources().getString(R.string.choose_store))){
                holder.nameText.setText(context.getResources().getString(R.string.choose_store));
            } else {

                // Only the preference "ar" (in any case) picks the Arabic name; any other value
                // falls back to the English name.
                if (prefs.getLanguage().equalsIgnoreCase("ar")) {
                    holder.nameText.setText(stores.get(position).getStoreNameAr());
                } else {
                    holder.nameText.setText(stores.get(position).getStoreName());
                }
            }
        }
        return view;
    }

    private class StoreViewHolder {
        TextView nameText;
    }
}
