/*
 * Lists the signed-in customer's shopping lists, one per row, and lets each be opened, renamed or
 * deleted. Every onResume fetches the lists through CustomerApi into wishListCallback, which
 * builds a new WishlistAdapter over the returned list. The adapter reports row actions through the
 * listener created in bindViews. Opening a list pushes a detail fragment; renaming or deleting
 * sends a Retrofit request and, when the server reports status "1", fetches the lists again
 * through the same callback. The view, helpers and listener are created once per fragment instance
 * and reused, and a single progress dialog is shared by all requests.
 */
package com.teltefen.sultancenter.fragment.wishlist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.wishlist.WishlistAdapter;
import com.teltefen.sultancenter.api.CustomerApi;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.wishlist.WishlistItem;
import com.teltefen.sultancenter.data_model.wishlist.WishlistsResponse;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WishListFragment extends BaseFragment {
    /**
     * Cached across view re-creation, so returning to this fragment reuses the same views and the
     * same listener.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private WishlistAdapter adapter;
    /**
     * Replaced by each successful fetch. The listener reads rows from it by position, so it must
     * be the same list the current adapter was built with.
     */
    private List<WishlistItem> wishLists;
    private AppPreferences sessionManager;
    private Dialog progressDialog = null;
    private NetworkChecker networkChecker;
    /**
     * Built in bindViews, which runs in onCreateView before the first fetch in onResume, so each
     * adapter gets a non-null listener.
     */
    private WishlistAdapter.WishlistActionListener listener;

    private final CustomerApi.CustomerCallback wishListCallback = new CustomerApi.CustomerCallback() {
        @Override
        public void onSuccess(WishlistsResponse response) {
            // Dismissed first, so the dialog closes even when the response is empty or building
            // the adapter fails.
            progressDialog.dismiss();
            try {
                if (response != null) {
                    wishLists = response.getWishlists();

                    // A new adapter is built only when at least one list came back. With zero
                    // lists, the adapter is cleared so no stale rows remain.
                    if (wishLists.size() > 0) {
                        adapter = new WishlistAdapter(wishLists, Objects.requireNonNull(getActivity()), listener);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter = null;
                        recyclerView.setAdapter(null);
                    }

                } else {
                    // A null response leaves the previous adapter and list in place.
                    Toast.makeText(getActivity(), "No data found.", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any exception while reading the response or building the adapter is printed and
                // otherwise ignored.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {

            // The toast needs an attached activity; the dialog is dismissed either way.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "GetMultiWishList Error:- " + error, Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The toolbar is reset on every call, including when the cached view is returned.
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.appLogo.setVisibility(View.GONE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.menuButton.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.updateToolbar();
        MainActivity.titleText.setText(getString(R.string.my_shopping_list));
        // Inflation, helper setup and view binding happen only on the first call for this
        // instance.
        if (rootView == null) {

            MainActivity.isHomeScreen = false;
            rootView = inflater.inflate(R.layout.fragment_multiwishlist, container, false);
            MainActivity.headerLayout.setVisibility(View.VISIBLE);
            MainActivity.updateToolbar();

            initHelpers();
            bindViews(rootView);
        }

        return rootView;
    }

    /**
     * Must run before onResume, which uses sessionManager and progressDialog; onCreateView
     * precedes onResume in the fragment lifecycle, which keeps this order.
     */
    private void initHelpers() {
        wishLists = new ArrayList<>();
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        sessionManager = new AppPreferences(getActivity());
        networkChecker = new NetworkChecker(getActivity());
    }

    private void bindViews(View rootView) {

        recyclerView = rootView.findViewById(R.id.wishlistitemlist);
        recyclerView.setHasFixedSize(true);
        // A grid with a span count of 1 places one list per row.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(llm);

        listener = new WishlistAdapter.WishlistActionListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position is the adapter row, which matches wishLists because the adapter was
                // created from this same list.
                WishlistItem wishlistItem = wishLists.get(position);
                Bundle bundle = new Bundle();
                // The chosen list's id and name are passed to the detail fragment as arguments
                // under these keys.
                bundle.putString("wishlistid", wishlistItem.getId());
                bundle.putString("wishlistname", wishlistItem.getName());

                WishlistFragment wishlistDetailFragment = new WishlistFragment();
                wishlistDetailFragment.setArguments(bundle);

                openFragment(wishlistDetailFragment);

            }

            @Override
            public void renameWishlist(String wishlistId, String newName) {

                // Offline, only a message dialog is shown and no request is sent.
                if (networkChecker.isConnected())
                    renameWishList(wishlistId, newName);
                else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showMessageDialog(getActivity(),
                            getString(R.string.internet_connection),
                            getResources().getString(R.string.internet_not_available));
                }

            }

            @Override
            public void removeWishlist(String wishlistId) {

                // Same connectivity rule as renaming: no request while offline.
                if (networkChecker.isConnected())
                    deleteWishList(wishlistId);
                else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showMessageDialog(getActivity(),
                            getString(R.string.internet_connection),
                            getResources().getString(R.string.internet_not_available));
                }

            }
        };
    }

    @Override
    public void onResume() {
        // Every resume, including coming back from a list's detail screen, fetches the lists again
        // so renames and deletions made elsewhere appear.
        super.onResume();
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            MainActivity.showSearchTitle(getActivity().getResources().getString(R.string.my_shopping_list));
            MainActivity.toolAreaLayout.setVisibility(View.VISIBLE);
        }

        setScreenName("WishList");
        MainActivity.updateToolbar();
        CustomerApi customerApi = new CustomerApi(getActivity(), wishListCallback);
        customerApi.fetchCustomer(sessionManager.getUserId());
        // Shown after the request is started; wishListCallback dismisses it on success or failure.
        progressDialog.show();
    }

    /**
     * Sends store id, list id and customer id as request parameters. A LinkedHashMap keeps them in
     * the order they are put.
     */
    private void deleteWishList(String wishlistId) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", sessionManager.getStoreId());
        params.put("mwishlist_id", wishlistId);
        params.put("customer_id", sessionManager.getUserId());

        progressDialog.show();

        ApiService apiInterface = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiInterface.deleteWishlist(params);
        // Logs the full request URL before the call is queued.
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The answer can arrive after the user has left the screen; getActivity() would
                // then be null, so nothing is shown.
                if (!isAdded()) {
                    return;
                }
                boolean isok = response.isSuccessful();
                if (isok) {
                    Gson gson = new Gson();
                    try {
                        String jjresponse = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jjresponse);
                        // The HTTP call can succeed while the server still rejects the delete;
                        // only a status of "1" counts as success, and in both cases the server's
                        // message is shown.
                        boolean status = jsonObject.getString("status").equals("1");
                        if (status) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            // Reload the wishlists after the change
                            CustomerApi customerApi = new CustomerApi(getActivity(), wishListCallback);
                            customerApi.fetchCustomer(sessionManager.getUserId());
                            progressDialog.show();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached on every path of a successful HTTP response, including a JSON error,
                    // so the dialog does not stay up when the body cannot be read.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                } else {
                    // A non-2xx response closes the dialog and shows a generic retry message.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();


                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A cancelled call gets no toast, and nothing is shown once the fragment is
                // detached.
                if (isAdded()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * Follows the same request and response flow as deleteWishList, with the new name sent as an
     * extra parameter.
     */
    private void renameWishList(String wishlistId, String newName) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", sessionManager.getStoreId());
        params.put("mwishlist_id", wishlistId);
        params.put("wishlist_new_name", newName);
        params.put("customer_id", sessionManager.getUserId());

        progressDialog.show();

        ApiService apiInterface = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiInterface.renameWishlist(params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) {
                    return;
                }
                boolean isok = response.isSuccessful();
                if (isok) {
                    Gson gson = new Gson();
                    try {
                        String jjresponse = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jjresponse);
                        // Only status "1" triggers a reload; any other status just shows the
                        // server's message.
                        boolean status = jsonObject.getString("status").equals("1");
                        if (status) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            // Reload the wishlists after the change
                            CustomerApi customerApi = new CustomerApi(getActivity(), wishListCallback);
                            customerApi.fetchCustomer(sessionManager.getUserId());
                            progressDialog.show();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached after either status outcome or a JSON error, so the dialog is closed
                    // on every successful-HTTP path.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                } else {
                    // A non-2xx response closes the dialog and shows a generic retry message.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();


                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // As with delete, nothing is shown once detached, and cancelled calls produce no
                // toast.
                if (isAdded()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }
}
