/*
 * Lists diet categories in a RecyclerView from WidgetElement items. Each row inflates
 * shop_by_diet_item, loads the element's Android image through Glide and picks the Arabic or
 * default title from the stored app language. A tap on the row container goes through
 * onCategoryClicked, which gathers the entity type, category id, search keys and first filter's
 * attribute name and id and passes them to the CategoryClickListener. addItem appends to the same
 * list the adapter was built with and caps it at ten entries.
 */
package com.teltefen.sultancenter.adapter.discover;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.store2.WidgetElement;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class ShopByDietAdapter extends RecyclerView.Adapter<ShopByDietAdapter.CategoryViewHolder> {

    private Context context;
    /**
     * Kept by reference from the constructor, so addItem adds to the caller's own list.
     */
    private List<WidgetElement> items;
    private CategoryClickListener listener;
    private final Typeface typeface;
    private AppPreferences localeHelper;


    public interface CategoryClickListener {
        void onCategorySelected(String entityType, String entityId, String searchKey, String searchKeyAr, String attributeName, String attributeId);
    }

    public ShopByDietAdapter(Context context, List<WidgetElement> items, CategoryClickListener listener) {
        this.items = items;
        this.context = context;
        // Loaded once per adapter and shared by every holder's title.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        this.listener = listener;
        localeHelper = new AppPreferences(context);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final AppCompatImageView image;
        final RelativeLayout container;
        public CategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_titleCat);
            title.setTypeface(typeface);
            image = itemView.findViewById(R.id.imgCat);
            container = itemView.findViewById(R.id.rlMainCategory);


            title.setTypeface(typeface);

        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_by_diet_item,parent,false);
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(view);
        return categoryViewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        WidgetElement item = items.get(position);
        Glide.with(context).load(item.getElementImageAndroid())
                .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                .error(R.drawable.default_teltefen1)
                .into(holder.image);

        // An exact "ar" selects the Arabic title; any other language gets the default title.
        if (localeHelper.getLanguage().equals("ar")){
            holder.title.setText(item.getElementTitleAr());
        }else {
            holder.title.setText(item.getElementTitle());
        }

        // The lambda captures this bind's item, so a recycled holder reports the item it currently
        // shows.
        holder.container.setOnClickListener(view -> onCategoryClicked(item, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both attribute values start as "", so the listener gets empty strings rather than null when
     * the first filter or its fields are missing. Only index 0 of the filter list is checked.
     */
    private void onCategoryClicked(WidgetElement item, View view) {
        String attributeId = "", attributeName = "";
        if (item.getFilters()!=null && item.getFilters().size()>0 && item.getFilters().get(0)!=null){

            if (item.getFilters().get(0).getAttributeName() != null){
                attributeName = item.getFilters().get(0).getAttributeName();
            }

            if (item.getFilters().get(0).getAttributeId() != null){
                attributeId = item.getFilters().get(0).getAttributeId();
            }

        }
        // The category id is passed as the entityId argument.
        listener.onCategorySelected(item.getEntityType(), item.getCategoryId(), item.getSearchKey(), item.getSearchKeyAr(), attributeName, attributeId);
    }

    public void addItem(WidgetElement item) {
        // Adds only while the list holds fewer than ten items, and does nothing on a null list.
        // Example: at nine items the new one goes in at index 9 and notifyItemInserted(9) shows
        // it; at ten items the call is dropped without notice.
        if (items != null && items.size() < 10) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

}
