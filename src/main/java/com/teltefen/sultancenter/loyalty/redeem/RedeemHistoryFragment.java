/*
 * Shows a customer's loyalty redemption history as a paged list, with a filter and a full-screen
 * empty or error state. On view creation the fragment binds its views and runs a
 * LoyaltyRequestTask to get a loyalty key, token and server base URL. When that request reports
 * success, it stores them in AppPreferences and fetches page one of the history through Retrofit.
 * Scrolling to the bottom of the NestedScrollView loads later pages, which are appended to the
 * RedeemAdapter. A filter result resets paging and reloads from page one. The paging counters, the
 * isLoading flag and filterModel are shared by the scroll listener, both network callbacks and the
 * filter result handler.
 */
package com.teltefen.sultancenter.loyalty.redeem;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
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
import com.teltefen.sultancenter.adapter.loyalty.RedeemAdapter;
import com.teltefen.sultancenter.api.loyalty.LoyaltyRequestTask;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_redeem_model.LoyaltyRedeemFilterAppliedModel;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_redeem_model.RedeemModel;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyStoreDetailModel;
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

import retrofit2.Response;

/**
 * Handles clicks on the filter bar, which opens the filter screen, and on the empty view, which
 * retries the whole load from the token request.
 */
public class RedeemHistoryFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Context context;
    private AppPreferences preferences;
    private RelativeLayout mainLayout;
    private LinearLayout mainRedeemLayout;
    private LinearLayout searchLayout;
    private Dialog progressDialog;
    private AppCompatImageView emptyImageView;
    private TextView emptyTextView;
    private TextView emptyTitleTextView;
    private View emptyView;
    private RedeemAdapter redeemAdapter;
    /**
     * Holds only the items parsed from the latest page response, not the whole list; the adapter
     * keeps the items it has accumulated.
     */
    private List<RedeemModel> redeemList;
    private LoyaltyRequestTask requestTask;
    private NestedScrollView nestedScrollView;
    /**
     * Stays 0 until the first successful page response, so loadNextPage does nothing before then
     * because currentPage < totalPages is false.
     */
    private int totalPages = 0;
    private int totalRecords = 0;
    /**
     * One-based page index sent as current_page; it is incremented before the next page is
     * requested and reset to 1 when a filter is applied.
     */
    private int currentPage = 1;
    /**
     * Sent as page_size and used by computeTotalPages, so the server's paging and the local page
     * count must use the same size.
     */
    private final int pageSize = 10;
    /**
     * Set from each successful response as currentPage == totalPages; loadNextPage checks it
     * before starting a request.
     */
    private boolean isLastPage = false;
    /**
     * Guards against duplicate requests while the scroll listener fires repeatedly at the bottom.
     * It is set before a next-page request and cleared at the start of every callback path.
     */
    private boolean isLoading = false;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Starts as an empty model and is replaced by the filter screen's result, which
     * buildRequestMap also tolerates being null.
     */
    private LoyaltyRedeemFilterAppliedModel filterModel = new LoyaltyRedeemFilterAppliedModel();
    /**
     * Kept so onDestroy can cancel an in-flight history request.
     */
    private retrofit2.Call<JsonObject> call;
    private NetworkChecker networkChecker;

    public RedeemHistoryFragment() {

    }

    /**
     * Takes no arguments; all state is built in onCreateView and later requests.
     */
    public static RedeemHistoryFragment newInstance() {
        RedeemHistoryFragment fragment = new RedeemHistoryFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Analytics screen view is sent on every view creation, including when the fragment
        // returns from the back stack.
        View view = inflater.inflate(R.layout.fragment_loyalty_redeem, container, false);
        //Track Google Analytics
        Tracker tracker = ((AppController) Objects.requireNonNull(getActivity()).getApplication()).getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("LoyaltyRedeem");
        tracker.send( new HitBuilders.ScreenViewBuilder().build());
        // context must be set before bindViews, which uses it to load fonts and to create
        // AppPreferences.
        context = getActivity();
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setTitle(getResources().getString(R.string.redeem_history));
        // bindViews creates preferences and progressDialog, which fetchRedeemHistory uses, so it
        // must run before the fetch.
        bindViews(view);
        emptyView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // Each new view starts again from the token request, not directly from a page request.
        fetchRedeemHistory();
        return view;
    }

    /**
     * First step of the load: the listener's onSuccess decides whether to fetch the history, open
     * the profile screen or show a message.
     */
    private void fetchRedeemHistory() {
        // Request loyalty key and token before loading the history
        LinkedHashMap<String, String> requestMap = new LinkedHashMap();
        requestMap.put("store", preferences.getStoreId());
        // A missing or blank card number is sent as an empty string, so the key is always present
        // in the request.
        if(preferences.getLoginDetail().getLoyaltyCard()!=null &&
                !TextUtils.isEmpty(preferences.getLoginDetail().getLoyaltyCard())) {
            requestMap.put("loyalty_number", preferences.getLoginDetail().getLoyaltyCard());
        }else{
            requestMap.put("loyalty_number", "");
        }
        requestMap.put("customer_id", preferences.getUserId());
        requestMap.put("key", preferences.getLoyaltyKey());
        requestMap.put("token", preferences.getLoyaltyToken());
        //show progressbar
        progressDialog.show();
        // A new task is created on each call, so a retry from the empty view replaces the
        // reference that onDestroy cancels.
        requestTask = new LoyaltyRequestTask(getActivity(), requestListener);
        requestTask.execute(requestMap);
    }

    /**
     * Builds the parameters for one history page. Every filter key is always included, with an
     * empty string when unset, and token and key are read from preferences at call time so the
     * newest stored values are used.
     */
    private LinkedHashMap<String, String> buildRequestMap(int page) {
        LinkedHashMap<String, String> requestMap = null;
        try {
            requestMap = new LinkedHashMap<>();
            requestMap.put("store", preferences.getStoreId());
            requestMap.put("loyalty_number", preferences.getLoginDetail().getLoyaltyCard());
            requestMap.put("customer_id",preferences.getUserId());
            requestMap.put("current_page", String.valueOf(page));
            requestMap.put("page_size", String.valueOf(pageSize));
            if (filterModel != null) {
                // Store codes are collected from the selected store models; an empty or null
                // selection sends an empty string.
                if (filterModel.getTscStoreCodes() != null && filterModel.getTscStoreCodes().size() > 0) {
                    List<String> integerList = new ArrayList<>();
                    for (LoyaltyStoreDetailModel storeDetailModel : filterModel.getTscStoreCodes()) {
                        integerList.add(storeDetailModel.getStoreCode());
                    }
                    // List.toString formats the codes with brackets and commas, for example codes
                    // 12 and 15 become "[12, 15]".
                    requestMap.put("tsc_store_code", integerList.toString());
                } else {
                    requestMap.put("tsc_store_code", "");
                }
                if (filterModel.getFromDate() != null && !filterModel.getFromDate().equals("")){
                    requestMap.put("from_date", filterModel.getFromDate());
                }else{
                    requestMap.put("from_date", "");
                }
                if (filterModel.getToDate() != null && !filterModel.getToDate().equals("")) {
                    requestMap.put("to_date", filterModel.getToDate());
                }else{
                    requestMap.put("to_date", "");
                }
                if (filterModel.getTypeTitleLabel() != null && !filterModel.getTypeTitleLabel().equals("")) {
                    requestMap.put("type_title", filterModel.getTypeTitleLabel());
                }else{
                    requestMap.put("type_title", "");
                }
            } else {
                requestMap.put("tsc_store_code", "");
                requestMap.put("from_date", "");
                requestMap.put("to_date", "");
                requestMap.put("type_title", "");
            }
            // These values were saved by the token request's listener before the first page fetch.
            requestMap.put("token", preferences.getLoyaltyToken());
            requestMap.put("key", preferences.getLoyaltyKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestMap;
    }

    /**
     * Creates the helpers the rest of the fragment depends on (NetworkChecker, AppPreferences,
     * progress dialog, adapter) and wires the scroll listener that drives paging.
     */
    private void bindViews(View view) {
        networkChecker = new NetworkChecker(getActivity());
        Typeface textTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        Typeface typitypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        Typeface emptyTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        preferences = new AppPreferences(context);
        mainLayout = view.findViewById(R.id.mainRelativeLayout);
        AppCompatImageView imageViewFilter = view.findViewById(R.id.imageViewSearch);
        TextView textViewFilter = view.findViewById(R.id.textViewFilter);
        textViewFilter.setTypeface(emptyTypeface);
        TextView typeHeaderTextView = view.findViewById(R.id.typeHeaderTextView);
        typeHeaderTextView.setTypeface(textTypeface);
        TextView descHeaderTextView = view.findViewById(R.id.descHeaderTextView);
        descHeaderTextView.setTypeface(textTypeface);
        TextView storeHeaderTextView = view.findViewById(R.id.storeHeaderTextView);
        storeHeaderTextView.setTypeface(textTypeface);
        TextView dateHeaderTextView = view.findViewById(R.id.dateHeaderTextView);
        dateHeaderTextView.setTypeface(textTypeface);
        searchLayout = view.findViewById(R.id.searchLinearLayout);
        mainRedeemLayout = view.findViewById(R.id.mainRedeemLayout);
        recyclerView = view.findViewById(R.id.redeemRecyclerView);
        // The same dialog instance is shown and dismissed by both the token request and every page
        // request.
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        emptyView = view.findViewById(R.id.emptyViewLayout);
        emptyImageView = view.findViewById(R.id.emptyImageview);
        TextView tvMsg = view.findViewById(R.id.emptyTextView);
        this.emptyTextView = tvMsg;
        tvMsg.setTypeface(emptyTypeface);
        TextView tvTitleMsg = view.findViewById(R.id.emptyTittleTextView);
        this.emptyTitleTextView = tvTitleMsg;
        tvTitleMsg.setTypeface(emptyTypeface);
        redeemAdapter = new RedeemAdapter(context);
        // The RecyclerView sits inside a NestedScrollView, so paging is detected on the scroll
        // view rather than on the RecyclerView.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        // The listener is kept in a field so onDestroyView can remove the same instance.
        scrollChangedListener = () -> {
            checkScrollEnd();
        };
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    // Loads the next page once the scroll view reaches its bottom
    private void checkScrollEnd() {
        // Bottom is reached when the scrolled offset plus the visible height covers the content
        // height. For example, content 2000, viewport 800 and scrollY 1200 give 2000 >= 2000,
        // which loads the next page.
        if (nestedScrollView.getScrollY() + nestedScrollView.getHeight() >= nestedScrollView.getChildAt(0).getHeight()) {
            loadNextPage();
        }
    }

    /**
     * Load next page of redeem app history list when reaching the end of NestedScrollView
     */
    private void loadNextPage() {
        // Both checks are needed: isLoading blocks repeated triggers during one request, and
        // totalPages is 0 before the first response, which blocks paging until then.
        if (!isLoading && currentPage < totalPages) {
            // currentPage is advanced before the request, and the response handler uses it for the
            // isLastPage check.
            currentPage++;
            if (!isLastPage) {
                isLoading = true;
                LinkedHashMap<String, String> requestMap = buildRequestMap(currentPage);
                fetchPage(currentPage, requestMap);
            }
        }
    }

    /**
     * load paged data API
     */
    private void fetchPage(int page, LinkedHashMap<String, String> requestMap) {
        try {
            // The base URL comes from preferences, where the token request's response stored it or
            // fell back to the lms_base_url resource.
            ApiService service = RetrofitClient.getClientForBaseUrl(preferences.getLmsBaseUrl()).create(ApiService.class);
            call = service.getLoyaltyRedeemHistory(requestMap);
            Logger.log(call.request().url().toString());
            // Shows the dialog for every page, including next pages loaded while scrolling.
            progressDialog.show();
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                    // Cleared first so that any outcome below lets scrolling request again.
                    isLoading = false;
                    if (response.isSuccessful()) {
                        try {
                            progressDialog.dismiss();
                            // The Gson tree is converted to text and reparsed as org.json so that
                            // status, total_record and the array can be read with JSONObject
                            // getters.
                            String res = new Gson().toJson(response.body());
                            JSONObject json = new JSONObject(res);
                            JSONArray jsonArray;
                            String status = json.getString("status");
                            // Only "1" shows data. "0" hides the list and shows the server
                            // message, and any other status leaves the views unchanged apart from
                            // the dismissed dialog.
                            if (status == null || status.equals("") || ! status.equals("1")) {
                                if (status != null && !status.equals("") && status.equals("0")){
                                    mainLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyTitleTextView.setVisibility(View.GONE);
                                    emptyImageView.setImageResource(R.drawable.default_teltefen1);
                                    String message = json.getString("message");
                                    emptyTextView.setText(message);
                                }
                            }else{
                                mainLayout.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.VISIBLE);
                                mainRedeemLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                totalRecords = json.getInt("total_record");
                                // totalPages is recomputed from the server total on each page, so
                                // a changed record count changes how far paging goes.
                                totalPages = computeTotalPages(totalRecords);
                                jsonArray = json.getJSONArray("loyalty_redeem_history");
                                // For example, 23 records give 3 pages, so after page 3 arrives
                                // isLastPage is true.
                                isLastPage = currentPage == totalPages;
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    redeemList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        redeemList.add(gson
                                                .fromJson(jsonArray.getJSONObject(i).toString(), RedeemModel.class));
                                    }
                                    // Page one replaces the adapter, which clears items from an
                                    // earlier filter or retry. Later pages append to the existing
                                    // adapter.
                                    if (page == 1) {
                                        redeemAdapter = new RedeemAdapter(getActivity());
                                        redeemAdapter.setItems(redeemList);
                                        recyclerView.setAdapter(redeemAdapter);
                                    } else if (page > 1) {
                                        for (RedeemModel redeemDetail : redeemList) {
                                            redeemAdapter.addItem(redeemDetail);
                                        }
                                        recyclerView.setAdapter(redeemAdapter);
                                    }
                                } else if (page == 1) {
                                    progressDialog.dismiss();
                                    mainLayout.setVisibility(View.VISIBLE);
                                    searchLayout.setVisibility(View.VISIBLE);
                                    mainRedeemLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyTitleTextView.setVisibility(View.VISIBLE);
                                    emptyImageView.setImageResource(R.drawable.loyalty_rewards_cards);
                                    emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                                    emptyTextView.setText(getResources().getString(R.string.no_redeem_data_found));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            // isAdded guards getResources, which needs the fragment to be attached
                            // when the response arrives after it has left.
                            if (isAdded()) {
                                mainLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.error);
                                emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                                emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                            }
                        }
                    } else {
                        progressDialog.dismiss();
                        if (isAdded()) {
                            mainLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.VISIBLE);
                            emptyImageView.setImageResource(R.drawable.error);
                            emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                    isLoading = false;
                    // In both branches nothing is shown when call.isCanceled() is true; only the dialog is
                    // dismissed.
                    try {
                        progressDialog.dismiss();
                        if (isAdded()) {
                            // The no-internet message is chosen only when NetworkChecker reports
                            // no connection at the moment of failure; other failures show the
                            // generic technical error.
                            if (!networkChecker.isConnected()) {
                                if (!call.isCanceled()) {
                                    mainLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyTitleTextView.setVisibility(View.VISIBLE);
                                    emptyImageView.setImageResource(R.drawable.error);
                                    emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                                    emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                                }
                            } else {
                                if (!call.isCanceled()) {
                                    progressDialog.dismiss();
                                    mainLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyTitleTextView.setVisibility(View.VISIBLE);
                                    emptyImageView.setImageResource(R.drawable.error);
                                    emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                                    emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                                }
                            }
                        }
                    }catch (Resources.NotFoundException resNotFoundExp){
                        resNotFoundExp.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isLoading = false;
            progressDialog.dismiss();
            if (isAdded()) {
                mainLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyTitleTextView.setVisibility(View.VISIBLE);
                emptyImageView.setImageResource(R.drawable.error);
                emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
            }
        }
    }

    /**
     * Rounds up the division by pageSize: 23 records give 23 / 10 = 2 with remainder 3, so 3
     * pages; 20 records give exactly 2; 0 records give 0.
     */
    private int computeTotalPages(int totalRecords) {
        double pages = (totalRecords / pageSize);
        int temp = totalRecords % pageSize;
        if (temp != 0 && temp != 0) {
            pages++;
        }
        return (int) pages;
    }

    /**
     * Receives the result of the token request started by fetchRedeemHistory. Its success branch
     * is the only path that starts the first history page.
     */
    private final LoyaltyRequestTask.LoyaltyRequestListener requestListener = new LoyaltyRequestTask.LoyaltyRequestListener() {

        @Override
        public void onSuccess(JsonObject response) {
            try {
                progressDialog.dismiss();
                String res = new Gson().toJson(response);
                JSONObject json = new JSONObject(res);
                String status = json.getString("status");
                // Status "0" means the profile must be completed. Credentials and base URL are
                // still saved, then ProfileUpdateActivity opens with isMandatoryToSave and request
                // code 2, and the server message is shown as a toast.
                if (status != null && !status.equals("") && status.equals("0")) {
                    preferences.setLoyaltyKey(json.getString("key"));
                    preferences.setLoyaltyToken(json.getString("token"));
                    if (json.getString("base_url") != null && !json.getString("base_url").equals("")) {
                        preferences.setLmsBaseUrl(json.getString("base_url"));
                    } else {
                        preferences.setLmsBaseUrl(getResources().getString(R.string.lms_base_url));
                    }
                    Intent intent = new Intent(getActivity(), ProfileUpdateActivity.class);
                    intent.putExtra("isMandatoryToSave", true);
                    startActivityForResult(intent, 2);
                    Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                } else if (status != null && !status.equals("") && status.equals("1")) {
                    preferences.setLoyaltyKey(json.getString("key"));
                    preferences.setLoyaltyToken(json.getString("token"));
                    LoginSubStoreResponse customer = preferences.getLoginDetail();
                    customer.setLoyaltyCard(json.getString("loyalty_number"));
                    customer.setOwner(json.getString("is_owner"));
                    preferences.setCustomerDetail(customer);

                    if (json.getString("base_url") != null && !json.getString("base_url").equals("")) {
                        preferences.setLmsBaseUrl(json.getString("base_url"));
                    } else {
                        preferences.setLmsBaseUrl(getResources().getString(R.string.lms_base_url));
                    }
                    // Uses the current value of currentPage, which is 1 on first load but may be
                    // higher when the empty view is tapped after scrolling.
                    fetchPage(currentPage, buildRequestMap(currentPage));
                } else if (status != null && !status.equals("") && status.equals("2")) {
                    progressDialog.dismiss();
                    mainLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitleTextView.setVisibility(View.GONE);
                    emptyImageView.setImageResource(R.drawable.default_teltefen1);
                    if (json.getString("message") != null && !TextUtils.isEmpty(json.getString("message"))) {

                        String message = json.getString("message");
                        emptyTextView.setText(message);
                    } else {
                        emptyTextView.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                    }
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
                if (isAdded()) {
                    mainLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitleTextView.setVisibility(View.VISIBLE);
                    emptyImageView.setImageResource(R.drawable.error);
                    emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                    emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                }
            }
        }


        // Same error state as a failed page request; tapping the empty view retries from the token
        // request.
        @Override
        public void onError(String message) {
            progressDialog.dismiss();
            if (isAdded()) {
                mainLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyTitleTextView.setVisibility(View.VISIBLE);
                emptyImageView.setImageResource(R.drawable.error);
                emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
            }
        }

        // Shows the no-internet state. The message from the task is not used; the text comes from
        // resources.
        @Override
        public void onNoInternet(String message) {
            progressDialog.dismiss();
            if (isAdded()) {
                mainLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyTitleTextView.setVisibility(View.VISIBLE);
                emptyImageView.setImageResource(R.drawable.error);
                emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
            }

        }
    };

    @Override
    public void onDestroy() {
        try {
            // Cancelling both the token task and the Retrofit call keeps their callbacks from
            // driving the views after the fragment is gone.
            if (requestTask != null) {
                requestTask.cancel();
            }
            if (call != null) {
                // A cancelled Retrofit call is reported to onFailure, where isCanceled skips the
                // error views.
                if (call.isExecuted()) {
                    call.cancel();
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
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

    /**
     * Uses the fragment's class name as both the back stack name and the tag, so only one instance
     * of each fragment class is added.
     */
    private void openFragment(Fragment fragment) {

        String backStateName = fragment.getClass().getName();

        // If an entry with this name is already on the back stack, popping back to it reuses it
        // instead of adding a new one.
        boolean fragmentPopped = Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStackImmediate(backStateName, 0);
        // Request code 1 matches the check in onActivityResult, where a filter result is accepted.
        fragment.setTargetFragment(this, 1);
        if (!fragmentPopped && getActivity().getSupportFragmentManager().findFragmentByTag(backStateName) == null) { //fragment not in back stack, create it.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.loyalty_container, fragment, backStateName);
            ft.addToBackStack(backStateName);
            ft.commit();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and data is handled; other results, including request
        // code 2 from the profile screen, cause no reload.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The new filter replaces the old one completely. Paging counters are reset before
                // the page one request so loadNextPage stays idle until that response sets
                // totalPages.
                filterModel = data.getParcelableExtra("filterData");
                currentPage = 1;
                totalPages = 0;
                totalRecords = 0;
                int page = 1;
                fetchPage(page, buildRequestMap(page));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The current filterModel is passed in so the filter screen can start from the active
        // selection.
        if (v == searchLayout) {
            openFragment(RedeemFilterFragment.newInstance(filterModel));
        } else if (v == emptyView) {
            // A tap on the empty or error state repeats the full load, starting with a new key and
            // token request.
            fetchRedeemHistory();
        }
    }

    @Override
    public void onResume() {
        // The toolbar title and back button are set again because another fragment in the same
        // host may have changed them while this one was covered.
        try {
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setTitle(getResources().getString(R.string.redeem_history));
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
        super.onResume();
    }
}
