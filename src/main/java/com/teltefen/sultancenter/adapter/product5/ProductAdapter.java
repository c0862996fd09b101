/*
 * Shows a grid of products and turns taps into cart and substitution requests. Each row shows the
 * image, name, measurement, offer label and price, plus either an add button or a quantity
 * stepper. Cart responses from AddToCartApi and SimpleRequestApi go through updateCartItem, which
 * finds the row by product id and rebinds it; they also refresh the MainActivity badge and the
 * stored quote id. When an item's stock is below its running-low threshold, a full-screen dialog
 * loads alternatives over Retrofit and posts the user's choice. The dialog handlers and the cart
 * callbacks share selectedItem, selectedPosition, substitutionPosition and the dialog views, so
 * only one dialog is expected at a time.
 */
package com.teltefen.sultancenter.adapter.product5;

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
import com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter2;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.api.SimpleRequestApi;
import com.teltefen.sultancenter.data_model.product3.ProductModel;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionProduct;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionResponse;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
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

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Static and set by every constructor from the string resources, so the most recently built
     * adapter decides the currency prefix that the static formatPrice puts in front of every
     * price.
     */
    private static String kwdLabel;

    private final Context context;
    private final ProductActionListener listener;
    /**
     * Shared by all rows. onBindViewHolder sets it just before setQuantityText reads it, and the
     * click handlers set it again, so it holds the stock of whichever row was bound or tapped
     * last.
     */
    private int stockQty;
    /**
     * Loaded in the constructor before any holder exists, so each ProductViewHolder constructor
     * applies the loaded font to its text views.
     */
    private Typeface typeface = null;

    /**
     * The constructor replaces this with an empty list, so the null checks in addItem,
     * replaceItems and clearItems pass once the adapter is built.
     */
    private List<ProductModel> items = null;
    private final AppPreferences session;
    private FirebaseAnalytics analytics;

    /**
     * These dialog views are looked up again on each showSubstitutionDialog call; the load and
     * submit callbacks use whatever the latest dialog put here.
     */
    public LinearLayout substitutionMainLayout;
    RecyclerView substitutionList;
    LinearLayout buttonsLayout, titleLayout, doneLayout;
    TextView proNameView, measurementView, kwdView, priceView, messageView;
    CheckBox bestChoiceCheckBox;
    Dialog substitutionDialog;
    /**
     * substitutionPosition is the row the dialog was opened for and is used for notifications and
     * the quote item id; selectedPosition is where selectedItem is written back and is also moved
     * by onPlusClicked and onPrimaryClicked.
     */
    int substitutionPosition, selectedPosition;
    SubstitutionAdapter2 substitutionAdapter;
    /**
     * Set by onPlusClicked, onPrimaryClicked and showSubstitutionDialog. The substitution dialog handlers write it back
     * into items.
     */
    private ProductModel selectedItem = new ProductModel();
    /**
     * Set true when the dialog opens and false on back, done, a successful submit and
     * finishSubstitution; onPrimaryClicked opens a new dialog only while it is false.
     */
    boolean substitutionShowing = false;
    SubstitutionAdapter2.OnSelectionChangedListener substitutionListener = new SubstitutionAdapter2.OnSelectionChangedListener() {
        @Override
        public void onSelectionChanged(ArrayList<SubstitutionProduct> products) {
        }
    };
    /**
     * Handles the response to a full add-to-cart request: it shows a toast, vibrates for 200 ms on
     * status "1", updates the matching row, then syncs the cart badge and the session quote id.
     */
    private final AddToCartApi.ResponseCallback cartListener = new AddToCartApi.ResponseCallback() {

        @Override
        public void onSuccess(JsonObject response) {
            // The Gson tree is turned into a string and parsed again as org.json, so getString and
            // has work on the same keys as the other callbacks.
            Gson gson = new Gson();
            try {
                String mResponse = gson.toJson(response);
                JSONObject jobject = new JSONObject(mResponse);
                boolean isSuccess;

                if (jobject.getString("status").equalsIgnoreCase("1")) {
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        assert v != null;
                        v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        assert v != null;
                        v.vibrate(200);
                    }
                    isSuccess = true;
                } else {
                    isSuccess = false;
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                }

                // Integer.parseInt normalises the count, so "03" becomes "3"; a count that is not
                // a number throws and skips every step after this.
                String itemCount = "", quoteItemId = "";
                if (jobject.has("itemCount"))
                    itemCount = String.valueOf(Integer.parseInt(jobject.getString("itemCount")));
                if (jobject.has("quote_item_id")) {
                    quoteItemId = jobject.getString("quote_item_id");
                }

                if (jobject.has("product_id")) {
                    // When the count is empty or "0", the row's added flag follows the status;
                    // otherwise it is forced true. Example: status "0" with itemCount "2" still
                    // marks the row added with quantity "2".
                    if (TextUtils.isEmpty(itemCount) || itemCount.equalsIgnoreCase("0")) {
                        updateCartItem(jobject.getString("product_id"), isSuccess, itemCount, quoteItemId);
                    } else {
                        updateCartItem(jobject.getString("product_id"), true, itemCount, quoteItemId);
                    }
                }
                // A count above zero shows the badge with the normalised number; zero or less
                // hides it and clears its text.
                if (jobject.has("cartCount")) {
                    if (Integer.parseInt(jobject.getString("cartCount")) > 0) {
                        MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                        MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jobject.getString("cartCount"))));
                    } else {
                        MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                        MainActivity.cartCountBadge.setText("");
                    }
                }

                // Passes the badge text on: empty when hidden, or the previous text when the
                // response had no cartCount key.
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                if (jobject.has("quote_id")) {
                    jobject.getString("quote_id");
                    // The quote id is stored only when it is non-empty, so an empty value in a
                    // response never overwrites the saved one.
                    if (!TextUtils.isEmpty(jobject.getString("quote_id")))
                        session.setQuoteId(jobject.getString("quote_id"));
                }

            } catch (Exception e) {
                // A missing "status" or "message" key or a count that is not a number lands here,
                // and whatever step threw and everything after it is skipped.
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String error) {
            // Only a toast: the row's controls, disabled before the request, stay disabled until
            // the row is bound again.
            Toast.makeText(context, "Add to cart Error:- " + error, Toast.LENGTH_SHORT).show();

        }
    };
    /**
     * Handles the quick-add response sent by onAddToCart. Status "1" updates the row only when
     * both productId and pdp_qty are present; status "2" updates it with pdp_qty, or with "0",
     * which updateCartItem turns into not added.
     */
    SimpleRequestApi.SimpleRequestCallback quickAddListener = new SimpleRequestApi.SimpleRequestCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            Gson gson = new Gson();
            try {
                String responseString = gson.toJson(response);
                JSONObject jobject = new JSONObject(responseString);
                String responseStatus = jobject.getString("status");
                if (responseStatus.equalsIgnoreCase("1")) {
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jobject.has("productId") && jobject.has("pdp_qty")) {
                        updateCartItem(jobject.getString("productId"), true, jobject.getString("pdp_qty"), "");
                    }
                } else if (responseStatus.equalsIgnoreCase("2")) {
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jobject.has("pdp_qty")) {
                        updateCartItem(jobject.getString("productId"), true, jobject.getString("pdp_qty"), "");
                    } else {
                        updateCartItem(jobject.getString("productId"), true, "0", "");
                    }
                } else {
                    Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // The badge is made visible first and hidden again below when cart_count is empty
                // or "0"; a missing cart_count key throws and skips the quote id step.
                MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                if (jobject.getString("cart_count") != null && !jobject.getString("cart_count").equals("") && !jobject.getString("cart_count").equals("0")) {

                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jobject.getString("cart_count"))));
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                    MainActivity.cartCountBadge.setText("");
                }
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                // As in cartListener, the quote id is saved only when the response carries a
                // non-empty one.
                if (jobject.has("quote_id") && jobject.getString("quote_id") != null && !TextUtils.isEmpty(jobject.getString("quote_id")))
                    session.setQuoteId(jobject.getString("quote_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            Toast.makeText(context, "Add to cart Error:- " + error, Toast.LENGTH_SHORT).show();
            // Rebinds every row, and each bind enables the controls again, including those
            // onAddToCart disabled for this request.
            notifyDataSetChanged();
        }
    };
    /**
     * Replaced with an empty list each time the dialog opens and with the server's list after a
     * successful load; buildSubstitutionBody and the approve check read it.
     */
    ArrayList<SubstitutionProduct> substitutionProducts = new ArrayList<>();
    /**
     * Reset when each dialog opens. noSubstitutionChosen decides whether buildSubstitutionBody
     * sends "2" for every option. The other two flags tell the load callback whether the server
     * already had a choice stored.
     */
    boolean noSubstitutionChosen = false, hasPreselected = false, bestChoiceChosen = false;
    Date openedAt;

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same grid row layout.
        View view = LayoutInflater.from(context).inflate(R.layout.row_grid_product_layout, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // The item and position are captured by the click lambdas below, and the listeners are set
        // again on each bind, so a reused holder always acts on the item it now shows.
        ProductModel item = items.get(position);
        // Holders are reused, so the offer and configurable layouts and the substitution label are
        // reset before this item is applied.
        holder.offerLayout.setVisibility(View.INVISIBLE);
        holder.substitutionView.setVisibility(View.INVISIBLE);
        holder.configurableDropLayout.setVisibility(View.GONE);
        // If any display step in this block throws, the rest of the display is skipped. The click
        // listeners after the block are still attached.
        try {
            // addToCart disables the controls. Every rebind, after a response or a failure,
            // enables them again.
            setControlsEnabled(true, holder.quantityLayout, holder.minusButton, holder.quantityText, holder.addToCartLayout);
            // Rows already in the cart swap the add button for the quantity stepper; other rows
            // show the button and hide the stepper.
            if (item.isAddedToCart()) {
                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.quantityLayout.setVisibility(View.VISIBLE);
                if (item.getStockQuantity() != null && !TextUtils.isEmpty(item.getStockQuantity())) {
                    holder.quantityText.setText(item.getStockQuantity());
                }
            } else {
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.quantityLayout.setVisibility(View.INVISIBLE);
            }

            Glide.with(context).load(item.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).error(R.drawable.default_teltefen1).into(holder.itemImage);
            // Stored for setQuantityText at the end of the try block, which decides between the
            // cart quantity and "1".
            stockQty = parseQuantity(item.getStockQuantity());
            holder.productNameView.setText(item.getProductName());
            holder.measurementView.setText(item.getProductMeasurement());
            // An offer label shows the badge; in Arabic the badge gets a mirrored background.
            if (!item.getOfferLabel().equals("")) {
                holder.offerLayout.setVisibility(View.VISIBLE);
                holder.offerTextView.setText(item.getOfferLabel());
                if (session.getLanguage().equals("ar")) {
                    holder.offerTextView.setBackgroundResource(R.drawable.offer_arabic);
                }
            } else {
                holder.offerLayout.setVisibility(View.GONE);
            }
            // The button text also acts as the mode: the click handlers compare it with the view
            // string to decide between opening the product and adding it. Simple items with
            // options and all configurable items get the view label.
            if (item.getHasOptions() == 1 && item.getType().equals("simple")) {
                holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
            } else {
                if (item.getType().equals("configurable")) {
                    holder.addToCartButton.setText(context.getResources().getString(R.string.view_));
                } else {
                    holder.addToCartButton.setText(context.getResources().getString(R.string.add_to_cart));

                }
            }
            // Items in the cart whose stock is below the threshold show their substitution state
            if (!TextUtils.isEmpty(item.getRunningLow()) && !TextUtils.isEmpty(item.getStockQuantity()) && item.isAddedToCart()) {
                // Stock and threshold are truncated to whole numbers. For example, stock "3" or
                // "3.0" with threshold "5" shows a substitution label.
                if (parseQuantity(item.getStockQuantity()) < parseQuantity(item.getRunningLow()) && item.isInCart()) {
                    holder.substitutionView.setText(R.string.substitution_saved);
                    holder.substitutionView.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(item.getRunningLow()) && !TextUtils.isEmpty(item.getStockQuantity())) {
                    if (parseQuantity(item.getStockQuantity()) < parseQuantity(item.getRunningLow()) && item.isAddedToCart()) {
                        holder.substitutionView.setText(R.string.no_substitution_selected);
                        holder.substitutionView.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                holder.substitutionView.setVisibility(View.INVISIBLE);
            }

            // With no special price, or "0.000", only the regular price shows, in black. Otherwise
            // the special price shows in red and the regular price is struck through. Example:
            // price "1.5", special "1.2" shows the prefix with 1.200 in red and 1.500 struck out.
            if (item.getSpecialPrice() == null || TextUtils.isEmpty(item.getSpecialPrice()) || item.getSpecialPrice().equalsIgnoreCase("0.000")) {
                holder.specialPriceView.setVisibility(View.INVISIBLE);
                holder.priceView.setText(formatPrice(Double.parseDouble(item.getPrice())));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.price_black));
            } else {
                holder.specialPriceView.setVisibility(View.VISIBLE);
                holder.specialPriceView.setText(formatPrice(Double.parseDouble(item.getSpecialPrice())));
                holder.specialPriceView.setTextColor(context.getResources().getColor(R.color.Red));
                setStrikethroughText(formatPrice(Double.parseDouble(item.getPrice())), holder.priceView);

            }
            // Replaces the stock quantity written into quantityText above with the cart quantity
            // or "1".
            setQuantityText(holder.quantityText, item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.configurableDropLayout.setOnClickListener(v -> onFrameClick(v));
        // A tap on quantityText runs the increment-and-add flow; a tap on minusButton sends the
        // quick-add request.
        holder.quantityText.setOnClickListener(v -> onPlusClicked(item, holder, position, v));
        holder.minusButton.setOnClickListener(v -> onAddToCart(item, holder, v));
        holder.substitutionView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The dialog opens from the label only while the label is shown and the
                       // stock is still below the threshold at tap time.
                       if (holder.substitutionView.getVisibility() == View.VISIBLE) {
                           if (!TextUtils.isEmpty(item.getStockQuantity()) && !TextUtils.isEmpty(item.getRunningLow())) {
                               if (parseQuantity(item.getStockQuantity()) < parseQuantity(item.getRunningLow())) {
                                   showSubstitutionDialog(String.valueOf(item.getProductId()), session.getQuoteId(), item,position);
                               }
                           }
                       }
                   }
               }

        );
        // The button and its surrounding layout both react: the button goes through
        // onPrimaryClicked, which can also open the substitution dialog.
        holder.addToCartButton.setOnClickListener(v -> onPrimaryClicked(holder, item, position, v));

        holder.wishlistLayout.setOnClickListener(v -> onWishlistClicked(item, holder, v));

        // The layout tap repeats the open-or-add choice but does not set selectedItem and does not
        // open the substitution dialog.
        holder.addToCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                        logProductEvent(item.getProductCode(), String.valueOf(item.getProductId()), item.getProductName(), "");
                        listener.onProductOpened(item.getProductName(),String.valueOf(item.getProductId()));

                    } else {
                        setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.quantityText, holder.addToCartLayout);
                        holder.addToCart(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows while the list is null.
        return items == null ? 0 : items.size();
    }

    /**
     * Strikes through the whole text by spanning from 0 to its length.
     */
    private void setStrikethroughText(String value, TextView textView) {
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new StrikethroughSpan(), 0, value.length(), 0);
        textView.setText(spannableString);

        SpannableString locationString = new SpannableString("dvs calls");
        locationString.setSpan(new StyleSpan(Typeface.BOLD), 0, locationString.length(), 0);
    }

    /**
     * Uses English symbols so the decimal mark and digits stay Latin even when the app runs in
     * Arabic. The pattern always gives three decimals and at least one integer digit: 2.5 gives
     * "2.500", 0 gives "0.000" and 12.3456 gives "12.346".
     */
    private static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return kwdLabel + " " + df.format(price);
    }

    /**
     * Raises the shown quantity when stock allows, records the tapped row as selectedItem and
     * selectedPosition, disables the controls and sends the add request.
     */
    private void onPlusClicked(ProductModel item, ProductViewHolder holder, int position, View view) {
        stockQty = parseQuantity(item.getStockQuantity());

        if (item.getType().equals("configurable") && !item.isOptionSelected()) {
            Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();

        } else {
            int quantity = Integer.parseInt(holder.quantityText.getText().toString());
            // Example: stock 5 and shown quantity 4 makes it 5; a shown quantity of 5 leaves it
            // and shows the limit toast.
            increaseQuantity(stockQty, quantity, holder.quantityText);
        }
        selectedPosition = position;
        selectedItem = item;
        // The controls stay disabled until a response reaches updateCartItem, whose
        // notifyItemChanged rebinds the row and enables them again.
        setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.quantityText, holder.addToCartLayout);

        // Runs whichever branch ran above; addToCart filters by type and stock itself. The
        // quantity it sends is this holder's stockView text.
        holder.addToCart(item);

    }

    /**
     * Sends a quick-add request that always asks for quantity "1". The only stock check is the
     * toast for quantity 0 with stock 0, and the request is sent after it regardless.
     */
    private void onAddToCart(ProductModel item, ProductViewHolder holder, View view) {
        stockQty = parseQuantity(item.getStockQuantity());

        if (item.getType().equals("configurable") && !item.isOptionSelected()) {
            Toast.makeText(context, context.getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
        } else {
            int quantity = Integer.parseInt(holder.quantityText.getText().toString());
            showStockWarning(stockQty, quantity, holder.quantityText);
            new SimpleRequestApi(context, quickAddListener).send(buildQuickAddBody(String.valueOf(item.getProductId())));
            setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.quantityText, holder.addToCartLayout);
        }
    }

    /**
     * In add mode this sends the request and then may open the substitution dialog. isAddedToCart
     * is read right after the asynchronous request is sent, so it still has the value from before
     * the response. Example: stock "2", threshold "5", not yet added and no dialog showing opens
     * the dialog.
     */
    private void onPrimaryClicked(ProductViewHolder holder, ProductModel item, int position, View view) {
        try {
            if (holder.addToCartButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.view_))) {
                logProductEvent(item.getProductCode(), String.valueOf(item.getProductId()), item.getProductName(), "");
                listener.onProductOpened(item.getProductName(),String.valueOf(item.getProductId()));
            } else {
                selectedItem = item;
                selectedPosition = position;
                setControlsEnabled(false, holder.quantityLayout, holder.minusButton, holder.quantityText, holder.addToCartLayout);
                holder.addToCart(item);

                if(!substitutionShowing)
                    if(!TextUtils.isEmpty(item.getStockQuantity()) && !TextUtils.isEmpty(item.getRunningLow())){
                        if (parseQuantity(item.getStockQuantity()) < parseQuantity(item.getRunningLow()) && !item.isAddedToCart()) {
                            showSubstitutionDialog(String.valueOf(item.getProductId()),session.getQuoteId(),item,position);
                        }
                    }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the product id, name and the holder's stockView text to the listener.
     */
    private void onWishlistClicked(ProductModel item, ProductViewHolder holder, View view) {
        listener.onProductAdded(String.valueOf(item.getProductId()),item.getProductName(), holder.stockView.getText().toString());
    }

    /**
     * Truncates toward zero after parsing as a float: "3.9" gives 3 and "-0.5" gives 0. Null,
     * empty and non-numeric strings throw inside and give 0.
     */
    private int parseQuantity(String value) {
        int quantity;
        try {
            quantity = (int) Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
            quantity = 0;
        }
        return quantity;
    }

    /**
     * Shows the cart quantity only when stockQty is positive and a cart quantity is set; otherwise
     * "1". Example: stockQty 0 with cart quantity "3" shows "1".
     */
    private void setQuantityText(TextView textView, ProductModel item) {
        if (stockQty > 0) {
            if (item.getCartQuantity() != null && !TextUtils.isEmpty(item.getCartQuantity())) {
                textView.setText(item.getCartQuantity());
            } else {
                textView.setText(String.valueOf(1));
            }
        } else {
            textView.setText(String.valueOf(1));
        }
    }

    /**
     * Checked in order: quantity 0 with stock 0 shows the out-of-stock toast; quantity at or above
     * stock shows the limit toast; only a lower quantity is raised by one. Example: stock 0 and
     * quantity 1 falls into the second case.
     */
    private void increaseQuantity(int stockQty, int quantity, TextView quantityText) {
        if (quantity == 0 && stockQty == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        } else if (quantity >= stockQty) {
            Toast.makeText(context, context.getString(R.string.message_qty), Toast.LENGTH_SHORT).show();
        } else {

            quantityText.setText(String.valueOf(quantity + 1));
        }
    }

    /**
     * Warns only for quantity 0 with stock 0 and never changes the text.
     */
    private void showStockWarning(int stockQty, int quantity, TextView quantityText) {
        if (quantity == 0 && stockQty == 0) {
            Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up its views once, applies the adapter's typeface, and starts with the add button
     * visible and the stepper hidden until the first bind.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout rowLayout;
        final RelativeLayout configurableDropLayout;
        final RelativeLayout contentLayout;
        final RelativeLayout offerLayout;
        final AppCompatImageView itemImage;
        final TextView productNameView;
        final TextView priceView;
        final TextView specialPriceView;
        final TextView stockView;
        final TextView quantityLabelView;
        final TextView configurableView;
        final TextView measurementView;
        final TextView offerTextView;
        final Button addToCartButton;
        final RelativeLayout addToCartLayout;
        final LinearLayout wishlistLayout;
        final AppCompatImageView wishImage;
        final LinearLayout quantityLayout;
        final ImageView minusButton;
        final TextView quantityText;
        final LinearLayout buttonLayout;
        final TextView substitutionView;


        ProductViewHolder(View view) {
            super(view);
            addToCartLayout = view.findViewById(R.id.rlAddToCart);
            addToCartButton = view.findViewById(R.id.btnAddToCart);
            quantityLayout = view.findViewById(R.id.llQuantity);
            buttonLayout = view.findViewById(R.id.ll_button);
            buttonLayout.setVisibility(View.VISIBLE);
            quantityLayout.setVisibility(View.GONE);
            wishlistLayout = view.findViewById(R.id.wishlist_layout);
            rowLayout = view.findViewById(R.id.rlRow);
            configurableDropLayout = view.findViewById(R.id.llDrop_configurable);
            contentLayout = view.findViewById(R.id.rlProductContent);
            offerLayout = view.findViewById(R.id.offer_layout);
            itemImage = view.findViewById(R.id.item_image);

            minusButton = view.findViewById(R.id.imgMinus);
            quantityText = view.findViewById(R.id.imgPlus);
            wishImage = view.findViewById(R.id.imgWish);
            productNameView = view.findViewById(R.id.txt_product_name);
            priceView = view.findViewById(R.id.txtPrice);
            specialPriceView = view.findViewById(R.id.txt_product_special_price);
            stockView = view.findViewById(R.id.txtvStockQuntity);
            quantityLabelView = view.findViewById(R.id.txtVquantityLable);
            configurableView = view.findViewById(R.id.txtVConfigurable);
            measurementView = view.findViewById(R.id.txt_product_measurement);
            offerTextView = view.findViewById(R.id.text_offer);
            substitutionView = view.findViewById(R.id.txtSubstitution);

            substitutionView.setTypeface(typeface);
            productNameView.setTypeface(typeface);
            priceView.setTypeface(typeface);
            specialPriceView.setTypeface(typeface);
            stockView.setTypeface(typeface);
            quantityLabelView.setTypeface(typeface);
            configurableView.setTypeface(typeface);
            measurementView.setTypeface(typeface);
            offerTextView.setTypeface(typeface);

            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the adapter position at tap time rather than the bound position, so
                    // the product opened matches the row's current place in items.
                    logProductEvent(items.get(getAdapterPosition()).getProductCode(), String.valueOf(items.get(getAdapterPosition()).getProductId()), items.get(getAdapterPosition()).getProductName(), "");
                    listener.onProductOpened(items.get(getAdapterPosition()).getProductName(),String.valueOf(items.get(getAdapterPosition()).getProductId()));
                }
            });
        }


        /**
         * Sends a request only for simple items with stock above zero and no options. Simple items
         * with options and stock do nothing. Every other case, including any non-simple type,
         * shows the out-of-stock toast. The third argument "0" is written under hasCustomOption.
         */
        private void addToCart(ProductModel item) {
            if (parseQuantity(item.getStockQuantity()) > 0 && item.getType().equals("simple")) {
                if (item.getType().equals("simple") && item.getHasOptions() == 0) {
                    new AddToCartApi(context, cartListener).addToCart(buildAddToCartBody(String.valueOf(item.getProductId()), stockView.getText().toString(), "0", new JSONArray(), new JSONArray(), ""), item.getProductCode(), String.valueOf(item.getProductId()), item.getProductName(), HomeFragment.widgetCode);
                }
            } else {
                Toast.makeText(context, "This product is out of stock", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Needs a Context with assets and resources: it loads the font, creates the empty list, the
     * preferences and the analytics instance, and refreshes the shared currency label.
     */
    public ProductAdapter(Context context, ProductActionListener listener) {
        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");

        items = new ArrayList<>();
        session = new AppPreferences(this.context);
        analytics = FirebaseAnalytics.getInstance(this.context);
        openedAt = Calendar.getInstance().getTime();
        kwdLabel = this.context.getResources().getString(R.string.kwd);
    }

    /**
     * Appends to the end and notifies only that new index.
     */
    public void addItem(ProductModel item) {
        if (items != null) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Copies the given elements into the adapter's own list after clearing it, so later changes to
     * the caller's list do not add or remove rows.
     */
    public void replaceItems(List<ProductModel> items) {
        if (this.items != null) {
            clearItems();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    private void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Besides the enabled state, this swaps the stepper background and minus icon: light orange
     * means disabled and regular orange means enabled.
     */
    private void setControlsEnabled(boolean enable, LinearLayout quantityLayout, ImageView minusButton, TextView quantityText, RelativeLayout addToCartLayout) {
        if (enable) {
            quantityLayout.setEnabled(true);
            minusButton.setEnabled(true);
            quantityText.setEnabled(true);
            addToCartLayout.setEnabled(true);
            quantityText.setBackground(context.getResources().getDrawable(R.drawable.count_orange_background));
            minusButton.setImageResource(R.drawable.ic_minus);
        } else {
            quantityLayout.setEnabled(false);
            minusButton.setEnabled(false);
            quantityText.setEnabled(false);
            addToCartLayout.setEnabled(false);
            quantityText.setBackground(context.getResources().getDrawable(R.drawable.count_orange_light_background));
            minusButton.setImageResource(R.drawable.ic_minus_light_orange);
        }
    }

    private static void onFrameClick(View view) {
    }

    /**
     * Builds the add-to-cart payload under "data", with store "1" when none is saved. Guests send
     * substore, quote, device id and delivery fields, each as an empty string when unset.
     * Logged-in users send all of these as empty strings. A JSONException returns whatever was
     * built so far.
     */
    private String buildAddToCartBody(String productId, String qty, String quoteId, JSONArray productDetails, JSONArray productGiftDetails, String description) {
        JSONObject body = new JSONObject();
        try {
            JSONObject bData = new JSONObject();
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                bData.put("store", session.getStoreId());
            } else {
                bData.put("store", "1");
            }

            bData.put("productId", productId);
            bData.put("service", "addcartitem");
            bData.put("currency", "KWD");
            bData.put("customerId", session.getUserId());
            bData.put("globalQty", qty);
            bData.put("note", description);
            bData.put("hasCustomOption", quoteId);
            bData.put("_productDetails", productDetails);
            bData.put("_productGiftDetails", productGiftDetails);
            bData.put("isFromCart", "false");

            if (!session.isLoggedIn()) {
                bData.put("substoreId", session.getSubstoreId());
                if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                    bData.put("quoteId", session.getQuoteId());
                } else
                    bData.put("quoteId", "");
                bData.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                if (session.getDeliveryMethod() != null && !TextUtils.isEmpty(session.getDeliveryMethod())) {
                    bData.put("deliveryMethod", session.getDeliveryMethod());
                } else
                    bData.put("deliveryMethod", "");

                if (session.getGovernorate() != null && !TextUtils.isEmpty(session.getGovernorate())) {
                    bData.put("homeDeliveryGovernorate", session.getGovernorate());
                } else
                    bData.put("homeDeliveryGovernorate", "");

                if (session.getAreaName() != null && !TextUtils.isEmpty(session.getAreaName())) {
                    bData.put("homeDeliveryArea", session.getAreaName());
                } else
                    bData.put("homeDeliveryArea", "");
            } else {
                bData.put("substoreId", "");
                bData.put("quoteId", "");
                bData.put("deviceId", "");
                bData.put("deliveryMethod", "");
                bData.put("homeDeliveryGovernorate", "");
                bData.put("homeDeliveryArea", "");
            }

            body.put("data", bData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Walks items until the first product whose id matches ignoring case; count equals that index
     * because it grows only on a mismatch. It sets the flags, stores the quantity and the quote
     * item id when one is given, and rebinds that row. With no match, nothing changes.
     */
    private void updateCartItem(String productId, boolean cart, String qty, String quoteItemId) {
        int count = 0;
        for (ProductModel productModel : items) {
            if (!String.valueOf(productModel.getProductId()).equalsIgnoreCase(productId)) {
                count += 1;
            } else {
                // The set calls put the same object back at its index, so the list content does
                // not change through them.
                items.set(count, items.get(count));
                // The cart flag is set first and then forced false when the quantity is empty or
                // "0". Example: cart true with qty "0" ends with the item not added.
                items.get(count).setAddedToCart(cart);
                items.set(count, items.get(count));

                items.get(count).setCartQuantity(qty);
                if (qty.equalsIgnoreCase("") || qty.equalsIgnoreCase("0")) {
                    items.get(count).setAddedToCart(false);
                }
                if (!TextUtils.isEmpty(quoteItemId)) {
                    items.get(count).setQuoteItemId(quoteItemId);
                }
                items.set(count, items.get(count));
                notifyItemChanged(count);
                break;
            }
        }
    }

    /**
     * Builds the quick-add payload under "data": quantity is always "1", quoteItemId is empty,
     * substoreId is always sent, and the device id is sent only for guests.
     */
    private String buildQuickAddBody(String productId) {
        JSONObject body = new JSONObject();
        try {
            JSONObject bData = new JSONObject();
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                bData.put("store", session.getStoreId());
            } else {
                bData.put("store", "1");
            }
            bData.put("productId", productId);
            bData.put("customerId", session.getUserId());
            bData.put("qty", "1");
            bData.put("quoteItemId", "");
            bData.put("substoreId", session.getSubstoreId());
            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId()))
                bData.put("quoteId", session.getQuoteId());
            else
                bData.put("quoteId", "");

            if (!session.isLoggedIn()) {
                bData.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            } else {
                bData.put("deviceId", "");
            }

            body.put("data", bData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Logs a "PDP" event with the product fields, a fixed destination and the current time
     * formatted in the device's default locale and time zone. Every caller in this file passes an
     * empty widget code.
     */
    private void logProductEvent(String sku, String productId, String productName, String widgetCode) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy , HH:mm:ss z");
        Date date = new Date();
        String currentDateandTime = formatter.format(date);

        Bundle bundle = new Bundle();
        bundle.putString("sku", sku);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("widgetCode", widgetCode);
        bundle.putString("currentDateTime", currentDateandTime);
        bundle.putString("destination", "PDP");
        analytics.logEvent("PDP", bundle);
    }


    /**
     * Builds and shows a full-screen dialog for one product. It stores the position and item the
     * handlers write back to, sets text direction by language, fills the header, wires the
     * buttons, resets the choice flags and starts loading the alternatives.
     */
    private void showSubstitutionDialog(final String productId, final String quoteId, ProductModel productModel,int position) {

        try {

            substitutionDialog = new Dialog(context, R.style.FullScreenDialogStyle);

            substitutionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Objects.requireNonNull(substitutionDialog.getWindow()).getAttributes().gravity = Gravity.CENTER;

            substitutionDialog.setContentView(R.layout.substitution_popup_layout);
            // Set before the content loads, so a second primary tap on any row cannot open another
            // dialog while this one is up.
            substitutionShowing = true;
            substitutionPosition = position;
            selectedPosition = position;
            selectedItem = productModel;
            if (session.getLanguage().equals("en")) {
                substitutionDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (session.getLanguage().equals("ar")) {
                substitutionDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            substitutionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            substitutionMainLayout = substitutionDialog.findViewById(R.id.llMain);
            ImageView imgVBack = substitutionDialog.findViewById(R.id.imgBack);
            if (session.getLanguage().equalsIgnoreCase("ar"))
                imgVBack.setRotationY(180);
            // Back closes the dialog without writing anything back to items.
            imgVBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    substitutionShowing = false;
                    substitutionDialog.dismiss();
                }
            });
            TextView txtVTitle = substitutionDialog.findViewById(R.id.txtVTitle);
            messageView = substitutionDialog.findViewById(R.id.txtVMsg);
            ImageView itemImageView = substitutionDialog.findViewById(R.id.imgVItemimage);
            TextView alternateView = substitutionDialog.findViewById(R.id.txtVAlternate);
            proNameView = substitutionDialog.findViewById(R.id.txtVProName);
            measurementView = substitutionDialog.findViewById(R.id.txtVProMeasurement);
            kwdView = substitutionDialog.findViewById(R.id.txtVProKwd);
            priceView = substitutionDialog.findViewById(R.id.txtVProPrice);

            substitutionList = substitutionDialog.findViewById(R.id.recyclerSubstitution);
            substitutionList.setHasFixedSize(true);
            substitutionList.setNestedScrollingEnabled(false);
            LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            substitutionList.setLayoutManager(llm);

            TextView bestChoiceView = substitutionDialog.findViewById(R.id.txtVBestChoice);
            bestChoiceCheckBox = substitutionDialog.findViewById(R.id.checkBoxBestChoice);
            buttonsLayout = substitutionDialog.findViewById(R.id.llButtons);

            titleLayout = substitutionDialog.findViewById(R.id.llTitle);
            doneLayout = substitutionDialog.findViewById(R.id.llDone);
            Button noSubstitutionButton = substitutionDialog.findViewById(R.id.btnNoSubstitution);
            Button approveButton = substitutionDialog.findViewById(R.id.btnApprove);

            proNameView.setText(productModel.getProductName());
            measurementView.setText(productModel.getProductMeasurement());
            // TextUtils.isEmpty also treats null as empty, so a missing special price shows the
            // regular price.
            if (TextUtils.isEmpty(productModel.getSpecialPrice()) || productModel.getSpecialPrice().equalsIgnoreCase("0.000"))
                priceView.setText(formatPrice(Double.parseDouble(productModel.getPrice())));
            else
                priceView.setText(formatPrice(Double.parseDouble(productModel.getSpecialPrice())));

            Glide.with(context).load(productModel.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).error(R.drawable.default_teltefen1).into(itemImageView);

            // Done is shown only after a successful approve; it writes selectedItem back and
            // rebinds the dialog's row.
            doneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    substitutionShowing = false;
                    substitutionDialog.dismiss();
                    items.set(selectedPosition, selectedItem);
                    notifyItemChanged(substitutionPosition);
                }
            });

            // The flag is set before the body is built, so every option is sent as "2". The row is
            // marked not in cart right away, before any response; the dialog closes once the
            // server confirms.
            noSubstitutionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    noSubstitutionChosen = true;
                    submitSubstitution(buildSubstitutionBody(productId, quoteId, productModel));
                    selectedItem.setInCart(false);
                    items.set(selectedPosition, selectedItem);
                    notifyItemChanged(substitutionPosition);
                }
            });

            // Approving needs at least one alternative marked "1" or the best-choice box checked.
            // Otherwise the row is marked not in cart and a toast is shown with no request.
            // Example: three alternatives all "0" and the box unchecked only shows the toast.
            approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noSubstitutionChosen = false;
                    boolean isAtleastOneSelected = false;
                    if (substitutionProducts.size() > 0) {
                        for (SubstitutionProduct item : substitutionProducts) {
                            if (item.getSelected().equalsIgnoreCase("1")) {
                                isAtleastOneSelected = true;
                                break;
                            }
                        }
                    }
                    if (!isAtleastOneSelected && !bestChoiceCheckBox.isChecked()) {
                        selectedItem.setInCart(false);
                        items.set(selectedPosition, selectedItem);
                        notifyItemChanged(substitutionPosition);
                        Toast.makeText(context, "Please select substitution products", Toast.LENGTH_SHORT).show();

                    } else {
                        selectedItem.setInCart(true);
                        items.set(selectedPosition, selectedItem);
                        notifyItemChanged(substitutionPosition);
                        submitSubstitution(buildSubstitutionBody(productId, quoteId, productModel));
                    }
                }


            });


            // The shimmer covers the content while the request runs; both callbacks stop and hide
            // it, except after an unsuccessful HTTP response.
            final ShimmerFrameLayout container =
                    substitutionDialog.findViewById(R.id.shimmer_view_container);
            container.setVisibility(View.VISIBLE);
            container.startShimmerAnimation();
            // Reset before loading so choices from an earlier dialog do not leak into this one's
            // load handling or submit body.
            noSubstitutionChosen = false;
            hasPreselected = false;
            bestChoiceChosen = false;
            substitutionProducts = new ArrayList<>();
            loadSubstitutions(buildProductQuoteBody(productId, quoteId), container);


            substitutionDialog.getWindow().setBackgroundDrawableResource(R.color.background_dialog);


            // Not cancelable, so back, done or a successful submit are the only ways to close it.
            substitutionDialog.setCancelable(false);
            substitutionDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the JSON body as a single reqData form field. On success it shows the alternatives,
     * marks the row in cart when the server already has one alternative or best choice selected,
     * and otherwise flips the default states.
     */
    private void loadSubstitutions(String quoteId, ShimmerFrameLayout container) {

        LinkedHashMap<String, String> user = new LinkedHashMap<>();
        user.clear();
        user.put("reqData", quoteId);

        Call<SubstitutionResponse> call = RetrofitClient.getClient().create(ApiService.class).getSubstitutionProducts(user);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<SubstitutionResponse>() {
            @Override
            public void onResponse(Call<SubstitutionResponse> call, Response<SubstitutionResponse> response) {
                if (response.isSuccessful()) {
                    try {
                        container.stopShimmerAnimation();


                        container.setVisibility(View.GONE);
                        SubstitutionResponse myResponse = response.body();
                        // A null body or a status other than "1" shows a message and leaves the
                        // content hidden.
                        if (myResponse == null || !myResponse.getStatus().equalsIgnoreCase("1")) {
                            Toast.makeText(context, myResponse == null ? "Unable to load substitutions" : myResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            substitutionMainLayout.setVisibility(View.VISIBLE);

                            buttonsLayout.setVisibility(View.VISIBLE);
                            if (myResponse != null && myResponse.getSubstitutions().size() > 0) {
                                substitutionAdapter = new SubstitutionAdapter2(myResponse.getSubstitutions(), context, substitutionListener);
                                substitutionList.setAdapter(substitutionAdapter);
                                substitutionProducts = myResponse.getSubstitutions();
                                for (SubstitutionProduct item : myResponse.getSubstitutions()) {
                                    // The first alternative already marked "1" marks the row in
                                    // cart and sets hasPreselected; the loop stops there.
                                    if (item.getSelected().equalsIgnoreCase("1")) {
                                        selectedItem.setInCart(true);
                                        items.set(substitutionPosition, selectedItem);
                                        notifyItemChanged(substitutionPosition);
                                        hasPreselected = true;
                                        break;

                                    }
                                }
                            }
                            // A stored best choice also marks the row in cart and checks the box.
                            if (myResponse.getBestChoice().equalsIgnoreCase("1")) {
                                selectedItem.setInCart(true);
                                items.set(substitutionPosition, selectedItem);
                                notifyItemChanged(substitutionPosition);
                                bestChoiceCheckBox.setChecked(true);
                                bestChoiceChosen = true;

                            } else {
                                bestChoiceCheckBox.setChecked(false);

                            }
                            // Nothing chosen yet: flip the states the server sent as defaults
                            if (!hasPreselected && !bestChoiceChosen) {
                                // Example: states "2", "0", "1" become "0", "1", "1". A best
                                // choice of "2" leaves the box unchecked, and any other value
                                // checks it.
                                int count = 0;
                                for (SubstitutionProduct item : myResponse.getSubstitutions()) {
                                    if (item.getSelected().equalsIgnoreCase("2"))
                                        myResponse.getSubstitutions().get(count).setSelected("0");
                                    else if (item.getSelected().equalsIgnoreCase("0"))
                                        myResponse.getSubstitutions().get(count).setSelected("1");
                                    // Puts the same object back at its index; only the
                                    // notifyItemChanged call tells the inner adapter to redraw.
                                    myResponse.getSubstitutions().set(count, myResponse.getSubstitutions().get(count));
                                    substitutionAdapter.notifyItemChanged(count);
                                    count += 1;
                                }
                                if (myResponse.getBestChoice().equalsIgnoreCase("2")) {
                                    bestChoiceCheckBox.setChecked(false);
                                } else {
                                    bestChoiceCheckBox.setChecked(true);

                                }
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }


            // Only hides the shimmer; the content and buttons stay hidden, so back is the way out.
            @Override
            public void onFailure(Call<SubstitutionResponse> call, Throwable t) {
                container.stopShimmerAnimation();

                container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the lookup body with snake_case keys and store "1" as the default. The quote id comes
     * from the session, device_id is added only for guests, and isFromCart is always "0".
     */
    private String buildProductQuoteBody(String productId, String quoteId) {
        JSONObject body = new JSONObject();
        try {

            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                body.put("store_id", session.getStoreId());
            } else {
                body.put("store_id", "1");
            }
            body.put("product_id", productId);
            body.put("customer_id", session.getUserId());


            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId()))
                body.put("quote_id", session.getQuoteId());
            else
                body.put("quote_id", "");

            if (!session.isLoggedIn()) {
                body.put("device_id", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }
            body.put("isFromCart", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Builds one entry per alternative with its sku and state, followed by a fixed best-choice
     * entry and the no_substitution flag. Example: alternatives "1" and "0" with the box checked
     * on approve give states 1, 0 and best 1, with no_substitution "0".
     */
    private String buildSubstitutionBody(String productId, String quoteId, ProductModel item) {
        JSONObject body = new JSONObject();
        try {
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                body.put("store_id", session.getStoreId());
            } else {
                body.put("store_id", "1");
            }
            body.put("product_id", productId);
            body.put("customer_id", session.getUserId());

            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId()))
                body.put("quote_id", session.getQuoteId());
            else
                body.put("quote_id", "");
            if (!session.isLoggedIn()) {
                body.put("device_id", Settings.Secure.getString(Objects.requireNonNull(context).getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }
            JSONArray jarray = new JSONArray();
            if (substitutionProducts.size() > 0) {
                for (SubstitutionProduct product : substitutionProducts) {
                    JSONObject substitutionObject = new JSONObject();
                    substitutionObject.put("productSku", product.getSku());
                    // On the no-substitution path every entry, best choice included, is sent as
                    // "2", whatever its current state.
                    if (!noSubstitutionChosen) {
                        if (product.getSelected().equalsIgnoreCase("1")) {
                            substitutionObject.put("isSelected", "1");
                        } else {
                            substitutionObject.put("isSelected", "0");
                        }
                    } else {
                        substitutionObject.put("isSelected", "2");
                    }


                    jarray.put(substitutionObject);
                }
            }
            JSONObject bestObject = new JSONObject();
            if (!noSubstitutionChosen) {
                if (bestChoiceCheckBox.isChecked()) {
                    bestObject.put("isSelected", "1");
                } else {
                    bestObject.put("isSelected", "0");
                }
            } else {
                bestObject.put("isSelected", "2");
            }
            bestObject.put("productSku", "sultan_picker_best_choice");
            jarray.put(bestObject);
            body.put("substitutionOptions", jarray);
            if (noSubstitutionChosen)
                body.put("no_substitution", "2");
            else
                body.put("no_substitution", "0");

            // Takes the quote item id from the row the dialog was opened for; updateCartItem sets
            // it when a cart response carried quote_item_id.
            body.put("quote_item_id", items.get(substitutionPosition).getQuoteItemId());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * The string passed in is the whole JSON body from buildSubstitutionBody; it is sent as the
     * reqData form field.
     */
    private void submitSubstitution(String quoteId) {

        LinkedHashMap<String, String> user = new LinkedHashMap<>();
        user.clear();
        user.put("reqData", quoteId);

        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).setSubstitutionProducts(user);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();
                        String mResponse = gson.toJson(response.body());
                        JSONObject jobject = null;


                        jobject = new JSONObject(mResponse);
                        // Only status "1" closes the flow. Approving shows the done panel and
                        // closes after a delay, while declining closes at once. Any other status
                        // leaves the dialog open, and the message is shown in both cases.
                        if (jobject.getString("status").equalsIgnoreCase("1")) {
                            substitutionShowing = false;
                            if (!noSubstitutionChosen) {
                                doneLayout.setVisibility(View.VISIBLE);
                                substitutionMainLayout.setVisibility(View.GONE);
                                buttonsLayout.setVisibility(View.GONE);
                                titleLayout.setVisibility(View.INVISIBLE);
                                messageView.setVisibility(View.INVISIBLE);
                                items.set(substitutionPosition, selectedItem);
                                notifyItemChanged(substitutionPosition);
                                // The one-second delay keeps the done panel visible before
                                // finishSubstitution writes the item back and dismisses the
                                // dialog.
                                new Handler().postDelayed(
                                        () -> finishSubstitution(),
                                        1000);


                            } else {
                                substitutionDialog.dismiss();
                                items.set(substitutionPosition, selectedItem);
                                notifyItemChanged(substitutionPosition);
                            }

                        }
                        Toast.makeText(context, jobject.getString("message"), Toast.LENGTH_SHORT).show();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Writes selectedItem to selectedPosition but notifies substitutionPosition; these are
            // the same unless a row tap moved selectedPosition while the dialog was open.
            private void finishSubstitution() {
                substitutionShowing = false;
                items.set(selectedPosition, selectedItem);
                notifyItemChanged(substitutionPosition);
                substitutionDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only a toast: the dialog stays open and substitutionShowing keeps its value, so
                // the user can submit again.
                Toast.makeText(context, "Substitution Error:- " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Callers here pass the product id as the second argument of onProductOpened. onProductAdded
     * gets the id, the name and the holder's stockView text.
     */
    public interface ProductActionListener {
        void onProductOpened(String productName, String productCode);
        void onProductAdded(String productCode,String productName, String stockQuantity);
    }
}
