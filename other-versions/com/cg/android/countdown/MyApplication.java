/*
 * Lazily creates one Google Analytics tracker per TrackerName and caches it in mTrackers, so
 * repeat callers get the same instance. getTracker is synchronized, so two threads asking for the
 * same kind at once still build only one tracker. APP_TRACKER uses the property id string,
 * GLOBAL_TRACKER the global XML config, and every other kind the ecommerce XML config.
 */
package com.cg.android.countdown;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApplication extends Application {

    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-xxxxxxxx-1";

    public static int GENERAL_TRACKER = 0;


    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Keys are TrackerName values and values are Trackers; the map is raw, so getTracker casts on
     * the way out.
     */
    public HashMap mTrackers = new HashMap();

    public MyApplication() {
        super();
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
                    : analytics.newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(trackerId, t);

        }
        return (Tracker) mTrackers.get(trackerId);
    }
}
