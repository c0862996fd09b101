package com.teltefen.sultancenter.application_controller;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.teltefen.sultancenter.R;

public class AppController extends Application {

    private static final String TAG = AppController.class.getSimpleName();
    private Tracker tracker;

    /**
     * The tracker is built once, on the first call. Synchronized so that concurrent first calls
     * cannot build two trackers.
     */
    public synchronized Tracker getTracker()
    {
        if (tracker == null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            googleAnalytics.setDryRun(false);
            googleAnalytics.setAppOptOut(false);
            tracker = googleAnalytics.newTracker(R.xml.analytics_tracker);
        }

        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private static AppController instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run before any class in a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public static synchronized AppController getInstance() {
        // Null until onCreate has run.
        return instance;
    }
}
