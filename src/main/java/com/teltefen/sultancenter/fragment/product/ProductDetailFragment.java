/*
 * Drives a product detail screen: it takes a product id, and optionally a title and a note, from
 * its arguments, fetches the product and its related products over Retrofit, fills the views, and
 * then handles taps for cart, wishlist, option choice, description, info dialogs and
 * substitutions. Most methods read the loaded Product and the selectedOption index, so handlers
 * that touch the product must run after loadProduct's response. Cart requests go through
 * AddToCartApi and SimpleRequestApi, whose callbacks update the quantity controls, the item count,
 * MainActivity's cart badge and the session quote id. Substitution choices are fetched into a
 * full-screen dialog and saved back, with flag fields carrying the user's decision from the
 * dialog's buttons to the save callback.
 */
package com.teltefen.sultancenter.fragment.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import at.blogc.android.views.ExpandableTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.LoginActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.lifestyle.LifestyleAdapter;
import com.teltefen.sultancenter.adapter.productimage.ProductGalleryAdapter;
import com.teltefen.sultancenter.adapter.product4.ProductAdapter;
import com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter;
import com.teltefen.sultancenter.adapter.substitution.SubstitutionAdapter2;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.api.SimpleRequestApi;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.product.ConfigAttribute;
import com.teltefen.sultancenter.data_model.product.CustomOption;
import com.teltefen.sultancenter.data_model.product.LifestyleIcon;
import com.teltefen.sultancenter.data_model.product.Product;
import com.teltefen.sultancenter.data_model.product.ProductDescription;
import com.teltefen.sultancenter.data_model.product.ProductDetail;
import com.teltefen.sultancenter.data_model.product.Specification;
import com.teltefen.sultancenter.data_model.product2.ProductItem;
import com.teltefen.sultancenter.data_model.product2.ProductListResponse;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionProduct;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionResponse;
import com.teltefen.sultancenter.fragment.cms.CmsFragment;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.fragment.wishlist.AddToWishlistFragment;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.ConfigurableOptionDialog;
import com.teltefen.sultancenter.utilities.custom_lib_model.ConfigurableOptionDialogAlt;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.StringUtils;
import com.teltefen.sultancenter.utilities.session.AppPreferences;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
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

public class ProductDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment shares one list. initServices replaces it with an
     * empty list each time a view is created, and showProduct replaces it with the product's list
     * when that list is non-empty. The specifications row in onClick opens the specifications
     * screen only while it holds at least one entry.
     */
    public static ArrayList<Specification> specifications;
    private TextView productName, inStockText, shortDescText, measurementText, priceText, specialPriceText, stockQtyText,
            addNoteText, descLabel, readMoreText, specificationLabel, substitutionLabel, shippingText, paymentText,
            relatedLabel, itemText, messageText;
    private ImageView shareImage, minusImage;
    private ImageView openSpecificationsImage, openSubstitutionImage;
    private LinearLayout addNoteLayout, noteLayout, qtyLayout;
    private LinearLayout specificationsLayout, substitutionLayout;
    /**
     * Null until loadProduct gets a response whose product_status is not "0". Tap handlers mostly
     * check it for null first, while the callbacks, dialogs and price code assume it is already
     * set.
     */
    private Product product;
    private CirclePageIndicator pageIndicator;
    /**
     * Cart lines sent as substitution options by buildAddToCartJson and buildSubstitutionRequest.
     * It starts empty in initServices, and onSubstitutionChanged flips the selection flag of the
     * entry at the adapter position it receives.
     */
    private List<ProductDetail> cartItems;
    private SubstitutionAdapter cartItemsAdapter;
    private RelativeLayout qtyContainer, minusLayout;
    /**
     * Holds the last non-empty list from loadRelatedProducts; the related adapter is built from
     * the same response list.
     */
    private List<ProductItem> relatedProducts;
    private ProductAdapter relatedAdapter;
    private TextView removeText, addText;
    /**
     * Quote item id from the latest cart change response that carried quote_item_id.
     * buildSubstitutionSaveJson sends it, and it stays null until such a response arrives.
     */
    private String quoteItemId;
    private EditText noteEdit;
    private AppPreferences session;
    /**
     * finalPrice is the price string chosen by updatePrice or updateBasePrice, the special price
     * when one applies and otherwise the regular price, and it is handed to the specifications
     * screen. itemName is the name used in the added-to-cart toast and is set just before each add
     * request.
     */
    private String productId, productTitle, finalPrice, itemName;
    private ViewPager imagesPager;
    /**
     * Stock ceiling for the chosen variant: showProduct sets it from the product quantity, using 1
     * when that parses to 0, and updatePrice replaces it with the selected option's or attribute's
     * stock.
     */
    private int maxQty;
    private View rootView;
    private NetworkChecker networkChecker;
    private Dialog progressDialog;
    private Typeface regularFont, boldFont;
    /**
     * Mirrors selectedOption > 0; the two selection methods set both together.
     */
    private boolean optionSelected = false;
    /**
     * Index into the custom options for simple products or the config attributes for configurable
     * products, matching the list the option dialog showed. 0 means no choice: the entry at index
     * 0 only supplies the label, and adding or removing an option product does nothing while it is
     * 0. loadProduct resets it to 0 for every newly loaded product.
     */
    private int selectedOption = 0;
    /**
     * True until the first tap on read more, and that first tap expands whatever the view's state
     * is.
     */
    private boolean firstDescriptionLoad = true;
    /**
     * Set when the product's in-stock value is "0"; nothing in this class sets it back to false.
     */
    private boolean outOfStock = false;
    /**
     * Callbacks for the related-products list. Its add action opens the wishlist dialog rather
     * than sending a cart request, and its product tap opens another instance of this screen for
     * the tapped product.
     */
    private final ProductAdapter.ProductActionListener relatedListener = new ProductAdapter.ProductActionListener() {
        @Override
        public void onAddToCart(String productId, String productTitle, String vendor_code) {
            // Guests are sent to LoginActivity with the ShowClose extra instead of seeing the
            // dialog.
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                // A dialog already shown under the same tag is removed in the same transaction, so
                // the new dialog takes its place, and addToBackStack lets back undo both steps
                // together.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }

                // Create and show the dialog.
                ft.addToBackStack(null);
                // DialogFragment.show(transaction, tag) adds the dialog under the tag and commits
                // the transaction built above.
                new AddToWishlistFragment(productId, vendor_code, productTitle).show(ft, "MultiWishListFragment");
            } else {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("ShowClose", "yes");
                startActivity(it);
            }
        }

        @Override
        public void onProductSelected(String productTitle, String productId) {
            // Uses the pid and pname keys that onCreateView reads, so the new screen loads the
            // tapped product; replaceFragment comes from BaseFragment.
            Bundle b = new Bundle();
            b.putString("pid", productId);
            b.putString("pname", productTitle);
            ProductDetailFragment fragment2 = new ProductDetailFragment();
            fragment2.setArguments(b);
            replaceFragment(fragment2, "ProductDetailPageFragment");
        }
    };
    /**
     * Callbacks from the SubstitutionAdapter rows: add to cart, wishlist, open a product and
     * change a substitution selection.
     */
    private final SubstitutionAdapter.SubstitutionListener substitutionListener = new SubstitutionAdapter.SubstitutionListener() {
        @Override
        public void onAddToCart(String productId, String qty, String optionId, String childId, String key, String note, String hasCustomOption, String name) {
            // Kept in the field so addToCartCallback can name the item in its success toast.
            itemName = name;
            // Three request shapes: a flagged custom option, an option id without the flag, or a
            // plain product. The first two send one option entry built from childId, key and
            // optionId, and the last sends an empty option array. In each case the option array is
            // passed as buildAddToCartJson's _customOptions argument, which that method stores
            // under the _productDetails key, and qty goes out as globalQty.
            if (hasCustomOption.equalsIgnoreCase("1")) {
                JSONArray customOptions = new JSONArray();
                JSONObject customOption = new JSONObject();
                try {
                    customOption.put("childId", childId);
                    customOption.put("key", key);
                    customOption.put("value", optionId);
                    // The entry's own qty is left empty; the request quantity travels as
                    // globalQty.
                    customOption.put("qty", "");
                    customOptions.put(customOption);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This array is the gift list, left empty here; buildAddToCartJson stores it under
                // _productGiftDetails.
                JSONArray _productDetails = new JSONArray();
                // The four trailing empty strings leave AddToCartApi's product fields blank,
                // whereas the main add button passes the SKU, id, name and home widget code.
                new AddToCartApi(getActivity(), addToCartCallback).addToCart(buildAddToCartJson(productId, qty, hasCustomOption, customOptions, _productDetails, note, ""), "", "", "", "");
                progressDialog.show();
            } else if (optionId != null && !TextUtils.isEmpty(optionId) && hasCustomOption.equalsIgnoreCase("0")) {
                JSONArray customOptions = new JSONArray();
                JSONObject customOption = new JSONObject();
                try {
                    customOption.put("childId", childId);
                    customOption.put("key", key);
                    customOption.put("value", optionId);
                    customOption.put("qty", "");
                    customOptions.put(customOption);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray _productDetails = new JSONArray();
                new AddToCartApi(getActivity(), addToCartCallback).addToCart(buildAddToCartJson(productId, qty, hasCustomOption, customOptions, _productDetails, note, ""), "", "", "", "");
                progressDialog.show();
            } else {
                // Plain products send both the option array and the gift array empty.
                JSONArray customOptions = new JSONArray();
                JSONArray _productDetails = new JSONArray();
                new AddToCartApi(getActivity(), addToCartCallback).addToCart(buildAddToCartJson(productId, qty, hasCustomOption, customOptions, _productDetails, note, ""), "", "", "", "");
                progressDialog.show();
            }
        }

        @Override
        public void onWishlistAdded(String productId, String productTitle, String vendor_code) {
            // Same wishlist flow as the related list: signed-in users get the dialog, guests the
            // login screen.
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }

                // Create and show the dialog.
                ft.addToBackStack(null);
                new AddToWishlistFragment(productId, vendor_code, productTitle).show(ft, "MultiWishListFragment");
            } else {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("ShowClose", "yes");
                startActivity(it);
            }
        }

        @Override
        public void onProductSelected(String productTitle, String productId) {
            Bundle b = new Bundle();
            b.putString("pid", productId);
            b.putString("pname", productTitle);
            ProductDetailFragment fragment2 = new ProductDetailFragment();
            fragment2.setArguments(b);
            replaceFragment(fragment2, "ProductDetailPageFragment");
        }

        @Override
        public void onSubstitutionChanged(String pid, boolean selected, int position) {
            if (selected) {
                // Sets the selection flag of the row at the reported position and hands the whole
                // list back to the adapter so it redraws.
                cartItems.get(position).setSelected(true);
                cartItemsAdapter.setItems(cartItems);
            } else {
                cartItems.get(position).setSelected(false);
                cartItemsAdapter.setItems(cartItems);
            }
            // The choice is pushed to the server only while online and only when this product is
            // already in the cart; saveSubstitutions then reloads the product.
            if (networkChecker.isConnected() && product.getInCart() == 1) {
                saveSubstitutions();
            }
        }
    };
    /**
     * True once a substitution choice is known to be held: set by approve, by loadSubstitutions
     * when the server reports a selected item or best choice, and by a successful approved save.
     * The dialog's back arrow uses it to pick the label shown under the substitution row.
     */
    private boolean substitutionSaved = false;
    /**
     * Result handler for adds started from substitution rows. The Gson JsonObject is serialised
     * and re-parsed with org.json so getString can be used. Any missing key or unparsable number
     * jumps to the catch block, which only prints, so the later steps are skipped: for example a
     * response without cartCount never updates the badge or stores quote_id.
     */
    private final AddToCartApi.ResponseCallback addToCartCallback = new AddToCartApi.ResponseCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            Gson gson = new Gson();
            try {
                String res = gson.toJson(response);
                JSONObject jsonObject = new JSONObject(res);
                // Status "1" means added; for any other status the server's message is shown when
                // it is non-empty.
                if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                    String message = String.format(getActivity().getString(R.string.added_to_cart), itemName);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                } else if (jsonObject.getString("message") != null && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // Parsing then re-formatting normalises the count, e.g. "03" becomes badge text
                // "3"; with 0 the badge is hidden but keeps its old text.
                if (Integer.parseInt(jsonObject.getString("cartCount")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObject.getString("cartCount"))));
                    MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }

                // The quote id is kept in the session because later product, cart and substitution
                // requests read it from there.
                if (jsonObject.has("quote_id")
                        && jsonObject.getString("quote_id") != null
                        && !TextUtils.isEmpty(jsonObject.getString("quote_id"))) {
                    session.setQuoteId(jsonObject.getString("quote_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            Toast.makeText(getActivity(), "Add to cart Error:- " + error, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Result handler for the main add button and the quantity box. Every path calls
     * setQtyEnabled(true, ...), so the controls that addToCart disabled become usable again
     * whether the status is "1", another status, an exception while reading, or a transport
     * failure.
     */
    private final AddToCartApi.ResponseCallback cartChangeCallback = new AddToCartApi.ResponseCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            Gson gson = new Gson();
            try {
                String res = gson.toJson(response);
                JSONObject jsonObject = new JSONObject(res);
                // On status "1" the add button gives way to the quantity layout and the server's
                // itemCount becomes the shown count.
                if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                    if (addToCartButton.getVisibility() == View.VISIBLE) {
                        addToCartButton.setVisibility(View.GONE);
                        qtyLayout.setVisibility(View.VISIBLE);
                    }
                    // Here itemCount must be present; a missing key throws into the catch block,
                    // which still re-enables the controls. An empty value is stored as "" and
                    // shown as "0".
                    String itemCount = jsonObject.getString("itemCount");
                    if (!TextUtils.isEmpty(itemCount)) {
                        product.setItemCount(itemCount);
                        if (!TextUtils.isEmpty(product.getItemCount())) {
                            stockQtyText.setText(product.getItemCount());
                        }
                    } else {
                        product.setItemCount("");
                        stockQtyText.setText("0");
                    }
                    setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
                    String message = String.format(Objects.requireNonNull(getActivity()).getString(R.string.added_to_cart), itemName);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    // Marks the product as in the cart, which lets onSubstitutionChanged save
                    // later substitution edits.
                    if (product != null) {
                        product.setInCart(1);
                    }
                    // A 200 ms buzz confirms the add: API 26 and later use a one-shot
                    // VibrationEffect at default amplitude, older releases the plain duration
                    // call.
                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        assert v != null;
                        v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        assert v != null;
                        v.vibrate(200);
                    }
                } else {
                    // On any other status the server's itemCount, when present, decides the view:
                    // a non-empty value other than "0" shows the quantity layout with that count,
                    // while "" or "0" resets to the add button showing "0". Without itemCount the
                    // layout is left as it was.
                    setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
                    if (jsonObject.has("itemCount")) {
                        String itemCount = jsonObject.getString("itemCount");
                        if (!TextUtils.isEmpty(itemCount) && !itemCount.equalsIgnoreCase("0")) {
                            product.setItemCount(itemCount);
                            if (!TextUtils.isEmpty(product.getItemCount())) {
                                addToCartButton.setVisibility(View.GONE);
                                qtyLayout.setVisibility(View.VISIBLE);
                                stockQtyText.setText(product.getItemCount());
                            }
                        } else {
                            product.setItemCount("");
                            stockQtyText.setText("0");
                            addToCartButton.setVisibility(View.VISIBLE);
                            qtyLayout.setVisibility(View.GONE);
                        }
                    }
                    if (jsonObject.getString("message") != null && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                // Stored whatever the status, so a later substitution save refers to the most
                // recent cart line.
                if (jsonObject.has("quote_item_id")) {
                    quoteItemId = jsonObject.getString("quote_item_id");
                }
                // Same badge rule as addToCartCallback, reading the cartCount key.
                if (Integer.parseInt(jsonObject.getString("cartCount")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObject.getString("cartCount"))));
                    MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }
                if (jsonObject.has("quote_id")
                        && jsonObject.getString("quote_id") != null
                        && !TextUtils.isEmpty(jsonObject.getString("quote_id"))) {
                    session.setQuoteId(jsonObject.getString("quote_id"));
                }
                // Links the chosen option to its cart line: the first customOption entry's value
                // is compared, ignoring case, with each option's selected value, and every match
                // stores the response's quote_item_id as its custom value. For example value "12"
                // with quote_item_id "345" gives the option whose selected value is "12" a custom
                // value of "345", which the minus button and the next add of that option then
                // send. An empty array makes getJSONObject(0) throw into the catch block.
                if (jsonObject.has("customOption")) {
                    JSONArray customOptionsArray = jsonObject.getJSONArray("customOption");
                    if (customOptionsArray.getJSONObject(0) != null) {
                        JSONObject customOption = customOptionsArray.getJSONObject(0);
                        customOption.has("value");
                        if (!TextUtils.isEmpty(customOption.getString("value")) && product.getCustomOptions().size() > 0) {
                            int i = 0;
                            for (CustomOption option : product.getCustomOptions()) {
                                if (customOption.getString("value").equalsIgnoreCase(option.getSelectedValue())) {
                                    // quote_item_id must be present at this point as well, or
                                    // getString throws into the catch block.
                                    if (!TextUtils.isEmpty(jsonObject.getString("quote_item_id"))) {
                                        product.getCustomOptions().get(i).setCustomValue(jsonObject.getString("quote_item_id"));
                                    }
                                }
                                i++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
            }
        }

        @Override
        public void onFailure(String error) {
            Toast.makeText(getActivity(), "Add to cart Error:- " + error, Toast.LENGTH_SHORT).show();
            setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
        }
    };
    /**
     * Result handler for both minus controls. Status "1" needs both productId and pdp_qty before
     * touching the count, status "2" needs only pdp_qty; in either, a non-empty pdp_qty becomes
     * the shown count and an empty one switches back to the add button showing "0". Any other
     * status just shows the message.
     */
    SimpleRequestApi.SimpleRequestCallback removeFromCartCallback = new SimpleRequestApi.SimpleRequestCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            Gson gson = new Gson();

            try {
                String res = gson.toJson(response);
                JSONObject jsonObject = new JSONObject(res);

                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("1")) {
                    setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.has("productId") && jsonObject.has("pdp_qty")) {
                        if (!TextUtils.isEmpty(jsonObject.getString("pdp_qty"))) {
                            product.setItemCount(jsonObject.getString("pdp_qty"));
                            stockQtyText.setText(jsonObject.getString("pdp_qty"));
                        } else {
                            product.setItemCount("");
                            stockQtyText.setText("0");
                            addToCartButton.setVisibility(View.VISIBLE);
                            qtyLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (status.equalsIgnoreCase("2")) {
                    setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.has("pdp_qty")) {
                        if (!TextUtils.isEmpty(jsonObject.getString("pdp_qty"))) {
                            product.setItemCount(jsonObject.getString("pdp_qty"));
                            stockQtyText.setText(jsonObject.getString("pdp_qty"));
                        } else {
                            // This reset has its own try, so a failure here still lets the badge
                            // and quote id steps below run.
                            try {
                                product.setItemCount("");
                                stockQtyText.setText("0");
                                addToCartButton.setVisibility(View.VISIBLE);
                                qtyLayout.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else {
                    setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // This response names the count cart_count, while the add responses use cartCount.
                // Unlike the add handlers, the badge text is set and MainActivity.updateCartCount
                // is called even when the count is 0, so updateCartCount also receives "0".
                if (Integer.parseInt(jsonObject.getString("cart_count")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObject.getString("cart_count"))));
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObject.getString("cart_count"))));
                }

                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                // Same quote id rule as the add handlers.
                if (jsonObject.has("quote_id")
                        && jsonObject.getString("quote_id") != null
                        && !TextUtils.isEmpty(jsonObject.getString("quote_id"))) {
                    session.setQuoteId(jsonObject.getString("quote_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            // Re-enables the controls that rlMinus disabled before sending.
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
        }
    };

    private RecyclerView substitutionRecycler;
    /**
     * Views of the most recent substitution dialog. showSubstitutionDialog reassigns them each
     * time it runs, and the load and save callbacks write through these fields, so they act on
     * whichever dialog was opened last.
     */
    RecyclerView dialogRecycler;
    private LinearLayout shippingLayout, paymentLayout, configurableLayout;
    /**
     * Body of the current substitution dialog; loadSubstitutions shows it on a status "1" reply
     * and a successful approved save hides it.
     */
    public LinearLayout substitutionMain;
    LinearLayout buttonsLayout, titleLayout, doneLayout;
    private RecyclerView lifestyleRecycler, relatedRecycler;
    private RelativeLayout specificationsRelative, substitutionRelative, substitutionListRelative, lifestyleRelative,
            relatedRelative, optionsRelative, vendorLogoLayout;
    private Button addToListButton, addNoteButton, addToCartButton;
    TextView dialogMsgText, proNameText, proMeasurementText, proKwdText, proPriceText;
    private AppCompatImageView vendorLogoImage;
    private TextView vendorNameText;
    private ExpandableTextView descriptionText;
    private TextView deliverByText;
    /**
     * Set by the no-need button before saving, which makes buildSubstitutionSaveJson mark every
     * option and the best choice "2". Approve and each newly opened dialog clear it, and
     * saveSubstitutionChoice reads it to decide how to close the dialog.
     */
    boolean noSubstitution = false;
    /**
     * Reset on each dialog open. loadSubstitutions sets them when the server already holds a
     * selected item or a best choice, and when both stay false it applies default selections.
     */
    boolean hasSelectedItem = false;
    boolean bestChoiceSelected = false;
    /**
     * Left empty: approve and buildSubstitutionSaveJson read each row's state from the getSelected
     * values in substitutionList instead.
     */
    SubstitutionAdapter2.OnSelectionChangedListener substitutionSelectListener = new SubstitutionAdapter2.OnSelectionChangedListener() {
        @Override
        public void onSelectionChanged(ArrayList<SubstitutionProduct> selectedProducts) {
        }
    };
    CheckBox bestChoiceCheck;
    SubstitutionAdapter2 substitutionAdapter;
    /**
     * Starts empty and is replaced by the list from a successful loadSubstitutions, the same list
     * given to substitutionAdapter.
     */
    ArrayList<SubstitutionProduct> substitutionList = new ArrayList<>();
    Dialog substitutionDialog;

    /**
     * Three decimals with English symbols, so the separator is a dot whatever the device locale,
     * and there is no grouping: 1234.5 gives "1234.500" and 0.25 gives "0.250".
     */
    private static String formatPrice(double price) {
        DecimalFormat priceFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return priceFormat.format(price);
    }

    /**
     * Sets up the shared toolbar, inflates the layout and starts loading. On a new instance
     * productTitle is still null at this point; when the view is rebuilt from the back stack the
     * field keeps its earlier value, so the title appears before the arguments are read again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.appLogo.setVisibility(View.VISIBLE);
        MainActivity.titleText.setVisibility(View.INVISIBLE);
        MainActivity.backIcon.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        // appLogo is made visible above and hidden here, so it ends up gone.
        MainActivity.appLogo.setVisibility(View.GONE);
        MainActivity.updateToolbar();
        MainActivity.updateToolbar();
        if (productTitle != null && !TextUtils.isEmpty(productTitle)) {
            MainActivity.titleText.setVisibility(View.VISIBLE);
            MainActivity.titleText.setText(productTitle);
        }
        try {
            // initServices must run before bindViews, which reads regularFont and the session
            // language, and bindFonts needs the views that bindViews found.
            rootView = inflater.inflate(R.layout.fragment_pdp, container, false);
            initServices();
            bindViews(rootView);
            bindFonts();

            // Arguments: pid is the product to load, pname the toolbar title, and a non-empty note
            // pre-fills the note field and relabels both note controls for editing.
            if (getArguments() != null) {
                if (getArguments().getString("pid") != null) {
                    productId = getArguments().getString("pid");
                }
                if (getArguments().getString("pname") != null) {
                    productTitle = getArguments().getString("pname");
                    // The argument title shows in the toolbar straight away; showProduct replaces
                    // it with the loaded name later.
                    MainActivity.titleText.setVisibility(View.VISIBLE);
                    MainActivity.titleText.setText(productTitle);
                }
                if (getArguments().getString("note") != null && !TextUtils.isEmpty(getArguments().getString("note"))) {
                    noteEdit.setText(getArguments().getString("note"));
                    addNoteText.setText(getString(R.string.stredit_note));
                    addNoteButton.setText(getString(R.string.stredit_note));
                }
            }
            // Both requests show the same progress dialog and each dismisses it when it completes,
            // so it hides when the first of them finishes. Offline, only a message dialog appears
            // and product stays null.
            if (networkChecker.isConnected()) {
                loadProduct(productId);
                loadRelatedProducts(productId);
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Creates the helpers and fonts that setup and the handlers use, and resets the lists.
     * specifications is reset even though it is static, so a new view drops a list left by an
     * earlier instance.
     */
    private void initServices() {
        session = new AppPreferences(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        ProgressDialogFactory factory = new ProgressDialogFactory();
        progressDialog = factory.createProgressDialog(getActivity());
        boldFont = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        specifications = new ArrayList<>();
        cartItems = new ArrayList<>();
        relatedProducts = new ArrayList<>();
    }

    /**
     * Looks up every view, gives the three horizontal lists their layout managers, sets the
     * description animation, picks arrow drawables for Arabic, and routes every tappable view to
     * onClick.
     */
    private void bindViews(View rootView) {
        removeText = rootView.findViewById(R.id.txtVRemove);
        removeText.setTypeface(regularFont);
        addText = rootView.findViewById(R.id.txtVAdd);
        addText.setTypeface(regularFont);

        productName = rootView.findViewById(R.id.txtVProductName);
        shareImage = rootView.findViewById(R.id.imgShare);
        imagesPager = rootView.findViewById(R.id.viewPageImages);
        inStockText = rootView.findViewById(R.id.txtVInStock);

        shortDescText = rootView.findViewById(R.id.txtVShortDesc);
        measurementText = rootView.findViewById(R.id.txtVMeasurement);
        priceText = rootView.findViewById(R.id.txtVPrice);
        specialPriceText = rootView.findViewById(R.id.txtVSpecialPrice);

        minusImage = rootView.findViewById(R.id.imgVMinusPdp);
        stockQtyText = rootView.findViewById(R.id.txtVStockQunPdp);
        qtyContainer = rootView.findViewById(R.id.frmtxtVqty);
        minusLayout = rootView.findViewById(R.id.rlMinus);

        vendorLogoLayout = rootView.findViewById(R.id.relativeLayoutVendorLogo);
        vendorNameText = rootView.findViewById(R.id.textViewVendorName);
        deliverByText = rootView.findViewById(R.id.textViewDeliverBy);
        vendorLogoImage = rootView.findViewById(R.id.vendorLogoImageView);

        addNoteLayout = rootView.findViewById(R.id.llAddNote);
        addNoteText = rootView.findViewById(R.id.txtVAddNote);
        noteLayout = rootView.findViewById(R.id.llNote);
        noteEdit = rootView.findViewById(R.id.edtNote);
        addNoteButton = rootView.findViewById(R.id.btnAddNote);

        descLabel = rootView.findViewById(R.id.txtVDescLabel);
        readMoreText = rootView.findViewById(R.id.txtVReadMore);

        specificationsRelative = rootView.findViewById(R.id.rlSpecifications);
        specificationsLayout = rootView.findViewById(R.id.llSpecifications);
        specificationLabel = rootView.findViewById(R.id.txtVSpecificationLabel);
        openSpecificationsImage = rootView.findViewById(R.id.imgVOpenSpecifications);

        substitutionRelative = rootView.findViewById(R.id.rlSubstitution);

        substitutionLayout = rootView.findViewById(R.id.llSubstitution);
        // The substitution summary stays hidden until the substitution dialog is closed or a save
        // succeeds.
        substitutionLayout.setVisibility(View.GONE);
        substitutionLabel = rootView.findViewById(R.id.txtVSubstitutionLabel);
        openSubstitutionImage = rootView.findViewById(R.id.imgVOpenSubstitution);

        substitutionListRelative = rootView.findViewById(R.id.rlSubstitutionList);

        messageText = rootView.findViewById(R.id.txtVMessage);
        substitutionRecycler = rootView.findViewById(R.id.rvSubstitutionProducts);
        // Substitution, lifestyle and related lists scroll horizontally; setHasFixedSize tells
        // RecyclerView that item changes do not resize the list view itself.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        substitutionRecycler.setLayoutManager(manager);

        substitutionRecycler.setHasFixedSize(true);

        shippingLayout = rootView.findViewById(R.id.llViewShippingDetails);
        paymentLayout = rootView.findViewById(R.id.llViewPaymentDetails);

        shippingText = rootView.findViewById(R.id.txtVShipping);
        paymentText = rootView.findViewById(R.id.txtVPayment);

        lifestyleRelative = rootView.findViewById(R.id.rlLifestyle);
        lifestyleRecycler = rootView.findViewById(R.id.rvLifestyle);
        LinearLayoutManager lifestyleManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        lifestyleRecycler.setLayoutManager(lifestyleManager);
        lifestyleRecycler.setHasFixedSize(true);

        addToListButton = rootView.findViewById(R.id.btnAddToList);
        addToCartButton = rootView.findViewById(R.id.btnAddToCartPdp);
        relatedRelative = rootView.findViewById(R.id.rlRelatedProducts);
        relatedLabel = rootView.findViewById(R.id.txtVRelatedProducts);
        relatedRecycler = rootView.findViewById(R.id.rvRelatedProducts);
        LinearLayoutManager related = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        relatedRecycler.setLayoutManager(related);
        relatedRecycler.setHasFixedSize(true);

        descriptionText = rootView.findViewById(R.id.txtVDescription);
        // The description expands and collapses over one second with an overshoot at the end of
        // the motion.
        descriptionText.setAnimationDuration(1000L);
        descriptionText.setInterpolator(new OvershootInterpolator());
        descriptionText.setExpandInterpolator(new OvershootInterpolator());
        descriptionText.setCollapseInterpolator(new OvershootInterpolator());

        optionsRelative = rootView.findViewById(R.id.rlOptions);
        itemText = rootView.findViewById(R.id.txtVItem);
        configurableLayout = rootView.findViewById(R.id.llConfigurable);
        pageIndicator = rootView.findViewById(R.id.pdp_image_indicator);

        qtyLayout = rootView.findViewById(R.id.llQtyPdp);

        // Arabic uses the mirrored arrow images; any other language code uses the default ones.
        if (session.getLanguage().equals("ar")) {
            openSpecificationsImage.setImageResource(R.drawable.arrow_right_pdp_rtl);
            openSubstitutionImage.setImageResource(R.drawable.arrow_right_pdp_rtl);
        } else {
            openSpecificationsImage.setImageResource(R.drawable.arrow_right_pdp);
            openSubstitutionImage.setImageResource(R.drawable.arrow_right_pdp);
        }

        vendorLogoLayout.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        minusImage.setOnClickListener(this);
        addNoteLayout.setOnClickListener(this);
        addNoteButton.setOnClickListener(this);
        readMoreText.setOnClickListener(this);
        specificationsRelative.setOnClickListener(this);
        substitutionRelative.setOnClickListener(this);
        shippingLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        addToListButton.setOnClickListener(this);
        addToCartButton.setOnClickListener(this);
        configurableLayout.setOnClickListener(this);
        qtyContainer.setOnClickListener(this);
        minusLayout.setOnClickListener(this);

        // Starts the quantity controls in their enabled state and colours.
        setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
    }

    /**
     * Semibold for the name, prices, headings and buttons; regular for body text, the note field
     * and the vendor lines.
     */
    private void bindFonts() {
        productName.setTypeface(boldFont);
        inStockText.setTypeface(regularFont);
        shortDescText.setTypeface(regularFont);
        measurementText.setTypeface(regularFont);

        priceText.setTypeface(boldFont);
        specialPriceText.setTypeface(boldFont);
        stockQtyText.setTypeface(regularFont);

        addNoteText.setTypeface(regularFont);
        noteEdit.setTypeface(regularFont);

        addNoteButton.setTypeface(boldFont);
        descLabel.setTypeface(boldFont);
        readMoreText.setTypeface(boldFont);
        specificationLabel.setTypeface(boldFont);
        substitutionLabel.setTypeface(boldFont);
        shippingText.setTypeface(boldFont);
        paymentText.setTypeface(boldFont);

        addToListButton.setTypeface(boldFont);
        addToCartButton.setTypeface(boldFont);

        relatedLabel.setTypeface(boldFont);
        itemText.setTypeface(regularFont);
        descriptionText.setTypeface(regularFont);

        messageText.setTypeface(regularFont);

        vendorNameText.setTypeface(regularFont);
        deliverByText.setTypeface(regularFont);
    }

    /**
     * Requests the product details. store falls back to "1"; customer_id is empty for guests;
     * substore_id and the Android ID are sent only for guests and are empty for signed-in users;
     * quote_id comes from the session when set. The currency, service name and product id complete
     * the parameters.
     */
    private void loadProduct(final String productId) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();

        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }
        if (!session.isLoggedIn()) {
            if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                hashMap.put("substore_id", session.getSubstoreId());
            } else {
                hashMap.put("substore_id", "");
            }
        } else {
            hashMap.put("substore_id", "");
        }
        if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
            hashMap.put("quote_id", session.getQuoteId());
        } else {
            hashMap.put("quote_id", "");
        }
        if (!session.isLoggedIn()) {
            hashMap.put("device_id", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } else {
            hashMap.put("device_id", "");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "productdetails");
        hashMap.put("productid", productId);

        progressDialog.show();

        // Retrofit runs the call in the background and later delivers onResponse or onFailure; the
        // request URL is logged first.
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getProductDetails(hashMap);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        String res = gson.toJson(response.body());

                        // The status check reads only the product_description object, while the
                        // Gson mapping below takes the whole body.
                        JSONObject jsonObject = new JSONObject(res).getJSONObject("product_description");

                        // product_status "0" shows the server's message and leaves any earlier
                        // product in place.
                        if (jsonObject.getString("product_status").equals("0")) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            ProductDescription productDescription = gson.fromJson(response.body(), ProductDescription.class);
                            product = productDescription.getProductDescription();
                            // A new product's option lists may differ from the old one's, so the
                            // selection starts over.
                            selectedOption = 0;
                            showProduct(productDescription.getProductDescription());
                        }
                    } catch (Exception e) {
                        // A mapping or display failure dismisses the dialog; the check after the
                        // block then finds it already closed.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // isAdded guards the getActivity calls once the fragment has left; a cancelled
                // call fails without a toast.
                if (isAdded()) {
                    progressDialog.dismiss();

                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Fills the page from the loaded product. The whole body runs in one try, so the first
     * exception skips every later step; for example a null specifications list leaves the
     * lifestyle row as it was.
     */
    private void showProduct(Product product) {
        try {
            MainActivity.titleText.setVisibility(View.VISIBLE);
            MainActivity.titleText.setText(product.getName());
            productName.setText(product.getName());

            // Only "0" changes the stock label; other values keep the layout's text.
            if (product.getInStock().equals("0")) {
                inStockText.setText(getString(R.string.out_of_stock));
                outOfStock = true;
            }

            measurementText.setText(product.getMeasurement());
            shortDescText.setText(product.getShortDescription());

            // The vendor block appears only for a non-empty vendor code, which loadVendorInfo
            // needs in order to capitalise its first letter.
            if (!TextUtils.isEmpty(product.getVendorCode()) && product.getVendorCode() != null) {
                vendorLogoLayout.setVisibility(View.VISIBLE);
                loadVendorInfo();
            } else {
                vendorLogoLayout.setVisibility(View.GONE);
            }

            // selectedOption is 0 after a load, so this shows the product-level price.
            updatePrice();

            if (product.getImages() != null && product.getImages().size() > 0) {
                showImages(product.getImages());
            }

            // maxQty falls back to 1 when the quantity parses to 0, e.g. "4.0" gives 4 while "",
            // "0" or an unparsable value gives 1.
            if (parseQuantity(product.getQuantity()) == 0) {
                maxQty = 1;
            } else {
                maxQty = parseQuantity(product.getQuantity());
            }

            setStockQty(stockQtyText);

            // The options row shows for configurable products, for the custom-option flag, or
            // whenever either option list is non-empty.
            if (product.getType().equalsIgnoreCase("configurable") || product.getHasCustomOption() == 1 || (product.getCustomOptions() != null && product.getCustomOptions().size() > 0) || (product.getConfigAttributes() != null && product.getConfigAttributes().size() > 0)) {
                optionsRelative.setVisibility(View.VISIBLE);
                configurableLayout.setVisibility(View.VISIBLE);
            } else {
                optionsRelative.setVisibility(View.GONE);
                configurableLayout.setVisibility(View.GONE);
            }

            if (product.getDescription() != null && !TextUtils.isEmpty(product.getDescription())) {
                // Reads the field, which loadProduct set to this same object just before the call.
                // Read more appears only when the raw description, HTML tags included, is longer
                // than 100 characters.
                descriptionText.setText(Html.fromHtml(this.product.getDescription()));
                if (product.getDescription().length() > 100) {
                    readMoreText.setVisibility(View.VISIBLE);
                } else {
                    readMoreText.setVisibility(View.GONE);
                }

            }

            if (product.getSpecifications().size() > 0) {
                specifications = (ArrayList<Specification>) product.getSpecifications();
            }

            // The casts rely on Gson building List fields as ArrayList, which it does by default.
            if (product.getLifestyleIcons().size() > 0) {
                lifestyleRelative.setVisibility(View.VISIBLE);
                showLifestyle((ArrayList<LifestyleIcon>) product.getLifestyleIcons());
            } else {
                lifestyleRelative.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the image gallery and its dot indicator. The indicator radius is 3.2 dp converted to
     * pixels, e.g. 6.4 px at density 2.0; when the fragment is detached the indicator keeps its
     * default radius.
     */
    private void showImages(List<String> images) {
        imagesPager.setVisibility(View.VISIBLE);
        ProductGalleryAdapter adapter = new ProductGalleryAdapter(getActivity(), images);
        imagesPager.setAdapter(adapter);
        pageIndicator.setViewPager(imagesPager);
        Activity activity = getActivity();
        if (isAdded() && activity != null) {
            final float density = activity.getResources().getDisplayMetrics().density;
            pageIndicator.setRadius(3.2f * density);
        }
        // Fixed colours for unselected dots, the selected dot and the outline; snap moves the
        // selected dot a page at a time rather than following the drag.
        pageIndicator.setPageColor(0xFFCBCBCB);
        pageIndicator.setFillColor(0xFF444444);
        pageIndicator.setStrokeColor(0xFFCBCBCB);
        pageIndicator.setSnap(true);
        pageIndicator.setStrokeWidth(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddNote:
                // The note is only kept in noteEdit; it reaches the server as the note of the next
                // add-to-cart request.
                if (!TextUtils.isEmpty(noteEdit.getText().toString())) {
                    addNoteText.setText(getString(R.string.stredit_note));
                    noteLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.note_added_successfully), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_enter_note), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.llAddNote:
                // Toggles between VISIBLE and GONE; an INVISIBLE panel is left alone.
                if (noteLayout.getVisibility() == View.VISIBLE) {
                    noteLayout.setVisibility(View.GONE);
                } else if (noteLayout.getVisibility() == View.GONE) {
                    noteLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.txtVReadMore:
                toggleDescription();
                break;

            case R.id.rlSpecifications:
                // Opens the specifications screen only when the loaded product had specifications.
                if (specifications != null && specifications.size() > 0) {
                    openSpecifications();
                }
                break;

            case R.id.rlSubstitution:
                // The popup opens only while stock is below the running-low level. Both values
                // must be non-empty, and are read as whole numbers.
                if (!TextUtils.isEmpty(this.product.getQuantity()) && !TextUtils.isEmpty(this.product.getRunningLow()) && parseQuantity(this.product.getQuantity()) < parseQuantity(this.product.getRunningLow())) {
                    showSubstitutionDialog(this.product.getId(), session.getQuoteId());
                }

                break;

            case R.id.llViewShippingDetails:
                showShippingDialog();

                break;

            case R.id.llViewPaymentDetails:
                showPaymentDialog();

                break;

            case R.id.btnAddToList:
                // The wishlist dialog receives the quantity text currently shown.
                addToWishList(productId, productTitle, stockQtyText.getText().toString());

                break;

            case R.id.btnAddToCartPdp:
                // true lets addToCart open the substitution popup when stock is low.
                if (this.product != null) {
                    addToCart(true);
                }

                break;

            case R.id.relativeLayoutVendorLogo:
                showVendorDialog();
                break;

            case R.id.frmtxtVqty:
                // The quantity box also adds one unit but passes false, so the substitution popup
                // does not reopen on each extra unit.
                if (this.product != null) {
                    addToCart(false);
                }

                break;

            // Removes one unit. The controls are disabled first, and removeFromCartCallback
            // enables them again, or they are enabled at once when no request is sent. For
            // products with custom options a request is sent only when an option is chosen, and
            // it carries that option's stored quote item id. Other products send an empty quote
            // item id.
            case R.id.rlMinus:
                if (this.product != null) {
                    setQtyEnabled(false, qtyLayout, minusLayout, qtyContainer, removeText);
                    SimpleRequestApi removeRequest = new SimpleRequestApi(getActivity(), removeFromCartCallback);
                    // The branch depends on the custom option list, not on the product type, so a
                    // configurable product without custom options sends an empty quote item id.
                    if (product.getCustomOptions().size() > 0) {
                        if (selectedOption > 0) {
                            CustomOption customOption = this.product.getCustomOptions().get(selectedOption);
                            removeRequest.send(buildCartUpdateJson(this.product.getId(), customOption.getCustomValue()));
                        } else {
                            setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
                        }
                    } else {
                        removeRequest.send(buildCartUpdateJson(this.product.getId(), ""));
                    }
                }

                break;

            case R.id.imgShare:
                if (this.product != null) {
                    shareProduct();
                }

                break;

            // Unlike rlMinus, this path does not disable the controls and re-enables them straight
            // after the request is queued; with custom options and no choice nothing is sent.
            case R.id.imgVMinusPdp:
                if (this.product != null) {
                    SimpleRequestApi removeRequest = new SimpleRequestApi(getActivity(), removeFromCartCallback);
                    if (product.getCustomOptions().size() > 0) {
                        if (selectedOption > 0) {
                            CustomOption customOption = this.product.getCustomOptions().get(selectedOption);
                            removeRequest.send(buildCartUpdateJson(this.product.getId(), customOption.getCustomValue()));
                        }
                    } else {
                        removeRequest.send(buildCartUpdateJson(this.product.getId(), ""));
                    }
                    setQtyEnabled(true, qtyLayout, minusLayout, qtyContainer, removeText);
                }

                break;

            case R.id.llConfigurable:
                openOptions();

                break;

            default:
                break;
        }
    }

    /**
     * Sends one unit of the loaded product. A simple product needs a quantity above 0, while a
     * configurable one is tried whatever its quantity. Option products need selectedOption above
     * 0, otherwise only a toast appears. Controls are disabled just before a request and
     * cartChangeCallback enables them again. Anything else, such as a simple product whose
     * quantity parses to 0, gets the out-of-stock toast.
     */
    private void addToCart(boolean substitutionEnabled) {
        // Kept in the field so cartChangeCallback can name the item in its toast.
        itemName = product.getName();
        if (parseQuantity(product.getQuantity()) > 0 && product.getType().equalsIgnoreCase("simple")) {
            if (product.getHasCustomOption() == 0) {
                JSONArray _customOptions = new JSONArray();
                setQtyEnabled(false, qtyLayout, minusLayout, qtyContainer, removeText);
                // Empty option arrays, hasCustomOption "0" and no quote item id. The trailing
                // arguments give AddToCartApi the SKU, id, name and HomeFragment's static widget
                // code.
                new AddToCartApi(getActivity(), cartChangeCallback).addToCart(buildAddToCartJson(this.product.getId(), "1", "0", new JSONArray(), _customOptions, noteEdit.getText().toString(), ""), this.product.getSku(), this.product.getId(), this.product.getName(), HomeFragment.widgetCode);
                // The popup opens right after the request is queued, not after the response, and
                // only when stock is below the running-low level, e.g. quantity "3" with running
                // low "5".
                if (substitutionEnabled && !TextUtils.isEmpty(this.product.getQuantity()) && !TextUtils.isEmpty(this.product.getRunningLow()) && parseQuantity(this.product.getQuantity()) < parseQuantity(this.product.getRunningLow())) {
                    showSubstitutionDialog(this.product.getId(), session.getQuoteId());
                }
            } else if (product.getHasCustomOption() == 1) {
                if (selectedOption == 0) {
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
                } else if (selectedOption > 0) {
                    setQtyEnabled(false, qtyLayout, minusLayout, qtyContainer, removeText);
                    // The option's custom value, stored by cartChangeCallback after an earlier add
                    // of this option, goes out as quote_item_id; before such an add it holds
                    // whatever the loaded option carried.
                    CustomOption customOption = this.product.getCustomOptions().get(selectedOption);

                    JSONArray customOptions = new JSONArray();
                    JSONObject customOption_json = new JSONObject();
                    try {
                        customOption_json.put("childId", customOption.getId());
                        customOption_json.put("key", customOption.getProductAttributeId());
                        customOption_json.put("value", customOption.getSelectedValue());
                        customOption_json.put("qty", "");
                        customOptions.put(customOption_json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new AddToCartApi(getActivity(), cartChangeCallback).addToCart(buildAddToCartJson(this.product.getId(), "1", "1", customOptions, new JSONArray(), noteEdit.getText().toString(), customOption.getCustomValue()), this.product.getSku(), this.product.getId(), this.product.getName(), HomeFragment.widgetCode);
                    if (substitutionEnabled && !TextUtils.isEmpty(this.product.getQuantity()) && !TextUtils.isEmpty(this.product.getRunningLow()) && !TextUtils.isEmpty(this.product.getQuantity()) && !TextUtils.isEmpty(this.product.getRunningLow()) && parseQuantity(this.product.getQuantity()) < parseQuantity(this.product.getRunningLow())) {
                        showSubstitutionDialog(this.product.getId(), session.getQuoteId());
                    }
                }
            }
        } else if (product.getType().equalsIgnoreCase("configurable")) {
            // Configurable products are checked only after the simple branch fails, whatever their
            // quantity.
            if (selectedOption == 0) {
                Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
            } else {
                setQtyEnabled(false, qtyLayout, minusLayout, qtyContainer, removeText);
                // selectedOption indexes the config attributes here; the attribute's id, attribute
                // id and selected value form the single option entry, sent with hasCustomOption
                // "0" and an empty quote item id.
                ConfigAttribute attrib = this.product.getConfigAttributes().get(selectedOption);

                JSONArray customOptions = new JSONArray();
                JSONObject customOption_json = new JSONObject();
                try {
                    customOption_json.put("childId", attrib.getId());
                    customOption_json.put("key", attrib.getProductAttributeId());
                    customOption_json.put("value", attrib.getSelectedValue());
                    customOption_json.put("qty", "");
                    customOptions.put(customOption_json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new AddToCartApi(getActivity(), cartChangeCallback).addToCart(buildAddToCartJson(this.product.getId(), "1", "0", customOptions, new JSONArray(), noteEdit.getText().toString(), ""), this.product.getSku(), this.product.getId(), this.product.getName(), HomeFragment.widgetCode);
                if (substitutionEnabled && !TextUtils.isEmpty(this.product.getQuantity()) && !TextUtils.isEmpty(this.product.getRunningLow()) && parseQuantity(this.product.getQuantity()) < parseQuantity(this.product.getRunningLow())) {
                    showSubstitutionDialog(this.product.getId(), session.getQuoteId());
                }
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same wishlist flow as the list callbacks, but the dialog's second argument is the quantity
     * text passed in.
     */
    private void addToWishList(String productId, String productTitle, String qty) {
        if (session.isLoggedIn()) {
            FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
            if (prev != null) {
                ft.remove(prev);
            }

            // Create and show the dialog.
            ft.addToBackStack(null);
            new AddToWishlistFragment(productId, qty, productTitle).show(ft, "MultiWishListFragment");
        } else {
            Intent it = new Intent(getActivity(), LoginActivity.class);
            it.putExtra("ShowClose", "yes");
            startActivity(it);
        }
    }

    /**
     * Used by toggleDescription: collapse shows the shortened text and expand the full text, both
     * parsed as HTML, and the read-more label changes to match.
     */
    private void collapseDescription(String storedDescription) {
        descriptionText.collapse();
        descriptionText.setText(Html.fromHtml(storedDescription));
        readMoreText.setText(R.string.read_more);
    }

    private void expandDescription(String storedDescription) {
        descriptionText.expand();
        descriptionText.setText(Html.fromHtml(storedDescription));
        readMoreText.setText(R.string.less_);
    }

    /**
     * Strikes through the whole text and shows it in textView; the price code uses it for the
     * regular price when a special price applies.
     */
    private void setStrikethroughText(String text, TextView textView) {
        String stringToUnderline = text;

        SpannableString spannableString = new SpannableString(stringToUnderline);
        spannableString.setSpan(new StrikethroughSpan(), 0,
                stringToUnderline.length(), 0);
        textView.setText(spannableString);

        SpannableString spannableString2 = new SpannableString("dvs calls");
        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0,
                spannableString2.length(), 0);
    }

    /**
     * Prefixes the currency label, e.g. (1.5, label) gives label followed by " 1.500".
     */
    private static String formatPriceWithCurrency(double price, String currency) {
        DecimalFormat priceFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return currency + " " + priceFormat.format(price);
    }

    /**
     * Reads a possibly fractional quantity and truncates toward zero: "4.75" gives 4 and "-0.5"
     * gives 0. Values beyond the int range saturate, e.g. "3e9" gives 2147483647. Null or
     * unparsable text is printed and yields 0.
     */
    private int parseQuantity(String qtyString) {
        int qty = 0;
        try {
            qty = (int) Float.parseFloat(qtyString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qty;
    }

    /**
     * Both branches write "0", so the shown count resets to 0 whatever maxQty holds; cart
     * responses later replace it with the server's count.
     */
    private void setStockQty(TextView stockQtyText) {

        if (maxQty > 0) {
            stockQtyText.setText(String.valueOf(0));
        } else {
            stockQtyText.setText(String.valueOf(0));
        }
    }

    /**
     * Simple products with the custom-option flag get the alternate dialog over custom options,
     * and configurable ones get the dialog over config attributes; both receive this fragment and
     * the current selectedOption. Other products open nothing.
     */
    private void openOptions() {
        if (product != null) {
            if (product.getType().equalsIgnoreCase("simple") && product.getHasCustomOption() == 1) {
                ConfigurableOptionDialogAlt optionDialogAlt = new ConfigurableOptionDialogAlt(this);
                optionDialogAlt.showAttributeDialog(getActivity(), product.getCustomOptions(), 0, selectedOption);
            } else if (product.getType().equalsIgnoreCase("configurable")) {
                ConfigurableOptionDialog optionDialog = new ConfigurableOptionDialog(this);
                optionDialog.showAttributeDialog(getActivity(), product.getConfigAttributes(), 0, selectedOption);
            }

        }
    }

    /**
     * Applies a choice from the custom option dialog. Every index, 0 included, shows that entry's
     * label, reprices, and shows the add button in place of the quantity layout, so each change
     * starts from an add even if that variant is already in the cart. Index 0 clears the
     * selection; a negative index throws from get.
     */
    public void onCustomOptionSelected(int position) {
        if (position > 0) {
            optionSelected = true;
            selectedOption = position;
            // This local shares its name with the field assigned just above; the field keeps the
            // index.
            CustomOption selectedOption = this.product.getCustomOptions().get(position);
            itemText.setText(selectedOption.getDataLabel());
            updatePrice();
            addToCartButton.setVisibility(View.VISIBLE);
            qtyLayout.setVisibility(View.GONE);
        } else {
            selectedOption = 0;
            optionSelected = false;
            itemText.setText(product.getCustomOptions().get(position).getDataLabel());
            updatePrice();
            addToCartButton.setVisibility(View.VISIBLE);
            qtyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Configurable version of onCustomOptionSelected. The same index rules apply to config attributes.
     */
    public void onConfigAttributeSelected(int position) {
        if (position > 0) {
            optionSelected = true;
            // Shares selectedOption with custom options; the product type decides which list later
            // code reads it against.
            selectedOption = position;
            ConfigAttribute attr = product.getConfigAttributes().get(position);
            itemText.setText(attr.getDataLabel());
            updatePrice();
            addToCartButton.setVisibility(View.VISIBLE);
            qtyLayout.setVisibility(View.GONE);
        } else {
            selectedOption = 0;
            optionSelected = false;
            itemText.setText(product.getConfigAttributes().get(position).getDataLabel());
            updatePrice();
            addToCartButton.setVisibility(View.VISIBLE);
            qtyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows delivery and warranty text for the vendor. Language "0" or "en" forces left-to-right
     * and "ar" right-to-left; other values keep the default direction.
     */
    private void showVendorDialog() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.setContentView(R.layout.vendor_desc_delivery_warranty_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // Full screen width, height fitted to the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        String lang = session.getLanguage();
        if (lang != null && !TextUtils.isEmpty(lang)) {
            if (lang.equals("0") || lang.equals("en")) {
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (lang.equals("ar")) {
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        ImageView close = dialog.findViewById(R.id.btn_close_dialog);
        TextView deliveryHeaderTxt = dialog.findViewById(R.id.textViewDelivery);
        TextView deliveryDesc = dialog.findViewById(R.id.textViewDiliveryDescription);
        TextView warrantyHeaderTxt = dialog.findViewById(R.id.textViewWarranty);
        TextView warrantyDesc = dialog.findViewById(R.id.textViewWarrantyDescription);

        deliveryHeaderTxt.setTypeface(boldFont);
        deliveryDesc.setTypeface(regularFont);
        warrantyHeaderTxt.setTypeface(boldFont);
        warrantyDesc.setTypeface(regularFont);

        String vendorName = product.getVendorCode();
        // Vendor code wrapped in bold HTML plus a trailing space, reused in both texts.
        final String mystring = "<b>" + vendorName + "</b> ";

        String lTime = product.getLeadTimeOfDelivery();
        // Lead time gets a singular or plural unit: "1" becomes "1 " plus the Day string, "3"
        // becomes "3 " plus the Days string, and an empty value stays empty.
        if (!"".equals(lTime)) {
            if (lTime.equalsIgnoreCase("1")) {
                lTime = lTime + " " + getActivity().getResources().getString(R.string.Day);
            } else {
                lTime = lTime + " " + getActivity().getResources().getString(R.string.Days);
            }
        }

        String warranty = product.getWarranty();
        String vCode = product.getVendorCode();

        String warrenty;
        // Each occurrence of the vendor code in the warranty text becomes its bold form before the
        // text is parsed as HTML.
        if (vCode != null && !TextUtils.isEmpty(vCode)) {
            warrenty = warranty.replace(vCode, mystring);
        } else {
            warrenty = warranty;
        }
        deliveryHeaderTxt.setText(getResources().getString(R.string.txt_delivery));
        // Parsed as HTML so the vendor code appears bold between the delivered-by and within
        // strings, followed by the lead time such as "2 Days".
        deliveryDesc.setText(Html.fromHtml(getResources().getString(R.string.this_item_will_be_deilivered_by) + " " + mystring + " " + getString(R.string.within) + " " + lTime));
        warrantyHeaderTxt.setText(getResources().getString(R.string.txt_warranty));
        warrantyDesc.setText(Html.fromHtml(warrenty));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sized to 90% of the screen width and 55% of its height with integer maths, e.g. a 1080 x
     * 2000 pixel screen gives 972 x 1100.
     */
    private void showShippingDialog() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        int desiredWdth = (90 * width) / 100;
        int desiredHeight = (55 * height) / 100;

        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.setContentView(R.layout.pdp_view_shipping_dialog);
        String lang = session.getLanguage();
        if (lang != null && !TextUtils.isEmpty(lang)) {
            if (lang.equals("0") || lang.equals("en")) {
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (lang.equals("ar")) {
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        Objects.requireNonNull(dialog.getWindow()).setLayout(desiredWdth, desiredHeight);

        ImageView close = dialog.findViewById(R.id.btn_close_dialog);
        TextView shipping = dialog.findViewById(R.id.link_know_more_about_shopping);
        SpannableString content = new SpannableString(getActivity().getResources().getString(R.string.know_more_about_shipping));
        // Underlines the whole link text.
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_POINT_MARK_MASK);
        shipping.setText(content);

        shipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens a CMS page and closes the dialog; the payment dialog opens the
                // same page id.
                CmsFragment cmsPage = new CmsFragment("19");
                replaceFragment(cmsPage, cmsPage.getClass().getSimpleName());
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same layout and language rules as the shipping dialog but 35% of the height, e.g. 700 pixels
     * on a 2000-pixel screen.
     */
    private void showPaymentDialog() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        int desiredWdth = (90 * width) / 100;
        int desiredHeight = (35 * height) / 100;

        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.setContentView(R.layout.pdp_view_payment_dialog);
        String lang = session.getLanguage();
        if (lang != null && !TextUtils.isEmpty(lang)) {
            if (lang.equals("0") || lang.equals("en")) {
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (lang.equals("ar")) {
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        Objects.requireNonNull(dialog.getWindow()).setLayout(desiredWdth, desiredHeight);

        ImageView close = dialog.findViewById(R.id.btn_close_dialog);
        TextView payment = dialog.findViewById(R.id.link_know_more_about_payment);
        SpannableString content = new SpannableString(getActivity().getResources().getString(R.string.know_more_about_payment));
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_POINT_MARK_MASK);
        payment.setText(content);

        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmsFragment cmsPage = new CmsFragment("19");
                replaceFragment(cmsPage, cmsPage.getClass().getSimpleName());
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Expands or collapses the description on each read-more tap. The collapsed text is the first
     * 20 space-separated pieces, each followed by a space, plus "...", so a 25-word description
     * collapses to 20 words and "...". Splitting works on single spaces of the raw HTML, so tags
     * and the empty pieces from double spaces count as words.
     */
    private void toggleDescription() {
        String storedDescription = "";
        String storedDescriptionWithoutTrim = "", description = "";
        storedDescription = product.getDescription();
        if (storedDescription != null) {
            // storedDescriptionWithoutTrim holds the trimmed description, which is what expand
            // shows.
            storedDescriptionWithoutTrim = storedDescription.trim();
        } else {
            storedDescriptionWithoutTrim = product.getDescription();
        }
        description = storedDescription;

        // Shorten to the first 20 words for the collapsed text
        if (storedDescription != null && storedDescription.contains(" ")) {
            String[] arr = storedDescription.split(" ");
            if (arr != null && arr.length > 20) {
                description = "";
                for (int i = 0; i < 20; i++) {
                    description += arr[i] + " ";
                }
                // append ... after number of words
                description += "...";
            } else {
                // Short enough, so hide read more
                readMoreText.setVisibility(View.GONE);
            }
        } else {
            // With no space there is nothing to shorten; as in the short case, hiding the control
            // makes this tap the last one.
            readMoreText.setVisibility(View.GONE);
        }

        // The first tap expands; after that the view's own expanded state decides. Blank text
        // changes nothing.
        if (firstDescriptionLoad) {
            firstDescriptionLoad = false;
            if (StringUtils.isNotBlank(storedDescriptionWithoutTrim))
                expandDescription(storedDescriptionWithoutTrim);
        } else if (descriptionText.isExpanded()) {
            if (StringUtils.isNotBlank(storedDescriptionWithoutTrim))
                collapseDescription(description);
        } else {
            if (StringUtils.isNotBlank(storedDescriptionWithoutTrim))
                expandDescription(storedDescriptionWithoutTrim);
        }
    }

    /**
     * Skips sharing only when the share URL is exactly "". The URL goes out as plain text through
     * the system chooser, and the share is logged with the product id.
     */
    private void shareProduct() {
        if (!Objects.equals(product.getShareUrl(), "")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Product");
            shareIntent.putExtra(Intent.EXTRA_TEXT, product.getShareUrl());
            startActivity(Intent.createChooser(shareIntent, "Share URL"));
            logShareEvent(product.getShareUrl(), "Shared", productId);
        }
    }

    /**
     * short_description gets the short description only when the description exists and is empty;
     * otherwise, null included, the full description is passed. finalPrice is whatever updatePrice
     * last chose. Arabic opens the screen with BaseFragment's right-to-left helper.
     */
    private void openSpecifications() {
        Bundle b = new Bundle();
        b.putString("product_name", productTitle);
        b.putString("product_final_price", finalPrice);
        if (product.getDescription() != null && product.getDescription().length() < 1) {
            b.putString("short_description", product.getShortDescription());
        } else {
            b.putString("short_description", product.getDescription());
        }
        BaseFragment fragment2 = new ProductSpecificationsFragment();
        fragment2.setArguments(b);

        if (session.getLanguage().equals("ar")) {
            openFragmentRtl(fragment2, null);
        } else {
            openFragment(fragment2);
        }
    }

    private void showLifestyle(final ArrayList<LifestyleIcon> lifestyleIcons) {
        LifestyleAdapter adapter = new LifestyleAdapter(getActivity(), lifestyleIcons);

        lifestyleRecycler.setAdapter(adapter);
    }

    /**
     * Chooses which price to show and where maxQty comes from. With a selected option or
     * attribute, its stock cut at the decimal point becomes maxQty, e.g. "12.000" gives 12, and
     * its prices are used; with no selection or another product type, updateBasePrice uses the
     * product's prices. A parse failure is printed and leaves the views partly updated.
     */
    private void updatePrice() {
        try {
            if (product.getType().equalsIgnoreCase("simple") && product.getHasCustomOption() == 1) {
                if (selectedOption > 0) {
                    CustomOption option = product.getCustomOptions().get(selectedOption);
                    maxQty = parseQuantity(trimDecimal(option.getStockQuantity()));
                    // A special price counts when non-empty and not exactly "0.000", so "0" or
                    // "0.00" still count. It is shown as the currency label plus the raw string,
                    // while the regular price is reformatted to three decimals and struck through,
                    // e.g. special "1.250" above a crossed-out label and "2.000".
                    if (option.getSpecialPrice() != null && !TextUtils.isEmpty(option.getSpecialPrice()) && !option.getSpecialPrice().equals("0.000")) {
                        finalPrice = option.getSpecialPrice();
                        String kwd = getResources().getString(R.string.kwd);
                        specialPriceText.setVisibility(View.VISIBLE);
                        String volPrice = kwd + " " + option.getSpecialPrice();
                        specialPriceText.setText(volPrice);

                        String actualPrice = formatPriceWithCurrency(Double.parseDouble(option.getPrice()), getResources().getString(R.string.kwd));
                        setStrikethroughText(actualPrice, priceText);
                    } else {
                        // Without a special price the raw price string is shown with no currency
                        // label.
                        finalPrice = option.getPrice();
                        specialPriceText.setVisibility(View.GONE);
                        priceText.setText(option.getPrice());
                    }
                } else {
                    updateBasePrice();
                }
                setStockQty(stockQtyText);
            } else if (product.getType().equalsIgnoreCase("configurable")) {
                if (selectedOption > 0) {
                    // Same rules, applied to the selected config attribute.
                    ConfigAttribute attr = product.getConfigAttributes().get(selectedOption);
                    maxQty = parseQuantity(trimDecimal(attr.getStockQuantity()));
                    if (attr.getSpecialPrice() != null && !TextUtils.isEmpty(attr.getSpecialPrice()) && !attr.getSpecialPrice().equals("0.000")) {
                        finalPrice = attr.getSpecialPrice();
                        String kwd = getResources().getString(R.string.kwd);
                        specialPriceText.setVisibility(View.VISIBLE);
                        String volPrice = kwd + " " + attr.getSpecialPrice();
                        specialPriceText.setText(volPrice);

                        String actualPrice = formatPriceWithCurrency(Double.parseDouble(attr.getPrice()), getResources().getString(R.string.kwd));
                        setStrikethroughText(actualPrice, priceText);

                    } else {
                        finalPrice = attr.getPrice();
                        specialPriceText.setVisibility(View.GONE);
                        priceText.setText(attr.getPrice());
                    }
                } else {
                    updateBasePrice();
                }

                setStockQty(stockQtyText);
            } else {
                updateBasePrice();
                setStockQty(stockQtyText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as for options: a special price that is non-empty and not exactly "0.000" is shown,
     * and the regular price is struck through.
     */
    private void updateBasePrice() {
        // TextUtils.isEmpty treats null as empty, so a missing special price takes the regular
        // branch. maxQty is not changed here.
        if (!TextUtils.isEmpty(product.getSpecialPrice()) && !product.getSpecialPrice().equals("0.000")) {
            finalPrice = product.getSpecialPrice();
            String kwd = getResources().getString(R.string.kwd);
            specialPriceText.setVisibility(View.VISIBLE);
            String volPrice = kwd + " " + product.getSpecialPrice();
            specialPriceText.setText(volPrice);

            String actualPrice = formatPriceWithCurrency(Double.parseDouble(product.getPrice()), getResources().getString(R.string.kwd));
            setStrikethroughText(actualPrice, priceText);
        } else {
            finalPrice = product.getPrice();
            specialPriceText.setVisibility(View.GONE);
            priceText.setText(product.getPrice());
        }
    }

    /**
     * Capitalises only the first character, e.g. "abc store" becomes "Abc store"; an empty code
     * would throw inside the outer try, but showProduct calls this only for a non-empty code. The
     * logo loads through Glide with the default image as placeholder.
     */
    private void loadVendorInfo() {
        try {
            deliverByText.setText(getResources().getString(R.string.txt_delivered_by));
            if (product.getVendorCode() != null) {
                String sentence = product.getVendorCode();
                String cap = sentence.substring(0, 1).toUpperCase() + sentence.substring(1);
                vendorNameText.setText(cap);
            }

            if (product.getVendorLogo() != null) {
                try {
                    Glide.with(Objects.requireNonNull(getActivity())).load(product.getVendorLogo())
                            .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_teltefen1))
                            .into(vendorLogoImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the related products. Parameters are the app's version info Base64-encoded, store
     * with "1" as fallback, and for guests an empty customer_id plus substore_id when one is set;
     * signed-in users send no substore_id key at all.
     */
    private void loadRelatedProducts(String productId) {
        String versionInfo = AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity()));
        versionInfo = Base64Helper.encodeBase64(versionInfo);

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();

        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            hashMap.put("store", session.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            hashMap.put("customer_id", session.getUserId());
        } else {
            hashMap.put("customer_id", "");
            if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                hashMap.put("substore_id", session.getSubstoreId());
            }
        }

        hashMap.put("currency", "KWD");
        hashMap.put("service", "getrelatedproducts");
        hashMap.put("product_id", productId);
        hashMap.put("version", versionInfo);

        progressDialog.show();

        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getRelatedProducts(hashMap);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        // A non-empty list shows the section with a ProductAdapter wired to
                        // relatedListener; an empty or missing list, or a mapping failure, hides
                        // it.
                        ProductListResponse productList = gson.fromJson(response.body(), ProductListResponse.class);
                        if (productList.getProducts() != null && productList.getProducts().size() > 0) {
                            relatedProducts = productList.getProducts();
                            relatedRelative.setVisibility(View.VISIBLE);
                            relatedAdapter = new ProductAdapter(Objects.requireNonNull(getActivity()), productList.getProducts(), relatedListener);
                            relatedRecycler.setAdapter(relatedAdapter);
                        } else {
                            relatedRelative.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        progressDialog.dismiss();
                        relatedRelative.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                if (isAdded()) {
                    progressDialog.dismiss();

                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Returns the text before the last dot with apostrophes removed: "12.000" gives "12",
     * "1'000.5" gives "1000" and "1.2.3" gives "1.2". Text without a dot comes back unchanged,
     * apostrophes included. A null input throws, which updatePrice's catch absorbs.
     */
    private String trimDecimal(String strng) {
        String rValue, aString = "";
        if (strng.contains(".")) {
            aString = strng;
            for (int i = 0; i < strng.length(); i++) {
                rValue = Character.toString(strng.charAt(i));
                if (rValue.equals(".")) {
                    rValue = strng.substring(0, i);
                    aString = rValue.replaceAll("'", "");
                }
            }
        } else {
            aString = strng;
        }

        return aString;
    }

    /**
     * Posts the cart's substitution options as one reqData field. Whatever status a successful
     * reply carries, its message is toasted and the product is reloaded with loadProduct, which
     * shows the progress dialog again; an HTTP error or transport failure only shows a toast.
     */
    private void saveSubstitutions() {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        String requestData = buildSubstitutionRequest();
        hashMap.put("reqData", requestData);
        progressDialog.show();

        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).updateSubstitutionOptions(hashMap);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    Gson gson = new Gson();
                    try {
                        String res = gson.toJson(response.body());

                        JSONObject jsonObject = new JSONObject(res);

                        if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                            if (jsonObject.getString("message") != null && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            loadProduct(productId);
                        } else {
                            if (jsonObject.getString("message") != null && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            loadProduct(productId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {

                if (isAdded()) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds {"data": {...}} for AddToCartApi. The _customOptions argument is stored under
     * "_productDetails" and the _productDetails argument under "_productGiftDetails". Guests send
     * their substore, quote, Android ID and delivery choices; signed-in users send those keys as
     * empty strings. Only JSONException is caught, so a cart item with a null type or an
     * out-of-range option index throws out of this method.
     */
    private String buildAddToCartJson(String productId, String qty, String hasCustomOption, JSONArray _customOptions, JSONArray _productDetails, String notes, String quoteItemId) {
        JSONObject jsonData = new JSONObject();

        try {
            JSONObject data = new JSONObject();

            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                data.put("store", session.getStoreId());
            } else {
                data.put("store", "1");
            }

            data.put("productId", productId);
            data.put("service", "addcartitem");
            data.put("currency", "KWD");
            // org.json removes a key put with a null value, so a null user id leaves customerId
            // out; the same holds for a guest's null substore id.
            data.put("customerId", session.getUserId());
            data.put("globalQty", qty);
            data.put("note", notes);
            data.put("hasCustomOption", hasCustomOption);
            data.put("_productDetails", _customOptions);
            data.put("_productGiftDetails", _productDetails);
            data.put("isFromCart", "false");
            data.put("quote_item_id", quoteItemId);

            if (!session.isLoggedIn()) {
                data.put("substoreId", session.getSubstoreId());
                if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                    data.put("quoteId", session.getQuoteId());
                } else {
                    data.put("quoteId", "");
                }
                data.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), Settings.Secure.ANDROID_ID));

                if (session.getDeliveryMethod() != null && !TextUtils.isEmpty(session.getDeliveryMethod())) {
                    data.put("deliveryMethod", session.getDeliveryMethod());
                } else {
                    data.put("deliveryMethod", "");
                }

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
                data.put("substoreId", "");
                data.put("quoteId", "");
                data.put("deviceId", "");
                data.put("deliveryMethod", "");
                data.put("homeDeliveryGovernorate", "");
                data.put("homeDeliveryArea", "");
            }

            // One entry per cart item: its SKU, isSelected taken from getAvailable, empty option
            // fields, and a customProductDetails array. Configurable items list every config
            // attribute and simple items with options every custom option; the entry whose
            // position equals getOptionCount() is marked "1" when the item is available, so an
            // option count of 2 marks the third entry. Null fields become "".
            JSONArray substitutionOptions = new JSONArray();
            String includeSKU = "";
            if (cartItems.size() > 0) {
                for (ProductDetail product : cartItems) {
                    JSONObject cartProducts = new JSONObject();
                    cartProducts.put("productSku", product.getSku());

                    if (product.getAvailable()) {
                        cartProducts.put("isSelected", "1");
                    } else {
                        cartProducts.put("isSelected", "0");
                    }

                    cartProducts.put("childId", "");
                    cartProducts.put("key", "");
                    cartProducts.put("value", "");

                    JSONArray customProductDetails = new JSONArray();
                    if (product.getType().equalsIgnoreCase("configurable")) {
                        int selectedOption = product.getOptionCount();
                        int optionId = 0;
                        for (ConfigAttribute attribute : product.getConfigAttributes()) {
                            JSONObject customObject = new JSONObject();
                            if (attribute.getSku() == null) {
                                customObject.put("productSku", "");
                            } else {
                                customObject.put("productSku", attribute.getSku());
                            }
                            if (selectedOption == optionId && product.getAvailable()) {
                                customObject.put("isSelected", "1");
                            } else {
                                customObject.put("isSelected", "0");
                            }
                            if (attribute.getId() == null) {
                                customObject.put("childId", "");
                            } else {
                                customObject.put("childId", attribute.getId());
                            }
                            if (attribute.getProductAttributeId() == null) {
                                customObject.put("key", "");
                            } else {
                                customObject.put("key", attribute.getProductAttributeId());
                            }
                            if (attribute.getSelectedValue() == null) {
                                customObject.put("value", "");
                            } else {
                                customObject.put("value", attribute.getSelectedValue());
                            }
                            customProductDetails.put(customObject);
                            optionId++;
                        }
                    } else {
                        if (product.getType().equals("simple") && product.getHasOptions() == 1) {
                            int selectedOption = product.getOptionCount();
                            int optionId = 0;
                            for (CustomOption attribute : product.getCustomOptions()) {
                                JSONObject customObject = new JSONObject();
                                if (attribute.getSku() == null) {
                                    customObject.put("productSku", "");
                                } else {
                                    customObject.put("productSku", attribute.getSku());
                                }
                                if (selectedOption == optionId && product.getAvailable()) {
                                    customObject.put("isSelected", "1");
                                } else {
                                    customObject.put("isSelected", "0");
                                }
                                if (attribute.getId() == null) {
                                    customObject.put("childId", "");
                                } else {
                                    customObject.put("childId", attribute.getId());
                                }
                                if (attribute.getProductAttributeId() == null) {
                                    customObject.put("key", "");
                                } else {
                                    customObject.put("key", attribute.getProductAttributeId());
                                }
                                if (attribute.getSelectedValue() == null) {
                                    customObject.put("value", "");
                                } else {
                                    customObject.put("value", attribute.getSelectedValue());
                                }
                                customProductDetails.put(customObject);
                                optionId++;
                            }
                        }
                    }
                    cartProducts.put("customProductDetails", customProductDetails);
                    substitutionOptions.put(cartProducts);
                    // Collect the SKUs of selected products, comma separated
                    if (product.getAvailable()) {
                        if (includeSKU != null && !TextUtils.isEmpty(includeSKU)) {
                            if (product.getType().equalsIgnoreCase("configurable")) {
                                int selectedOption = product.getOptionCount();
                                String sku = product.getConfigAttributes().get(selectedOption).getSku();
                                includeSKU = includeSKU + "," + sku;
                            } else {
                                if (product.getType().equals("simple") && product.getHasOptions() == 1) {
                                    int selectedOption = product.getOptionCount();
                                    String sku = product.getCustomOptions().get(selectedOption).getSku();
                                    includeSKU = includeSKU + "," + sku;

                                } else {
                                    includeSKU = includeSKU + "," + product.getSku();
                                }
                            }

                        } else {
                            if (product.getType().equalsIgnoreCase("configurable")) {
                                int selectedOption = product.getOptionCount();
                                String sku = product.getConfigAttributes().get(selectedOption).getSku();
                                includeSKU = sku;
                            } else {
                                if (product.getType().equals("simple") && product.getHasOptions() == 1) {
                                    int selectedOption = product.getOptionCount();
                                    String sku = product.getCustomOptions().get(selectedOption).getSku();
                                    includeSKU = sku;
                                } else {
                                    includeSKU = product.getSku();
                                }
                            }
                        }
                    }
                }
            }
            JsonArray gson = new JsonArray();
            gson.add(includeSKU);
            // An empty cart list gives an empty substitutionOptions array.
            data.put("substitutionOptions", substitutionOptions);
            jsonData.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData.toString();
    }

    /**
     * Builds the flat reqData object for saveSubstitutions with the same substitutionOptions
     * layout as buildAddToCartJson. Its keys differ: storeId, customerId filled only when signed
     * in, quote_id and substore_id whatever the login state, and device_id sent for every user.
     */
    private String buildSubstitutionRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                jsonObject.put("storeId", session.getStoreId());
            } else {
                jsonObject.put("storeId", "1");
            }

            jsonObject.put("productId", productId);

            if (session.isLoggedIn()) {
                jsonObject.put("customerId", session.getUserId());
            } else {
                jsonObject.put("customerId", "");
            }

            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                jsonObject.put("quote_id", session.getQuoteId());
            } else {
                jsonObject.put("quote_id", "");
            }

            if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                jsonObject.put("substore_id", session.getSubstoreId());
            } else {
                jsonObject.put("substore_id", "");
            }

            jsonObject.put("device_id", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(),
                    Settings.Secure.ANDROID_ID));

            JSONArray substitutionOptions = new JSONArray();
            String includeSKU = "";
            if (cartItems.size() > 0) {
                for (ProductDetail product : cartItems) {
                    JSONObject cartProducts = new JSONObject();
                    cartProducts.put("productSku", product.getSku());

                    if (product.getAvailable()) {
                        cartProducts.put("isSelected", "1");
                    } else {
                        cartProducts.put("isSelected", "0");
                    }

                    cartProducts.put("childId", "");
                    cartProducts.put("key", "");
                    cartProducts.put("value", "");

                    JSONArray customProductDetails = new JSONArray();
                    if (product.getType().equalsIgnoreCase("configurable")) {
                        int selectedOption = product.getOptionCount();
                        int optionId = 0;
                        for (ConfigAttribute attribute : product.getConfigAttributes()) {
                            JSONObject customObject = new JSONObject();

                            if (attribute.getSku() == null) {
                                customObject.put("productSku", "");
                            } else {
                                customObject.put("productSku", attribute.getSku());
                            }

                            if (selectedOption == optionId && product.getAvailable()) {
                                customObject.put("isSelected", "1");
                            } else {
                                customObject.put("isSelected", "0");
                            }

                            if (attribute.getId() == null) {
                                customObject.put("childId", "");
                            } else {
                                customObject.put("childId", attribute.getId());
                            }
                            if (attribute.getProductAttributeId() == null) {
                                customObject.put("key", "");
                            } else {
                                customObject.put("key", attribute.getProductAttributeId());
                            }
                            if (attribute.getSelectedValue() == null) {
                                customObject.put("value", "");
                            } else {
                                customObject.put("value", attribute.getSelectedValue());
                            }

                            customProductDetails.put(customObject);
                            optionId++;
                        }
                    } else {
                        if (product.getType().equals("simple") && product.getHasOptions() == 1) {
                            int selectedOption = product.getOptionCount();
                            int optionId = 0;
                            for (CustomOption attribute : product.getCustomOptions()) {
                                JSONObject customObject = new JSONObject();

                                if (attribute.getSku() == null) {
                                    customObject.put("productSku", "");
                                } else {
                                    customObject.put("productSku", attribute.getSku());
                                }

                                if (selectedOption == optionId && product.getAvailable()) {
                                    customObject.put("isSelected", "1");
                                } else {
                                    customObject.put("isSelected", "0");
                                }

                                if (attribute.getId() == null) {
                                    customObject.put("childId", "");
                                } else {
                                    customObject.put("childId", attribute.getId());
                                }
                                if (attribute.getProductAttributeId() == null) {
                                    customObject.put("key", "");
                                } else {
                                    customObject.put("key", attribute.getProductAttributeId());
                                }
                                if (attribute.getSelectedValue() == null) {
                                    customObject.put("value", "");
                                } else {
                                    customObject.put("value", attribute.getSelectedValue());
                                }

                                customProductDetails.put(customObject);
                                optionId++;
                            }
                        }
                    }
                    cartProducts.put("customProductDetails", customProductDetails);
                    substitutionOptions.put(cartProducts);
                    // Collect the SKUs of selected products, comma separated
                    if (product.getAvailable()) {
                        if (includeSKU != null && !TextUtils.isEmpty(includeSKU)) {
                            if (product.getType().equalsIgnoreCase("configurable")) {
                                int selectedOption = product.getOptionCount();
                                String sku = product.getConfigAttributes().get(selectedOption).getSku();
                                includeSKU = includeSKU + "," + sku;
                            } else {
                                if (product.getType().equals("simple") && product.getHasOptions() == 1) {
                                    int selectedOption = product.getOptionCount();
                                    String sku = product.getCustomOptions().get(selectedOption).getSku();
                                    includeSKU = includeSKU + "," + sku;
                                } else {
                                    includeSKU = includeSKU + "," + product.getSku();
                                }
                            }
                        } else {
                            if (product.getType().equalsIgnoreCase("configurable")) {
                                int selectedOption = product.getOptionCount();
                                String sku = product.getConfigAttributes().get(selectedOption).getSku();
                                includeSKU = sku;
                            } else {
                                if (product.getType().equals("simple") && product.getHasOptions() == 1) {
                                    int selectedOption = product.getOptionCount();
                                    String sku = product.getCustomOptions().get(selectedOption).getSku();
                                    includeSKU = sku;
                                } else {
                                    includeSKU = product.getSku();
                                }
                            }
                        }
                    }
                }
            }
            JsonArray gson = new JsonArray();
            gson.add(includeSKU);
            jsonObject.put("substitutionOptions", substitutionOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Enables or disables the quantity controls.
     **/
    private void setQtyEnabled(boolean enabled, LinearLayout qtyLayout, RelativeLayout minusLayout, RelativeLayout qtyContainer, TextView removeTxt) {
        if (enabled) {
            qtyLayout.setEnabled(true);
            minusLayout.setEnabled(true);
            qtyContainer.setEnabled(true);
            qtyContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow_color));
            removeTxt.setTextColor(getActivity().getResources().getColor(R.color.secondary_text));
        } else {
            qtyLayout.setEnabled(false);
            minusLayout.setEnabled(false);
            qtyContainer.setEnabled(false);
            qtyContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.light_orange));
            removeTxt.setTextColor(getActivity().getResources().getColor(R.color.light_grey_pdp));
        }
    }

    /**
     * for cart remove when minus is clicked.
     **/
    private String buildCartUpdateJson(String productId, String quoteItemId) {
        JSONObject jsonData = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                data.put("store", session.getStoreId());
            } else {
                data.put("store", "1");
            }
            data.put("productId", productId);
            data.put("customerId", session.getUserId());
            data.put("qty", "1");
            data.put("quoteItemId", quoteItemId);
            data.put("substoreId", session.getSubstoreId());

            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                data.put("quoteId", session.getQuoteId());
            } else {
                data.put("quoteId", "");
            }
            if (!session.isLoggedIn()) {
                data.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            } else {
                data.put("deviceId", "");
            }
            jsonData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.toString();
    }

    /**
     * Opens the full-screen, non-cancellable substitution popup for productId: it shows the
     * product summary, runs a shimmer while loadSubstitutions fetches the choices, and wires the
     * back, done, no-need and approve controls. The dialog and its views go into fields so the
     * load and save callbacks can update them.
     */
    private void showSubstitutionDialog(String productId, String quoteId) {
        try {
            substitutionDialog = new Dialog(getActivity(), R.style.FullScreenDialogStyle);
            // The title bar must be removed before setContentView, as Android requires window
            // features to be requested first.
            substitutionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = Objects.requireNonNull(substitutionDialog.getWindow()).getAttributes();
            wmlp.gravity = Gravity.CENTER;
            substitutionDialog.setContentView(R.layout.substitution_popup_layout);
            // Only "en" and "ar" set a direction here; unlike the vendor dialog, "0" keeps the
            // default.
            if (session.getLanguage().equals("en")) {
                substitutionDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (session.getLanguage().equals("ar")) {
                substitutionDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            substitutionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            substitutionMain = substitutionDialog.findViewById(R.id.llMain);

            ImageView cart = substitutionDialog.findViewById(R.id.imgBack);
            if (session.getLanguage().equalsIgnoreCase("ar")) {
                // The back arrow is mirrored for Arabic.
                cart.setRotationY(180);
            }

            // Back closes the popup and reveals the substitution row, labelled by whether a choice
            // is held.
            cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    substitutionDialog.dismiss();
                    if (!substitutionSaved) {
                        substitutionLayout.setVisibility(View.VISIBLE);
                        substitutionLabel.setText(R.string.no_substitution_selected);
                    } else {
                        substitutionLayout.setVisibility(View.VISIBLE);
                        substitutionLabel.setText(R.string.substitution_saved);
                    }
                }
            });

            TextView title = substitutionDialog.findViewById(R.id.txtVTitle);
            dialogMsgText = substitutionDialog.findViewById(R.id.txtVMsg);
            ImageView itemImage = substitutionDialog.findViewById(R.id.imgVItemimage);
            TextView alternateTxt = substitutionDialog.findViewById(R.id.txtVAlternate);
            proNameText = substitutionDialog.findViewById(R.id.txtVProName);
            proMeasurementText = substitutionDialog.findViewById(R.id.txtVProMeasurement);
            proKwdText = substitutionDialog.findViewById(R.id.txtVProKwd);
            proPriceText = substitutionDialog.findViewById(R.id.txtVProPrice);

            dialogRecycler = substitutionDialog.findViewById(R.id.recyclerSubstitution);
            dialogRecycler.setHasFixedSize(true);
            dialogRecycler.setNestedScrollingEnabled(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            dialogRecycler.setLayoutManager(layoutManager);
            TextView bestChoiceCheckBoxText;
            bestChoiceCheckBoxText = substitutionDialog.findViewById(R.id.txtVBestChoice);
            bestChoiceCheck = substitutionDialog.findViewById(R.id.checkBoxBestChoice);
            buttonsLayout = substitutionDialog.findViewById(R.id.llButtons);
            titleLayout = substitutionDialog.findViewById(R.id.llTitle);
            doneLayout = substitutionDialog.findViewById(R.id.llDone);
            Button noNeedBtn = substitutionDialog.findViewById(R.id.btnNoSubstitution);
            Button approveBtn = substitutionDialog.findViewById(R.id.btnApprove);

            proNameText.setText(product.getName());
            proMeasurementText.setText(product.getMeasurement());
            // Same special-price rule as updateBasePrice, but shown as a bare three-decimal
            // number, e.g. "1.25" shows "1.250".
            if (!TextUtils.isEmpty(product.getSpecialPrice()) && !product.getSpecialPrice().equalsIgnoreCase("0.000")) {
                proPriceText.setText(formatPrice(Double.parseDouble(product.getSpecialPrice())));
            } else {
                proPriceText.setText(formatPrice(Double.parseDouble(product.getPrice())));
            }

            ((RequestBuilder) Glide.with(getActivity()).load(product.getImages() != null && !product.getImages().isEmpty() ? product.getImages().get(0) : null)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_teltefen1))
                    .error(R.drawable.default_teltefen1))
                    .into(itemImage);

            // Done becomes visible after a successful approved save and simply closes the popup.
            doneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    substitutionDialog.dismiss();
                }
            });

            // No-need marks the choice as declined before building the request, so every option
            // goes out as "2", and clears substitutionSaved at once without waiting for the reply.
            noNeedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noSubstitution = true;
                    // Save Substitution choice to server
                    saveSubstitutionChoice(buildSubstitutionSaveJson(productId, quoteId));
                    substitutionSaved = false;
                }
            });
            approveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noSubstitution = false;
                    // Approve needs at least one row with selected "1" or the best-choice box
                    // ticked, otherwise it only warns; substitutionSaved is set before the request
                    // returns.
                    boolean isProductSelected = false;
                    if (substitutionList.size() > 0) {
                        for (SubstitutionProduct product : substitutionList) {
                            if (product.getSelected().equalsIgnoreCase("1")) {
                                isProductSelected = true;
                                break;
                            }
                        }
                    }
                    if (!isProductSelected && !bestChoiceCheck.isChecked()) {
                        substitutionSaved = false;
                        Toast.makeText(getActivity(), "Please select substitution products", Toast.LENGTH_SHORT).show();
                    } else {
                        substitutionSaved = true;
                        // Save selected Substitution choice to server
                        saveSubstitutionChoice(buildSubstitutionSaveJson(productId, quoteId));
                    }
                }
            });
            ShimmerFrameLayout shimmerFrameLayout;
            shimmerFrameLayout = substitutionDialog.findViewById(R.id.shimmer_view_container);
            // The shimmer stands in for the list until loadSubstitutions stops it.
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            shimmerFrameLayout.startShimmerAnimation();

            // Flags start clean for each popup, so an earlier popup's answer does not decide this
            // one's defaults.
            noSubstitution = false;
            hasSelectedItem = false;
            bestChoiceSelected = false;
            loadSubstitutions(buildSubstitutionFetchJson(productId, quoteId), shimmerFrameLayout);
            substitutionDialog.getWindow().setBackgroundDrawableResource(R.color.background_dialog);
            // Not cancellable: it closes through back, done, a successful approved save or a
            // successful declined save.
            substitutionDialog.setCancelable(false);
            substitutionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches substitution choices into the open dialog. On a status "1" reply it shows the list
     * and buttons, records whether the server already holds a selected item or best choice, and
     * otherwise applies defaults; any other status shows a message. The shimmer stops on a
     * successful HTTP reply and on failure.
     */
    private void loadSubstitutions(String requestData, final ShimmerFrameLayout shimmerFrameLayout) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.clear();
        hashMap.put("reqData", requestData);
        Call<SubstitutionResponse> call = RetrofitClient.getClient().create(ApiService.class).getSubstitutionProducts(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<SubstitutionResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubstitutionResponse> call, @NonNull Response<SubstitutionResponse> response) {

                if (response.isSuccessful()) {
                    try {
                        shimmerFrameLayout.stopShimmerAnimation();
                        shimmerFrameLayout.setVisibility(View.GONE);
                        SubstitutionResponse subResponse = response.body();
                        if (subResponse != null && subResponse.getStatus().equalsIgnoreCase("1")) {
                            substitutionMain.setVisibility(View.VISIBLE);
                            buttonsLayout.setVisibility(View.VISIBLE);

                            if (subResponse != null && subResponse.getSubstitutions().size() > 0) {
                                substitutionAdapter = new SubstitutionAdapter2(subResponse.getSubstitutions(), getActivity(), substitutionSelectListener);
                                dialogRecycler.setAdapter(substitutionAdapter);
                                substitutionList = subResponse.getSubstitutions();
                                // A row already marked "1" means a choice was saved earlier.
                                for (SubstitutionProduct product : subResponse.getSubstitutions()) {
                                    if (product.getSelected().equalsIgnoreCase("1")) {
                                        substitutionSaved = true;
                                        hasSelectedItem = true;
                                        break;
                                    }
                                }
                            }
                            // Best choice "1" counts as a saved choice and ticks the box.
                            if (subResponse.getBestChoice().equalsIgnoreCase("1")) {
                                substitutionSaved = true;
                                bestChoiceSelected = true;
                                bestChoiceCheck.setChecked(true);
                            } else {
                                bestChoiceCheck.setChecked(false);
                            }

                            // With no saved choice, defaults apply: "2", the value sent when
                            // substitution was declined, becomes "0", and "0" becomes "1", e.g.
                            // ["0","2","0"] becomes ["1","0","1"]. The best-choice box is ticked
                            // unless the server sent "2".
                            if (!hasSelectedItem && !bestChoiceSelected) {
                                int index = 0;
                                for (SubstitutionProduct product : subResponse.getSubstitutions()) {
                                    if (product.getSelected().equalsIgnoreCase("2")) {
                                        product.setSelected("0");
                                    } else if (product.getSelected().equalsIgnoreCase("0")) {
                                        product.setSelected("1");
                                    }
                                    subResponse.getSubstitutions().set(index, product);
                                    substitutionAdapter.notifyItemChanged(index);
                                    index++;
                                }
                                if (subResponse.getBestChoice().equalsIgnoreCase("2")) {
                                    bestChoiceCheck.setChecked(false);
                                } else {
                                    bestChoiceCheck.setChecked(true);
                                }
                            }
                        } else {
                            // A null body shows a fixed message; otherwise the server's message.
                            Toast.makeText(getActivity(), subResponse == null ? "Unable to load substitutions" : subResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubstitutionResponse> call, @NonNull Throwable t) {
                shimmerFrameLayout.stopShimmerAnimation();
                shimmerFrameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adding data to send parameter in substitution
     **/
    private String buildSubstitutionFetchJson(String productId, String quoteId) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                jsonObject.put("store_id", session.getStoreId());
            } else {
                jsonObject.put("store_id", "1");
            }
            jsonObject.put("product_id", productId);
            jsonObject.put("customer_id", session.getUserId());
            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                jsonObject.put("quote_id", session.getQuoteId());
            } else {
                jsonObject.put("quote_id", "");
            }
            if (!session.isLoggedIn()) {
                jsonObject.put("device_id", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }
            jsonObject.put("isFromCart", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * for substitution save api
     **/
    private String buildSubstitutionSaveJson(String productId, String quoteId) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                jsonObject.put("store_id", session.getStoreId());
            } else {
                jsonObject.put("store_id", "1");
            }
            jsonObject.put("product_id", productId);
            jsonObject.put("customer_id", session.getUserId());

            if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                jsonObject.put("quote_id", session.getQuoteId());
            } else {
                jsonObject.put("quote_id", "");
            }

            if (!session.isLoggedIn()) {
                jsonObject.put("device_id", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }

            JSONArray substitutionOptions = new JSONArray();
            // isSelected follows each row's current value, so a row still at "2" goes out as "0".
            if (substitutionList.size() > 0) {
                for (SubstitutionProduct option : substitutionList) {
                    JSONObject optionObject = new JSONObject();
                    optionObject.put("productSku", option.getSku());
                    if (!noSubstitution) {
                        if (option.getSelected().equalsIgnoreCase("1")) {
                            optionObject.put("isSelected", "1");
                        } else {
                            optionObject.put("isSelected", "0");
                        }
                    } else {
                        optionObject.put("isSelected", "2");
                    }

                    substitutionOptions.put(optionObject);
                }
            }

            JSONObject bestChoiceOption = new JSONObject();
            if (!noSubstitution) {
                if (bestChoiceCheck.isChecked()) {
                    bestChoiceOption.put("isSelected", "1");
                } else {
                    bestChoiceOption.put("isSelected", "0");
                }
            } else {
                bestChoiceOption.put("isSelected", "2");
            }

            // The best-choice entry uses a fixed SKU and is appended last, even when
            // substitutionList is empty.
            bestChoiceOption.put("productSku", "sultan_picker_best_choice");
            substitutionOptions.put(bestChoiceOption);

            jsonObject.put("substitutionOptions", substitutionOptions);

            if (noSubstitution) {
                jsonObject.put("no_substitution", "2");
            } else {
                jsonObject.put("no_substitution", "0");
            }

            // org.json drops a key whose value is null, so quote_item_id is omitted until a cart
            // change response has set quoteItemId.
            jsonObject.put("quote_item_id", quoteItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Posts the save request. On status "1" an approved choice swaps the dialog to its done view,
     * marks the row saved and closes the dialog after one second, while a declined choice closes
     * it at once and labels the row accordingly. The server message is toasted for any status of a
     * successful HTTP reply.
     */
    private void saveSubstitutionChoice(String requestData) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.clear();
        hashMap.put("reqData", requestData);
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).setSubstitutionProducts(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();
                        String res = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                            if (!noSubstitution) {
                                doneLayout.setVisibility(View.VISIBLE);
                                substitutionMain.setVisibility(View.GONE);
                                buttonsLayout.setVisibility(View.GONE);
                                titleLayout.setVisibility(View.INVISIBLE);
                                dialogMsgText.setVisibility(View.INVISIBLE);
                                substitutionSaved = true;
                                substitutionLayout.setVisibility(View.VISIBLE);
                                substitutionLabel.setText(R.string.substitution_saved);
                                // new Handler() binds to the thread running this callback, which
                                // for Retrofit on Android is the main thread, so the delayed
                                // dismiss runs there.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        dismissDialog();
                                    }
                                }, 1000);
                            } else {
                                substitutionDialog.dismiss();
                                substitutionSaved = false;
                                substitutionLayout.setVisibility(View.VISIBLE);
                                substitutionLabel.setText(R.string.no_substitution_selected);
                            }
                        }
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Closes whatever dialog the field holds when the delay ends.
            private void dismissDialog() {
                substitutionDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Failures only toast, leaving the popup open.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Substitution Error:- " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
