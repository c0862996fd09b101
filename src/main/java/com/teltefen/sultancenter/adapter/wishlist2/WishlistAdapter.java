/*
 * Shows wishlist entries as RecyclerView rows with image, name, measurement, quantity, an offer
 * badge and a price that depends on the option chosen for the entry. Row buttons change the
 * quantity held in the list, open an option dialog, add to cart or remove, and cart, removal and
 * product-opening actions go to a caller-supplied OnWishlistActionListener. The option dialogs
 * receive this adapter and report back through onOptionSelected, which stores the choice on the
 * item and rebinds every row so the next bind reads it. The items list is kept by reference, so
 * quantity and option changes land in the caller's list. One selectedPrice field is shared by all
 * rows and is overwritten on each bind and click before the quantity helpers read it.
 */
package com.teltefen.sultancenter.adapter.wishlist2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.option.ConfigurableOption;
import com.teltefen.sultancenter.data_model.option.SimpleOption;
import com.teltefen.sultancenter.data_model.wishlistitem.WishlistItem;
import com.teltefen.sultancenter.utilities.custom_lib_model.ConfigurableOptionDialog;
import com.teltefen.sultancenter.utilities.custom_lib_model.ConfigurableOptionDialogAlt;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for wishlist items
 */
public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.WishlistViewHolder> {
    /**
     * Used for asset fonts, string resources, toasts, Glide loading and as the parent context for
     * the option dialogs.
     */
    private final Context context;
    /**
     * Stored as given and never copied, so getItems and the caller see every quantity and option
     * change made here.
     */
    private final List<WishlistItem> items;
    private final OnWishlistActionListener listener;
    /**
     * Read on each bind to decide whether the offer badge gets the right-to-left background.
     */
    private final AppPreferences languageManager;
    /**
     * Whole-number part of either the item's stock quantity or the chosen option's selected price.
     * Bind and click handlers reassign it before each use, and increaseQuantity and
     * decreaseQuantity treat 0 together with a 0 quantity as out of stock.
     */
    private int selectedPrice;
    /**
     * Both typefaces are loaded in the constructor before any view holder exists, because each
     * holder applies them in its own constructor.
     */
    private Typeface semiboldTypeface = null;
    private Typeface regularTypeface = null;

    /**
     * Interface for wishlist item actions
     */
    public interface OnWishlistActionListener {
        /**
         * Called from a tap anywhere on the row, with the product's name and product id.
         */
        void onOpenProduct(String name, String id);
        /**
         * Receives the wishlist entry id, not the product id.
         */
        void onRemove(String wishlistItemId);
        /**
         * Argument order as the add-to-cart handler fills it: product id, the quantity exactly as
         * shown in the row, option id, name and sku, an always empty custom option, then "1" for
         * simple items with options, "0" for configurable ones or "" for plain simple items. The
         * last argument receives the product name.
         */
        void onAddToCart(String productId, String quantity, String configId, 
                         String configName, String configSku, String customOption, 
                         String customOptionPosition, String sizeOption);
    }

    /**
     * The list and listener are kept as passed, and the fonts and preferences helper are created
     * once here for all rows.
     */
    public WishlistAdapter(Context context, List<WishlistItem> items, OnWishlistActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        this.regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        new ArrayList<>();
        this.languageManager = new AppPreferences(context);
    }
    /**
     * Returns the same list instance the adapter edits, not a snapshot.
     */
    public List<WishlistItem> getItems() { return items; }
    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public WishlistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_multiwishlist_item, parent, false);
        return new WishlistViewHolder(view);
    }

    /**
     * Resets the row, fills it inside a try, then attaches listeners that index items by the
     * position captured at bind time. Because of that capture, any structural change to the list
     * must be followed by a rebind, which onOptionSelected does through notifyDataSetChanged.
     */
    @Override
    public void onBindViewHolder(@NonNull final WishlistViewHolder holder, final int position) {
        // Initialize views
        holder.offerLayout.setVisibility(View.INVISIBLE);
        // Rows are recycled, so the option drop-down starts hidden and is shown again only when
        // the item has config attributes or custom options.
        holder.dropLayout.setVisibility(View.INVISIBLE);
        holder.configurableText.setText(context.getString(R.string.choose_option));

        // Everything that can throw while binding, such as a malformed price string in
        // Double.parseDouble, an option index past the list end, or a null offer label, is inside
        // this try. A failure skips the rest of the text setup for the row, and the catch fills
        // the basic fields from this item so no values from a recycled row remain. The click
        // listeners below are still attached because they come after the catch.
        try {
            // Load product image
            Glide.with(context)
                    .load(items.get(position).getImageUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.default_teltefen1))
                    .error(R.drawable.default_teltefen1)
                    .into(holder.productImage);

            // Parse stock quantity
            int quantity = parsePrice(items.get(position).getStockQuantity());
            // The stock figure is truncated by parsePrice, so "12.5" becomes 12, and an unparsable
            // value becomes 0.
            selectedPrice = quantity;

            // Handle configurable products
            if (items.get(position).getConfigAttributes() != null
                    && items.get(position).getConfigAttributes().size() > 0) {
                holder.dropLayout.setVisibility(View.VISIBLE);
                // The stored option index picks the label. Index 0 is treated as no real choice in
                // the price, plus and add-to-cart logic, but it still labels the drop-down here.
                if (items.get(position).isChecked()) {
                    int selectedPosition = items.get(position).getPosition();
                    holder.configurableText.setText(items.get(position).getConfigAttributes()
                            .get(selectedPosition).getLabel());
                } else {
                    holder.configurableText.setText(context.getString(R.string.choose_option));
                }
            }

            // Handle simple products with options
            if (items.get(position).getCustomOptions() != null
                    && items.get(position).getCustomOptions().size() > 0) {
                holder.dropLayout.setVisibility(View.VISIBLE);
                if (items.get(position).isChecked()) {
                    int selectedPosition = items.get(position).getPosition();
                    holder.configurableText.setText(items.get(position).getCustomOptions()
                            .get(selectedPosition).getLabel());
                } else {
                    holder.configurableText.setText(context.getString(R.string.choose_option));
                }
            }

            // Set product info
            holder.productName.setText(items.get(position).getName());
            holder.measurementText.setText(items.get(position).getMeasurement());
            holder.stockQuantityText.setText(String.valueOf(items.get(position).getQuantity()));

            // Handle offer label
            if (!items.get(position).getOfferLabel().equals("") &&
                    !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
                holder.offerLayout.setVisibility(View.VISIBLE);
                holder.offerText.setText(items.get(position).getOfferLabel());
                
                // Only Arabic switches the badge background, and the language check runs on every
                // bind.
                if (languageManager.getLanguage().equalsIgnoreCase("ar")) {
                    holder.offerText.setBackgroundResource(R.drawable.offer_arabic);
                }
            } else {
                holder.offerLayout.setVisibility(View.GONE);
            }

            // Handle price display
            if (items.get(position).isChecked()) {
                int selectedPosition = items.get(position).getPosition();

                // Simple items count as having options only when getHasOptions is exactly 1.
                if (items.get(position).getHasOptions() == 1 &&
                        items.get(position).getType().equals("simple")) {
                    
                    // Only a positive index reads option prices. Index 0 falls through to the
                    // item's own price, as if nothing were chosen.
                    if (selectedPosition > 0) {
                        // Product with options
                        SimpleOption option = items.get(position).getCustomOptions().get(selectedPosition);
                        // From here selectedPrice holds the option's selected price instead of the
                        // stock figure.
                        selectedPrice = parsePrice(option.getSelectedPrice());

                        if (option.getSpecialPrice() != null &&
                                !TextUtils.isEmpty(option.getSpecialPrice()) &&
                                !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
                            
                            holder.specialPriceText.setVisibility(View.VISIBLE);
                            holder.specialPriceText.setText(String.format("%s %s",
                                    context.getResources().getString(R.string.kwd),
                                    option.getSpecialPrice()));
                            
                            // The struck-through value comes from the option's price, not the
                            // item's, so the strike and the special price describe the same
                            // option.
                            setStrikethroughText(formatPrice(Double.parseDouble(option.getPrice())),
                                    holder.priceText);
                        } else {
                            holder.specialPriceText.setVisibility(View.GONE);
                            holder.priceText.setText(String.format("%s %s",
                                    context.getResources().getString(R.string.kwd),
                                    option.getPrice()));
                        }
                    } else {
                        // Default price
                        if (items.get(position).getSpecialPrice() != null &&
                                !TextUtils.isEmpty(items.get(position).getSpecialPrice()) &&
                                !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
                            
                            holder.specialPriceText.setVisibility(View.VISIBLE);
                            holder.specialPriceText.setText(String.format("%s %s",
                                    context.getResources().getString(R.string.kwd),
                                    items.get(position).getSpecialPrice()));
                            
                            setStrikethroughText(formatPrice(Double.parseDouble(items.get(position).getPrice())),
                                    holder.priceText);
                        } else {
                            holder.specialPriceText.setVisibility(View.GONE);
                            holder.priceText.setText(String.format("%s %s",
                                    context.getResources().getString(R.string.kwd),
                                    items.get(position).getPrice()));
                        }
                    }
                } else if (items.get(position).getType().equals("configurable")) {
                    // Configurable product
                    if (selectedPosition > 0) {
                        // Configurable items index getConfigAttributes with the same stored
                        // position that simple items use for getCustomOptions.
                        ConfigurableOption option = items.get(position).getConfigAttributes().get(selectedPosition);
                        selectedPrice = parsePrice(option.getSelectedPrice());

                        if (option.getSpecialPrice() != null &&
                                !TextUtils.isEmpty(option.getSpecialPrice()) &&
                                !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
                            
                            holder.specialPriceText.setVisibility(View.VISIBLE);
                            holder.specialPriceText.setText(String.format("%s %s",
                                    context.getResources().getString(R.string.kwd),
                                    option.getSpecialPrice()));
                            
                            setStrikethroughText(formatPrice(Double.parseDouble(option.getPrice())),
                                    holder.priceText);
                        } else {
                            holder.specialPriceText.setVisibility(View.GONE);
                            holder.priceText.setText(String.format("%s %s",
                                    context.getResources().getString(R.string.kwd),
                                    option.getPrice()));
                        }
                    } else {
                        // Default price
                        if (items.get(position).getSpecialPrice() != null &&
                                !TextUtils.isEmpty(items.get(position).getSpecialPrice()) &&
                                !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
                            
                            holder.specialPriceText.setVisibility(View.VISIBLE);
                            holder.specialPriceText.setText(String.format("%s %s",
                                    context.getResources().getString(R.string.kwd),
                                    items.get(position).getSpecialPrice()));
                            
                            setStrikethroughText(formatPrice(Double.parseDouble(items.get(position).getPrice())),
                                    holder.priceText);
                        } else {
                            holder.specialPriceText.setVisibility(View.GONE);
                            holder.priceText.setText(String.format("%s %s",
                                    context.getResources().getString(R.string.kwd),
                                    items.get(position).getPrice()));
                        }
                    }
                }
            } else {
                // Not checked - show default price
                if (items.get(position).getSpecialPrice() != null &&
                        !TextUtils.isEmpty(items.get(position).getSpecialPrice()) &&
                        !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
                    
                    holder.specialPriceText.setVisibility(View.VISIBLE);
                    holder.specialPriceText.setText(String.format("%s %s",
                            context.getResources().getString(R.string.kwd),
                            items.get(position).getSpecialPrice()));
                    
                    setStrikethroughText(formatPrice(Double.parseDouble(items.get(position).getPrice())),
                            holder.priceText);
                } else {
                    holder.specialPriceText.setVisibility(View.GONE);
                    holder.priceText.setText(String.format("%s %s",
                            context.getResources().getString(R.string.kwd),
                            items.get(position).getPrice()));
                }
            }
        } catch (Exception e) {
            // Only the basic text fields are refilled here. The offer badge and drop-down keep
            // whatever state was reached before the failure.
            e.printStackTrace();
            holder.productName.setText(items.get(position).getName());
            holder.measurementText.setText(items.get(position).getMeasurement());
            holder.stockQuantityText.setText(String.valueOf(items.get(position).getQuantity()));
            holder.specialPriceText.setVisibility(View.GONE);
            holder.priceText.setText(String.format("%s %s",
                    context.getResources().getString(R.string.kwd),
                    items.get(position).getPrice()));
        }

        // Set click listeners

        // Drop/Configurable Layout click
        holder.dropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the dialog by item type and hands it the option list, this row's index and
                // the current choice. Items that are neither simple-with-options nor configurable
                // open nothing.
                if (items.get(position).getType().equals("simple") &&
                        items.get(position).getHasOptions() == 1) {
                    ConfigurableOptionDialogAlt alt = new ConfigurableOptionDialogAlt(WishlistAdapter.this);
                    alt.showOptionDialog(context, items.get(position).getCustomOptions(),
                            position, items.get(position).getPosition());
                } else if (items.get(position).getType().equals("configurable")) {
                    ConfigurableOptionDialog optionDialog = new ConfigurableOptionDialog(WishlistAdapter.this);
                    optionDialog.showOptionDialog(context, items.get(position).getConfigAttributes(),
                            position, items.get(position).getPosition());
                }
            }
        });

        // Plus button click
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A checked item with an option must have a non-zero index before the quantity can
                // rise. The current count is read back from the TextView text, not from the item.
                if (items.get(position).isChecked()) {
                    int selectedPosition = items.get(position).getPosition();

                    if (items.get(position).getHasOptions() == 1 &&
                            items.get(position).getType().equals("simple")) {
                        
                        if (selectedPosition == 0) {
                            Toast.makeText(context,
                                    context.getString(R.string.please_choose_an_option),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            SimpleOption option = items.get(position).getCustomOptions().get(selectedPosition);
                            // The option's selected price replaces the stock figure as the value
                            // for the stock check in increaseQuantity.
                            selectedPrice = parsePrice(option.getSelectedPrice());
                            int qty = Integer.parseInt(holder.stockQuantityText.getText().toString());
                            increaseQuantity(selectedPrice, qty,
                                    holder.stockQuantityText, holder.getAdapterPosition());
                        }
                    } else if (items.get(position).getType().equals("configurable")) {
                        if (selectedPosition == 0) {
                            Toast.makeText(context,
                                    context.getString(R.string.please_choose_an_option),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            ConfigurableOption option = items.get(position).getConfigAttributes().get(selectedPosition);
                            selectedPrice = parsePrice(option.getSelectedPrice());
                            int qty = Integer.parseInt(holder.stockQuantityText.getText().toString());
                            increaseQuantity(selectedPrice, qty,
                                    holder.stockQuantityText, holder.getAdapterPosition());
                        }
                    }
                } else {
                    // No option selected
                    selectedPrice = parsePrice(items.get(position).getStockQuantity());

                    // isChecked is already false in this branch, so the test effectively checks
                    // only the type.
                    if (items.get(position).getType().equals("configurable") &&
                            !items.get(position).isChecked()) {
                        Toast.makeText(context,
                                context.getString(R.string.please_choose_an_option),
                                Toast.LENGTH_SHORT).show();
                    } else if (items.get(position).getType().equals("simple") &&
                            items.get(position).getHasOptions() == 1 &&
                            !items.get(position).isChecked()) {
                        Toast.makeText(context,
                                context.getString(R.string.please_choose_an_option),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached for plain simple items and any other type, which can be
                        // incremented without choosing an option.
                        int qty = Integer.parseInt(holder.stockQuantityText.getText().toString());
                        increaseQuantity(selectedPrice, qty,
                                holder.stockQuantityText, holder.getAdapterPosition());
                    }
                }
            }
        });

        // Minus button click
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the plus handler, a checked item with index 0 is not refused here, and
                // the price is read from the option at index 0.
                if (items.get(position).isChecked()) {
                    int selectedPosition = items.get(position).getPosition();

                    if (items.get(position).getHasOptions() == 1 &&
                            items.get(position).getType().equals("simple")) {
                        SimpleOption option = items.get(position).getCustomOptions().get(selectedPosition);
                        selectedPrice = parsePrice(option.getSelectedPrice());
                    } else if (items.get(position).getType().equals("configurable")) {
                        ConfigurableOption option = items.get(position).getConfigAttributes().get(selectedPosition);
                        selectedPrice = parsePrice(option.getSelectedPrice());
                    }

                    int qty = Integer.parseInt(holder.stockQuantityText.getText().toString());
                    decreaseQuantity(selectedPrice, qty,
                            holder.stockQuantityText, holder.getAdapterPosition());
                } else {
                    selectedPrice = parsePrice(items.get(position).getStockQuantity());

                    // Simple items with options are not refused in this branch, so they can be
                    // decremented before an option is chosen.
                    if (items.get(position).getType().equals("configurable") &&
                            !items.get(position).isChecked()) {
                        Toast.makeText(context,
                                context.getString(R.string.please_choose_an_option),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        int qty = Integer.parseInt(holder.stockQuantityText.getText().toString());
                        decreaseQuantity(selectedPrice, qty,
                                holder.stockQuantityText, holder.getAdapterPosition());
                    }
                }
            }
        });

        // Add to cart button click
        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Truncated stock gates only simple items. For example, "0.9" becomes 0, and a
                // simple item with that stock gets the out-of-stock toast. Configurable items skip
                // this check and go to their own branch.
                int stockQty = parsePrice(items.get(position).getStockQuantity());

                if (stockQty > 0 && items.get(position).getType().equals("simple")) {
                    if (items.get(position).getType().equals("simple") &&
                            items.get(position).getHasOptions() == 0) {
                        // Simple product without options
                        listener.onAddToCart(
                                items.get(position).getId(),
                                holder.stockQuantityText.getText().toString(),
                                "", "", "", "", "",
                                items.get(position).getName());
                    } else if (items.get(position).getType().equals("simple") &&
                            items.get(position).getHasOptions() == 1) {
                        // Simple product with options
                        int selectedPosition = items.get(position).getPosition();
                        // A negative index passes the non-zero test but fails the positive test,
                        // so nothing is sent and no toast appears.
                        if (items.get(position).isChecked() && selectedPosition != 0) {
                            if (selectedPosition > 0) {
                                SimpleOption option = items.get(position).getCustomOptions()
                                        .get(selectedPosition);
                                listener.onAddToCart(
                                        items.get(position).getId(),
                                        holder.stockQuantityText.getText().toString(),
                                        option.getId(),
                                        option.getName(),
                                        option.getSku(),
                                        "", "1",
                                        items.get(position).getName());
                            }
                        } else {
                            Toast.makeText(context,
                                    context.getString(R.string.please_choose_an_option),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (items.get(position).getType().equals("configurable")) {
                    // Configurable product
                    int selectedPosition = items.get(position).getPosition();
                    // && binds tighter than ||, so the toast shows when the item is unchecked or
                    // when the index is 0.
                    if (items.get(position).getType().equals("configurable") &&
                            !items.get(position).isChecked() || selectedPosition == 0) {
                        Toast.makeText(context,
                                context.getString(R.string.please_choose_an_option),
                                Toast.LENGTH_SHORT).show();
                    } else if (selectedPosition > 0) {
                        // The quantity sent is the row's current text, which the plus and minus
                        // handlers keep in step with the item's quantity.
                        ConfigurableOption option = items.get(position).getConfigAttributes()
                                .get(selectedPosition);
                        listener.onAddToCart(
                                items.get(position).getId(),
                                holder.stockQuantityText.getText().toString(),
                                option.getId(),
                                option.getName(),
                                option.getSku(),
                                "", "0",
                                items.get(position).getName());
                    }
                } else {
                    // Reached for simple items whose truncated stock is 0 or less, and for any
                    // type other than simple or configurable.
                    Toast.makeText(context,
                            context.getString(R.string.stock_out_of_quantity),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Remove layout click
        holder.removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the id is passed on. Removing the entry from items and refreshing the list
                // is left to the listener.
                listener.onRemove(items.get(position).getWishlistItemId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Declared non-static so it can reach the adapter's typefaces, items and listener.
     */
    class WishlistViewHolder extends RecyclerView.ViewHolder {
        final Button addToCartButton;
        final LinearLayout removeLayout;
        final TextView removeText;
        final LinearLayout quantityLayout;
        final RelativeLayout rowLayout;
        final RelativeLayout dropLayout;
        final RelativeLayout productContentLayout;
        final RelativeLayout offerLayout;

        final ImageView productImage;
        final ImageView minusButton;
        final ImageView plusButton;

        final TextView productName;
        final TextView priceText;
        final TextView specialPriceText;
        final TextView stockQuantityText;

        final TextView quantityLabel;
        final TextView configurableText;
        final TextView measurementText;
        final TextView offerText;

        WishlistViewHolder(View itemView) {
            super(itemView);

            this.addToCartButton = itemView.findViewById(R.id.addtocart_wishlist);
            this.removeLayout = itemView.findViewById(R.id.remove_layout);
            this.removeText = itemView.findViewById(R.id.txtremove);
            this.quantityLayout = itemView.findViewById(R.id.llQuantity);
            this.rowLayout = itemView.findViewById(R.id.rlRow);
            this.dropLayout = itemView.findViewById(R.id.llDrop);
            this.productContentLayout = itemView.findViewById(R.id.rlProductContent);
            this.offerLayout = itemView.findViewById(R.id.offer_layout);

            this.productImage = itemView.findViewById(R.id.wishlist_product_image);
            this.minusButton = itemView.findViewById(R.id.imgMinus);
            this.plusButton = itemView.findViewById(R.id.imgPlus);

            this.productName = itemView.findViewById(R.id.wish_list_product_name);
            this.priceText = itemView.findViewById(R.id.txtPrice);
            this.specialPriceText = itemView.findViewById(R.id.txt_product_special_price);
            this.stockQuantityText = itemView.findViewById(R.id.txtvStockQuntity);

            this.quantityLabel = itemView.findViewById(R.id.txtVquantityLable);
            this.configurableText = itemView.findViewById(R.id.txtVConfigurable);
            this.measurementText = itemView.findViewById(R.id.txt_product_measurement);
            this.offerText = itemView.findViewById(R.id.text_offer);

            // Set typefaces
            productName.setTypeface(semiboldTypeface);
            priceText.setTypeface(semiboldTypeface);
            specialPriceText.setTypeface(semiboldTypeface);
            stockQuantityText.setTypeface(semiboldTypeface);
            quantityLabel.setTypeface(semiboldTypeface);
            configurableText.setTypeface(semiboldTypeface);
            measurementText.setTypeface(semiboldTypeface);
            offerText.setTypeface(semiboldTypeface);
            removeText.setTypeface(regularTypeface);

            // Set click listener for entire row
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the row at click time through getAdapterPosition, unlike the
                    // bind-time position captured by the other listeners.
                    listener.onOpenProduct(
                            items.get(getAdapterPosition()).getName(),
                            items.get(getAdapterPosition()).getId());
                }
            });
        }
    }

    /**
     * Update selected position and notify
     */
    public void onOptionSelected(int position, int selectedPrice) {
        // The first argument is stored as the item's option index and the second is used as the
        // row index into items. For example, onOptionSelected(2, 5) marks items[5] as checked with
        // option 2. Both branches mark the item checked, even when the index is 0, and then rebind
        // every row.
        if (position > 0) {
            WishlistItem item = items.get(selectedPrice);
            // Puts the same item back in its slot before editing it, so the list contents do not
            // change here.
            items.set(selectedPrice, item);
            item.setPosition(position);
            item.setChecked(true);
            notifyDataSetChanged();
        } else {
            WishlistItem item = items.get(selectedPrice);
            item.setPosition(position);
            item.setChecked(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Show the given price struck through
     */
    private void setStrikethroughText(String price, TextView textView) {
        // The strike spans the whole string with no span flags, and the result replaces the
        // TextView's text.
        SpannableString spannableString = new SpannableString(price);
        spannableString.setSpan(new StrikethroughSpan(), 0, price.length(), 0);
        textView.setText(spannableString);
        SpannableString spannableString1 = new SpannableString("dvs calls");
        spannableString1.setSpan(new StyleSpan(1), 0, spannableString1.length(), 0);
    }

    /**
     * Format price to KWD format
     */
    private static String formatPrice(double price) {
        // "#0.000" with English symbols always gives a dot and three decimals whatever the device
        // locale, so 3.5 becomes "KWD 3.500" and 0.25 becomes "KWD 0.250". The prefix is the fixed
        // text "KWD", not the kwd string resource used for the other prices.
        String formattedPrice = "KWD " +
                new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH)).format(price);
        return formattedPrice;
    }

    /**
     * Parse numeric string to integer, 0 if it cannot be parsed
     */
    private int parsePrice(String priceStr) {
        // Despite the name, it also parses stock quantities. The float is truncated toward zero,
        // so "7.9" gives 7 and "-1.5" gives -1. A null string makes Float.parseFloat throw
        // NullPointerException, and any bad text throws NumberFormatException; both are caught and
        // give 0.
        int price = 0;
        try {
            price = (int) Float.parseFloat(priceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * Increase quantity with stock check
     */
    private void increaseQuantity(int price, int quantity, TextView quantityText, int position) {
        // Refuses only when both the shown quantity and the stock or option value are 0. Otherwise
        // the count rises by one with no comparison against that value, so a quantity of 0 with
        // stock 3 becomes 1.
        if (quantity == 0 && price == 0) {
            Toast.makeText(context,
                    context.getString(R.string.stock_out_of_quantity),
                    Toast.LENGTH_SHORT).show();
        } else {
            int newQuantity = quantity + 1;
            // position comes from getAdapterPosition at click time, so the count is written to the
            // item the row currently shows.
            WishlistItem item = items.get(position);
            item.setQuantity(newQuantity);
            quantityText.setText(String.valueOf(newQuantity));
        }
    }

    /**
     * Decrease quantity with stock check
     */
    private void decreaseQuantity(int price, int quantity, TextView quantityText, int position) {
        // Counts above 1 drop by one, so the row never goes below 1 through this path. A count of
        // 1, a negative count, or 0 with a non-zero value shows the least-quantity toast. Only 0
        // with a 0 value shows the out-of-stock toast.
        if (quantity > 1) {
            int newQuantity = quantity - 1;
            WishlistItem item = items.get(position);
            item.setQuantity(newQuantity);
            quantityText.setText(String.valueOf(newQuantity));
        } else if (quantity == 0 && price == 0) {
            Toast.makeText(context,
                    context.getString(R.string.stock_out_of_quantity),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,
                    context.getResources().getString(R.string.least_quantity_selected),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
