package com.teltefen.sultancenter.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends store, customer, currency, version and quote id through removeAllCartItems.
 */
public class QuoteApi {

    private final QuoteCallback callback;
    private final Context context;
    private final String currency;
    private final AppPreferences prefs;

    public interface QuoteCallback {
        void onSuccess(JsonObject data);
        void onFailure(String reqData);
    }

    public QuoteApi(Context context, QuoteCallback callback) {
        this.context = context;
        this.callback = callback;
        currency = "KWD";
        prefs = new AppPreferences(context);
    }

    public void requestQuote() {
        String version = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(context));
        //Create hash map
        LinkedHashMap<String, String> req = new LinkedHashMap<>();

        // A null or empty store id falls back to "1"; a missing user id becomes an empty
        // customer_id.
        if(prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
            req.put("store", prefs.getStoreId());
        } else {
            req.put("store", "1");
        }

        if(prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
            req.put("customer_id", prefs.getUserId());
        } else {
            req.put("customer_id", "");
        }

        req.put("currency", currency);
        req.put("version", version);

        // quote_id carries a value only for a guest with a stored quote. Logged-in users, and
        // guests without one, always send "".
        if(!prefs.isLoggedIn()) {
            if(prefs.getQuoteId() != null && !TextUtils.isEmpty(prefs.getQuoteId())) {
                req.put("quote_id", prefs.getQuoteId());
            } else {
                req.put("quote_id", "");
            }
        } else {
            req.put("quote_id", "");
        }

        Call<JsonObject> call = RetrofitClient.getClient()
                .create(ApiService.class)
                .removeAllCartItems(req);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    // A non-2xx reply only shows a toast and never reaches the callback.
                    Toast.makeText(context, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures pass an empty string, not request data.
                callback.onFailure("");
            }
        });
    }
}
