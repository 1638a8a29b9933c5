// Stand-in for Google Analytics (Play services), not the vendor's code: hits are kept on this
// device, in memory, and sent nowhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Records a screen view for the activity that became visible. */
    public void reportActivityStart(Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        hit.put("&cd", activity.getClass().getName());
        hits.add(hit);
    }

    public void reportActivityStop(Activity activity) {
    }

    void record(Map<String, String> hit) {
        hits.add(hit);
    }

    /** The hits recorded so far (screen views and events), oldest first. */
    public List<Map<String, String>> getRecordedHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
