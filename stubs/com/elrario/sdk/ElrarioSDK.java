// Stand-in for the discovery SDK's entry point (recognition is not rebuilt): tracks whether the app is in the
// foreground, which decides the type of the sessions it reports.
package com.elrario.sdk;

import android.app.Application;

public final class ElrarioSDK {

    private static final ElrarioSDK INSTANCE = new ElrarioSDK();
    private int resumed;

    private ElrarioSDK() {
    }

    public static ElrarioSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void onResume(Application application) {
        resumed++;
    }

    public synchronized void onPause(Application application) {
        if (resumed > 0) {
            resumed--;
        }
    }

    public synchronized SessionType getSessionType() {
        return resumed > 0 ? SessionType.FOREGROUND : SessionType.BACKGROUND;
    }
}
