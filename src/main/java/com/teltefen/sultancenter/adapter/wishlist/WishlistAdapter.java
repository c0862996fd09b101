/*
 * Shows each wishlist as a row with its name and its count in parentheses. Rows whose id is "0",
 * or whose name is "Hiku List" in any case, hide their edit and delete icons. The edit and delete
 * icons open dialogs built on demand, and confirming one passes the row's id to
 * WishlistActionListener. A row tap passes the view and adapter position to the same listener. The
 * adapter never changes the list or calls notify itself, so what the user sees after an action
 * depends on the listener. The language stored in AppPreferences is read at each bind and each
 * dialog creation, and picks the arrow image and the dialog layout direction.
 */
package com.teltefen.sultancenter.adapter.wishlist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.wishlist.WishlistItem;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.List;

public class WishlistAdapter extends RecyclerView.Adapter {


    /**
     * Stored as the caller's own reference, not copied, so the caller's later edits show once it
     * notifies the adapter.
     */
    private final List<WishlistItem> items;
    private final Context context;
    private final WishlistActionListener listener;
    /**
     * Loaded once per adapter and shared by every row and dialog, so binding never reads the font
     * asset again.
     */
    private final Typeface typeface;
    private final AppPreferences languageManager;



    private boolean renamePending = false;

    public WishlistAdapter(List<WishlistItem> items, Context context, WishlistActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        languageManager = new AppPreferences(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the single row_multiwishlist layout.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only source of holders and always
        // returns WishlistViewHolder.
        bindRow((WishlistViewHolder) holder, position);

    }

    @Override
    public int getItemCount() {
        // Row count comes straight from the shared list, so it must stay in step with any changes
        // the caller makes to it.
        return items.size();
    }

    /**
     * This method is responsible for returning ViewHolder instance for RecyclerView.
     *
     * @param viewGroup is a view group for inflating our layout
     * @return the WishlistViewHolder instance
     */
    public WishlistViewHolder inflateViewHolder(final ViewGroup viewGroup, int viewType) {

        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_multiwishlist, viewGroup, false);

        return new WishlistViewHolder(view);
    }

    /**
     * This method is responsible for assigning data to respective Views in <code>WishlistViewHolder</code>
     * object.
     *
     * @param itemHolder is a <code>WishlistViewHolder</code> that hold the data for respective views.
     * @param position   is the position of the list.
     */


    public void bindRow(WishlistViewHolder itemHolder, final int position) {
        // Ids are compared to "0" ignoring case. Both language branches set the same text: the
        // name as-is and the count wrapped in parentheses, so a count of 5 shows "(5)".
        if (items.get(position).getId().equalsIgnoreCase("0")) {
            itemHolder.editImage.setVisibility(View.GONE);
            itemHolder.deleteImage.setVisibility(View.GONE);
            if(languageManager.getLanguage().equalsIgnoreCase("ar")){
                itemHolder.nameView.setText(String.format("%s", items.get(position).getName()));
                itemHolder.countView.setText(String.format("(%s)", String.valueOf(items.get(position).getCount())));

            }else{
                itemHolder.nameView.setText(String.format("%s", items.get(position).getName()));
                itemHolder.countView.setText(String.format("(%s)", String.valueOf(items.get(position).getCount())));
            }
        }else if (items.get(position).getName().equalsIgnoreCase("Hiku List")){
            itemHolder.editImage.setVisibility(View.GONE);
            itemHolder.deleteImage.setVisibility(View.GONE);
            if(languageManager.getLanguage().equalsIgnoreCase("ar")){
                itemHolder.nameView.setText(String.format("%s", items.get(position).getName()));
                itemHolder.countView.setText(String.format("(%s)", String.valueOf(items.get(position).getCount())));

            }else{
                itemHolder.nameView.setText(String.format("%s", items.get(position).getName()));
                itemHolder.countView.setText(String.format("(%s)", String.valueOf(items.get(position).getCount())));
            }
        }
        else {
            // Visibility is set back explicitly because holders are recycled, and a holder that
            // last showed a locked row would otherwise keep its icons GONE.
            itemHolder.editImage.setVisibility(View.VISIBLE);
            itemHolder.deleteImage.setVisibility(View.VISIBLE);
            if(languageManager.getLanguage().equalsIgnoreCase("ar")){
                itemHolder.nameView.setText(String.format("%s", items.get(position).getName()));
                itemHolder.countView.setText(String.format("(%s)", String.valueOf(items.get(position).getCount())));
            }else{
                itemHolder.nameView.setText(String.format("%s", items.get(position).getName()));
                itemHolder.countView.setText(String.format("(%s)", String.valueOf(items.get(position).getCount())));
            }

        }

        // For "ar" the arrow uses back_menu; other languages keep the image set in the layout.
        if(languageManager.getLanguage().equalsIgnoreCase("ar")){
            itemHolder.arrowImage.setImageResource(R.drawable.back_menu);
        }

        // Listeners are set again on every bind, replacing the ones left from the item this holder
        // showed before. The captured position is read from items only when the click happens.
        itemHolder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    renamePending = true;
                    // The dialog is prefilled with the current name taken from the list at click
                    // time.
                    showRenameDialog(context, context.getString(R.string.rename_wishlist), position, items.get(position).getName());
                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            }
        });

        itemHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    showRemoveDialog(context, context.getString(R.string.remove_shopping_list), position);

                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            }
        });
    }



    /**
     * The adapter only reports these intents. Renaming, removal and navigation are all left to the
     * implementer.
     */
    public interface WishlistActionListener {
        void renameWishlist(String id, String name);

        void removeWishlist(String id);

        void onItemClick(View view, int position);
    }

    /**
     * WishlistViewHolder for managing RecyclerView performance.
     */
    class WishlistViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final TextView countView;

        final LinearLayout layout;

        final ImageView arrowImage;
        final ImageView editImage;
        final ImageView deleteImage;
        /**
         * WishlistViewHolder that holds the Views and respective eventListeners to assign the data to Recycler list.
         * <p>
         * This constructor is responsible for managing the wishlist name and it quantity and click listener
         *
         * @param view is an instance of view represents the single item of RecyclerView.
         */
        WishlistViewHolder(View view) {

            super(view);
            // Views are looked up once per holder rather than on every bind, so binding only sets
            // text and visibility.
            nameView = itemView.findViewById(R.id.txt_wish_list_name);
            countView = itemView.findViewById(R.id.txt_count);
            layout = itemView.findViewById(R.id.layout_wishlist);
            arrowImage = itemView.findViewById(R.id.imgArrow);
            editImage = itemView.findViewById(R.id.imgEdit);
            deleteImage = itemView.findViewById(R.id.imgDelete);

            /* Setting the applied Font to Views */
            nameView.setTypeface(typeface);
            countView.setTypeface(typeface);

            // The click is attached to the inner layout_wishlist view, not to itemView, so only
            // that area triggers onItemClick.
            layout.setOnClickListener(view1 -> onRowClick(view1));

        }

        /**
         * This method notifies the listener about the clicked row.
         *
         * @param view is the clicked row layout.
         */
        private void onRowClick(View view) {

            // The position is read when the click happens, not when the row was bound. It can be
            // RecyclerView.NO_POSITION (-1) if the holder is no longer attached to data, and it is
            // passed on unchanged.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    private void showRemoveDialog(final Context context, String title, final int position) {
        try {
            final Dialog dialog = new Dialog(context);
            // Window features must be requested before setContentView, or Android throws, so this
            // call has to stay first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            dialog.setContentView(R.layout.dialog_remove_cart_item); // Set view to dialog
            // Compared with case-sensitive equals, unlike bindRow. Only exactly "en" or "ar" set a
            // direction; any other value keeps the window's default.
            if(languageManager.getLanguage().equals("en")){
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }else if(languageManager.getLanguage().equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; // Apply animation to dialog
            final Button yesButton = dialog.findViewById(R.id.btnYes);
            final Button noButton = dialog.findViewById(R.id.btnNo);
            TextView titleTextView = dialog.findViewById(R.id.tvMessage);
            titleTextView.setText(title);
            titleTextView.setTypeface(typeface);
            yesButton.setTypeface(typeface);
            noButton.setTypeface(typeface);
            dialog.setCancelable(true);
            // Yes hands off to confirmRemove, which reports the id and then closes the dialog.
            yesButton.setOnClickListener(view -> confirmRemove(position, dialog, view));

            // if button is clicked, close the custom dialog
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            // Display dialog
            dialog.show();

        } catch (Exception exception) {
            // Any failure while building the dialog is printed and no dialog appears, so the tap
            // simply does nothing.
            exception.printStackTrace();

        }
    }

    private void confirmRemove(final int position, final Dialog dialog, final View view) {
        // The id is looked up by the position captured when the icon's listener was set, at the
        // moment Yes is pressed.
        listener.removeWishlist(items.get(position).getId());
        dialog.cancel();
    }

    private void showRenameDialog(final Context context, String title, final int position, String wishListName) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            dialog.setContentView(R.layout.dialog_edit_wishlist); // Set view to dialog
            // Same direction rule as the remove dialog: only an exact "en" or "ar" changes it.
            if(languageManager.getLanguage().equals("en")){
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }else if(languageManager.getLanguage().equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; // Apply animation to dialog
            final Button yesButton = dialog.findViewById(R.id.btnYes);
            final Button noButton = dialog.findViewById(R.id.btnNo);
            TextView titleTextView = dialog.findViewById(R.id.tvMessage);
            final EditText editTextView = dialog.findViewById(R.id.edt_rename_wishlist);
            editTextView.setText(wishListName);
            // Puts the cursor after the prefilled name so typing appends instead of inserting at
            // the start.
            editTextView.setSelection(editTextView.getText().length());

            titleTextView.setText(title);
            editTextView.setTypeface(typeface);
            titleTextView.setTypeface(typeface);
            yesButton.setTypeface(typeface);
            noButton.setTypeface(typeface);
            dialog.setCancelable(true);
            // Yes goes through confirmRename, which may leave the dialog open. No simply cancels
            // it.
            yesButton.setOnClickListener(view -> confirmRename(editTextView, position, dialog, context, view));

            // if button is clicked, close the custom dialog
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            // Display dialog
            dialog.show();

        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    private void confirmRename(final EditText editTextView, final int position, final Dialog dialog, final Context context, final View view) {
        // TextUtils.isEmpty only checks for zero length, so a name of "  " passes and is sent as
        // is. Only a fully cleared field shows the toast.
        if (!TextUtils.isEmpty(editTextView.getText().toString())) {
            // The dialog closes only after the listener is told, and the text is sent untrimmed.
            listener.renameWishlist(items.get(position).getId(), editTextView.getText().toString());
            dialog.cancel();
        } else {
            // The dialog stays open here so the user can correct the name without reopening it.
            Toast.makeText(context, R.string.enter_wishlist_name, Toast.LENGTH_SHORT).show();
        }
    }



}
