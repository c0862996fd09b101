/*
 * Shows brand tiles in a RecyclerView from a list of WidgetElement items. Each row inflates
 * special_block_item, loads the element's Android image through Glide and sets a title picked by
 * the stored app language. A tap sends the element's entity type, category id, search keys and
 * first filter's attribute to a BrandClickListener. The holder fixes each tile's height once, when
 * it is created, from the screen width, so the adapter's Context must be an Activity. One Typeface
 * and one AppPreferences are built in the constructor and shared by all holders.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.store2.WidgetElement;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class DiscoverBrandsAdapter2 extends RecyclerView.Adapter<DiscoverBrandsAdapter2.BrandViewHolder> {

    private Context context;
    private List<WidgetElement> items;
    private BrandClickListener listener;
    /**
     * Loaded once from app assets in the constructor; every holder applies this same instance to
     * its title.
     */
    private final Typeface typeface;
    /**
     * Read on every bind to pick the Arabic or default title, so a changed language shows on rows
     * bound after the change.
     */
    private AppPreferences localeHelper;


    public interface BrandClickListener {
        /**
         * entityId receives the element's category id. attributeName and attributeId arrive as
         * empty strings, not null, when the element has no usable first filter.
         */
        void onBrandSelected(String entityType, String entityId, String searchKey, String searchKeyAr, String attributeName, String attributeId);
    }

    public DiscoverBrandsAdapter2(Context context, List<WidgetElement> items, BrandClickListener listener) {
        this.items = items;
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        this.listener = listener;
        localeHelper = new AppPreferences(context);
    }

    /**
     * Inner, not static, so it can reach the adapter's typeface and computeBlockHeight.
     */
    public class BrandViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;
        final RelativeLayout container;
        public BrandViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_titleDiscoverBrands);
            image = itemView.findViewById(R.id.imgDiscoverBrands);
            container = itemView.findViewById(R.id.rlMainDiscoverBrands);
            // Sets the height in pixels from the screen width before the first layout;
            // requestLayout makes the new size take effect.
            container.getLayoutParams().height = computeBlockHeight();
            container.requestLayout();
            title.setTypeface(typeface);
            // The title text is still filled on every bind, but the view stays hidden unless
            // something later makes it visible.
            title.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Public, so callers can use it directly; onCreateViewHolder delegates here, and viewType is
     * ignored because every row shares one layout.
     */
    public BrandViewHolder createHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_block_item,parent,false);
        BrandViewHolder brandViewHolder = new BrandViewHolder(view);
        return brandViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BrandViewHolder holder, int position) {
        bindItem(holder,position);
    }


    public void bindItem(BrandViewHolder holder, final int position) {
        final WidgetElement item = items.get(position);
        // The same default drawable shows while the image loads and stays if the load fails, for
        // example on a null or unreachable image URL.
        Glide.with(context).load(item.getElementImageAndroid())
                .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                .error(R.drawable.default_teltefen1)
                .into(holder.image);

        // Only an exact "ar" picks the Arabic title; any other stored language falls back to the
        // default title.
        if (localeHelper.getLanguage().equals("ar")){
            holder.title.setText(item.getElementTitleAr());
        }else {
            holder.title.setText(item.getElementTitle());
        }


        // A fresh listener is set on each bind so it captures this row's item, not one left over
        // from a recycled row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String attributeId = "", attributeName = "";

                // Only the first filter is read. The checks run in order and stop at a null list,
                // an empty list or a null first entry, which leaves both values as "".
                if (item.getFilters()!=null && item.getFilters().size()>0 && item.getFilters().get(0)!=null){

                    if (item.getFilters().get(0).getAttributeName() != null){
                        attributeName = item.getFilters().get(0).getAttributeName();
                    }

                    if (item.getFilters().get(0).getAttributeId() != null){
                        attributeId = item.getFilters().get(0).getAttributeId();
                    }

                }
                listener.onBrandSelected(item.getEntityType(), item.getCategoryId(), item.getSearchKey(), item.getSearchKeyAr(), attributeName, attributeId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Block height follows the screen width at a 1150:766 aspect ratio
    private int computeBlockHeight() {
        int blockHeight;

        // Casting the context throws a ClassCastException if the adapter was built with a
        // non-Activity Context. Example: a screen 1080 pixels wide gives 1080 * 766 / 1150 = 719,
        // because integer division drops the remainder.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        blockHeight = (int) (width * 766) / 1150;
        return blockHeight;
    }

}
