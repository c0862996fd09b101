package com.teltefen.sultancenter.utilities.custom_lib_model;

import com.google.android.gms.analytics.HitBuilders;
import com.teltefen.sultancenter.application_controller.AppController;

/**
 * Reports values shown to the shopper to the app's analytics tracker.
 */
public class CustomLibModel {

    private static CustomLibModel instance;

    public static synchronized CustomLibModel getInstance() {
        if (instance == null) {
            instance = new CustomLibModel();
        }
        return instance;
    }

    /** Records that a delivery-slot price was shown. */
    public void trackPrice(String price) {
        AppController application = AppController.getInstance();
        if (application == null) {
            return;
        }
        application.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TimeSlot").setAction("PriceShown").setLabel(price).build());
    }
}
