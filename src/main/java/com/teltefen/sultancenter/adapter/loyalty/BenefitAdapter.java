/*
 * Renders a list of card benefits as rows, each with a name and a Glide-loaded image, and keeps
 * one row highlighted as the current selection. Callers pass a list to setBenefits, which copies
 * the items into a list the adapter owns. RecyclerView's onCreateViewHolder and onBindViewHolder
 * forward to createBenefitViewHolder and bindBenefit. Tapping a row clears every item's selected
 * flag, sets the tapped one, hands its URL to the BenefitClickListener and redraws all rows. Row
 * margins depend on the stored language and on whether the row is the last one.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.card.CardBenefit;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class BenefitAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Created once in the constructor and only refilled, never replaced. The selection state lives
     * in the CardBenefit objects themselves, not in the adapter.
     */
    private final List<CardBenefit> benefits;
    private final BenefitClickListener clickListener;
    /**
     * Read on every bind to pick the margin pattern for the current language.
     */
    private final AppPreferences localeManager;

    public BenefitAdapter(Context context, BenefitClickListener clickListener) {
        this.context = context;
        this.benefits = new ArrayList<>();
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
        this.localeManager = new AppPreferences(context);
    }

    /**
     * Empties the owned list, then adds the given items. The CardBenefit objects are not copied,
     * so selection flags written on a tap also change the caller's objects.
     */
    public void setBenefits(List<CardBenefit> benefitList) {
        if (benefits == null) return;
        clearBenefits();
        // A null benefitList throws here, after the old items have already been cleared.
        benefits.addAll(benefitList);

        notifyDataSetChanged();
    }

    private void clearBenefits() {
        if (benefits == null) return;
        benefits.clear();
        notifyDataSetChanged();
    }

    public BenefitViewHolder createBenefitViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = inflater.inflate(R.layout.loyalty_card_benefit_row, parent, false);
        return new BenefitViewHolder(layoutView);
    }

    /**
     * Fills one row with name, image, selection colours and margins, and attaches a click handler
     * that captures this bind's position and item.
     */
    public void bindBenefit(@NonNull final BenefitViewHolder holder, int position) {
        final CardBenefit current = benefits.get(position);
        holder.nameView.setText(current.getCardBenefitName());

        // The placeholder drawable shows until the image loads.
        Glide.with(context).load(current.getCardBenefitImage()).apply(new RequestOptions()
                .placeholder(R.drawable.default_teltefen1)).into(holder.imageView);

        // Both branches set the background and the text colour, so a recycled view never keeps the
        // colours of the row it showed before.
        if (current.isSelected()) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.green_cart));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.background_white));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.background_white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.headings_text_color));
        }


        // Index of the last row. For example, with 4 benefits it is 3. It stays 0 for an empty
        // list, but no row is bound in that case.
        int rightLeftMadiChanger = 0;
        if (benefits.size() != 0) {
            rightLeftMadiChanger = benefits.size() - 1;
        }

        // setMargins takes left, top, right, bottom. In Arabic every row except the last drops its
        // left margin (0,2,2,2); in other languages it drops its right margin (2,2,0,2). The last
        // row keeps 2 on every side. With 3 rows in English, rows 0 and 1 get (2,2,0,2) and row 2
        // gets (2,2,2,2). The casts require the container's parent in the layout to be a
        // RelativeLayout, or a ClassCastException follows.
        if (localeManager.getLanguage() != null && localeManager.getLanguage().equals("ar")) {
            if (position != (rightLeftMadiChanger)) {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(0,
                        2, 2, 2);
            } else {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(2,
                        2, 2, 2);
            }
        } else {
            if (position != (rightLeftMadiChanger)) {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(2,
                        2, 0, 2);
            } else {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(2,
                        2, 2, 2);
            }
        }


        // deselectAll runs first so that only the tapped item is flagged. The listener then
        // receives the URL, and a full redraw repaints every row's colours.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAll();
                benefits.get(position).setSelected(true);
                clickListener.onClick(current.getCardBenefitUrl());
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears the selected flag on every item and redraws.
     */
    private void deselectAll() {
        if (benefits == null) return;
        for (CardBenefit item : benefits) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindBenefit((BenefitViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBenefitViewHolder(parent, viewType);
    }

    /**
     * Looks up the row's views once per holder. Both typefaces are loaded from assets for each
     * holder, but only the regular one is applied, to the name.
     */
    class BenefitViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView imageView;
        final TextView nameView;
        final LinearLayout container;
        final Typeface semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

        BenefitViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.cardImageView);
            nameView = view.findViewById(R.id.cardNameTextView);
            nameView.setTypeface(regularTypeface);
            container = view.findViewById(R.id.linearLayout);
        }
    }

    /**
     * Receives the getCardBenefitUrl() value of the tapped benefit.
     */
    public interface BenefitClickListener {
        public void onClick(String value);
    }

}
