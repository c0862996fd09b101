/*
 * Shows the splash screen, sets the app language and layout direction, reports a screen view to
 * analytics and, after a delay, moves on to AdvertisementActivity. When the network is connected,
 * it also sends the stored store, customer, substore, quote, cache version and delivery type, with
 * an encoded version payload, to the home-store endpoint without waiting for the reply. On a
 * successful reply it compares the returned cacheVersion with the stored one. It then either
 * stores the whole reply as home data or patches only the user-specific fields of the stored copy.
 */
package com.teltefen.sultancenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.store2.StoreDetails;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.data_model.store2.SubStoreDetails;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;
import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Main-thread handler that delays the move to the advertisement screen; it stays null until
     * onCreate reaches it, hence the null checks before removal.
     */
    private Handler handler;
    private Runnable hideRunnable;
    private AppPreferences prefs;

    private Call<StoreInfo> requestCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("StoreID");
        prefs = new AppPreferences(this);

        NetworkChecker networkUtils = new NetworkChecker(getApplicationContext());

        if (networkUtils.isConnected()) {
            // Sent before the empty-language defaults below are applied; if the store id is still
            // empty at this point, sendVersionRequest falls back to store "1" on its own.
            sendVersionRequest();
        }
        // Only an empty stored language resets to English and store "1", writing them to prefs,
        // Constants and AppConfig; a null language skips this and leaves AppConfig as it is.
        if (prefs.getLanguage() != null)
            if (prefs.getLanguage().equals("")) {
                prefs.setLanguage("en");
                prefs.setStoreId("1");
                Constants.emptyValue = "en";
                Constants.defaultValue = "1";
                AppConfig.getInstance().setAppLanguage("en");
                AppConfig.getInstance().setStoreId("1");
            }
        // The locale is applied before setContentView so the splash layout inflates with the
        // chosen language's resources.
        applyLocale();
        setContentView(R.layout.activity_splash);

        handler = new Handler();

        AppController application = (AppController) getApplication();

        Tracker tracker = application.getTracker();

        tracker.setScreenName("ScreenLogin");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        hideRunnable = () -> openAdvertisement();
        // The advertisement screen opens 3000 ms after onCreate unless back press or onDestroy
        // removes this runnable first. The version request is not awaited, so its callback may
        // run after this activity has finished.
        handler.postDelayed(hideRunnable, 3000L);
    }

    /**
     * finish() removes the splash from the back stack, so Back from the advertisement screen does
     * not return here.
     */
    private void openAdvertisement() {
        Intent i = new Intent(this, AdvertisementActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Only "en" and "ar" update AppConfig, the decor view's direction and Constants.emptyValue;
     * any other stored value keeps AppConfig's current language, which still builds the Locale
     * below. Example: stored "ar" gives an RTL decor view, and Locale("ar") becomes both the JVM
     * default and the resources' configuration locale.
     */
    private void applyLocale() {
        AppPreferences preferences = prefs;
        String languageToLoad = preferences.getLanguage();

        if (!(languageToLoad == null) && !TextUtils.isEmpty(languageToLoad)) {
            if (languageToLoad.equals("en")) {
                AppConfig.getInstance().setAppLanguage(languageToLoad);
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Constants.emptyValue = "en";
            } else if (languageToLoad.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(languageToLoad);
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                Constants.emptyValue = "ar";
            }
        }

        Locale locale = new Locale(AppConfig.getInstance().getAppLanguage());
        Locale.setDefault(locale);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onBackPressed() {
        // Cancelling the delayed move first stops the advertisement screen from opening after the
        // user has left.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Same cancellation as onBackPressed, for any other way the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        super.onDestroy();
    }

    /**
     * Builds the parameters in insertion order and fills every key, using "" for an empty
     * preference and "1" for an empty store. substore_id, quote_id and delivery_type carry values
     * only when the user is not logged in; for a logged-in user with a stored substore "7",
     * substore_id is still "". The reply is handled later in the callback.
     */
    private void sendVersionRequest() {
        // Version details are Base64-encoded and sent as the "version" parameter.
        String payload = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(this));
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if(prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())){
            params.put("store", prefs.getStoreId());
        }else {
            params.put("store", "1");
        }

        if(prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
            params.put("customer_id", prefs.getUserId());
        }else params.put("customer_id", "");
        params.put("flag", "0");
        if(!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
            params.put("substore_id", prefs.getSubstoreId());
        }else params.put("substore_id", "");
        if(!prefs.isLoggedIn() && prefs.getQuoteId() != null && !TextUtils.isEmpty(prefs.getQuoteId())) {
            params.put("quote_id", prefs.getQuoteId());
        }else params.put("quote_id", "");
        params.put("version", payload);
        if(prefs.getCacheVersion() != null && !TextUtils.isEmpty(prefs.getCacheVersion())){
            params.put("cacheVersion", prefs.getCacheVersion());
        }else params.put("cacheVersion", "");
        if(!prefs.isLoggedIn() && prefs.getDeliveryMethod() != null && !TextUtils.isEmpty(prefs.getDeliveryMethod())) {
            params.put("delivery_type", prefs.getDeliveryMethod());
        }else params.put("delivery_type", "");

        requestCall = RetrofitClient.getClient().create(ApiService.class).getNewHomeStore(params);

        Logger.log(requestCall.request().url().toString());

        requestCall.enqueue(new Callback<StoreInfo>() {
            @Override
            public void onResponse(Call<StoreInfo> call, Response<StoreInfo> response) {
                // Unsuccessful HTTP replies are ignored, leaving the stored home data and cache
                // version unchanged.
                if (response.isSuccessful()) {
                    StoreInfo storeInfo = response.body();
                    // With a version already stored, a returned version that differs ignoring case
                    // replaces both version and home data, and an equal one only patches the
                    // stored copy; for example, stored "v3" and returned "V3" count as equal.
                    if(prefs.getCacheVersion() != null && !TextUtils.isEmpty(prefs.getCacheVersion())){
                        assert storeInfo != null;
                        // An empty returned version leaves prefs untouched, in this branch and in
                        // the one below.
                        if(!TextUtils.isEmpty(storeInfo.getCacheVersion())){
                            if(!storeInfo.getCacheVersion().equalsIgnoreCase(prefs.getCacheVersion())){
                                // updated response so renew cached version and save the home response
                                prefs.setCacheVersion(storeInfo.getCacheVersion());
                                prefs.setHomeData(storeInfo);
                            }else{
                               // overwrite home info with same stored last response data
                                if(prefs.getHomeData() != null) {
                                    // Patching keeps the stored home data and copies in only cart
                                    // count, area, governorate, customer group, widget count and
                                    // version from this reply.
                                    String area = storeInfo.getStoreDetails().getSubStoreDetails().getArea();
                                    String governorate = storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate();
                                    saveUserInfo(storeInfo.getCartCount(), area, governorate, storeInfo.getCustomerGroup(), storeInfo.getWidgetCount(), storeInfo.getCacheVersion());
                                }
                            }
                        }
                    } else {
                        // no cached version stored yet
                        assert storeInfo != null;
                        if(!TextUtils.isEmpty(storeInfo.getCacheVersion())){
                            if(storeInfo.getCacheVersion().equalsIgnoreCase(prefs.getCacheVersion())){
                                if(prefs.getHomeData() != null) {
                                    String area = storeInfo.getStoreDetails().getSubStoreDetails().getArea();
                                    String governorate = storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate();
                                    saveUserInfo(storeInfo.getCartCount(), area, governorate, storeInfo.getCustomerGroup(), storeInfo.getWidgetCount(), storeInfo.getCacheVersion());
                                }
                            }else {
                                // A non-empty returned version with no stored one lands here: the
                                // whole reply becomes the home data and its version is stored. For
                                // example, stored "" and returned "5" saves the reply and "5".
                                if (TextUtils.isEmpty(prefs.getCacheVersion())) {
                                    prefs.setHomeData(storeInfo);
                                    prefs.setCacheVersion(storeInfo.getCacheVersion());
                                }
                            }
                        }
                    }

                    prefs.isLoggedIn();
                }
            }

            @Override
            public void onFailure(Call<StoreInfo> call, Throwable t) {
                // On failure nothing is stored; the splash still moves on when its timer fires.
                call.cancel();
            }
        });
    }

    /**
     * Reads the stored home data and overwrites cart count, area, governorate, customer group,
     * widget count and cache version on it and its nested store and substore details. It then
     * writes the object back together with the version. It needs stored home data whose store and
     * substore details are non-null; both callers first check that getHomeData() is not null.
     */
    private void saveUserInfo(int count, String area, String governorate, String customerGroup, int widgetCount, String cacheVersion) {
        StoreInfo storeInfo = prefs.getHomeData();
        storeInfo.setCartCount(count);
        StoreDetails storeDetails = storeInfo.getStoreDetails();
        SubStoreDetails subStoreDetails = storeDetails.getSubStoreDetails();
        subStoreDetails.setArea(area);
        subStoreDetails.setGovernorate(governorate);
        storeDetails.setSubStoreDetails(subStoreDetails);
        storeInfo.setStoreDetails(storeDetails);
        storeInfo.setCustomerGroup(customerGroup);
        storeInfo.setWidgetCount(widgetCount);
        storeInfo.setCacheVersion(cacheVersion);
        prefs.setHomeData(storeInfo);
        prefs.setCacheVersion(cacheVersion);
    }

}
