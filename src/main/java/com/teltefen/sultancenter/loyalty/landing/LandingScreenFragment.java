/*
 * Shows a loyalty landing screen by first asking the loyalty service about the logged-in customer.
 * Depending on the answer it opens a profile form, loads monthly and yearly loyalty details into
 * tabs, or shows a message panel. onCreateView binds views and helpers, then calls
 * requestLoyaltyNumber, whose listener branches on the response's "status" string. Status "1"
 * leads to loadLoyaltyDetails, a Retrofit call whose key, token and base URL come from
 * AppPreferences values saved by the first response; its parsed data goes to setupTabs. Tapping
 * the message panel, or a RESULT_OK return from the form, restarts the flow, and onDestroy cancels
 * pending work.
 */
package com.teltefen.sultancenter.loyalty.landing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.loyalty.LoyaltyPagerAdapter;
import com.teltefen.sultancenter.api.loyalty.LoyaltyRequestTask;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.detail.MonthlyDetail;
import com.teltefen.sultancenter.data_model.loyalty_model.detail.YearlyDetail;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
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

public class LandingScreenFragment extends Fragment {

    private Dialog progressDialog;
    private NetworkChecker connectivity;
    private AppPreferences session;
    /**
     * Only assigned in loadLoyaltyDetails; kept as a field so onDestroy can cancel an in-flight
     * details request.
     */
    private Call<JsonObject> loyaltyCall;
    /**
     * Replaced on every requestLoyaltyNumber call, so onDestroy cancels only the most recent
     * first-step request.
     */
    private LoyaltyRequestTask requestTask;

    private LinearLayout mainLayout;
    /**
     * One panel serves every empty, message and error state, with its image, title and text
     * changed per case; clicking it retries from requestLoyaltyNumber.
     */
    private View emptyLayout;
    private AppCompatImageView emptyImage;
    private TextView emptyText;
    private TextView emptyTitle;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Filled only from a successful loadLoyaltyDetails response and passed straight into
     * setupTabs.
     */
    private MonthlyDetail monthlyDetails;
    private List<YearlyDetail> yearlyDetails;

    public static LandingScreenFragment newInstance() {
        return new LandingScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_landing_screen, container, false);

        // requireNonNull throws NullPointerException if the fragment has no activity; the
        // application must be an AppController to supply the analytics Tracker.
        Tracker tracker = ((AppController) Objects.requireNonNull(getActivity()).getApplication()).getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("LandingScreen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must run before requestLoyaltyNumber, because that method uses session and
        // progressDialog, which bindViews creates.
        bindViews(fragmentView);
        requestLoyaltyNumber();
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLoyaltyNumber();
            }
        });
        return fragmentView;
    }

    /**
     * Sends the first-step request with store, loyalty number, customer id, key and token in
     * insertion order (LinkedHashMap). On a later run, key and token may be the values saved from
     * an earlier response. The progress dialog shown here is dismissed only by the listener
     * callbacks.
     */
    private void requestLoyaltyNumber() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("store", session.getStoreId());
        // TextUtils.isEmpty also covers null, so a null or "" card is sent as an empty
        // loyalty_number rather than being left out.
        if (session.getLoginDetail().getLoyaltyCard() != null && !TextUtils.isEmpty(session.getLoginDetail().getLoyaltyCard()))
            map.put("loyalty_number", session.getLoginDetail().getLoyaltyCard());
        else
            map.put("loyalty_number", "");
        map.put("customer_id", session.getUserId());
        map.put("key", session.getLoyaltyKey());
        map.put("token", session.getLoyaltyToken());

        progressDialog.show();
        requestTask = new LoyaltyRequestTask(getActivity(), loadListener);
        requestTask.execute(map);
    }

    /**
     * Routes the first-step reply. Status "0" saves credentials and opens the profile form, "1"
     * saves credentials and the card number and then loads details, and "2" shows the server's
     * message. Any other status only dismisses the dialog and leaves the screen as it was.
     */
    private final LoyaltyRequestTask.LoyaltyRequestListener loadListener = new LoyaltyRequestTask.LoyaltyRequestListener() {
        @Override
        public void onSuccess(JsonObject data) {
            try {
                progressDialog.dismiss();
                // Converts Gson's JsonObject into an org.json JSONObject via a JSON string.
                // getString then throws JSONException for a missing key, which the catch below
                // turns into the technical-issue panel.
                Gson gson = new Gson();
                String json = gson.toJson(data);
                JSONObject object = new JSONObject(json);
                String status = object.getString("status");
                // Only the exact string "0" matches; a padded or numeric-looking variant such as "
                // 0" falls through to the other branches.
                if (status != null && !status.equals("") && status.equals("0")) {
                    session.setLoyaltyKey(object.getString("key"));
                    session.setLoyaltyToken(object.getString("token"));
                    // An empty base_url falls back to the lms_base_url string resource, and
                    // loadLoyaltyDetails later builds its Retrofit client from the stored value.
                    if (object.getString("base_url") != null && !object.getString("base_url").equals("")) {
                        session.setLmsBaseUrl(object.getString("base_url"));
                    } else {
                        session.setLmsBaseUrl(getResources().getString(R.string.lms_base_url));
                    }
                    // show form screen
                    Intent profileUpdateActivity = new Intent(getActivity(), ProfileUpdateActivity.class);
                    // Request code 2 is what onActivityResult checks; a RESULT_OK return re-runs
                    // requestLoyaltyNumber so the status is asked for again with the saved key and
                    // token.
                    profileUpdateActivity.putExtra("isMandatoryToSave", true);
                    startActivityForResult(profileUpdateActivity, 2);
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                } else if (status != null && !status.equals("") && status.equals("1")) {
                    session.setLoyaltyKey(object.getString("key"));
                    session.setLoyaltyToken(object.getString("token"));
                    LoginSubStoreResponse customer = session.getLoginDetail();
                    customer.setLoyaltyCard(object.getString("loyalty_number"));
                    customer.setOwner(object.getString("is_owner"));
                    session.setCustomerDetail(customer);
                    if (object.getString("base_url") != null && !object.getString("base_url").equals("")) {
                        session.setLmsBaseUrl(object.getString("base_url"));
                    } else {
                        session.setLmsBaseUrl(getResources().getString(R.string.lms_base_url));
                    }
                    // load loyalty details
                    ((ToolbarHost) Objects.requireNonNull(getActivity())).handleBack();
                    // The dialog was dismissed on entry to onSuccess; loadLoyaltyDetails shows it
                    // again for the second request.
                    loadLoyaltyDetails();
                } else if (status != null && !status.equals("") && status.equals("2")) {
                    progressDialog.dismiss();
                    mainLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setVisibility(View.GONE);
                    // The status "2" panel hides the title and uses the default image, showing the
                    // server's message or a generic retry text when the message is empty.
                    emptyImage.setImageResource(R.drawable.default_teltefen1);
                    if (object.getString("message") != null && !TextUtils.isEmpty(object.getString("message"))) {
                        String message = object.getString("message");
                        emptyText.setText(message);
                    } else {
                        emptyText.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                    }
                }
            } catch (Exception e) {
                // Reached for missing JSON keys, a failed ToolbarHost cast or any other exception
                // in the branches above.
                progressDialog.dismiss();
                e.printStackTrace();
                mainLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.error);
                emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
            }
        }

        @Override
        public void onError(String errorMessage) {
            // getResources() needs an attached fragment, so a reply arriving after the fragment is
            // removed updates nothing.
            if (isAdded()) {
                progressDialog.dismiss();
                mainLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.error);
                emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
            }
        }

        @Override
        public void onNoInternet(String errorMessage) {
            // Same panel as onError but with a no-connection title and text, so the user can tell
            // a network problem from a server problem.
            if (isAdded()) {
                progressDialog.dismiss();
                mainLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.error);
                emptyTitle.setText(getResources().getString(R.string.whoops));
                emptyText.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
            }
        }
    };

    /**
     * Fetches the details from the LMS base URL saved by the first step, using the same parameter
     * set; unlike requestLoyaltyNumber, the loyalty number is sent as stored, with no empty-string
     * fallback. Reply status "1" builds the tabs, "0" shows the server message, and any other
     * status only dismisses the dialog.
     */
    private void loadLoyaltyDetails() {
        try {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("store", session.getStoreId());
            map.put("loyalty_number", session.getLoginDetail().getLoyaltyCard());
            map.put("customer_id", session.getUserId());
            map.put("key", session.getLoyaltyKey());
            map.put("token", session.getLoyaltyToken());
            ApiService service = RetrofitClient.getClientForBaseUrl(session.getLmsBaseUrl()).create(ApiService.class);
            loyaltyCall = service.getLandingScreenDetails(map);
            // Logs the full request URL, including the query built from the map.
            Logger.log(loyaltyCall.request().url().toString());
            progressDialog.show();
            // enqueue runs the request asynchronously; on Android, Retrofit delivers these
            // callbacks on the main thread, so the views can be touched directly.
            loyaltyCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        try {
                            progressDialog.dismiss();
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body());
                            JSONObject object = new JSONObject(json);
                            String status = object.getString("status");
                            // The main layout is made visible before parsing; if parsing then
                            // throws, the catch hides it again and shows the error panel.
                            if (status != null && !status.equals("") && status.equals("1")) {
                                mainLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);

                                // A missing or wrongly typed key makes getJSONObject or
                                // getJSONArray throw JSONException, which lands in the catch
                                // below.
                                JSONObject monthlyDetail = object.getJSONObject("monthly_loyalty_details");
                                JSONArray yearlyDetail = object.getJSONArray("yearly_loyalty_details");
                                if (monthlyDetail != null && yearlyDetail != null) {
                                    monthlyDetails = new Gson().fromJson(monthlyDetail.toString(), MonthlyDetail.class);
                                    yearlyDetails = new ArrayList<>();
                                    // Each array element is converted on its own and kept in
                                    // order; for example, three yearly objects give a three-item
                                    // list in the same order.
                                    for (int i = 0; i < yearlyDetail.length(); i++) {
                                        yearlyDetails.add(new Gson().fromJson(yearlyDetail.getJSONObject(i).toString(), YearlyDetail.class));
                                    }
                                    setupTabs(monthlyDetails, object.getString("customer_name"), yearlyDetails);
                                }
                            } else if (status != null && !status.equals("") && status.equals("0")) {
                                progressDialog.dismiss();
                                mainLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyTitle.setVisibility(View.GONE);
                                emptyImage.setImageResource(R.drawable.default_teltefen1);
                                String message = object.getString("message");
                                emptyText.setText(message);
                            }
                        } catch (Exception e) {
                            // Unlike onFailure, parse errors use the default image rather than the
                            // error drawable.
                            e.printStackTrace();
                            mainLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTitle.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.drawable.default_teltefen1);
                            emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                            progressDialog.dismiss();
                        }
                    } else {
                        // Reached for non-2xx HTTP responses; the body is not read.
                        mainLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyTitle.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.drawable.default_teltefen1);
                        emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (isAdded()) {
                            // The connectivity check at failure time decides whether to show the
                            // no-connection panel or the technical-issue panel.
                            if (!connectivity.isConnected()) {
                                // A call cancelled by onDestroy also arrives in onFailure; this
                                // check leaves the screen untouched in that case.
                                if (!call.isCanceled()) {
                                    progressDialog.dismiss();
                                    mainLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    emptyTitle.setVisibility(View.VISIBLE);
                                    emptyImage.setImageResource(R.drawable.error);
                                    emptyTitle.setText(getResources().getString(R.string.whoops));
                                    emptyText.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                                }
                            } else {
                                if (!call.isCanceled()) {
                                    progressDialog.dismiss();
                                    mainLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    emptyTitle.setVisibility(View.VISIBLE);
                                    emptyImage.setImageResource(R.drawable.error);
                                    emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                                    emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                                }
                            }
                        }
                    } catch (Resources.NotFoundException e) {
                        // Only Resources.NotFoundException is caught here; other exceptions thrown
                        // in onFailure propagate.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building or enqueuing the call, such as client creation;
            // exceptions inside the callbacks are handled there instead.
            e.printStackTrace();
            if (isAdded()) {
                progressDialog.dismiss();
                mainLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.default_teltefen1);
                emptyTitle.setText(getResources().getString(R.string.something_went_wrong_here));
                emptyText.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
            }
        }
    }

    /**
     * Besides finding views, creates the connectivity checker, the preferences wrapper and the
     * progress dialog, which every request path depends on.
     */
    private void bindViews(View rootView) {
        connectivity = new NetworkChecker(getActivity());
        session = new AppPreferences(getActivity());
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        mainLayout = rootView.findViewById(R.id.mainLinearLayout);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = rootView.findViewById(R.id.viewPager);

        emptyLayout = rootView.findViewById(R.id.emptyViewLayout);
        emptyImage = rootView.findViewById(R.id.emptyImageview);
        emptyText = rootView.findViewById(R.id.emptyTextView);
        emptyTitle = rootView.findViewById(R.id.emptyTittleTextView);

        // mirror the pager for right-to-left Arabic layout
        if (session.getLanguage() != null && session.getLanguage().equals("ar")) {
            // Rotating 180 degrees about the vertical axis mirrors the pager horizontally; any
            // other language explicitly resets the rotation to 0.
            viewPager.setRotationY(180);
        } else {
            viewPager.setRotationY(0);
        }
    }

    private void setupTabs(MonthlyDetail monthlyDetails, String customerName, List<YearlyDetail> yearlyDetails) {
        // The child fragment manager keeps the pager's page fragments nested inside this
        // fragment's lifecycle.
        LoyaltyPagerAdapter viewPagerAdapter = new LoyaltyPagerAdapter(getChildFragmentManager(), 1, getActivity());
        viewPagerAdapter.setCardAndPeriod(monthlyDetails, customerName);
        viewPagerAdapter.setTransactions(yearlyDetails);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager already links the tabs to the pager; this adds a further listener
        // that forwards page scrolls to the tab indicator.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (loyaltyCall != null && loyaltyCall.isExecuted()) {
                loyaltyCall.cancel();
            }
            if (requestTask != null) {
                requestTask.cancel();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the profile form's request code 2 with RESULT_OK restarts the flow; a cancelled
        // form leaves the screen in whatever state it had.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            requestLoyaltyNumber();
        }
    }
}
