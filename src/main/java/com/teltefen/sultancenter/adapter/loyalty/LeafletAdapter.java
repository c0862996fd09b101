/*
 * Shows leaflet titles as selectable tabs and reports the tapped leaflet's images to a
 * TabSelectListener. The list passed to the constructor is kept by reference, not copied, so the
 * caller's later changes show up after a notify. Binding colours each tab by its selected flag,
 * sets margins by language and by last position, sets the title, and routes taps to selectLeaflet.
 * selectLeaflet clears all flags, marks the tapped leaflet, redraws and passes that leaflet's
 * images on.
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
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.leaflet.LoyaltyLeafletModel;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;
import java.util.Objects;

public class LeafletAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final TabSelectListener tabListener;
    private final AppPreferences localeManager;
    /**
     * The caller's own list, not a copy. Selection flags are written straight onto its items.
     */
    private List<LoyaltyLeafletModel> leaflets;

    public LeafletAdapter(final List<LoyaltyLeafletModel> leaflets, final Context context, final TabSelectListener tabListener) {
        this.leaflets = leaflets;
        this.context = context;
        this.tabListener = tabListener;
        this.localeManager = new AppPreferences(context);
    }

    public LeafletTabViewHolder createLeafletViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loyalty_leaflet_row, parent, false);
        return new LeafletTabViewHolder(view);
    }

    /**
     * Applies colours, margins and title for one tab, and attaches a click handler bound to this
     * position and item.
     */
    public void bindLeaflet(@NonNull final LeafletTabViewHolder holder, final int position) {
        final LoyaltyLeafletModel current = leaflets.get(position);
        // A null entry takes the unselected colours here, but it still reaches requireNonNull
        // below.
        if (current != null && current.getSelected()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.background_white));
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.green_cart));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.headings_text_color));
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.background_white));
        }

        // Index of the last tab. For example, with 5 leaflets it is 4.
        int rightLeftMadiChanger = 0;
        if (leaflets.size() != 0) {
            rightLeftMadiChanger = leaflets.size() - 1;
        }

        // Same margin scheme as the benefit rows: in Arabic non-last tabs get (0,2,2,2), otherwise
        // (2,2,0,2), and the last tab gets 2 on every side. The casts require a RelativeLayout
        // parent for the container.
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
        // requireNonNull throws NullPointerException for a null entry, so the list must hold no
        // nulls.
        holder.titleView.setText(Objects.requireNonNull(current).getTitle());
        // The lambda keeps the position and item from this bind. The tap acts on them, not on the
        // holder's current adapter position.
        holder.container.setOnClickListener(view -> selectLeaflet(
                position, current, view)
        );
    }

    /**
     * Clears all flags, marks the tapped leaflet, redraws, then reports that leaflet's images to
     * the listener.
     */
    private void selectLeaflet(int position, LoyaltyLeafletModel current, View view) {
        deselectAll();
        leaflets.get(position).setSelected(true);
        notifyDataSetChanged();
        tabListener.onTabSelected(current.getImages());
    }

    /**
     * Clears the selected flag on every leaflet and redraws.
     */
    private void deselectAll() {
        if (leaflets == null) return;
        for (LoyaltyLeafletModel item : leaflets) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return leaflets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindLeaflet((LeafletTabViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return createLeafletViewHolder(parent, viewType);
    }

    /**
     * Finds the title and container once per holder. Both typefaces are created, but only the
     * regular one is applied.
     */
    class LeafletTabViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final LinearLayout container;

        LeafletTabViewHolder(View view) {
            super(view);
            Typeface semiboldTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/open-sans/OpenSans-Semibold.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/open-sans/OpenSans-Regular.ttf");
            titleView = view.findViewById(R.id.textViewTabText);
            titleView.setTypeface(regularTypeface);
            container = view.findViewById(R.id.linearLayout);
        }
    }

    /**
     * Receives the getImages() list of the tapped leaflet.
     */
    public interface TabSelectListener {
        void onTabSelected(List<String> id);
    }
}
