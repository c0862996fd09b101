/*
 * Holds app-wide configuration strings in one map behind a singleton. loadMetaData fills the map
 * from the application's manifest meta-data, and the setters later overwrite single entries. Of
 * the keys, only the language has a getter here.
 */
package com.teltefen.sultancenter.utilities.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

public class AppConfig {
    public static final String KEY_LANGUAGE = "AppLanguage";
    public static final String KEY_CURR_SYMBOL = "CurrencySymbol";
    public static final String KEY_STORE_ID = "StoreId";
    public static final String KEY_URL_PAYMENT = "PaymentMethodUrl";
    public static final String KEY_URL_BASE = "BaseURL";
    public static final String KEY_CURRENCY_CODE = "CurrencyCode";


    private static final AppConfig INSTANCE = new AppConfig();
    private final HashMap<String, String> values;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    private AppConfig() {
        values = new HashMap<>();
    }

    /**
     * Must run before getAppLanguage returns anything but null. A missing package or an absent
     * meta-data bundle throws inside the try, is caught silently and leaves the map as it was;
     * nothing partial is stored, since every put comes after all the reads.
     */
    public void loadMetaData(Context context) {

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo
                     (context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String baseUrl = bundle.getString("base_url");
            String currencyCode = bundle.getString("currency_code");
            // Read as an int, so a missing or non-int store_id yields 0, which is stored as "0".
            int storeId = bundle.getInt("store_id");
            String appLanguage = bundle.getString("system_language");
            // The symbol is "KWD" after loading, whatever the meta-data holds, until
            // setCurrencySymbol replaces it.
            String currencySymbol = "KWD";
            String paymentMethodUrl = bundle.getString("payment_method_url");

            values.put(KEY_URL_BASE, baseUrl);
            values.put(KEY_CURRENCY_CODE, currencyCode);
            values.put(KEY_STORE_ID, String.valueOf(storeId));
            // String.valueOf turns a missing system_language into the text "null", not a null
            // value.
            values.put(KEY_LANGUAGE, String.valueOf(appLanguage));
            values.put(KEY_CURR_SYMBOL, currencySymbol);
            values.put(KEY_URL_PAYMENT, paymentMethodUrl);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {

        }
    }

    public void setStoreId(String storeIdStr) {
        // Setters write through INSTANCE, the only instance, so they change the same map that
        // getAppLanguage reads.
        INSTANCE.values.put(KEY_STORE_ID, storeIdStr);
    }

    public void setCurrencySymbol(String symbol) {
        INSTANCE.values.put(KEY_CURR_SYMBOL, symbol);
    }

    public String getAppLanguage() {
        return values.get(KEY_LANGUAGE);
    }

    public void setAppLanguage(String AppLanguage) {
        INSTANCE.values.put(KEY_LANGUAGE, AppLanguage);
    }

    public void setCurrencyCode(String currencyCode) {
        INSTANCE.values.put(KEY_CURRENCY_CODE, currencyCode);
    }
}
