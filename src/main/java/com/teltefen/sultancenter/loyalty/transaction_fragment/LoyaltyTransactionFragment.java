/*
 * Shows the customer's loyalty transactions as a paged list, with a filter screen and an empty or
 * error panel. On view creation it first asks LoyaltyRequestTask for a loyalty key, token and base
 * URL. Only a status "1" reply goes on to request a page of transactions with Retrofit; "0" opens
 * profile update and "2" shows the server's message. More pages load when the NestedScrollView
 * reaches its bottom, tracked by currentPage, totalPages and lastPage, and are added to the same
 * adapter. A filter returned through onActivityResult resets paging and reloads page 1, and a
 * showing progress dialog blocks overlapping page requests.
 */
package com.teltefen.sultancenter.loyalty.transaction_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.loyalty.TransactionAdapter;
import com.teltefen.sultancenter.api.loyalty.LoyaltyRequestTask;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyStoreDetailModel;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyTransactionFilterAppliedModel;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.TransactionDetailsModel;
import com.teltefen.sultancenter.loyalty.ToolbarHost;
import com.teltefen.sultancenter.loyalty.profile_update_activity.ProfileUpdateActivity;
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

/**
 * Hosts the list inside an activity that must implement ToolbarHost, since the cast in
 * onCreateView and onResume throws otherwise. It handles its own clicks for the search bar and the
 * empty panel.
 */
public class LoyaltyTransactionFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private int itemCount = 0;
    private TransactionAdapter adapter;
    /**
     * Holds only the rows parsed from the latest page response; the adapter keeps the accumulated
     * list across pages.
     */
    private List<TransactionDetailsModel> transactions;
    private Context context;
    private Dialog progressDialog;
    /**
     * Recomputed from total_record on every successful status "1" response, so it follows the
     * server's current count.
     */
    private int totalPages = 0;
    private int totalRecords = 0;
    /**
     * One-based page number of the last page requested; loadNextPage raises it and
     * onActivityResult resets it to 1.
     */
    private int currentPage = 1;
    private AppPreferences sessionManager;
    /**
     * Sent as page_size, while calcPageCount divides by a literal 10, so both must change together
     * to keep the page count right.
     */
    private final int pageSize = 10;
    /**
     * True when the page just loaded equals totalPages; loadNextPage checks it before sending
     * another request.
     */
    private boolean lastPage = false;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private NetworkChecker networkChecker;
    private LinearLayout searchLayout;
    private LinearLayout tableLayout;
    private Call<JsonObject> transactionCall;
    private NestedScrollView scrollView;
    private View emptyView;
    private AppCompatImageView emptyImage;
    private TextView emptyText;
    private TextView emptyTitle;

    private RelativeLayout mainLayout;

    /**
     * Starts as an empty model so buildParams has a filter object before the user opens the filter
     * screen; it is replaced by the filter screen's result.
     */
    private LoyaltyTransactionFilterAppliedModel filterModel = new LoyaltyTransactionFilterAppliedModel();
    private boolean firstLoad = true;

    /**
     * Kept so onDestroy can cancel the credential request if the fragment goes away while it runs.
     */
    private LoyaltyRequestTask transactionLoader;

    public static LoyaltyTransactionFragment newInstance() {
        return new LoyaltyTransactionFragment();
    }

    public LoyaltyTransactionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loyalty_transaction_list, container, false);

        // Reports a screen view for this list to the application's analytics tracker each time the
        // view is created.
        Tracker mTracker = ((AppController) Objects.requireNonNull(getActivity()).getApplication()).getTracker();
        mTracker.setAppName(getResources().getString(R.string.app_name));
        mTracker.setScreenName("LoyaltyTransactions");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must be set before initViews, which uses context for the font assets, the preferences
        // and the adapter.
        context = getActivity();

        ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setTitle(getResources().getString(R.string.transaction));

        // initViews must run before loadLoyaltyInfo because that call uses sessionManager and
        // progressDialog, which initViews creates.
        initViews(v);
        loadLoyaltyInfo();

        // Tapping the empty or error panel reruns the whole credential and transaction load as a
        // retry.
        emptyView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        return v;
    }

    /**
     * Builds the transaction request body in a fixed key order, with every filter key present and
     * set to an empty string when unused. If a session getter throws, the exception is printed and
     * the map is returned holding only the keys added before the failure.
     */
    private LinkedHashMap<String, String> buildParams(int pageNo) {
        LinkedHashMap<String, String> params = null;
        try {
            params = new LinkedHashMap<>();
            params.put("store", sessionManager.getStoreId());
            params.put("loyalty_number", sessionManager.getLoginDetail().getLoyaltyCard());
            params.put("customer_id", sessionManager.getUserId());
            params.put("current_page", String.valueOf(pageNo));
            params.put("page_size", String.valueOf(pageSize));

            // A null filter model, which can come back from onActivityResult, sends the same keys
            // with empty values as an unset filter.
            if (filterModel != null) {

                // Only the store codes of the selected stores are sent, not the whole store
                // models.
                if (filterModel.getTscStoreCodeList() != null && filterModel.getTscStoreCodeList().size() > 0) {
                    List<String> tscCodes = new ArrayList<>();
                    for (LoyaltyStoreDetailModel store : filterModel.getTscStoreCodeList()) {
                        tscCodes.add(store.getStoreCode());
                    }

                    // The list is sent as its toString form, so codes A1 and B2 go out as "[A1,
                    // B2]" in a single string.
                    params.put("tsc_store_code", tscCodes.toString());

                } else
                    params.put("tsc_store_code", "");

                // Null and empty invoice numbers are both sent as an empty string; the date and
                // amount fields below follow the same rule.
                if (filterModel.getInvoiceNumber() != null && !filterModel.getInvoiceNumber().equals(""))
                    params.put("invoice_number", filterModel.getInvoiceNumber());
                else
                    params.put("invoice_number", "");

                if (filterModel.getFromDate() != null && !filterModel.getFromDate().equals(""))
                    params.put("from_date", filterModel.getFromDate());
                else
                    params.put("from_date", "");

                if (filterModel.getToDate() != null && !filterModel.getToDate().equals(""))
                    params.put("to_date", filterModel.getToDate());
                else
                    params.put("to_date", "");

                if (filterModel.getMinTotalAmt() != null && !filterModel.getMinTotalAmt().equals(""))
                    params.put("min_total_amt", filterModel.getMinTotalAmt());
                else
                    params.put("min_total_amt", "");

                if (filterModel.getMaxTotalAmt() != null && !filterModel.getMaxTotalAmt().equals(""))
                    params.put("max_total_amt", filterModel.getMaxTotalAmt());
                else
                    params.put("max_total_amt", "");

            } else {
                params.put("tsc_store_code", "");
                params.put("invoice_number", "");
                params.put("from_date", "");
                params.put("to_date", "");
                params.put("min_total_amt", "");
                params.put("max_total_amt", "");
            }

            // Token and key come from the credential response stored by responseListener, so a
            // page request made before that reply would carry older stored values.
            params.put("token", sessionManager.getLoyaltyToken());
            params.put("key", sessionManager.getLoyaltyKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Looks up the views, applies the fonts, creates the session preferences and progress dialog,
     * and wires the scroll listener that drives paging. The adapter made here is not attached yet;
     * the first page response sets one on the RecyclerView.
     */
    private void initViews(View v) {
        networkChecker = new NetworkChecker(getActivity());
        Typeface openSans = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        Typeface openSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        Typeface openSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        sessionManager = new AppPreferences(context);

        mainLayout = v.findViewById(R.id.mainRelativeLayout);

        AppCompatImageView filterImageView = v.findViewById(R.id.imageViewSearch);
        TextView filterTextView = v.findViewById(R.id.textViewFilter);
        filterTextView.setTypeface(openSansRegular);

        TextView dateTextView = v.findViewById(R.id.dateTimeHeaderTextView);
        dateTextView.setTypeface(openSans);

        TextView invoiceTextView = v.findViewById(R.id.invoiceHeaderTextView);
        invoiceTextView.setTypeface(openSans);

        TextView totalTextView = v.findViewById(R.id.totalHeaderTextView);
        totalTextView.setTypeface(openSans);

        TextView earnedTextView = v.findViewById(R.id.earnedHeaderTextView);
        earnedTextView.setTypeface(openSans);

        TextView storeTextView = v.findViewById(R.id.storeHeaderTextView);
        storeTextView.setTypeface(openSans);

        HorizontalScrollView horizontalScrollView = v.findViewById(R.id.horizontalScrollView);

        searchLayout = v.findViewById(R.id.searchLinearLayout);
        tableLayout = v.findViewById(R.id.tableLinearLayout);
        recyclerView = v.findViewById(R.id.transactionRecyclerView);

        Spinner storeSpinner = v.findViewById(R.id.storeSpinner);

        EditText invoiceEditText = v.findViewById(R.id.invoiceEditText);
        EditText fromDateEditText = v.findViewById(R.id.fromDateEditText);
        EditText toDateEditText = v.findViewById(R.id.toDateEditText);
        EditText fromKdEditText = v.findViewById(R.id.fromKdEditText);
        EditText toKdEditText = v.findViewById(R.id.toKdEditText);

        TextView errorTextView = v.findViewById(R.id.errorMessageTextView);

        Button searchButton = v.findViewById(R.id.searchButton);
        Button resetButton = v.findViewById(R.id.resetButton);

        // This one dialog is shown for both the credential request and every page request, and
        // loadNextPage reads its showing state to tell whether a request is running.
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());

        scrollView = v.findViewById(R.id.nestedScrollView);

        emptyView = v.findViewById(R.id.emptyViewLayout);
        emptyImage = v.findViewById(R.id.emptyImageview);
        emptyText = v.findViewById(R.id.emptyTextView);
        emptyText.setTypeface(openSansRegular);
        emptyTitle = v.findViewById(R.id.emptyTittleTextView);
        emptyTitle.setTypeface(openSans);

        adapter = new TransactionAdapter(context);
        transactions = new ArrayList<>();
        // Nested scrolling is turned off so the outer NestedScrollView does the scrolling, which
        // makes its scroll events the only trigger for loading more pages.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Kept in a field so onDestroyView can remove the same listener instance.
        scrollChangedListener = this::onScrolled;
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Runs on every scroll change of the NestedScrollView and asks for the next page once the
     * bottom of its content is in view.
     */
    private void onScrolled() {
        // Bottom is reached when the scroll offset plus visible height covers the child's height;
        // with a child 2000 high, a view 800 high and scrollY 1200, 1200 + 800 >= 2000 triggers a
        // load.
        if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getHeight()) {
            loadNextPage();
        }
    }

    private void loadNextPage() {

        // totalPages stays 0 until the first page response arrives, so no further page is
        // requested before then.
        // The progress dialog shows while a request is in flight, so only one page loads at a time.
        if (currentPage < totalPages && !progressDialog.isShowing()) {
            // The page number is raised before the request is sent; with totalPages 3 and
            // currentPage 2 it becomes 3 and page 3 is requested.
            currentPage = ++currentPage;
            // When the previous response marked the last page, currentPage is still raised but no
            // request is sent.
            if (!lastPage)
                loadPage(currentPage, buildParams(currentPage));
        }
    }

    /**
     * Fetches the loyalty key, token and base URL for the logged-in store and customer;
     * responseListener decides what happens next. A null or empty loyalty card is sent as an empty
     * string.
     */
    private void loadLoyaltyInfo() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", sessionManager.getStoreId());
        if (sessionManager.getLoginDetail().getLoyaltyCard() != null && !TextUtils.isEmpty(sessionManager.getLoginDetail().getLoyaltyCard()))
            params.put("loyalty_number", sessionManager.getLoginDetail().getLoyaltyCard());
        else
            params.put("loyalty_number", "");
        params.put("customer_id", sessionManager.getUserId());
        params.put("key", sessionManager.getLoyaltyKey());
        params.put("token", sessionManager.getLoyaltyToken());

        // Shown here and dismissed in each responseListener path, so the dialog covers the whole
        // credential request.
        progressDialog.show();
        transactionLoader = new LoyaltyRequestTask(getActivity(), responseListener);
        transactionLoader.execute(params);
    }

    /**
     * Requests one page of transactions from the loyalty base URL stored by responseListener and
     * updates the list or the empty panel from the reply. Page 1 replaces the adapter's contents,
     * later pages are added to it, and every failure path dismisses the dialog and shows the error
     * panel.
     */
    private void loadPage(final int pageNo, LinkedHashMap<String, String> params) {

        try {
            // A Retrofit client is built for the stored base URL on each call, so a new base_url
            // from the credential reply takes effect on the next page request.
            ApiService apiService = RetrofitClient.getClientForBaseUrl(sessionManager.getLmsBaseUrl()).create(ApiService.class);
            transactionCall = apiService.getTransactionList(params);
            Logger.log(transactionCall.request().url().toString());
            // Shown before enqueueing so loadNextPage sees a request in flight until a callback
            // dismisses it.
            progressDialog.show();

            transactionCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    // Only HTTP success is parsed; any other HTTP code goes to the generic error
                    // panel in the else branch.
                    if (response.isSuccessful()) {
                        try {
                            progressDialog.dismiss();

                            // Gson serialises the body back to text so it can be read with
                            // org.json, whose getString and getInt throw on missing keys and land
                            // in the catch below.
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonString);

                            String status = jsonObject.getString("status");
                            firstLoad = false;

                            // Status "1" means transactions were returned; any status other than
                            // "1" or "0" only dismisses the dialog and leaves the view as it was.
                            if (status != null && !status.equals("") && status.equals("1")) {
                                mainLayout.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.VISIBLE);
                                tableLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                // Page count is derived from total_record; 23 records give 3 pages
                                // through calcPageCount.
                                totalRecords = jsonObject.getInt("total_record");
                                totalPages = calcPageCount(totalRecords);
                                JSONArray transactionsArray = jsonObject.getJSONArray("loyalty_transaction_details");

                                // A response for the final page, for example page 3 of 3, sets
                                // lastPage so scrolling stops sending requests.
                                if (currentPage == totalPages) {
                                    lastPage = true;
                                } else
                                    lastPage = false;


                                // An empty array on a later page changes nothing, so the rows
                                // already shown stay in place.
                                if (transactionsArray != null && transactionsArray.length() > 0) {

                                    transactions = new ArrayList<>();

                                    for (int i = 0; i < transactionsArray.length(); i++) {
                                        TransactionDetailsModel transactionDetailsModel = new Gson().fromJson(transactionsArray
                                                .getJSONObject(i).toString(), TransactionDetailsModel.class);
                                        transactions.add(transactionDetailsModel);
                                    }

                                    // A fresh adapter on page 1 discards rows from earlier pages
                                    // or an earlier filter.
                                    if (pageNo == 1) {
                                        adapter = new TransactionAdapter(getActivity());
                                        adapter.setItems(transactions);
                                        recyclerView.setAdapter(adapter);
                                    } else if (pageNo > 1) {
                                        for (TransactionDetailsModel t : transactions) {
                                            adapter.addItem(t);
                                        }
                                        recyclerView.setAdapter(adapter);
                                    }
                                } else {
                                    // Only an empty first page shows the "no transactions" panel,
                                    // with the search bar kept visible so the filter can still be
                                    // changed.
                                    if (pageNo == 1) {
                                        mainLayout.setVisibility(View.VISIBLE);
                                        searchLayout.setVisibility(View.VISIBLE);
                                        tableLayout.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);

                                        emptyTitle.setVisibility(View.VISIBLE);
                                        emptyImage.setImageResource(R.drawable.loyalty_transactions);
                                        emptyTitle.setText(getResources().getString(R.string.whoops));
                                        emptyText.setText(getResources().getString(R.string.no_transaction_data_found));
                                    }
                                }

                            } else if (status != null && !status.equals("") && status.equals("0")) {

                                // Status "0" hides the list and search bar and shows the server's
                                // message; a missing message key throws and ends in the error
                                // panel.
                                mainLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTitle.setVisibility(View.GONE);
                                emptyImage.setImageResource(R.drawable.default_teltefen1);
                                String message = jsonObject.getString("message");
                                emptyText.setText(message);

                            }
                        } catch (Exception e) {
                            // Parsing or view errors end here and show the generic technical-issue
                            // panel, but only while the fragment is still added so getResources
                            // can be used.
                            firstLoad = false;
                            e.printStackTrace();
                            progressDialog.dismiss();
                            if (isAdded()) {
                                mainLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTitle.setVisibility(View.VISIBLE);
                                emptyImage.setImageResource(R.drawable.error);
                                emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                                emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                            }
                        }
                    } else {
                        // Non-success HTTP responses get the same generic error panel as parsing
                        // errors.
                        firstLoad = false;
                        progressDialog.dismiss();
                        if (isAdded()) {
                            mainLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitle.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.drawable.error);
                            emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }
                    }

                }

                // Called for network failures and for calls cancelled in onDestroy; cancelled
                // calls leave the view untouched.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    try {
                        progressDialog.dismiss();

                        if (isAdded()) {
                            // Connectivity is checked after the failure to choose between the
                            // no-internet message and the generic error message.
                            if (!networkChecker.isConnected()) {
                                if (!call.isCanceled()) {
                                    firstLoad = false;
                                    mainLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);

                                    emptyTitle.setVisibility(View.VISIBLE);
                                    emptyImage.setImageResource(R.drawable.error);
                                    emptyTitle.setText(getResources().getString(R.string.whoops));
                                    emptyText.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                                }
                            } else {
                                if (!call.isCanceled()) {
                                    firstLoad = false;
                                    progressDialog.dismiss();
                                    mainLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyTitle.setVisibility(View.VISIBLE);
                                    emptyImage.setImageResource(R.drawable.error);
                                    emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                                    emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                                }
                            }
                        }
                    } catch (Resources.NotFoundException nfe) {
                        // Only a missing string resource is caught here; the dialog is still
                        // dismissed so it does not stay on screen.
                        nfe.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            // Covers failures while building the client or the call before it is enqueued, showing
            // the generic error panel.
            firstLoad = false;
            e.printStackTrace();
            progressDialog.dismiss();
            if (isAdded()) {
                mainLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.error);
                emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
            }
        }

    }

    @Override
    public void onDestroyView() {
        // The view has already left the window here, so the listener is removed from the
        // window's observer, where it was merged when the view was attached.
        if (scrollChangedListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels the Retrofit call if it was enqueued and the credential task, so their callbacks
        // do not run after the fragment is destroyed, then closes the dialog.
        try {
            if (transactionCall != null && transactionCall.isExecuted())
                transactionCall.cancel();
            if (transactionLoader != null) {
                transactionLoader.cancel();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // Number of pages of 10 records, rounded up.
    private int calcPageCount(int totalRecords) {

        // Integer division drops the partial page, so 23 records give 2 here and 3 as the
        // remainder.
        double pageCount = (totalRecords / 10);
        int remainder = (totalRecords % 10);

        // Any remainder adds one page for the leftover records, turning the 2 full pages of 23
        // records into 3; 20 records stay at 2.
        pageCount = remainder != 0 && remainder != 0 ? ++pageCount : pageCount;

        return (int) pageCount;
    }

    /**
     * Shows a fragment in the loyalty container, keyed by its class name. If an instance with that
     * name is already on the back stack, the stack is popped back to it instead of adding another
     * one.
     */
    private void openFragment(Fragment fragment) {

        String BackStateName = fragment.getClass().getName();
        FragmentManager manager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();

        // With flags 0 the pop stops at the named entry and keeps it, so an existing filter screen
        // is shown again.
        boolean fragmentPopped = manager.popBackStackImmediate(BackStateName, 0);

        // Request code 1 matches the only code onActivityResult acts on, so the filter screen's
        // result reaches this fragment.
        fragment.setTargetFragment(this, 1);

        // Adds a new instance only when nothing was popped and no fragment with that tag exists,
        // which prevents duplicate filter screens.
        if (!fragmentPopped && getActivity().getSupportFragmentManager().findFragmentByTag(BackStateName) == null) { //fragment not in back stack, create it.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.loyalty_container, fragment, BackStateName);
            ft.addToBackStack(BackStateName);
            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and non-null data applies a new filter; other results
        // are ignored here.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The filter model is replaced by the "filterData" extra; if that extra is
                    // missing the model becomes null and buildParams sends empty filters.
                    filterModel = data.getParcelableExtra("filterData");
                    // Paging restarts from page 1 so the new filter's results replace the old list
                    // instead of being added to it.
                    currentPage = 1;
                    totalPages = 0;
                    totalRecords = 0;
                    loadPage(currentPage,buildParams(currentPage));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        if (v == searchLayout) {
            openFragment(LoyaltyTransactionFilterFragment.newInstance(filterModel));
        } else if (v==emptyView){
            // Retry starts from the credential request, not the page request, so key, token and
            // base URL are fetched again.
            loadLoyaltyInfo();
        }
    }

    @Override
    public void onResume() {

        // Restores the toolbar title and back button when the fragment becomes visible again, for
        // example after returning from the filter screen.
        try {
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setTitle(getResources().getString(R.string.transaction));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Handles the credential reply from loadLoyaltyInfo. It is created with the fragment instance,
     * so it exists before onCreateView hands it to LoyaltyRequestTask.
     */
    private final LoyaltyRequestTask.LoyaltyRequestListener responseListener = new LoyaltyRequestTask.LoyaltyRequestListener() {
        @Override
        public void onSuccess(JsonObject response) {

            // Every branch reads the reply through org.json after a Gson round trip, and missing
            // keys throw into the catch that shows the error panel.
            try {
                progressDialog.dismiss();
                Gson gson = new Gson();
                String jsonString = gson.toJson(response);
                JSONObject jsonObject = new JSONObject(jsonString);

                String status = jsonObject.getString("status");

                // Status "0" stores the key, token and base URL, then opens profile update as
                // mandatory with request code 2; no transactions are requested in this branch.
                if (status != null && !status.equals("") && status.equals("0")) {

                    sessionManager.setLoyaltyKey(jsonObject.getString("key"));
                    sessionManager.setLoyaltyToken(jsonObject.getString("token"));

                    // An empty base_url falls back to the lms_base_url string resource, so
                    // loadPage always has a stored base URL after this reply.
                    if (jsonObject.getString("base_url") != null && !jsonObject.getString("base_url").equals(""))
                        sessionManager.setLmsBaseUrl(jsonObject.getString("base_url"));
                    else
                        sessionManager.setLmsBaseUrl(getResources().getString(R.string.lms_base_url));

                    Intent intent = new Intent(getActivity(), ProfileUpdateActivity.class);
                    intent.putExtra("isMandatoryToSave", true);
                    startActivityForResult(intent, 2);
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                } else if (status != null && !status.equals("") && status.equals("1")) {

                    // Status "1" stores the new key and token before loadPage, because buildParams
                    // reads them from the session.
                    sessionManager.setLoyaltyKey(jsonObject.getString("key"));
                    sessionManager.setLoyaltyToken(jsonObject.getString("token"));

                    // The loyalty number and owner flag from the reply are written into the stored
                    // login detail and saved, so buildParams sends the updated loyalty number.
                    LoginSubStoreResponse response1 = sessionManager.getLoginDetail();
                    response1.setLoyaltyCard(jsonObject.getString("loyalty_number"));
                    response1.setOwner(jsonObject.getString("is_owner"));

                    sessionManager.setCustomerDetail(response1);

                    if (jsonObject.getString("base_url") != null && !jsonObject.getString("base_url").equals(""))
                        sessionManager.setLmsBaseUrl(jsonObject.getString("base_url"));
                    else
                        sessionManager.setLmsBaseUrl(getResources().getString(R.string.lms_base_url));

                    //transactions
                     loadPage(currentPage,buildParams(currentPage));

                } else if (status != null && !status.equals("") && status.equals("2")) {

                    // Status "2" hides the list and shows the server's message, or a generic retry
                    // text when that message is empty.
                    progressDialog.dismiss();
                    mainLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitle.setVisibility(View.GONE);
                    emptyImage.setImageResource(R.drawable.default_teltefen1);

                    if (jsonObject.getString("message") != null && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                        String message = jsonObject.getString("message");
                        emptyText.setText(message);
                    } else
                        emptyText.setText(getResources().getString(R.string.something_went_wrong_please_try_again));

                }

            } catch (Exception e) {
                // Any parsing failure in the credential reply shows the generic technical-issue
                // panel while the fragment is still added.
                progressDialog.dismiss();
                e.printStackTrace();
                if (isAdded()) {
                    mainLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitle.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.error);
                    emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                    emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                }
            }

        }

        // A failed credential request shows the generic error panel; tapping it retries through
        // onClick.
        @Override
        public void onError(String error) {
            progressDialog.dismiss();
            if (isAdded()) {
                mainLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.error);
                emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
            }
        }

        // A credential request made without connectivity shows the no-internet panel instead of
        // the generic error.
        @Override
        public void onNoInternet(String error) {
            progressDialog.dismiss();
            if (isAdded()) {
                mainLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.error);
                emptyTitle.setText(getResources().getString(R.string.whoops));
                emptyText.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
            }
        }
    };
}
