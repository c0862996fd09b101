/*
 * Binds substitution products into RecyclerView rows with an image, name, measurement, price and a
 * checkbox, and reports selection changes to a listener. Selection is kept on each product as the
 * string "1" or "0". Ticking a box writes that flag on the product and on the first list entry
 * with the same id, then hands the whole list to the listener. The font is loaded in the
 * constructor before any holder exists, because each holder applies it once when it is created.
 */
package com.teltefen.sultancenter.adapter.substitution;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionProduct;

import java.util.ArrayList;

public class SubstitutionAdapter2 extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList<SubstitutionProduct> items;
    /**
     * Receives the whole items list after each checkbox change, not just the product that changed.
     */
    private final OnSelectionChangedListener listener;
    private Typeface typeface = null;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<SubstitutionProduct> items);
    }

    public SubstitutionAdapter2(ArrayList<SubstitutionProduct> items, Context context, OnSelectionChangedListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

    }


    @Override
    public SubstitutionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.substitution_item, parent, false);
        return new SubstitutionViewHolder(view);
    }

    /**
     * Being an inner class, the holder reads the adapter's typeface in its constructor, so text
     * views are styled once per holder rather than on each bind.
     */
    public class SubstitutionViewHolder extends RecyclerView.ViewHolder {
        final TextView priceView;
        final TextView kwdView;
        final CheckBox checkBox;
        final TextView nameView;
        final ImageView imageView;
        final TextView measurementView;

        SubstitutionViewHolder(View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.txtVPrice);
            kwdView = itemView.findViewById(R.id.txtVKwd);
            checkBox = itemView.findViewById(R.id.checkBoxSubstitution);
            nameView = itemView.findViewById(R.id.txtVName);
            imageView = itemView.findViewById(R.id.imgVItemImage);
            measurementView = itemView.findViewById(R.id.txtVMeasurement);
            nameView.setTypeface(typeface);
            measurementView.setTypeface(typeface);
            kwdView.setTypeface(typeface);
            priceView.setTypeface(typeface);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final SubstitutionViewHolder viewHolder = (SubstitutionViewHolder) holder;
        final SubstitutionProduct product = items.get(position);

        // The default drawable is shown while the image loads and stays if the load fails, so a
        // reused row does not keep showing the previous product's picture.
        Glide.with(context)
                .load(product.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_teltefen1))
                .error(R.drawable.default_teltefen1)
                .into(viewHolder.imageView);
        viewHolder.nameView.setText(product.getName());
        viewHolder.measurementView.setText(product.getMeasurement());
        // Prefer the special price unless it is missing or zero
        if (product.getSpecialPrice() != null && !TextUtils.isEmpty(product.getSpecialPrice()) && !product.getSpecialPrice().equalsIgnoreCase("0.000")) {
            // Only the literal "0.000" counts as zero. With a special price of "1.250" and a price
            // of "1.500" the row shows 1.250, while a special price of "0.000" falls back to the
            // price; a value such as "0" would still be shown as the special price.
            viewHolder.priceView.setText(product.getSpecialPrice());
        } else {
            viewHolder.priceView.setText(product.getPrice());
        }

        // The old listener is detached first: the holder may be recycled from another position,
        // and setChecked below would otherwise fire that listener and write this row's state onto
        // the earlier product.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // Any value other than "1" in any case, such as "0" or an empty string, leaves the box
        // unchecked.
        if (product.getSelected().equalsIgnoreCase("1")) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the box's new checked state, stored on the product as "1" or "0".
                if (b) {
                    product.setSelected("1");
                } else {
                    product.setSelected("0");
                }
                // The loop finds the first entry whose id equals the product's, ignoring case,
                // copies the flag to it, notifies the listener once and stops. When that entry is
                // the product itself the value is rewritten unchanged. With no matching id the
                // listener is not called, and with duplicate ids only the first match is updated.
                int index = 0;
                for (SubstitutionProduct substitutionCategory : items) {
                    if (substitutionCategory.getId().equalsIgnoreCase(product.getId())) {
                        items.get(index).setSelected(product.getSelected());
                        listener.onSelectionChanged(items);
                        break;
                    }
                    index++;
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
