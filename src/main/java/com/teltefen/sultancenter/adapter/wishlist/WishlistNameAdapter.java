package com.teltefen.sultancenter.adapter.wishlist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.wishlist.WishlistItem;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

/**
 * <h>WishlistNameAdapter</h>
 * <p>
 * <p>
 * * This adapter is responsible for showing wish list names with their item counts
 * * and handling clicks on them.
 * </p>
 **/
public class WishlistNameAdapter extends RecyclerView.Adapter {


    /**
     * The list is kept by reference, so the row count always follows the caller's list. The caller
     * must notify the adapter after changing it.
     */
    private final List<WishlistItem> items;
    private final Context context;
    private final OnItemClickListener listener;
    private final Typeface typeface;
    private final AppPreferences languageManager;

    public WishlistNameAdapter(List<WishlistItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // The font is loaded once per adapter and shared by every row holder, rather than once per
        // row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        languageManager = new AppPreferences(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        bindRow((NameViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This method is responsible for returning ViewHolder instance for RecyclerView.
     *
     * @param viewGroup is a view group for inflating our layout
     * @return the NameViewHolder instance
     */
    public NameViewHolder inflateViewHolder(final ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_multiwishlist_name, viewGroup, false);

        return new NameViewHolder(view);
    }

    /**
     * This method is responsible for assigning data to respective Views in <code>NameViewHolder</code>
     * object.
     *
     * @param prodHolder          is a <code>NameViewHolder</code> that hold the data for respective views.
     * @param pos is the position of the list.
     */
    public void bindRow(NameViewHolder prodHolder, int pos) {
        // An id of "0" gets its own branch, but every branch writes the same thing: the name and
        // the count in parentheses. A count of 3 shows "(3)".
        if (items.get(pos).getId().equalsIgnoreCase("0")) {
            if(languageManager.getLanguage().equalsIgnoreCase("ar")){
                prodHolder.nameView.setText(items.get(pos).getName());
                prodHolder.countView.setText("("+items.get(pos).getCount()+")");

            }else{
                prodHolder.nameView.setText(items.get(pos).getName());
                prodHolder.countView.setText("("+items.get(pos).getCount()+")");
            }
        } else {
            if(languageManager.getLanguage().equalsIgnoreCase("ar")){
                prodHolder.nameView.setText(items.get(pos).getName());
                prodHolder.countView.setText("("+items.get(pos).getCount()+")");
            }else{
                prodHolder.nameView.setText(items.get(pos).getName());
                prodHolder.countView.setText("("+items.get(pos).getCount()+")");

            }
        }
    }

    /**
     * Receives the clicked row layout and the adapter position read at click time.
     */
    public interface OnItemClickListener {
        void onclick(View v, int position);
    }

    /**
     * NameViewHolder for managing RecyclerView performance.
     */
    public class NameViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final TextView countView;
        final LinearLayout layout;


        /**
         * NameViewHolder that holds the Views and respective eventListeners to assign the data to Recycler list.
         * <p>
         * This constructor is responsible for managing the wishlist name and it quantity and click listener
         *
         * @param view is an instance of view represents the single item of RecyclerView.
         */
        NameViewHolder(View view) {
            super(view);
            nameView = itemView.findViewById(R.id.txt_wish_list_name);
            countView = itemView.findViewById(R.id.txt_count);
            layout  = itemView.findViewById(R.id.layout_wishlist);
            nameView.setTypeface(typeface);
            countView.setTypeface(typeface);

            // The listener is attached once per holder, not per bind, so the position is looked up
            // only when the row is clicked.
            layout.setOnClickListener(view1 -> onRowClick(view1));

        }

        /**
         * This method notifies the listener about the clicked row and highlights its name.
         *
         * @param view is the clicked row layout.
         */
        private void onRowClick(View view) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the holder's row is
            // being removed or awaiting layout. That value reaches the listener unchanged.
            listener.onclick(view, getAdapterPosition());
            // The highlight is applied after the listener has run, and only to this holder's name
            // view. bindRow sets text only.
            nameView.setTextColor(ContextCompat.getColor(context, R.color.add_to_cart_btn_color));
        }
    }
}
