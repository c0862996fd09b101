/*
 * Stand-in for Google Analytics (play-services-analytics, which no registry serves): the calls the app
 * makes, recorded on the tracker; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private boolean dryRun;
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setAppOptOut(boolean appOptOut) {
        this.appOptOut = appOptOut;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
