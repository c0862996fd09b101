package com.teltefen.sultancenter.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.data_model.wishlist.WishlistsResponse;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads wishlists for a customer.
 */
public class CustomerApi {

    private final CustomerCallback callback;
    private final Context context;
    private final AppPreferences prefs;

    public interface CustomerCallback {
        void onSuccess(WishlistsResponse data);
        void onFailure(String reqData);
    }

    public CustomerApi(Context context, CustomerCallback callback) {
        this.context = context;
        this.callback = callback;
        this.prefs = new AppPreferences(context);
    }

    /**
     * customerId is sent exactly as given, with no fallback for null or empty values, unlike the
     * store id.
     */
    public void fetchCustomer(String customerId) {
        String version = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(context));
        //Create hash map
        LinkedHashMap<String, String> req = new LinkedHashMap<>();

        // A null or empty stored store id falls back to store "1".
        if(prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
            req.put("store", prefs.getStoreId());
        } else {
            req.put("store", "1");
        }

        req.put("customer_id", customerId);
        req.put("version", version);

        Call<WishlistsResponse> call = RetrofitClient.getClient()
                .create(ApiService.class)
                .getWishlists(req);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<WishlistsResponse>() {
            @Override
            public void onResponse(Call<WishlistsResponse> call, Response<WishlistsResponse> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    // A non-2xx reply only shows a toast, so neither callback method runs and the
                    // caller gets no result.
                    Toast.makeText(context, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WishlistsResponse> call, Throwable t) {
                // Network failures reach onFailure with an empty string.
                callback.onFailure("");
            }
        });
    }
}
