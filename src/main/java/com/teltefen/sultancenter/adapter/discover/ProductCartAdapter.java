/*
 * Shows products as RecyclerView rows and lets each row open its details, add its product to the
 * cart, or change its quantity. bindHolder fills a recycled CartViewHolder from the ProductInfo at
 * its position and attaches click handlers. A click disables the row's controls and sends either
 * an add-to-cart request built by buildAddCartJson or a quick request built by buildQuickAddJson.
 * The two response callbacks write the returned quantity and selection into the matching item
 * through updateCartItem, update the cart badge held by MainActivity, and store the quote id in
 * AppPreferences. A rebind through notifyDataSetChanged is what re-enables the controls, because
 * bindHolder enables them for every row it binds.
 */
package com.teltefen.sultancenter.adapter.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.api.SimpleRequestApi;
import com.teltefen.sultancenter.data_model.store2.ProductInfo;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose rows are always CartViewHolder instances inflated from frequently_bought_item. The
 * items list holds the ProductInfo objects shown, and the response callbacks change those objects
 * in place before rebinding.
 */
public class ProductCartAdapter extends RecyclerView.Adapter {
    /**
     * Receives the product name and id whenever a row or a button showing the view label is
     * tapped.
     */
    private final ProductDetailsListener detailsListener;
    /**
     * Source of the store, user, quote, language and delivery values placed in every request, and
     * the place where returned quote ids are stored.
     */
    private final AppPreferences session;
    private final Context context;
    /**
     * Applied to the row texts in the CartViewHolder constructor, so it has to be loaded before
     * any holder is created; the adapter constructor loads it.
     */
    private Typeface typeface = null;
    /**
     * Created empty by the constructor. addItem, setItems and updateCartItem are the only writers,
     * and each rebind reads products from it by position.
     */
    private List<ProductInfo> items = null;
    /**
     * Handles the AddToCartApi response. Any JSON or number error is caught and logged at the end,
     * and that skips every later step. A non-numeric itemCount therefore also leaves the badge and
     * the quote id unchanged.
     */
    private final AddToCartApi.ResponseCallback cartCallback = new AddToCartApi.ResponseCallback() {
        // Trace: status "1", product_id "7" and itemCount "2" toast, vibrate and mark item 7
        // selected with extra "2". Status "1" with no itemCount passes true but an empty quantity,
        // so updateCartItem clears the selection anyway. A status other than "1" only toasts
        // before the same updates.
        @Override
        public void onSuccess(JsonObject response) {
            Gson gson = new Gson();
            try {
                String jsonString = gson.toJson(response);
                JSONObject jsonObj_ = new JSONObject(jsonString);
                String cartStatus = jsonObj_.getString("status");
                String itemCount = "";
                boolean hasCartStatus;
                if (cartStatus.equalsIgnoreCase("1")) {
                    Toast.makeText(context, jsonObj_.getString("message"), Toast.LENGTH_SHORT).show();
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // VERSION_CODES.O is API 26, the first level with VibrationEffect. Older
                    // devices fall back to vibrate(long) with the same 200 ms pulse.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        assert v != null;
                        v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        assert v != null;
                        v.vibrate(200);
                    }
                    hasCartStatus = true;
                } else {
                    Toast.makeText(context, jsonObj_.getString("message"), Toast.LENGTH_SHORT).show();
                    hasCartStatus = false;
                }
                if (jsonObj_.has("itemCount")) {
                    // Parsing and printing again normalizes the count, so "03" becomes "3". A
                    // value that is not an integer throws here and lands in the catch below.
                    int count = Integer.parseInt(jsonObj_.getString("itemCount"));
                    itemCount = String.valueOf(count);
                }
                if (jsonObj_.has("product_id")) {
                    // A positive count always selects the item. Without a count, selection follows
                    // the status, but updateCartItem then clears it because the quantity is empty
                    // or "0".
                    if (!TextUtils.isEmpty(itemCount) && !itemCount.equalsIgnoreCase("0")) {
                        updateCartItem(jsonObj_.getString("product_id"), true, itemCount);
                    } else {
                        updateCartItem(jsonObj_.getString("product_id"), hasCartStatus, itemCount);
                    }
                }
                if (jsonObj_.has("cartCount")) {
                    // The count goes through Integer.parseInt before it is shown, so "05" appears
                    // as 5. Zero or a negative value hides the badge and empties its text.
                    if (Integer.parseInt(jsonObj_.getString("cartCount")) > 0) {
                        MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                        MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObj_.getString("cartCount"))));
                    } else {
                        MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                        MainActivity.cartCountBadge.setText("");
                    }
                }
                // Passes the badge text as it stands. When cartCount is absent, that text is left
                // as it was before; a count of 0 clears it.
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());

                // Only a non-empty quote_id replaces the stored one, so an empty value keeps the
                // previous quote for later guest requests.
                if (jsonObj_.has("quote_id")) {
                    String quoteId = jsonObj_.getString("quote_id");
                    if (!TextUtils.isEmpty(jsonObj_.getString("quote_id"))) {
                        session.setQuoteId(jsonObj_.getString("quote_id"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rebinding every row is what re-enables the controls that the click disabled before the
        // request.
        @Override
        public void onFailure(String error) {
            Toast.makeText(context, "Add to cart Error:- " + error, Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    };
    private FirebaseAnalytics firebaseAnalytics;
    private Date datetime;
    /**
     * Static, so all adapter instances share the label set by the most recent construction.
     * formatPrice is static and reads it from here.
     */
    private static String currencyLabel;
    /**
     * Scratch limit overwritten by each bind and each plus or minus click. It holds the stock of
     * whichever product was handled last, not a value kept per row.
     */
    private int maxQuantity;

    public ProductCartAdapter(Context context, ProductDetailsListener listener) {
        this.context = context;
        detailsListener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        items = new ArrayList<>();
        session = new AppPreferences(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        datetime = Calendar.getInstance().getTime();
        // Must be set before the first bind, because formatPrice prefixes every price with it.
        currencyLabel = this.context.getResources().getString(R.string.kwd);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder((CartViewHolder) holder, position);
    }

    /**
     * Implemented by the host to open a product's detail screen; called with the product name
     * first and its id second.
     */
    public interface ProductDetailsListener {
        void showProductDetails(String title, String productId);
    }

    /**
     * Holds the views of one row. plusView is the text that shows the quantity and is tapped to
     * raise it; minusButton starts the quick request.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout addToCartLayout, rowLayout;
        final RelativeLayout configurableLayout;
        final AppCompatImageView itemImage;
        final LinearLayout buttonLayout;
        final LinearLayout quantityLayout;
        final TextView nameView, measurementView, priceView, specialPriceView,
                stockView, quantityLabel, configurableLabel, offerView;
        final TextView plusView;
        final ImageView minusButton;
        final AppCompatImageView wishIcon;
        final LinearLayout wishlistLayout;
        final Button addToCartButton;
        final RelativeLayout offerLayout, contentLayout;

        CartViewHolder(View itemView) {
            super(itemView);
            measurementView = itemView.findViewById(R.id.txt_product_measurement);
            priceView = itemView.findViewById(R.id.txtPrice);
            specialPriceView = itemView.findViewById(R.id.txt_product_special_price);
            stockView = itemView.findViewById(R.id.txtvStockQuntity);
            quantityLabel = itemView.findViewById(R.id.txtVquantityLable);
            configurableLabel = itemView.findViewById(R.id.txtVConfigurable);
            nameView = itemView.findViewById(R.id.txt_product_name);
            addToCartLayout = itemView.findViewById(R.id.rlAddToCart);
            addToCartButton = itemView.findViewById(R.id.btnAddToCart);
            minusButton = itemView.findViewById(R.id.imgMinus);
            plusView = itemView.findViewById(R.id.imgPlus);
            quantityLayout = itemView.findViewById(R.id.llQuantity);
            wishIcon = itemView.findViewById(R.id.imgWish);
            wishlistLayout = itemView.findViewById(R.id.wishlist_layout);
            configurableLayout = itemView.findViewById(R.id.llDrop_configurable);
            buttonLayout = itemView.findViewById(R.id.ll_button);
            itemImage = itemView.findViewById(R.id.item_image);
            rowLayout = itemView.findViewById(R.id.rlRow);
            offerLayout = itemView.findViewById(R.id.offer_layout);
            offerView = itemView.findViewById(R.id.text_offer);
            contentLayout = itemView.findViewById(R.id.rlProductContent);

            //setting typeface
            nameView.setTypeface(typeface);
            priceView.setTypeface(typeface);
            specialPriceView.setTypeface(typeface);
            stockView.setTypeface(typeface);
            quantityLabel.setTypeface(typeface);
            configurableLabel.setTypeface(typeface);
            measurementView.setTypeface(typeface);
            offerView.setTypeface(typeface);
            // Starting state of a new holder, before bindHolder picks the button or the quantity
            // view for its product.
            buttonLayout.setVisibility(View.VISIBLE);
            quantityLayout.setVisibility(View.GONE);

            // The item is read at getAdapterPosition when the tap happens, so the click follows
            // the row's current position rather than the one it had at bind time. The analytics
            // event gets an empty widget code.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackProductView(items.get(getAdapterPosition()).getSku(),
                            items.get(getAdapterPosition()).getId(), items.get(getAdapterPosition()).getName(), "");
                    detailsListener.showProductDetails(items.get(getAdapterPosition()).getName(), items.get(getAdapterPosition()).getId());
                }
            });
        }

        /**
         * Expects the caller to have disabled the controls already. Only an in-stock simple
         * product with hasOptions 0 is sent; every other case re-enables the controls at once, and
         * the stock case adds a toast. After a send, the controls stay disabled until a callback
         * rebinds the rows.
         */
        private void addToCart(ProductInfo product) {
            if (parseQuantity(product.getStockQuantity()) > 0 && product.getType().equals("simple")) {
                if (product.getType().equals("simple") && product.getHasOptions() == 0) {
                    AddToCartApi addToCartApi = new AddToCartApi(context, cartCallback);
                    // globalQty is the current text of stockView. The request also carries
                    // hasCustomOption "0", empty option and gift arrays, and an empty note.
                    String requestJson = buildAddCartJson(
                            product.getId(), stockView.getText().toString(), "0", new JSONArray(), new JSONArray(), "");
                    addToCartApi.addToCart(requestJson, product.getSku(), product.getId(), product.getName(), HomeFragment.widgetCode);
                } else {
                    setQuantityControlsEnabled(true, quantityLayout, minusButton, plusView, addToCartLayout);
                }
            } else {
                setQuantityControlsEnabled(true, quantityLayout, minusButton, plusView, addToCartLayout);
                Toast.makeText(context, "This product is out of stock", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds a product only while fewer than 10 are held, so the eleventh and later calls are
     * ignored. setItems has no such cap.
     */
    public void addItem(ProductInfo product) {
        if (items != null && items.size() < 10) {
            items.add(product);
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Replaces the whole list. clearItems sends one change notice for the emptied list, and a
     * second notice follows the addAll.
     */
    public void setItems(final List<ProductInfo> itemModels) {
        if (items != null) {
            clearItems();
            items.addAll(itemModels);
            notifyDataSetChanged();
        }
    }

    private void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public CartViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new CartViewHolder(LayoutInflater.from(context).inflate(R.layout.frequently_bought_item, parent, false));
    }

    /**
     * Fills the row from the product at position, then attaches new listeners bound to this
     * product and holder. These replace the ones left on the recycled views by an earlier product.
     */
    public void bindHolder(final CartViewHolder holder, int position) {
        final ProductInfo product = items.get(position);
        // Holders are recycled, so the offer, configurable and price views are reset before each bind.
        holder.offerLayout.setVisibility(View.INVISIBLE);
        holder.configurableLayout.setVisibility(View.GONE);
        holder.priceView.setText("");
        holder.specialPriceView.setVisibility(View.INVISIBLE);

        //binding data
        try {
            // Every row re-enables the controls after a request disabled them. A selected row
            // shows the quantity controls; an unselected row shows the add button instead.
            if (!product.isSelected()) {
                setQuantityControlsEnabled(true, holder.quantityLayout, holder.minusButton,
                        holder.plusView, holder.addToCartLayout);
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.quantityLayout.setVisibility(View.INVISIBLE);
            } else {
                setQuantityControlsEnabled(true, holder.quantityLayout, holder.minusButton,
                        holder.plusView, holder.addToCartLayout);

                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.quantityLayout.setVisibility(View.VISIBLE);
                // This text is overwritten by bindQuantityText further down, which keeps extra
                // only when the product has stock.
                if (product.getExtra() != null && !TextUtils.isEmpty(product.getExtra())) {
                    holder.plusView.setText(product.getExtra());
                }
            }
            ((RequestBuilder) Glide.with(context)
                    .load(product.getImageUrl())
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.default_teltefen1))
                    .error(R.drawable.default_teltefen1))
                    .into(holder.itemImage);

            // Must come before bindQuantityText, which reads this field rather than a parameter.
            maxQuantity = parseQuantity(product.getStockQuantity());
            holder.nameView.setText(product.getName());
            holder.measurementView.setText(product.getMeasurement());

            // A null or empty offer label hides the offer layout.
            if (!TextUtils.isEmpty(product.getOfferLabel())) {
                holder.offerLayout.setVisibility(View.VISIBLE);
                holder.offerView.setText(product.getOfferLabel());
                // Only the Arabic language switches the offer background. Other languages keep
                // whatever background the view already has.
                if (session.getLanguage().equals("ar")) {
                    holder.offerView.setBackgroundResource(R.drawable.offer_arabic);
                }
            } else {
                holder.offerLayout.setVisibility(View.GONE);
            }

            // The button text acts as the mode flag. Simple products with options and configurable
            // products get the view label and open details on tap; every other product gets the
            // add label. Both click handlers compare the text to the view string to decide.
            if ((product.getHasOptions() == 1) && (product.getType().equals("simple"))) {
                holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
            } else if (product.getType().equals("configurable")) {
                holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
            } else {
                holder.addToCartButton.setText(context.getResources().getString(R.string.add_to_cart));
            }

            // Example: special price "1.250" with price "1.500" shows the label and 1.250 in red,
            // and 1.500 struck through. A special price of "0.000", empty or null shows the plain
            // price in black.
            if (((product.getSpecialPrice() != null)) && !(TextUtils.isEmpty(product.getSpecialPrice()))
                    && !product.getSpecialPrice().equalsIgnoreCase("0.000")) {
                holder.specialPriceView.setVisibility(View.VISIBLE);
                holder.specialPriceView.setText(formatPrice(Double.parseDouble(product.getSpecialPrice())));
                holder.specialPriceView.setTextColor(context.getResources().getColor(R.color.Red));
                showStrikethroughPrice(formatPrice(Double.parseDouble(product.getPrice())), holder.priceView);
            } else {
                holder.specialPriceView.setVisibility(View.INVISIBLE);
                holder.priceView.setText(formatPrice(Double.parseDouble(product.getPrice())));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.price_black));
            }
            // Shows extra when the product has stock and a stored quantity, and 1 otherwise,
            // including for out-of-stock products.
            bindQuantityText(holder.plusView, product);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listeners sit outside the try, so they are attached even when a bad price makes
        // parseDouble throw and the binding stops early.
        holder.plusView.setOnClickListener(view -> onPlusClick(product, holder, view));

        // The minus image runs the quick request in onAddClick rather than lowering the shown
        // number.
        holder.minusButton.setOnClickListener(view -> onAddClick(product, holder, view));

        holder.addToCartButton.setOnClickListener(view -> onViewOrAddClick(holder, product, view));

        // Repeats the button's logic for taps on the surrounding layout, so the whole area acts as
        // the button.
        holder.addToCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                        trackProductView(product.getSku(),
                                product.getId(), product.getName(), "");
                        detailsListener.showProductDetails(product.getName(), product.getId());
                    } else {
                        setQuantityControlsEnabled(false, holder.quantityLayout, holder.minusButton,
                                holder.plusView, holder.addToCartLayout);
                        holder.addToCart(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The shown quantity must be an integer text, or parseInt throws out of the click. The add
     * request is sent whether or not incrementQuantity raised the number. At the stock limit the
     * user sees the limit toast and the request still goes out with the unchanged text in place.
     */
    private void onPlusClick(ProductInfo product, CartViewHolder holder, View view) {
        //increase the quantity within the stock limit and add to cart
        maxQuantity = parseQuantity(product.getStockQuantity());
        int newQuantity = Integer.parseInt(holder.plusView.getText().toString());
        incrementQuantity(maxQuantity, newQuantity, holder.plusView);
        // The controls stay disabled until a response rebinds the row. Every row is
        // re-enabled, in bindHolder.
        setQuantityControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusView, holder.addToCartLayout);
        holder.addToCart(product);
    }

    /**
     * checkStockLimit only warns. The quick request with qty "1" is sent even for an out-of-stock
     * product, and the controls stay disabled until quickAddCallback rebinds the rows.
     */
    private void onAddClick(ProductInfo product, CartViewHolder holder, View view) {
        maxQuantity = parseQuantity(product.getStockQuantity());
        int newQuantity = Integer.parseInt(holder.plusView.getText().toString());
        checkStockLimit(maxQuantity, newQuantity, holder.plusView);

        SimpleRequestApi simpleRequestApi = new SimpleRequestApi(context, quickAddCallback);
        String requestJson = buildQuickAddJson(product.getId());
        simpleRequestApi.send(requestJson);

        setQuantityControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusView, holder.addToCartLayout);
    }

    private void onViewOrAddClick(CartViewHolder holder, ProductInfo product, View view) {
        //if the button shows "view", open the product details; otherwise add to cart
        try {
            // The case-insensitive comparison uses the localized view string set in bindHolder, so
            // that label has to differ from the add label for the two paths to stay apart.
            if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                trackProductView(product.getSku(),
                        product.getId(), product.getName(), "");
                detailsListener.showProductDetails(product.getName(), product.getId());
            } else {
                setQuantityControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusView, holder.addToCartLayout);
                holder.addToCart(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 while the list is null; the constructor creates it empty, so in practice this
        // is the number of products held.
        return items == null ? 0 : items.size();
    }

    private void showStrikethroughPrice(String priceText, TextView textView) {
        //striking the old price
        SpannableString spanString = new SpannableString(priceText);
        // The span covers the whole text, from index 0 to its length.
        spanString.setSpan(new StrikethroughSpan(), 0, priceText.length(), 0);
        textView.setText(spanString);
        //bold span on a string that is not attached to any view
        SpannableString spanString1 = new SpannableString("dvs calls");
        spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString1.length(), 0);
    }

    private static String formatPrice(double price) {
        // English symbols force a dot as decimal separator in every locale, and the pattern always
        // prints three decimals: 2.25 becomes the currency label, a space, then "2.250", and 0
        // prints "0.000".
        final DecimalFormat df = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return (currencyLabel + " " + df.format(price));
    }

    /**
     * Safely parses a quantity string into an integer.
     *
     * @return parsed quantity or 0 if invalid
     */
    private int parseQuantity(String stockQuantity) {
        int quantity;
        try {
            // Parsing as float first accepts decimal stock texts and truncates them: "12.0000"
            // gives 12 and "2.9" gives 2. Null or non-numeric text throws and yields 0.
            quantity = (int) Float.parseFloat(stockQuantity);
        } catch (Exception e) {
            e.printStackTrace();
            quantity = 0;
        }
        return quantity;
    }

    /**
     * Sets initial quantity text in cart item.
     * When in stock and the product has a cart quantity, uses extra; otherwise defaults to 1.
     */
    private void bindQuantityText(TextView quantityTextView, ProductInfo product) {
        // Example: with maxQuantity 5 and extra "3" the text is "3". With maxQuantity 0, or an
        // empty extra, the text is "1".
        if (maxQuantity > 0) {
            if (product.getExtra() != null && !TextUtils.isEmpty(product.getExtra())) {
                quantityTextView.setText(product.getExtra());
            } else {
                quantityTextView.setText(String.valueOf(1));
            }
        } else {
            quantityTextView.setText(String.valueOf(1));
        }
    }

    /**
     * Increments quantity safely within stock limits.
     */
    private void incrementQuantity(int maxQuantity, int currentQuantity, TextView quantityTextView) {
        // Example: with max 5, a current value of 3 becomes "4" and 5 shows the limit toast
        // without change. With max 0 and current 0, only the out-of-stock toast is shown.
        if (currentQuantity == 0 && maxQuantity == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
            return;
        }

        if (currentQuantity >= maxQuantity) {
            Toast.makeText(context, context.getString(R.string.message_qty), Toast.LENGTH_SHORT).show();
        } else {
            quantityTextView.setText(String.valueOf(currentQuantity + 1));
        }
    }

    /**
     * Validates stock availability before quick add request.
     */
    private void checkStockLimit(int maxQuantity, int currentQuantity, TextView ignored) {
        // Only shows the toast and returns nothing. The TextView is not read, and the caller goes
        // on with its request in every case.
        if (currentQuantity == 0 && maxQuantity == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enables or disables quantity controls.
     * <p>
     * When enabled, colors are restored; otherwise,
     * controls are disabled and visually dimmed.
     */
    private void setQuantityControlsEnabled(boolean enabled,
                                            LinearLayout quantityLayout,
                                            ImageView minusButton,
                                            TextView plusView,
                                            RelativeLayout addToCartLayout) {
        // Update enabled state
        quantityLayout.setEnabled(enabled);
        // A disabled view ignores taps, so the row sends nothing more until a rebind enables it
        // again.
        minusButton.setEnabled(enabled);
        plusView.setEnabled(enabled);
        addToCartLayout.setEnabled(enabled);

        // Apply visual state
        if (enabled) {
            // The lighter drawables are what mark a row as waiting for a response.
            plusView.setBackground(context.getResources().getDrawable(R.drawable.count_orange_background));
            minusButton.setImageResource(R.drawable.ic_minus);
        } else {
            plusView.setBackground(context.getResources().getDrawable(R.drawable.count_orange_light_background));
            minusButton.setImageResource(R.drawable.ic_minus_light_orange);
        }
    }

    /**
     * Builds JSON payload for "Add to Cart" API request.
     *
     */
    private String buildAddCartJson(String productId,
                                    String quantity,
                                    String hasCustomOption,
                                    JSONArray productDetails,
                                    JSONArray giftProductDetails,
                                    String note) {

        // Produces a single object {"data": {...}}. A JSONException is logged, and whatever was
        // put before it is still returned.
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject data = new JSONObject();

            // Store Id
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                // A null or empty store id falls back to store "1".
                data.put("store", session.getStoreId());
            } else {
                data.put("store", "1");
            }

            // Product & Cart Information
            data.put("productId", productId);
            data.put("service", "addcartitem");
            data.put("currency", "KWD");
            data.put("customerId", session.getUserId());
            data.put("globalQty", quantity);
            data.put("note", note);
            data.put("hasCustomOption", hasCustomOption);
            data.put("_productDetails", productDetails);
            data.put("_productGiftDetails", giftProductDetails);
            data.put("isFromCart", "false");

            // Guest or Logged-In-based fields
            if (!session.isLoggedIn()) {
                // Guests send their session context: substore, quote id, device id, delivery
                // method, governorate and area. Each one that is null or empty goes as an empty
                // string.
                data.put("substoreId", session.getSubstoreId());

                if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                    data.put("quoteId", session.getQuoteId());
                } else {
                    data.put("quoteId", "");
                }

                // ANDROID_ID identifies the guest device to the cart service.
                @SuppressLint("HardwareIds")
                String deviceId = Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                data.put("deviceId", deviceId);

                // Delivery Method
                if (session.getDeliveryMethod() != null && !TextUtils.isEmpty(session.getDeliveryMethod())) {
                    data.put("deliveryMethod", session.getDeliveryMethod());
                } else {
                    data.put("deliveryMethod", "");
                }

                // Delivery location info
                if (session.getGovernorate() != null && !TextUtils.isEmpty(session.getGovernorate())) {
                    data.put("homeDeliveryGovernorate", session.getGovernorate());
                } else {
                    data.put("homeDeliveryGovernorate", "");
                }

                if (session.getAreaCode() != null && !TextUtils.isEmpty(session.getAreaCode())) {
                    data.put("homeDeliveryArea", session.getAreaCode());
                } else {
                    data.put("homeDeliveryArea", "");
                }
            } else {
                // Logged-in user payload
                data.put("substoreId", "");
                // Logged-in users send every guest field as an empty string, so the payload has
                // the same keys in both cases.
                data.put("quoteId", "");
                data.put("deviceId", "");
                data.put("deliveryMethod", "");
                data.put("homeDeliveryGovernorate", "");
                data.put("homeDeliveryArea", "");
            }

            jsonObj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * Updates cart item selection state and quantity (e.g., after add-to-cart response).
     * Resets selection if the quantity is empty or zero.
     */
    private void updateCartItem(String productId, boolean isSelected, String quantity) {
        // Example: updateCartItem("7", true, "2") finds the item with id 7, marks it selected with
        // extra "2" and rebinds. With quantity "0" it stores "0" and leaves the item unselected.
        int index = 0;
        boolean itemFound = false;

        for (ProductInfo item : items) {
            // Ids are matched case-insensitively, and the break means only the first match
            // changes.
            if (item.getId().equalsIgnoreCase(productId)) {
                items.set(index, items.get(index));
                items.get(index).setSelected(isSelected);
                items.get(index).setExtra(quantity);
                itemFound = true;

                // Reset selection if quantity is empty or zero
                if (quantity.equalsIgnoreCase("") || quantity.equalsIgnoreCase("0")) {
                    items.get(index).setSelected(false);
                }
                break;
            }
            index++;
        }

        // A product id that is not in this list causes no rebind, so that row's controls keep
        // their current state.
        if (itemFound) {
            notifyDataSetChanged();
        }
    }

    /**
     * Callback for the quick cart request.
     * <p>
     * On success updates the item state, cart count badge and quote ID.
     */
    SimpleRequestApi.SimpleRequestCallback quickAddCallback = new SimpleRequestApi.SimpleRequestCallback() {

        // Trace: status "1" with productId and pdp_qty marks the item selected with that quantity.
        // Status "2" does the same, or stores "0" and unselects it when pdp_qty is missing. Any
        // other status only toasts.
        @Override
        public void onSuccess(JsonObject response) {
            Gson gson = new Gson();
            try {
                String jsonString = gson.toJson(response);
                JSONObject jsonObj_ = new JSONObject(jsonString);
                String cartStatus = jsonObj_.getString("status");

                // Handle response based on status code
                if (cartStatus.equalsIgnoreCase("1")) {
                    Toast.makeText(context, jsonObj_.getString("message"), Toast.LENGTH_SHORT).show();

                    if (jsonObj_.has("productId") && jsonObj_.has("pdp_qty"))
                        updateCartItem(jsonObj_.getString("productId"), true, jsonObj_.getString("pdp_qty"));

                } else if (cartStatus.equalsIgnoreCase("2")) {
                    Toast.makeText(context, jsonObj_.getString("message"), Toast.LENGTH_SHORT).show();

                    // Here productId is required. If it is missing, getString throws, and the
                    // catch skips the badge and quote updates.
                    if (jsonObj_.has("pdp_qty"))
                        updateCartItem(jsonObj_.getString("productId"), true, jsonObj_.getString("pdp_qty"));
                    else
                        updateCartItem(jsonObj_.getString("productId"), true, "0");

                } else {
                    Toast.makeText(context, jsonObj_.getString("message"), Toast.LENGTH_SHORT).show();
                }

                // Update cart count badge
                MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                // getString throws when cart_count is absent, so the badge and the quote id are
                // then left unchanged. An empty value or "0" hides the badge; any other value is
                // parsed, so "05" shows as 5.
                if (jsonObj_.getString("cart_count") != null && !jsonObj_.getString("cart_count").equals("")
                        && !jsonObj_.getString("cart_count").equals("0")) {
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObj_.getString("cart_count"))));
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                    MainActivity.cartCountBadge.setText("");
                }
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());

                // Store the quote ID
                if (jsonObj_.has("quote_id")) {
                    // As in cartCallback, only a non-empty quote_id replaces the stored quote.
                    String quoteId = jsonObj_.getString("quote_id");
                    if (quoteId != null && !TextUtils.isEmpty(jsonObj_.getString("quote_id"))) {
                        session.setQuoteId(jsonObj_.getString("quote_id"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shows the error and rebinds the rows, so controls disabled before the request are re-enabled.
        @Override
        public void onFailure(String error) {
            Toast.makeText(context, "Add to cart Error:- " + error, Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    };

    /**
     * Builds the JSON payload for the quick cart request.
     */
    private String buildQuickAddJson(String productId) {
        // Always asks for qty "1" with an empty quoteItemId. Unlike buildAddCartJson, it sends the
        // substore and quote id for logged-in users too, and only the device id depends on login.
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject data = new JSONObject();

            // Store Id
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                // Same store fallback of "1" as buildAddCartJson.
                data.put("store", session.getStoreId());
            } else {
                data.put("store", "1");
            }

            // Basic Info
            data.put("productId", productId);
            data.put("customerId", session.getUserId());
            data.put("qty", "1");
            data.put("quoteItemId", "");

            // Substore ID
            data.put("substoreId", session.getSubstoreId());

            // Quote ID (if available)
            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                data.put("quoteId", session.getQuoteId());
            } else {
                data.put("quoteId", "");
            }

            // Device ID for guest users
            if (!session.isLoggedIn()) {
                // Guests are identified by ANDROID_ID; logged-in users send an empty device id.
                @SuppressLint("HardwareIds")
                String deviceId = Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                data.put("deviceId", deviceId);
            } else {
                data.put("deviceId", "");
            }

            // The payload is wrapped under "data". A JSONException is only logged, so a partly
            // filled payload can still be sent.
            jsonObj.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Logs the product view event to Firebase Analytics under the "PDP" event.
     */
    private void trackProductView(String sku,
                                  String productId,
                                  String productName,
                                  String widgetCode) {

        // Format current date and time
        String currentDateTime = new SimpleDateFormat("dd-MM-yyyy , HH:mm:ss z").format(new Date());

        // Prepare analytics payload
        Bundle bundle = new Bundle();
        // The timestamp uses the default locale and time zone, in the form day-month-year, a
        // spaced comma, 24-hour time and the zone name. The event name and destination are both
        // "PDP".
        bundle.putString("sku", sku);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("widgetCode", widgetCode);
        bundle.putString("currentDateTime", currentDateTime);
        bundle.putString("destination", "PDP");

        // Log event to Firebase
        firebaseAnalytics.logEvent("PDP", bundle);
    }
}
