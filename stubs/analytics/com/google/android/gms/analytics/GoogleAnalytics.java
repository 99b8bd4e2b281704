/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves here.
 * It sends nothing anywhere: it keeps what the app reports so that a run or a test can show it.
 * Only the members that the app calls.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    /** Activity starts and stops as reported, e.g. "start ServerListActivity". */
    public final List<String> activityReports = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        activityReports.add("start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        activityReports.add("stop " + activity.getClass().getSimpleName());
    }
}
