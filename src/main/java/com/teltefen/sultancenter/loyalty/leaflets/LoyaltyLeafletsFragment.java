/*
 * Loads the loyalty leaflets for the saved store and customer and shows them as a horizontal strip
 * of leaflet titles above a horizontal image pager that snaps one page at a time. onCreateView
 * sends a screen-view hit, sets the host toolbar, builds the views in initViews and then calls
 * loadLeaflets, whose callback either fills both lists or swaps them for an empty or error view.
 * currentPosition is shared state for the pager: the next and previous buttons move it, the scroll
 * listener resets it from the snapped page, and it returns to 0 whenever a new image adapter is
 * set. Tapping an image opens FullImageViewActivity, tapping the empty view repeats the load, and
 * onDestroy cancels the pending request.
 */
package com.teltefen.sultancenter.loyalty.leaflets;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.loyalty.LeafletAdapter;
import com.teltefen.sultancenter.adapter.loyalty.LeafletImageAdapter;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.leaflet.LoyaltyLeafletModel;
import com.teltefen.sultancenter.loyalty.ToolbarHost;
import com.teltefen.sultancenter.loyalty.utils.FullImageViewActivity;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoyaltyLeafletsFragment extends Fragment {
    private RecyclerView titleRecyclerView, imagesRecyclerView;
    /**
     * Replaced with a fresh list on each successful load that returns at least one leaflet; the
     * first entry decides what the pager shows first.
     */
    private List<LoyaltyLeafletModel> leaflets = new ArrayList<>();
    private LeafletAdapter leafletAdapter;
    private LeafletImageAdapter imageAdapter;
    private LinearLayout previousButton, nextButton;
    /**
     * Index of the image the pager shows, from 0 to one less than the image count; only meaningful
     * for the current imageAdapter.
     */
    private int currentPosition = 0;
    private Context context;
    private View emptyView;
    private AppCompatImageView emptyImageView;
    private TextView emptyTextView, emptyTitleTextView;
    private Typeface semiboldTypeface, regularTypeface;
    /**
     * Holds only the most recent request, because each retry overwrites it, so onDestroy can
     * cancel just that one.
     */
    private Call<JsonObject> loyaltyCall;
    private Dialog progressDialog;
    private AppPreferences prefs;
    private NetworkChecker networkChecker;
    private LinearLayout contentLayout;

    /**
     * Bound once and handed to every LeafletImageAdapter built here, so image taps from any
     * leaflet open the full-size view.
     */
    private final LeafletImageAdapter.LeafletImageClickListener imageClickListener = this::openFullImage;

    public static LoyaltyLeafletsFragment newInstance() {
        return new LoyaltyLeafletsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_loyalty_leaflets, container, false);
        // requireNonNull throws if the fragment has no activity, and the cast assumes the
        // application object is an AppController.
        Tracker tracker = ((AppController) Objects.requireNonNull(getActivity()).getApplication()).getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("LoyaltyLeaflets");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Cached for the Toasts shown by the navigation buttons.
        context = getContext();
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
        ((ToolbarHost) Objects.requireNonNull(getActivity())).setTitle(getResources().getString(R.string.leaflets));

        // initViews has to run first: it assigns the buttons used on the next two lines and
        // creates prefs and progressDialog, which loadLeaflets needs.
        initViews(root);
        nextButton.setOnClickListener(this::showNextImage);
        previousButton.setOnClickListener(this::showPreviousImage);

        loadLeaflets();
        return root;
    }

    /**
     * Advances one page if one remains; at the last page it shows a toast instead. With 3 images
     * the pages are 0 to 2, so at 2 the second test (2 == 3 - 1) matches. With 0 images neither
     * test matches (0 < -1 and 0 == -1 are false), so nothing happens.
     */
    private void showNextImage(View view) {
        if (currentPosition < imageAdapter.getImageUrls().size() - 1) {
            currentPosition++;
            // scrollToPosition jumps straight to the page without animating.
            imagesRecyclerView.scrollToPosition(currentPosition);
        } else if (currentPosition == imageAdapter.getImageUrls().size() - 1) {
            Toast.makeText(context, getString(R.string.no_more_images), Toast.LENGTH_SHORT).show();
        }
    }

    private void showPreviousImage(View view) {
        // Mirror of showNextImage: steps back while above 0 and shows the same toast at page 0.
        if (currentPosition > 0) {
            currentPosition--;
            imagesRecyclerView.scrollToPosition(currentPosition);
        } else if (currentPosition == 0) {
            Toast.makeText(context, getString(R.string.no_more_images), Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews(View root) {
        networkChecker = new NetworkChecker(getActivity());
        titleRecyclerView = root.findViewById(R.id.leafletTitleRecyclerView);
        imagesRecyclerView = root.findViewById(R.id.leafletImagesRecyclerView);
        previousButton = root.findViewById(R.id.linearLayoutPreviousButton);
        nextButton = root.findViewById(R.id.linearLayoutNextButton);

        // The lists' own sizes stay the same when their adapter contents change, so RecyclerView
        // can skip relayout for content updates.
        titleRecyclerView.setHasFixedSize(true);
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(getContext());
        titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleRecyclerView.setLayoutManager(titleLayoutManager);

        LinearLayoutManager imageLayoutManager = new LinearLayoutManager(getContext());
        imageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imagesRecyclerView.setHasFixedSize(true);
        imagesRecyclerView.setLayoutManager(imageLayoutManager);

        // PagerSnapHelper settles each fling on a single item, and the scroll listener below asks
        // it which item that is.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(imagesRecyclerView);

        emptyView = root.findViewById(R.id.emptyViewLayout);
        emptyImageView = root.findViewById(R.id.emptyImageview);
        emptyTextView = root.findViewById(R.id.emptyTextView);
        emptyTitleTextView = root.findViewById(R.id.emptyTittleTextView);
        semiboldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        emptyTextView.setTypeface(regularTypeface);
        emptyTitleTextView.setTypeface(regularTypeface);

        // Keeps currentPosition in step with swipes. For example, swiping from page 0 to page 1
        // makes the pager idle with page 1 snapped, so currentPosition becomes 1 and the next
        // button then goes to 2.
        imagesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(imageLayoutManager);
                    // findSnapView returns null when the layout has no child to snap to, so the
                    // old position is kept.
                    if (centerView != null) {
                        currentPosition = imageLayoutManager.getPosition(centerView);
                    }
                }
            }
        });
        // Any tap on the empty or error view repeats the whole request.
        emptyView.setOnClickListener(this::onRetryClick);
        prefs = new AppPreferences(getActivity());
        // One dialog is created per view and reused by every call to loadLeaflets.
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        contentLayout = root.findViewById(R.id.linearLayoutView);
    }

    private void onRetryClick(View view) {
        loadLeaflets();
    }

    private void openFullImage(String url) {
        // The URL travels under the "imageUrl" extra for the full-image screen.
        Intent intent = new Intent(getActivity(), FullImageViewActivity.class);
        intent.putExtra("imageUrl", url);
        startActivity(intent);
    }

    private void loadLeaflets() {
        // LinkedHashMap keeps the parameters in insertion order; loyalty_number is always sent as
        // an empty string.
        Map<String, String> postParam = new LinkedHashMap<>();
        postParam.put("store", prefs.getStoreId());
        postParam.put("loyalty_number", "");
        postParam.put("customer_id", prefs.getUserId());
        // Uses the long-timeout Retrofit client and keeps the Call so it can be cancelled later.
        loyaltyCall = RetrofitClient.getLongTimeoutClient().create(ApiService.class).getLeaflets(postParam);
        Logger.log(loyaltyCall.request().url().toString());
        progressDialog.show();
        // enqueue returns at once; Retrofit on Android runs these callbacks on the main thread, so
        // they can touch views.
        loyaltyCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        // The Gson tree is turned back into text so org.json can read it; a
                        // missing "status" key makes getString throw, and the catch below then
                        // shows the error view.
                        String body = new Gson().toJson(response.body());
                        JSONObject jsonObject = new JSONObject(body);
                        String status = jsonObject.getString("status");
                        // Status "1" means the server returned leaflets; status "0" is handled
                        // below as a server-reported failure.
                        if (status != null && !status.equals("") && status.equals("1")) {
                            progressDialog.dismiss();
                            titleRecyclerView.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            emptyTitleTextView.setVisibility(View.GONE);
                            // getJSONArray throws if "loyalty_leaflets" is missing or is not an
                            // array, which also lands in the catch block.
                            JSONArray leafletsArray = jsonObject.getJSONArray("loyalty_leaflets");
                            if (leafletsArray != null && leafletsArray.length() > 0) {
                                leaflets = new ArrayList<>();
                                for (int i = 0; i < leafletsArray.length(); i++) {
                                    // Each array element is printed back to JSON and mapped onto
                                    // LoyaltyLeafletModel by Gson.
                                    LoyaltyLeafletModel temInfo = new Gson().fromJson(
                                            leafletsArray.getJSONObject(i).toString(),
                                            LoyaltyLeafletModel.class
                                    );
                                    leaflets.add(temInfo);
                                }
                                // Marks the first title as selected so the strip highlights the
                                // leaflet whose images the pager shows.
                                leaflets.get(0).setSelected(true);
                                // The title adapter gets tabSelectListener, which rebuilds the
                                // pager from the image list it is given.
                                leafletAdapter = new LeafletAdapter(leaflets, getContext(), tabSelectListener);
                                titleRecyclerView.setAdapter(leafletAdapter);
                                imageAdapter = new LeafletImageAdapter(leaflets.get(0).getImages(), getContext(), imageClickListener);
                                imagesRecyclerView.setAdapter(imageAdapter);
                                // The new image adapter starts at page 0, so the shared index
                                // restarts there too.
                                currentPosition = 0;
                                // The arrows appear only when there is somewhere to go. One image
                                // hides both; INVISIBLE rather than GONE keeps their space in the
                                // layout.
                                if (leaflets.get(0).getImages().size() > 1) {
                                    previousButton.setVisibility(View.VISIBLE);
                                    nextButton.setVisibility(View.VISIBLE);
                                } else {
                                    previousButton.setVisibility(View.INVISIBLE);
                                    nextButton.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // A successful response with no leaflets hides the lists and shows
                                // the empty view with the leaflet picture and the "no leaflets"
                                // text.
                                titleRecyclerView.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.loyalty_leaflets);
                                emptyTextView.setText(getResources().getString(R.string.no_leaflets_found));
                            }
                        } else if (status != null && !status.equals("") && status.equals("0")) {
                            // A status of "0" shows the server's message when it has one,
                            // otherwise a generic retry text.
                            titleRecyclerView.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                            progressDialog.dismiss();
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.GONE);
                            emptyImageView.setImageResource(R.drawable.default_teltefen1);
                            // getString throws if "message" is absent, so a "0" reply without a
                            // message ends in the catch block's error view.
                            if (jsonObject.getString("message") != null && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                                CharSequence errorMessage = jsonObject.getString("message");
                                emptyTextView.setText(errorMessage);
                            } else {
                                emptyTextView.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        // isAdded is checked before getResources, which throws when the fragment
                        // is no longer attached to a context.
                        if (LoyaltyLeafletsFragment.this.isAdded()) {
                            titleRecyclerView.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.VISIBLE);
                            emptyImageView.setImageResource(R.drawable.error);
                            emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }
                    }
                } else {
                    // A non-2xx HTTP reply shows the same technical-issues view as a parsing
                    // failure.
                    progressDialog.dismiss();
                    if (LoyaltyLeafletsFragment.this.isAdded()) {
                        titleRecyclerView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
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
                    // Skips all view work if the fragment has been detached by the time the
                    // failure arrives.
                    if (LoyaltyLeafletsFragment.this.isAdded()) {
                        // No connectivity gets the "whoops" and no-internet texts; any other
                        // failure gets the technical-issues texts.
                        if (!networkChecker.isConnected()) {
                            // A call cancelled by onDestroy also reaches onFailure, and this check
                            // leaves the views untouched in that case.
                            if (!call.isCanceled()) {
                                titleRecyclerView.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                emptyView.setVisibility(View.VISIBLE);
                                emptyTitleTextView.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.drawable.error);
                                emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                                emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                            }
                        } else {
                            if (!call.isCanceled()) {
                                titleRecyclerView.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                emptyView.setVisibility(View.VISIBLE);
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

    /**
     * Called with the images of a chosen leaflet. It builds a new pager adapter, resets the index
     * and shows the arrows only for more than one image; for example, picking a leaflet with 4
     * images shows both arrows, starting at page 0.
     */
    private final LeafletAdapter.TabSelectListener tabSelectListener = images -> {
        currentPosition = 0;
        imageAdapter = new LeafletImageAdapter(images, getContext(), imageClickListener);
        imagesRecyclerView.setAdapter(imageAdapter);
        if (images.size() > 1) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onDestroy() {
        // Cancelling makes Retrofit report the call to onFailure as cancelled, so no view updates
        // run after destruction.
        if (loyaltyCall != null) {
            loyaltyCall.cancel(); // Cancel the API call if still in progress
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reapplies the back arrow and title when the fragment comes back into view, for example
        // on return from the full-image screen; any failure, such as a host that is not a
        // ToolbarHost, is only printed.
        try {
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setBackEnabled(true);
            ((ToolbarHost) Objects.requireNonNull(getActivity())).setTitle(getResources().getString(R.string.leaflets));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
