/*
 * Shows gift products with a name, a Glide image and up to three price texts: a points-only line,
 * an "or" separator and a combined points/KD line. setProducts copies the given items into an
 * owned list. bindProduct decides which texts appear from which of the three string fields are
 * non-empty. Hidden texts use INVISIBLE, so the row keeps its layout size whatever the
 * combination.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.gift.LoyaltyGiftProduct;

import java.util.ArrayList;
import java.util.List;

public class OfferProductAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<LoyaltyGiftProduct> products;

    public OfferProductAdapter(Context context) {
        this.context = context;
        this.products = new ArrayList<>();
    }

    /**
     * Clears and refills the owned list, then redraws. The product objects are shared with the
     * caller.
     */
    public void setProducts(List<LoyaltyGiftProduct> products) {
        if (this.products != null) {
            clearProducts();
            this.products.addAll(products);
            notifyDataSetChanged();
        }
    }

    private void clearProducts() {
        if (products != null) {
            products.clear();
            notifyDataSetChanged();
        }
    }

    public OfferProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loyalty_offer_product, parent, false);
        return new OfferProductViewHolder(layoutView);
    }

    /**
     * Every visibility is set explicitly in each branch, so a recycled row never keeps a text
     * shown for its earlier product.
     */
    public void bindProduct(@NonNull final OfferProductViewHolder holder, int position) {
        final LoyaltyGiftProduct current = products.get(position);

        holder.nameView.setText(current.getProductName());

        // The points-only line appears whenever getLoyaltyPointsOnly is non-empty.
        if (current.getLoyaltyPointsOnly() != null && !TextUtils.isEmpty(current.getLoyaltyPointsOnly())) {
            holder.pointsView.setVisibility(View.VISIBLE);

            // The "or" text appears only when kdView below will also show something, so it always
            // sits between two alternatives.
            if ((current.getPoints() != null && !TextUtils.isEmpty(current.getPoints())) || (current.getPriceKd() != null && !TextUtils.isEmpty(current.getPriceKd()))) {
                holder.orView.setVisibility(View.VISIBLE);
            } else {
                holder.orView.setVisibility(View.INVISIBLE);
            }

            // The number is bolded. For example, "500" gives a bold 500 followed by " points".
            holder.pointsView.setText(Html.fromHtml("<strong>" + current.getLoyaltyPointsOnly() + "</strong> points"));
        } else {
            // With no points-only value, neither the line nor the "or" appears.
            holder.pointsView.setVisibility(View.INVISIBLE);
            holder.orView.setVisibility(View.INVISIBLE);
        }

        // TextUtils.isEmpty counts null as empty. With points "300" and KD "1.5" this branch gives
        // bold 300, " points ", then bold "+ 1.5" and " kd". Points alone gives "300 points", KD
        // alone gives "+ 1.5 kd", and neither hides the view.
        if (current.getPoints() != null && !TextUtils.isEmpty(current.getPoints()) && (current.getPriceKd() != null && !TextUtils.isEmpty(current.getPriceKd()))) {
            holder.kdView.setVisibility(View.VISIBLE);
            holder.kdView.setText(Html.fromHtml("<strong>" + current.getPoints() + "</strong> points <strong>+ " + current.getPriceKd() + "</strong> kd"));
        } else if (current.getPoints() != null && !TextUtils.isEmpty(current.getPoints()) && TextUtils.isEmpty(current.getPriceKd())) {
            holder.kdView.setText(Html.fromHtml("<strong>" + current.getPoints() + "</strong> points"));
            holder.kdView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(current.getPoints()) && current.getPriceKd() != null && !TextUtils.isEmpty(current.getPriceKd())) {
            holder.kdView.setText(Html.fromHtml("<strong>+ " + current.getPriceKd() + "</strong> kd"));
            holder.kdView.setVisibility(View.VISIBLE);
        } else {
            holder.kdView.setVisibility(View.INVISIBLE);
        }

        // The placeholder shows until the product image loads.
        Glide.with(context).load(current.getProductImg()).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindProduct((OfferProductViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    /**
     * Views are found once per holder, and all four text views get the regular typeface. The
     * semibold typeface is created but not applied.
     */
    public class OfferProductViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView imageView;
        final TextView nameView;
        final TextView pointsView;
        final TextView kdView;
        final TextView orView;
        private final Typeface semiboldTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        private final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/open-sans/OpenSans-Regular.ttf");

        OfferProductViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgVProduct);
            nameView = view.findViewById(R.id.txtVProductName);
            nameView.setTypeface(regularTypeface);
            pointsView = view.findViewById(R.id.txtVProductPoints);
            pointsView.setTypeface(regularTypeface);
            kdView = view.findViewById(R.id.txtVProductPointsKd);
            kdView.setTypeface(regularTypeface);
            orView = view.findViewById(R.id.txtVOr);
            orView.setTypeface(regularTypeface);
        }
    }
}
