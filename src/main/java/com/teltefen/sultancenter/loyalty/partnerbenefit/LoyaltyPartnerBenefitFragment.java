/*
 * Shows the store's loyalty partners as a horizontal row of partner titles, with a paged image
 * gallery for the selected partner, all filled from one network request. onCreateView records a
 * screen view and sets up the host toolbar. It then wires views and adapters in initViews and
 * calls loadPartnerBenefits, which either fills the list and pager or swaps the layout for an
 * empty or error view. Choosing a title sends that partner's images through showImages, tapping a
 * page opens it full screen, and the previous and next buttons step the pager. The pending request
 * sits in a field so onDestroy can cancel it.
 */
package com.teltefen.sultancenter.loyalty.partnerbenefit;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.loyalty.PartnerAdapter;
import com.teltefen.sultancenter.adapter.loyalty.PartnerImagePagerAdapter;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.partner.LoyaltyPartnerModel;
import com.teltefen.sultancenter.loyalty.ToolbarHost;
import com.teltefen.sultancenter.loyalty.utils.FullImageViewActivity;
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
 * Built by newInstance with no arguments; the request's inputs come from AppPreferences, not from
 * fragment arguments.
 */
public class LoyaltyPartnerBenefitFragment extends Fragment {

    private TextView titleTextView;
    private RecyclerView partnerTitleRecyclerView;
    private ViewPager imageViewPager;
    private PartnerAdapter partnerTitleAdapter;
    private PartnerImagePagerAdapter imagePagerAdapter;
    /**
     * Whenever the response handlers change visibility, contentLayout, partnerTitleRecyclerView
     * and titleTextView are shown or hidden together, always the opposite way to emptyView.
     */
    private LinearLayout previousButton, nextButton, contentLayout;
    private View emptyView;
    private Context context;
    private AppPreferences session;
    private Dialog loadingDialog;
    private AppCompatImageView emptyImageView;
    private TextView emptyTextView, emptyTitleTextView;
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Replaced by a fresh list on each successful non-empty load, and its first element is the one
     * marked selected.
     */
    private List<LoyaltyPartnerModel> partners = new ArrayList<>();
    /**
     * Holds only the latest request; each loadPartnerBenefits call overwrites it, so onDestroy can
     * cancel only that one.
     */
    private Call<JsonObject> call;
    private NetworkChecker connectionDetector;

    public static LoyaltyPartnerBenefitFragment newInstance() {
        return new LoyaltyPartnerBenefitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loyalty_partner_benefit, container, false);
        // requireNonNull throws if the fragment has no activity, and the cast needs the
        // application object to be an AppController.
        AppController application = (AppController) Objects.requireNonNull(getActivity()).getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setAppName(getResources().getString(R.string.app_name));
        mTracker.setScreenName("LoyaltyPartnerBenefit");
        mTracker.send( new HitBuilders.ScreenViewBuilder().build());
        // Must be set before initViews, because both adapters created there receive this context.
        context = getActivity();
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setToolbarVisible(true);
        // Must run before the click listeners and loadPartnerBenefits, which use the buttons,
        // session, loadingDialog and adapters that initViews assigns.
        initViews(rootView);
        previousButton.setOnClickListener(view -> showPreviousImage(view));
        nextButton.setOnClickListener(view -> showNextImage(view));
        loadPartnerBenefits();

        return rootView;
    }

    /**
     * Steps back one page. On page 0 it shows a toast instead, since there is no earlier page; the
     * else-if is always true when reached.
     */
    private void showPreviousImage(View view) {
        if (imageViewPager.getCurrentItem() != 0) {
            imageViewPager.setCurrentItem(imageViewPager.getCurrentItem() - 1);
        } else if (imageViewPager.getCurrentItem() == 0) {
            Toast.makeText(context, getString(R.string.no_more_images), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares the image count with the next position. Example: with 3 images, from page 1 it
     * moves to page 2 (3 > 2); on page 2 the sizes match (3 == 3) and the toast is shown.
     */
    private void showNextImage(View view) {
        if (imagePagerAdapter.getImages().size() > imageViewPager.getCurrentItem() + 1) {
            imageViewPager.setCurrentItem(imageViewPager.getCurrentItem() + 1);
        } else if (imagePagerAdapter.getImages().size() == imageViewPager.getCurrentItem() + 1) {
            Toast.makeText(context, getString(R.string.no_more_images), Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews(View rootView) {
        // Used later only by onFailure to choose between the offline message and the generic
        // error.
        connectionDetector = new NetworkChecker(getActivity());
        // Both fonts are read from the app's assets each time the view is created and applied to
        // the title and empty-state texts.
        Typeface openSans_Semibold = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        Typeface openSans_Regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        session = new AppPreferences(getActivity());
        // Shown by loadPartnerBenefits just before the request is queued and dismissed on each
        // response or failure path that runs to the end.
        loadingDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        titleTextView = rootView.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(openSans_Semibold);
        imageViewPager = rootView.findViewById(R.id.imageViewPager);
        partnerTitleRecyclerView = rootView.findViewById(R.id.partnerTitleRecyclerView);
        contentLayout = rootView.findViewById(R.id.linearLayoutView);
        previousButton = rootView.findViewById(R.id.linearLayoutPreviousButton);
        nextButton = rootView.findViewById(R.id.linearLayoutNextButton);
        emptyView = rootView.findViewById(R.id.emptyViewLayout);
        emptyImageView = rootView.findViewById(R.id.emptyImageview);
        emptyTextView = rootView.findViewById(R.id.emptyTextView);
        emptyTitleTextView = rootView.findViewById(R.id.emptyTittleTextView);
        emptyTextView.setTypeface(openSans_Regular);
        emptyTitleTextView.setTypeface(openSans_Regular);

        // Tapping the empty or error view runs the whole load again, with a new request and the
        // loading dialog.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPartnerBenefits();
            }
        });

        // The value the pager adapter reports for a tapped page is passed on to openFullImage as
        // the image URL.
        imagePagerAdapter = new PartnerImagePagerAdapter(context, pos -> {
            openFullImage(pos);
        });
        // The title adapter reports the chosen partner's image list, which replaces the pager
        // content. The adapter itself is attached to the RecyclerView only after a successful
        // load.
        partnerTitleAdapter = new PartnerAdapter(context, images -> {
            showImages(images);
        });
        partnerTitleRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The row scrolls horizontally and in normal order; fixed size means item changes do not
        // re-measure the RecyclerView.
        partnerTitleRecyclerView.setHasFixedSize(true);
    }

    /**
     * FullImageViewActivity receives the URL under the extra key "imageUrl", so that key must
     * match what it reads.
     */
    private void openFullImage(String imgurl) {
        Intent intent = new Intent(getActivity(), FullImageViewActivity.class);
        intent.putExtra("imageUrl", imgurl);
        startActivity(intent);
    }

    /**
     * Re-setting the adapter makes the pager rebuild its pages for the new list. With one image,
     * or none, both buttons become INVISIBLE, which keeps their layout space instead of collapsing
     * it.
     */
    private void showImages(List images) {
        imagePagerAdapter.setImages(images);
        imageViewPager.setAdapter(imagePagerAdapter);
        if (images.size() > 1) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    private void loadPartnerBenefits() {
        // LinkedHashMap keeps insertion order, so the parameters go out as store, loyalty_number,
        // customer_id; loyalty_number is always sent as an empty string.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", session.getStoreId());
        params.put("loyalty_number", "");
        params.put("customer_id", session.getUserId());
        // A client with a longer timeout is used for this request, and a new ApiService is created
        // on each load.
        ApiService apiService = RetrofitClient.getLongTimeoutClient().create(ApiService.class);
        call = apiService.getPartners(params);
        // The full request URL, including the parameters, is passed to Logger before the call is
        // queued.
        Logger.log(call.request().url().toString());
        // Shown before enqueue so that every callback path has an open dialog to dismiss.
        loadingDialog.show();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();
                        // The Gson body is serialized back to text and reparsed with org.json. A
                        // null body becomes "null", which JSONObject rejects, so that case ends in
                        // the catch block's error state.
                        String jsonResponse = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonResponse);

                        // getString throws when "status" is missing, which also leads to the catch
                        // block.
                        String status = jsonObject.getString("status");

                        // "1" shows the data and "0" shows the server's message. Any other status
                        // matches neither branch, and nothing in the layout changes.
                        if (status != null && !status.equals("") && status.equals("1")) {
                            loadingDialog.dismiss();
                            partnerTitleRecyclerView.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.VISIBLE);
                            titleTextView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            emptyTitleTextView.setVisibility(View.GONE);

                            // getJSONArray throws if "loyalty_partner" is absent or not an array,
                            // and the catch block then shows the technical-error state.
                            JSONArray partnerArray = jsonObject.getJSONArray("loyalty_partner");

                            if (partnerArray != null && partnerArray.length() > 0) {
                                partners = new ArrayList<>();

                                for (int i = 0; i < partnerArray.length(); i++) {
                                    JSONObject partnerObject = partnerArray.getJSONObject(i);
                                    // Each array element is turned back into text and mapped by
                                    // Gson onto LoyaltyPartnerModel, so the model's fields must
                                    // match the JSON keys.
                                    LoyaltyPartnerModel partnerModel = new Gson().fromJson(partnerObject.toString(), LoyaltyPartnerModel.class);
                                    partners.add(partnerModel);
                                }

                                // The first partner starts selected, and its images are loaded
                                // into the pager the same way showImages does it for a tapped
                                // title.
                                partners.get(0).setSelected(true);
                                partnerTitleAdapter.setPartners(partners);
                                partnerTitleRecyclerView.setAdapter(partnerTitleAdapter);
                                imagePagerAdapter.setImages(partners.get(0).getImages());
                                imageViewPager.setAdapter(imagePagerAdapter);

                                if (partners.get(0).getImages().size() > 1) {
                                    previousButton.setVisibility(View.VISIBLE);
                                    nextButton.setVisibility(View.VISIBLE);
                                } else {
                                    previousButton.setVisibility(View.INVISIBLE);
                                    nextButton.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // A success status with an empty partner array gets its own empty
                                // state, with its own picture and a no-data message.
                                partnerTitleRecyclerView.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                titleTextView.setVisibility(View.GONE);
                                loadingDialog.dismiss();
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.loyalty_customer_services);
                                emptyTextView.setText(getResources().getString(R.string.no_partner_benefits_data_found));
                            }
                        } else if (status != null && !status.equals("") && status.equals("0")) {
                            partnerTitleRecyclerView.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                            titleTextView.setVisibility(View.GONE);
                            loadingDialog.dismiss();
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.GONE);
                            emptyImageView.setImageResource(R.drawable.default_teltefen1);

                            // A missing "message" key makes getString throw and leads to the
                            // generic error state. An empty message falls back to the "something
                            // went wrong" text.
                            if (jsonObject.getString("message") != null && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                                String message = jsonObject.getString("message");
                                emptyTextView.setText(message);
                            } else {
                                emptyTextView.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                            }
                        }
                    } catch (Exception e) {
                        // Catches any exception raised while parsing or updating views. The dialog
                        // is dismissed first; the isAdded check prevents getResources from
                        // throwing when the callback arrives after the fragment has been detached.
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        if (isAdded()) {
                            partnerTitleRecyclerView.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                            titleTextView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.VISIBLE);
                            emptyImageView.setImageResource(R.drawable.error);
                            emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }
                    }
                } else {
                    // A response that fails response.isSuccessful() gets the same error state as a parsing
                    // failure.
                    loadingDialog.dismiss();
                    if (isAdded()) {
                        partnerTitleRecyclerView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        titleTextView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only Resources.NotFoundException is caught here; the dialog is still dismissed
                // in that case.
                try {
                    loadingDialog.dismiss();
                    if (isAdded()) {
                        // The connection check only picks which text to show, offline or generic.
                        // In both branches the views change only when call.isCanceled() is false. Otherwise
                        // only the dialog is dismissed.
                        if (!connectionDetector.isConnected()) {
                            // Cancelling an enqueued Retrofit call, as onDestroy does, also
                            // reports through onFailure. This check keeps a cancelled request from
                            // replacing the view with an error.
                            if (!call.isCanceled()) {
                                partnerTitleRecyclerView.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                titleTextView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.error);
                                emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                                emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                            }
                        } else {
                            if (!call.isCanceled()) {
                                partnerTitleRecyclerView.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                titleTextView.setVisibility(View.GONE);
                                // A second dismiss after the one above; dismissing an already
                                // closed dialog has no effect.
                                loadingDialog.dismiss();
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.error);
                                emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                                emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                            }
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reapplies the toolbar state on every resume, for example when returning from
     * FullImageViewActivity. A failed cast or a missing activity is printed and ignored rather
     * than thrown.
     */
    @Override
    public void onResume() {
        try {
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setToolbarVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // call is null only if no load ever started. Cancelling stops the pending request, and its
        // onFailure then sees isCanceled() and leaves the views alone.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
