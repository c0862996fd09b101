/*
 * Shows WidgetElement brand tiles in a RecyclerView and forwards taps to OnBrandClickListener.
 * Each tile has an image and a title in the current app language. The constructor reads a bold
 * Open Sans typeface from assets once, and every BrandViewHolder applies it to its title. Each
 * holder also sets its container height from getItemWidth, which scales the screen width. bindItem
 * loads the image with Glide and picks the title from the language in AppPreferences. It also sets
 * a tap handler that turns the element and its first filter into six strings for the listener.
 */
package com.teltefen.sultancenter.adapter.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.store2.WidgetElement;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class DiscoverBrandsAdapter extends RecyclerView.Adapter {

    private Context context;
    private final Typeface typeface;

    private OnBrandClickListener listener;

    private AppPreferences localeHelper;

    private List<WidgetElement> items;

    public DiscoverBrandsAdapter(Context context, List<WidgetElement> items, OnBrandClickListener listener) {
        this.items = items;
        this.context = context;
        this.localeHelper = new AppPreferences(context);
        // The font is created once per adapter, and every holder reuses this instance instead of
        // reading the asset again for each row.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        this.listener = listener;
    }

    public interface OnBrandClickListener {
        void onBrandClick(String entity_type, String category_id, String redirectionUrl, String redirectionUrl_ar, String attribute_name, String attribute_id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBrandViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createBrandViewHolder is the only factory here and it ignores
        // viewType.
        bindItem((BrandViewHolder) holder, position);
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final ImageView imageView;
        final RelativeLayout container;

        public BrandViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txt_titleDiscoverBrands);
            imageView = itemView.findViewById(R.id.imgDiscoverBrands);
            container = itemView.findViewById(R.id.rlMainDiscoverBrands);

            // This runs once per inflated holder, not on each bind, so the height stays fixed when
            // the holder is recycled. getItemWidth needs the adapter's context to be an Activity.
            int width = getItemWidth();
            container.getLayoutParams().height = width;
            container.requestLayout();

            titleView.setTypeface(typeface);
        }

    }


    public BrandViewHolder createBrandViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_brands_item, parent, false);
        return new BrandViewHolder(v);
    }

    public void bindItem(BrandViewHolder holder, int position) {

        final WidgetElement item = items.get(position);

        Glide.with(context).load(item.getElementImageAndroid())
                .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).error(R.drawable.default_teltefen1)
                .into(holder.imageView);

        // Only the exact code "ar" selects the Arabic title. Any other language value shows the
        // default title.
        if (localeHelper.getLanguage().equals("ar")) {
            holder.titleView.setText(item.getElementTitleAr());
        } else {
            holder.titleView.setText(item.getElementTitle());
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String attribute_name, attribute_id;
                // Only the first filter is read. A null list, an empty list or a null first entry
                // all give two empty strings, and a null name or id alone also becomes an empty
                // string.
                if (item.getFilters() != null && item.getFilters().size() > 0 && item.getFilters().get(0) != null) {
                    attribute_name = item.getFilters().get(0).getAttributeName() != null ? item.getFilters().get(0).getAttributeName() : "";
                    attribute_id = item.getFilters().get(0).getAttributeId() != null ? item.getFilters().get(0).getAttributeId() : "";
                } else {
                    attribute_name = "";
                    attribute_id = "";
                }
                // The English and Arabic search keys fill the listener's two redirection
                // parameters.
                listener.onBrandClick(item.getEntityType(), item.getCategoryId(), item.getSearchKey(), item.getSearchKeyAr(), attribute_name, attribute_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Item size derived from the screen width at a 766:1150 ratio
    private int getItemWidth() {
        // This cast throws ClassCastException unless the adapter was built with an Activity
        // context.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Integer arithmetic, multiplying before dividing: a 1080-pixel width gives 1080 * 766 =
        // 827280, and 827280 / 1150 truncates to 719.
        width = width * 766 / 1150;

        float density = context.getResources().getDisplayMetrics().density;

        // The result is in pixels and is used directly as the container's layout height.
        return (int) (width);
    }
}
