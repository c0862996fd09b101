package com.teltefen.sultancenter.adapter.productspecs;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.product.Specification;
import com.teltefen.sultancenter.fragment.product.ProductSpecificationsFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;

/**
 * Shows product specification rows. Every row also carries the same product name, price and short
 * description, read from ProductSpecificationsFragment.
 */
public class ProductSpecificationAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Specification> items;
    private final LayoutInflater inflater;
    private final AppPreferences prefs;

    private final Typeface semiboldTypeface, regularTypeface;

    public ProductSpecificationAdapter(Activity activity, ArrayList<Specification> items) {
        this.activity = activity;
        this.items = items;
        inflater = activity.getLayoutInflater();
        // Both fonts are loaded once here, so getView does not reread the asset files for every
        // row.
        semiboldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        prefs=new AppPreferences(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift whenever the list changes and are not stable.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final Specification list = items.get(i);
        // A fresh row is inflated on every call and the passed-in view is never reused. No state
        // such as header visibility carries over from an earlier row.
        view = inflater.inflate(R.layout.row_product_specifications, null);
        ViewHolder holder = new ViewHolder();
        holder.headerLayout= view.findViewById(R.id.ll_headerid);
        holder.label = view.findViewById(R.id.txtV_label);
        holder.labelValue = view.findViewById(R.id.txtV_label__value);
        holder.additionalInfo = view.findViewById(R.id.txtV_pro_additional_info);
        holder.price = view.findViewById(R.id.txtV_pro_price);
        holder.additionalInfoValue = view.findViewById(R.id.txtV_pro_additional_info_value);
        holder.productName= view.findViewById(R.id.txtV_pro_name);

        // For Arabic the value gets its border on the right, otherwise on the left. getLanguage
        // must not return null here.
        if(prefs.getLanguage().equalsIgnoreCase("ar")){
            holder.labelValue.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_right_black));
        }else {
            holder.labelValue.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_left_black));
        }

        view.setTag(holder);

        // Only the first row turns the header on; every other row keeps the layout's own
        // visibility for it.
        if(i==0)
        {
            holder.headerLayout.setVisibility(View.VISIBLE);
        }
        holder.label.setText(list.getLabel());
        holder.label.setTypeface(semiboldTypeface);
        holder.labelValue.setText(list.getValue());
        holder.labelValue.setTypeface(regularTypeface);
        // These static fields must be set before the list is shown, and every row displays the
        // same values.
        holder.additionalInfoValue.setText(Html.fromHtml(ProductSpecificationsFragment.shortDescription));
        holder.additionalInfoValue.setTypeface(regularTypeface);
        holder.productName.setText(Html.fromHtml(ProductSpecificationsFragment.productName));
        holder.productName.setTypeface(semiboldTypeface);
        holder.additionalInfo.setTypeface(semiboldTypeface);
        holder.price.setText(ProductSpecificationsFragment.productPrice);
        holder.price.setTypeface(semiboldTypeface);

        return view;
    }

    private static class ViewHolder {
        TextView label,labelValue,productName,price,additionalInfo,additionalInfoValue;
        LinearLayout headerLayout;
    }
}
