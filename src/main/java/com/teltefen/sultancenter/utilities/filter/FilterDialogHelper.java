/*
 * Builds and shows a two-pane filter dialog for a product list, then turns the user's choice into
 * a new product list request. show fills the left list with filter keys and the right list with
 * the options that filterOptionsMap holds under the first key's group key; selectFilterType later
 * swaps the right list for another key. On Apply, the keys of the checked options are joined into
 * a comma list, and request parameters, a request body and two endpoint names are built for one of
 * three modes: frequently bought, category products or keyword search. A new ProductListFragment
 * carrying them is then handed to FragmentNavigator for the content frame. Sort values, the
 * category or search text and the chosen filter are shared through the FilterState singleton, and
 * show must run before selectFilterType, because show sets the activity, option map and option
 * list that selectFilterType uses.
 */
package com.teltefen.sultancenter.utilities.filter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.filter.FilterKeyAdapter;
import com.teltefen.sultancenter.adapter.filter.FilterOptionAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.custom_library_fragment_tx_lib.FragmentNavigator;
import com.teltefen.sultancenter.data_model.option.OptionItem;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.fragment.productlist.ProductListFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterDialogHelper {
    /**
     * Created eagerly and reused: every show call overwrites the per-dialog fields below, so only
     * the most recently shown dialog's state is held.
     */
    private final static FilterDialogHelper INSTANCE = new FilterDialogHelper();

    /**
     * Starts as the fragment that opened the dialog, which Reset calls into; Apply replaces it
     * with the newly built list fragment.
     */
    private ProductListFragment fragment;

    private Dialog dialog;
    /**
     * Option lists keyed by FilterOption.getGroupKey(); looked up once for the first key in show
     * and again on each selectFilterType.
     */
    private HashMap<String, ArrayList<OptionItem>> filterOptionsMap;
    private ListView optionList;
    private Typeface semiboldTypeface;
    private Typeface regularTypeface;
    private String storeId;
    private String customerId;
    /**
     * Set to "KWD" on every show and sent as the currency in both category and search requests.
     */
    private String currency;

    /**
     * Name of the filter key currently shown, sent as filter_type or filterType and mirrored into
     * FilterState.selectedFilterType.
     */
    private String filterType;
    private Activity activity;
    /**
     * The list Apply scans for checked items. After show it holds the first key's options; later
     * it holds whatever setSelectedItems last passed in. selectFilterType does not change it.
     */
    private ArrayList<OptionItem> selectedItems;
    /**
     * Endpoint and subEndpoint are set only on Apply and are passed with the two maps to the new
     * ProductListFragment.
     */
    private String endpoint;
    private String subEndpoint;
    // true for "product list by category", false for "search product by keyword";
    // selects which request is built
    private boolean isProductFilter;

    /**
     * Rebuilt by each show and cleared and refilled by Apply, so values from an earlier Apply are
     * not carried into the next request.
     */
    private LinkedHashMap<String, String> requestParams = null;
    private LinkedHashMap<String, String> requestBody = null;

    // "Frequently Bought" filter
    private boolean isFrequentlyBought = false;

    private AppPreferences session;

    private FilterDialogHelper() {
        this.dialog = null;
    }

    public static FilterDialogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Preconditions: activity must be an AppCompatActivity, since showFragment casts it. When keys
     * and filterOptionsMap are both non-null, keys must hold at least one entry, because the first
     * one is selected at once.
     */
    public void show(final Activity activity, boolean isProductFilter, boolean frequentlyBought,
                     ArrayList<FilterOption> keys, HashMap<String, ArrayList<OptionItem>> filterOptionsMap,
                     final ProductListFragment fragment) {
        this.selectedItems = new ArrayList<OptionItem>();
        this.filterOptionsMap = filterOptionsMap;
        this.activity = activity;
        this.isProductFilter = isProductFilter;
        this.isFrequentlyBought = frequentlyBought;
        session = new AppPreferences(activity);
        // Falls back to store "1" when no store id is saved; buildFilterJson and buildCustomerJson
        // use the same fallback.
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            storeId = session.getStoreId();
        } else {
            storeId = "1";
        }
        currency = "KWD";
        requestParams = new LinkedHashMap<>();
        requestBody = new LinkedHashMap<>();
        this.fragment = fragment;
        this.dialog = new Dialog(activity, R.style.DialogAnimationFilterProducts);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        semiboldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        this.dialog.setContentView(R.layout.dialog_filter_products);

        String language = session.getLanguage();
        // Guests send an empty customer id rather than omitting the field.
        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            customerId  = session.getUserId();
        } else {
            customerId = "";
        }

        // Only "en" and "ar" set a direction; any other language keeps the window's default layout
        // direction.
        if (language != null && !TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (language.equals("ar")) {
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        ListView filterKeyList = this.dialog.findViewById(R.id.listViewFilerKey);
        final TextView filterLabel = this.dialog.findViewById(R.id.txtvFilter);
        final RelativeLayout filterOptionList = this.dialog.findViewById(R.id.rlShowFilterOption);
        final TextView filterSelectLabel = this.dialog.findViewById(R.id.txtvSelect);
        final TextView btnReset = this.dialog.findViewById(R.id.btnRest);
        TextView btnApply = this.dialog.findViewById(R.id.btn_filter_apply);
        ImageView imgBack = this.dialog.findViewById(R.id.imgback);
        TextView txtvNoFilterAvailable = this.dialog.findViewById(R.id.txtVNofilterAvaiblable);

        if (session.getLanguage().equals("ar")) {
            imgBack.setImageResource(R.drawable.back_menu_rtl);
        }

        btnApply.setTypeface(semiboldTypeface);
        btnReset.setTypeface(semiboldTypeface);
        txtvNoFilterAvailable.setTypeface(semiboldTypeface);
        filterLabel.setTypeface(regularTypeface);
        filterSelectLabel.setTypeface(regularTypeface);

        optionList = this.dialog.findViewById(R.id.listViewOptionItem);
        LinearLayout llCloseWindow = this.dialog.findViewById(R.id.llCloseWindow);

        // With no keys or no option map, the dialog shows only the no-filter message and hides
        // Apply, so no request can be built; close and Reset stay clickable.
        if (keys == null || filterOptionsMap == null) {
            btnApply.setVisibility(View.GONE);
            btnApply.setVisibility(View.GONE);
            filterOptionList.setVisibility(View.GONE);
            txtvNoFilterAvailable.setVisibility(View.VISIBLE);
        } else {
            txtvNoFilterAvailable.setVisibility(View.GONE);
            filterOptionList.setVisibility(View.VISIBLE);
            populateFilterTypes(activity, filterKeyList, keys);
            // The first key is preselected: its name becomes the filter type, and its options fill
            // the right list and become the list Apply scans.
            this.filterType = keys.get(0).getName();
            FilterState.getInstance().selectedFilterType = filterType;
            this.selectedItems = filterOptionsMap.get(keys.get(0).getGroupKey());
            populateOptions(activity, optionList, this.selectedItems);
        }

        llCloseWindow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Closing only cancels the dialog; no FilterState value or request changes.
                dialog.cancel();
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Apply always closes the dialog, even when nothing is checked and no request
                // follows.
                dialog.cancel();
                // The field is read at click time, so a list passed in later through
                // setSelectedItems is the one scanned. The result overwrites
                // FilterState.selectedIds, which becomes "" when nothing is checked.
                String ids = collectSelectedIds(FilterDialogHelper.this.selectedItems);
                FilterState.getInstance().selectedIds = ids;
                Bundle bundle = new Bundle();

                // Nothing is requested when no option is checked.
                if (ids != null && !ids.equalsIgnoreCase("")) {
                    // Frequently bought is tested first, so it wins even when isProductFilter is
                    // also true.
                    if (isFrequentlyBought) {
                        requestParams = new LinkedHashMap<>();
                        requestParams.clear();
                        // In this mode each map carries one reqData entry holding a JSON string.
                        // The filtered products request gets filter, sort and paging fields; the
                        // filter list request gets only customer and store.
                        requestParams.put("reqData", buildFilterJson(ids));
                        requestBody = new LinkedHashMap<>();
                        requestBody.clear();
                        requestBody.put("reqData", buildCustomerJson());
                        endpoint = "GetFrequentlyBoughtFilteredProducts";
                        subEndpoint = "GetFrequentlyBoughtFilterList";
                        bundle.putString("KEY_CATEGORY_ID", ids);
                    } else if (isProductFilter) {
                        // Sort values and the category id are read from FilterState, whose
                        // defaults are "position" and "asc".
                        String sortType = FilterState.getInstance().sortBy;
                        String sortOrder = FilterState.getInstance().sortOrder;
                        String categoryOrQuery = FilterState.getInstance().categoryOrQuery;

                        requestParams.clear();
                        requestParams.put("store", storeId);
                        requestParams.put("currency", currency);
                        requestParams.put("sortType", sortType);
                        requestParams.put("sortorder", sortOrder);
                        requestParams.put("customer_id", customerId);
                        requestParams.put("categoryid", categoryOrQuery);
                        requestParams.put("filter_type", filterType);
                        requestParams.put("attribute_id", ids);
                        // Every filter request starts again from the first page of 24 items.
                        requestParams.put("pagesize", "24");
                        requestParams.put("currentpage", "1");
                        requestParams.put("version", "1");
                        // A saved substore id is sent only for guests; logged-in users, and guests
                        // without one, send an empty substore_id. Example: a logged-in user with
                        // substore "3" saved sends "".
                        if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                            requestParams.put("substore_id", session.getSubstoreId());
                        } else {
                            requestParams.put("substore_id","");
                        }
                        // The body for the filter list repeats the store, filter and customer
                        // fields, without sort or paging.
                        requestBody.clear();
                        requestBody.put("store", storeId);
                        requestBody.put("currency", currency);
                        requestBody.put("cat_id", categoryOrQuery);
                        requestBody.put("filter_type", filterType);
                        requestBody.put("attribute_id", ids);
                        requestBody.put("customer_id", customerId);
                        if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                            requestBody.put("substore_id", session.getSubstoreId());
                        } else {
                            requestBody.put("substore_id","");
                        }
                        endpoint = "filtercollection";
                        subEndpoint  = "productfilters";
                        bundle.putString("KEY_CATEGORY_ID", ids);

                    } else if (!isProductFilter) {
                        String sortType = FilterState.getInstance().sortBy;
                        String sortOrder = FilterState.getInstance().sortOrder;
                        String categoryOrQuery = FilterState.getInstance().categoryOrQuery;

                        requestParams.clear();
                        requestBody.clear();
                        requestParams.put("store", storeId);
                        requestParams.put("currency", currency);
                        requestParams.put("search_data", categoryOrQuery);
                        requestParams.put("sortType", sortType);
                        requestParams.put("sortorder", sortOrder);
                        requestParams.put("filter_type", filterType);
                        requestParams.put("attribute_id", ids);
                        requestParams.put("customer_id", customerId);
                        requestParams.put("pagesize", "24");
                        requestParams.put("currentpage", "1");
                        requestParams.put("version", "1");
                        if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                            requestParams.put("substore_id", session.getSubstoreId());
                        } else {
                            requestParams.put("substore_id","");
                        }

                        requestBody.put("store", storeId);
                        requestBody.put("currency", currency);
                        requestBody.put("search_data", categoryOrQuery);
                        requestBody.put("filter_type", filterType);
                        requestBody.put("attribute_id", ids);
                        requestBody.put("customer_id", customerId);
                        if (!session.isLoggedIn() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                            requestBody.put("substore_id", session.getSubstoreId());
                        } else {
                            requestBody.put("substore_id","");
                        }

                        subEndpoint  = "searchfilters";
                        endpoint = "search";
                        // Search results receive the ids under KEY_SEARCH; the other two modes use
                        // KEY_CATEGORY_ID.
                        bundle.putString("KEY_SEARCH", ids);
                    }

                    // Set before the fragment is built, so FilterState reports an active filter
                    // from then on.
                    FilterState.getInstance().filterApplied = true;
                    // The frequently bought case uses the constructor with an extra empty-string
                    // argument and passes true as its first argument; the other cases pass
                    // isProductFilter.
                    if (isFrequentlyBought) {
                        FilterDialogHelper.this.fragment = new ProductListFragment(isFrequentlyBought, endpoint, subEndpoint, requestParams, requestBody, "");
                    } else {
                        FilterDialogHelper.this.fragment = new ProductListFragment(isProductFilter, endpoint, subEndpoint, requestParams, requestBody);
                    }

                    FilterDialogHelper.this.fragment.setArguments(bundle);
                    showFragment(FilterDialogHelper.this.fragment, FilterDialogHelper.this.fragment.getClass().getSimpleName());
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset does not uncheck options here. It hands over to the fragment that opened
                // the dialog, calling loadFrequentlyBought or applyFilter with the current mode,
                // and then closes the dialog.
                if (isFrequentlyBought) {
                    fragment.loadFrequentlyBought();
                    dialog.cancel();
                } else {
                    fragment.applyFilter(isProductFilter);
                    dialog.cancel();
                }
            }
        });
        this.dialog.show();

        filterKeyList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        optionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Joins the keys of checked items in list order with commas and no spaces. Example: keys 5
     * (checked), 7 (unchecked) and 9 (checked) give "5,9", and no checked item gives "". Each
     * checked item overwrites FilterState.selectedNames, so it ends with the label of the last
     * one.
     */
    private String collectSelectedIds(ArrayList<OptionItem> list) {
        String ids = "";
        boolean first = true;
        for (int i = 0; i < list.size(); i++) {
            OptionItem item = list.get(i);

            if (item.isChecked()) {
                FilterState.getInstance().selectedNames = item.getLabel();
                if (first) {
                    ids += item.getKey();
                    first = false;
                } else {
                    ids += "," + item.getKey();
                }
            }
        }

        return ids;
    }

    /**
     * A new adapter, given the singleton, is built on every call and replaces whatever the list
     * showed before.
     */
    private void populateOptions(Activity activity,ListView list, ArrayList<OptionItem> options) {
        FilterOptionAdapter adapter = new FilterOptionAdapter(activity, options, FilterDialogHelper.getInstance());
        list.setAdapter(adapter);
    }

    private void populateFilterTypes(Activity activity,ListView list, ArrayList<FilterOption> options) {

        FilterKeyAdapter adapter = new FilterKeyAdapter(activity, options, FilterDialogHelper.getInstance());
        list.setAdapter(adapter);
    }

    /**
     * Switches keys after show: updates the filter type here and in FilterState, and shows the
     * options stored under the key's group key, using the activity and option list that show
     * saved.
     */
    public void selectFilterType(FilterOption filterOption) {
        this.filterType = filterOption.getName();
        FilterState.getInstance().selectedFilterType = filterType;
        ArrayList<OptionItem> optionItems = this.filterOptionsMap.get(filterOption.getGroupKey());
        populateOptions(this.activity, optionList, optionItems);

    }
    /**
     * Replaces the list Apply scans for checked items; pass the list whose check marks should be
     * applied.
     */
    public void setSelectedItems(ArrayList<OptionItem> selectedItem) {
        this.selectedItems = selectedItem;
    }

    /**
     * Builds a transaction on the activity's support fragment manager and lets FragmentNavigator
     * commit the new fragment into R.id.content_frame, with a fresh HomeFragment as its other
     * fragment argument.
     */
    private void showFragment(BaseFragment fragment, String tag) {

        // Getting reference to the FragmentManager
        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        HomeFragment fragment2 = new HomeFragment();
        FragmentNavigator nav = new FragmentNavigator(activity, transaction, fragment2, fragment, R.id.content_frame);
        nav.setTransitionType(7);
        nav.commit();
    }

    /**
     * Serialises the frequently bought filter request. It holds customer and store with the same
     * fallbacks as show ("" and "1"), the filter type, the comma-joined ids as attributeId, the
     * FilterState sort values, and page 1 of 24. A JSONException is printed, and the fields added
     * before it are still returned.
     */
    private String buildFilterJson(String categoryId) {
        JSONObject requestJsonPayload = new JSONObject();
        try {
            if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                requestJsonPayload.put("customerId", session.getUserId());
            } else {
                requestJsonPayload.put("customerId", "");
            }
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                requestJsonPayload.put("storeId", session.getStoreId());
            } else {
                requestJsonPayload.put("storeId", "1");
            }
            requestJsonPayload.put("filterType", filterType);
            requestJsonPayload.put("attributeId", categoryId);
            requestJsonPayload.put("sortorder", FilterState.getInstance().sortOrder);
            requestJsonPayload.put("sortType", FilterState.getInstance().sortBy);
            requestJsonPayload.put("pageSize", "24");
            requestJsonPayload.put("pageNo", "1");
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return requestJsonPayload.toString();
    }

    /**
     * Holds only the customer and store fields of buildFilterJson, with the same fallbacks, for
     * the frequently bought filter list request.
     */
    private String buildCustomerJson() {
        JSONObject requestJsonPayload = new JSONObject();
        try {
            if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                requestJsonPayload.put("customerId", session.getUserId());
            } else {
                requestJsonPayload.put("customerId", "");
            }
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                requestJsonPayload.put("storeId", session.getStoreId());
            } else {
                requestJsonPayload.put("storeId", "1");
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return requestJsonPayload.toString();
    }
}
