/*
 * Keeps login status and a checkout store record in static fields. The instance setters write to
 * those statics, so a change made through any instance is seen everywhere.
 */
package com.teltefen.sultancenter.fragment.home;

import com.teltefen.sultancenter.data_model.store2.StoreInfo;

/**
 * Holds static session state shared across screens.
 */
public class SessionState {
    public static boolean isLoggedIn = false;
    public static StoreInfo checkoutSession = null;

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public void setCheckoutSession(StoreInfo data) {
        checkoutSession = data;
    }
}
