/*
 * Stand-in for the Google Analytics tracker (see GoogleAnalytics): it keeps every hit it is sent,
 * with the screen name set at that time, instead of sending it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static final String SCREEN_NAME = "&cd";

    private final String mTrackingId;
    private String mScreenName;

    /** The hits sent so far, oldest first, each with its screen name under SCREEN_NAME. */
    public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put(SCREEN_NAME, mScreenName);
        sentHits.add(hit);
        System.out.println("analytics " + mTrackingId + ": " + hit);
    }
}
