/*
 * Shows loyalty gift offers as rows with a label and a Glide image. Tapping a row passes the
 * offer's category id and label to OfferClickListener.gotoProductList. setOffers copies the given
 * items into an owned list. Binding fills only text and image, while the click handler is attached
 * once per holder and resolves the offer by adapter position at tap time.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.gift.LoyaltyGift;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyOffersAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<LoyaltyGift> offers;
    private final OfferClickListener clickListener;

    public LoyaltyOffersAdapter(Context context, OfferClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.offers = new ArrayList<>();
    }

    /**
     * Clears, then adds the given offers. The objects are shared with the caller, not copied.
     */
    public void setOffers(List<LoyaltyGift> offers) {
        if (this.offers == null) return;
        clearOffers();
        this.offers.addAll(offers);
        notifyDataSetChanged();
    }

    private void clearOffers() {
        if (offers != null) {
            offers.clear();
            notifyDataSetChanged();
        }
    }

    public OffersViewHolder createOffersViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loyalty_offers, parent, false);
        return new OffersViewHolder(layoutView);
    }

    /**
     * Sets the label and starts the image load, with the placeholder showing until it finishes. No
     * listeners are attached here.
     */
    public void bindOffer(@NonNull final OffersViewHolder holder, int position) {
        final LoyaltyGift current = offers.get(position);

        holder.titleView.setText(current.getLoyaltyLabel());
        Glide.with(context).load(current.getLoyaltyImg()).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindOffer((OffersViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return createOffersViewHolder(parent, viewType);
    }

    /**
     * Receives the tapped offer's getCategoryId() and getLoyaltyLabel(), in that order.
     */
    public interface OfferClickListener {
        void gotoProductList(String categoryId, String title);
    }


    /**
     * Views are found once. Only the regular typeface is applied, to the title. The click listener
     * goes on the container, not on the whole row view.
     */
    public class OffersViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final AppCompatImageView imageView;
        final LinearLayout container;

        OffersViewHolder(View view) {
            super(view);
            Typeface semiboldTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/open-sans/OpenSans-Semibold.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/open-sans/OpenSans-Regular.ttf");
            imageView = view.findViewById(R.id.imgVOffers);
            titleView = view.findViewById(R.id.txtVOffersTitle);
            titleView.setTypeface(regularTypeface);
            container = view.findViewById(R.id.linearLayout);
            container.setOnClickListener(view1 -> onOfferClicked(view1));
        }

        /**
         * Both values come from the item at the holder's adapter position as read at tap time.
         */
        private void onOfferClicked(View view) {
            clickListener.gotoProductList(offers.get(getAdapterPosition()).getCategoryId(),
                    offers.get(getAdapterPosition()).getLoyaltyLabel());
        }
    }
}
