/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not served): keeps the screen
 * name, app name and every hit sent, so they can be read back; sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void setAppName(String appName) {
        fields.put("&an", appName);
    }

    public void enableExceptionReporting(boolean enable) {
        fields.put("&exception", String.valueOf(enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        fields.put("&auto", String.valueOf(enable));
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
