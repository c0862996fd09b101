package com.teltefen.sultancenter.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests CMS page content through the "getallcmspages" service for the given pageId.
 */
public class CmsPageApi {

    private final Context context;
    private final AppPreferences prefs;
    private final String currency;
    private CmsPageCallback callback = null;

    public interface CmsPageCallback {
        void onSuccess(JsonObject data);
        void onFailure(String reqData);
    }

    public CmsPageApi(Context context, CmsPageCallback callback) {
        this.context = context;
        prefs = new AppPreferences(context);
        this.callback = callback;
        currency = "KWD";
    }

    public void fetchPage(String pageId) {
        // This is a plain HashMap, so the parameters go out in no fixed order.
        Map<String, String> req = new HashMap<>();
        req.clear();

        // A null or empty store id falls back to "1", and guests send an empty customer_id.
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
        req.put("service", "getallcmspages");
        req.put("pageId", pageId);

        Call<JsonObject> call = RetrofitClient.getClientWithoutConverter()
                .create(ApiService.class)
                .getAllCmsPages(req);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    // A non-2xx reply only shows a toast; onSuccess and onFailure are both
                    // skipped.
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
