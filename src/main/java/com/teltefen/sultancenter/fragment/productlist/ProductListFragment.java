/*
 * Shows a list of products as a two-column grid or a one-column list, fills it from paged server
 * replies, and sends item taps to cart requests, a wishlist dialog or a product detail screen.
 * onCreateView runs initData before setupViews, then sends a first-page request and a filter-group
 * request; which pair it sends depends on whether the constructor set fromSearch or fromCategory.
 * Scrolling near the end of either recycler calls onLoadMore, which moves currentPage on and
 * appends the next page. currentPage, totalPages, lastPageReached and loadingMore are the paging
 * state these calls share. productParams carries the page number from one request to the next, and
 * some requests show loadingDialog for their replies to dismiss.
 */
package com.teltefen.sultancenter.fragment.productlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.LoginActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.product5.ProductAdapter;
import com.teltefen.sultancenter.adapter.product3.ProductGridAdapter;
import com.teltefen.sultancenter.adapter.product3.ProductListAdapter;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.api.SimpleRequestApi;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.data_model.category.ProductItem;
import com.teltefen.sultancenter.data_model.category.ProductListResponse;
import com.teltefen.sultancenter.data_model.option.OptionItem;
import com.teltefen.sultancenter.data_model.product3.ProductListModel;
import com.teltefen.sultancenter.data_model.product3.ProductModel;
import com.teltefen.sultancenter.fragment.product.ProductDetailFragment;
import com.teltefen.sultancenter.fragment.wishlist.AddToWishlistFragment;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.filter.FilterDialogHelper;
import com.teltefen.sultancenter.utilities.filter.FilterOption;
import com.teltefen.sultancenter.utilities.filter.FilterState;
import com.teltefen.sultancenter.utilities.filter.ProductSortDialog;
import com.teltefen.sultancenter.utilities.helper.DividerItemDecoration2;
import com.teltefen.sultancenter.utilities.NetworkChecker;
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
 * Handles taps on the view, sort and filter bars through onClick, and passes itself to
 * FilterDialogHelper.show when the filter dialog opens.
 */
public class ProductListFragment extends BaseFragment implements View.OnClickListener {

    public static boolean loaded = false;

    /**
     * Static, so every instance shares it. The addToCart listeners set it before they send a
     * request, and addToCartCallback puts it into the success toast.
     */
    private static String addedProductName;
    private Typeface semiboldTypeface, regularFont;
    private View rootView;
    private ImageView emptyImage, viewToggleIcon;
    private TextView emptyTitle, emptyMessage;
    private RecyclerView listRecycler, gridRecycler;
    private ProductGridAdapter productGridAdapter = null;
    private ProductListAdapter productListAdapter = null;
    private ProductAdapter pagedProductAdapter;
    private ProductModel productResult;
    private RelativeLayout viewLayout, sortLayout, filterLayout;
    private View emptyLayout;
    private ProgressBar progressBar;
    private Dialog loadingDialog = null;
    private ProductListResponse responseData;
    private String currency, apiEndpoint, pageTitle, filtersEndpoint;
    /**
     * The defaults are replaced in onCreateView by the values held in FilterState. Only
     * applyFilter sends these two fields to the server.
     */
    private String sortType = "name";
    private String sortOrder = "asc";
    private String categoryId;

    /**
     * totalPages comes from toPageCount. While it is 0, the currentPage < totalPages check in
     * onLoadMore fails, so scrolling requests nothing.
     */
    private int totalCount = 0, totalPages = 0;

    /**
     * The last page asked for. onLoadMore raises it before each page request, and a failed page
     * request sets it back to one less than the page it tried.
     */
    private int currentPage = 1;
    /**
     * Set only by the first constructor. Like fromSearch, it picks the first-page request in
     * onCreateView and the path the filter and sort dialogs are told about.
     */
    private boolean fromCategory = false;
    /**
     * Set only by the second constructor. When true, paging goes through loadProductsPage and the
     * empty-view tap reloads through loadFrequentlyBought.
     */
    private boolean fromSearch = false;
    /**
     * True from the start of a page request until its reply arrives. The isLoading method of the
     * scroll callback returns it.
     */
    private boolean loadingMore = false;
    /**
     * True once a page reply's number equals totalPages. onLoadMore then shows a toast in place of
     * a request.
     */
    private boolean lastPageReached = false;
    /**
     * Replaced with a new list on each filter reply and given to the filter dialog together with
     * filterOptionsMap.
     */
    private ArrayList<FilterOption>
            filterCategories;
    /**
     * Maps a group name to that group's options. It is never cleared, so a later reply replaces
     * only the groups whose names it repeats.
     */
    private HashMap<String, ArrayList<OptionItem>> filterOptionsMap;
    /**
     * Together with noFilters this gives three states: filters not loaded yet (both false),
     * filters available (hasFilters), and none available (noFilters). onClick chooses its toast
     * from these states.
     */
    private boolean hasFilters = false;
    private boolean noFilters = false;
    private NetworkChecker networkUtils;
    private ShimmerFrameLayout listShimmer, gridShimmer;

    /**
     * Used for category lists. The maps are kept by reference, so later page loads write their
     * page number into the caller's maps.
     */
    public ProductListFragment(boolean fromCategory, String apiEndpoint, String filtersEndpoint,
                               LinkedHashMap<String, String> pageParams,
                               LinkedHashMap<String, String> filtersParams) {
        this.fromCategory = fromCategory;
        this.apiEndpoint = apiEndpoint;
        this.filtersEndpoint = filtersEndpoint;
        this.productParams = pageParams;
        this.filterParams = filtersParams;
    }

    /**
     * Used for search lists. The last String parameter gives this constructor a signature that
     * differs from the category one.
     */
    public ProductListFragment(boolean fromSearch, String apiEndpoint, String filtersEndpoint, LinkedHashMap<String, String> pageParams,
                               LinkedHashMap<String, String> filterParams, String fromSearch2) {
        this.fromSearch = fromSearch;
        this.apiEndpoint = apiEndpoint;
        this.filtersEndpoint = filtersEndpoint;
        this.productParams = pageParams;
        this.filterParams = filterParams;
    }

    /**
     * Leaves both flags false and the endpoints and parameter maps null.
     */
    public ProductListFragment() {

    }

    /**
     * Callbacks for ProductGridAdapter, the grid adapter that loadProducts and fetchProducts fill.
     */
    private ProductGridAdapter.CartItemListener gridListener = new ProductGridAdapter.CartItemListener() {

        @Override
        public void onItemQuantityChanged(String productId, String productName, String inStock) {
            // Opens the add-to-wishlist dialog for a signed-in user. A guest is sent to
            // LoginActivity, and nothing is retried after the login.
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                // Any fragment with the tag MultiWishListFragment is removed in the same
                // transaction that shows the dialog. Because the transaction goes on the back
                // stack, Back closes the dialog.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                AddToWishlistFragment addToWishListDialog = new AddToWishlistFragment(productId, inStock, productName);
                addToWishListDialog.show(ft, "dialog");
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                // ShowClose set to "yes" is passed to LoginActivity as an extra.
                loginIntent.putExtra("ShowClose", "yes");
                startActivity(loginIntent);
            }
        }

        @Override
        public void onItemOpened(String productName, String productId) {

            // The product id and name go to ProductDetailFragment under the keys pid and pname,
            // and openFragment receives the fragment with the tag ProductDetailPageFragment.
            Bundle bundle = new Bundle();
            bundle.putString("pid", productId);
            bundle.putString("pname", productName);
            ProductDetailFragment productDetailFragment = new ProductDetailFragment();
            productDetailFragment.setArguments(bundle);
            openFragment(productDetailFragment, "ProductDetailPageFragment");

        }
    };

    /**
     * Created in initData, and read by the cart, wishlist and request-building code for the user
     * id, store, substore, quote and delivery values.
     */
    private AppPreferences session;

    /**
     * Builds the view, resets paging and sends the first requests. It runs again whenever the view
     * is rebuilt, for example after returning from the back stack, so each step here must be safe
     * to repeat.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.product_list_fragment, container, false);
        MainActivity.updateToolbar();
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        setScreenName("ProductDetailListing");
        fragmentName = this.getClass().getSimpleName();

        // initData must come first: setupViews applies regularFont and builds the adapters, and
        // the empty-view listener uses networkUtils, all of which initData creates.
        initData();
        setupViews(rootView);
        KeyboardUtils.hideKeyboard(getActivity(), rootView);

        // Reads the current sort from the shared FilterState singleton, so a sort chosen in the
        // sort dialog survives the view being rebuilt.
        sortOrder = FilterState.getInstance().sortOrder;
        sortType = FilterState.getInstance().sortBy;

        // A list created again starts from its first page: loadPage and loadProductsPage leave
        // the last page they asked for in productParams.
        if (currentPage > 1) {
            currentPage = 1;
            // Only the key that the map already holds is rewritten. A search map carries reqData
            // as JSON, and a category map carries a plain currentpage value.
            if (productParams.containsKey("reqData")) {
                productParams.put("reqData", buildPageRequest("1"));
            }
            if (productParams.containsKey("currentpage")) {
                productParams.put("currentpage", "1");
            }
        }

        // filterApplied does not change which requests are sent. Each pair of branches for the
        // same flag makes the same two calls.
        if (networkUtils.isConnected()) {
            if (this.fromSearch && FilterState.getInstance().filterApplied) {
                // Search results go through fetchProductList into pagedProductAdapter. Other lists
                // go through loadProducts into the grid and list adapters.
                this.fetchProductList(apiEndpoint, productParams);
                this.fetchFilters(filtersEndpoint, filterParams);
            } else if (this.fromSearch && !FilterState.getInstance().filterApplied) {
                this.fetchProductList(apiEndpoint, productParams);
                this.fetchFilters(filtersEndpoint, filterParams);
            } else if (this.fromCategory && FilterState.getInstance().filterApplied) {
                this.loadProducts(apiEndpoint, productParams);
                this.loadFilterList(filtersEndpoint, filterParams);
            } else if (this.fromCategory && !FilterState.getInstance().filterApplied) {
                this.loadProducts(apiEndpoint, productParams);
                this.loadFilterList(filtersEndpoint, filterParams);
            } else if (!this.fromCategory && FilterState.getInstance().filterApplied) {
                // With neither flag set, the grid is forced into view even if setupViews restored
                // the list layout, but selectedIndex stays unchanged.
                listRecycler.setVisibility(View.GONE);
                gridRecycler.setVisibility(View.VISIBLE);
                viewToggleIcon.setImageResource(R.drawable.square);
                this.loadProducts(apiEndpoint, productParams);
                this.loadFilterList(filtersEndpoint, filterParams);
            } else if (!this.fromCategory && !FilterState.getInstance().filterApplied) {
                listRecycler.setVisibility(View.GONE);
                gridRecycler.setVisibility(View.VISIBLE);
                viewToggleIcon.setImageResource(R.drawable.square);
                this.loadProducts(apiEndpoint, productParams);
                this.loadFilterList(filtersEndpoint, filterParams);
            }
        } else {
            // Offline, no request is sent and the no-connection message is shown. Tapping the view
            // retries once a network is available.
            gridShimmer.stopShimmerAnimation();
            gridShimmer.setVisibility(View.GONE);
            gridRecycler.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTitle.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.error);
            emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
            emptyMessage.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
        }

        return rootView;
    }

    /**
     * Creates the objects the rest of the fragment relies on. It runs on each onCreateView, so the
     * dialog, the filter collections and cart are created again each time.
     */
    private void initData() {
        session = new AppPreferences(getActivity());
        // The applyFilter category branch sends this value as currency. The search branch and
        // buildCartRequest write the same code directly.
        currency = "KWD";

        // One dialog per view creation. fetchProducts, loadFrequentlyBought and the cart paths
        // show it, and the fetch and add-to-cart callbacks dismiss it.
        this.loadingDialog = new ProgressDialogFactory().createProgressDialog(getActivity());

        networkUtils = new NetworkChecker(getActivity());

        filterCategories = new ArrayList<>();
        filterOptionsMap = new HashMap<>();

        // The ProductItem that the cart callbacks mark as selected and give a quantity. No code in
        // this class assigns another item to it.
        cart = new ProductItem();
        productResult = new ProductModel();
        // requireNonNull makes a fragment that has lost its activity fail here, before any view is
        // built.
        semiboldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
    }

    /**
     * Finds the views, restores the grid or list choice, creates the three adapters and attaches
     * paging to both recyclers. The adapters are attached only when the first-page reply arrives.
     */
    private void setupViews(View rootView) {

        progressBar = rootView.findViewById(R.id.progressBar);
        // Tints the paging spinner with the yellow_color resource through SRC_IN.
        progressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(Objects.requireNonNull(getActivity()).getResources()
                .getColor(R.color.yellow_color), PorterDuff.Mode.SRC_IN));

        emptyLayout = rootView.findViewById(R.id.emptyViewLayout);
        // Tapping the empty or error view resets the filters and reloads page 1, through
        // loadFrequentlyBought on a frequently-bought list and applyFilter otherwise, as the
        // filter dialog's reset does. Offline, the tap does nothing.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network state is checked at tap time, so a tap made while offline does
                // nothing and leaves the error view in place.
                if (networkUtils.isConnected()) {
                    if (fromSearch) {
                        loadFrequentlyBought();
                    } else {
                        applyFilter(fromCategory);
                    }
                }
            }
        });
        emptyImage = rootView.findViewById(R.id.emptyImageview);
        emptyMessage = rootView.findViewById(R.id.emptyTextView);
        emptyMessage.setTypeface(regularFont);

        emptyTitle = rootView.findViewById(R.id.emptyTittleTextView);
        emptyTitle.setTypeface(regularFont);

        gridRecycler = rootView.findViewById(R.id.products_in_gridView);
        // Two columns, so each product cell in the grid takes half the width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridRecycler.setLayoutManager(gridLayoutManager);
        gridRecycler.setHasFixedSize(true);

        listRecycler = rootView.findViewById(R.id.products_in_lisView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        DividerItemDecoration2 mDividerItemDecoration = new DividerItemDecoration2(Objects.requireNonNull(getActivity()), 1);
        listRecycler.addItemDecoration(mDividerItemDecoration);
        listRecycler.setLayoutManager(manager);
        listRecycler.setHasFixedSize(true);

        // productGridAdapter and productListAdapter receive the category and filter results.
        // pagedProductAdapter receives search and frequently-bought results.
        productGridAdapter = new ProductGridAdapter(getActivity(), gridListener);
        pagedProductAdapter = new ProductAdapter(getActivity(), listListener);
        productListAdapter = new ProductListAdapter(getActivity(), listCartListener);

        viewToggleIcon = rootView.findViewById(R.id.imgView);

        listShimmer = rootView.findViewById(R.id.shimmer_view_container_list);
        gridShimmer = rootView.findViewById(R.id.shimmer_view_container_grid);
        // selectedIndex holds the layout last chosen in toggleView: 0 shows the grid, and any
        // other value shows the list. The matching shimmer is shown until the first reply hides
        // it.
        if (FilterState.getInstance().selectedIndex == 0) {

            listRecycler.setVisibility(View.GONE);
            listShimmer.setVisibility(View.GONE);
            gridRecycler.setVisibility(View.VISIBLE);
            gridShimmer.setVisibility(View.VISIBLE);
            viewToggleIcon.setImageResource(R.drawable.square);
        } else {

            listRecycler.setVisibility(View.VISIBLE);
            listShimmer.setVisibility(View.VISIBLE);
            gridRecycler.setVisibility(View.GONE);
            gridShimmer.setVisibility(View.GONE);
            viewToggleIcon.setImageResource(R.drawable.grid_view);
        }

        viewLayout = rootView.findViewById(R.id.rlView);
        sortLayout = rootView.findViewById(R.id.rlSort);
        filterLayout = rootView.findViewById(R.id.rlFilter);
        filterLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        viewLayout.setOnClickListener(this);
        // Sort and filter stay hidden until a first-page reply with products makes them visible.
        filterLayout.setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);

        // The list and the grid page through the same callbacks.
        com.mugen.MugenCallbacks pageLoader = new com.mugen.MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // Loads more only while pages remain. currentPage is advanced first so the page
                // request gets the new number. It is advanced even when lastPageReached is set and
                // only the toast is shown.
                if (currentPage < totalPages) {
                    // For example, with totalPages 3 and currentPage 2, currentPage becomes 3 and
                    // page 3 is requested. With currentPage 3, the check fails and nothing
                    // happens.
                    currentPage += 1;
                    if (!lastPageReached) {
                        // Search results live in pagedProductAdapter, which fetchProductList
                        // fills, so paging for search goes through loadProductsPage. Other
                        // lists page through loadPage, which appends to the grid and list
                        // adapters.
                        if (fromSearch) {
                            loadProductsPage(currentPage);
                        } else {
                            loadPage(currentPage);
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public boolean isLoading() {
                // Returns loadingMore. A page request sets it to true, and any reply, or a failed
                // request, sets it back to false.
                return loadingMore;
            }

            // Always false, so paging never ends from this side. Only the currentPage < totalPages
            // check in onLoadMore stops requests.
            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        };

        // Both recyclers share pageLoader and a load-more offset of 2. A scroll in whichever
        // recycler is showing drives the same currentPage.
        com.mugen.attachers.BaseAttacher mugenForListView = com.mugen.Mugen.with(listRecycler, pageLoader).start();
        mugenForListView.setLoadMoreEnabled(true);
        mugenForListView.setLoadMoreOffset(2);

        com.mugen.attachers.BaseAttacher mugenForGridView = com.mugen.Mugen.with(gridRecycler, pageLoader).start();
        mugenForGridView.setLoadMoreEnabled(true);
        mugenForGridView.setLoadMoreOffset(2);
    }

    /**
     * Requests one more page of a search or frequently-bought list and appends it to
     * pagedProductAdapter. onLoadMore calls it after raising currentPage.
     */
    private void loadProductsPage(final int page) {
        // Set before the request goes out, so isLoading returns true and a second scroll does not
        // request the same page again.
        loadingMore = true;
        progressBar.setVisibility(View.VISIBLE);

        productParams.remove("reqData");
        // Replaces reqData with a JSON body for the new page. For page 2 with no user id or store
        // id stored, it holds customerId "", storeId "1", pageSize "24" and pageNo "2".
        productParams.put("reqData", buildPageRequest(String.valueOf(page)));

        // Uses the endpoint of the first page, so the next page comes from the same list.
        Call<ProductListModel> call = RetrofitClient.getClient().create(ApiService.class).fetchProductListModel(apiEndpoint, productParams);

        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<ProductListModel>() {
            @Override
            public void onResponse(Call<ProductListModel> call, Response<ProductListModel> response) {
                // A reply that arrives after the fragment is detached only clears loadingMore.
                // currentPage keeps the raised value.
                if (!isAdded()) {
                    loadingMore = false;
                    return;
                }
                if (response.isSuccessful()) {

                    KeyboardUtils.hideKeyboard(getActivity(), rootView);
                    try {
                        ProductListModel data = response.body();

                        if (data != null) {

                            // An empty page leaves currentPage and lastPageReached unchanged; only
                            // a toast is shown.
                            if (data.getProducts().size() > 0) {

                                // totalPages is worked out again from each page's total, so a
                                // total that changes on the server moves the paging limit.
                                totalPages = toPageCount(data.getTotalCount());

                                loadingMore = false;

                                for (ProductModel item : data.getProducts()) {
                                    pagedProductAdapter.addItem(item);
                                }

                                // For example, with totalPages 3, the reply for page 3 sets the
                                // flag and the reply for page 2 clears it.
                                lastPageReached = page == totalPages;

                            } else if (data.getProducts().size() == 0) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        loadingMore = false;
                        // Sets currentPage back so the next scroll asks for the same page. If page
                        // 3 fails, currentPage becomes 2 and the next onLoadMore raises it to 3
                        // again.
                        currentPage = page - 1;
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    // Runs after success, empty and error replies alike, because parse errors are
                    // caught above, so an empty page also lets the next scroll load.
                    loadingMore = false;
                    progressBar.setVisibility(View.GONE);
                } else {
                    loadingMore = false;
                    // An HTTP error reply is handled like a parse failure: the page number goes
                    // back and the toast asks the user to try again.
                    currentPage = page - 1;
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ProductListModel> call, Throwable t) {
                // Runs before the isAdded check, so the paging state is reset even for a fragment
                // that is no longer attached.
                loadingMore = false;
                currentPage = page - 1;
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    // A call that was not canceled is taken as a connection problem and gets the
                    // longer check-internet toast.
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Fetches the filter groups for a category or generic list and parses them into
     * filterCategories and filterOptionsMap for the filter dialog. onCreateView and applyFilter
     * call it next to the first-page request.
     */
    private void loadFilterList(String endpoint, LinkedHashMap<String, String> params) {
        Call<List<Object>> call = RetrofitClient.getClient().create(ApiService.class).fetchServiceItems(endpoint, params);

        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {

                    try {

                        Gson gson = new Gson();
                        KeyboardUtils.hideKeyboard(getActivity(), rootView);
                        // Gson turns the untyped list body back into JSON text so that org.json
                        // can read the group and option fields by name.
                        String jsonResponse = gson.toJson(response.body());
                        JSONArray jsonArray = new JSONArray(jsonResponse);

                        filterCategories = new ArrayList<>();

                        if (jsonArray.length() > 0) {
                            // Set before parsing, so a group that throws partway leaves the groups
                            // read before it in filterCategories. The catch then clears the flag.
                            hasFilters = true;
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                FilterOption filterOption;

                                // Name and id are required. A group without either throws
                                // JSONException, and the catch below ends all parsing.
                                String groupName = jsonObject.getString("Name");
                                String filtertype = jsonObject.getString("id");

                                // isNull is true both for a missing child key and for a null one,
                                // so either case skips the group.
                                if (!jsonObject.isNull("child")) {
                                    JSONArray filterCategoryOptions = jsonObject.getJSONArray("child");
                                    if (filterCategoryOptions.length() > 0) {

                                        ArrayList<OptionItem> optionList = new ArrayList<>();

                                        OptionItem option;

                                        for (int j = 0; j < filterCategoryOptions.length(); j++) {

                                            JSONObject optionObject = filterCategoryOptions.getJSONObject(j);

                                            String optionName = optionObject.getString("value");
                                            String optionValue = optionObject.getString("id");
                                            String optionCount = "";
                                            // The count is optional and stays empty when the reply
                                            // leaves it out.
                                            if (optionObject.has("count"))
                                            {
                                                optionCount = optionObject.getString("count");
                                            }


                                            boolean isSelected = false;

                                            // An option starts out selected when its id matches
                                            // FilterState.categoryOrQuery, ignoring case, and
                                            // selectedIds is not null.
                                            if (FilterState.getInstance().categoryOrQuery != null &&
                                                    FilterState.getInstance().categoryOrQuery.equalsIgnoreCase(optionValue)) {
                                                if (FilterState.getInstance().selectedIds != null) {
                                                    isSelected = true;
                                                }
                                            }

                                            option = new OptionItem(optionValue, optionName, isSelected, optionCount);

                                            // Options whose value is empty or the text "false"
                                            // (any case) are dropped.
                                            if (!optionName.equals("") && !optionName.equalsIgnoreCase("false")) {
                                                optionList.add(option);
                                            }

                                        }

                                        // The group is added whenever its child array has entries,
                                        // even if every option was dropped above, which leaves it
                                        // with an empty list.
                                        filterOption = new FilterOption(filtertype, groupName);
                                        filterCategories.add(filterOption);
                                        filterOptionsMap.put(groupName, optionList);
                                    }
                                }
                            }

                        } else {
                            // An empty array marks the list as having no filters, so a tap on the
                            // filter bar shows the no-more-filters toast.
                            hasFilters = false;
                            noFilters = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse error the filter bar says no filters are available, even
                        // if some groups were read.
                        hasFilters = false;
                        noFilters = true;
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // An HTTP error leaves hasFilters and noFilters as they were, so before any
                    // earlier success the tap still shows the still-loading toast.
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                if (isAdded()) {
                    // noFilters is left unchanged. After a failed first load both flags are false,
                    // and the filter bar keeps showing the still-loading toast.
                    hasFilters = false;
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Loads page 1 of a category or generic list into the grid and list adapters. It is used only
     * from onCreateView and does not touch loadingDialog.
     */
    private void loadProducts(String endpoint, LinkedHashMap<String, String> params) {

        // A null or empty endpoint or parameter map sends nothing, and the shimmer started in
        // onResume keeps running.
        if (endpoint != null && !TextUtils.isEmpty(endpoint)) {
            if (params != null && !params.isEmpty()) {
                Call<ProductListResponse> call = RetrofitClient.getClient().create(ApiService.class).fetchProductList(endpoint, params);
                Logger.log(call.request().url().toString());
                call.enqueue(new Callback<ProductListResponse>() {
                    @Override
                    public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSuccessful()) {

                            KeyboardUtils.hideKeyboard(getActivity(), rootView);
                            try {

                                responseData = response.body();
                                if (responseData != null) {
                                    // The reported total decides whether there are results, not
                                    // the size of the returned list.
                                    if (responseData.getCategoryProducts().getTotal() != 0) {
                                        emptyLayout.setVisibility(View.GONE);
                                        // The layout chosen in setupViews or onCreateView stays.
                                        if (listRecycler.getVisibility() != View.VISIBLE) {
                                            gridRecycler.setVisibility(View.VISIBLE);
                                        }
                                        sortLayout.setVisibility(View.VISIBLE);
                                        filterLayout.setVisibility(View.VISIBLE);

                                        totalCount = responseData.getCategoryProducts().getTotal();
                                        totalPages = toPageCount(totalCount);

                                        // The toolbar title changes only when the reply names a
                                        // category. Otherwise pageTitle is cleared and the old
                                        // title stays.
                                        if (!TextUtils.isEmpty(responseData.getCategoryProducts().getCategoryName())) {
                                            pageTitle = responseData.getCategoryProducts().getCategoryName();
                                            MainActivity.showSearchTitle(pageTitle);
                                        } else {
                                            pageTitle = "";
                                        }

                                        List<ProductItem> products = getFilterOptions(response);

                                        // Both adapters receive the same list, so toggling the
                                        // layout shows the same items without another request.
                                        productGridAdapter.setItems(products);
                                        productListAdapter.replaceItems(products);

                                        // The adapters are attached here and not in setupViews, so
                                        // the recyclers show nothing until this first reply
                                        // arrives.
                                        listRecycler.setAdapter(productListAdapter);
                                        gridRecycler.setAdapter(productGridAdapter);

                                        // Compares currentPage, which is 1 after onCreateView,
                                        // with totalPages. A total of 30 gives totalPages 2, so
                                        // the flag is cleared and scrolling may load page 2.
                                        if (currentPage != totalPages) {
                                            lastPageReached = false;
                                        } else {
                                            lastPageReached = true;
                                            Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (responseData.getCategoryProducts().getProducts().isEmpty() || responseData.getCategoryProducts().getTotal() == 0) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                                        sortLayout.setVisibility(View.GONE);
                                        filterLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                                    sortLayout.setVisibility(View.GONE);
                                    filterLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();

                                e.getMessage();
                            }
                            // Runs after any successful HTTP reply, including one that failed to
                            // parse, so the placeholder never stays over the results.
                            gridShimmer.stopShimmerAnimation();
                            listShimmer.stopShimmerAnimation();
                            listShimmer.setVisibility(View.GONE);
                            gridShimmer.setVisibility(View.GONE);
                        } else {
                            // An HTTP error shows the error view. Tapping it reloads through
                            // applyFilter or loadFrequentlyBought, as set in setupViews.
                            gridShimmer.setVisibility(View.GONE);
                            gridRecycler.setVisibility(View.GONE);
                            sortLayout.setVisibility(View.GONE);
                            filterLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTitle.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.drawable.error);
                            emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyMessage.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }

                    }

                    @Override
                    public void onFailure(Call<ProductListResponse> call, Throwable t) {

                        if (isAdded()) {
                            gridShimmer.setVisibility(View.GONE);
                            gridRecycler.setVisibility(View.GONE);
                            sortLayout.setVisibility(View.GONE);
                            filterLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTitle.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.drawable.error);
                            emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyMessage.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }
                    }
                });
            }
        }
    }

    // Number of pages for the given item count, at 24 items per page
    private int toPageCount(int count) {
        // Integer division first, then one page is added whenever the result is not 0. 30 items
        // give 30/24 = 1, which returns 2. 50 items give 2, which returns 3. 10 items give 0,
        // which returns 0.
        int pageCount = (count / 24);
        return (int) ((pageCount != 0 && pageCount != 0) ? pageCount + 1.0 : pageCount);
    }

    /**
     * Returns the product list from a ProductListResponse body. A null body throws
     * NullPointerException, which the callers' catch blocks handle.
     */
    private List<ProductItem> getFilterOptions(Response<ProductListResponse> response) {
        return Objects.requireNonNull(response.body()).getCategoryProducts().getProducts();
    }

    /**
     * The same for a ProductListModel body, used by fetchProductList.
     */
    private List<ProductModel> getProducts(Response<ProductListModel> response) {
        return Objects.requireNonNull(response.body()).getProducts();
    }

    /**
     * Requests one more page of a category or generic list and appends it to both grid and list
     * adapters. onLoadMore calls it after raising currentPage.
     */
    private void loadPage(final int page) {
        loadingMore = true;
        progressBar.setVisibility(View.VISIBLE);

        productParams.remove("currentpage");
        // The page number travels as the plain currentpage parameter in the same map the first
        // page used, so the sort and filter values sent with page 1 are kept.
        productParams.put("currentpage", String.valueOf(page));

        Call<ProductListResponse> call = RetrofitClient.getClient().create(ApiService.class).fetchProductList(apiEndpoint, productParams);

        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<ProductListResponse>() {
            @Override
            public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                if (!isAdded()) {
                    loadingMore = false;
                    return;
                }
                if (response.isSuccessful()) {

                    KeyboardUtils.hideKeyboard(getActivity(), rootView);
                    try {
                        responseData = response.body();

                        if (responseData != null) {

                            if (responseData.getCategoryProducts().getProducts().size() > 0) {

                                // totalPages and the toolbar title are taken from each page reply,
                                // so they follow the server's latest values.
                                totalPages = toPageCount(responseData.getCategoryProducts().getTotal());
                                pageTitle = responseData.getCategoryProducts().getCategoryName();

                                MainActivity.showSearchTitle(pageTitle);

                                loadingMore = false;

                                List<ProductItem> products = getFilterOptions(response);

                                // Appending to both adapters keeps the grid and list in step, so
                                // the layout toggle shows every loaded page.
                                for (ProductItem item : products) {
                                    productGridAdapter.addItem(item);
                                    productListAdapter.addItem(item);
                                }

                                // For example, with totalPages 2, the reply for page 2 sets
                                // lastPageReached and shows the end-of-list toast.
                                if (page != totalPages) {
                                    lastPageReached = false;
                                } else {
                                    lastPageReached = true;
                                    loadingMore = false;
                                    Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                                }
                            } else if (responseData.getCategoryProducts().getProducts().size() == 0) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        loadingMore = false;
                        // Page number goes back one so the next scroll retries this page.
                        currentPage = page - 1;
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    // An empty page, like a full one, lets the next scroll load.
                    loadingMore = false;
                    progressBar.setVisibility(View.GONE);
                } else {
                    loadingMore = false;
                    currentPage = page - 1;
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ProductListResponse> call, Throwable t) {
                loadingMore = false;
                currentPage = page - 1;
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * The one product item whose selected flag and quantity text the cart callbacks change before
     * both adapters redraw.
     */
    private ProductItem cart;

    /**
     * Builds the add-to-cart body: one data object with store, product, quantity, note, option
     * arrays and guest delivery context, returned as JSON text.
     */
    private String buildCartRequest(String productId, String qty, String hasCustomOption, JSONArray customOptions, JSONArray customGiftOptions, String note) {

        JSONObject parent = new JSONObject();

        try {
            JSONObject jsonObject = new JSONObject();

            // A missing or empty store id is sent as store "1", the same default used by the page
            // and filter requests.
            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                jsonObject.put("store", session.getStoreId());
            } else {
                jsonObject.put("store", "1");
            }

            jsonObject.put("productId", productId);
            jsonObject.put("service", "addcartitem");
            jsonObject.put("currency", "KWD");
            jsonObject.put("customerId", session.getUserId());
            jsonObject.put("globalQty", qty);
            jsonObject.put("note", note);
            jsonObject.put("hasCustomOption", hasCustomOption);
            jsonObject.put("_productDetails", customOptions);
            jsonObject.put("_productGiftDetails", customGiftOptions);
            jsonObject.put("isFromCart", "false");

            // Guests also send their substore, saved quote id, device id and delivery choices, so
            // the server can find their cart. Signed-in users send these as empty strings.
            if (!session.isLoggedIn()) {
                jsonObject.put("substoreId", session.getSubstoreId());

                if (session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
                    jsonObject.put("quoteId", session.getQuoteId());
                } else {
                    jsonObject.put("quoteId", "");
                }

                // The device id is the Android secure setting ANDROID_ID.
                jsonObject.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(), Settings.Secure.ANDROID_ID));

                if (session.getDeliveryMethod() != null && !TextUtils.isEmpty(session.getDeliveryMethod())) {
                    jsonObject.put("deliveryMethod", session.getDeliveryMethod());
                } else {
                    jsonObject.put("deliveryMethod", "");
                }

                if (session.getGovernorate() != null && !TextUtils.isEmpty(session.getGovernorate())) {
                    jsonObject.put("homeDeliveryGovernorate", session.getGovernorate());
                } else {
                    jsonObject.put("homeDeliveryGovernorate", "");
                }
                if (session.getAreaCode() != null && !TextUtils.isEmpty(session.getAreaCode())) {
                    jsonObject.put("homeDeliveryArea", session.getAreaCode());
                } else {
                    jsonObject.put("homeDeliveryArea", "");
                }

            } else {
                jsonObject.put("substoreId", "");
                jsonObject.put("quoteId", "");
                jsonObject.put("deviceId", "");
                jsonObject.put("deliveryMethod", "");
                jsonObject.put("homeDeliveryGovernorate", "");
                jsonObject.put("homeDeliveryArea", "");
            }
            // Everything sits under one data key. If a put throws, the catch leaves parent without
            // data and the empty object is sent as "{}".
            parent.put("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parent.toString();
    }

    /**
     * Handles the reply to every AddToCartApi call made by the cart listeners: it updates cart,
     * redraws both adapters, refreshes the cart badge and saves a new quote id.
     */
    private final AddToCartApi.ResponseCallback addToCartCallback = new AddToCartApi.ResponseCallback() {
        @Override
        public void onSuccess(JsonObject responseObject) {
            Gson gson = new Gson();
            // Dismissed first, so a reply that cannot be read still closes the dialog the add
            // showed.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                String jsonString = gson.toJson(responseObject);

                JSONObject object = new JSONObject(jsonString);

                // A status of "1", compared ignoring case, means the item was added. Any other
                // status shows the server's message and clears the selected flag.
                if (object.getString("status").equalsIgnoreCase("1")) {

                    // addedProductName is the static set by the listener just before the request,
                    // so a second add started before this reply arrives changes the name shown.
                    String message = String.format(Objects.requireNonNull(getActivity()).getResources().getString(R.string.added_to_cart), addedProductName);

                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    cart.setSelected(true);

                    if (object.has("itemCount")) {
                        // itemCount is parsed as an integer and turned back into text, so "3"
                        // stays "3". A value that is not a number throws, and the outer catch then
                        // skips the badge and quote-id updates.
                        cart.setExtraInfo(String.valueOf(Integer.parseInt(object.getString("itemCount"))));
                    }

                    productGridAdapter.notifyDataSetChanged();
                    productListAdapter.notifyDataSetChanged();
                    // Get instance of Vibrator from current Context
                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

                    // Vibrate for 200 milliseconds
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // VibrationEffect exists only from API 26. Older devices use the plain
                        // duration call, with the same 200 ms.
                        assert v != null;
                        v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        assert v != null;
                        v.vibrate(200);
                    }

                } else {
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    cart.setSelected(false);

                    if (object.has("itemCount")) {
                        cart.setExtraInfo(String.valueOf(Integer.parseInt(object.getString("itemCount"))));
                    }

                    productGridAdapter.notifyDataSetChanged();
                    productListAdapter.notifyDataSetChanged();
                }

                // A cartCount of "4" shows the badge with 4. A count of "0" hides the badge and
                // clears its text. Without the key the badge keeps its last state.
                if (object.has("cartCount")) {
                    if (Integer.parseInt(object.getString("cartCount")) > 0) {
                        MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                        MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(object.getString("cartCount"))));
                    } else {
                        MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                        MainActivity.cartCountBadge.setText("");
                    }
                }

                // MainActivity receives the badge text, so it gets the old count when the reply
                // had no cartCount.
                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());

                // A non-empty quote_id is saved, and the next guest add sends it through
                // buildCartRequest.
                if (object.has("quote_id") && object.getString("quote_id") != null && !TextUtils.isEmpty(object.getString("quote_id"))) {
                    session.setQuoteId(object.getString("quote_id"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Toast.makeText(getActivity(), "Add to cart Error:- " + errorMessage, Toast.LENGTH_SHORT).show();
            cart.setSelected(false);
            productGridAdapter.notifyDataSetChanged();
            productListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles a cart quantity-update reply: status "1" updates cart only when its id matches the
     * reply's productId, status "2" clears the selected flag, and any other status only shows the
     * message.
     */
    private SimpleRequestApi.SimpleRequestCallback cartUpdateCallback = new SimpleRequestApi.SimpleRequestCallback() {
        @Override
        public void onSuccess(JsonObject responseObject) {
            Gson gson = new Gson();
            try {
                String jsonString = gson.toJson(responseObject);

                JSONObject object = new JSONObject(jsonString);

                String status = object.getString("status");

                if (status.equalsIgnoreCase("1")) {
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    // cart.getId() is compared with productId, ignoring case, so a reply for a
                    // different product changes nothing in the adapters.
                    if (cart.getId().equalsIgnoreCase(object.getString("productId"))) {
                        if (object.has("pdp_qty")) {
                            cart.setExtraInfo(object.getString("pdp_qty"));
                        }
                        productGridAdapter.notifyDataSetChanged();
                        productListAdapter.notifyDataSetChanged();
                    }
                } else if (status.equalsIgnoreCase("2")) {
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    cart.setSelected(false);
                    if (object.has("pdp_qty")) {
                        cart.setExtraInfo(object.getString("pdp_qty"));
                    }
                    productGridAdapter.notifyDataSetChanged();
                    productListAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                }

                // cart_count is read without a has check. A reply without it throws, and the catch
                // skips the badge and quote-id updates.
                if (Integer.parseInt(object.getString("cart_count")) > 0) {
                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(object.getString("cart_count"))));
                } else {
                    // A zero count hides the badge but keeps its text, which updateCartCount then
                    // receives.
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }

                MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());

                if (object.has("quote_id") && object.getString("quote_id") != null && !TextUtils.isEmpty(object.getString("quote_id"))) {
                    session.setQuoteId(object.getString("quote_id"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
        }
    };

    /**
     * Callbacks for ProductListAdapter. They build the cart body, open the wishlist dialog or open
     * product detail.
     */
    private ProductListAdapter.ProductActionListener listCartListener = new ProductListAdapter.ProductActionListener() {

        @Override
        public void addToCart(String productId, String qty, String value, String optionId, String key, String notes, String hasCustomOption, String productName) {

            // Saved before the request so that addToCartCallback can name the product in its
            // toast.
            addedProductName = productName;
            // A custom-option product sends one option entry with childId, key, value and an empty
            // qty in _productDetails.
            if (hasCustomOption.equalsIgnoreCase("1")) {
                JSONArray productDetails = new JSONArray();
                JSONObject childObject = new JSONObject();
                try {
                    childObject.put("childId", optionId);
                    childObject.put("key", key);
                    childObject.put("value", value);
                    childObject.put("qty", "");
                    productDetails.put(childObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartCallback);
                addToCartApi.addToCart(buildCartRequest(productId, qty, hasCustomOption, productDetails, new JSONArray(), notes), "", "", "", "");

            } else {
                // A product without custom options that still comes with a selected value sends
                // that value in the same one-entry form.
                if ((value != null && !TextUtils.isEmpty(value)) && hasCustomOption.equalsIgnoreCase("0")) {
                    JSONArray productDetails = new JSONArray();
                    JSONObject childObject = new JSONObject();
                    try {
                        childObject.put("childId", optionId);
                        childObject.put("key", key);
                        childObject.put("value", value);
                        childObject.put("qty", "");
                        productDetails.put(childObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartCallback);
                    addToCartApi.addToCart(buildCartRequest(productId, qty, hasCustomOption, productDetails, new JSONArray(), notes), "", "", "", "");
                } else {
                    AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartCallback);
                    addToCartApi.addToCart(buildCartRequest(productId, qty, hasCustomOption, new JSONArray(), new JSONArray(), notes), "", "", "", "");
                    // Of the three paths in this listener, only this one shows loadingDialog.
                    // addToCartCallback dismisses it only if it is showing.
                    loadingDialog.show();
                }
            }

        }

        @Override
        public void addToWishList(String productId, String productName, String inStock) {
            // Same login check and dialog steps as gridListener.onItemQuantityChanged, with the
            // adapter's inStock value passed on.
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                AddToWishlistFragment addToWishListDialog = new AddToWishlistFragment(productId, inStock, productName);
                addToWishListDialog.show(ft, "dialog");
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                startActivity(loginIntent);
            }
        }

        @Override
        public void openProduct(String productName, String productId) {
            // Same navigation as gridListener.onItemOpened: pid and pname in the bundle, then
            // openFragment.
            Bundle bundle = new Bundle();
            bundle.putString("pid", productId);
            bundle.putString("pname", productName);
            ProductDetailFragment productDetailFragment = new ProductDetailFragment();
            productDetailFragment.setArguments(bundle);
            openFragment(productDetailFragment, "ProductDetailPageFragment");
        }
    };

    /**
     * Callbacks for the ProductAdapter of the adapter.product package. The cart payloads are the
     * same as in listCartListener, but every path shows loadingDialog after the request is sent.
     */
    private com.teltefen.sultancenter.adapter.product.ProductAdapter.CartActionListener cartListener = new com.teltefen.sultancenter.adapter.product.ProductAdapter.CartActionListener() {

        @Override
        public void addToCart(String productId, String qty, String value, String optionId, String key, String notes, String hasCustomOption, String productName) {

            addedProductName = productName;
            if (hasCustomOption.equalsIgnoreCase("1")) {
                JSONArray productDetails = new JSONArray();
                JSONObject childObject = new JSONObject();
                try {
                    childObject.put("childId", optionId);
                    childObject.put("key", key);
                    childObject.put("value", value);
                    childObject.put("qty", "");
                    productDetails.put(childObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartCallback);
                addToCartApi.addToCart(buildCartRequest(productId, qty, hasCustomOption, productDetails, new JSONArray(), notes), "", "", "", "");
                // The dialog is shown after the request is queued. addToCartCallback closes it on
                // success or failure.
                loadingDialog.show();
            } else {
                if ((value != null && !TextUtils.isEmpty(value)) && hasCustomOption.equalsIgnoreCase("0")) {
                    JSONArray productDetails = new JSONArray();
                    JSONObject childObject = new JSONObject();
                    try {
                        childObject.put("childId", optionId);
                        childObject.put("key", key);
                        childObject.put("value", value);
                        childObject.put("qty", "");
                        productDetails.put(childObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartCallback);
                    addToCartApi.addToCart(buildCartRequest(productId, qty, hasCustomOption, productDetails, new JSONArray(), notes), "", "", "", "");
                    loadingDialog.show();
                } else {
                    AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartCallback);
                    addToCartApi.addToCart(buildCartRequest(productId, qty, hasCustomOption, new JSONArray(), new JSONArray(), notes), "", "", "", "");
                    loadingDialog.show();
                }
            }
        }

        @Override
        public void addToWishlist(String productId, String productName, String inStock) {
            // Same login check and wishlist dialog steps as the other listeners.
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                AddToWishlistFragment addToWishListDialog = new AddToWishlistFragment(productId, inStock, productName);
                addToWishListDialog.show(ft, "dialog");
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                startActivity(loginIntent);
            }
        }

        @Override
        public void openProduct(String productName, String productId) {
            Bundle bundle = new Bundle();
            bundle.putString("pid", productId);
            bundle.putString("pname", productName);
            ProductDetailFragment productDetailFragment = new ProductDetailFragment();
            productDetailFragment.setArguments(bundle);
            openFragment(productDetailFragment, "ProductDetailPageFragment");
        }
    };

    /**
     * Callbacks for pagedProductAdapter, which holds the search and frequently-bought results.
     */
    private ProductAdapter.ProductActionListener listListener = new ProductAdapter.ProductActionListener() {

        @Override
        public void onProductAdded(String productId, String productName, String stockQty) {
            // Opens the add-to-wishlist dialog for signed-in users and passes stockQty where the
            // other listeners pass inStock. Guests are sent to LoginActivity.
            if (session.isLoggedIn()) {
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                AddToWishlistFragment addToWishListDialog = new AddToWishlistFragment(productId, stockQty, productName);
                addToWishListDialog.show(ft, "dialog");
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("ShowClose", "yes");
                startActivity(loginIntent);
            }
        }

        @Override
        public void onProductOpened(String productName, String productId) {
            // Same navigation to ProductDetailFragment as the other listeners.
            Bundle bundle = new Bundle();
            bundle.putString("pid", productId);
            bundle.putString("pname", productName);
            ProductDetailFragment productDetailFragment = new ProductDetailFragment();
            productDetailFragment.setArguments(bundle);
            openFragment(productDetailFragment, "ProductDetailPageFragment");
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlView:
                toggleView();
                break;

            case R.id.rlSort:
                // The sort dialog gets categoryId and both flags, so it can tell which kind of
                // list is showing.
                new ProductSortDialog((AppCompatActivity) getActivity()).showSortDialog(categoryId, fromCategory, fromSearch);
                break;

            case R.id.rlFilter:

                // The filter dialog opens only when hasFilters is set and at least one group and
                // its options were parsed.
                if (hasFilters) {
                    if ((filterCategories != null && filterCategories.size() > 0) && (filterOptionsMap != null && filterOptionsMap.size() > 0)) {
                        FilterDialogHelper.getInstance().show(getActivity(), fromCategory, fromSearch, filterCategories, filterOptionsMap, this);
                        return;
                    }
                    if (!hasFilters) {
                        FilterDialogHelper.getInstance().show(getActivity(), fromCategory, fromSearch, null, null, this);
                    }
                } else if (!hasFilters && !noFilters) {
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.filter_is_still_loading), Toast.LENGTH_SHORT).show();
                } else if (!hasFilters && noFilters) {
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.no_more_filters_available), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.filter_is_still_loading), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Switches between the grid and the list and saves the choice in FilterState.selectedIndex,
     * where the next setupViews restores it.
     */
    private void toggleView() {
        // Looked up again from rootView, so the icon always belongs to the current view.
        viewToggleIcon = rootView.findViewById(R.id.imgView);
        if (listRecycler.getVisibility() == View.VISIBLE) {
            listRecycler.setVisibility(View.GONE);
            listShimmer.setVisibility(View.GONE);
            gridRecycler.setVisibility(View.VISIBLE);
            // Both shimmers are hidden on a toggle, so the placeholder does not come back over
            // loaded items.
            gridShimmer.setVisibility(View.GONE);
            viewToggleIcon.setImageResource(R.drawable.square);

            // 0 stands for the grid in setupViews. Any other value restores the list.
            FilterState.getInstance().selectedIndex = 0;

        } else if (gridRecycler.getVisibility() == View.VISIBLE) {
            gridRecycler.setVisibility(View.GONE);
            gridShimmer.setVisibility(View.GONE);
            listRecycler.setVisibility(View.VISIBLE);
            listShimmer.setVisibility(View.GONE);
            viewToggleIcon.setImageResource(R.drawable.grid_view);

            FilterState.getInstance().selectedIndex = 1;
        }
    }

    /**
     * Resets the filters and reloads page 1 with fresh parameter maps from the session. The
     * parameter, not the fromCategory field, picks the category or search requests. Both branches
     * show loadingDialog through fetchProducts.
     */
    public void applyFilter(boolean fromCategory) {

        // Clears the shared applied flag in FilterState, so other screens reading it see no filter
        // in use.
        FilterState.getInstance().filterApplied = false;
        // The reload asks for page 1, so paging starts again from there.
        currentPage = 1;

        if (fromCategory) {

            FilterState.getInstance().reset();
            FilterState.getInstance().resetSearch();
            sortOrder = FilterState.getInstance().sortOrder;
            sortType = FilterState.getInstance().sortBy;

            // The local map hides the field until it is stored in this.productParams below, so a
            // failure before that point leaves the old map in place.
            LinkedHashMap<String, String> productParams = new LinkedHashMap<>();

            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                productParams.put("store", session.getStoreId());
            } else {
                productParams.put("store", "1");
            }

            if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                productParams.put("customer_id", session.getUserId());
            } else {
                productParams.put("customer_id", "");
            }

            // Only guests send their stored substore id. Signed-in users send an empty
            // substore_id.
            if (!session.isLoggedIn()) {
                if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                    productParams.put("substore_id", session.getSubstoreId());
                } else {
                    productParams.put("substore_id", "");
                }
            } else {
                productParams.put("substore_id", "");
            }

            productParams.put("currency", currency);
            productParams.put("sortType", sortType);
            productParams.put("sortorder", sortOrder);
            // The category id is read from FilterState after reset and resetSearch have run, so it
            // is whatever those calls leave there.
            productParams.put("categoryid", FilterState.getInstance().categoryOrQuery);
            productParams.put("currentpage", "1");
            // The page size of 24 matches the divisor in toPageCount and the pageSize in
            // buildPageRequest.
            productParams.put("pagesize", "24");
            productParams.put("version", "1");

            LinkedHashMap<String, String> filterParams = new LinkedHashMap<>();

            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                filterParams.put("store", session.getStoreId());
            } else {
                filterParams.put("store", "1");
            }

            if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                filterParams.put("customer_id", session.getUserId());
            } else {
                filterParams.put("customer_id", "");
            }

            if (!session.isLoggedIn()) {
                if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                    filterParams.put("substore_id", session.getSubstoreId());
                } else {
                    filterParams.put("substore_id", "");
                }
            } else {
                filterParams.put("substore_id", "");
            }

            filterParams.put("currency", currency);
            filterParams.put("cat_id", FilterState.getInstance().categoryOrQuery);
            filterParams.put("filter_type", "category_id");
            filterParams.put("attribute_id", " ");

            // Stored so later pages from loadPage go to the same endpoint as this reload.
            this.apiEndpoint = "products";
            this.filtersEndpoint = "productfilters";

            // Later calls to loadPage write their currentpage into this new map, not into the map
            // given to the constructor.
            this.productParams = productParams;

            this.fetchProducts("products", productParams);
            // The filter map stays local. filterParams keeps the constructor's map for the next
            // onCreateView.
            this.loadFilterList(this.filtersEndpoint, filterParams);

        } else {
            if (!fromCategory) {

                // This branch calls reset and resetFilters but not resetSearch, so the text it
                // reads from categoryOrQuery comes after only those two resets.
                FilterState.getInstance().reset();
                FilterState.getInstance().resetFilters();
                this.filtersEndpoint = "productfilters";
                sortOrder = FilterState.getInstance().sortOrder;
                sortType = FilterState.getInstance().sortBy;

                LinkedHashMap<String, String> productParams = new LinkedHashMap<>();

                if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                    productParams.put("store", session.getStoreId());
                } else {
                    productParams.put("store", "1");
                }

                if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                    productParams.put("customer_id", session.getUserId());
                } else {
                    productParams.put("customer_id", "");
                }

                if (!session.isLoggedIn()) {
                    if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                        productParams.put("substore_id", session.getSubstoreId());
                    } else {
                        productParams.put("substore_id", "");
                    }
                } else {
                    productParams.put("substore_id", "");
                }

                productParams.put("currency", "KWD");
                productParams.put("sortType", sortType);
                productParams.put("sortorder", sortOrder);
                // The search text goes as search_data, and the filter_type value sent is the
                // literal text filter_type.
                productParams.put("search_data", FilterState.getInstance().categoryOrQuery);
                productParams.put("filter_type", "filter_type");
                productParams.put("attribute_id", " ");
                productParams.put("currentpage", "1");
                productParams.put("pagesize", "24");
                productParams.put("version", "1");

                LinkedHashMap<String, String> filterListParams = new LinkedHashMap<>();

                if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                    filterListParams.put("store", session.getStoreId());
                } else {
                    filterListParams.put("store", "1");
                }

                if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                    filterListParams.put("customer_id", session.getUserId());
                } else {
                    filterListParams.put("customer_id", "");
                }

                if (!session.isLoggedIn()) {
                    if (session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
                        filterListParams.put("substore_id", session.getSubstoreId());
                    } else {
                        filterListParams.put("substore_id", "");
                    }
                } else {
                    filterListParams.put("substore_id", "");
                }

                filterListParams.put("currency", "KWD");
                filterListParams.put("search_data", FilterState.getInstance().categoryOrQuery);
                filterListParams.put("filter_type", "filter_type");
                filterListParams.put("attribute_id", "");

                // Search endpoints are stored, and later pages go to search through loadPage.
                this.apiEndpoint = "search";
                this.filtersEndpoint = "searchfilters";

                this.productParams = productParams;

                this.fetchProducts("search", productParams);
                this.loadFilterList(this.filtersEndpoint, filterListParams);

            }
        }
    }

    /**
     * Loads page 1 for applyFilter. Like loadProducts, it fills the grid and list adapters, but it
     * shows loadingDialog for the whole request.
     */
    private void fetchProducts(String apiEndpoint, LinkedHashMap<String, String> requestParams) {

        // Shown before the request, and dismissed by each reply while the fragment is attached.
        this.loadingDialog.show();

        Call<ProductListResponse> call = RetrofitClient.getClient().create(ApiService.class).fetchProductList(apiEndpoint, requestParams);

        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<ProductListResponse>() {
            @Override
            public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    KeyboardUtils.hideKeyboard(getActivity(), rootView);
                    try {

                        responseData = response.body();
                        assert responseData != null;
                        // Same handling as loadProducts, except that the toolbar title is set even
                        // when the category name is empty.
                        if (responseData.getCategoryProducts().getTotal() != 0) {
                            emptyLayout.setVisibility(View.GONE);
                            if (listRecycler.getVisibility() != View.VISIBLE) {
                                gridRecycler.setVisibility(View.VISIBLE);
                            }
                            sortLayout.setVisibility(View.VISIBLE);
                            filterLayout.setVisibility(View.VISIBLE);

                            totalCount = responseData.getCategoryProducts().getTotal();
                            totalPages = toPageCount(totalCount);

                            pageTitle = responseData.getCategoryProducts().getCategoryName();

                            MainActivity.showSearchTitle(pageTitle);

                            List<ProductItem> products = getFilterOptions(response);

                            productGridAdapter.setItems(products);
                            productListAdapter.replaceItems(products);

                            listRecycler.setAdapter(productListAdapter);
                            gridRecycler.setAdapter(productGridAdapter);

                            // Uses the currentPage that applyFilter reset to 1. A total of 24 or
                            // fewer items gives totalPages 0 or 2, never 1, so this flag is
                            // cleared.
                            if (currentPage != totalPages) {
                                lastPageReached = false;
                            } else {
                                lastPageReached = true;
                                Toast.makeText(getActivity(), "No more products", Toast.LENGTH_SHORT).show();
                            }
                        } else if (responseData.getCategoryProducts().getProducts().isEmpty() || responseData.getCategoryProducts().getTotal() == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissed after any successful HTTP reply, including one whose body failed
                    // to parse.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    gridShimmer.stopShimmerAnimation();
                    listShimmer.stopShimmerAnimation();
                    listShimmer.setVisibility(View.GONE);
                    gridShimmer.setVisibility(View.GONE);
                } else {

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    gridShimmer.setVisibility(View.GONE);
                    gridRecycler.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.error);
                    emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                    emptyMessage.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                }
            }

            @Override
            public void onFailure(Call<ProductListResponse> call, Throwable t) {

                if (isAdded()) {

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // A canceled call only closes the dialog and leaves the views as they were.
                    if (!call.isCanceled()) {
                        gridShimmer.setVisibility(View.GONE);
                        gridRecycler.setVisibility(View.GONE);
                        sortLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyTitle.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.drawable.error);
                        emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyMessage.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                    }
                }

            }
        });

    }

    /**
     * Both placeholders start on every resume, even a hidden one. Replies and toggleView stop or
     * hide them.
     */
    @Override
    public void onResume() {
        super.onResume();
        gridShimmer.startShimmerAnimation();
        listShimmer.startShimmerAnimation();
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause, so no shimmer keeps running while the fragment is paused.
        gridShimmer.stopShimmerAnimation();
        listShimmer.stopShimmerAnimation();
        super.onPause();
    }

    /**
     * Builds the reqData JSON for a search or frequently-bought page: customer id or "", store id
     * or "1", a page size of 24, and the page number as text.
     */
    private String buildPageRequest(String pageNo) {
        JSONObject requestObject = new JSONObject();
        try {

            if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                requestObject.put("customerId", session.getUserId());
            } else {
                requestObject.put("customerId", "");
            }

            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                requestObject.put("storeId", session.getStoreId());
            } else {
                requestObject.put("storeId", "1");
            }
            requestObject.put("pageSize", "24");
            requestObject.put("pageNo", pageNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestObject.toString();
    }

    /**
     * Builds the same customer and store JSON as buildPageRequest without the paging fields.
     * loadFrequentlyBought sends it as the reqData of the filter request.
     */
    private String buildDefaultRequest() {
        JSONObject requestObject = new JSONObject();
        try {

            if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
                requestObject.put("customerId", session.getUserId());
            } else {
                requestObject.put("customerId", "");
            }

            if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
                requestObject.put("storeId", session.getStoreId());
            } else {
                requestObject.put("storeId", "1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestObject.toString();
    }

    /**
     * First page of a search or frequently-bought list. Binds pagedProductAdapter to both the
     * grid and the list recycler.
     */
    private void fetchProductList(String apiEndpoint, LinkedHashMap<String, String> requestParams) {

        // Uses the client from getClientWithoutConverter, while loadProductsPage uses getClient
        // for the same endpoint.
        Call<ProductListModel> call = RetrofitClient.getClientWithoutConverter().create(ApiService.class).fetchProductListModel(apiEndpoint, requestParams);

        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<ProductListModel>() {
            @Override
            public void onResponse(Call<ProductListModel> call, Response<ProductListModel> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    KeyboardUtils.hideKeyboard(getActivity(), rootView);
                    try {

                        ProductListModel data = response.body();
                        assert data != null;
                        // The size of the returned list decides whether there are results here,
                        // while loadProducts uses the reported total.
                        if (data.getProducts().size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            // The layout chosen in setupViews stays.
                            if (listRecycler.getVisibility() != View.VISIBLE) {
                                gridRecycler.setVisibility(View.VISIBLE);
                            }
                            sortLayout.setVisibility(View.VISIBLE);
                            filterLayout.setVisibility(View.VISIBLE);

                            totalCount = data.getTotalCount();
                            totalPages = toPageCount(totalCount);

                            List<ProductModel> products = getProducts(response);

                            // The same adapter is set on both recyclers, so the grid and list show
                            // one shared list that loadProductsPage appends to.
                            pagedProductAdapter.replaceItems(products);
                            gridRecycler.setAdapter(pagedProductAdapter);
                            listRecycler.setAdapter(pagedProductAdapter);

                            // With currentPage 1 and a total of 30, totalPages is 2 and the flag
                            // stays clear, so scrolling requests page 2.
                            lastPageReached = currentPage == totalPages;

                        } else if (data.getProducts().isEmpty() || data.getTotalCount() == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    gridShimmer.stopShimmerAnimation();
                    listShimmer.stopShimmerAnimation();
                    listShimmer.setVisibility(View.GONE);
                    gridShimmer.setVisibility(View.GONE);
                } else {

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    gridShimmer.setVisibility(View.GONE);
                    gridRecycler.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.error);
                    emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                    emptyMessage.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                }
            }

            @Override
            public void onFailure(Call<ProductListModel> call, Throwable t) {
                if (isAdded()) {

                    // Dismissed without an isShowing check, since this path may follow a show from
                    // loadFrequentlyBought.
                    loadingDialog.dismiss();

                    gridShimmer.setVisibility(View.GONE);
                    gridRecycler.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.error);
                    emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                    emptyMessage.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                }
            }
        });

    }

    /**
     * Same request and parsing as loadFilterList, but it also dismisses loadingDialog
     * on every reply.
     */
    private void fetchFilters(String filtersEndpoint, LinkedHashMap<String, String> filterParams) {
        // Feeds filterCategories and filterOptionsMap the same way as loadFilterList, for search
        // and frequently-bought lists.
        Call<List<Object>> call = RetrofitClient.getClient().create(ApiService.class).fetchServiceItems(filtersEndpoint, filterParams);

        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {

                    try {

                        Gson gson = new Gson();
                        KeyboardUtils.hideKeyboard(getActivity(), rootView);
                        String jsonResponse = gson.toJson(response.body());
                        JSONArray jsonArray = new JSONArray(jsonResponse);

                        filterCategories = new ArrayList<>();

                        if (jsonArray.length() > 0) {
                            hasFilters = true;
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                FilterOption filterOption;

                                String groupName = jsonObject.getString("Name");
                                String filtertype = jsonObject.getString("id");

                                if (!jsonObject.isNull("child")) {
                                    JSONArray filterCategoryOptions = jsonObject.getJSONArray("child");
                                    if (filterCategoryOptions.length() > 0) {

                                        ArrayList<OptionItem> optionList = new ArrayList<>();

                                        OptionItem option;

                                        for (int j = 0; j < filterCategoryOptions.length(); j++) {

                                            JSONObject optionObject = filterCategoryOptions.getJSONObject(j);

                                            String optionName = optionObject.getString("value");
                                            String optionValue = optionObject.getString("id");
                                            String optionCount = "";
                                            if (optionObject.has("count"))
                                            {
                                                optionCount = optionObject.getString("count");
                                            }


                                            boolean isSelected = false;

                                            if (FilterState.getInstance().categoryOrQuery != null &&
                                                    FilterState.getInstance().categoryOrQuery.equalsIgnoreCase(optionValue)) {
                                                if (FilterState.getInstance().selectedIds != null) {
                                                    isSelected = true;
                                                }
                                            }

                                            option = new OptionItem(optionValue, optionName, isSelected, optionCount);

                                            if (!optionName.equals("") && !optionName.equalsIgnoreCase("false")) {
                                                optionList.add(option);
                                            }

                                        }

                                        filterOption = new FilterOption(filtertype, groupName);
                                        filterCategories.add(filterOption);
                                        filterOptionsMap.put(groupName, optionList);
                                    }
                                }
                            }

                        } else {
                            hasFilters = false;
                            noFilters = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hasFilters = false;
                        noFilters = true;
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }

                // Runs after success, HTTP error and parse error alike, so the dialog shown by
                // loadFrequentlyBought closes even when the filters fail.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                if (isAdded()) {

                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    hasFilters = false;
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Set by the constructors and replaced by applyFilter. Page loads write their page number into
     * productParams, and loadFrequentlyBought clears both maps in place.
     */
    private LinkedHashMap<String, String> productParams, filterParams;

    /**
     * Loads the frequently-bought list from page 1 with all filter state reset. The empty-view tap
     * calls it when fromSearch is set.
     */
    public void loadFrequentlyBought() {

        if (FilterState.getInstance().filterApplied) {
            FilterState.getInstance().filterApplied = false;
        }

        FilterState.getInstance().reset();
        FilterState.getInstance().resetSearch();
        FilterState.getInstance().resetFilters();

        // Clears the map in place, so the caller's map from the constructor also ends up holding
        // only reqData for page 1.
        productParams.clear();
        productParams.put("reqData", buildPageRequest("1"));
        currentPage = 1;

        filterParams.clear();
        // The filter request sends only the customer and store JSON, without paging fields.
        filterParams.put("reqData", buildDefaultRequest());

        this.apiEndpoint = "GetFrequentlyBought";
        this.filtersEndpoint = "GetFrequentlyBoughtFilterList";

        // Shown once for both requests, so whichever reply comes first closes it.
        this.loadingDialog.show();

        // Both requests are queued together. The filter groups and the first page may arrive in
        // either order, since each reply updates only its own state.
        fetchFilters(this.filtersEndpoint, filterParams);
        fetchProductList(this.apiEndpoint, productParams);
    }
}
