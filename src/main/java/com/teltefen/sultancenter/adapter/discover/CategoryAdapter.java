/*
 * Shows category tiles, each a title and an image, in a RecyclerView and turns a tap into a call
 * on OnCategorySelectedListener after logging an analytics event. Titles use the Arabic or default
 * text depending on the stored language, and the same language picks which side of a tile gets
 * spacing. The click handler is set once per holder in its constructor and reads the current item
 * at tap time, so binding never has to replace listeners. More items can be appended with a full
 * refresh.
 */
package com.teltefen.sultancenter.adapter.discover;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.store2.WidgetElement;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private List<WidgetElement> items;
    private Context context;

    private AppPreferences session;
    /**
     * Loaded once from assets in the constructor and applied to every title as holders are
     * created.
     */
    private final Typeface typeface;
    private OnCategorySelectedListener listener;
    private String widgetCode;
    private FirebaseAnalytics analytics;
    /**
     * Margin in pixels, as setMargins takes it, applied to tile sides and bottoms in
     * bindCategoryViewHolder.
     */
    private int itemSpacing = 5;

    public CategoryAdapter(Context context, List<WidgetElement> items, String widgetCode, OnCategorySelectedListener listener) {
        this.items = items;
        this.context = context;
        this.widgetCode = widgetCode;
        this.session = new AppPreferences(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        this.listener = listener;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createCategoryViewHolder(parent, viewType);
    }

    /**
     * Appends to the held list and redraws every row. Nothing happens if the adapter was built
     * with a null list.
     */
    public void addItems(List<WidgetElement> items) {
        if (this.items != null) {
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryViewHolder((CategoryViewHolder) holder, position);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    private void trackCategoryClick(String url) {

        // Time is formatted in the device's default locale and time zone, with the zone name at
        // the end.
        String currentTime = new SimpleDateFormat("dd-MM-yyyy , HH:mm:ss z").format(new Date());
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("currentTime", currentTime);
        bundle.putString("destination", "Category");
        // Logged under the event name Category with the url, the time and a fixed destination.
        analytics.logEvent("Category", bundle);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).

                inflate(R.layout.

                        row_new_homestore_category_item, parent, false);


        return new CategoryViewHolder(view);


    }


    public void bindCategoryViewHolder(CategoryViewHolder holder, final int position) {
        final WidgetElement widgetElement = items.get(position);

        // Any casing of ar picks the Arabic title; every other language shows the default title.
        if(session.getLanguage().equalsIgnoreCase("ar")) {
            holder.titleView.setText(widgetElement.getElementTitleAr());

        }else {
            holder.titleView.setText(widgetElement.getElementTitle());
        }
        Glide.with(context).load(widgetElement.getElementImageAndroid())
                .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                .centerCrop()
                .error(R.drawable.default_teltefen1)
                .into(holder.imageView);

        // Every third tile, at positions 2, 5, 8 and so on, gets only a bottom margin. Position 4
        // gives 5 % 3 = 2 and takes the side-margin branch, while position 5 gives 6 % 3 = 0.
        if ((position + 1) % 3 == 0) {
            // New params are built on every bind so a recycled tile never keeps the margins of its
            // previous position.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            param.setMargins(0, 0, 0, itemSpacing);
            holder.container.setLayoutParams(param);
        } else {
            // For the exact code ar the side gap goes on the left; for any other language it goes
            // on the right.
            if (session.getLanguage().equals("ar")) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                param.setMargins(itemSpacing, 0, 0, itemSpacing);
                holder.container.setLayoutParams(param);
            } else {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                param.setMargins(0, 0, itemSpacing, itemSpacing);
                holder.container.setLayoutParams(param);
            }
        }
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(String entityType, String categoryId, String searchKey, String searchKeyAr, String attributeName, String attributeId);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private LinearLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_titleCat);
            imageView = itemView.findViewById(R.id.imgCat);
            container = itemView.findViewById(R.id.llMainCategoryItemRow);
            titleView.setTypeface(typeface);

            // The position is read when the tile is tapped, so the item reported is the one shown
            // now. If getAdapterPosition returns no position, the list lookup throws and the catch
            // below absorbs it. In that case the event has already been logged, but the listener
            // is not called.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String productAttributeName = "";
                    String productAttributeId = "";
                    try {
                        trackCategoryClick("");
                        // As in the brand list, only the first filter supplies the attribute name
                        // and id, and null values become empty strings.
                        if (items.get(getAdapterPosition()).getFilters() != null && items.get(getAdapterPosition()).getFilters().size() > 0 && items.get(getAdapterPosition()).getFilters().get(0) != null) {
                            productAttributeName = items.get(getAdapterPosition()).getFilters().get(0).getAttributeName() != null ? items.get(getAdapterPosition()).getFilters().get(0).getAttributeName() : "";
                            productAttributeId = items.get(getAdapterPosition()).getFilters().get(0).getAttributeId() != null ? items.get(getAdapterPosition()).getFilters().get(0).getAttributeId() : "";
                        }
                        listener.onCategorySelected(items.get(getAdapterPosition()).getEntityType(), items.get(getAdapterPosition()).getCategoryId(), items.get(getAdapterPosition()).getSearchKey(), items.get(getAdapterPosition()).getSearchKeyAr(), productAttributeName, productAttributeId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
