/*
 * Lists loyalty menu entries, each with a title and an optional drawable icon, and reports taps
 * with the entry's title and id. setMenuItems copies the items into a list the adapter owns, and
 * binding only fills in text and icon. Click handling is attached once per holder in its
 * constructor and looks up the item by the holder's adapter position at tap time.
 */
package com.teltefen.sultancenter.adapter.loyalty;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.menu.LoyaltyMenuModel;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyMenuAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Created once and only cleared and refilled, so the holders' click handlers always read the
     * current contents.
     */
    private final List<LoyaltyMenuModel> menuItems;
    private final MenuClickListener menuListener;

    public LoyaltyMenuAdapter(Context context, MenuClickListener menuListener) {
        this.context = context;
        this.menuItems = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.menuListener = menuListener;
    }

    /**
     * Clears the owned list, then adds the given items and redraws. The model objects themselves
     * are shared with the caller.
     */
    public void setMenuItems(List<LoyaltyMenuModel> myOrderList) {
        if (menuItems == null) return;
        clearMenuItems();
        menuItems.addAll(myOrderList);
        notifyDataSetChanged();
    }

    private void clearMenuItems() {
        if (menuItems != null) {
            menuItems.clear();
            notifyDataSetChanged();
        }
    }

    public MenuViewHolder createMenuViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = inflater.inflate(R.layout.row_loyalty_menu, parent, false);
        return new MenuViewHolder(layoutView);
    }

    /**
     * Sets only the title and icon. Clicks are wired in MenuViewHolder, so rebinding does not
     * touch them.
     */
    public void bindMenuItem(@NonNull final MenuViewHolder holder, int position) {
        final LoyaltyMenuModel current = menuItems.get(position);
        holder.titleView.setText(current.getMenuTitle());
        // The icon is set only when an image exists. Otherwise the view is cleared.
        if (current.getImage() != null) {
            holder.iconView.setImageDrawable(current.getImage());
        } else {
            holder.iconView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindMenuItem((MenuViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView iconView;
        final TextView titleView;
        final RelativeLayout container;

        /**
         * Only the regular typeface is applied, to the title. The click listener is registered
         * once here for the whole row view.
         */
        MenuViewHolder(View view) {
            super(view);
            Typeface semiboldTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/open-sans/OpenSans-Semibold.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/open-sans/OpenSans-Regular.ttf");
            iconView = view.findViewById(R.id.imageView);
            container = view.findViewById(R.id.relativeLayout);
            titleView = view.findViewById(R.id.menuTittleTextView);
            titleView.setTypeface(regularTypeface);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind, so it follows
                    // the item if rows have moved.
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is not tied to an item at the moment, for
                    // example during a data change. Returning avoids menuItems.get(-1).
                    if (position == RecyclerView.NO_POSITION) return;
                    menuListener.onMenuItemClick(menuItems.get(position).getMenuTitle(),
                            menuItems.get(position).getId());
                }
            });
        }
    }

    public interface MenuClickListener {
        /**
         * value carries the entry's getMenuTitle() and id its getId().
         */
        void onMenuItemClick(String value, String id);
    }
}
