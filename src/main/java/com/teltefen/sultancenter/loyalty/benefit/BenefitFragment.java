/*
 * Fetches the user's loyalty card benefits from the server, lists them horizontally and shows a
 * benefit's HTML in a WebView. onCreateView logs a screen view, sets the toolbar, binds views and
 * calls loadBenefits. That method posts the store and customer id through Retrofit behind a
 * progress dialog. On status "1" with a non-empty array, the callback builds CardBenefit objects
 * with Gson, gives them to BenefitAdapter and loads the first one. Other outcomes hide the content
 * and fill the shared empty layout with a matching image and text. Tapping that layout calls
 * loadBenefits again, and the WebView client shows and hides the same progress dialog.
 */
package com.teltefen.sultancenter.loyalty.benefit;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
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
import com.teltefen.sultancenter.adapter.loyalty.BenefitAdapter;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.card.CardBenefit;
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
import retrofit2.Response;

public class BenefitFragment extends Fragment {


    private RecyclerView benefitsRecyclerView;


    private Dialog progressDialog;

    /**
     * Set to the activity in onCreateView before bindViews, which needs it for AppPreferences and
     * the adapter.
     */
    private Context context;

    private BenefitAdapter adapter;

    private WebView webView;

    private AppPreferences userSession;

    private Typeface semiboldFont, regularFont;

    private LinearLayout contentLayout;

    /**
     * Replaced by a new list on every successful non-empty response.
     */
    private List<CardBenefit> benefits;

    private TextView emptyText;

    private View emptyLayout;

    private AppCompatImageView emptyImage;

    private TextView emptyTitle;

    private TextView titleView;

    /**
     * Used only in onFailure, to choose between the no-internet text and the general
     * technical-issues text.
     */
    private NetworkChecker connectivity;

    private AppController appController;

    private Tracker tracker;


    public static BenefitFragment newInstance() {
        return new BenefitFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_card_bnefit, container, false);
        appController = (AppController)Objects.requireNonNull(getActivity()).getApplication();
        tracker = appController.getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("LoyaltyCardBenefit");
        tracker.send( new HitBuilders.ScreenViewBuilder().build());
        // Must be assigned before bindViews runs, or AppPreferences and the adapter would receive
        // a null context.
        context = getActivity();
        ((ToolbarHost)Objects.requireNonNull(getActivity())).setBackEnabled(true);
        ((ToolbarHost)Objects.requireNonNull(getActivity())).setToolbarVisible(true);
        bindViews(view);
        // Called after bindViews because it uses userSession, progressDialog and the empty-state
        // views that bindViews sets up.
        loadBenefits();
        return view;
    }

    /**
     * Each call builds a fresh request and shows the dialog. Every branch of both callbacks
     * dismisses the dialog, with the first onResponse dismissal happening before any parsing.
     * Retrofit delivers these callbacks on the Android main thread, so they update views directly.
     */
    private void loadBenefits() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", userSession.getStoreId());
        params.put("loyalty_number", "");
        params.put("customer_id", userSession.getUserId());
        ApiService apiService = RetrofitClient.getLongTimeoutClient().create(ApiService.class);
        Call<JsonObject> call = apiService.getLoyaltyCardBenefits(params);
        Logger.log(call.request().url().toString());
        progressDialog.show();
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        progressDialog.dismiss();
                        JsonObject jsonObj = response.body();
                        Gson gson = new Gson();
                        // The Gson tree is serialised and re-parsed with org.json to use getString
                        // and getJSONArray. A missing "status" key throws JSONException, as does a
                        // null body, which serialises to "null". Either case reaches the catch
                        // below.
                        String json = gson.toJson(jsonObj);
                        JSONObject jsonResult = new JSONObject(json);
                        String status = jsonResult.getString("status");
                        // Only "1" and "0" are handled. Any other status, such as "2", just
                        // dismisses the dialog and leaves the views as they were.
                        if (status != null && !status.equals("") && status.equals("1")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            emptyTitle.setVisibility(View.GONE);
                            // A missing array key throws JSONException and shows the
                            // technical-issues state from the catch. An empty array takes the else
                            // branch and shows the "whoops" state.
                            JSONArray jArray = jsonResult.getJSONArray("loyalty_card_beneifts");
                            if (jArray != null && jArray.length() > 0) {
                                benefits = new ArrayList<>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    // Each element is turned back into a string and mapped onto
                                    // CardBenefit with a new Gson instance.
                                    CardBenefit benefit = new Gson().fromJson(jArray.getJSONObject(i).toString(), CardBenefit.class);
                                    benefits.add(benefit);
                                }
                                // The first benefit is preselected and shown in the web view
                                benefits.get(0).setSelected(true);
                                adapter.setBenefits(benefits);
                                benefitsRecyclerView.setAdapter(adapter);
                                // The value from getCardBenefitUrl is passed in as the page's HTML
                                // data, not navigated to as an address; the null base URL gives it
                                // no origin.
                                webView.loadDataWithBaseURL(null, benefits.get(0).getCardBenefitUrl(), "text/html", "utf-8", null);
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyTitle.setVisibility(View.VISIBLE);
                                emptyImage.setImageResource(R.drawable.loyalty_card_benefits);
                                emptyTitle.setText(getResources().getString(R.string.whoops));
                                emptyText.setText(getResources().getString(R.string.no_card_benefits_found));
                            }
                        } else if (status != null && !status.equals("") && status.equals("0")) {
                            contentLayout.setVisibility(View.GONE);
                            progressDialog.dismiss();
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTitle.setVisibility(View.GONE);
                            emptyImage.setImageResource(R.drawable.default_teltefen1);
                            // getString throws when "message" is absent, so that case shows the
                            // catch's technical-issues text. Only a present but empty message, as
                            // in {"status":"0","message":""}, gets the generic retry text.
                            if (jsonResult.getString("message") != null && !TextUtils.isEmpty(jsonResult.getString("message"))) {
                                    String errorMessage = jsonResult.getString("message");
                                    emptyText.setText(errorMessage);
                                } else emptyText.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                            }

                        }catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        if (isAdded()) {
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTitle.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.drawable.error);
                            emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }
                    }
                } else {
                    // A non-2xx HTTP response, which is treated the same as a parsing error.
                    progressDialog.dismiss();
                    if (isAdded()) {
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyTitle.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.drawable.error);
                        emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    progressDialog.dismiss();
                    if (isAdded()) {
                        if (!connectivity.isConnected()) {
                            if (!call.isCanceled()) {
                                progressDialog.dismiss();
                                contentLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyTitle.setVisibility(View.VISIBLE);
                                emptyImage.setImageResource(R.drawable.error);
                                emptyTitle.setText(getResources().getString(R.string.whoops));
                                emptyText.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                            }
                        } else {
                            if (!call.isCanceled()) {
                                contentLayout.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyTitle.setVisibility(View.VISIBLE);
                                emptyImage.setImageResource(R.drawable.error);
                                emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                                emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                            }
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Creates the dialog, fonts, preferences, adapter and WebView clients for the new view. It
     * reads context, so it relies on onCreateView having set that field first.
     */
    private void bindViews(View view) {
        connectivity = new NetworkChecker(getActivity());
        semiboldFont = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/open-sans/OpenSans-Regular.ttf");
        userSession = new AppPreferences(context);
        titleView = view.findViewById(R.id.titleTextView);
        titleView.setTypeface(semiboldFont);
        contentLayout = view.findViewById(R.id.linearLayout);
        benefitsRecyclerView = view.findViewById(R.id.cardRecyclerView);
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        webView = view.findViewById(R.id.cardBenefitWebView);
        emptyLayout = view.findViewById(R.id.emptyViewLayout);
        emptyImage = view.findViewById(R.id.emptyImageview);
        emptyText = view.findViewById(R.id.emptyTextView);
        emptyTitle = view.findViewById(R.id.emptyTittleTextView);
        emptyText.setTypeface(regularFont);
        emptyTitle.setTypeface(regularFont);
        webView.setWebChromeClient(new BenefitWebChromeClient(getActivity()));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Every page load shows the shared dialog, including loads started from
                // onResponse, showHtml and link taps. onPageFinished or onReceivedError dismisses
                // it.
                progressDialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Uses the webView field rather than the view argument. Returning true after
                // loading the URL keeps tapped links inside this same WebView.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload can fire for any failing resource of the page, and each such error
                // dismisses the dialog.
                super.onReceivedError(view, request, error);
                progressDialog.dismiss();
            }
        });
        // Each new view starts the WebView with an empty cache and no back history.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setHorizontalScrollBarEnabled(false);
        // The adapter receives showHtml as a String callback, and each string it passes is loaded
        // as HTML into the web view.
        adapter = new BenefitAdapter(context, this::showHtml);
        benefitsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Tapping the empty/error view retries the request
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBenefits();
            }
        });
    }

    /**
     * Loads the HTML the same way onResponse loads the first benefit: UTF-8 text/html with a null
     * base URL.
     */
    private void showHtml(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private class BenefitWebChromeClient extends WebChromeClient {
        final Context context;

        BenefitWebChromeClient(Context context) {
            this.context = context;
        }
    }

    @Override
    public void onResume() {
        try{
            ((ToolbarHost)Objects.requireNonNull(getActivity())).setBackEnabled(true);
            ((ToolbarHost)Objects.requireNonNull(getActivity())).setToolbarVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
