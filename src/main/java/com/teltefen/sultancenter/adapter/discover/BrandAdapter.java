/*
 * Shows brand logos in a RecyclerView and reports taps to a caller-supplied listener. Each row is
 * inflated from one layout and its logo is loaded through Glide. A tap on the logo passes the
 * element's entity type, category id, search keys and first filter's attribute name and id to
 * OnBrandSelectedListener. Brands can be appended later, up to ten in total.
 */
package com.teltefen.sultancenter.adapter.discover;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.store2.WidgetElement;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter {
    private Typeface typeface = null;
    private final Context context;
    private final AppPreferences session;
    /**
     * The constructor keeps the caller's list reference, so addBrand writes into it and
     * getItemCount reads its size. It must not be null when the RecyclerView asks for a count.
     */
    private List<WidgetElement> brands;
    private OnBrandSelectedListener listener;

    public BrandAdapter(Context context, List<WidgetElement> brands, OnBrandSelectedListener listener) {
        this.context = context;
        this.brands = brands;
        this.session = new AppPreferences(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBrandViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBrandViewHolder((BrandViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    /**
     * Adds only while the list exists and holds fewer than ten items. With nine present, the brand
     * becomes index 9 and that slot is announced through notifyItemInserted. A call at ten or more
     * is dropped with no notice.
     */
    public void addBrand(WidgetElement brand) {
        if (this.brands != null && this.brands.size() < 10) {
            this.brands.add(brand);
            notifyItemInserted(this.brands.size() - 1);
        }
    }

    public BrandViewHolder createBrandViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.popular_brands_item, parent, false);
        return new BrandViewHolder(view);
    }

    public void bindBrandViewHolder(BrandViewHolder holder, int position) {
        final WidgetElement brand = brands.get(position);
        // The same default drawable serves as the placeholder while loading and as the fallback
        // when the load fails.
        Glide.with(context).load(brand.getElementImageAndroid())
                .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                .error(R.drawable.default_teltefen1)
                .into(holder.logoView);
        // The listener closes over the element bound at this position, so each rebind of a
        // recycled holder replaces it with a listener for the new brand.
        holder.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String productAttributeName = "";
                String productAttributeId = "";
                // Only the first filter is read. A null or empty list, or a null first entry,
                // leaves both values as empty strings, and a null name or id also becomes an empty
                // string.
                if (brand.getFilters() != null && brand.getFilters().size() > 0 && brand.getFilters().get(0) != null) {
                    productAttributeName = brand.getFilters().get(0).getAttributeName() != null ? brand.getFilters().get(0).getAttributeName() : "";
                    productAttributeId = brand.getFilters().get(0).getAttributeId() != null ? brand.getFilters().get(0).getAttributeId() : "";
                }
                listener.onBrandSelected(brand.getEntityType(), brand.getCategoryId(), brand.getSearchKey(), brand.getSearchKeyAr(), productAttributeName, productAttributeId);
            }
        });
    }

    public interface OnBrandSelectedListener {
        void onBrandSelected(String entityType, String categoryId, String searchKey, String searchKeyAr, String attributeName, String attributeId);
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        final ImageView logoView;

        public BrandViewHolder(View view) {
            super(view);
            logoView = view.findViewById(R.id.imgDiscoverItem);
        }
    }
}
