/*
 * Displays a list of image URLs, each loaded with Glide into a row's ImageView. Tapping a row
 * forwards that row's URL to a LeafletImageClickListener. The URL list comes from the constructor,
 * is kept by reference, and is handed back unchanged by getImageUrls.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltefen.sultancenter.R;

import java.util.List;

public class LeafletImageAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LeafletImageClickListener clickListener;
    private final List<String> imageUrls;

    public LeafletImageAdapter(final List<String> imageUrls, final Context context, final LeafletImageClickListener clickListener) {
        this.imageUrls = imageUrls;
        this.context = context;
        this.clickListener = clickListener;
    }

    public LeafletImageViewHolder createLeafletImageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loyalty_leaflet_image_row, parent, false);
        return new LeafletImageViewHolder(view);
    }

    public void bindLeafletImage(@NonNull final LeafletImageViewHolder holder, final int position) {
        final String imageUrl = imageUrls.get(position);
        // The same drawable serves as the placeholder while loading and as the image on failure,
        // so a row never shows empty after a failed load.
        Glide.with(context).load(imageUrl).placeholder(R.drawable.default_teltefen1).error(R.drawable.default_teltefen1).into(holder.imageView);
        // The click lambda captures the URL bound here, so a tap reports the image the row
        // currently shows.
        holder.imageView.setOnClickListener(view -> onImageClicked(imageUrl, view));
    }

    private void onImageClicked(String imageUrl, View view) {
        clickListener.onClick(imageUrl);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    /**
     * Returns the same list instance the constructor received, not a copy.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindLeafletImage((LeafletImageViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return createLeafletImageViewHolder(parent, viewType);
    }

    class LeafletImageViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        LeafletImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.leafletImageView);
        }
    }

    /**
     * Receives the URL of the tapped image.
     */
    public interface LeafletImageClickListener {
        void onClick(String imageUrl);
    }
}
