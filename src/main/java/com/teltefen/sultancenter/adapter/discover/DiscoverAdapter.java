/*
 * Shows a list of WidgetElement images in a RecyclerView and reports taps to the listener passed
 * in. Each row is inflated from discover_item and gets its image loaded with Glide. A tap on the
 * image hands the element to dispatchItemClick, which turns the element and its first filter into
 * six strings for OnItemClickListener. The adapter keeps the caller's list as given, so addItem
 * and getItemCount both work on that same list.
 */
package com.teltefen.sultancenter.adapter.discover;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.store2.WidgetElement;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter {

    private final Context context;

    /**
     * Assigned directly from the constructor argument; addItem appends to it and getItemCount
     * reads its size, so it must be non-null before the RecyclerView asks for a count.
     */
    private List<WidgetElement> items;

    private final AppPreferences localeHelper;
    private Typeface typeface = null;

    private OnItemClickListener listener;

    public DiscoverAdapter(Context context, List<WidgetElement> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.localeHelper = new AppPreferences(context);
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String entity_type, String category_id, String redirectionUrl_en, String redirectionUrl_ar, String attribute_name, String attribute_id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only factory here and it ignores
        // viewType.
        bindItem((ItemViewHolder) holder, position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imgDiscoverItem);
        }

    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.discover_item, parent, false);
        return new ItemViewHolder(v);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        final WidgetElement item = items.get(position);

        // The default drawable shows while the image loads and stays if loading fails.
        Glide.with(context).load(item.getElementImageAndroid())
                .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).error(R.drawable.default_teltefen1)
                .into(holder.imageView);


        // A recycled holder gets a new listener on every bind, tied to the element now at this
        // position.
        holder.imageView.setOnClickListener(view -> dispatchItemClick(item, view));
    }


    private void dispatchItemClick(WidgetElement item, View view) {
        String attribute_name, attribute_id;
        // Only the first filter is read. A null list, an empty list or a null first entry all give
        // two empty strings. A null name or id on its own also becomes an empty string.
        if (item.getFilters() != null && item.getFilters().size() > 0 && item.getFilters().get(0) != null) {
            attribute_name = item.getFilters().get(0).getAttributeName() != null ? item.getFilters().get(0).getAttributeName() : "";
            attribute_id = item.getFilters().get(0).getAttributeId() != null ? item.getFilters().get(0).getAttributeId() : "";
        } else {
            attribute_name = "";
            attribute_id = "";
        }
        listener.onItemClick(item.getEntityType(), item.getCategoryId(), item.getSearchKey(), item.getSearchKeyAr(), attribute_name, attribute_id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(WidgetElement item) {

        // Appends only while fewer than ten items are held. With ten already present, or a null
        // list, the item is dropped silently.
        if (items != null && items.size() < 10) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }
}
