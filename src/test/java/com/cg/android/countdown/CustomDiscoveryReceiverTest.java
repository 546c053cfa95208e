/*
 * Checks that a match event handled by DiscoveryService while the splash screen is paused turns
 * into a posted notification whose title and text are the series and episode names. The test sets
 * up the splash and waits for its queued background work. It then pauses the splash and runs the
 * service on the match intent. Posted main-thread work runs next, and only then is the activity
 * stopped, so the notification is read after the app has left the foreground.
 */
package com.cg.android.countdown;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.elrario.sdk.DiscoveryService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class CustomDiscoveryReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void releaseHelper() {
		// Releases the ORMLite helper the activity acquired, so the next test does not start with
		// one still held.
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void aBackgroundMatchShowsInTheNotificationWhenTheAppLeaves() throws Exception {
		// settings fetched a moment ago: the splash asks no server
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("api_called_at", System.currentTimeMillis()).putLong("Frequency", 86400000L).commit();
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// This no-op task goes onto the same serial executor the splash's AsyncTasks use, so it
		// runs only after every task queued before it; get() therefore blocks until that database
		// work is done.
		FutureTask<Void> databaseReady = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(databaseReady);
		databaseReady.get();
		splash.pause();

		Intent match = new Intent(context, DiscoveryService.class).putExtra("event", "match")
				.putExtra("type", "TVSERIES").putExtra("serieTitle", "Night Shift").putExtra("episodeTitle", "Pilot");
		Robolectric.buildIntentService(DiscoveryService.class, match).create().handleIntent();
		// Runs whatever the service posted to the main thread before the activity is stopped.
		shadowOf(getMainLooper()).idle();
		splash.stop();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) throws if nothing was posted, so a missing notification fails the test here
		// rather than in an assert.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Night Shift", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Pilot", notification.extras.getString(Notification.EXTRA_TEXT));
		splash.destroy();
	}
}
