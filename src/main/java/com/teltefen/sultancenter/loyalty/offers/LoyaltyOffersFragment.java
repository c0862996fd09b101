/*
 * Shows the loyalty gift catalogue as a three-column grid and opens a product list for the tapped
 * entry. onCreateView builds services and views, and loadOffers then requests the catalogue. Its
 * callback shows the grid, a coming-soon layout when there is nothing to show, or an error view
 * whose tap retries. A tap on an item goes through itemClickListener to addFragmentWithArgs. That
 * method passes the item's id and label as the "id" and "label" arguments that
 * LoyaltyOfferProductsFragment reads. onDestroy cancels the pending call.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.teltefen.sultancenter.adapter.loyalty.LoyaltyOffersAdapter;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.gift.LoyaltyGift;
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

public class LoyaltyOffersFragment extends Fragment {
    private Context context;
    private Dialog progressDialog;
    private NetworkChecker connectionManager;

    private AppPreferences userSession;
    private RecyclerView offersRecyclerView;
    private LoyaltyOffersAdapter offersAdapter;
    private List<LoyaltyGift> offers = new ArrayList<>();
    /**
     * Holds the request in flight so onDestroy can cancel it and onFailure can skip the view
     * updates for a cancelled call.
     */
    private Call<JsonObject> offersCall;
    /**
     * comingSoonViewLayout is the "nothing available" state, kept separate from the error or empty
     * view; the code shows only one of the two at a time.
     */
    private View emptyViewLayout,comingSoonViewLayout;
    private AppCompatImageView emptyImageView;
    private TextView emptyTextView,emptyTitleTextView;
    private LinearLayout offersLayout;

    /**
     * Built when the fragment is constructed and handed to the adapter in initViews; each tap
     * passes the item's id and label on to openOfferProducts.
     */
    private final LoyaltyOffersAdapter.OfferClickListener itemClickListener = (id, label) ->
            openOfferProducts(id, label);

    public static LoyaltyOffersFragment newInstance() {
        return new LoyaltyOffersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_offers, container, false);

        //Obtain the shared Tracker
        Tracker tracker = ((AppController) Objects.requireNonNull(getActivity()).getApplication()).getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("LoyaltyGifts");
        tracker.send( new HitBuilders.ScreenViewBuilder().build());
        // initServices must run first: initViews uses context for the adapter, and loadOffers
        // needs the progress dialog created there.
        initServices();
        initViews(view);
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setToolbarVisible(true);

        // The request goes out without a connectivity check; the offline case is handled in
        // onFailure.
        loadOffers();

        return view;
    }

    private void initServices(){
        this.context = getActivity();
        userSession = new AppPreferences(getActivity());
        connectionManager = new NetworkChecker(getActivity());
        // The dialog is created here so it exists before the first loadOffers shows it.
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
    }

    private void initViews(View view){
        Typeface face = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        Typeface face1 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/open-sans/OpenSans-Regular.ttf");
        userSession = new AppPreferences(context);

         offersLayout = view.findViewById(R.id.linearLayout);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(face);
        offersRecyclerView = view.findViewById(R.id.rvOffers);
        // The adapter is created once; each successful load gives it a new list and attaches it
        // again.
        offersAdapter = new LoyaltyOffersAdapter(context, itemClickListener);
        offersRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        offersRecyclerView.setLayoutManager(layoutManager);

        comingSoonViewLayout = view.findViewById(R.id.comingSoonViewLayout);
        // The back-to-home button lives inside the coming-soon layout, so it can only be tapped
        // while that state is visible.
        TextView backToHomeTextView =  comingSoonViewLayout.findViewById(R.id.backToHomeTextView);

        emptyViewLayout = view.findViewById(R.id.emptyViewLayout);
        emptyImageView =  view.findViewById(R.id.emptyImageview);
        emptyTextView =  view.findViewById(R.id.emptyTextView);
        emptyTitleTextView =  view.findViewById(R.id.emptyTittleTextView);


        emptyTextView.setTypeface(face1);
        emptyTitleTextView.setTypeface(face1);
        // Tapping the error view repeats the whole catalogue request.
        emptyViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOffers();
            }
        });

    // Resets the toolbar, then pops every back-stack entry: a null name with
    // POP_BACK_STACK_INCLUSIVE clears the whole stack.
    backToHomeTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ToolbarHost) Objects.requireNonNull(getActivity())).resetToolbar();
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    });

    }

    /**
     * Requests the full catalogue in a single call with no paging. The store and customer ids come
     * from the session, and loyalty_number is always sent empty. The progress dialog is shown
     * before enqueue and dismissed on every path of the callback.
     */
    private void loadOffers(){

        /* API Call */
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("store",userSession.getStoreId());
        params.put("loyalty_number","");
        params.put("customer_id", userSession.getUserId());
        offersCall = RetrofitClient.getLongTimeoutClient()
                .create(ApiService.class)
                .getLoyaltyCatalogue(params);

        Logger.log(offersCall.request().url().toString());
        progressDialog.show();
        offersCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if(response.isSuccessful()) {
                    try {
                        progressDialog.dismiss();

                        // Parse JSON
                        String json = new Gson().toJson(response.body());
                        // The body is reparsed with org.json. A null body, or a missing status,
                        // loyalty_gifts or message key, throws and ends in the catch below.
                        JSONObject resObj = new JSONObject(json);
                        String status = resObj.getString("status");

                        if (status != null && !status.equals("") && status.equals("1")) {
                            offersLayout.setVisibility(View.VISIBLE);
                            emptyViewLayout.setVisibility(View.GONE);
                            emptyTitleTextView.setVisibility(View.GONE);
                            comingSoonViewLayout.setVisibility(View.GONE);


                            JSONArray offersArray = resObj.getJSONArray("loyalty_gifts");
                            // Each success builds a fresh list, so a retry replaces the earlier
                            // entries instead of appending to them.
                            if (offersArray != null && offersArray.length() > 0) {
                                offers = new ArrayList<>();
                                for (int i = 0; i < offersArray.length(); i++) {
                                    LoyaltyGift gift = new Gson().fromJson(offersArray.getJSONObject(i).toString(), LoyaltyGift.class);
                                    offers.add(gift);
                                }
                                offersAdapter.setOffers(offers);
                                offersRecyclerView.setAdapter(offersAdapter);
                            } else {
                                // An empty catalogue is shown as coming soon, not as an error.
                                offersLayout.setVisibility(View.GONE);

                                progressDialog.dismiss();
                                emptyViewLayout.setVisibility(View.GONE);
                                comingSoonViewLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (status != null && !status.equals("") && status.equals("0")) {
                            offersLayout.setVisibility(View.GONE);
                            progressDialog.dismiss();
                            emptyViewLayout.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.GONE);
                            emptyImageView.setImageResource(R.drawable.default_teltefen1);
                            if (resObj.getString("message") != null && !TextUtils.isEmpty(resObj.getString("message"))) {
                                String Cstatus = resObj.getString("message");
                                // These three messages, compared without case, also lead to the
                                // coming-soon layout; any other message is shown as text in the
                                // error view.
                                if(Cstatus.equalsIgnoreCase("no data found") ||Cstatus.equalsIgnoreCase("Unsuccess")|| Cstatus.equalsIgnoreCase("البيانات غير موجودة") ) {
                                    offersLayout.setVisibility(View.GONE);
                                    progressDialog.dismiss();
                                    emptyViewLayout.setVisibility(View.GONE);
                                    comingSoonViewLayout.setVisibility(View.VISIBLE);
                                }
                                else {
                                    emptyTextView.setText(Cstatus);
                                }
                            } else {
                                emptyTextView.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressDialog.dismiss();
                        if (isAdded()) {
                            // The catch also hides the coming-soon layout, so only the error view
                            // remains visible.
                            offersLayout.setVisibility(View.GONE);
                            comingSoonViewLayout.setVisibility(View.GONE);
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
                        offersLayout.setVisibility(View.GONE);
                        comingSoonViewLayout.setVisibility(View.GONE);
                        emptyViewLayout.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                try {
                    progressDialog.dismiss();
                    if (isAdded()) {
                        // As on the products screen, connectivity is checked after the failure to
                        // pick the message, and cancelled calls leave the views unchanged.
                        if (!connectionManager.isConnected()) {
                            // no internet connection found
                            if (!call.isCanceled()) {
                                offersLayout.setVisibility(View.GONE);
                                comingSoonViewLayout.setVisibility(View.GONE);
                                emptyViewLayout.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.error);
                                emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                                emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                            }

                        } else {
                            // internet connection found
                            if (!call.isCanceled()) {
                                offersLayout.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                comingSoonViewLayout.setVisibility(View.GONE);
                                emptyViewLayout.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.error);
                                emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                                emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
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





    private void openOfferProducts(String id, String label){
        addFragmentWithArgs(LoyaltyOfferProductsFragment.newInstance(), id, label);
    }

    /**
     * Passes id and label as arguments and uses the fragment's class name as both back-stack name
     * and tag. If an entry with that name is already on the back stack, it is popped back to and
     * shown again, and the new instance with its arguments is not added.
     */
    private void addFragmentWithArgs(Fragment fragment, String id, String label) {
        // Bundle
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("label", label);
        fragment.setArguments(args);
        // Add fragment
        String backStateName = fragment.getClass().getName();
        // popBackStackImmediate with flags 0 pops everything above the newest entry of that name
        // and returns true if such an entry existed.
        boolean fragmentPopped = Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStackImmediate(backStateName, 0);
        // The fragment is added on top in loyalty_container (add, not replace), so this fragment
        // stays beneath it; the shared name lets both lookups above find the product fragment
        // later.
        if (!fragmentPopped && getActivity().getSupportFragmentManager().findFragmentByTag(backStateName) == null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.loyalty_container, fragment, backStateName)
                    .addToBackStack(backStateName)
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling lets onFailure see isCanceled() and skip touching views that are being
        // destroyed.
        if(offersCall != null)
            offersCall.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reapplies the back arrow and toolbar visibility on each resume; a failing cast or
        // missing activity is printed and ignored.
        try {
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setToolbarVisible(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }
}
