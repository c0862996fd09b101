package com.teltefen.sultancenter.api.loyalty;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The loyalty check-in: posts verifyLoyalty (store, loyalty_number, customer_id, key, token) on
 * the main base URL and hands the reply to the listener, which reads its status ("0" profile form,
 * "1" key/token/base_url/loyalty_number/is_owner, "2" message). Without a connection the call is
 * not made and onNoInternet is reported instead. cancel() stops a running call; a cancelled call
 * reports nothing.
 */
public class LoyaltyRequestTask {

    public interface LoyaltyRequestListener {
        void onSuccess(JsonObject response);

        void onError(String error);

        void onNoInternet(String error);
    }

    private final Context context;
    private final LoyaltyRequestListener listener;
    private Call<JsonObject> call;

    public LoyaltyRequestTask(Activity activity, LoyaltyRequestListener listener) {
        this.context = activity;
        this.listener = listener;
    }

    public void execute(LinkedHashMap<String, String> params) {
        if (!isConnected()) {
            listener.onNoInternet("No internet connection");
            return;
        }
        call = RetrofitClient.getClient().create(ApiService.class).verifyLoyalty(params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!call.isCanceled()) {
                    listener.onError(String.valueOf(t.getMessage()));
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private boolean isConnected() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
