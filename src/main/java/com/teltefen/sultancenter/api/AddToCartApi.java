package com.teltefen.sultancenter.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one add-to-cart request. Once the server replies, it logs the event to Firebase and to the
 * tracker.
 */
public class AddToCartApi {

    private final ResponseCallback callback;
    private final Context context;
    private AppPreferences prefs;
    private final String currency;
    private FirebaseAnalytics analytics;

    public interface ResponseCallback {
        void onSuccess(JsonObject data);
        void onFailure(String reqData);
    }

    public AddToCartApi(Context context, ResponseCallback callback) {
        this.context = context;
        this.prefs = new AppPreferences(context);
        this.callback = callback;
        prefs.getStoreId();
        currency = "KWD";
        prefs = new AppPreferences(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void addToCart(
            final String reqData,
            final String sku,
            final String productId,
            final String productName,
            final String widgetCode
    ) {
        LinkedHashMap<String, String> req = new LinkedHashMap<>();
        req.clear();
        req.put("reqData", reqData);
        Call<JsonObject> call  = RetrofitClient.getClientWithoutConverter().create(ApiService.class).addCartItem(req);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFailure("");
                    return;
                }
                trackAddToCart(sku, productId, productName, widgetCode);
                callback.onSuccess(response.body());
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures pass an empty string too.
                callback.onFailure("");
            }
        });
    }

    private void trackAddToCart(
            String sku,
            String productId,
            String productName,
            String widgetCode
    ) {
        // Uses the device's default locale and time zone: day-month-year, then " , ", then 24-hour
        // time and the zone name.
        String currentDateTime = new SimpleDateFormat("dd-MM-yyyy , HH:mm:ss z")
                .format(new Date());
        Bundle defaultBundle = new Bundle();
        defaultBundle.putString("sku", sku);
        defaultBundle.putString("productId", productId);
        defaultBundle.putString("productName", productName);
        defaultBundle.putString("widgetCode", widgetCode);
        defaultBundle.putString("currentDateTime", currentDateTime);
        defaultBundle.putString("destination", "Cart");

        analytics.logEvent("add_to_cart", defaultBundle);

        // Get tracker.
        Tracker mTracker = ((AppController) context.getApplicationContext()).getTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(productId)
                .setAction("ButtonPressed")
                .setLabel("Add to cart")
                .build());
    }

}
