/*
 * Shows out-of-stock products in a RecyclerView, one row per item with its name, an optional
 * quantity line, an image and an optional message. The framework's onCreateViewHolder and
 * onBindViewHolder cast and forward to createRow and bindRow. Rows read the caller's list directly
 * and the adapter never calls notify itself, so whoever changes that list must notify. Fonts are
 * loaded once in the constructor, and each view holder applies them when it is built.
 */
package com.teltefen.sultancenter.adapter.outofstock;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.outofstock.OutOfStockItem;

import java.util.List;

public class OutOfStockAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<OutOfStockItem> items;

    private final Typeface regularTypeface;
    private final Typeface semiboldTypeface;

    public OutOfStockAdapter(List<OutOfStockItem> items, Context context) {
        this.items = items;
        this.context = context;
        // Both typefaces are loaded once and shared by every row, because the inner holder class
        // reads these fields in its constructor.
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders made by createRow.
        bindRow((OutOfStockViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @NonNull
    public OutOfStockViewHolder createRow(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_out_of_stock, parent, false);
        return new OutOfStockViewHolder(view);
    }

    public void bindRow(@NonNull OutOfStockViewHolder holder, int position) {
        final OutOfStockItem item = items.get(position);

        holder.productNameView.setText(item.getProductName());

        // The quantity line shows only when there is both a quantity and a non-empty label; label
        // "Qty" with quantity 3 gives "Qty 3". Otherwise the line is set to GONE so a recycled row
        // does not keep an earlier item's text.
        if (item.getQuantity() != null && item.getQuantityLabel() != null && !TextUtils.isEmpty(item.getQuantityLabel())) {
            holder.quantityView.setVisibility(View.VISIBLE);
            holder.quantityView.setText(String.format("%s %s", item.getQuantityLabel(), item.getQuantity()));
        } else {
            holder.quantityView.setVisibility(View.GONE);
        }

        // Glide shows the placeholder until the URL loads, and a new request into the same
        // ImageView replaces the old one, so a recycled row does not flash the previous product's
        // image.
        Glide.with(context)
                .load(item.getImageUrl())
                .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                .into(holder.imageView);

        // A null or empty message hides the view; visibility is set on every bind because rows are
        // reused.
        if (item.getMessage() != null && !TextUtils.isEmpty(item.getMessage())) {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(item.getMessage());
        } else {
            holder.messageView.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This is an inner, non-static class so it can read the adapter's typefaces; fonts are set
     * once per holder rather than on each bind.
     */
    public class OutOfStockViewHolder extends RecyclerView.ViewHolder {
        final TextView productNameView;
        final TextView quantityView;
        final TextView messageView;
        final ImageView imageView;

        OutOfStockViewHolder(View itemView) {
            super(itemView);
            productNameView = itemView.findViewById(R.id.txtvProductName);
            quantityView = itemView.findViewById(R.id.txtVQuantity);
            messageView = itemView.findViewById(R.id.txtVMessage);

            messageView.setTypeface(regularTypeface);
            productNameView.setTypeface(semiboldTypeface);
            quantityView.setTypeface(regularTypeface);

            imageView = itemView.findViewById(R.id.imgOutOfStockId);
        }
    }

}
