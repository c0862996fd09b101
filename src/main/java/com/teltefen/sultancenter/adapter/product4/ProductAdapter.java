/*
 * Shows products in a RecyclerView, one row each with image, name, measurement, offer tag, price
 * and either an add button or a quantity stepper, and sends cart requests from those controls.
 * Binding picks the control from each item's selected flag and note, which holds the cart
 * quantity, and picks the add button's label from the item's type and options. The click handlers
 * later read that label to choose between opening the product and adding it. Plus and add send an
 * add-to-cart request and minus sends a quote-item request; each first disables the row's
 * controls. Their callbacks then update the matching item, the cart badge in MainActivity and the
 * saved quote id, and rebind the rows.
 */
package com.teltefen.sultancenter.adapter.product4;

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
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.api.SimpleRequestApi;
import com.teltefen.sultancenter.data_model.product2.ProductItem;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<ProductItem> products;

    private final ProductActionListener listener;
    /**
     * Set once in the constructor and applied by every view holder to its text views.
     */
    private Typeface typeface = null;
    /**
     * Supplies the store, user, substore, quote and delivery values for both request bodies; both
     * callbacks write a returned quote id back into it.
     */
    private final AppPreferences sessionPrefs;
    private FirebaseAnalytics analytics;

    /**
     * Shared by all rows: bindProduct and the plus and minus handlers overwrite it with the
     * current item's stock, and showPrice reads whatever value was stored last.
     */
    private int stockQty;

    /**
     * Handles add-to-cart responses. The Gson tree is serialized and reparsed as an org.json
     * object so fields can be read with getString. Any parse failure, missing status or
     * non-integer count lands in the catch, which skips every later step, including the badge and
     * quote id updates.
     */
    private final AddToCartApi.ResponseCallback cartCallback = new AddToCartApi.ResponseCallback() {
        @Override
        public void onSuccess(JsonObject jsonResponse) {
            Gson g = new Gson();
            String jsonString;
            try {
                jsonString = g.toJson(jsonResponse);

                JSONObject jobject = new JSONObject(jsonString);
                boolean isAdded = false;
                String product_qty = "";

                // Status "1" means added: a message toast plus a 200 ms vibration, using a
                // one-shot effect from API 26 and the duration call below that. Any other status
                // only shows the message.
                String status = jobject.getString("status");
                if (status.equalsIgnoreCase("1")) {
                    isAdded = true;
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                    if (Build.VERSION.SDK_INT >= 26) {
                        assert vibrator != null;
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        assert vibrator != null;
                        vibrator.vibrate(200);
                    }

                } else {

                    isAdded = false;
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();

                }
                // The round trip through Integer.parseInt normalizes the count, for example "03"
                // becomes "3", and makes a non-numeric value throw into the catch.
                if (jobject.has("itemCount")) {
                    product_qty = String.valueOf(Integer.parseInt(jobject.getString("itemCount")));
                }
                // A positive count marks the row selected even when status was not "1". With an
                // empty or "0" count the flag is isAdded, but updateCartItemState clears selection
                // for those quantities anyway. Example: itemCount "2" gives selected with note
                // "2"; itemCount "0" gives not selected, so the row shows its add button again.
                if (jobject.has("product_id")) {
                     if (!TextUtils.isEmpty(product_qty) && !product_qty.equalsIgnoreCase("0")) {
                        updateCartItemState(jobject.getString("product_id"), true, product_qty);
                    } else {
                        updateCartItemState(jobject.getString("product_id"), isAdded, product_qty);
                    }
                }

                // The badge shows the server's cart count when it is above zero; otherwise it is
                // hidden and emptied.
                if (jobject.has("cartCount")) {

                    if (Integer.parseInt(jobject.getString("cartCount")) > 0) {
                        MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                        int mCartCounter = Integer.parseInt(jobject.getString("cartCount"));
                        MainActivity.cartCountBadge.setText(String.valueOf(mCartCounter));
                    } else {
                        MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                        MainActivity.cartCountBadge.setText("");
                    }
                }
                // Reads the badge text back rather than the response. When cartCount is absent,
                // the badge's previous text is passed on; when the count was zero or less, an
                // empty string is passed.
                String cartCount = MainActivity.cartCountBadge.getText().toString();
                MainActivity.updateCartCount(cartCount);
                // A non-empty quote id is saved so the payloads built by buildAddToCartJson and
                // buildQuoteItemJson carry it on the next request.
                if (jobject.has("quote_id")) {
                    String quoteId = jobject.getString("quote_id");
                    if (!TextUtils.isEmpty(jobject.getString("quote_id"))) {
                        sessionPrefs.setQuoteId(jobject.getString("quote_id"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String error) {
            // The failure path changes no item, so the rebind also resets any count the plus
            // handler had already written into a row's text back to the item's note or "1".
            Toast.makeText(context, "Add to cart Error:- " + error, Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();

        }
    };

    /**
     * Handles responses to the quote-item request sent by the minus handler. Status "1" updates
     * the item only when both productId and pdp_qty are present. Status "2" updates it with
     * pdp_qty or, when that is absent, with "0". Any other status only shows the message.
     */
    SimpleRequestApi.SimpleRequestCallback wishlistCallback = new SimpleRequestApi.SimpleRequestCallback() {
        @Override
        public void onSuccess(JsonObject jsonResponse) {
            String jsonString;
            Gson g = new Gson();
            try {
                jsonString = g.toJson(jsonResponse);


                JSONObject jobject = new JSONObject(jsonString);
                String status = jobject.getString("status");
                   if (status.equalsIgnoreCase("1")) {
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jobject.has("productId") && jobject.has("pdp_qty")) {
                        updateCartItemState(jobject.getString("productId"), true, jobject.getString("pdp_qty"));
                    }
                } else if (status.equalsIgnoreCase("2")) {
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();

                    if (jobject.has("pdp_qty")) {
                        updateCartItemState(jobject.getString("productId"), true, jobject.getString("pdp_qty"));
                    } else {
                        // Passing "0" makes updateCartItemState deselect the item, so its row
                        // shows the add button again.
                        updateCartItemState(jobject.getString("productId"), true, "0");
                    }
                } else {
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                }

                // Unlike the add path, cart_count is required here: if it is missing, getString
                // throws JSONException and the quote id below is not stored. A count of zero or
                // less hides the badge without clearing its text or calling updateCartCount.
                if (Integer.parseInt(jobject.getString("cart_count")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    int mCartCounter = Integer.parseInt(jobject.getString("cart_count"));
                    MainActivity.cartCountBadge.setText(String.valueOf(mCartCounter));
                    String cartCount = MainActivity.cartCountBadge.getText().toString();
                    MainActivity.updateCartCount(cartCount);
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }
                if (jobject.has("quote_id") && jobject.getString("quote_id") != null &&
                        !TextUtils.isEmpty(jobject.getString("quote_id"))) {
                    sessionPrefs.setQuoteId(jobject.getString("quote_id"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            // As in the add callback, the rebind replaces the decremented count in the row's text
            // with the item's note or "1".
            Toast.makeText(context, "Error:- " + error, Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    };

    /**
     * Loads the semibold font once for all view holders and creates the preference store and
     * analytics instance used by the request builders and trackPdpView. The products list is held
     * by reference, and the callbacks change its items in place.
     */
    public ProductAdapter(Context context, List<ProductItem> products, ProductActionListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
         typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
         Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        List<String> imagesList = new ArrayList<>();
        sessionPrefs = new AppPreferences(context);
        analytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Every holder comes from createProductHolder, so the cast to ProductViewHolder holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ProductViewHolder holder1 = (ProductViewHolder) holder;
        bindProduct(holder1, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductHolder(parent, viewType);
    }

    /**
     * Inflates row_new_product without attaching it to the parent; RecyclerView adds the row
     * itself.
     */
    public ProductViewHolder createProductHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_new_product, parent, false);
        return new ProductViewHolder(v);
    }

    /**
     * Resets the row, then fills it from the item at position. Work inside the try stops at the
     * first NumberFormatException, for example a price that parseDouble rejects, leaving later
     * fields as they were. The click listeners are attached after the try, so every bind sets
     * them.
     */
    public void bindProduct(@NonNull ProductViewHolder holder, final int position) {

        // Rows are recycled, so the offer tag and option dropdown are hidden first and shown again
        // only when this item needs them.
        holder.offerLayout.setVisibility(View.INVISIBLE);
        holder.configurableDrop.setVisibility(View.GONE);
        try {

            // Controls are re-enabled on every bind, and in addToCart when it sends nothing. A row
            // disabled while a request runs comes back when the response or a failure rebinds it.
            setQuantityControlsEnabled(true, holder.quantityLayout, holder.minusButton, holder.plusButton, holder.addToCartLayout);
            // Selected means the item is in the cart: the quantity stepper replaces the add
            // button, and the note holds the cart quantity set by updateCartItemState.
            if (products.get(position).isSelected()) {
                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.quantityLayout.setVisibility(View.VISIBLE);
                if (products.get(position).getNote() != null && !TextUtils.isEmpty(products.get(position).getNote())) {
                    holder.plusButton.setText(products.get(position).getNote());
                }
            } else {
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.quantityLayout.setVisibility(View.INVISIBLE);
            }

            Picasso.with(context)
                    .load(products.get(position).getImageUrl())
                    .placeholder(R.drawable.default_teltefen1)
                    .error(R.drawable.default_teltefen1)
                    .into(holder.itemImage);

            // Must run before showPrice, which reads the shared stockQty field instead of taking
            // the stock as a parameter.
            stockQty = parseStock(products.get(position).getStockQuantity());

            holder.productName.setText(products.get(position).getName());

            holder.measurementText.setText(products.get(position).getMeasurement());

            // A non-empty offer label shows the tag; when the saved language is "ar", the tag gets
            // its Arabic background resource.
            if (!products.get(position).getOfferLabel().equals("") && !TextUtils.isEmpty(products.get(position).getOfferLabel())) {
                holder.offerLayout.setVisibility(View.VISIBLE);

                holder.offerText.setText(products.get(position).getOfferLabel());
                String lang = sessionPrefs.getLanguage();
                if (lang.equalsIgnoreCase("ar")) {
                    holder.offerText.setBackgroundResource(R.drawable.offer_arabic);
                }
            } else {
                holder.offerLayout.setVisibility(View.GONE);
            }
            // The label also records the row's mode. Simple items with options and configurable
            // items get the view label, and everything else gets add to cart. The add button and
            // add layout handlers compare their text with the view string to choose between
            // opening the product and adding it.
            if (products.get(position).getHasOptions() == 1 && products.get(position).getType().equals("simple")) {
                holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
            } else {
                if (products.get(position).getType().equals("configurable")) {
                    holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
                } else {
                    holder.addToCartButton.setText(context.getResources().getString(R.string.add_to_cart));
                }

            }


            // Fills the quantity text: the note when the item is in stock and has one, otherwise
            // "1".
            showPrice(holder.stockText, products.get(position));

            // Text Special Price

            if (products.get(position).getSpecialPrice() != null && !TextUtils.isEmpty(products.get(position).getSpecialPrice()) && !TextUtils.isEmpty(products.get(position).getOfferLabel())) {
                // Reached only when both the special price and the offer label are non-empty. The
                // regular price then appears struck through, formatted by formatPrice; for example
                // "1.5" becomes "KWD 1.500".
                holder.specialPriceText.setVisibility(View.VISIBLE);

                holder.specialPriceText.setText(context.getResources().getString(R.string.kwd) + " " + products.get(position).getSpecialPrice());
                holder.specialPriceText.setTextColor(context.getResources().getColor(R.color.Red));
                //Text Product Price
                showStrikePrice(formatPrice(Double.parseDouble(products.get(position).getPrice())), holder.priceText);
            } else {
                // Without a special offer, the raw price string is shown unformatted after the
                // currency resource.
                holder.specialPriceText.setVisibility(View.INVISIBLE);
                holder.priceText.setText(context.getResources().getString(R.string.kwd) + " " + products.get(position).getPrice());
                holder.priceText.setTextColor(context.getResources().getColor(R.color.price_black));


            }


        } catch (NumberFormatException e) {
            // The exception is swallowed; the row keeps whatever was set before the failing parse.
            e.getMessage();
        }
        // Each handler below reads products at the position captured by this bind call.
        holder.configurableDrop.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        holder.plusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stock is recomputed at click time after stripDecimals removes the
                        // fraction, for example "12.000" becomes "12".
                        stockQty = parseStock(stripDecimals(products.get(position).getStockQuantity()));
                            // Configurable items, and simple items with options, need isChecked,
                            // which onOptionSelected sets, before the count can change.
                            if (products.get(position).getType().equals("configurable") && !products.get(position).isChecked()) {
                                Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();

                            } else if (products.get(position).getType().equals("simple") && products.get(position).getHasOptions() == 1) {
                                if (!products.get(position).isChecked()) {
                                    Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();

                                } else {
                                    // The displayed count is the base for the next value, so it
                                    // must be an integer string such as showPrice or these
                                    // handlers write.
                                    int quantity = Integer.parseInt(holder.stockText.getText().toString());
                                    incrementQuantity(stockQty, quantity, holder.stockText);
                                }

                            } else {
                                int quantity = Integer.parseInt(holder.stockText.getText().toString());
                                incrementQuantity(stockQty, quantity, holder.stockText);
                            }


                        // addToCart runs only for simple items without options. It sends a
                        // request only when they are in stock.
                        if (products.get(position).getType().equals("simple") && products.get(position).getHasOptions() == 0) {
                            // Disabling before sending blocks further taps until the response or
                            // failure rebinds the row.
                            setQuantityControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusButton, holder.addToCartLayout);
                            holder.addToCart(products.get(position));
                        }
                    }

                });

        // Lowers the displayed count, then sends a quote-item request built by buildQuoteItemJson;
        // wishlistCallback handles the response and sets the item's note and selection from
        // pdp_qty.
        holder.minusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        stockQty = parseStock(stripDecimals(products.get(position).getStockQuantity()));

                        if (products.get(position).getType().equals("configurable") && !products.get(position).isChecked()) {
                            Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();

                        } else {


                            // Unlike plus, simple items with options are not checked for a chosen
                            // option here.
                            int quantity = Integer.parseInt(holder.stockText.getText().toString());
                            decrementQuantity(stockQty, quantity, holder.stockText);
                            // The request carries only the product id and a fixed qty of "1"; the
                            // resulting cart quantity comes back in pdp_qty rather than from the
                            // displayed count.
                            SimpleRequestApi simpleRequestApi = new SimpleRequestApi(context, wishlistCallback);
                            simpleRequestApi.send(buildQuoteItemJson(products.get(position).getId()));
                            setQuantityControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusButton, holder.addToCartLayout);
                        }

                    }
                });



        holder.addToCartButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view label sends the user to the product through the listener after
                        // logging the view; any other label adds one unit through addToCart.
                        if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                            trackPdpView(products.get(position).getSku(), products.get(position).getId(), products.get(position).getName(), "");
                            listener.onProductSelected(products.get(position).getName(),products.get(position).getId());
                        } else {
                            setQuantityControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusButton, holder.addToCartLayout);
                            holder.addToCart(products.get(position));
                        }
                    }
                });

        holder.wishlistLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the displayed quantity text, not the item's note, to the
                        // listener.
                        listener.onAddToCart(products.get(position).getId(),products.get(position).getName(),holder.stockText.getText().toString());
                    }
                });

        holder.addToCartLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same choice as the add button handler, so a tap anywhere in the
                        // surrounding layout acts like the button.
                        if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                            trackPdpView(products.get(position).getSku(), products.get(position).getId(), products.get(position).getName(), "");
                            listener.onProductSelected(products.get(position).getName(),products.get(position).getId());
                        } else {
                            setQuantityControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusButton, holder.addToCartLayout);
                            holder.addToCart(products.get(position));
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * For any quantity, stores it through setPosition and marks the item checked. The plus
     * handler, and the minus handler for configurable items, require that flag before changing the
     * count. All rows are then rebound.
     */
    public void onOptionSelected(int quantity, int position) {
        if (quantity > 0) {
            ProductItem productItem = products.get(position);
            products.set(position, productItem);
            productItem.setPosition(quantity);
            productItem.setChecked(true);
            notifyDataSetChanged();
        } else {
            ProductItem productItem = products.get(position);
            productItem.setPosition(quantity);
            productItem.setChecked(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row, and applies the shared typeface; a
     * tap on the whole row opens the product.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        final RelativeLayout addToCartLayout;
        final Button addToCartButton;
        final LinearLayout quantityLayout;
        final LinearLayout wishlistLayout;
        final RelativeLayout rowLayout;
        final RelativeLayout configurableDrop;
        final RelativeLayout productContent;
        final RelativeLayout offerLayout;
        final ImageView itemImage;
        final ImageView minusButton;
        final TextView plusButton;
        final ImageView wishIcon;
        final TextView productName;
        final TextView priceText;
        final TextView specialPriceText;
        final TextView stockText;
        final TextView quantityLabel;
        final TextView configurableText;
        final TextView measurementText;
        final TextView offerText;
        final LinearLayout buttonLayout;


        ProductViewHolder(View itemView) {
            super(itemView);
            addToCartLayout = itemView.findViewById(R.id.rlAddToCart);
            addToCartButton = itemView.findViewById(R.id.btnAddToCart);
            quantityLayout = itemView.findViewById(R.id.llQuantity);
            wishlistLayout = itemView.findViewById(R.id.wishlist_layout);
            rowLayout = itemView.findViewById(R.id.rlRow);
            configurableDrop = itemView.findViewById(R.id.llDrop_configurable);
            productContent = itemView.findViewById(R.id.rlProductContent);
            offerLayout = itemView.findViewById(R.id.offer_layout);
            itemImage = itemView.findViewById(R.id.item_image);
            minusButton = itemView.findViewById(R.id.imgMinus);
            plusButton = itemView.findViewById(R.id.imgPlus);
            wishIcon = itemView.findViewById(R.id.imgWish);
            productName = itemView.findViewById(R.id.txt_product_name);
            priceText = itemView.findViewById(R.id.txtPrice);
            specialPriceText = itemView.findViewById(R.id.txt_product_special_price);
            stockText = itemView.findViewById(R.id.txtvStockQuntity);
            quantityLabel = itemView.findViewById(R.id.txtVquantityLable);
            configurableText = itemView.findViewById(R.id.txtVConfigurable);
            measurementText = itemView.findViewById(R.id.txt_product_measurement);
            offerText = itemView.findViewById(R.id.text_offer);
            buttonLayout = itemView.findViewById(R.id.ll_button);

            productName.setTypeface(typeface);
            priceText.setTypeface(typeface);
            specialPriceText.setTypeface(typeface);
            stockText.setTypeface(typeface);
            quantityLabel.setTypeface(typeface);
            configurableText.setTypeface(typeface);
            measurementText.setTypeface(typeface);
            offerText.setTypeface(typeface);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the bind-time listeners, this one finds the item by
                    // getAdapterPosition at tap time.
                    trackPdpView(products.get(getAdapterPosition()).getSku(), products.get(getAdapterPosition()).getId(), products.get(getAdapterPosition()).getName(), "");
                    listener.onProductSelected(products.get(getAdapterPosition()).getName(), products.get(getAdapterPosition()).getId());
                }
            });

        }

        /**
         * Only in-stock simple items can send a request. Any other type, or a stock of zero or
         * less, shows the out-of-stock toast and re-enables the controls the caller disabled.
         */
        private void addToCart(ProductItem cartItem) {
            // Parsed without stripDecimals, since parseStock truncates anyway: "12.5" gives 12,
            // and "0.5" gives 0, so less than one unit counts as out of stock.
            int isStockOutOfQty = parseStock(cartItem.getStockQuantity());
            if (isStockOutOfQty > 0 && cartItem.getType().equals("simple")) {

                if (cartItem.getType().equals("simple") && cartItem.getHasOptions() == 0) {
                    AddToCartApi cartApi = new AddToCartApi(context, cartCallback);
                    // Adds one unit with no custom option, empty product and gift arrays and an
                    // empty note; the widget code comes from HomeFragment's static field.
                    String json = buildAddToCartJson(cartItem.getId(), "1", "0", new JSONArray(), new JSONArray(),"");
                    cartApi.addToCart(json, cartItem.getSku(), cartItem.getId(), cartItem.getName(), HomeFragment.widgetCode);
                }

            } else {
                Toast.makeText(context, "This product is out of stock", Toast.LENGTH_SHORT).show();
                setQuantityControlsEnabled(true, quantityLayout, minusButton, plusButton, addToCartLayout);
            }
        }


    }

    /**
     * Strikes through the whole price text and sets it on the view.
     */
    private void showStrikePrice(String price, TextView priceText ) {
        SpannableString spanString = new SpannableString(price);
        spanString.setSpan(new StrikethroughSpan(), 0, price.length(), 0);
        priceText.setText(spanString);
        String a = "dvs calls";
        SpannableString ss1 = new SpannableString(a);
        ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), 0);
    }

    private static String formatPrice(final double price) {
        DecimalFormatSymbols localizedSettings = new DecimalFormatSymbols(Locale.ENGLISH);
        // Locale.ENGLISH fixes '.' as the decimal separator whatever the device locale, and
        // "#0.000" keeps at least one integer digit and exactly three decimals: 0.25 gives "KWD
        // 0.250", 12 gives "KWD 12.000".
        DecimalFormat pricePatternDecimals = new DecimalFormat("#0.000",localizedSettings);
        return  "KWD "+pricePatternDecimals.format(price);
    }

    /**
     * Callbacks to the hosting screen. onProductSelected is raised by a row tap or a view-labelled
     * button with the product's name and id. onAddToCart is raised by the wishlist layout with the
     * id, the name and the displayed quantity text.
     */
    public interface ProductActionListener {

        void onProductSelected(String productName, String productId);
        void onAddToCart(String productId,String productName, String quantity);

    }

    /**
     * Parses as a float and truncates toward zero: "7.9" gives 7, "-2.5" gives -2. Null, empty or
     * non-numeric input is caught and yields 0, which addToCart and showPrice treat as out of
     * stock.
     */
    private int parseStock(String stockQuantity) {

        int intValue = 0;
        try {

            float floatValue = Float.parseFloat(stockQuantity);
            intValue = (int) floatValue;
        } catch (Exception nfe) {
            nfe.printStackTrace();
        }
        return intValue;
    }

    /**
     * Despite its name, it sets the quantity text rather than a price. Out-of-stock items show "1"
     * even when they have a note.
     */
    private void showPrice(TextView totalPrice, ProductItem productItem) {
        if (stockQty > 0) {
            float quantity = 1;
            if (productItem.getNote() != null  && !TextUtils.isEmpty(productItem.getNote())){
                totalPrice.setText(productItem.getNote());
            }
            else
                totalPrice.setText(String.valueOf((int) quantity));
        } else {
            totalPrice.setText(String.valueOf((int) 1));

        }

    }


    /**
     * Only a zero count with zero stock is refused. Otherwise the count rises by one with no cap
     * at the stock, so stock 3 and count 3 gives 4.
     */
    private void incrementQuantity(int stockQuantity, int currentQty, TextView itemCount) {

        if (currentQty == 0 && stockQuantity == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else {
            itemCount.setText(String.valueOf(++currentQty));
        }
    }

    /**
     * Counts above 1 drop by one, and a count of 1 stays 1. The toast appears only when the
     * display already reads 0 and stock is 0.
     */
    private void decrementQuantity(int stockQuantity, int currentQty, TextView itemCount) {


        if (currentQty > 1) {
            currentQty--;
            itemCount.setText(String.valueOf(currentQty));
        } else if (currentQty == 0 && stockQuantity == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        }

    }

    // Cuts the value at its last '.' and drops any apostrophes from the kept part
    private String stripDecimals(String stockQuantity) {
        if (stockQuantity.contains(".")) {
            String number = stockQuantity;
            // Each '.' overwrites number, so the last one wins: "1'250.00" gives "1250", and
            // "3.5.1" gives "3.5", which parseStock reads as 3. Input without a '.' is returned as
            // is, apostrophes included, so "1'250" later parses to 0.
            for (int i = 0; i < stockQuantity.length(); i++) {
                if (Character.toString(stockQuantity.charAt(i)).equals(".")) {
                    number = stockQuantity.substring(0, i).replaceAll("'", "");

                }

            }
            return number;
        } else {
            return stockQuantity;
        }
    }

    /**
     * Toggles the four controls together and swaps the plus background and minus icon to their
     * lighter variants while disabled, so the waiting state is visible.
     */
    private void setQuantityControlsEnabled(boolean enabled, LinearLayout quantityLayout, ImageView minusButton, TextView plusButton, RelativeLayout addToCartLayout) {
        if (enabled) {
            quantityLayout.setEnabled(true);
            minusButton.setEnabled(true);
            plusButton.setEnabled(true);
            addToCartLayout.setEnabled(true);
            plusButton.setBackground(context.getResources().getDrawable(R.drawable.count_orange_background));
            minusButton.setImageResource(R.drawable.ic_minus);
        } else {
            quantityLayout.setEnabled(false);
            minusButton.setEnabled(false);
            plusButton.setEnabled(false);
            addToCartLayout.setEnabled(false);
            plusButton.setBackground(context.getResources().getDrawable(R.drawable.count_orange_light_background));
            minusButton.setImageResource(R.drawable.ic_minus_light_orange);
        }

    }


    /**
     * Builds {"data": {...}} for the add-to-cart call, with store "1" when none is saved. Guests
     * send the substore, the saved quote id, the device's ANDROID_ID and the saved delivery
     * method, governorate and area, each empty when unset. Logged-in users send empty strings for
     * all six. A JSONException leaves "data" unattached, so "{}" is returned.
     */
    private String buildAddToCartJson(String productId, String quantity, String hasCustomOption, JSONArray productArray, JSONArray giftArray, String note) {
        JSONObject object = new JSONObject();

        try {
            JSONObject data = new JSONObject();

            if (sessionPrefs.getStoreId() != null && !TextUtils.isEmpty(sessionPrefs.getStoreId())) {
                data.put("store", sessionPrefs.getStoreId());
            } else {
                data.put("store", "1");
            }

            data.put("productId", productId);
            data.put("service", "addcartitem");
            data.put("currency", "KWD");
            data.put("customerId", sessionPrefs.getUserId());
            data.put("globalQty", quantity);
            data.put("note", note);
            data.put("hasCustomOption", hasCustomOption);
            data.put("_productDetails", productArray);
            data.put("_productGiftDetails", giftArray);

            data.put("isFromCart", "false");

            if (!sessionPrefs.isLoggedIn()) {

                data.put("substoreId", sessionPrefs.getSubstoreId());

                if (sessionPrefs.getQuoteId() != null && !TextUtils.isEmpty(sessionPrefs.getQuoteId())) {
                    data.put("quoteId", sessionPrefs.getQuoteId());
                } else {
                    data.put("quoteId", "");
                }
                data.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(), Settings.Secure.ANDROID_ID));

                if (sessionPrefs.getDeliveryMethod() != null && !TextUtils.isEmpty(sessionPrefs.getDeliveryMethod())) {
                    data.put("deliveryMethod", sessionPrefs.getDeliveryMethod());
                } else {
                    data.put("deliveryMethod", "");
                }

                if (sessionPrefs.getGovernorate() != null && !TextUtils.isEmpty(sessionPrefs.getGovernorate())) {
                    data.put("homeDeliveryGovernorate", sessionPrefs.getGovernorate());
                } else {
                    data.put("homeDeliveryGovernorate", "");
                }

                if (sessionPrefs.getAreaCode() != null && !TextUtils.isEmpty(sessionPrefs.getAreaCode())) {
                    data.put("homeDeliveryArea", sessionPrefs.getAreaCode());
                } else {
                    data.put("homeDeliveryArea", "");
                }
            } else {
                data.put("substoreId", "");
                data.put("quoteId", "");
                data.put("deviceId", "");
                data.put("deliveryMethod", "");
                data.put("homeDeliveryGovernorate", "");
                data.put("homeDeliveryArea", "");
            }
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
    /**
     * Updates the first item whose id matches, ignoring case: selected takes flag, note takes qty,
     * and an empty or "0" qty forces selected to false whatever flag says. Example: ("42", true,
     * "3") gives selected with note "3"; ("42", true, "0") gives not selected with note "0". Rows
     * are rebound only when a match is found.
     */
    private void updateCartItemState(String productId,boolean flag,String qty) {
        boolean isFound = false;
        int counter = 0;
        for (ProductItem item : products) {
            if (item.getId().equalsIgnoreCase(productId)) {
                products.set(counter, products.get(counter));
                products.get(counter).setSelected(flag);
                products.set(counter, products.get(counter));
                products.get(counter).setNote(qty);
                if (qty.equalsIgnoreCase("") || qty.equalsIgnoreCase("0")) {
                    products.set(counter, products.get(counter));
                    products.get(counter).setSelected(false);
                }
                isFound = true;
                break;
            } else {
                counter++;
            }
        }
        if (isFound)
            notifyDataSetChanged();
    }


    /**
     * Builds the quote-item payload for the minus handler: a fixed qty "1", an empty quoteItemId,
     * the saved substore and quote id (empty when none) and ANDROID_ID for guests only. As in
     * buildAddToCartJson, a JSONException leaves "{}".
     */
    private String buildQuoteItemJson(String productId) {
        JSONObject object = new JSONObject();

        try {
            JSONObject data = new JSONObject();


            if (sessionPrefs.getStoreId() != null && !TextUtils.isEmpty(sessionPrefs.getStoreId())) {
                data.put("store", sessionPrefs.getStoreId());
            } else {
                data.put("store", "1");
            }
            data.put("productId", productId);

            data.put("customerId", sessionPrefs.getUserId());
            data.put("qty", "1");
            data.put("quoteItemId", "");
            data.put("substoreId", sessionPrefs.getSubstoreId());

            if ( sessionPrefs.getQuoteId() != null && !TextUtils.isEmpty(sessionPrefs.getQuoteId())) {
                data.put("quoteId", sessionPrefs.getQuoteId());
            } else {
                data.put("quoteId", "");
            }
            if (!sessionPrefs.isLoggedIn()) {

                data.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(), Settings.Secure.ANDROID_ID));
            } else {

                data.put("deviceId", "");
            }
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    private  void trackPdpView(String sku, String id, String productName, String widgetCode) {
        // SimpleDateFormat without a locale uses the device's default locale and time zone, and
        // the z pattern adds the zone name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy , HH:mm:ss z");
        String currentDateTime = simpleDateFormat.format(new Date());

        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putString("productId", id);
        params.putString("productName", productName);
        params.putString("widgetCode", widgetCode);
        params.putString("currentDateTime", currentDateTime);
        String destination = "PDP";
        params.putString("destination", destination);
        // Logged under the event name "PDP", with a fixed "PDP" destination and the widget code as
        // passed; the callers here pass "".
        analytics.logEvent("PDP", params);
    }

}
