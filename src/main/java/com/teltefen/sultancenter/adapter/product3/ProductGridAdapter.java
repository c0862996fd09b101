/*
 * Binds product items into grid rows that show price, offer label, quantity stepper and a
 * substitution status label, and turns taps on a row into cart requests, product opening or a
 * substitution dialog. Add and quote requests go out through AddToCartApi and SimpleRequestApi.
 * Their callbacks parse the JSON reply, write the selected state, cart quantity and quote item id
 * back into the matching item through updateCartItem, update the cart badge on MainActivity and
 * store any returned quote id in AppPreferences. The substitution dialog loads alternatives over
 * Retrofit and saves the user's choice. It shares position, selectedPosition, selectedItem,
 * substituteItems and the noSubstitution flag with its callbacks, so only the most recently opened
 * dialog's values are in effect.
 */
package com.teltefen.sultancenter.adapter.product3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter2;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.api.SimpleRequestApi;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionProduct;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionResponse;
import com.teltefen.sultancenter.data_model.category.ProductItem;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain ViewHolder and
 * has to cast it to ProductViewHolder.
 */
public class ProductGridAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final CartItemListener listener;
    /**
     * Loaded once in the constructor and applied to the text views of every ProductViewHolder.
     */
    private Typeface typeface = null;
    /**
     * Static, yet assigned in every constructor, so the label of the most recently constructed
     * adapter is the one the static formatPrice uses.
     */
    private static String currencyLabel;
    /**
     * Assigned a new ArrayList in the constructor and never reassigned afterwards, so the null
     * checks in addItem, setItems and clearItems do not skip any call made after construction.
     */
    private List<ProductItem> cartItems = null;
    /**
     * Scratch value shared by all rows. bindViewHolder and the click handlers overwrite it from
     * the current item before reading it, and setQuantityText reads whatever value was written
     * last.
     */
    private int stockQty;
    /**
     * Remembered from the last add or plus click, and set to the dialog's item when the
     * substitution dialog opens. The dialog's callbacks write it back into cartItems after a save.
     */
    private ProductItem selectedItem = new ProductItem();
    /**
     * Index in cartItems where selectedItem is written back by the dialog's done, decline and
     * approve handlers and by resetSubstitution.
     */
    int selectedPosition;
    private final AppPreferences prefs;
    private FirebaseAnalytics analytics;
    Date sessionStart;
    /**
     * These dialog views are looked up again each time showSubstitutionDialog opens a dialog. The
     * load and save callbacks read them, so they always point at the newest dialog.
     */
    public LinearLayout substitutionLayout;
    RecyclerView substitutionList;
    LinearLayout buttonsLayout, titleLayout, doneLayout;
    Dialog substitutionDialog;
    TextView messageView, proNameView, measurementView, kwdView, priceView;
    SubstitutionAdapter2 substituteAdapter;
    CheckBox bestChoiceCheck;
    /**
     * Row position of the open substitution dialog. Method parameters of the same name shadow it,
     * which is why the dialog handlers write ProductGridAdapter.this.position. loadSubstitutions,
     * saveSubstitution and buildSubstitutionJson read this field.
     */
    int position;
    /**
     * True from the moment a dialog is built until it is closed with back or done, or a save
     * succeeds. While it is true, onActionClicked does not open a second dialog on its own.
     */
    boolean substitutionOpen = false;

    /**
     * Needs a Context with assets and resources, because the font, the currency label, the
     * preferences and the analytics instance are all taken from it here.
     */
    public ProductGridAdapter(Context context, CartItemListener listener) {
        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        cartItems = new ArrayList<>();
        prefs = new AppPreferences(this.context);
        analytics = FirebaseAnalytics.getInstance(this.context);
        sessionStart = Calendar.getInstance().getTime();
        currencyLabel = this.context.getResources().getString(R.string.kwd);
    }

    /**
     * Appends the item and redraws the whole list, since no single-item insert notification is
     * sent.
     */
    public void addItem(ProductItem item) {
        if (cartItems != null) {
            cartItems.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the element references into the adapter's own list, so later adds or removes on the
     * caller's list do not reach the adapter. The items themselves are shared, though, and
     * updateCartItem and the dialog handlers change fields on those same objects.
     */
    public void setItems(List<ProductItem> itemsToSet) {
        if (cartItems != null) {
            clearItems();
            cartItems.addAll(itemsToSet);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and notifies. When called from setItems, a second full notification follows
     * once the new items are added.
     */
    private void clearItems() {
        if (cartItems != null) {
            cartItems.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cartItems == null ? 0 : cartItems.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView, while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.row_grid_product_layout, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ProductViewHolder instances.
        bindViewHolder((ProductViewHolder) holder, position);
    }

    /**
     * The strikethrough span covers the whole formatted string, from index 0 to price.length().
     * This method sets only the text and not the colour, so in the special-price branch priceView
     * keeps whatever colour an earlier bind gave the recycled view.
     */
    private void applyStrikethrough(String price, TextView priceTV) { //strike through the regular price
        SpannableString spanString = new SpannableString(price);
        spanString.setSpan(new StrikethroughSpan(), 0, price.length(), 0);
        priceTV.setText(spanString);
        SpannableString priceString = new SpannableString("dvs calls");
        priceString.setSpan(new StyleSpan(Typeface.BOLD), 0, priceString.length(), 0);
    }

    /**
     * Recycled rows keep the state of their previous item, so every visibility, text and button
     * label is set here on each bind. An exception inside the try, such as a non-numeric price or
     * stock string, ends the visual binding early. The click listeners below are still attached,
     * because they come after the catch.
     */
    public void bindViewHolder(ProductViewHolder holder, final int position) {
        final ProductItem item = cartItems.get(position);
        // Hidden first and shown again below only when the item has an offer label.
        holder.offerLayout.setVisibility(View.INVISIBLE);
        holder.configurableLayout.setVisibility(View.GONE);//do not show the configurable layout


        try {

            // Every row gets its controls enabled again after a request disabled them. Items in
            // the cart show the quantity stepper. extraInfo holds the cart quantity written by
            // updateCartItem.
            setControlsEnabled(true, holder.quantityLayout, holder.minusButton, holder.plusView, holder.addToCartRow);
            // Selected items swap the add button for the quantity stepper. The text written into
            // plusView here is replaced again by setQuantityText near the end of the try.
            if (item.getSelected()) {
                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.quantityLayout.setVisibility(View.VISIBLE);
                if (item.getExtraInfo() != null && !TextUtils.isEmpty(item.getExtraInfo())) {
                    holder.plusView.setText(item.getExtraInfo());
                }
            } else {
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.quantityLayout.setVisibility(View.INVISIBLE);
            }


            // The label is shown only for items in the cart whose store stock is below the
            // running-low threshold. With storeStock "3" and runningLow "5", an available item
            // shows substitution_saved, and an unavailable one falls to the second branch and
            // shows no_substitution_selected. With storeStock "5" and runningLow "5" the label is
            // hidden. Integer.parseInt throws on strings such as "3.0", which jumps to the catch.
            if (!TextUtils.isEmpty(item.getRunningLow()) && !TextUtils.isEmpty(item.getStoreStock()) && item.getSelected()) {
                if (Integer.parseInt(item.getStoreStock()) < Integer.parseInt(item.getRunningLow()) && item.getAvailable()) {
                    holder.substitutionView.setText(R.string.substitution_saved);
                    holder.substitutionView.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(item.getRunningLow()) && !TextUtils.isEmpty(item.getStoreStock()) && Integer.parseInt(item.getStoreStock()) < Integer.parseInt(item.getRunningLow()) && item.getSelected()) {
                    holder.substitutionView.setText(R.string.no_substitution_selected);
                    holder.substitutionView.setVisibility(View.VISIBLE);
                } else {
                    holder.substitutionView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.substitutionView.setVisibility(View.INVISIBLE);

            }

            // Glide shows the default image while the picture loads and again if loading fails.
            Glide.with(context)
                    .load(item.getImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_teltefen1))
                    .error(R.drawable.default_teltefen1)
                    .into(holder.itemImage);

            // Truncates the stock to a whole number, for example "4.0" becomes 4. setQuantityText
            // below reads this value.
            stockQty = parseQuantity(item.getStockQuantity());

            holder.nameView.setText(item.getName());
            holder.measurementView.setText(item.getMeasurement());

            // Compares with equals on the label, so a null label throws and ends binding in the
            // catch.
            if (!item.getOfferLabel().equals("")) {//if offer lable is present show that in the header of the item
                holder.offerLayout.setVisibility(View.VISIBLE);
                holder.offerView.setText(item.getOfferLabel());

                // Only the Arabic case changes the offer background. Other languages keep the
                // background defined in the layout.
                if (prefs.getLanguage().equals("ar")) {
                    holder.offerView.setBackgroundResource(R.drawable.offer_arabic);
                }
            } else {
                holder.offerLayout.setVisibility(View.GONE);
            }

            // The button label is what onActionClicked later compares against the view_ string.
            // Simple items with options and configurable items therefore open the product, and
            // every other item goes through the add-to-cart path.
            if (item.getHasOptions() == 1 && item.getType().equals("simple")) {//simple product with options shows a view text button
                holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
            } else {
                if (item.getType().equals("configurable")) {//configurable will show view like simiar to the simple with options
                    holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
                } else {
                    holder.addToCartButton.setText(context.getResources().getString(R.string.add_to_cart));//plane add to cart
                }
            }
            // A special price counts only when it is non-empty and not the exact string "0.000".
            // For example "0.000" shows the regular price in black, while "1.250" shows in red
            // beside the struck-through regular price.
            if (item.getSpecialPrice() != null && !TextUtils.isEmpty(item.getSpecialPrice()) && !item.getSpecialPrice().equalsIgnoreCase("0.000")) {

                holder.specialPriceView.setVisibility(View.VISIBLE);
                holder.specialPriceView.setText(formatPrice(Double.parseDouble(item.getSpecialPrice())));//formatting price
                holder.specialPriceView.setTextColor(context.getResources().getColor(R.color.Red));
                this.applyStrikethrough(formatPrice(Double.parseDouble(item.getPrice())), holder.priceView);

            } else {
                holder.specialPriceView.setVisibility(View.INVISIBLE);
                holder.priceView.setText(formatPrice(Double.parseDouble(item.getPrice())));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.price_black));

            }

            // Decides the final stepper text: the cart quantity from extraInfo when the item is in
            // stock and has one, otherwise "1".
            setQuantityText(holder.plusView, item);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The empty listener makes the layout clickable, so taps on it are consumed there.
        holder.configurableLayout.setOnClickListener(v -> noOp(v));

        // These listeners capture the item and position of this bind, and they are replaced each
        // time the row is bound again.
        holder.plusView.setOnClickListener(v -> onAddItemClicked(item, holder, position, v));

        holder.minusButton.setOnClickListener(v -> requestQuoteItem(item, holder, v));

        // Opens the dialog only while the label is visible and the stock is still below the
        // running-low threshold at the moment of the tap.
        holder.substitutionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.substitutionView.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(item.getStoreStock())&&!TextUtils.isEmpty(item.getRunningLow()) && Integer.parseInt(item.getStoreStock()) < Integer.parseInt(item.getRunningLow())) {
                        showSubstitutionDialog(item.getId(), prefs.getQuoteId(), item, position);
                    }
                }
            }
        });

        holder.addToCartButton.setOnClickListener(v -> onActionClicked(holder, item, position, v));

        holder.wishlistLayout.setOnClickListener(v -> onQuantityTapped(item, holder, v));
    }

    /**
     * Recomputes stock from the item, then either asks the user to choose an option for a
     * configurable item that is not yet visible, or raises the shown count by one within stock. In
     * both cases controls are disabled and an add request is sent. The quantity sent is read from
     * stockView, not from the stepper.
     */
    private void onAddItemClicked(ProductItem item, ProductViewHolder holder, int position, View v) {
        stockQty = parseQuantity(item.getStockQuantity());
        if (item.getType().equals("configurable") && !item.getVisible()) {
            Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
        } else {
            // Example: stock 5 and shown 2 becomes 3. Shown 5 keeps 5 with the message_qty toast.
            // Stock 0 and shown 0 gives the out-of-stock toast.
            int quantity = Integer.parseInt(holder.plusView.getText().toString());
            incrementQuantity(stockQty, quantity, holder.plusView);
        }
        setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusView, holder.addToCartRow);
        // Remembered so the item can be written back into cartItems. Opening a substitution dialog
        // overwrites both values.
        selectedItem = item;
        selectedPosition = position;
        holder.addSimpleProductToCart(item);
    }

    /**
     * Sends a quote request for this product with a fixed qty of "1" through SimpleRequestApi, and
     * quoteCallback handles the reply. warnIfOutOfStock only shows a toast and does not stop the
     * request. Controls are disabled only when the request is actually sent.
     */
    private void requestQuoteItem(ProductItem item, ProductViewHolder holder, View v) {
        stockQty = parseQuantity(item.getStockQuantity());
        if (item.getType().equals("configurable") && !item.getVisible()) {
            Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
        } else {
            int quantity = Integer.parseInt(holder.plusView.getText().toString());
            warnIfOutOfStock(stockQty, quantity, holder.plusView);
            SimpleRequestApi simpleRequestApi = new SimpleRequestApi(context, quoteCallback);
            simpleRequestApi.send(buildProductJson(item.getId()));
            setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusView, holder.addToCartRow);
        }
    }

    /**
     * Routes the button by its current text: the view_ label logs the PDP event and asks the
     * listener to open the product, and any other label adds the item to the cart.
     */
    private void onActionClicked(ProductViewHolder holder, ProductItem item, int position, View v) {
        try {
            if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                trackPdpEvent(item.getSku(), item.getId(), item.getName(), "");
                listener.onItemOpened(item.getName(), item.getId());
            } else {
                setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusView, holder.addToCartRow);
                selectedItem = item;
                selectedPosition = position;

                holder.addSimpleProductToCart(item);

                // item.getSelected() is read before the add request replies, so the dialog opens
                // automatically only for an item not yet in the cart whose stock is below the
                // running-low threshold, and only when no dialog is already open.
                if (!substitutionOpen && !TextUtils.isEmpty(item.getStoreStock()) && !TextUtils.isEmpty(item.getRunningLow())) {
                    if (Integer.parseInt(item.getStoreStock()) < Integer.parseInt(item.getRunningLow()) && !item.getSelected()) {
                        showSubstitutionDialog(item.getId(), prefs.getQuoteId(), item, position);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the text of the stock view to the listener as the new quantity.
     */
    private void onQuantityTapped(ProductItem item, ProductViewHolder holder, View v) {
        listener.onItemQuantityChanged(item.getId(), item.getName(), holder.stockView.getText().toString());
    }

    private static void noOp(View v) {
    }

    /**
     * Always three decimals with English symbols, so the separator stays "." whatever the device
     * locale is. For example 1.5 becomes "1.500" and 0.25 becomes "0.250", each prefixed by the
     * currency label and a space.
     */
    private static String formatPrice(double amount) {
        DecimalFormat formatter = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return currencyLabel + " " + formatter.format(amount);
    }

    /**
     * Parses as float and then truncates, so "3.9" gives 3. Empty text, null and non-numeric text
     * are caught and give 0.
     */
    private int parseQuantity(String value) {
        int parsedValue = 0;
        try {
            parsedValue = (int) Float.parseFloat(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return parsedValue;
    }

    /**
     * Relies on stockQty having been set for this item just before the call. With stock 0, the
     * count is "1" even when extraInfo holds a cart quantity.
     */
    private void setQuantityText(TextView target, ProductItem item) {
        if (stockQty > 0) {
            if (item.getExtraInfo() != null && !TextUtils.isEmpty(item.getExtraInfo())) {
                target.setText(item.getExtraInfo());
            } else {
                target.setText(String.valueOf(1));
            }

        } else {
            target.setText(String.valueOf(1));
        }
    }

    /**
     * Handles three cases: stock and count both 0 gives the out-of-stock toast, a count at or
     * above stock gives the limit toast, and anything else adds one to the count. Example: max 3
     * and current 3 gives the limit toast and leaves the text unchanged.
     */
    private void incrementQuantity(int maxQuantity, int currentQuantity, TextView target) {
        if (currentQuantity == 0 && maxQuantity == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else if (currentQuantity >= maxQuantity) {
            Toast.makeText(context, context.getString(R.string.message_qty), Toast.LENGTH_SHORT).show();
        } else {
            currentQuantity++;
            target.setText(String.valueOf(currentQuantity));
        }
    }

    /**
     * Only warns when both values are 0. It never changes the text or stops the caller.
     */
    private void warnIfOutOfStock(int maxQuantity, int currentQuantity, TextView target) {
        if (currentQuantity == 0 && maxQuantity == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the quantity as the item's limit and marks it visible. Being visible lets a
     * configurable item pass the "please choose an option" check in onAddItemClicked and
     * requestQuoteItem. The position must be inside the list, or get throws.
     */
    public void markItemQuantity(int quantity, int position) {

        if (quantity > 0) {
            ProductItem model = cartItems.get(position);
            cartItems.set(position, model);
            model.setQuantityLimit(quantity);
            model.setVisible(true);
            notifyDataSetChanged();
        } else {
            ProductItem model = cartItems.get(position);
            cartItems.set(position, model);
            model.setQuantityLimit(quantity);
            model.setVisible(true);
            notifyDataSetChanged();
        }

    }

    /**
     * Disabling also swaps in lighter drawables so the row looks pending while a request is in
     * flight. bindViewHolder turns the controls back on, so a row becomes usable again only when
     * it is bound again.
     */
    private void setControlsEnabled(boolean enabled, LinearLayout containerLayout,
                                    ImageView decrementButton, TextView quantityView,
                                    RelativeLayout primaryRow) {
        if (enabled) {
            containerLayout.setEnabled(true);
            decrementButton.setEnabled(true);
            quantityView.setEnabled(true);
            primaryRow.setEnabled(true);
            quantityView.setBackground(context.getResources().getDrawable(R.drawable.count_orange_background));
            decrementButton.setImageResource(R.drawable.ic_minus);
        } else {
            containerLayout.setEnabled(false);
            decrementButton.setEnabled(false);
            quantityView.setEnabled(false);
            primaryRow.setEnabled(false);
            quantityView.setBackground(context.getResources().getDrawable(R.drawable.count_orange_light_background));
            decrementButton.setImageResource(R.drawable.ic_minus_light_orange);
        }
    }

    /**
     * An inner class, so each holder reads the adapter's typeface, context, listener and cartItems
     * directly.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView, priceView,
                stockView, quantityLabel, substitutionView;
        final RelativeLayout addToCartRow;
        final Button addToCartButton;
        final AppCompatImageView wishImage, itemImage;
        final ImageView minusButton;
        final TextView plusView, measurementView;
        final LinearLayout quantityLayout, wishlistLayout, buttonLayout;
        final TextView specialPriceView, configurableView, offerView;
        final RelativeLayout configurableLayout, rowLayout, offerLayout;
        final RelativeLayout contentLayout;

        ProductViewHolder(View view) {
            super(view);
            addToCartRow = view.findViewById(R.id.rlAddToCart);
            addToCartButton = view.findViewById(R.id.btnAddToCart);
            quantityLayout = view.findViewById(R.id.llQuantity);
            buttonLayout = view.findViewById(R.id.ll_button);
            // Initial state for a fresh view. bindViewHolder overwrites both visibilities on every
            // bind.
            buttonLayout.setVisibility(View.VISIBLE);
            quantityLayout.setVisibility(View.GONE);
            wishlistLayout = view.findViewById(R.id.wishlist_layout);
            rowLayout = view.findViewById(R.id.rlRow);
            configurableLayout = view.findViewById(R.id.llDrop_configurable);
            contentLayout= view.findViewById(R.id.rlProductContent);
            offerLayout = view.findViewById(R.id.offer_layout);
            itemImage = view.findViewById(R.id.item_image);
            minusButton = view.findViewById(R.id.imgMinus);
            plusView = view.findViewById(R.id.imgPlus);
            wishImage = view.findViewById(R.id.imgWish);
            nameView = view.findViewById(R.id.txt_product_name);
            priceView = view.findViewById(R.id.txtPrice);
            specialPriceView = view.findViewById(R.id.txt_product_special_price);
            stockView = view.findViewById(R.id.txtvStockQuntity);
            quantityLabel = view.findViewById(R.id.txtVquantityLable);
            configurableView = view.findViewById(R.id.txtVConfigurable);
            measurementView = view.findViewById(R.id.txt_product_measurement);
            offerView = view.findViewById(R.id.text_offer);
            substitutionView = view.findViewById(R.id.txtSubstitution);

            nameView.setTypeface(typeface);
            priceView.setTypeface(typeface);
            specialPriceView.setTypeface(typeface);
            stockView.setTypeface(typeface);
            quantityLabel.setTypeface(typeface);
            configurableView.setTypeface(typeface);
            measurementView.setTypeface(typeface);
            offerView.setTypeface(typeface);
            substitutionView.setTypeface(typeface);

            // Looks up the item through getAdapterPosition when the tap happens, unlike the
            // bindViewHolder listeners, which hold the item from bind time.
            rowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    trackPdpEvent(cartItems.get(getAdapterPosition()).getSku(),
                            cartItems.get(getAdapterPosition()).getId(),
                            cartItems.get(getAdapterPosition()).getName(), "");
                    listener.onItemOpened(cartItems.get(getAdapterPosition()).getName(),
                            cartItems.get(getAdapterPosition()).getId());
                }
            });
        }

        /**
         * Sends a request only for items of type "simple" with stock above 0 and no options.
         * Simple items with options send nothing and show no toast. Any other type, or zero stock,
         * shows the out-of-stock toast. For example, a configurable item with stock 10 still gets
         * that toast.
         */
        private void addSimpleProductToCart(ProductItem item) {
            if (parseQuantity(item.getStockQuantity()) > 0 && item.getType().equals("simple")) {
                if (item.getType().equals("simple") && item.getHasOptions() == 0) {
                    AddToCartApi api = new AddToCartApi(context, cartCallback);
                    // Sends no custom options: hasCustomOption "0", empty detail arrays and an
                    // empty note. The quantity is the text of stockView, and the widget code is
                    // read from a static field on HomeFragment.
                    String request = buildAddToCartJson(item.getId(), stockView.getText().toString(), "0", new JSONArray(), new JSONArray(), "");
                    api.addToCart(request, item.getSku(), item.getId(), item.getName(), HomeFragment.widgetCode);
                }
            } else {
                Toast.makeText(context, "This product is out of stock", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wraps the fields in a "data" object and falls back to store "1" when no store id is saved.
     * The hasOptions argument is written under "note", and isConfigurable under "hasCustomOption".
     */
    private String buildAddToCartJson(String productId, String quantity, String isConfigurable, JSONArray options, JSONArray
            optionDetails, String hasOptions) {
        JSONObject cartPayload = new JSONObject();
        try {
            JSONObject itemPayload = new JSONObject();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                itemPayload.put("store", prefs.getStoreId());
            } else {
                itemPayload.put("store", "1");
            }
            itemPayload.put("productId", productId);
            itemPayload.put("service", "addcartitem");
            itemPayload.put("currency", "KWD");
            itemPayload.put("customerId", prefs.getUserId());
            itemPayload.put("globalQty", quantity);
            itemPayload.put("note", hasOptions);
            itemPayload.put("hasCustomOption", isConfigurable);
            itemPayload.put("_productDetails", options);
            itemPayload.put("_productGiftDetails", optionDetails);
            itemPayload.put("isFromCart", "false");

            // Guests send the substore, the quote id, the device's Android id and the delivery
            // details from preferences. Logged-in users send empty strings for the same keys, so
            // the payload always carries the same set of keys.
            if (!prefs.isLoggedIn()) {
                itemPayload.put("substoreId", prefs.getSubstoreId());
                if (prefs.getQuoteId() != null && !TextUtils.isEmpty(prefs.getQuoteId())) {
                    itemPayload.put("quoteId", prefs.getQuoteId());
                } else {
                    itemPayload.put("quoteId", "");
                }
                itemPayload.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(), Settings.Secure.ANDROID_ID));

                if (prefs.getDeliveryMethod() != null && !TextUtils.isEmpty(prefs.getDeliveryMethod())) {
                    itemPayload.put("deliveryMethod", prefs.getDeliveryMethod());
                } else {
                    itemPayload.put("deliveryMethod", "");
                }

                if (prefs.getGovernorate() != null && !TextUtils.isEmpty(prefs.getGovernorate())) {
                    itemPayload.put("homeDeliveryGovernorate", prefs.getGovernorate());
                } else {
                    itemPayload.put("homeDeliveryGovernorate", "");
                }

                if (prefs.getAreaName() != null && !TextUtils.isEmpty(prefs.getAreaName())) {
                    itemPayload.put("homeDeliveryArea", prefs.getAreaName());
                } else {
                    itemPayload.put("homeDeliveryArea", "");
                }
            } else {
                itemPayload.put("substoreId", "");
                itemPayload.put("quoteId", "");
                itemPayload.put("deviceId", "");
                itemPayload.put("deliveryMethod", "");
                itemPayload.put("homeDeliveryGovernorate", "");
                itemPayload.put("homeDeliveryArea", "");
            }
            cartPayload.put("data", itemPayload);
        } catch (JSONException js) {
            js.printStackTrace();
        }
        return cartPayload.toString();
    }

    /**
     * Updates the first item whose id matches productId, ignoring case, and redraws only that row.
     * If nothing matches, nothing changes. The quantity is stored in extraInfo, which
     * bindViewHolder shows in the stepper, and a non-empty ss is stored in extraText, which
     * buildSubstitutionJson later sends as quote_item_id. Example: quantity "3" and ss "17" gives
     * selected true, extraInfo "3" and extraText "17".
     */
    private void updateCartItem(String productId, boolean isSelected, String quantity, String ss) {
        int position = 0;
        for (ProductItem categoryDisplayModel : cartItems) {
            if (categoryDisplayModel.getId().equalsIgnoreCase(productId)) {
                // The set calls put back the same object at the same index, so the list content is
                // unchanged. The field changes happen through the setters.
                cartItems.set(position, cartItems.get(position));
                cartItems.get(position).setSelected(isSelected);
                cartItems.set(position, cartItems.get(position));
                cartItems.get(position).setExtraInfo(quantity);
                // An empty or "0" quantity forces the item out of the cart whatever isSelected
                // said, so the row shows the add button again.
                if (quantity.equalsIgnoreCase("") || quantity.equalsIgnoreCase("0")) {
                    cartItems.set(position, cartItems.get(position));
                    cartItems.get(position).setSelected(false);
                }
                if (!TextUtils.isEmpty(ss)) {
                    cartItems.set(position, cartItems.get(position));
                    cartItems.get(position).setExtraText(ss);
                }
                cartItems.set(position, cartItems.get(position));
                notifyItemChanged(position);
                break;
            }
            position = position + 1;
        }
    }

    /**
     * Converts the Gson reply to text and parses it again with org.json. An exception, such as a
     * missing status or message key, stops the handler at that point and leaves later steps such
     * as saving the quote id undone.
     */
    private final AddToCartApi.ResponseCallback cartCallback = new AddToCartApi.ResponseCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            Gson gsonBuilder = new Gson();
            try {

                String output = gsonBuilder.toJson(response);

                JSONObject obj = new JSONObject(output);
                boolean itemStatus = false;
                // Only status "1" counts as success and triggers a 200 ms vibration. Any other
                // status only shows the server message.
                if (obj.getString("status").equalsIgnoreCase("1")) {

                    itemStatus = true;
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect needs API 26 or later. Older devices use the plain duration
                    // overload.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        assert vb != null;
                        vb.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        assert vb != null;
                        vb.vibrate(200);
                    }


                } else {

                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                }
                String quantity = "";
                if (obj.has("itemCount")) {
                    // Round-tripping through parseInt normalises the count, for example "03"
                    // becomes "3". A non-numeric value throws into the catch.
                    quantity = String.valueOf(Integer.parseInt(obj.getString("itemCount")));
                }
                String ss = "";
                if (obj.has("quote_item_id")) {
                    ss = obj.getString("quote_item_id");
                }

                if (obj.has("product_id")) {
                    // A positive itemCount marks the item selected even when the status is not
                    // "1". Otherwise the selection follows the status, and updateCartItem still
                    // deselects when the count is empty or "0".
                    if (!TextUtils.isEmpty(quantity) && !quantity.equalsIgnoreCase("0")) {
                        updateCartItem(obj.getString("product_id"), true, quantity, ss);
                    } else {
                        updateCartItem(obj.getString("product_id"), itemStatus, quantity, ss);
                    }
                }
                // Reads the "cartCount" key, while quoteCallback reads "cart_count". A count of 0
                // hides and clears the badge. If the key is missing, the badge keeps its previous
                // text, and that text is passed on to updateCartCount.
                if (obj.has("cartCount")) {
                    if (Integer.parseInt(obj.getString("cartCount")) > 0) {
                        MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                        MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(obj.getString("cartCount"))));
                    } else {
                        MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                        MainActivity.cartCountBadge.setText("");
                    }

                }
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                // An empty quote_id is ignored, so an earlier saved quote id is never overwritten
                // with an empty one here.
                if (obj.has("quote_id")) {
                    String quoteId = obj.getString("quote_id");
                    if (!TextUtils.isEmpty(obj.getString("quote_id"))) {
                        prefs.setQuoteId(obj.getString("quote_id"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            // Only shows a toast. No row is rebound, so controls disabled before the request stay
            // disabled until that row is bound again.
            Toast.makeText(context, "Add to cart Error:- " + message, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Status "1" updates the item only when both productId and pdp_qty are present. Status "2"
     * updates it with pdp_qty, or with "0" when pdp_qty is missing, which makes updateCartItem
     * take the item out of the cart. Any other status only shows the message.
     */
    SimpleRequestApi.SimpleRequestCallback quoteCallback = new SimpleRequestApi.SimpleRequestCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            Gson gsonBuilder = new Gson();
            try {

                String output = gsonBuilder.toJson(response);
                JSONObject obj = new JSONObject(output);
                String status = obj.getString("status");
                if (status.equalsIgnoreCase("1")) {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    if (obj.has("productId") && obj.has("pdp_qty")) {
                        updateCartItem(obj.getString("productId"), true, obj.getString("pdp_qty"), "");
                    }
                } else if (status.equalsIgnoreCase("2")) {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    if (obj.has("pdp_qty")) {
                        updateCartItem(obj.getString("productId"), true, obj.getString("pdp_qty"), "");
                    } else {
                        updateCartItem(obj.getString("productId"), true, "0", "");
                    }
                } else {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                }
                MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                // getString throws when cart_count is missing, and the catch then skips the badge
                // update and the quote id. A value of "0" or an empty value hides and clears the
                // badge.
                if (obj.getString("cart_count") != null && !obj.getString("cart_count").equals("") && !obj.getString("cart_count").equals("0")) {
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(obj.getString("cart_count"))));
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                    MainActivity.cartCountBadge.setText("");
                }
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                if (obj.has("quote_id")) {
                    String quoteId = obj.getString("quote_id");
                    if (obj.getString("quote_id") != null && !TextUtils.isEmpty(obj.getString("quote_id"))) {
                        prefs.setQuoteId(obj.getString("quote_id"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            Toast.makeText(context, "Error:- " + message, Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    };

    /**
     * Uses camelCase keys inside a "data" wrapper, a fixed qty of "1" and an empty quoteItemId.
     * Substore and quote id are always sent, but the device id only for guests.
     */
    private String buildProductJson(String productId) {
        JSONObject cartPayload = new JSONObject();
        try {
            JSONObject itemPayload = new JSONObject();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                itemPayload.put("store", prefs.getStoreId());
            } else {
                itemPayload.put("store", "1");
            }
            itemPayload.put("productId", productId);
            itemPayload.put("customerId", prefs.getUserId());
            itemPayload.put("qty", "1");
            itemPayload.put("quoteItemId", "");
            itemPayload.put("substoreId", prefs.getSubstoreId());
            if (prefs.getQuoteId() != null && !TextUtils.isEmpty(prefs.getQuoteId())) {
                itemPayload.put("quoteId", prefs.getQuoteId());
            } else {
                itemPayload.put("quoteId", "");
            }


            if (!prefs.isLoggedIn()) {
                itemPayload.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(), Settings.Secure.ANDROID_ID));
            } else {
                itemPayload.put("deviceId", "");
            }
            cartPayload.put("data", itemPayload);
        } catch (JSONException js) {
            js.printStackTrace();
        }
        return cartPayload.toString();
    }

    /**
     * The timestamp uses the device's default locale and time zone, with a pattern that includes
     * the zone name. widgetCode is an empty string in every call shown here.
     */
    private void trackPdpEvent(String sku, String productId, String productName, String widgetCode) {
        String date = "dd-MM-yyyy , HH:mm:ss z";
        SimpleDateFormat simpleDate = new SimpleDateFormat(date);
        Date currentDate = Calendar.getInstance().getTime();
        String currentDateTime = simpleDate.format(currentDate);
        Bundle bundle = new Bundle();
        bundle.putString("sku", sku);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("widgetCode", widgetCode);
        bundle.putString("currentDateTime", currentDateTime);
        bundle.putString("destination", "PDP");
        analytics.logEvent("PDP", bundle);
    }


    /**
     * Does nothing on a selection change. The approve handler and buildSubstitutionJson instead
     * read getSelected from the objects in substituteItems, which is the same list handed to
     * SubstitutionAdapter2.
     */
    SubstitutionAdapter2.OnSelectionChangedListener substituteListener = new SubstitutionAdapter2.OnSelectionChangedListener() {
        @Override
        public void onSelectionChanged(ArrayList<SubstitutionProduct> selectedSubPro) {

        }
    };
    /**
     * Reset every time a dialog opens. noSubstitution is set by the decline and approve buttons
     * and read by buildSubstitutionJson and by the save callback.
     */
    ArrayList<SubstitutionProduct> substituteItems = new ArrayList<>();
    boolean noSubstitution = false, substituteSelected = false, bestChoiceSelected = false;

    /**
     * Builds a full-screen dialog that cannot be cancelled, so back, done and a successful save
     * are the ways to close it. The shared fields are set before any handler or callback runs. Any
     * exception, for example from parsing the price, is caught and leaves the dialog unshown.
     */
    private void showSubstitutionDialog(String productId, String quoteId, ProductItem substituteItemOld, int position) {
        try {
            {
                substitutionDialog = new Dialog(context, R.style.FullScreenDialogStyle);
                substitutionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams wmlp = Objects.requireNonNull(substitutionDialog.getWindow()).getAttributes();
                wmlp.gravity = Gravity.CENTER;
                substitutionDialog.setContentView(R.layout.substitution_popup_layout);
                // Set before the load request goes out, so a second tap on add cannot open another
                // dialog while this one is loading.
                substitutionOpen = true;
                this.position = position;
                selectedItem = substituteItemOld;
                selectedPosition = position;

                // Mirrors the dialog's layout direction to the language. Other languages keep the
                // window's default direction.
                if (prefs.getLanguage().equals("en")) {
                    substitutionDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else if (prefs.getLanguage().equals("ar")) {
                    substitutionDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }


                // Must be set on the window attributes before show() for the enter and exit
                // animation to take effect.
                Objects.requireNonNull(substitutionDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;

                substitutionLayout = substitutionDialog.findViewById(R.id.llMain);
                ImageView btnBack = substitutionDialog.findViewById(R.id.imgBack);
                // The back arrow is mirrored for Arabic to match the right-to-left layout.
                if (prefs.getLanguage().equalsIgnoreCase("ar")) {
                    btnBack.setRotationY(180);
                }
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        substitutionOpen = false;
                        substitutionDialog.dismiss();
                    }
                });
                TextView txtVTitle = substitutionDialog.findViewById(R.id.txtVTitle),
                        txtVQty = substitutionDialog.findViewById(R.id.txtVAlternate);
                messageView = substitutionDialog.findViewById(R.id.txtVMsg);
                ImageView imgVItem = substitutionDialog.findViewById(R.id.imgVItemimage);
                proNameView = substitutionDialog.findViewById(R.id.txtVProName);
                measurementView = substitutionDialog.findViewById(R.id.txtVProMeasurement);
                kwdView = substitutionDialog.findViewById(R.id.txtVProKwd);
                priceView = substitutionDialog.findViewById(R.id.txtVProPrice);
                substitutionList = substitutionDialog.findViewById(R.id.recyclerSubstitution);
                substitutionList.setHasFixedSize(true);
                substitutionList.setNestedScrollingEnabled(false);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                substitutionList.setLayoutManager(mLayoutManager);
                TextView txtVBestChoice = substitutionDialog.findViewById(R.id.txtVBestChoice);
                bestChoiceCheck = substitutionDialog.findViewById(R.id.checkBoxBestChoice);
                buttonsLayout = substitutionDialog.findViewById(R.id.llButtons);
                titleLayout = substitutionDialog.findViewById(R.id.llTitle);
                doneLayout = substitutionDialog.findViewById(R.id.llDone);
                Button btnNoSubstitution = substitutionDialog.findViewById(R.id.btnNoSubstitution);
                Button btnApprove = substitutionDialog.findViewById(R.id.btnApprove);

                proNameView.setText(substituteItemOld.getName());
                measurementView.setText(substituteItemOld.getMeasurement());

                // Shows the special price when it is set and not "0.000", otherwise the regular
                // price. A non-numeric price throws into the outer catch.
                if (!TextUtils.isEmpty(substituteItemOld.getSpecialPrice()) && !substituteItemOld.getSpecialPrice().equalsIgnoreCase("0.000")) {
                    priceView.setText(formatPrice(Double.parseDouble(substituteItemOld.getSpecialPrice())));
                } else {
                    priceView.setText(formatPrice(Double.parseDouble(substituteItemOld.getPrice())));
                }


                Glide.with(context)
                        .load(substituteItemOld.getImageUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_teltefen1))
                        .error(R.drawable.default_teltefen1)
                        .into(imgVItem);

                // Becomes visible only after a successful approve save. Closing here writes
                // selectedItem back to its row.
                doneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        substitutionOpen = false;
                        substitutionDialog.dismiss();
                        cartItems.set(selectedPosition, selectedItem);
                        notifyItemChanged(ProductGridAdapter.this.position);
                    }
                });

                // Sets the flag before the JSON is built, so every option is sent as "2". The item
                // is marked unavailable and redrawn at once, before the server replies.
                btnNoSubstitution.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noSubstitution = true;
                        saveSubstitution(buildSubstitutionJson(productId, quoteId, substituteItemOld));
                        selectedItem.setAvailable(false);
                        cartItems.set(selectedPosition, selectedItem);
                        notifyItemChanged(ProductGridAdapter.this.position);
                    }
                });
                // Approving needs at least one substitute marked "1" or the best-choice box
                // checked. Otherwise the item is marked unavailable, a toast asks for a selection
                // and no request is sent. Example: two substitutes both "0" with the box unchecked
                // gives no request; one "1" marks the item available and saves.
                btnApprove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noSubstitution = false;
                        boolean substitutionStatus = false;
                        if (substituteItems.size() > 0) {
                            for (SubstitutionProduct substitute : substituteItems) {
                                if (substitute.getSelected().equalsIgnoreCase("1")) {
                                    substitutionStatus = true;
                                    break;
                                }
                            }
                        }
                        if (!substitutionStatus && !bestChoiceCheck.isChecked()) {
                            selectedItem.setAvailable(false);
                            cartItems.set(selectedPosition, selectedItem);
                            notifyItemChanged(ProductGridAdapter.this.position);
                            Toast.makeText(context, "Please select substitution products", Toast.LENGTH_SHORT).show();
                        } else {
                            selectedItem.setAvailable(true);
                            cartItems.set(selectedPosition, selectedItem);
                            notifyItemChanged(ProductGridAdapter.this.position);
                            saveSubstitution(buildSubstitutionJson(productId, quoteId, substituteItemOld));
                        }
                    }
                });

                // The shimmer runs until either load callback stops it.
                ShimmerFrameLayout shimmerViewContainer = substitutionDialog.findViewById(R.id.shimmer_view_container);
                shimmerViewContainer.setVisibility(View.VISIBLE);
                shimmerViewContainer.startShimmerAnimation();
                noSubstitution = false;
                substituteSelected = false;
                bestChoiceSelected = false;
                // A fresh empty list means that if loading fails, approving sends only the
                // best-choice entry, not options left from an earlier dialog.
                substituteItems = new ArrayList<>();
                loadSubstitutions(buildProductInfoJson(productId, quoteId), shimmerViewContainer);

                Objects.requireNonNull(substitutionDialog.getWindow()).setBackgroundDrawableResource(R.color.background_dialog);
                substitutionDialog.setCancelable(false);

                substitutionDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request JSON as the single form field reqData and handles the reply on the
     * callback. On status "1", it marks the item available when any substitute is already selected
     * or best choice is "1", and checks the box for best choice "1". Other statuses show the
     * server message. A null substitutions list throws into the catch.
     */
    private void loadSubstitutions(String reqData, ShimmerFrameLayout shimmerViewContainer) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.clear();
        params.put("reqData", reqData);
        Call<SubstitutionResponse> list = RetrofitClient.getClientWithoutConverter().create(ApiService.class).getSubstitutionProducts(params);
        Logger.log(list.request().url().toString());
        list.enqueue(new Callback<SubstitutionResponse>() {
            @Override
            public void onResponse(Call<SubstitutionResponse> call, Response<SubstitutionResponse> response) {
                if (response.isSuccessful()) {
                    try {
                        shimmerViewContainer.stopShimmerAnimation();
                        shimmerViewContainer.setVisibility(View.GONE);
                        SubstitutionResponse resp = response.body();
                        if (resp != null && resp.getStatus().equalsIgnoreCase("1")) {
                            substitutionLayout.setVisibility(View.VISIBLE);
                            buttonsLayout.setVisibility(View.VISIBLE);
                            // The adapter is created only for a non-empty list. With an empty
                            // list, the default-selection loop below runs over nothing.
                            if (resp != null && resp.getSubstitutions().size() > 0) {
                                substituteAdapter = new SubstitutionAdapter2(resp.getSubstitutions(), context, substituteListener);
                                substitutionList.setAdapter(substituteAdapter);
                                substituteItems = resp.getSubstitutions();
                                for (SubstitutionProduct substitute : resp.getSubstitutions()) {
                                    if (substitute.getSelected().equalsIgnoreCase("1")) {
                                        selectedItem.setAvailable(true);
                                        // Uses the position field set when the dialog opened, not
                                        // a method parameter.
                                        cartItems.set(position, selectedItem);
                                        notifyItemChanged(position);
                                        substituteSelected = true;
                                        break;
                                    }
                                }
                            }
                            if (resp.getBestChoice().equalsIgnoreCase("1")) {
                                selectedItem.setAvailable(true);
                                cartItems.set(position, selectedItem);
                                notifyItemChanged(position);
                                bestChoiceCheck.setChecked(true);
                                bestChoiceSelected = true;
                            } else {
                                bestChoiceCheck.setChecked(false);
                            }
                            // When the server reports nothing chosen, defaults are applied: "2"
                            // becomes "0", "0" becomes "1", and the box is checked unless best
                            // choice is "2". Example: ["0","2","0"] with best choice "0" becomes
                            // ["1","0","1"] with the box checked.
                            if (!substituteSelected && !bestChoiceSelected) {
                                int index = 0;
                                for (SubstitutionProduct substitute : resp.getSubstitutions()) {
                                    if (substitute.getSelected().equalsIgnoreCase("2")) {
                                        resp.getSubstitutions().get(index).setSelected("0");
                                    } else if (substitute.getSelected().equalsIgnoreCase("0")) {
                                        resp.getSubstitutions().get(index).setSelected("1");
                                    }
                                    // Puts back the same object. The change itself was made by
                                    // setSelected, and the row redraw below shows it.
                                    resp.getSubstitutions().set(index, resp.getSubstitutions().get(index));
                                    substituteAdapter.notifyItemChanged(index);
                                    index++;
                                }
                                if (resp.getBestChoice().equalsIgnoreCase("2")) {
                                    bestChoiceCheck.setChecked(false);
                                } else {
                                    bestChoiceCheck.setChecked(true);
                                }
                            }
                        } else {
                            Toast.makeText(context, resp == null ? "Unable to load substitutions" : resp.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubstitutionResponse> call, Throwable t) {
                shimmerViewContainer.stopShimmerAnimation();
                shimmerViewContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses snake_case keys without a "data" wrapper. The quote id is always read from preferences,
     * device_id is left out entirely for logged-in users, and isFromCart is fixed at "0".
     */
    private String buildProductInfoJson(String productId, String quoteId) {
        JSONObject reqData = new JSONObject();
        try {
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                reqData.put("store_id", prefs.getStoreId());
            } else {
                reqData.put("store_id", "1");
            }
            reqData.put("product_id", productId);
            reqData.put("customer_id", prefs.getUserId());
            if (prefs.getQuoteId() != null && !TextUtils.isEmpty(prefs.getQuoteId())) {
                reqData.put("quote_id", prefs.getQuoteId());
            } else {
                reqData.put("quote_id", "");
            }
            if (!prefs.isLoggedIn()) {
                reqData.put("device_id", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(), Settings.Secure.ANDROID_ID));
            }
            reqData.put("isFromCart", "0");
        } catch (JSONException js) {
            js.printStackTrace();
        }
        return reqData.toString();
    }

    /**
     * Adds one entry per loaded substitute with its SKU and a flag: "1" or "0" from its selection,
     * or "2" for every entry when declining. After them it appends a best-choice entry with a
     * fixed SKU, flagged from the checkbox or "2". Example: substitutes A selected and B not, with
     * the box unchecked, gives A "1", B "0", best "0" and no_substitution "0".
     */
    private String buildSubstitutionJson(String productId, String quoteId, ProductItem substitutionProduct) {
        JSONObject reqData = new JSONObject();
        try {
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                reqData.put("store_id", prefs.getStoreId());
            } else {
                reqData.put("store_id", "1");
            }
            reqData.put("product_id", productId);
            reqData.put("customer_id", prefs.getUserId());
            if (prefs.getQuoteId() != null && !TextUtils.isEmpty(prefs.getQuoteId())) {
                reqData.put("quote_id", prefs.getQuoteId());
            } else {
                reqData.put("quote_id", "");
            }
            if (!prefs.isLoggedIn()) {
                reqData.put("device_id", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(), Settings.Secure.ANDROID_ID));
            }
            JSONArray selectionArray = new JSONArray();
            if (substituteItems.size() > 0) {
                for (SubstitutionProduct substitute : substituteItems) {
                    JSONObject substituteObject = new JSONObject();
                    substituteObject.put("productSku", substitute.getSku());
                    if (!noSubstitution) {
                        if (substitute.getSelected().equalsIgnoreCase("1")) {
                            substituteObject.put("isSelected", "1");
                        } else {
                            substituteObject.put("isSelected", "0");
                        }
                    } else {
                        substituteObject.put("isSelected", "2");
                    }
                    selectionArray.put(substituteObject);
                }
            }
            JSONObject bestObject = new JSONObject();
            if (!noSubstitution) {
                if (bestChoiceCheck.isChecked()) {
                    bestObject.put("isSelected", "1");
                } else {
                    bestObject.put("isSelected", "0");
                }
            } else {
                bestObject.put("isSelected", "2");
            }
            bestObject.put("productSku", "sultan_picker_best_choice");
            selectionArray.put(bestObject);

            reqData.put("substitutionOptions", selectionArray);
            if (noSubstitution) {
                reqData.put("no_substitution", "2");
            } else {
                reqData.put("no_substitution", "0");
            }
            // The quote item id is the extraText that updateCartItem stored from an earlier
            // quote_item_id reply for the item at the dialog's position.
            reqData.put("quote_item_id", cartItems.get(position).getExtraText());
        } catch (JSONException js) {
            js.printStackTrace();
        }

        return reqData.toString();
    }

    /**
     * On status "1", an approve shows the done panel, hides the other sections and closes the
     * dialog after one second. A decline closes it at once. Any other status leaves the dialog
     * open so the user can try again. The server message is shown in both cases.
     */
    private void saveSubstitution(String reqData) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.clear();
        params.put("reqData", reqData);
        Call<JsonObject> list = RetrofitClient.getClientWithoutConverter().create(ApiService.class).setSubstitutionProducts(params);
        Logger.log(list.request().url().toString());
        list.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        Gson gsonBuilder = new Gson();
                        String responseData = gsonBuilder.toJson(response.body());
                        JSONObject object = new JSONObject(responseData);
                        if (object.getString("status").equalsIgnoreCase("1")) {
                            substitutionOpen = false;
                            if (!noSubstitution) {
                                doneLayout.setVisibility(View.VISIBLE);
                                substitutionLayout.setVisibility(View.GONE);
                                buttonsLayout.setVisibility(View.GONE);
                                titleLayout.setVisibility(View.INVISIBLE);
                                messageView.setVisibility(View.INVISIBLE);

                                cartItems.set(position, selectedItem);
                                notifyItemChanged(position);

                                // Handler() binds to the calling thread's looper. Retrofit on
                                // Android calls back on the main thread, so the delayed close runs
                                // there.
                                new Handler().postDelayed(() -> resetSubstitution(), 1000);
                            } else {
                                substitutionDialog.dismiss();
                                cartItems.set(position, selectedItem);
                                notifyItemChanged(position);
                            }

                        }
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

            // Writes at selectedPosition but redraws the row at position. Both were set to the
            // same index when the dialog opened.
            private void resetSubstitution() {
                substitutionOpen = false;
                cartItems.set(selectedPosition, selectedItem);
                notifyItemChanged(position);
                substitutionDialog.dismiss();
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only shows a toast. The dialog stays open and substitutionOpen keeps its value.
                Toast.makeText(context, "Substitution Error:- " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * onItemOpened is called by the view_ button and by a tap on the row. onItemQuantityChanged is
     * called by a tap on the wishlist layout and receives the stock view's text as the quantity.
     */
    public interface CartItemListener {
        void onItemOpened(String productName, String productId);

        void onItemQuantityChanged(String productId, String productName, String newQuantity);
    }
}
