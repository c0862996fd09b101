/*
 * Binds banner entries to rows that show an image loaded through Glide, with the same placeholder
 * used while loading and on error. onCreateViewHolder and onBindViewHolder delegate to
 * createBannerHolder and bindBannerHolder. A tap reads the entry's type: "category" sends the
 * entry's value as a category id, "product" sends it as a product id with an empty category id,
 * and any other type, or an empty value, does nothing. The banner list starts empty.
 */
package com.teltefen.sultancenter.adapter.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.product.details.BannerEntry;

import java.util.ArrayList;
import java.util.List;

public class BannerRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Used by bindBannerHolder for Glide and for loading the error drawable.
     */
    private Context context;
    private List<BannerEntry> banners;
    private OnBannerActionListener listener;

    public BannerRecyclerAdapter() {
        // Starting with an empty list makes getItemCount return 0 until entries are added.
        this.banners = new ArrayList<>();
    }

    public interface OnBannerActionListener {
        void onCategorySelected(String categoryId);

        void onProductSelected(String categoryId, String productId);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a BannerViewHolder.
        bindBannerHolder((BannerViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createBannerHolder(viewGroup, viewType);
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BannerViewHolder(View view, @Nullable OnBannerActionListener listener) {
            super(view);
            image = view.findViewById(R.id.input_banner_image);
        }
    }

    /**
     * viewType does not change the result; every row uses the same banner layout.
     */
    public BannerViewHolder createBannerHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.row_banner,
                        parent,
                        false);

        return new BannerViewHolder(view, listener);
    }

    /**
     * Loads the entry's image into the row and replaces the click listener on each bind, so a
     * recycled row always reacts for its current position.
     */
    public void bindBannerHolder(final BannerViewHolder holder, final int position) {
        Glide.with(context)
                .load(banners.get(position).getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_teltefen1))
                .error(context.getResources().getDrawable(R.drawable.default_teltefen1))
                .into(holder.image);

        holder.image.setOnClickListener(view -> onBannerClick(position, view));
    }

    private void onBannerClick(int position, View view) {
        final String categoryId = banners.get(position).getValue();
        // The type is compared case-insensitively; a null or empty type matches neither branch, so
        // the tap is ignored.
        if (banners.get(position).getType() != null && !TextUtils.isEmpty(banners.get(position).getType()) && banners.get(position).getType().equalsIgnoreCase("category")) {
            if (banners.get(position).getValue() != null && !TextUtils.isEmpty(banners.get(position).getValue()))
                listener.onCategorySelected(categoryId);
        }
        else if (banners.get(position).getType() != null && !TextUtils.isEmpty(banners.get(position).getType()) && banners.get(position).getType().equalsIgnoreCase("product")) {
            // A product banner carries no category, so "" is passed as the category id and the
            // entry's value as the product id.
            if (banners.get(position).getValue() != null && !TextUtils.isEmpty(banners.get(position).getValue()))
                listener.onProductSelected("",banners.get(position).getValue());

        }

    }

    @Override
    public int getItemCount() {
        return banners.size();
    }
}
