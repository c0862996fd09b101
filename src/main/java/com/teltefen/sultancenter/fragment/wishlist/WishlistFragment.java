/*
 * Shows the items of one wishlist in a two-column grid and lets the user add one item or all items
 * to the cart, open an item's product page, or remove an item. onCreateView reads the wishlist id
 * and name from the arguments, inflates once, and loads the items through a Retrofit call whose
 * callback fills the grid and the cartItems list. The adapter reports user actions through
 * itemActionListener: single adds go through AddToCartApi and end in cartCallback, and removals
 * reload the whole list. The add-all button checks selections, turns each item into JSON and posts
 * them all, then opens the cart, either at once or after an out-of-stock dialog. One progress
 * dialog is shared by all requests and shown before each one.
 */
package com.teltefen.sultancenter.fragment.wishlist;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.outofstock.OutOfStockAdapter;
import com.teltefen.sultancenter.adapter.wishlist2.WishlistAdapter;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.outofstock.OutOfStockItem;
import com.teltefen.sultancenter.data_model.outofstock.OutOfStockResponse;
import com.teltefen.sultancenter.data_model.wishlistitem.WishlistItem;
import com.teltefen.sultancenter.data_model.wishlistitem.WishlistItemsResponse;
import com.teltefen.sultancenter.data_model.option.ConfigurableOption;
import com.teltefen.sultancenter.data_model.option.SimpleOption;
import com.teltefen.sultancenter.fragment.cart.CartFragment;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.fragment.product.ProductDetailFragment;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The toolbar, title and cart badge are driven through static members of MainActivity, so this
 * fragment expects that activity to host it.
 */
public class WishlistFragment extends BaseFragment {

    private Button addAllButton;
    private RecyclerView wishlistRecycler;
    private View rootView;
    private WishlistAdapter wishlistAdapter;
    /**
     * Items of the last non-empty load; validateOptions checks this list, and addAllItemsToCart
     * replaces it with the adapter's list before building the payload.
     */
    private ArrayList<WishlistItem> cartItems;
    private AppPreferences session;
    /**
     * Product name of the last single add, kept for cartCallback.
     */
    private String selectedItemName;
    /**
     * Both come from the fragment arguments; an empty id skips the load, and a non-empty name
     * becomes the toolbar title.
     */
    private String wishlistId, wishlistName;
    /**
     * Shared by every request in this class; shown before each call and closed by that call's
     * callback.
     */
    private Dialog progressDialog;
    private ProgressDialogFactory dialogHelper;
    private NetworkChecker networkChecker;

    /**
     * Toolbar visibility is reset on every call, but inflation, argument reading and the first
     * load happen only while rootView is null, so a return from the back stack reuses the same
     * view and list without reloading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.appLogo.setVisibility(View.GONE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.searchButton.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.updateToolbar();

        if (rootView == null) {
            MainActivity.isHomeScreen = false;
            rootView = inflater.inflate(R.layout.fragment_multiwishlist_item, container, false);
            MainActivity.headerLayout.setVisibility(View.VISIBLE);
            MainActivity.updateToolbar();
            initHelpers();
            initViews(rootView);
            if (getArguments() != null) {
                wishlistId = getArguments().getString("wishlistid");
                wishlistName = getArguments().getString("wishlistname");
            }

            if (wishlistName != null && !TextUtils.isEmpty(wishlistName)) {
                MainActivity.titleText.setText(wishlistName);
            }
            // Without a connection no request is made and only a message dialog appears; with one,
            // a missing or empty id still skips the load and leaves the grid empty.
            if (networkChecker.isConnected()) {
                if (wishlistId != null && !TextUtils.isEmpty(wishlistId)) {
                    loadWishlistItems();
                }
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }

            addAllButton.setOnClickListener(this::onAddAllClicked);
        }
        return rootView;
    }

    private void onAddAllClicked(View view) {
        addAllItemsToCart();
    }

    /**
     * Creates the shared progress dialog, preferences, connectivity check and an empty cartItems
     * list, so validation sees an empty list until a load succeeds.
     */
    private void initHelpers() {
        dialogHelper = new ProgressDialogFactory();
        progressDialog = dialogHelper.createProgressDialog(getActivity());
        session = new AppPreferences(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        cartItems = new ArrayList<>();
    }

    private void initViews(View rootView) {
        addAllButton = rootView.findViewById(R.id.btnAddallToCart);
        wishlistRecycler = rootView.findViewById(R.id.rvWishListItemList);
        GridLayoutManager linearLayoutManager;
        // Two items per row.
        linearLayoutManager = new GridLayoutManager(getActivity(), 2);
        wishlistRecycler.setLayoutManager(linearLayoutManager);
        wishlistRecycler.setHasFixedSize(true);
    }

    /**
     * Requests the items of wishlistId for the saved store and customer; the app version string is
     * Base64-encoded before it is sent, and the LinkedHashMap keeps the parameters in insertion
     * order.
     */
    private void loadWishlistItems() {
        String appVersionInfo = AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity()));
        String base64AppVersionInfo = Base64Helper.encodeBase64(appVersionInfo);
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put("store", session.getStoreId());
        hashMap.put("wishlist_id", wishlistId);
        hashMap.put("service", "getwishlistitems");
        hashMap.put("customer_id", session.getUserId());
        hashMap.put("version", base64AppVersionInfo);
        progressDialog.show();
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = service.getWishlistItems(hashMap);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jsonObject;
                    Gson gson = new Gson();

                    try {
                        // The grid is cleared and the button hidden before parsing, so a status
                        // other than "1", an empty list or a parse error all leave an empty grid
                        // with no add-all button.
                        wishlistRecycler.setAdapter(null);
                        addAllButton.setVisibility(View.GONE);
                        jsonObject = response.body();

                        // The Gson tree is written back to text so org.json can read the status
                        // field.
                        String strResponse = gson.toJson(jsonObject);
                        JSONObject json = new JSONObject(strResponse);
                        String strStatus = json.getString("status");
                        if (strStatus.equals("1")) {
                            WishlistItemsResponse wishlistModel = gson.fromJson(response.body(), WishlistItemsResponse.class);
                            // An empty items list leaves cartItems holding whatever it held
                            // before.
                            if (wishlistModel.getItems().size() > 0) {
                                cartItems = (ArrayList<WishlistItem>) wishlistModel.getItems();
                                showWishlistItems((ArrayList<WishlistItem>) wishlistModel.getItems());
                            }
                        } else {
                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after both normal parsing and a caught exception, so the dialog
                    // closes either way.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The toast needs a context, so it is shown only while the fragment is
                    // attached.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (isAdded()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A canceled call ends silently; any other failure tells the user to check the
                    // connection.
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void showWishlistItems(ArrayList<WishlistItem> items) {
        addAllButton.setVisibility(View.VISIBLE);
        // Each successful load builds a new adapter wired to itemActionListener, and the add-all
        // button appears only once items exist.
        wishlistAdapter = new WishlistAdapter(Objects.requireNonNull(getActivity()), items, itemActionListener);
        wishlistRecycler.setAdapter(wishlistAdapter);
    }

    /**
     * Removes one entry by its wishlist item id; unlike the load call, the result is read from the
     * "success" field rather than "status".
     */
    private void removeWishlistItem(String itemId) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put("store", session.getStoreId());
        hashMap.put("wishlist_item_id", itemId);
        hashMap.put("service", "removeitemfromwishlist");
        hashMap.put("customer_id", session.getUserId());

        progressDialog.show();
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = service.removeItemFromWishlist(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jsonObject;
                    Gson gson = new Gson();

                    try {
                        jsonObject = response.body();
                        String strResponse = gson.toJson(jsonObject);
                        JSONObject json = new JSONObject(strResponse);
                        String strStatus = json.getString("success");
                        if (strStatus.equals("1")) {
                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                            // On success the whole list is fetched again rather than the item
                            // being dropped locally. The reload closes the progress dialog itself.
                            loadWishlistItems();
                            return;
                        } else {
                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached only on a result other than "1" or after an exception.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (isAdded()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * productIds is the bracketed list text built by addAllItemsToCart; it is sent Base64-encoded
     * as pid.
     */
    private void sendAddAllToCart(String productIds) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put("store", session.getStoreId());
        hashMap.put("service", "addallitemstocart");
        hashMap.put("customer_id", session.getUserId());
        hashMap.put("pid", Base64Helper.encodeBase64(productIds));
        progressDialog.show();
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = service.addAllItemsToCart(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jsonObject;
                    Gson gson = new Gson();
                    try {
                        jsonObject = response.body();
                        String strResponse = gson.toJson(jsonObject);
                        JSONObject json = new JSONObject(strResponse);
                        // The response must carry an out_of_stock array; if it is absent,
                        // getJSONArray throws, the catch swallows it, and the user stays on this
                        // screen with the dialog closed.
                        JSONArray jsonArray = json.getJSONArray("out_of_stock");

                        // Out-of-stock entries are listed first and the dialog's button then opens
                        // the cart; with none the cart opens at once.
                        if (jsonArray.length() > 0) {
                            OutOfStockResponse oosModel = gson.fromJson(response.body(), OutOfStockResponse.class);
                            if (oosModel != null && oosModel.getOutOfStock().size() > 0) {
                                showOutOfStockDialog(getActivity(), oosModel.getOutOfStock());
                            }
                        } else {
                            CartFragment menuFragment = new CartFragment();
                            replaceFragment(menuFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (isAdded()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    // False for an empty list or when an item with options has none chosen
    private boolean validateOptions() {
        boolean validate = false;
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getConfigAttributes() != null && cartItems.get(i).getConfigAttributes().size() > 0) {
                // Position 0 counts as no choice made; buildItemJson likewise writes option fields
                // only for positions above 0.
                if (cartItems.get(i).getPosition() <= 0) {
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity())
                            .getResources().getString(R.string.please_choose_an_option) + " " + getActivity()
                            .getResources().getString(R.string.strfor) + " " + cartItems.get(i).getName(), Toast.LENGTH_SHORT).show();
                    validate = false;
                    break;
                }
            } else if (cartItems.get(i).getCustomOptions() != null && cartItems.get(i).getCustomOptions().size() > 0) {
                if (cartItems.get(i).getPosition() <= 0) {
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources()
                            .getString(R.string.please_choose_an_option) + " " + getActivity().getResources()
                            .getString(R.string.strfor) + " " + cartItems.get(i).getName(), Toast.LENGTH_SHORT).show();
                    validate = false;
                    break;
                }
            }
            // Reached only when the current item passed, so the result is true only if the loop
            // ends without a break. Example: a plain item followed by a configurable item at
            // position 0 sets true on the first pass, then toasts and returns false on the second.
            validate = true;
        }
        return validate;
    }

    /**
     * Validation runs against cartItems; only after it passes is the payload rebuilt from the
     * adapter's list.
     */
    private void addAllItemsToCart() {
        ArrayList<String> itemList = new ArrayList<String>();
        if (validateOptions()) {
            // From here the adapter's list is the source, and cartItems is replaced by it.
            cartItems = (ArrayList<WishlistItem>) wishlistAdapter.getItems();
            if (cartItems != null && cartItems.size() > 0) {
                for (int i = 0; i < cartItems.size(); i++) {
                    // Custom-option items need a chosen position and otherwise only raise a toast;
                    // configurable items are added only with a position above 0; items with
                    // neither kind of option are always added.
                    if (cartItems.get(i).getCustomOptions() != null && cartItems.get(i).getCustomOptions().size() > 0) {
                        if (cartItems.get(i).getPosition() > 0) {
                            itemList.add(buildItemString(cartItems.get(i)));
                        } else {
                            Toast.makeText(getActivity(), Objects.requireNonNull(getActivity())
                                    .getResources().getString(R.string.please_choose_an_option) + getActivity()
                                    .getResources().getString(R.string.strfor) + cartItems.get(i).getName(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (cartItems.get(i).getConfigAttributes() == null || cartItems.get(i).getConfigAttributes().size() <= 0
                            || cartItems.get(i).getPosition() > 0) {
                        itemList.add(buildItemString(cartItems.get(i)));
                    }
                }
            }
            // ArrayList.toString joins the JSON strings as "[a, b]", so two items become text like
            // [{...}, {...}], which reads as a JSON array.
            sendAddAllToCart(itemList.toString());
        }
    }

    /**
     * Built from a HashMap, so key order in the resulting JSON is not fixed; quantity and
     * has_custom_option are sent as strings.
     */
    private JSONObject buildItemJson(WishlistItem item) {
        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("quantity", String.valueOf(item.getQuantity()));
        if (item.getConfigAttributes() != null && item.getConfigAttributes().size() > 0) {
            int itemPosition = item.getPosition();
            ConfigurableOption configItem = item.getConfigAttributes().get(itemPosition);
            // Only a position above 0 adds the chosen option's value, key, sku and child id; at 0
            // only the common fields below are written.
            if (itemPosition > 0) {
                jsonParams.put("value", configItem.getValue());
                jsonParams.put("key", configItem.getKey());
                jsonParams.put("sku", configItem.getSku());
                jsonParams.put("childid", configItem.getChildId());
            }
        } else if (item.getCustomOptions() != null && item.getCustomOptions().size() > 0) {
            int itemPosition = item.getPosition();
            SimpleOption simpleItem = item.getCustomOptions().get(itemPosition);
            // Same rule as configurable items, but without a child id.
            if (itemPosition > 0) {
                jsonParams.put("value", simpleItem.getValue());
                jsonParams.put("key", simpleItem.getKey());
                jsonParams.put("sku", simpleItem.getSku());
            }
        } else {
            // Plain items send empty key and value along with the item's own sku.
            jsonParams.put("value", "");
            jsonParams.put("key", "");
            jsonParams.put("sku", item.getSku());
            jsonParams.put("id", item.getId());
        }
        jsonParams.put("type", item.getType());
        // Written for every branch, so for plain items it overwrites the id set above with the
        // same value.
        jsonParams.put("id", item.getId());
        jsonParams.put("has_custom_option", String.valueOf(item.getHasOptions()));
        JSONObject obj = new JSONObject(jsonParams);
        return obj;
    }

    private String buildItemString(WishlistItem item) {
        JSONObject jsonObject = new JSONObject();
        jsonObject = buildItemJson(item);
        return jsonObject.toString();
    }

    /**
     * Lists the out-of-stock items in a dialog that back presses and outside taps cannot dismiss,
     * so its button, which opens the cart, is the only way out.
     */
    private void showOutOfStockDialog(Activity activity, List<OutOfStockItem> oosItems) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlmp = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        wlmp.gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.dialog_show_out_of_stock);
        String localLang = session.getLanguage();
        // English forces left-to-right and Arabic right-to-left; any other or empty language keeps
        // the default direction.
        if (!TextUtils.isEmpty(localLang)) {
            if (localLang.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (localLang.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button btnDialog = dialog.findViewById(R.id.btnDialog);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        ((TextView) dialog.findViewById(R.id.txtVTitle)).setTypeface(typeface);
        btnDialog.setTypeface(typeface);

        RecyclerView rvOutOfStock = dialog.findViewById(R.id.rvOutOfStock);
        rvOutOfStock.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvOutOfStock.setHasFixedSize(true);
        OutOfStockAdapter adapter = new OutOfStockAdapter(oosItems, activity);
        rvOutOfStock.setAdapter(adapter);

        dialog.setCancelable(false);
        btnDialog.setOnClickListener(view -> closeOutOfStockDialog(dialog, view));
        dialog.show();

    }

    /**
     * Closing the dialog leads to the cart, the same place the all-in-stock path goes.
     */
    private void closeOutOfStockDialog(Dialog dialog, View view) {
        dialog.cancel();
        CartFragment menuFragment = new CartFragment();
        replaceFragment(menuFragment);
    }

    /**
     * onCreateView sets the title only on first inflation, so the wishlist name is restored here
     * each time the fragment resumes while attached.
     */
    @Override
    public void onResume() {
        final FragmentActivity activity = getActivity();
        if (isAdded() && (activity != null)) {
            MainActivity.showSearchTitle(wishlistName);
        }
        super.onResume();
    }

    /**
     * Wraps the add-to-cart parameters in a top-level "data" object and returns its text. The
     * store falls back to "1" when none is saved, and the currency is fixed to KWD.
     */
    private String buildAddToCartRequest(String productId, String globalQuantity, String optionSelect, JSONArray _productDetails, JSONArray _productGiftDetails, String note) {
        JSONObject mainRequest = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                params.put("store", session.getStoreId());
            } else {
                params.put("store", "1");
            }
            params.put("productId", productId);
            params.put("service", "addcartitem");
            params.put("currency", "KWD");
            params.put("customerId", session.getUserId());
            params.put("globalQty", globalQuantity);
            params.put("note", note);
            params.put("hasCustomOption", optionSelect);
            params.put("_productDetails", _productDetails);
            params.put("_productGiftDetails", _productGiftDetails);
            params.put("isFromCart", "false");

            // Guests send the substore, quote id, device Android id and delivery details, with an
            // empty string for each missing value; logged-in users send empty strings for all six
            // fields.
            if (!session.isLoggedIn()) {
                params.put("substoreId", session.getSubstoreId());
                if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                    params.put("quoteId", session.getQuoteId());
                } else {
                    params.put("quoteId", "");
                }
                params.put("deviceId", android.provider.Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

                if (session.getDeliveryMethod() != null && !TextUtils.isEmpty(session.getDeliveryMethod())) {
                    params.put("deliveryMethod", session.getDeliveryMethod());
                } else {
                    params.put("deliveryMethod", "");
                }

                if (session.getGovernorate() != null && !TextUtils.isEmpty(session.getGovernorate())) {
                    params.put("homeDeliveryGovernorate", session.getGovernorate());
                } else {
                    params.put("homeDeliveryGovernorate", "");
                }

                if (session.getAreaCode() != null && !TextUtils.isEmpty(session.getAreaCode())) {
                    params.put("homeDeliveryArea", session.getAreaCode());
                } else {
                    params.put("homeDeliveryArea", "");
                }
            } else {
                params.put("substoreId", "");
                params.put("quoteId", "");
                params.put("deviceId", "");
                params.put("deliveryMethod", "");
                params.put("homeDeliveryGovernorate", "");
                params.put("homeDeliveryArea", "");
            }
            mainRequest.put("data", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainRequest.toString();
    }

    /**
     * Receives per-item actions from WishlistAdapter: add to cart, open the product, and remove.
     */
    private final WishlistAdapter.OnWishlistActionListener itemActionListener = new WishlistAdapter.OnWishlistActionListener() {
        @Override
        public void onAddToCart(String itemId, String globalQuantity, String valueId, String productDetailId, String productDetailKey, String productDetailValue, String optionSelect, String productName) {
            // The name is kept for cartCallback, and productDetailValue is passed on as the
            // request note.
            selectedItemName = productName;
            // With optionSelect "1", or "0" plus a non-empty valueId, one option entry with child
            // id, key, value and an empty qty is sent; otherwise the details array is empty. The
            // gift details array is always empty.
            if (optionSelect.equalsIgnoreCase("1")) {
                JSONArray _productDetails = new JSONArray();
                JSONObject sel_productDetails = new JSONObject();
                try {
                    sel_productDetails.put("childId", productDetailId);
                    sel_productDetails.put("key", productDetailKey);
                    sel_productDetails.put("value", valueId);
                    sel_productDetails.put("qty", "");

                    _productDetails.put(sel_productDetails);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                new AddToCartApi(getActivity(), cartCallback)
                        .addToCart(buildAddToCartRequest(itemId, globalQuantity, optionSelect, _productDetails, new JSONArray(),
                                productDetailValue), "", "", "", "");
                // Shown after the request starts; cartCallback closes it on either outcome.
                progressDialog.show();
            } else {

                if (valueId != null && !TextUtils.isEmpty(valueId) &&
                        optionSelect.equalsIgnoreCase("0")) {
                    JSONArray _productDetails = new JSONArray();
                    JSONObject sel_productDetails = new JSONObject();
                    try {
                        sel_productDetails.put("childId", productDetailId);
                        sel_productDetails.put("key", productDetailKey);
                        sel_productDetails.put("value", valueId);
                        sel_productDetails.put("qty", "");

                        _productDetails.put(sel_productDetails);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }

                    new AddToCartApi(getActivity(), cartCallback)
                            .addToCart(buildAddToCartRequest(itemId, globalQuantity, optionSelect, _productDetails, new JSONArray(),
                                    productDetailValue), "", "", "", "");
                    progressDialog.show();
                } else {
                    new AddToCartApi(getActivity(), cartCallback)
                            .addToCart(buildAddToCartRequest(itemId, globalQuantity, optionSelect, new JSONArray(), new JSONArray(),
                                    productDetailValue), "", "", "", "");
                    progressDialog.show();
                }
            }
        }

        @Override
        public void onOpenProduct(String productName, String productId) {
            // The product page is added on top under the tag ProductDetailPageFragment, with the
            // id and name passed as pid and pname.
            Bundle args = new Bundle();
            args.putString("pid", productId);
            args.putString("pname", productName);

            ProductDetailFragment productDetailsFragment = new ProductDetailFragment();
            productDetailsFragment.setArguments(args);
            addFragment(productDetailsFragment, "ProductDetailPageFragment");
        }

        @Override
        public void onRemove(String wishlistItemId) {
            // Removal needs a connection; without one only the message dialog appears.
            if (networkChecker.isConnected()) {
                removeWishlistItem(wishlistItemId);
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }
        }

    };

    /**
     * Handles the result of a single-item add started in onAddToCart.
     */
    private final AddToCartApi.ResponseCallback cartCallback = new AddToCartApi.ResponseCallback() {
        @Override
        public void onSuccess(JsonObject jsonObject) {
            Gson gson = new Gson();
            // Closed before parsing, so a parse error cannot leave it showing.
            progressDialog.dismiss();
            try {
                JSONObject json;
                String strResponse = gson.toJson(jsonObject);
                json = new JSONObject(strResponse);
                if (json.getString("status").equalsIgnoreCase("1")) {
                    String.format(Objects.requireNonNull(getActivity()).getResources().getString(R.string.added_to_cart), selectedItemName);
                    Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // cartCount drives the badge: above 0 it is shown with the count and passed to
                // MainActivity, otherwise it is hidden. A non-numeric value throws, the catch
                // swallows it, and the quote id below is then not saved.
                if (Integer.parseInt(json.getString("cartCount")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(json.getString("cartCount"))));
                    MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }
                // A returned quote id is saved so that buildAddToCartRequest sends it with later
                // guest adds.
                if (json.has("quote_id") && json.getString("quote_id") != null &&
                        !TextUtils.isEmpty(json.getString("quote_id"))) {
                    session.setQuoteId(json.getString("quote_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            // The failure text is shown with a fixed prefix before the progress dialog closes.
            Toast.makeText(getActivity(),
                    "Add to cart Error:- " + message, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    };
}
