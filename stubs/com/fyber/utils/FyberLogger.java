// Stand-in for the Fyber SDK logger (rewarded video is not rebuilt): writes to the Android log.
package com.fyber.utils;

import android.util.Log;

public final class FyberLogger {

    private FyberLogger() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
