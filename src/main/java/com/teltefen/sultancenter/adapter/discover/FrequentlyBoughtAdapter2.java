/*
 * Shows a list of product summaries, each with an image, prices, an offer badge and either an add
 * button or a quantity stepper, and sends cart requests from those controls. Binding fills a
 * FrequentlyBoughtViewHolder from each ProductSummary and wires its clicks. Products shown with
 * the view label go to the ProductActionListener and log an analytics event; the others go through
 * AddToCartApi or SimpleRequestApi with JSON built from AppPreferences. Both response callbacks
 * update the matching item's selected flag and quantity, refresh MainActivity's cart badge and
 * store any returned quote id. A click disables the row's controls, and a later rebind turns them
 * back on.
 */
package com.teltefen.sultancenter.adapter.discover;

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
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.api.SimpleRequestApi;
import com.teltefen.sultancenter.data_model.store2.ProductSummary;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DateFormat;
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
 * Adapter for the frequently bought products list.
 */
public class FrequentlyBoughtAdapter2 extends RecyclerView.Adapter<FrequentlyBoughtAdapter2.FrequentlyBoughtViewHolder> {

    /**
     * Receives the product name and id when a row is tapped, or when the action button carries the
     * view label, so the host can open that product.
     */
    public interface ProductActionListener {
        void onProductSelected(String productName, String productId);
    }
    /**
     * Backing list for the adapter; it starts empty in the constructor, and every cart response
     * looks items up here by id.
     */
    private List<ProductSummary> products = null;
    private final Context context;
    private final ProductActionListener listener;
    private final AppPreferences session;
    /**
     * Static so that the static formatPrice can prefix it. Each new adapter overwrites it with the
     * R.string.kwd resource text.
     */
    private static String currency;
    /**
     * Loaded once in the constructor and applied to the text views of every holder this adapter
     * creates.
     */
    private Typeface typeface = null;
    private FirebaseAnalytics analytics;
    private Date startTime;
    /**
     * Shared scratch value rather than per-row state. onBindViewHolder, onPlusClick and
     * onMinusClick each overwrite it from the product they handle before it is read, and
     * setQuantityText reads it right after bind sets it.
     */
    private int stockQty;

    /**
     * Package-private; needs a Context with assets, because the font file is loaded from them
     * here, and with resources for the currency string.
     */
    FrequentlyBoughtAdapter2(Context context, ProductActionListener listener) {
        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        this.products = new ArrayList<>();
        this.session = new AppPreferences(this.context);
        this.analytics = FirebaseAnalytics.getInstance(this.context);
        startTime = Calendar.getInstance().getTime();
        currency = this.context.getResources().getString(R.string.kwd);
    }

    /**
     * Appends one item and notifies only that position. Once the list holds 10 items, further
     * calls are ignored; for example, an eleventh add leaves the size at 10.
     */
    public void addProduct(ProductSummary movie) {
        if(products != null && products.size() < 10) {
            products.add(movie);
            notifyItemInserted(products.size() - 1);
        }
    }

    /**
     * Replaces the whole list with no size cap, unlike addProduct.
     */
    public void setProducts(List<ProductSummary> movies) {
        if (products != null) {
            clearProducts();
            products.addAll(movies);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list. setProducts calls it before adding the new items, so there are two full
     * change notifications per replacement.
     */
    private void clearProducts() {
        if(products != null) {
            products.clear();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public FrequentlyBoughtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.frequently_bought_item, parent, false);
        return new FrequentlyBoughtViewHolder(v);
    }

    /**
     * Fills one row from its product and sets up all of its click listeners. The listeners capture
     * this holder and product, so they are set again on every bind.
     */
    @Override
    public void onBindViewHolder(@NonNull FrequentlyBoughtAdapter2.FrequentlyBoughtViewHolder holder, int position) {
        // The offer badge is hidden at the start of each bind; the offer branch below shows it
        // only when a label exists.
        ProductSummary product = products.get(position);
        holder.offerLayout.setVisibility(View.INVISIBLE);
        holder.configurableLayout.setVisibility(View.GONE);

        try {

            // A selected product is already in the cart. It shows the quantity stepper, and the
            // count text lives on plusButton; otherwise the add button is shown.
            // Controls are re-enabled on every bind after a cart request disables them, so they
            // come back whenever a response or failure rebinds the row.
            setControlsEnabled(true, holder.quantityLayout,holder.minusButton,holder.plusButton,holder.addToCartLayout);
            if (product.isSelected()) {
                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.quantityLayout.setVisibility(View.VISIBLE);
                if (product.getExtra() != null && !TextUtils.isEmpty(product.getExtra())) {
                    holder.plusButton.setText(product.getExtra());
                }
            } else {
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.quantityLayout.setVisibility(View.INVISIBLE);
            }

            Glide.with(context)
                    .load(product.getImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_teltefen1))
                    .error(R.drawable.default_teltefen1)
                    .into(holder.itemImage);
            // Sets the shared stockQty from this product. setQuantityText at the end of the try
            // block relies on it.
            stockQty = parseQuantity(product.getStockQuantity());
            holder.productName.setText(product.getName());
            holder.measurementText.setText(product.getMeasurement());

            // An empty offer label collapses the badge with GONE. For Arabic, only the badge
            // background is changed, to the mirrored drawable.
            if (!product.getOfferLabel().equals("")) {
                holder.offerLayout.setVisibility(View.VISIBLE);
                holder.offerText.setText(product.getOfferLabel());
                if (session.getLanguage().equals("ar")) {
                    holder.offerText.setBackgroundResource(R.drawable.offer_arabic);
                }
            } else {
                holder.offerLayout.setVisibility(View.GONE);
            }

            // Set up feature for configurable products as different from simple product
            if (product.getHasOptions() == 1 && product.getType().equals("simple")) {

                holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
            }
            else if (product.getType().equals("configurable")) {

                holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
            }
            else {
                holder.addToCartButton.setText(context.getResources().getString(R.string.add_to_cart));
            }

            // A special price counts only when it is non-empty and not "0.000". In that case it is
            // shown in red and the regular price is struck through; otherwise the special price
            // view is hidden and the regular price is shown plainly. Both prices go through
            // Double.parseDouble, so text that is not a number throws and lands in the catch
            // below.
            if (product.getSpecialPrice() != null && !TextUtils.isEmpty(product.getSpecialPrice()) && !product.getSpecialPrice().equalsIgnoreCase("0.000")) {

                holder.specialPrice.setVisibility(View.VISIBLE);
                holder.specialPrice.setText(formatPrice(Double.parseDouble(product.getSpecialPrice())));
                holder.specialPrice.setTextColor(context.getResources().getColor(R.color.Red));
                setStrikethroughText(formatPrice(Double.parseDouble(product.getPrice())),holder.price);
            } else {
                holder.specialPrice.setVisibility(View.INVISIBLE);
                holder.price.setText(formatPrice(Double.parseDouble(product.getPrice())));
                holder.price.setTextColor(context.getResources().getColor(R.color.price_black));
            }
            // plusButton shows the current cart quantity; onPlusClick and onMinusClick later parse
            // it back with Integer.parseInt.
            setQuantityText(holder.plusButton,product);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These listeners are attached after the try block, so a row whose data threw during
        // binding still responds to taps.
        holder.plusButton.setOnClickListener(view -> onPlusClick(product, holder, view));
        holder.minusButton.setOnClickListener(view -> onMinusClick(product, holder, view));
        holder.addToCartButton.setOnClickListener(view -> onActionClick(holder, product, view));
        // Runs the same logic as onActionClick, so tapping the whole add area acts like tapping
        // the button.
        holder.addToCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                        trackPdpEvent(product.getSku(), product.getId(),product.getName(),"");
                        listener.onProductSelected(product.getName(),product.getId());
                    }
                    else {
                        setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusButton, holder.addToCartLayout);
                        holder.addToCart(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Increments the displayed count if stock allows, disables the controls and then sends an add
     * request for the product. For example, with stock 5 and count 3 the text becomes "4" before
     * addToCart runs. addToCart is called whether or not increaseQuantity changed the count.
     */
    private void onPlusClick(ProductSummary product, FrequentlyBoughtViewHolder holder, View view) {
        stockQty = parseQuantity(product.getStockQuantity());
        // Throws NumberFormatException if plusButton holds text that is not an integer; this
        // method has no catch around it.
        int qty = Integer.parseInt(holder.plusButton.getText().toString());
        increaseQuantity(stockQty, qty, holder.plusButton);
        setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.plusButton, holder.addToCartLayout);
        holder.addToCart(product);
    }

    /**
     * Sends the buildCartJson payload for this product through SimpleRequestApi, and the reply
     * goes to quickAddCallback. warnOutOfStock only shows a toast; it does not stop the request.
     */
    private void onMinusClick(ProductSummary product, FrequentlyBoughtViewHolder holder, View view) {
        stockQty = parseQuantity(product.getStockQuantity());
        int qty = Integer.parseInt(holder.plusButton.getText().toString());
        warnOutOfStock(stockQty, qty, holder.plusButton);
        SimpleRequestApi quickDecreaseApi = new SimpleRequestApi(context, quickAddCallback);
        quickDecreaseApi.send(
                buildCartJson(product.getId()));
        // Controls stay disabled until a response or a failure rebinds this row.
        setControlsEnabled(false, holder.quantityLayout,holder.minusButton,holder.plusButton,holder.addToCartLayout);
    }

    /**
     * Uses the button's current label to choose the action. The view label logs a PDP event with
     * an empty widget code and hands the product to the listener. Any other label disables the
     * row's controls and starts addToCart.
     */
    private void onActionClick(FrequentlyBoughtViewHolder holder, ProductSummary product, View view) {
        try {
            if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                trackPdpEvent(product.getSku(), product.getId(),product.getName(),"");
                listener.onProductSelected(product.getName(),product.getId());
            }
            else {
                setControlsEnabled(false, holder.quantityLayout,holder.minusButton,holder.plusButton,holder.addToCartLayout);
                holder.addToCart(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rather than failing when the list is null.
        return products == null ? 0 : products.size();
    }

    /**
     * Inner class, so it reads the adapter's typeface, products and listener directly. The layout
     * must contain every id looked up below, or the later calls on that view fail.
     */
    class FrequentlyBoughtViewHolder extends RecyclerView.ViewHolder {

        final RelativeLayout productContentLayout;
        final RelativeLayout offerLayout;
        final LinearLayout quantityLayout;
        final LinearLayout buttonLayout;
        final LinearLayout wishlistLayout;
        final RelativeLayout rowLayout;
        final AppCompatImageView itemImage;
        final ImageView minusButton;
        final TextView plusButton;
        final AppCompatImageView wishImage;
        final TextView productName;
        final TextView price;
        final TextView specialPrice;
        final TextView stockQuantity;
        final TextView quantityLabel;
        final TextView configurableText;
        final RelativeLayout configurableLayout;
        final TextView measurementText;
        final TextView offerText;
        final RelativeLayout addToCartLayout;
        final Button addToCartButton;

        FrequentlyBoughtViewHolder(View itemView) {
            super(itemView);
            addToCartLayout = itemView.findViewById(R.id.rlAddToCart);
            addToCartButton = itemView.findViewById(R.id.btnAddToCart);
            quantityLayout = itemView.findViewById(R.id.llQuantity);
            buttonLayout = itemView.findViewById(R.id.ll_button);
            // New holders start with the add button showing and the stepper fully removed. After
            // that, onBindViewHolder decides for each product and uses INVISIBLE instead.
            buttonLayout.setVisibility(View.VISIBLE);
            quantityLayout.setVisibility(View.GONE);
            wishlistLayout = itemView.findViewById(R.id.wishlist_layout);

            rowLayout = itemView.findViewById(R.id.rlRow);
            configurableLayout = itemView.findViewById(R.id.llDrop_configurable);
            productContentLayout = itemView.findViewById(R.id.rlProductContent);
            offerLayout = itemView.findViewById(R.id.offer_layout);
            itemImage = itemView.findViewById(R.id.item_image);
            minusButton = itemView.findViewById(R.id.imgMinus);
            plusButton = itemView.findViewById(R.id.imgPlus);

            wishImage = itemView.findViewById(R.id.imgWish);
            productName = itemView.findViewById(R.id.txt_product_name);
            price = itemView.findViewById(R.id.txtPrice);
            specialPrice = itemView.findViewById(R.id.txt_product_special_price);
            stockQuantity = itemView.findViewById(R.id.txtvStockQuntity);

            quantityLabel = itemView.findViewById(R.id.txtVquantityLable);
            configurableText = itemView.findViewById(R.id.txtVConfigurable);
            measurementText = itemView.findViewById(R.id.txt_product_measurement);
            offerText = itemView.findViewById(R.id.text_offer);

            productName.setTypeface(typeface);
            price.setTypeface(typeface);
            specialPrice.setTypeface(typeface);
            stockQuantity.setTypeface(typeface);
            quantityLabel.setTypeface(typeface);
            configurableText.setTypeface(typeface);
            measurementText.setTypeface(typeface);
            offerText.setTypeface(typeface);

            // Looks the product up by getAdapterPosition at click time instead of capturing it.
            // This way the row still opens the right item after inserts or a full list reset.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackPdpEvent(products.get(getAdapterPosition()).getSku(), products.get(getAdapterPosition()).getId(),products.get(getAdapterPosition()).getName(),"");
                    listener.onProductSelected(products.get(getAdapterPosition()).getName(),products.get(getAdapterPosition()).getId());
                }
            });

        }

        /**
         * Sends a request only for a product with stock above zero, type "simple" and hasOptions
         * 0. Zero stock, or any other type, shows the out-of-stock toast instead. A simple product
         * with stock but with options sends nothing and shows nothing.
         */
        private void addToCart(ProductSummary product) {

            if (parseQuantity(product.getStockQuantity()) > 0 && product.getType().equals("simple")) {
                if(product.getType().equals("simple") && product.getHasOptions() == 0) {
                    AddToCartApi addToCartApi = new AddToCartApi(context,addToCartCallback);
                    // The requested quantity is taken from this holder's stockQuantity view text.
                    // The request also carries SKU, id, name and HomeFragment.widgetCode, and the
                    // reply goes to addToCartCallback.
                    addToCartApi.addToCart(buildAddToCartJson(product.getId(),stockQuantity.getText().toString(),"0", new JSONArray(),new JSONArray(),""),product.getSku(),product.getId(),product.getName(), HomeFragment.widgetCode);
                }
            }
            else {
                Toast.makeText(context, "This product is out of stock", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the add-to-cart reply by converting the Gson tree into an org.json object. Any
     * missing key, or a number that fails to parse, throws into the catch and skips every later
     * step of this method.
     */
    private final AddToCartApi.ResponseCallback addToCartCallback = new AddToCartApi.ResponseCallback() {
        @Override
        public void onSuccess(JsonObject jsonElements) {

            Gson gsonData = new Gson();

            try {
                String data = gsonData.toJson(jsonElements);
                JSONObject jsonObject = new JSONObject(data);
                String success = jsonObject.getString("status");
                String productQty = "";
                boolean isAdded = false;

                // Status "1" counts as a successful add and vibrates for 200 ms, using
                // VibrationEffect from API 26 and the older vibrate(long) before that. Any other
                // status only shows the server message.
                if (success.equalsIgnoreCase("1")) {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 200 milliseconds
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        assert vibrator != null;
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        assert vibrator != null;
                        vibrator.vibrate(200);
                    }
                    isAdded = true;
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    isAdded = false;
                }
                if (jsonObject.has("itemCount")) {
                    // Parsing and then re-stringifying normalises the count; for example, "03"
                    // becomes "3".
                    productQty = String.valueOf(Integer.parseInt(jsonObject.getString("itemCount")));
                }
                // A positive item count marks the product as selected with that quantity. If the
                // count is empty or "0", the call gets isAdded, but updateCartItem then forces the
                // item back to unselected because of that quantity.
                if (jsonObject.has("product_id")) {
                    if (!TextUtils.isEmpty(productQty) && !productQty.equalsIgnoreCase("0")) {
                        updateCartItem(jsonObject.getString("product_id"), true, productQty);
                    }else{
                        updateCartItem(jsonObject.getString("product_id"), isAdded, productQty);
                    }
                }

                if (jsonObject.has("cartCount")) {
                    // A cart count of zero or less hides the badge and clears its text, and
                    // that text is what updateCartCount receives below.
                    if (Integer.parseInt(jsonObject.getString("cartCount")) > 0) {
                        MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                        MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObject.getString("cartCount"))));
                    } else {

                        MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                        MainActivity.cartCountBadge.setText("");
                    }
                }

                // Receives whatever text the badge now holds, so it is an empty string when the
                // cart count was zero or below.
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());

                // A non-empty quote id is saved to the session, where buildAddToCartJson and
                // buildCartJson read it for later requests.
                if (jsonObject.has("quote_id")) {
                    String quoteId = jsonObject.getString("quote_id");
                    if (!TextUtils.isEmpty(jsonObject.getString("quote_id"))) {
                        session.setQuoteId(jsonObject.getString("quote_id"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rebinding every row re-enables the controls that were disabled when the request was
        // sent.
        @Override
        public void onFailure(String error) {
            Toast.makeText(context,"Add to cart Error:- "+error,Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    };

    /**
     * Strikes through the whole of fullText and sets it on textView. The second SpannableString
     * built here is never attached to any view.
     */
    private void setStrikethroughText(String fullText, TextView textView){
        SpannableString spanString = new SpannableString(fullText);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spanString.setSpan(strikethroughSpan, 0, fullText.length(), 0);
        textView.setText(spanString);
        SpannableString stringToBeBold = new SpannableString("dvs calls");
        stringToBeBold.setSpan(new StyleSpan(Typeface.BOLD),0, stringToBeBold.length(), 0);
    }

    /**
     * Always formats with three decimals and English digits, whatever the device locale, and puts
     * the currency text and a space in front. For example, 1.5 becomes currency + " 1.500".
     */
    private static String formatPrice(double m) {
        DecimalFormat formatter = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return currency+" "+formatter.format(m);
    }

    /**
     * Truncates through float toward zero, so "12.7" gives 12. Text that cannot be parsed,
     * including null, is caught and gives 0, which every caller then treats as no stock.
     */
    private int parseQuantity(String m) {
        int quantity = 0;
        try {
            quantity = (int) Float.parseFloat(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quantity;
    }

    /**
     * Shows the cart quantity kept in the product's extra when stock is positive and extra is
     * non-empty; otherwise it shows "1". It reads the stockQty field, so onBindViewHolder must set
     * it first.
     */
    private void setQuantityText(TextView plusText,ProductSummary product) {
        if(stockQty > 0) {
            if(product.getExtra() != null && !TextUtils.isEmpty(product.getExtra())) {
                plusText.setText(product.getExtra());
            }
            else {
                plusText.setText(String.valueOf(1));
            }
        }
        else {
            plusText.setText(String.valueOf(1));
        }
    }
    /**
     * Raises the shown count by one only while it is below stock. Stock 0 with count 0 shows the
     * out-of-stock message. A count at or above stock shows the quantity-limit message; for
     * example, stock 5 with count 5 leaves the text at "5".
     */
    private void increaseQuantity(int stockQty, int qtyAdd, TextView plusText) {
        if (qtyAdd == 0 && stockQty == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else if (qtyAdd >= stockQty) {
            Toast.makeText(context, context.getString(R.string.message_qty), Toast.LENGTH_SHORT).show();
        } else {
            plusText.setText(String.valueOf(qtyAdd + 1));
        }
    }

    /**
     * Only warns, and only when both the count and the stock are zero. plusText is not changed.
     */
    private void warnOutOfStock(int stockQty, int qtyAdd, TextView plusText) {

        if (qtyAdd == 0 && stockQty == 0) {

            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Besides enabling or disabling the four controls, it swaps the count background and the minus
     * icon between their normal and light orange drawables. That swap is the visible sign that a
     * request is in progress.
     */
    private void setControlsEnabled(boolean status,LinearLayout quantityLayout,ImageView minusButton,TextView plusButton,RelativeLayout addToCartLayout) {
        if(status) {
            quantityLayout.setEnabled(true);
            minusButton.setEnabled(true);
            plusButton.setEnabled(true);
            addToCartLayout.setEnabled(true);
            plusButton.setBackground(context.getResources().getDrawable(R.drawable.count_orange_background));
            minusButton.setImageResource(R.drawable.ic_minus);
        }
        else {
            quantityLayout.setEnabled(false);
            minusButton.setEnabled(false);
            plusButton.setEnabled(false);
            addToCartLayout.setEnabled(false);
            plusButton.setBackground(context.getResources().getDrawable(R.drawable.count_orange_light_background));
            minusButton.setImageResource(R.drawable.ic_minus_light_orange);
        }
    }

    /**
     * Builds the add-cart request as {"data": {...}}. The store falls back to "1" when the session
     * has none. If a JSONException occurs before "data" is attached, the method returns "{}".
     */
    private String buildAddToCartJson(String productId,String globalQty,String isConfigurable,JSONArray productDetails,JSONArray productGiftDetails,String note) {
        JSONObject cartObj = new JSONObject();

        try {
            JSONObject jsonObjectData = new JSONObject();

            if(session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                jsonObjectData.put("store", session.getStoreId());
            }
            else {
                jsonObjectData.put("store", "1");
            }
            jsonObjectData.put("productId", productId);
            jsonObjectData.put("service", "addcartitem");
            jsonObjectData.put("currency", "KWD");
            jsonObjectData.put("customerId", session.getUserId());
            jsonObjectData.put("globalQty", globalQty);
            jsonObjectData.put("note", note);
            jsonObjectData.put("hasCustomOption", isConfigurable);
            jsonObjectData.put("_productDetails", productDetails);
            jsonObjectData.put("_productGiftDetails", productGiftDetails);
            jsonObjectData.put("isFromCart", "false");

            // Guests send substore, quote id, ANDROID_ID as the device id, and their delivery
            // choices, with empty strings where the session has no value. Logged-in users send all
            // six of these fields as empty strings.
            if (!session.isLoggedIn()) {
                jsonObjectData.put("substoreId", session.getSubstoreId());
                if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                    jsonObjectData.put("quoteId", session.getQuoteId());
                } else {
                    jsonObjectData.put("quoteId", "");
                }
                jsonObjectData.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(), Settings.Secure.ANDROID_ID));

                if (session.getDeliveryMethod() != null && !TextUtils.isEmpty(session.getDeliveryMethod())) {
                    jsonObjectData.put("deliveryMethod", session.getDeliveryMethod());
                } else {
                    jsonObjectData.put("deliveryMethod", "");
                }
                if (session.getGovernorate() != null && !TextUtils.isEmpty(session.getGovernorate())) {
                    jsonObjectData.put("homeDeliveryGovernorate", session.getGovernorate());
                } else {
                    jsonObjectData.put("homeDeliveryGovernorate", "");
                }
                if (session.getAreaCode() != null && !TextUtils.isEmpty(session.getAreaCode())) {
                    jsonObjectData.put("homeDeliveryArea", session.getAreaCode());
                } else {
                    jsonObjectData.put("homeDeliveryArea", "");
                }
            } else {
                jsonObjectData.put("substoreId", "");
                jsonObjectData.put("quoteId", "");
                jsonObjectData.put("deviceId", "");
                jsonObjectData.put("deliveryMethod", "");
                jsonObjectData.put("homeDeliveryGovernorate", "");
                jsonObjectData.put("homeDeliveryArea", "");
            }


            cartObj.put("data", jsonObjectData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cartObj.toString();
    }

    /**
     * Updates only the first product whose id matches productId ignoring case, and notifies only
     * when a match was found. An empty quantity or "0" always leaves the item unselected, whatever
     * status says.
     */
    private void updateCartItem(String productId, boolean status, String qty) {
        int count = 0;
        boolean isUpdate = false;
        for (ProductSummary item : products) {
            if (item.getId().equalsIgnoreCase(productId)) {
                isUpdate = true;
                // List.set returns the element that was at that index, which here is the same
                // object. So this line only calls setSelected on the matched item.
                products.set(count, products.get(count)).setSelected(status);
                products.set(count, products.get(count)).setExtra(qty);
                if (qty.equalsIgnoreCase("") || qty.equalsIgnoreCase("0")) {
                    products.set(count, products.get(count)).setSelected(false);
                }
                break;
            } else {
                count++;
            }
        }
        if (isUpdate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the request used by the minus button. It always sends qty "1", an empty quoteItemId,
     * and the session's substore and quote id. The device id is the ANDROID_ID for guests and
     * empty for logged-in users.
     */
    private String buildCartJson(String productId) {
        JSONObject cartObj = new JSONObject();

        try {
            JSONObject jsonObjectData = new JSONObject();

            if(session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                jsonObjectData.put("store", session.getStoreId());
            }
            else {
                jsonObjectData.put("store", "1");
            }
            jsonObjectData.put("productId", productId);
            jsonObjectData.put("customerId", session.getUserId());
            jsonObjectData.put("qty", "1");
            jsonObjectData.put("quoteItemId", "");
            jsonObjectData.put("substoreId", session.getSubstoreId());
            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                jsonObjectData.put("quoteId", session.getQuoteId());
            } else {
                jsonObjectData.put("quoteId", "");
            }
            if (!session.isLoggedIn()) {
                jsonObjectData.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(), Settings.Secure.ANDROID_ID));
            } else {
                jsonObjectData.put("deviceId", "");
            }

            cartObj.put("data", jsonObjectData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cartObj.toString();
    }

    /**
     * Handles the SimpleRequestApi reply. Status "1" updates the item only when both productId and
     * pdp_qty are present. Status "2" uses pdp_qty when given, or else "0", which makes
     * updateCartItem unselect the item. Any other status only shows the message.
     */
    SimpleRequestApi.SimpleRequestCallback quickAddCallback = new SimpleRequestApi.SimpleRequestCallback() {
        @Override
        public void onSuccess(JsonObject jsonElements) {

            Gson gsonData = new Gson();

            try {
                String data = gsonData.toJson(jsonElements);
                JSONObject jsonObject = new JSONObject(data);
                String success = jsonObject.getString("status");

                if (success.equalsIgnoreCase("1")) {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.has("productId") && jsonObject.has("pdp_qty")) {
                        updateCartItem(jsonObject.getString("productId"), true, jsonObject.getString("pdp_qty"));
                    }
                }
                else if (success.equalsIgnoreCase("2")) {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if(jsonObject.has("pdp_qty") ){
                        updateCartItem(jsonObject.getString("productId"), true, jsonObject.getString("pdp_qty"));
                    }
                    else{
                        updateCartItem(jsonObject.getString("productId"), true, "0");
                    }

                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // The badge is shown first and then hidden again when cart_count is empty or "0".
                // A missing cart_count makes getString throw, so the badge sync and the quote id
                // save below are skipped.
                MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                if(jsonObject.getString("cart_count") == null || jsonObject.getString("cart_count").equals("") || jsonObject.getString("cart_count").equals("0")){
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                    MainActivity.cartCountBadge.setText("");
                }else{
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObject.getString("cart_count"))));
                }
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());

                if (jsonObject.has("quote_id")) {
                    String quoteId = jsonObject.getString("quote_id");
                    if (quoteId != null && !TextUtils.isEmpty(jsonObject.getString("quote_id"))) {
                        session.setQuoteId(jsonObject.getString("quote_id"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String error) {
            // No message is shown here; the rebind alone restores the controls that onMinusClick
            // disabled.
            notifyDataSetChanged();
        }
    };

    /**
     * Logs an analytics event named "PDP" with the product fields, the given widget code and a
     * timestamp. The timestamp pattern uses the default locale and the device time zone, for
     * example "05-03-2024 , 14:07:09 GMT+03:00".
     */
    private void trackPdpEvent(String sku, String prodId,String prodName,String widgetCode){
        String eventName1 = "PDP";
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy , HH:mm:ss z");
        Date date = new Date();

        String currentDateTime = dateFormat.format(date);
        Bundle event1 = new Bundle();
        event1.putString("sku",sku);
        event1.putString("productId",prodId);
        event1.putString("productName",prodName);
        event1.putString("widgetCode",widgetCode);
        event1.putString("currentDateTime",currentDateTime);
        event1.putString("destination","PDP");
        analytics.logEvent(eventName1, event1);
    }
}
