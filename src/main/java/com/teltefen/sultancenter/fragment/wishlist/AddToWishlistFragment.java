/*
 * Shows a dialog that lists the customer's wishlists and adds either one product or a set of cart
 * items to the list the user taps, or to a new list the user names. onCreateView reads the
 * arguments, sets up resources and views, then starts a fetch whose callback fills the recycler. A
 * row tap or the add button first sets wishlistId and wishlistName, then calls one of two request
 * methods: one for a single product (productId and quantity) and one for the cart items, which
 * bindViews has already turned into JSON strings in selectedProductNames. When the server reports
 * status "1", the dialog closes; otherwise its message is shown.
 */
package com.teltefen.sultancenter.fragment.wishlist;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.wishlist.WishlistNameAdapter;
import com.teltefen.sultancenter.api.CustomerApi;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.cart2.CartItem;
import com.teltefen.sultancenter.data_model.wishlist.WishlistItem;
import com.teltefen.sultancenter.data_model.wishlist.WishlistsResponse;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddToWishlistFragment extends DialogFragment {
    private View rootView;
    private ArrayList<String> selectedProductNames;
    private List<WishlistItem> wishlistItems;
    private RecyclerView wishlistRecycler;
    private ImageButton addButton;
    private NetworkChecker networkUtils;
    private Typeface regularTypeface;
    private EditText listNameInput;
    private Typeface semiboldTypeface;
    private ProgressDialogFactory progressDialogHelper;
    private AppPreferences sessionManager;
    private android.widget.ProgressBar headerProgressBar;
    private String placeholderText = "";
    //wishlist fields
    private String wishlistName = "";
    private String wishlistId = "-1";
    private String quantity;
    private String productId, productName;
    private List<CartItem> cartItems;
    private Dialog loadingDialog = null;
    private LinearLayout progressLayout;
    private WishlistNameAdapter.OnItemClickListener itemClickListener;
    private WishlistNameAdapter adapter;

    /**
     * Receives the wishlist fetch started in onCreateView; both paths hide progressLayout, which
     * onCreateView shows right after starting the fetch.
     */
    private final CustomerApi.CustomerCallback callback = new CustomerApi.CustomerCallback() {
        @Override
        public void onSuccess(WishlistsResponse response) {
            progressLayout.setVisibility(View.GONE);
            try {
                if (response != null) {


                    // The server list replaces the empty list set in bindViews, so
                    // onAdapterItemClick indexes the same list the adapter shows.
                    wishlistItems = response.getWishlists();
                    // With an empty list no adapter is set, so the recycler stays blank and only
                    // the new-name path can be used; an exception anywhere in this block is caught
                    // and printed.
                    if (wishlistItems.size() > 0) {
                        adapter = new WishlistNameAdapter(wishlistItems, Objects.requireNonNull(getActivity()), itemClickListener);
                        wishlistRecycler.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(getActivity(), "No data found.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String error) {

            // The result can arrive after the fragment has left its activity, so the toast needs a
            // live activity.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "GetMultiWishList Error:- " + error, Toast.LENGTH_SHORT).show();
            }
            progressLayout.setVisibility(View.GONE);
        }
    };

    /**
     * The framework recreates fragments through this constructor; the other constructors also put
     * their values in the arguments, which onCreateView reads back.
     */
    public AddToWishlistFragment() {
    }

    /**
     * The values go into both the fields and the arguments, so they survive when the framework
     * recreates the fragment with the empty constructor.
     */
    public AddToWishlistFragment(String productId, String qty, String productName) {
        this.productId = productId;
        this.quantity = qty;
        this.productName = productName;
        Bundle arguments = new Bundle();
        arguments.putString("productId", productId);
        arguments.putString("qty", qty);
        arguments.putString("productName", productName);
        setArguments(arguments);
    }

    /**
     * The list is copied into an ArrayList because putSerializable needs a Serializable and List
     * alone does not promise that; a null list throws here.
     */
    public AddToWishlistFragment(List<CartItem> cartItems) {
        this.cartItems = cartItems;
        Bundle arguments = new Bundle();
        arguments.putSerializable("cartItems", new ArrayList<>(cartItems));
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept, so later calls return it without reading the arguments or
        // fetching again.
        if (rootView == null) {
            if (getArguments() != null) {
                productId = getArguments().getString("productId");
                quantity = getArguments().getString("qty");
                productName = getArguments().getString("productName");
                // This is null for a single-product dialog; the click handlers test cartItems to
                // choose the request method.
                cartItems = (List<CartItem>) getArguments().getSerializable("cartItems");
            }
            rootView = inflater.inflate(R.layout.dialog_fragment_multiwishlist, container, false);
            // requestFeature has to run before the dialog window gets its content.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

            // initResources must come first: bindViews uses the typefaces and
            // progressDialogHelper, and the branch below uses networkUtils and sessionManager.
            initResources();
            bindViews(rootView);

            if (networkUtils.isConnected()) {
                CustomerApi customerApi = new CustomerApi(getActivity(), callback);
                customerApi.fetchCustomer(sessionManager.getUserId());
                progressLayout.setVisibility(View.VISIBLE);

            } else {
                // When offline no fetch runs, so the list stays empty, but a new list name can
                // still be typed and sent.
                DialogHelper helper = new DialogHelper();
                helper.showMessageDialog(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
            }
        }
        return rootView;

    }

    /**
     * Layout direction changes only for "en" and "ar"; any other or missing language keeps the
     * window default.
     */
    private void initResources() {
        //Set the fonts for this Fragment
        semiboldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        progressDialogHelper = new ProgressDialogFactory();
        networkUtils = new NetworkChecker(getActivity());
        sessionManager = new AppPreferences(getActivity());
        String lang = sessionManager.getLanguage();
        if (lang != null && !TextUtils.isEmpty(lang)) {
            if (lang.equals("en")) {
                Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (lang.equals("ar")) {
                Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

    }

    /**
     * Finds the views, styles them, prepares the loading dialog and cart JSON, and wires the click
     * handlers.
     */
    private void bindViews(View rootView) {
        headerProgressBar = rootView.findViewById(R.id.pbHeaderProgress);
        headerProgressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.color_paci_button),
                PorterDuff.Mode.SRC_IN));
        listNameInput = rootView.findViewById(R.id.edt_listname);
        addButton = rootView.findViewById(R.id.btnadd);
        LinearLayout layoutAddNew = rootView.findViewById(R.id.layout_add_new);
        wishlistRecycler = rootView.findViewById(R.id.wishlist);
        wishlistRecycler.setHasFixedSize(true);
        wishlistRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list so the field is never null before the fetch result arrives.
        wishlistItems = new ArrayList<>();
        progressLayout = rootView.findViewById(R.id.linlaHeaderProgress);
        loadingDialog = progressDialogHelper.createProgressDialog(getActivity());
        //set typefaces
        TextView tvAddToList = rootView.findViewById(R.id.tvAddToList);
        TextView tvClick = rootView.findViewById(R.id.tvClick);
        TextView txtWishListName = rootView.findViewById(R.id.txt_wish_list_name);
        ImageView imgClose = rootView.findViewById(R.id.img_close);
        tvAddToList.setTypeface(semiboldTypeface);
        tvClick.setTypeface(regularTypeface);
        txtWishListName.setTypeface(regularTypeface);
        listNameInput.setTypeface(regularTypeface);

        // selectedProductNames stays null for a single-product dialog; both handlers test
        // cartItems the same way before they read it.
        if (cartItems != null && cartItems.size() > 0) {
            selectedProductNames = new ArrayList<>();
            for (int i = 0; i < cartItems.size(); i++) {
                String value = cartItemToJsonString(cartItems.get(i));
                selectedProductNames.add(value);
            }
        }


        // The listener is stored here and passed to the adapter later in the fetch callback, which
        // works because the fetch starts only after bindViews.
        itemClickListener = this::onAdapterItemClick;
        layoutAddNew.setOnClickListener(this::enableNameInput);
        addButton.setOnClickListener(this::onAddClicked);
        imgClose.setOnClickListener(this::onCloseClicked);

    }

    /**
     * Works from the row position in wishlistItems, so that list must match the adapter's.
     */
    private void onAdapterItemClick(View view, int position) {

        // A row with id "0" is sent with an empty name; on success, addProductToWishlist swaps in
        // the R.string.main text for its toast.
        if (wishlistItems.get(position).getId().equals("0")) {
            wishlistId = "0";
            wishlistName = "";
        } else {
            wishlistId = wishlistItems.get(position).getId();
            wishlistName = wishlistItems.get(position).getName();
        }
        if (cartItems != null && cartItems.size() > 0) {
            addAllItemsToWishlist(selectedProductNames.toString());
        } else {
            addProductToWishlist();

        }

    }

    /**
     * Turns on the name field and add button; nothing in this class turns them off again.
     */
    private void enableNameInput(View v) {
        listNameInput.setEnabled(true);
        listNameInput.setFocusable(true);
        addButton.setEnabled(true);
    }

    /**
     * Sends the typed name as a new list; an empty field only shows a toast and sends nothing.
     */
    private void onAddClicked(View view) {
        wishlistName = listNameInput.getText().toString();
        // The typed name is always sent with wishlistId "-1".
        wishlistId = "-1";
        // TextUtils.isEmpty only rejects "" or null, so a name of spaces is still sent.
        if (!TextUtils.isEmpty(wishlistName)) {
            KeyboardUtils.hideKeyboard(getActivity(), listNameInput);
            if (cartItems != null && cartItems.size() > 0) {
                addAllItemsToWishlist(selectedProductNames.toString());
            } else {
                addProductToWishlist();
            }
        } else {
            String msg = Objects.requireNonNull(getActivity()).getResources().getString(R.string.please_enter_new_wishlist_name);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void onCloseClicked(View view) {
        Objects.requireNonNull(getDialog()).dismiss();
    }

    /**
     * Sends one product with the chosen list id and name, then shows a toast and closes the dialog
     * on success.
     */
    private void addProductToWishlist() {
        final String base64Version = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity())));
        sessionManager.getStoreId();
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();

        // A null or empty store id falls back to store "1"; addAllItemsToWishlist uses the same
        // rule.
        if (sessionManager.getStoreId() != null && !TextUtils.isEmpty(sessionManager.getStoreId())) {
            hashMap.put("store", sessionManager.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("customer_id", sessionManager.getUserId());
        hashMap.put("product_id", productId);
        hashMap.put("mwishlist_id", wishlistId);
        hashMap.put("mwishlist_name", wishlistName);
        // child_id, key and value are always sent empty for a single product.
        hashMap.put("child_id", "");
        hashMap.put("key", "");
        hashMap.put("value", "");
        hashMap.put("qty", quantity);
        // version holds the Base64 form of AppVersionInfo.buildVersionInfo for this activity.
        hashMap.put("version", base64Version);
        // Every path through the callbacks below dismisses this dialog, except when the fragment
        // is detached in onFailure or the response body does not parse.
        loadingDialog.show();
        Call<JsonObject> add_to_wishListCall = RetrofitClient
                .getClient()
                .create(ApiService.class)
                .addItemToWishlist(hashMap);


        Logger.log(add_to_wishListCall.request().url().toString());

        add_to_wishListCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The loading dialog closes before parsing, so a parse error leaves the wishlist
                // dialog open with no spinner.
                if (response.isSuccessful()) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    loadingDialog.dismiss();

                    try {
                        // Update Google Analytics
                        trackAddToWishlistEvent();

                        // The Gson JsonObject is turned back into text and parsed by org.json; a
                        // missing "status" or "message" throws and is caught below.
                        String jsonWishlist = gson.toJson(response.body());

                        JSONObject jsonObject = new JSONObject(jsonWishlist);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equals("1")) {
                            if (wishlistId.equals("0")) {
                                wishlistName = getString(R.string.main);
                            }
                            // Html.fromHtml renders markup in the text, so an entity such as
                            // "&amp;" in a product name shows as "&".
                            String addToWishList = Objects.requireNonNull(getActivity()).getResources().getString(R.string.product) + " " + productName + " " + getActivity().getResources().getString(R.string.has_been_added_to_wishlist)+" '" + wishlistName + "'";

                            // The text goes through Html.fromHtml, so any markup in productName or
                            // wishlistName is rendered, not shown as typed.
                            Toast.makeText(getActivity(), Html.fromHtml(addToWishList), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        }
                        // Runs for both statuses, so a status other than "1" still closes the
                        // dialog after its message.
                        Objects.requireNonNull(getDialog()).dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Nothing is touched after the fragment leaves its activity, and a cancelled call
                // gets no toast.
                if (isAdded()) {
                    loadingDialog.dismiss();
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Sends every cart item at once; productNames is the ArrayList text of the item JSON strings.
     */
    private void addAllItemsToWishlist(String productNames) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();

        if (sessionManager.getStoreId() != null && !TextUtils.isEmpty(sessionManager.getStoreId())) {
            hashMap.put("store", sessionManager.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "addallitemstowishlist");
        hashMap.put("customer_id", sessionManager.getUserId());
        hashMap.put("mwishlist_id", wishlistId);
        hashMap.put("mwishlist_name", wishlistName);

        // ArrayList.toString wraps items in brackets and joins them with ", ", so two items become
        // "[{...}, {...}]", and that whole text is Base64 encoded as pid.
        hashMap.put("pid", Base64Helper.encodeBase64(productNames));
        loadingDialog.show();
        Call<JsonObject> add_to_wishListCall = RetrofitClient
                .getClient()
                .create(ApiService.class)
                .addAllItemsToWishlist(hashMap);

        Logger.log(add_to_wishListCall.request().url().toString());

        add_to_wishListCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        // String.valueOf turns a null body into "null", which fails to parse and
                        // ends in the catch.
                        JSONObject jsonResponse = new JSONObject(String.valueOf(response.body()));
                        String status = jsonResponse.getString("status");
                        if (status.equals("1")) {

                            String addToWishList = Objects.requireNonNull(getActivity()).getResources().getString(R.string.products_added_to_wishlist) + " " + wishlistName;

                            Toast.makeText(getActivity(), addToWishList, Toast.LENGTH_SHORT).show();
                            // The dialog closes only on status "1"; otherwise it stays open so
                            // another list can be picked.
                            Objects.requireNonNull(getDialog()).dismiss();
                        } else {
                            Toast.makeText(getActivity(), jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The loading dialog is closed after parsing, whether it succeeded, failed or
                    // threw.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (isAdded()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (!call.isCanceled()) {

                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Returns the JSON text of one cart item for selectedProductNames.
     */
    private String cartItemToJsonString(CartItem item) {
        JSONObject parent = new JSONObject();
        JSONObject cartItem = cartItemToJson(item);
        return cartItem.toString();
    }

    /**
     * Every value is a String, so quantity 2 becomes "2"; a null or empty attribute id or selected
     * value becomes "" under key or value. HashMap sets no key order in the result.
     */
    private JSONObject cartItemToJson(CartItem item) {
        java.util.Map<String, String> map = new HashMap<>();
        map.put("quantity", String.valueOf(item.getQuantity()));
        map.put("sku", item.getSku());
        if (item.getProductAttributeId() != null && !item.getProductAttributeId().equals("")) {
            map.put("key", item.getProductAttributeId());
        } else {
            map.put("key", "");
        }
        if (item.getSelectedValue() != null && !item.getSelectedValue().equals("")) {
            map.put("value", item.getSelectedValue());
        } else {
            map.put("value", "");
        }
        map.put("type", item.getType());
        map.put("id", item.getId());
        return new JSONObject(map);
    }

    /**
     * Called only on a successful single-product response; the cart-items path sends no event.
     */
    private void trackAddToWishlistEvent() {
        // Sends the add-to-wishlist event to Google Analytics
        AppController.getInstance().getTracker().send((new com.google.android.gms.analytics.HitBuilders.EventBuilder()).setCategory("UiAction").setAction("ButtonPressed").setLabel("Add to wishlist").build());
    }
}
