/*
 * Applies the language saved in AppPreferences to the shared AppConfig, the bound Activity's
 * window direction and its Resources locale. Call getInstance with the current Activity first,
 * because every other method acts on the Activity it holds.
 */
package com.teltefen.sultancenter.utilities.custom_lib_model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Locale;

/**
 * A process-wide singleton that keeps the Activity passed on the latest call.
 */
public class LocaleManager {

    private static LocaleManager instance;
    private final Activity activity;
    private final AppPreferences preferences;
    private ProgressDialog progressDialog = null;
    private Locale locale;

    private LocaleManager(Activity activity) {
        this.activity = activity;
        this.preferences = new AppPreferences(activity);
    }

    /**
     * Returns the instance bound to the given Activity, rebinding when a different Activity is passed.
     */
    public static synchronized LocaleManager getInstance(Activity activity) {
        // Activities are compared by reference. Passing A, then B, then A builds three instances,
        // and the locale held by an older instance is dropped.
        if (instance == null || instance.activity != activity) {
            instance = new LocaleManager(activity);
        }
        return instance;
    }

    public synchronized void hideKeyboard() {
        // With no focused view there is no window token, so nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setLanguage(String store_id, String language_id) {

        String language = preferences.getLanguage();

        // Only "en" and "ar" update AppConfig; any other value leaves its previous language and
        // store id in place.
        if (!TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                AppConfig.getInstance().setAppLanguage(language);
                AppConfig.getInstance().setStoreId(store_id);
                activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (language.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(language);
                // For Arabic the store id comes from language_id, while English uses store_id.
                AppConfig.getInstance().setStoreId(language_id);
                activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        String appLanguage = AppConfig.getInstance().getAppLanguage();
        // The locale is built from AppConfig, not from the preference, so it still applies when
        // the preference is empty or unrecognized.
        locale = new Locale(appLanguage);
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Writes the locale into this Activity's Resources, so later resource lookups resolve
        // against it.
        resources.updateConfiguration(configuration, displayMetrics);
    }
}
