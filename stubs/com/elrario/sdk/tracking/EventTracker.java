// Stand-in for the discovery SDK's event tracker (tracking is not sent anywhere): writes to the Android log.
package com.elrario.sdk.tracking;

import android.util.Log;

public final class EventTracker {

    private EventTracker() {
    }

    public static void log(String tag, String event) {
        Log.d(tag, event);
    }
}
