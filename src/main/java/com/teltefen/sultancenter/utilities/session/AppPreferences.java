/*
 * Wraps one private SharedPreferences file named "sultan_android_app" with typed getters and
 * setters. It covers session, language, store, area, delivery, loyalty and cached data. Objects
 * are kept as Gson JSON strings. Each instance opens one editor in its constructor, and each
 * setter writes through it. All setters call apply, which writes asynchronously, except
 * setRegisterPush, which commits synchronously. Getters return a default when the key is absent,
 * mostly an empty string or false.
 */
package com.teltefen.sultancenter.utilities.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.data_model.store.StoreItem;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;

import java.util.List;

/**
 * App Shared Preferences.
 */
public class AppPreferences {
    /**
     * Kept for resource lookups such as the default LMS base URL.
     */
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * One editor is shared by all setters on this instance; each apply writes every edit pending
     * on it.
     */
    private final SharedPreferences.Editor editor;
    private Gson gson = null;
    private int pendingCount=0;

    /**
     * Instances opened with the same file name read and write the same stored values, so a value
     * set through one instance is visible through another.
     */
    public AppPreferences(Context context) {
        gson = new Gson();
        this.context = context;
        prefs = this.context.getSharedPreferences("sultan_android_app", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setLmsBaseUrl(String value) {
        editor.putString("lms_base_url", value);
        editor.apply();
    }

    public String getLmsBaseUrl() {
        // Falls back to the lms_base_url string resource until a value is stored, after which the
        // stored value wins.
        return prefs.getString("lms_base_url", context.getResources().getString(R.string.lms_base_url));
    }

    public void setLoyaltyKey(String value) {
        editor.putString("loyalty_key", value);
        editor.apply();
    }

    public String getLoyaltyKey() {
        return prefs.getString("loyalty_key", "");
    }

    public void setLoyaltyToken(String value) {
        editor.putString("loyalty_token", value);
        editor.apply();
    }

    public String getLoyaltyToken() {
        return prefs.getString("loyalty_token", "");
    }

    /**
     * The list is serialized with Gson into JSON array text under home_store_response.
     */
    public void setHomeStoreResponse(List<StoreItem> response) {
        String storeStr = gson.toJson(response);
        editor.putString("home_store_response", storeStr);
        editor.apply();
    }

    public void setHomeStoreLoaded(boolean value) {
        editor.putBoolean("is_home_store_loaded", value);
        editor.apply();
    }

    public void setFromDelivery(boolean isFrmDelivery) {
        editor.putBoolean("is_from_delivery", isFrmDelivery);
        editor.apply();
    }

    public boolean isFromDelivery() {
        return prefs.getBoolean("is_from_delivery", false);
    }

    public void setLoyalty(boolean value) {
        editor.putBoolean("is_loyalty", value);
        editor.apply();
    }

    public boolean isLoyalty() {
        return prefs.getBoolean("is_loyalty", false);
    }

    public void setLoggedIn(boolean value) {
        editor.putBoolean("is_logged_in", value);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("is_logged_in", false);
    }

    /**
     * "false" once an account is signed in or created; kept as the text the caller gives.
     */
    public void setGuestUser(String value) {
        editor.putString("guest_user", value);
        editor.apply();
    }

    /**
     * True until the intro screen's choice (online shop or loyalty) has been stored by setLoyalty.
     */
    public boolean shouldShowIntro() {
        // Only the presence of the key matters, so setLoyalty(false) hides the intro as well, and
        // clearAll makes it show again.
        return !prefs.contains("is_loyalty");
    }

    public void setDeliverySelected(String value) {
        editor.putString("is_delivery_selected", value);
        editor.apply();
    }

    public String getDeliverySelected() {
        return prefs.getString("is_delivery_selected", "");
    }

    /**
     * Shares the login_detail key with setCustomerDetail, so whichever was called last is what
     * getLoginDetail returns.
     */
    public void setLoginDetail(LoginSubStoreResponse loginSubStoreRespon) {
        String loginStr = gson.toJson(loginSubStoreRespon);
        editor.putString("login_detail", loginStr);
        editor.apply();
    }

    /**
     * When nothing is stored, the empty default is parsed and Gson yields null, so callers must
     * handle a null result.
     */
    public LoginSubStoreResponse getLoginDetail() {
        String loginStr = prefs.getString("login_detail", "");
        return gson.fromJson(loginStr, LoginSubStoreResponse.class);
    }

    public void setLanguage(String value) {
        editor.putString("language", value);
        editor.apply();
    }

    public String getLanguage() {
        // Empty by default; the option dialogs treat an empty code as neither "en" nor "ar" and
        // keep the default layout direction.
        return prefs.getString("language", "");
    }


    public void setStoreId(String value) {
        editor.putString("store_id", value);
        editor.apply();
    }

    public String getStoreId() {
        return prefs.getString("store_id", "");
    }


    public void setUserId(String value) {
        editor.putString("user_id", value);
        editor.apply();
    }


    public String getUserId() {
        return prefs.getString("user_id", "");
    }


    public void setUserEmail(String value) {
        editor.putString("user_email", value);
        editor.apply();
    }

    public String getUserEmail() {
        return prefs.getString("user_email", "");
    }


    public String getMultiSearchItems() {
        return prefs.getString("multiserachitems", "");
    }

    public void setMultiSearchItems(String multisearchitemsvalue) {
        editor.putString("multiserachitems", multisearchitemsvalue);
        editor.apply();
    }

    /**
     * Removing the key makes getMultiSearchItems return the empty default again.
     */
    public void clearMultiSearchItems() {
        editor.remove("multiserachitems");
        editor.apply();
    }


    public void setSubstoreId(String value) {
        editor.putString("substore_id", value);
        editor.apply();
    }

    public String getSubstoreId() {
        return prefs.getString("substore_id", "");
    }


    public String getAreaName() {
        return prefs.getString("area_name", "");
    }

    public void setAreaName(String value) {
        editor.putString("area_name", value);
        editor.apply();
    }

    public String getAreaCode() {
        return prefs.getString("area_code", "");
    }

    public void setAreaCode(String value) {
        editor.putString("area_code", value);
        editor.apply();
    }


    public String getGovernorate() {
        return prefs.getString("governorate", "");
    }

    public void setGovernorate(String gov) {
        editor.putString("governorate", gov);
        editor.apply();
    }

    public String getDeliveryMethod() {
        return prefs.getString("delivery_method", "");
    }

    public void setDeliveryMethod(String value) {
        editor.putString("delivery_method", value);
        editor.apply();
    }

    public String getQuoteId() {
        return prefs.getString("quote_id", "");
    }

    public void setQuoteId(String value) {
        editor.putString("quote_id", value);
        editor.apply();
    }


    /**
     * Removes every key in this file at once, including language, login detail and is_loyalty, so
     * all getters return defaults and shouldShowIntro becomes true.
     */
    public void clearAll() {
        editor.clear();
        editor.apply();
    }

    public void setCustomerDetail(LoginSubStoreResponse customerDetail) {
        // The detail is stored as Gson JSON under the key getLoginDetail reads; a null argument is
        // written as Gson's serialization of null.
        String custDetailStr = gson.toJson(customerDetail);
        editor.putString("login_detail", custDetailStr);
        editor.apply();
    }

    public String getRegisterPush() {
        return prefs.getString("register_push", "");
    }

    public void setRegisterPush(String isRegistered) {
        editor.putString("register_push", isRegistered);
        // commit writes on the calling thread and returns whether it succeeded, unlike the apply
        // used by every other setter; the result is ignored here.
        editor.commit();
    }

    /**
     * Returns null when homedata was never stored, because Gson parses the empty default as null.
     */
    public StoreInfo getHomeData() {
        String v = prefs.getString("homedata", "");
        return gson.fromJson(v, StoreInfo.class);
    }

    public void setHomeData(StoreInfo storeInfo) {
        String v = gson.toJson(storeInfo);
        editor.putString("homedata", v);
        editor.apply();
    }


    public String getCacheVersion() {
        return prefs.getString("cache_version", "");
    }

    public void setCacheVersion(String version) {
        editor.putString("cache_version", version);
        editor.apply();
    }


    /**
     * The store id, name and Arabic name for this store live under separate keys, each defaulting
     * to "" and set independently.
     */
    public String getCtcStoreId() {
        return prefs.getString("ctc_store_id", "");
    }

    public void setCtcStoreId(String storeId) {
        editor.putString("ctc_store_id", storeId);
        editor.apply();
    }

    public String getCtcStoreName() {
        return prefs.getString("ctc_store_name", "");
    }

    public void setCtcStoreName(String storeName) {
        editor.putString("ctc_store_name", storeName);
        editor.apply();
    }


    /**
     * Stored separately from area_name; nothing keeps the two names in step, so callers set both.
     */
    public String getAreaNameAr() {
        return prefs.getString("area_name_ar", "");
    }

    public void setAreaNameAr(String areaNameAr) {
        editor.putString("area_name_ar", areaNameAr);
        editor.apply();
    }

    public String getCtcStoreNameAr() {
        return prefs.getString("ctc_store_name_ar", "");
    }

    public void setCtcStoreNameAr(String ctcStoreNameAr) {
        editor.putString("ctc_store_name_ar", ctcStoreNameAr);
        editor.apply();
    }

}
