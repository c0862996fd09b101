/*
 * Turns a CategoryListResponse given to the constructor into a vertical stack of sections. Each
 * section has a title, left and right arrows, a horizontal product RecyclerView, a "view all"
 * button, and a message for entries without products. Product taps open ProductDetailFragment. The
 * add-to-cart action opens a wishlist dialog when the user is logged in and the login screen
 * otherwise. "View all" resets the shared FilterState singleton to the section title and hands two
 * ordered parameter maps to ProductListFragment. The whole view is built once and cached in
 * rootView, and the header and back icon are driven through MainActivity's static fields.
 */
package com.teltefen.sultancenter.fragment.multisearch_fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.LoginActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.product4.ProductAdapter;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.category2.CategoryListResponse;
import com.teltefen.sultancenter.data_model.product2.ProductItem;
import com.teltefen.sultancenter.fragment.product.ProductDetailFragment;
import com.teltefen.sultancenter.fragment.productlist.ProductListFragment;
import com.teltefen.sultancenter.fragment.wishlist.AddToWishlistFragment;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.filter.FilterState;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class MultiSearchFragment extends BaseFragment {

    /**
     * Set by search to the fixed sort values and copied into the request map; nothing else in this
     * class reads them.
     */
    private String sortType;
    private String sortOrder;

    private AppPreferences prefs;
    private Dialog progressDialog;
    private LinearLayout mainLayout;
    private LayoutInflater inflater;
    private String searchType;
    private String filtersEndpoint;
    /**
     * Inserted into the added-to-cart toast; this class never assigns it, so the message gets
     * whatever value it holds.
     */
    private String addedProductName;
    private View rootView;

    /**
     * Handles an add-to-cart reply. It converts the Gson JsonObject to org.json so fields can be
     * read by name, then shows a toast, updates MainActivity's cart badge and stores a returned
     * quote id.
     */
    private final AddToCartApi.ResponseCallback addToCartCallback = new AddToCartApi.ResponseCallback() {
        @Override
        public void onSuccess(JsonObject response) {
            Gson gson = new Gson();
            // Dismissed before parsing so the progress dialog closes even when a later read
            // throws.
            progressDialog.dismiss();
            try {
                String json = gson.toJson(response);
                JSONObject object = new JSONObject(json);
                // getString throws when "status" is absent; the catch below then skips the toast,
                // the badge and the quote id together.
                if (object.getString("status").equalsIgnoreCase("1")) {
                    String message = String.format(Objects.requireNonNull(getActivity()).getResources()
                            .getString(R.string.added_to_cart), addedProductName);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // A non-numeric cartCount throws NumberFormatException, which the same catch
                // absorbs. For example, "3" shows the badge with text 3, and "0" hides it.
                if (Integer.parseInt(object.getString("cartCount")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(object.getString("cartCount"))));
                    MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                } else {
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }
                // The quote id is stored only when the key exists and its value is non-empty, so
                // an earlier stored id is not overwritten with a blank.
                if (object.has("quote_id") && object.getString("quote_id") != null
                        && !TextUtils.isEmpty(object.getString("quote_id"))) {
                    prefs.setQuoteId(object.getString("quote_id"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            // The error text from the API is shown as-is after a fixed prefix.
            Toast.makeText(getActivity(), "Add to cart Error:- " + error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    };

    /**
     * Stays null when the no-argument constructor is used; buildSections then adds no sections.
     */
    private CategoryListResponse searchResult;

    public MultiSearchFragment(){

    }
    /**
     * Takes the search result that buildSections renders; it is held only in this field, not in
     * the arguments bundle.
     */
    public MultiSearchFragment(CategoryListResponse searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup outerParent,
            Bundle savedInstanceState
    ) {
        MainActivity.updateToolbar();
        // The first call inflates and builds all sections. Later calls, such as returning from the
        // back stack, reuse the cached view instead of rebuilding and appending the sections
        // again.
        if(rootView == null){
            MainActivity.isHomeScreen = false;
            rootView = inflater.inflate(R.layout.fragment_multisearch_product_list, outerParent, false);
            KeyboardUtils.hideKeyboard(getActivity(), rootView);
            MainActivity.backIcon.setVisibility(View.VISIBLE);
            MainActivity.headerLayout.setVisibility(View.VISIBLE);
            MainActivity.updateToolbar();
            // Must run before buildSections, because the section loop and its listeners read
            // prefs.
            initServices();
            buildSections(rootView);
        }

        return rootView;
    }

    private void initServices() {
        ProgressDialogFactory progressDialogFactory = new ProgressDialogFactory();
        progressDialog = progressDialogFactory.createProgressDialog(getActivity());
        prefs = new AppPreferences(getActivity());
    }

    private void buildSections(View view) {
        mainLayout = view.findViewById(R.id.main_layout);

        // Sections are inflated with the activity's inflater; requireNonNull throws if the
        // fragment is detached at this point.
        inflater = Objects.requireNonNull(getActivity()).getLayoutInflater();

        if(searchResult != null && searchResult.getData().size()>0) {

            for(int i = 0; i < searchResult.getData().size(); i++)
            {
                List<ProductItem> productList = new ArrayList<>();

                // A new listener is built for each section. It captures no section state, so all
                // sections behave the same.
                ProductAdapter.ProductActionListener cellListener = new ProductAdapter.ProductActionListener() {
                    @Override
                    public void onAddToCart(String productId, String defaultVendorId, String padfType) {
                        if (prefs.isLoggedIn()) {
                            FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            // Any dialog already shown under the same tag is removed in the same
                            // transaction, so only one stays open.
                            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);
                            AddToWishlistFragment addToWishListFragment = new AddToWishlistFragment(productId, padfType, defaultVendorId);
                            // Show the dialog and explicitly add it to the FragmentManager
                            addToWishListFragment.show(ft, "MultiWishListFragment");
                        } else {
                            // Guests are sent to the login screen. The "ShowClose" extra is set to
                            // "yes" for LoginActivity to read.
                            Intent in = new Intent(getActivity(), LoginActivity.class);
                            in.putExtra("ShowClose", "yes");
                            startActivity(in);
                        }
                    }

                    @Override
                    public void onProductSelected(String productName, String productId) {
                        // The product id and name are passed under the keys "pid" and "pname",
                        // which ProductDetailFragment reads from its arguments.
                        Bundle bundle = new Bundle();
                        bundle.putString("pid", productId);
                        bundle.putString("pname", productName);
                        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                        productDetailFragment.setArguments(bundle);
                        loadFragment(productDetailFragment, "ProductDetailPageFragment");
                    }
                };
                //Get custom view
                View myView = inflater.inflate(R.layout.multisearch_data, null);
                TextView txtTile = myView.findViewById(R.id.txttitle);
                Button btnview = myView.findViewById(R.id.btnviewall);
                ImageView arrowimg1 = myView.findViewById(R.id.imgLeft);
                ImageView arrowimg2 = myView.findViewById(R.id.imgRight);
                LinearLayout lnrlayout = myView.findViewById(R.id.linearmultisearch);
                TextView txtmsg = myView.findViewById(R.id.txtmessage);
                // Both typefaces are loaded from assets again on each loop pass.
                Typeface customFont5 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
                txtmsg.setTypeface(customFont5);
                Typeface customfont6 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
                btnview.setTypeface(customfont6);
                txtTile.setTypeface(customfont6);


                // For Arabic the two arrow drawables are swapped so they point the right way in a
                // right-to-left layout.
                if(prefs.getLanguage().equals("ar")){
                    arrowimg1.setImageResource(R.drawable.back_menu_rtl);
                    arrowimg2.setImageResource(R.drawable.back_menu);
                }
                //Get RecyclerView in View
                RecyclerView rvProductList = myView.findViewById(R.id.rvProductList);
                // A horizontal list; the arrow buttons below page through it by item position.
                rvProductList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                rvProductList.setHasFixedSize(true);
                arrowimg1.setOnClickListener(v -> scrollLeft(rvProductList, v));

                arrowimg2.setOnClickListener(v -> scrollRight(rvProductList, v));

                //set Product list in RecyclerView Adapter
                if(searchResult.getData().size() > 0) {

                    // Status 1 marks an entry with products. Any other status shows the message
                    // view instead of the list.
                    if (searchResult.getData().get(i).getStatus() == 1) {
                        productList = searchResult.getData().get(i).getProducts();


                        // With a null product list the section keeps its default title and only
                        // the "view all" button is hidden.
                        if (productList != null) {

                            ProductAdapter productAdapter = new ProductAdapter(getActivity(), productList, cellListener);
                            rvProductList.setAdapter(productAdapter);
                            // Upper-cases only the first character, so "fresh milk" becomes "Fresh
                            // milk".
                            txtTile.setText(searchResult.getData().get(i).getTitle().substring(0, 1).toUpperCase() + searchResult.getData().get(i).getTitle().substring(1));

                        } else {
                            btnview.setVisibility(View.GONE);

                        }

                    } else {

                            // The title is capitalised only when it is non-empty, so a missing
                            // title leaves the layout's default text.
                            if (searchResult.getData().get(i).getTitle() != null && !TextUtils.isEmpty(searchResult.getData().get(i).getTitle()))
                                txtTile.setText(searchResult.getData().get(i).getTitle().substring(0, 1).toUpperCase() + searchResult.getData().get(i).getTitle().substring(1));
                            // Hides the list, the button and the row, and shows the message text
                            // in their place.
                            rvProductList.setVisibility(View.GONE);
                            btnview.setVisibility(View.GONE);
                            lnrlayout.setVisibility(View.GONE);
                            txtmsg.setVisibility(View.VISIBLE);

                    }
                }
                // The lambda needs an effectively final copy of the loop index to find its
                // section's title when clicked.
                final int finalI = i;
                btnview.setOnClickListener(v -> onViewAllClicked(finalI, v));
                //Add custom view to parentView
                mainLayout.addView(myView);
            }


        }

    }

    /**
     * Scrolls to the item just before the first visible one. If item 3 is first visible, it calls
     * scrollToPosition(2), which brings item 2 into view.
     */
    private static void scrollLeft(RecyclerView recyclerView, View view) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int position = layoutManager.findFirstVisibleItemPosition();
            Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(position - 1);
        }
    }

    /**
     * Scrolls to the item just after the last visible one. If item 4 is last visible, item 5 is
     * brought into view.
     */
    private static void scrollRight(RecyclerView recyclerView, View view) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int position = layoutManager.findLastVisibleItemPosition();
            recyclerView.getLayoutManager().scrollToPosition(position + 1);
        }
    }

    /**
     * The section title is used as the search query.
     */
    private void onViewAllClicked(int index, View view) {

        search(searchResult.getData().get(index).getTitle());

    }

    /**
     * Prepares a full product search for the query and opens ProductListFragment. The query is
     * written into several FilterState fields, the sort is reset to importance by position, and
     * two requests are built: a product request with sort and paging, and a filters request that
     * shares the identity fields but has no sort or paging.
     */
    private void search(String triggeredSearchQuery) {

        // FilterState is a process-wide singleton, so these writes replace whatever filters the
        // previous listing left behind.
        FilterState.getInstance().sortCheckBox = null;
        FilterState.getInstance().brandFilter = triggeredSearchQuery;
        FilterState.getInstance().sizeFilter = triggeredSearchQuery;

        FilterState.getInstance().sortOrder = "importance";
        sortOrder = "importance";
        FilterState.getInstance().sortBy = "position";
        sortType = "position";

        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("store", prefs.getStoreId());

        // A missing or empty user id is sent as an empty customer_id rather than left out.
        if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId()))
            map.put("customer_id", prefs.getUserId());
        else
            map.put("customer_id", "");

        // The substore is sent only for a guest who has one stored. A logged-in user, or a guest
        // with none, gets an empty substore_id.
        if (prefs.isLoggedIn() || prefs.getSubstoreId() == null || TextUtils.isEmpty(prefs.getSubstoreId())) {
            map.put("substore_id", "");
        } else {
            map.put("substore_id", prefs.getSubstoreId());
        }

        map.put("currency", "KWD");

        map.put("sortType", sortType);
        map.put("sortorder", sortOrder);
        map.put("search_data", triggeredSearchQuery);
        map.put("filter_type", "filter_type");
        map.put("attribute_id", "attribute_id");
        // Always asks for the first page with 24 items per page.
        map.put("currentpage", "1");
        map.put("pagesize", "24");
        map.put("version", "1");

        // setting action for search

        searchType = "search";

        // Request parameters for the filters endpoint. They repeat the store, customer, substore,
        // currency and query values, with the same empty-value rules as the map above.
        LinkedHashMap<String, String> filterparams = new LinkedHashMap<>();
        filterparams.put("store", prefs.getStoreId());

        if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId()))
            filterparams.put("customer_id", prefs.getUserId());
        else
            filterparams.put("customer_id", "");

        if (prefs.isLoggedIn() || prefs.getSubstoreId() == null || TextUtils.isEmpty(prefs.getSubstoreId()))
            filterparams.put("substore_id", "");
        else filterparams.put("substore_id", prefs.getSubstoreId());

        filterparams.put("currency", "KWD");
        filterparams.put("search_data", triggeredSearchQuery);
        filterparams.put("filter_type", "filter_type");
        filterparams.put("attribute_id", "attribute_id");

        filtersEndpoint = "searchfilters";


        // The query is also stored as the vendor, category and extra filter, so every filter field
        // holds the same text.
        FilterState.getInstance().vendorFilter = triggeredSearchQuery;
        FilterState.getInstance().categoryOrQuery = triggeredSearchQuery;
        FilterState.getInstance().extraFilter = triggeredSearchQuery;

        // The constructor receives the search type "search", the endpoint "searchfilters" and both
        // parameter maps.
        ProductListFragment productListFragment = new ProductListFragment(false, searchType, filtersEndpoint, map, filterparams);
        loadFragment(productListFragment, "ProductListFragment");

    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity act = getActivity();
        boolean isAttached = isAdded();

        // The search title needs resources, so it is set only while the fragment is added and has
        // an activity.
        if (isAttached)
            if (act != null)
                MainActivity.showSearchTitle(getActivity().getResources().getString(R.string.multiserach));

        // Re-applied on every resume, so the screen name and toolbar are restored when the user
        // returns to this screen.
        setScreenName("Multisearch");
        MainActivity.updateToolbar();
    }

}
