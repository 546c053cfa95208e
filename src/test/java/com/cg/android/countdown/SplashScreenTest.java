/*
 * Covers SplashScreen's start against a local settings server: creating the default countdown, the
 * delayed hand-off to CountdownActivity, Back cancelling that hand-off, and how fetched settings
 * are stored in or kept from default SharedPreferences. Before each test, SettingsServer serves a
 * stub JSON file on a free port, and the countdown.settings.url system property points the app at
 * it. Teardown destroys every activity in started, releases the database helper, stops the server
 * and clears the property. launch() is the shared entry point and returns only after the splash's
 * background work has finished.
 */
package com.cg.android.countdown;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.cg.android.countdown.database.CountdownDb;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import settingsserver.SettingsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Every built controller is kept here so teardown can close it even when a test fails halfway.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	private HttpServer server;
	private String address;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		server = SettingsServer.start(0, "stubs/settingsserver/settings.json");
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("countdown.settings.url", address + "/DynamicAppSetting/api/PlatformSetting/GetSetting");
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> controller : started) {
			controller.pause().stop().destroy();
		}
		OpenHelperManager.releaseHelper();
		server.stop(0);
		System.clearProperty("countdown.settings.url");
	}

	/** Starts the splash and waits for its background work: the database, then the settings request. */
	private SplashScreen launch() throws Exception {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		started.add(controller);
		// The executor is serial, so this empty task finishes only after the database task and the
		// settings request the splash queued before it.
		FutureTask<Void> done = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get();
		// Runs the results those tasks posted back to the main thread before anything is asserted.
		shadowOf(getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void firstStartCreatesTheDefaultCountdownAndShowsItTicking() throws Exception {
		SplashScreen splash = launch();
		assertEquals(1, CountdownDb.getNumberOfCountdown(context));

		// Moves the clock forward by the splash delay resource so the delayed start fires.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(context.getResources().getInteger(R.integer.splashDelay)));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CountdownActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// the splash keeps no place below it, so Back from the main screen leaves the app
		int flags = splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0).flags;
		assertTrue((flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
		// Built from the intent the splash actually started, so any extras it carried reach the
		// main screen.
		ActivityController<CountdownActivity> main = Robolectric.buildActivity(CountdownActivity.class, next).setup();
		started.add(main);
		shadowOf(getMainLooper()).idle();

		TextView phrase = main.get().findViewById(R.id.phraseValue);
		String shown = context.getString(R.string.until_space) + CountdownDb.getAllCountdown(context).get(0).getPhrase();
		assertEquals(shown, phrase.getText().toString());
		TextView seconds = main.get().findViewById(R.id.countdownSecValue);
		// The field is blanked, then the clock moves one second; text that comes back proves the
		// per-second tick is running.
		seconds.setText("");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(seconds.getText().toString().isEmpty());
	}

	@Test
	public void backDuringTheSplashOpensNoMainScreen() throws Exception {
		SplashScreen splash = launch();

		splash.onBackPressed();
		// Taken out of started so teardown does not run its lifecycle a second time. It is
		// destroyed before the clock moves past the delay.
		started.remove(0).pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(context.getResources().getInteger(R.integer.splashDelay)));

		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void dueSettingsAreFetchedAndStoredAndBillingLeavesTheAppUnpaid() throws Exception {
		launch();

		// The stored values come from the stub JSON. appPremium must exist and be false, so if it
		// were missing the default of true would fail the last check.
		assertEquals(86400000L, prefs.getLong("Frequency", 0));
		assertTrue(prefs.getBoolean("freemium_ads", false));
		assertTrue(prefs.getBoolean("new_video_play", false));
		assertEquals(3, prefs.getInt("min_session", 0));
		assertTrue(prefs.getLong("api_called_at", 0) > 0);
		assertTrue(prefs.contains("appPremium"));
		assertFalse(prefs.getBoolean("appPremium", true));
	}

	@Test
	public void aServerFailureKeepsTheStoredSettings() throws Exception {
		// Seeds values that differ from the stub, then points the app at a path the server does
		// not serve.
		prefs.edit().putLong("Frequency", 5).putBoolean("new_video_play", false).putInt("min_session", 7).commit();
		System.setProperty("countdown.settings.url", address + "/missing");
		launch();

		assertEquals(5, prefs.getLong("Frequency", 0));
		assertFalse(prefs.getBoolean("new_video_play", true));
		assertEquals(7, prefs.getInt("min_session", 0));
		// No timestamp is written when the request fails.
		assertFalse(prefs.contains("api_called_at"));
	}
}
