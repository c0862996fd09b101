/*
 * Registers this device's push token with the backend for a given customer. registerToken first
 * checks that Google Play services is available, then runs an AsyncTask. The task uses the token
 * cached under "device_tokens" in the "user_info_session" preferences, or asks FirebaseInstanceId
 * for one if none is cached. postRegistration sends the token, store, customer and Android ID to
 * the registerPush endpoint through Retrofit. A response with status "1" marks push registration
 * as done in AppPreferences. The activity is kept for the object's lifetime to supply context,
 * dialogs and toasts.
 */
package com.teltefen.sultancenter.pushnotification.fcm_notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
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

public class PushTokenRegistrar {

    private final Activity activity;
    private final AppPreferences session;
    private final SharedPreferences prefs;

    public PushTokenRegistrar(Activity activity) {
        this.activity = activity;
        this.session = new AppPreferences(activity);
        this.prefs = activity.getSharedPreferences("user_info_session", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing further when Play services is missing, apart from any resolution dialog that
     * checkPlayServices shows.
     */
    public void registerToken(final String customerId) {
        if (checkPlayServices(activity))
            fetchAndRegister(customerId);
    }

    /**
     * Returns true only on success. For errors the user can fix, it also shows Google's dialog,
     * passing 2404 as the request code for that dialog's result.
     */
    private boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // 0 is ConnectionResult.SUCCESS
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode))
                apiAvailability.getErrorDialog(activity, resultCode, 2404).show();
            return false;
        }
        return true;
    }

    private void fetchAndRegister(final String customerId) {
        // doInBackground reads the preferences off the main thread, and onPostExecute runs on the
        // main thread afterwards.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }

            @Override
            protected String doInBackground(Void... voids) {
                return resolveToken(voids);
            }

            protected String resolveToken(Void[] params) {
                String storedToken = prefs.getString("device_tokens", null);

                // With no cached token, a new one is requested asynchronously, and the backend
                // post happens in the success callback. A cached token is posted right away.
                if (storedToken == null) {
                    // Tasks success listeners added without an executor run on the main thread.
                    // That is where the fresh token is stored in the shared field and posted to
                    // the backend.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            token = instanceIdResult.getToken();
                            postRegistration(token, customerId);

                        }
                    });
                } else {
                    token = storedToken;
                    postRegistration(storedToken, customerId);
                }
                return token;
            }

            protected void handleResult(String result) {
                TextUtils.isEmpty(token);
            }
        }.execute((Void) null, null, null);
    }

    /**
     * Written by both the background lookup and the Firebase callback, and read when the task
     * finishes.
     */
    private String token = "";
    private String tag = this.getClass().getSimpleName();

    private String getAndroidId() {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds the form parameters for registerPush and sends the request asynchronously, so this
     * returns before the backend replies.
     */
    private void postRegistration(String deviceToken, String customerId) {
        String storeId = session.getStoreId();

        Map<String, String> params = new HashMap<String, String>();
        // A null or empty store id falls back to store "1".
        if (storeId != null && !TextUtils.isEmpty(storeId))
            params.put("store", storeId);
        else
            params.put("store", "1");
        params.put("pushtoken", deviceToken);
        params.put("platform", "android");
        params.put("customer_id", customerId);
        params.put("deviceid", getAndroidId());
        params.put("appname", "teltefen");
        params.put("description", "RegisterforPush");
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).registerPush(params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // If the body has no "status" field, get returns null and getAsString throws; the
                // catch absorbs that, and the registration is then not marked as done.
                try {
                    if (response.isSuccessful() && response.body() != null
                            && "1".equals(response.body().get("status").getAsString()))
                        session.setRegisterPush("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only network or transport failures land here. Error HTTP responses go to
                // onResponse and just skip setting the flag.
                Toast.makeText(activity, R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });

    }
}
