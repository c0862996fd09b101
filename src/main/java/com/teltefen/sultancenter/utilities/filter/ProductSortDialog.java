/*
 * Shows a modal sort dialog over a product list. When the user picks a sort option, it records the
 * choice in the shared FilterState singleton, rebuilds the request and filter parameter maps, and
 * swaps in a fresh ProductListFragment. showSortDialog must run first, because it sets the
 * isCategoryView and isFrequentlyBought flags and the customerId that loadProducts reads when a
 * click listener fires. loadProducts chooses one of five request shapes: frequently bought,
 * category with or without a filter, and search with or without a filter. The choice depends on
 * those flags and FilterState.filterApplied, and showFragment then hands the maps to the new
 * fragment.
 */
package com.teltefen.sultancenter.utilities.filter;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.custom_library_fragment_tx_lib.FragmentNavigator;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.fragment.productlist.ProductListFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can show the dialog many times; each call to showSortDialog builds a new Dialog but
 * reuses the same parameter maps, session and fixed store, currency and page values.
 */
public class ProductSortDialog {

    /**
     * Resolved once in the constructor, so the category and search branches keep this value even
     * if the session store changes later, while the frequently bought branch reads the session on
     * every call.
     */
    private final String storeId;
    /**
     * Fixed currency code sent with every category and search request and filter request.
     */
    private final String currency;
    /**
     * Category requests always ask for page "1"; no code here advances it.
     */
    private final String currentPage;
    /**
     * Page size for category requests; the frequently bought request writes its own literal "24"
     * instead of reading this field.
     */
    private final String pageSize;
    /**
     * Endpoint name for the filter list, chosen by loadProducts alongside apiName and passed to
     * the fragment.
     */
    private String filterApi;
    /**
     * Parameters for the product list call; a LinkedHashMap keeps keys in the order they are put,
     * and every branch clears it before refilling.
     */
    private LinkedHashMap<String, String> requestParams;
    /**
     * Copied from the showSortDialog argument so the click listeners, which run later, can still
     * pick the right branch in loadProducts.
     */
    private boolean isCategoryView;
    /**
     * Holds the session user id, or an empty string for a guest, and is refreshed each time the
     * dialog is shown.
     */
    private String customerId;
    /**
     * Replaced on every showSortDialog call; the listeners cancel whichever dialog this field
     * holds when they fire.
     */
    private Dialog dialog;
    /**
     * Last chosen order ("asc" or "desc"); the same value is also copied into FilterState, which
     * is what loadProducts actually reads.
     */
    private String sortOrder = "";
    /**
     * Last chosen sort key such as "position", "name", "price", "relevance" or "offer_label".
     */
    private String sortType = "";
    private final AppCompatActivity activity;
    /**
     * Product endpoint name picked per branch in loadProducts.
     */
    private String apiName;
    /**
     * When true, loadProducts ignores isCategoryView and builds the JSON-wrapped frequently bought
     * request.
     */
    private boolean isFrequentlyBought;
    /**
     * Parameters for the filter list call, rebuilt in step with requestParams.
     */
    private LinkedHashMap<String, String> filterParams;
    /**
     * Source of user id, store id, substore id, language and login state.
     */
    private final AppPreferences session;

    /**
     * The null assignments are immediately replaced by fresh maps, so both maps are always
     * non-null after construction.
     */
    public ProductSortDialog(AppCompatActivity activity) {
        this.dialog = null;
        this.requestParams = null;
        this.filterParams = null;
        this.activity = activity;
        requestParams = new LinkedHashMap<>();
        filterParams = new LinkedHashMap<>();
        session = new AppPreferences(activity);
        // Falls back to store "1" when the session has no store id or an empty one.
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            storeId = session.getStoreId();
        } else {
            storeId = "1";
        }

        // These three values are constants for the lifetime of the object; category and search
        // requests therefore always start from page 1 with 24 items.
        currency = "KWD";
        currentPage = "1";
        pageSize = "24";
    }

    /**
     * Builds and shows a new dialog, restores the previously chosen option from FilterState, and
     * wires every option so that a click saves the choice, reloads products and closes the dialog.
     */
    public void showSortDialog(String title, boolean isCategoryView, final boolean isFrequentlyBought) {
        // Fonts are loaded from the app assets on each call, so these asset paths must exist in
        // the package.
        final Typeface semiBold = Typeface.createFromAsset(this.activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        Typeface regularFont = Typeface.createFromAsset(this.activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        this.dialog = new Dialog(this.activity);
        this.isCategoryView = isCategoryView;
        this.isFrequentlyBought = isFrequentlyBought;
        String language = session.getLanguage();

        // A guest or an empty user id becomes an empty customer_id in the later requests rather
        // than null.
        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            customerId = session.getUserId();
        } else {
            customerId = "";
        }
        // Window features must be requested before setContentView; calling them in the other order
        // makes Android throw.
        this.dialog.requestWindowFeature(1);
        this.dialog.getWindow().getAttributes().gravity = 17;

        this.dialog.setContentView(R.layout.dialog_to_sort_products);
        // Only "0" or "en" force left-to-right and "ar" forces right-to-left; any other or missing
        // language leaves the default direction.
        if (language != null && !TextUtils.isEmpty(language)) {
            if (language.equals("0") || language.equals("en")) {
                this.dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            } else if (language.equals("ar")) {
                this.dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            }
        }
        // The dialog has two option groups, and the branch below shows exactly one of them.
        final LinearLayout llLayout = this.dialog.findViewById(R.id.llLayout);
        final LinearLayout llLyoutPosition = this.dialog.findViewById(R.id.llLyoutPosition);
        this.dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        final CheckBox textAZ = this.dialog.findViewById(R.id.tvNameAZ);
        final CheckBox textZA = this.dialog.findViewById(R.id.tvNameZA);
        final CheckBox txtPriceLH = this.dialog.findViewById(R.id.txtPriceLH);
        final CheckBox txtPriceHL = this.dialog.findViewById(R.id.txtPriceHL);


        final CheckBox ascendingPosition = this.dialog.findViewById(R.id.ascendingPosition);
        final CheckBox decendingPosition = this.dialog.findViewById(R.id.decendingPosition);

        final CheckBox relivanceAsc = this.dialog.findViewById(R.id.relivanceAsc);
        final CheckBox relivanceDsc = this.dialog.findViewById(R.id.relivanceDsc);

        final CheckBox txtwithOffer = this.dialog.findViewById(R.id.txtwithOffer);
        final CheckBox txtwithoutOffer = this.dialog.findViewById(R.id.txtwithoutOffer);


        textAZ.setTypeface(semiBold);

        textZA.setTypeface(semiBold);

        txtPriceLH.setTypeface(semiBold);

        txtPriceHL.setTypeface(semiBold);

        ascendingPosition.setTypeface(semiBold);
        decendingPosition.setTypeface(semiBold);

        relivanceAsc.setTypeface(semiBold);
        relivanceDsc.setTypeface(semiBold);

        txtwithOffer.setTypeface(semiBold);
        txtwithoutOffer.setTypeface(semiBold);


        // Frequently bought and category screens show the llLyoutPosition group; plain search
        // screens show llLayout instead.
        if (isFrequentlyBought) {
            llLayout.setVisibility(View.GONE);
            llLyoutPosition.setVisibility(View.VISIBLE);

        } else {
            if (!isCategoryView) {
                llLayout.setVisibility(View.VISIBLE);
                llLyoutPosition.setVisibility(View.GONE);
            } else if (isCategoryView) {
                llLayout.setVisibility(View.GONE);
                llLyoutPosition.setVisibility(View.VISIBLE);

            }
        }


        // With no earlier choice, the default tick depends on the screen. Frequently bought and
        // category screens start on position ascending, and search starts on relevance ascending.
        if (FilterState.getInstance().sortCheckBox == null) {

            if (isFrequentlyBought) {
                ascendingPosition.setChecked(true);
            } else {
                if (!isCategoryView) {
                    relivanceAsc.setChecked(true);
                } else if (isCategoryView) {
                    ascendingPosition.setChecked(true);
                }

            }

        } else if (FilterState.getInstance().sortCheckBox.getId() == ascendingPosition.getId()) {
            ascendingPosition.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == decendingPosition.getId()) {
            decendingPosition.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == textAZ.getId()) {
            textAZ.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == textZA.getId()) {
            textZA.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == txtPriceLH.getId()) {
            txtPriceLH.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == txtPriceHL.getId()) {
            txtPriceHL.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == relivanceAsc.getId()) {
            relivanceAsc.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == relivanceDsc.getId()) {
            relivanceDsc.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == txtwithOffer.getId()) {
            txtwithOffer.setChecked(true);
        } else if (FilterState.getInstance().sortCheckBox.getId() == txtwithoutOffer.getId()) {
            txtwithoutOffer.setChecked(true);
        }

        // Back press can dismiss the dialog without a pick, and then FilterState and the product
        // list stay as they were.
        this.dialog.setCancelable(true);


        // Every option listener follows the same order. It writes FilterState first, because
        // loadProducts reads the sort from FilterState rather than from these fields, and only
        // then reloads and cancels the dialog.
        ascendingPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Position ascending: sortType "position", sortOrder "asc", and pageNumber 0 is
                // recorded for this option.
                sortOrder = "asc";
                sortType = "position";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 0;

                // Saving the clicked view lets the next showSortDialog call re-tick this option by
                // its id.
                FilterState.getInstance().sortCheckBox = (CheckBox) v;
                loadProducts();
                dialog.cancel();
            }
        });

        decendingPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // Position descending records pageNumber 1 in FilterState alongside sortType
                // "position" and sortOrder "desc".
                sortOrder = "desc";
                sortType = "position";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 1;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;
                loadProducts();
                dialog.cancel();
            }
        });

        /**
         * Text AZ Listiner
         */
        textAZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // Name A to Z sends sortType "name" with "asc" and records pageNumber 2.
                sortOrder = "asc";
                sortType = "name";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 2;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;
                loadProducts();
                dialog.cancel();
            }
        });

        /**
         * Text ZA
         */

        textZA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // Name Z to A sends sortType "name" with "desc" and records pageNumber 3.
                sortOrder = "desc";
                sortType = "name";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 3;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;

                loadProducts();
                dialog.cancel();
            }
        });

        /**
         * Price Low-HIGH
         */
        txtPriceLH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // Price low to high sends sortType "price" with "asc" and records pageNumber 4.
                sortOrder = "asc";
                sortType = "price";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 4;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;

                loadProducts();
                dialog.cancel();
            }
        });
        /**
         * Price HIGH-LOW
         */


        txtPriceHL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Price high to low sends sortType "price" with "desc" and records pageNumber 5.
                sortOrder = "desc";
                sortType = "price";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 5;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;

                loadProducts();
                dialog.cancel();
            }
        });


        /**
         * Relivance desc
         */
        relivanceDsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // Relevance descending sends sortType "relevance" with "desc"; FilterState gets
                // pageNumber 6.
                sortOrder = "desc";
                sortType = "relevance";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 6;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;

                loadProducts();
                dialog.cancel();
            }
        });

        /**
         * Relivance ASc
         */
        relivanceAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // Relevance ascending sends sortType "relevance" with "asc" and also writes
                // pageNumber 6, so only sortOrder and sortCheckBox tell the two relevance options
                // apart in FilterState.
                sortOrder = "asc";
                sortType = "relevance";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 6;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;

                loadProducts();
                dialog.cancel();
            }
        });


        /**
         * Offer Desc
         */

        txtwithOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // Offer sorting sends sortType "offer_label" with "desc" and records pageNumber 7.
                sortOrder = "desc";
                sortType = "offer_label";
                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 7;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;

                loadProducts();
                dialog.cancel();
            }
        });
        /**
         * Without offer (position ascending)
         */

        txtwithoutOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // This option sends the same sortType and sortOrder as position ascending. It
                // differs only in the pageNumber it records (8) and the checkbox saved for
                // re-ticking.
                sortOrder = "asc";
                sortType = "position";

                FilterState.getInstance().sortBy = sortType;
                FilterState.getInstance().sortOrder = sortOrder;
                FilterState.getInstance().pageNumber = 8;

                FilterState.getInstance().sortCheckBox = (CheckBox) v;

                loadProducts();
                dialog.cancel();
            }
        });

        // All listeners are attached before the dialog becomes visible, so no click can reach a
        // box without a handler.
        this.dialog.show();
    }

    /**
     * Builds the request and filter maps for the current screen kind from FilterState and the
     * flags saved by showSortDialog, then replaces the shown fragment. In every branch both maps
     * are cleared before refilling, so no key from an earlier call survives.
     */
    private void loadProducts() {
        // Sort and filter values come from the FilterState singleton, so they reflect whatever the
        // listeners, or other screens sharing that state, last wrote.
        String sort_type = FilterState.getInstance().sortBy;
        String sort_order = FilterState.getInstance().sortOrder;
        String filterType = FilterState.getInstance().selectedFilterType;
        String attributeId = FilterState.getInstance().selectedIds;

        // The frequently bought branch sends one map entry, "reqData", whose value is a JSON
        // string; user and store ids are read fresh from the session here rather than from the
        // cached fields.
        if (this.isFrequentlyBought) {
            this.requestParams.clear();
            JSONObject reqParams = new JSONObject();
            try {
                if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                    reqParams.put("customerId", session.getUserId());
                } else {
                    reqParams.put("customerId", "");
                }

                if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                    reqParams.put("storeId", session.getStoreId());
                } else {
                    reqParams.put("storeId", "1");
                }

                // filterType and attributeId may be null; JSONObject.put with a null value removes
                // the key instead of writing null, so such a request simply lacks that key.
                reqParams.put("filterType", filterType);
                reqParams.put("attributeId", attributeId);
                reqParams.put("sortorder", sort_order);
                reqParams.put("sortType", sort_type);
                // Page size and page number are fixed literals here, so every sort change restarts
                // at the first page of 24.
                reqParams.put("pageSize", "24");
                reqParams.put("pageNo", "1");


            } catch (JSONException e) {
                e.printStackTrace();
            }


            this.requestParams.put("reqData", reqParams.toString());
            this.filterParams.clear();
            // The filter list for frequently bought products needs only the customer and store
            // ids, built by customerStoreIds with the same fallbacks.
            this.filterParams.put("reqData", this.customerStoreIds());

            this.apiName = "GetFrequentlyBoughtFilteredProducts";
            this.filterApi = "GetFrequentlyBoughtFilterList";
            // This constructor takes an extra trailing empty string, unlike the five-argument one
            // used for category and search.
            ProductListFragment productListFragment = new ProductListFragment(this.isFrequentlyBought, this.apiName, this.filterApi, this.requestParams, this.filterParams, "");
            this.showFragment(productListFragment);

        } else {

            // For a category with no filter applied, the category itself acts as the filter:
            // filter_type is "category_id" and attribute_id is empty.
            if (this.isCategoryView && !FilterState.getInstance().filterApplied) {
                this.requestParams.clear();
                this.requestParams.put("store", this.storeId);
                this.requestParams.put("currency", this.currency);
                this.requestParams.put("sortType", sort_type);
                this.requestParams.put("sortorder", sort_order);
                this.requestParams.put("categoryid", FilterState.getInstance().categoryOrQuery);
                this.requestParams.put("filter_type", "category_id");
                this.requestParams.put("attribute_id", "");
                this.requestParams.put("currentpage", this.currentPage);
                this.requestParams.put("pagesize", this.pageSize);
                this.requestParams.put("customer_id", this.customerId);
                this.requestParams.put("version", "1");
                // Only guests send their substore id; a logged-in user, or a guest without one,
                // sends an empty substore_id.
                if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                    this.requestParams.put("substore_id", session.getSubstoreId());
                } else {
                    this.requestParams.put("substore_id", "");
                }
                // The filter request mirrors the product request but names the category "cat_id"
                // and carries no sort or paging keys.
                this.filterParams.clear();
                this.filterParams.put("store", this.storeId);
                this.filterParams.put("currency", this.currency);
                this.filterParams.put("cat_id", FilterState.getInstance().categoryOrQuery);
                this.filterParams.put("filter_type", "category_id");
                this.filterParams.put("attribute_id", "");
                this.filterParams.put("customer_id", this.customerId);
                if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                    this.filterParams.put("substore_id", session.getSubstoreId());
                } else {
                    this.filterParams.put("substore_id", "");
                }
                // Unfiltered category listing uses the "products" endpoint and "productfilters"
                // for its filter list.
                this.apiName = "products";
                this.filterApi = "productfilters";
            } else
                // To handle category and filter jist
                if (this.isCategoryView && FilterState.getInstance().filterApplied) {
                    // Only when both values are null does it fall back to the category filter; if
                    // just one is null, that null goes into the maps as is.
                    if (filterType == null & attributeId == null) {
                        filterType = "category_id";
                        attributeId = "";
                    }
                    this.requestParams.clear();
                    this.requestParams.put("store", this.storeId);
                    this.requestParams.put("currency", this.currency);
                    this.requestParams.put("sortType", sort_type);
                    this.requestParams.put("sortorder", sort_order);
                    this.requestParams.put("categoryid", FilterState.getInstance().categoryOrQuery);
                    this.requestParams.put("filter_type", filterType);
                    this.requestParams.put("attribute_id", attributeId);
                    this.requestParams.put("currentpage", this.currentPage);
                    this.requestParams.put("pagesize", this.pageSize);
                    this.requestParams.put("customer_id", this.customerId);
                    this.requestParams.put("version", "1");
                    if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                        this.requestParams.put("substore_id", session.getSubstoreId());
                    } else {
                        this.requestParams.put("substore_id", "");
                    }
                    this.filterParams.clear();
                    this.filterParams.put("store", this.storeId);
                    this.filterParams.put("currency", this.currency);
                    this.filterParams.put("cat_id", FilterState.getInstance().categoryOrQuery);
                    this.filterParams.put("filter_type", filterType);
                    this.filterParams.put("attribute_id", attributeId);
                    this.filterParams.put("customer_id", this.customerId);
                    if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                        this.filterParams.put("substore_id", session.getSubstoreId());
                    } else {
                        this.filterParams.put("substore_id", "");
                    }
                    // A filtered category switches the product endpoint to "filtercollection" but
                    // keeps "productfilters" for the filter list.
                    this.apiName = "filtercollection";
                    this.filterApi = "productfilters";
                } else
                    /**
                     * This Block of code only for Search list without Filter Nothing Appplied
                     */
                    if (!this.isCategoryView && !FilterState.getInstance().filterApplied) {
                        // For search, categoryOrQuery holds the query text under "search_data";
                        // these requests carry no currentpage or pagesize keys.
                        this.requestParams.clear();
                        this.requestParams.put("store", this.storeId);
                        this.requestParams.put("currency", this.currency);
                        this.requestParams.put("search_data", FilterState.getInstance().categoryOrQuery);
                        this.requestParams.put("sortType", sort_type);
                        this.requestParams.put("sortorder", sort_order);
                        this.requestParams.put("filter_type", "");
                        this.requestParams.put("attribute_id", "");
                        this.requestParams.put("customer_id", this.customerId);
                        this.requestParams.put("version", "1");
                        if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                            this.requestParams.put("substore_id", session.getSubstoreId());
                        } else {
                            this.requestParams.put("substore_id", "");
                        }
                        this.filterParams.clear();
                        this.filterParams.put("store", this.storeId);
                        this.filterParams.put("currency", this.currency);
                        this.filterParams.put("search_data", FilterState.getInstance().categoryOrQuery);
                        this.filterParams.put("filter_type", "");
                        this.filterParams.put("attribute_id", "");
                        this.filterParams.put("customer_id", this.customerId);
                        if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                            this.filterParams.put("substore_id", session.getSubstoreId());
                        } else {
                            this.filterParams.put("substore_id", "");
                        }
                        // Search uses the same endpoint pair whether or not a filter is applied;
                        // only filter_type and attribute_id differ.
                        this.apiName = "search";
                        this.filterApi = "searchfilters";
                    } else
                        /**
                         * THis only for Search Screen Only
                         */
                        if (!this.isCategoryView && FilterState.getInstance().filterApplied) {
                            String selectedFilter = "";
                            // If both values are null, filter_type and attribute_id are sent as
                            // "". Otherwise attribute_id carries the selected ids. For example,
                            // null and null yield "" and "", while any non-null pair sends
                            // attributeId through selectedFilter.
                            if (filterType == null & attributeId == null) {
                                filterType = "";
                            } else {
                                selectedFilter = attributeId;
                            }
                            this.requestParams.clear();
                            this.requestParams.put("store", this.storeId);
                            this.requestParams.put("currency", this.currency);
                            this.requestParams.put("search_data", FilterState.getInstance().categoryOrQuery);
                            this.requestParams.put("sortType", sort_type);
                            this.requestParams.put("sortorder", sort_order);
                            this.requestParams.put("filter_type", filterType);
                            this.requestParams.put("attribute_id", selectedFilter);
                            this.requestParams.put("customer_id", this.customerId);
                            this.requestParams.put("version", "1");
                            if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                                this.requestParams.put("substore_id", session.getSubstoreId());
                            } else {
                                this.requestParams.put("substore_id", "");
                            }
                            this.filterParams.clear();
                            this.filterParams.put("store", this.storeId);
                            this.filterParams.put("currency", this.currency);
                            this.filterParams.put("search_data", FilterState.getInstance().categoryOrQuery);
                            this.filterParams.put("filter_type", filterType);
                            this.filterParams.put("attribute_id", selectedFilter);
                            this.filterParams.put("customer_id", this.customerId);
                            if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                                this.filterParams.put("substore_id", session.getSubstoreId());
                            } else {
                                this.filterParams.put("substore_id", "");
                            }
                            this.apiName = "search";
                            this.filterApi = "searchfilters";
                        }
            // The category and search branches pass isCategoryView as the first argument, whereas
            // the frequently bought branch passes isFrequentlyBought.
            ProductListFragment productListFragment = new ProductListFragment(this.isCategoryView, this.apiName, this.filterApi, this.requestParams, this.filterParams);
            this.showFragment(productListFragment);

        }
    }

    /**
     * Commits a new transaction that puts the product list fragment into content_frame, with a
     * fresh HomeFragment also handed to the navigator; each sort choice therefore creates new
     * fragment instances.
     */
    private void showFragment(final ProductListFragment productListFragment) {
        final FragmentManager fm = this.activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        final FragmentNavigator ft = new FragmentNavigator(this.activity, transaction, new HomeFragment(), productListFragment, R.id.content_frame);
        ft.setTransitionType(7);
        ft.commit();
    }

    /**
     * Builds the JSON string for the frequently bought filter list. A guest with no stored store
     * gets an empty customerId and storeId "1".
     */
    private String customerStoreIds() {
        JSONObject reqParams = new JSONObject();
        try {
            if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                reqParams.put("customerId", session.getUserId());
            } else {
                reqParams.put("customerId", "");
            }

            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                reqParams.put("storeId", session.getStoreId());
            } else {
                reqParams.put("storeId", "1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reqParams.toString();
    }

}
