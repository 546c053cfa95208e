/*
 * Keeps a count of the app's started activities, raised in each start callback and lowered in each
 * stop callback. Only the change from 0 to 1 hides the NotificationHelper notification, and only
 * the change from 1 to 0 shows it.
 */
package com.cg.android.countdown;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities. When the last one stops the app goes to the background,
 * where discovery runs as a background session, so the discovery notification is shown; when an
 * activity starts again it is hidden. A stop for a configuration change is not leaving the app.
 */
public class MyActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities between onActivityStarted and onActivityStopped. It is never reset, so every
     * start must be matched by its stop.
     */
    private int mStarted;

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the first start (0 to 1) hides the
        // notification.
        if (mStarted++ == 0) {
            NotificationHelper.hideNotification(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count. During recreation the count still drops to 0, and
        // the recreated activity's start then raises it back to 1.
        if (--mStarted == 0 && !activity.isChangingConfigurations()) {
            NotificationHelper.showNotification(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
