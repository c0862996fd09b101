/*
 * Shows the gift products of one loyalty category in a two-column grid and loads them page by page
 * from the loyalty catalogue API. onCreateView reads the category id and label from the arguments
 * and builds the services and views. It then requests page 1, or shows an offline message if there
 * is no connection. Each successful response appends to the shared products list and hands that
 * list to the adapter. A scroll listener on the enclosing NestedScrollView asks for the next page
 * once the user scrolls down to the bottom. The fields currentPage, totalPages and isLastPage
 * carry paging state between the callback and that listener, and onDestroy cancels any pending
 * call.
 */
package com.teltefen.sultancenter.loyalty.offers;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.loyalty.OfferProductAdapter;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.gift.LoyaltyGiftProduct;
import com.teltefen.sultancenter.loyalty.ToolbarHost;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoyaltyOfferProductsFragment extends Fragment {

    private Context context;
    private AppPreferences userSession;
    private Dialog progressDialog;
    private NetworkChecker connectionManager;
    private View emptyViewLayout;
    private AppCompatImageView emptyImageView;
    private TextView emptyTextView, emptyTitleTextView;
    /**
     * Holds the request in flight so onDestroy can cancel it; a cancelled call reaches onFailure
     * with isCanceled() true, and the views are then left alone.
     */
    private Call<JsonObject> productsCall;
    /**
     * Both default to empty when the argument is missing, so the request then sends an empty
     * category_id and the toolbar shows an empty title.
     */
    private String categoryId = "";
    private String title = "";
    /**
     * currentPage is 1-based and holds the page last requested. totalPages stays 0 until the first
     * successful response, which keeps the scroll listener from asking for more pages before then.
     */
    private int  totalPages = 0, totalItems = 0, currentPage = 1;
    /**
     * Sent as the pagesize parameter and also used by computePageCount, so the page count only
     * matches the server's paging if both use this value.
     */
    private final int pageSize = 24;
    /**
     * Set after each successful "1" response; it is true when the page held in currentPage equals
     * totalPages.
     */
    private boolean isLastPage = false;
    
    private OfferProductAdapter productsAdapter;
    private RecyclerView productsRecyclerView;
    /**
     * Accumulates products across pages: each page's items are appended, and the same growing list
     * is handed to the adapter again. initServices replaces it with an empty list.
     */
    private List<LoyaltyGiftProduct> products = new ArrayList<>();

    public static LoyaltyOfferProductsFragment newInstance() {
        return new LoyaltyOfferProductsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_offer_products, container, false);

        //Obtain the shared Tracker
        Tracker tracker = ((AppController) Objects.requireNonNull(getActivity()).getApplication()).getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("LoyaltyGiftProducts");
        tracker.send( new HitBuilders.ScreenViewBuilder().build());

        // Fetch category data
        if(getArguments() != null) {
            // Each key is null-checked so the "" defaults remain when the caller did not supply
            // it.
            if(getArguments().getString("id") != null)
                categoryId = getArguments().getString("id");
            if(getArguments().getString("label") != null)
                title = getArguments().getString("label");
        }

        // Set toolbar
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setTitle(title);

        // initServices must run before initViews, because initViews reads context to load the font
        // assets.
        initServices();
        initViews(view);

        // Paging restarts on every view creation; together with the fresh list from initServices,
        // the grid is rebuilt from page 1.
        currentPage = 1;
        totalPages = 0;
        isLastPage = false;
        // Only this first request checks connectivity first; later loads from scrolling or the
        // retry tap call loadProducts directly and depend on onFailure for the offline message.
        if (connectionManager.isConnected()) {
            loadProducts(currentPage);
        }
        else{
            productsRecyclerView.setVisibility(View.GONE);
            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyTitleTextView.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(R.drawable.error);
            emptyTitleTextView.setText(getResources().getString(R.string.whoops));
            emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
        }

        return view;
    }

    private void initServices(){
        this.context = getActivity();
        userSession = new AppPreferences(getActivity());
        connectionManager = new NetworkChecker(getActivity());
        products = new ArrayList<>();
    }


    /**
     * Requests one page for categoryId and renders the result. The parameter shadows the
     * currentPage field: the callback uses the parameter to decide whether to create or reuse the
     * adapter, but uses the field for isLastPage. The progress dialog is shown before enqueue and
     * dismissed on every path of the callback.
     */
    private void loadProducts(int currentPage) {

        /* API Call */
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("store",userSession.getStoreId());
        // loyalty_number is always sent empty; store and customer ids come from the saved session.
        params.put("loyalty_number","");
        params.put("customer_id", userSession.getUserId());
        params.put("category_id", categoryId);
        params.put("currentpage", String.valueOf(currentPage));
        params.put("pagesize",String.valueOf(pageSize));

        // A new Call is built on every load from the long-timeout client and stored in
        // productsCall for cancellation.
        productsCall = RetrofitClient.getLongTimeoutClient()
                .create(ApiService.class)
                .getLoyaltyCatalogueProducts(params);

        Logger.log(productsCall.request().url().toString());
        progressDialog.show();
        productsCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Any non-2xx HTTP response goes to the else branch below, which shows the
                // technical-issues view and a toast.
                if(response.isSuccessful()) {
                    try {
                        progressDialog.dismiss();

                        // Parse JSON
                        String json = new Gson().toJson(response.body());
                        // The Gson body is serialised and reparsed with org.json. A null body
                        // becomes the text "null", which JSONObject rejects; a missing status,
                        // total_items or loyalty_gift_products key also throws. All of these land
                        // in the catch below.
                        JSONObject resObj = new JSONObject(json);
                        String status = resObj.getString("status");

                        // "1" means data follows and "0" means the server declined with an
                        // optional message; any other status leaves the views as they were, with
                        // the dialog already dismissed.
                        if (status != null && !status.equals("") && status.equals("1")) {
                            productsRecyclerView.setVisibility(View.VISIBLE);
                            emptyViewLayout.setVisibility(View.GONE);
                            emptyTitleTextView.setVisibility(View.GONE);

                            // Worked example: total_items 50 with pageSize 24 gives totalPages 3.
                            totalItems = resObj.getInt("total_items");
                            totalPages = computePageCount(totalItems);

                            JSONArray productsArray = resObj.getJSONArray("loyalty_gift_products");
                            if (productsArray != null && productsArray.length() > 0) {

                                for (int i = 0; i < productsArray.length(); i++) {
                                    LoyaltyGiftProduct product = new Gson().fromJson(productsArray.getJSONObject(i).toString(), LoyaltyGiftProduct.class);
                                    products.add(product);
                                }
                                // Page 1 creates a new adapter and attaches it. Later pages reuse
                                // that adapter and pass the same list, which now also holds the
                                // newly appended items.
                                if (currentPage == 1) {
                                    productsAdapter = new OfferProductAdapter(getActivity());
                                    productsAdapter.setProducts(products);
                                    productsRecyclerView.setAdapter(productsAdapter);
                                } else if (currentPage > 1) {
                                    productsAdapter.setProducts(products);
                                }
                            } else {
                                // An empty array on any page, including a later one, replaces the
                                // whole grid with the "no gift products" empty view.
                                productsRecyclerView.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                emptyViewLayout.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.loyalty_gifts);
                                emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                                emptyTextView.setText(getResources().getString(R.string.no_loyalty_gifts_products_found));
                            }

                            // Example: with totalPages 3, the response to page 3 finds currentPage
                            // at 3 and sets isLastPage true.
                            isLastPage = LoyaltyOfferProductsFragment.this.currentPage == totalPages;

                        } else if (status != null && !status.equals("") && status.equals("0")) {
                            // The error image is shown without a title, and with the server's
                            // message or a generic fallback.
                            productsRecyclerView.setVisibility(View.GONE);
                            progressDialog.dismiss();
                            emptyViewLayout.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.GONE);
                            emptyImageView.setImageResource(R.drawable.default_teltefen1);
                            // The message key is required here too, since getString throws when it
                            // is absent; that case is handled by the catch.
                            if (resObj.getString("message") != null && !TextUtils.isEmpty(resObj.getString("message"))) {
                                String Cstatus = resObj.getString("message");
                                emptyTextView.setText(Cstatus);
                            } else {
                                emptyTextView.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // The dialog is dismissed whether or not the fragment is attached. The
                        // view changes are guarded by isAdded because getResources fails once the
                        // fragment is detached.
                        progressDialog.dismiss();
                        if (isAdded()) {
                            productsRecyclerView.setVisibility(View.GONE);
                            emptyViewLayout.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.VISIBLE);
                            emptyImageView.setImageResource(R.drawable.error);
                            emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }
                    }
                }else {
                    progressDialog.dismiss();
                    if (isAdded()) {
                        productsRecyclerView.setVisibility(View.GONE);
                        emptyViewLayout.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        // The toast uses the context captured in initServices rather than
                        // getActivity.
                        Toast.makeText(context, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Connectivity is checked after the failure to choose between the offline message
                // and the generic error. Cancelled calls, such as the one cancelled in onDestroy,
                // skip both.
                try {
                    progressDialog.dismiss();
                    if (isAdded()) {
                        if (!connectionManager.isConnected()) {
                            // no internet connection found
                            if (!call.isCanceled()) {
                                productsRecyclerView.setVisibility(View.GONE);
                                emptyViewLayout.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.error);
                                emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                                emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                            }

                        } else {
                            // internet connection found
                            if (!call.isCanceled()) {
                                productsRecyclerView.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                emptyViewLayout.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.error);
                                emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                                emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                            }
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    // Only missing-resource failures are caught here; the dialog is still
                    // dismissed so it does not stay on screen.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Wires the grid, progress dialog, empty view and endless scroll; context must already be set
     * by initServices.
     */
    private void initViews(View view){
        Typeface.createFromAsset(context.getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        // The regular face is applied to both empty-view texts below.
        Typeface face1 = Typeface.createFromAsset(context.getAssets(),
                "fonts/open-sans/OpenSans-Regular.ttf");

        productsRecyclerView = view.findViewById(R.id.rvOffersProduct);
        productsRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        productsRecyclerView.setLayoutManager(layoutManager);
        productsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the surrounding NestedScrollView scrolls the content, so
        // paging is driven by that view's listener below.
        productsRecyclerView.setNestedScrollingEnabled(false);
        // Created here, before any loadProducts call, which relies on it being non-null.
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());

        NestedScrollView nestedScrollView =  view.findViewById(R.id.nestedScrollView);

        emptyViewLayout = view.findViewById(R.id.emptyViewLayout);
        emptyImageView =  view.findViewById(R.id.emptyImageview);
        emptyTextView =  view.findViewById(R.id.emptyTextView);
        emptyTitleTextView =  view.findViewById(R.id.emptyTittleTextView);

        emptyTextView.setTypeface(face1);
        emptyTitleTextView.setTypeface(face1);
        // Empty View Listener
        emptyViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-requests the page held in the currentPage field; for example, after a
                // failed page 2 it asks for page 2 again, and on success those items are appended
                // to the list.
                loadProducts(currentPage);
            }
        });

        // Scroll Listener
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The last child is the scrolled content; the null check covers a scroll view with no
            // children.
            if (v.getChildAt(v.getChildCount() - 1) != null) {
                // The bottom is reached when scrollY reaches content height minus viewport height,
                // and only downward moves count. Example: content 3000 px and viewport 1200 px
                // trigger from scrollY 1800.
                if (scrollY >= (v.getChildAt(v.getChildCount() - 1)
                        .getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                    //code to fetch more data for endless scrolling
                    if(currentPage < totalPages) {
                        currentPage += 1;
                        if (!isLastPage) {
                            loadProducts(currentPage);
                        } else if (isLastPage) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.txt_no_product_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Rounds totalItems up to whole pages of pageSize. Examples: 50 gives 50/24 = 2 with remainder
     * 2, so 3 pages; 48 gives 2 with remainder 0, so 2 pages; 0 gives 0 pages.
     */
    private int computePageCount(int totalItems) {
        int pages = (int) (totalItems / pageSize);
        int remainder = totalItems % pageSize;
        if(remainder != 0 && remainder != pageSize)
            pages += 1;
        return pages;
    }

    @Override
    public void onDestroy() {
        // Cancelling makes the callback's onFailure see isCanceled() and skip the view updates.
        if(productsCall != null)
            productsCall.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reapplies the back arrow and the category title whenever the fragment resumes. Any
        // exception, such as an activity that is not a ToolbarHost, is printed and the resume
        // continues.
        try {
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setTitle(title);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }
}
