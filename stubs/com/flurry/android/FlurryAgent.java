// Stand-in for the Flurry analytics agent (analytics are not sent anywhere): sessions and events are kept in memory.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    /** Names of the events logged so far. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static int sessions;
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Only logs the key when logging is on, while Flurry's init starts the agent with that API
     * key.
     */
    public static void init(Context context, String key) {
        log("init " + key);
    }

    /** Uncaught exceptions are left to the platform: the stand-in records none. */
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static synchronized boolean isSessionActive() {
        return sessions > 0;
    }

    public static synchronized void onStartSession(Context context) {
        sessions++;
        log("session started, " + sessions + " open");
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
        log("session ended, " + sessions + " open");
    }

    public static void logEvent(String event) {
        events.add(event);
        log(event);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
