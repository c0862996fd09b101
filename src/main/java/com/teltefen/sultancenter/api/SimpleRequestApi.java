package com.teltefen.sultancenter.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts one prebuilt reqData string through registerPush.
 */
public class SimpleRequestApi {

    private final SimpleRequestCallback callback;
    private final Context context;

    public interface SimpleRequestCallback {
        void onSuccess(JsonObject responseJson);
        void onFailure(String reqData);
    }

    public SimpleRequestApi(Context context, SimpleRequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void send(String reqData) {
        LinkedHashMap<String, String> req = new LinkedHashMap<>();
        req.clear();
        req.put("reqData", reqData);
        Call<JsonObject> call  = RetrofitClient.getClientWithoutConverter().create(ApiService.class).registerPush(req);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFailure("");
                    return;
                }
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures pass an empty string too.
                callback.onFailure("");
            }
        });
    }
}
