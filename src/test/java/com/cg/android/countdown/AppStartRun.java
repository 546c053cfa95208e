/*
 * Runs the app from its launcher activity through every activity it starts next, on Robolectric,
 * against a local settings server. Each pass of the loop builds and resumes the activity named by
 * the current intent. It waits for background work, prints the visible texts, saves a PNG, and
 * lets three seconds pass. The next started intent, if any, becomes the following activity. The
 * finally block tears everything down in reverse, so activities, the database helper, the server
 * and the system property do not outlive the run even when a step throws.
 */
package com.cg.android.countdown;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import settingsserver.SettingsServer;

/**
 * Starts the app as a launcher would, on Robolectric: the manifest's launcher activity, the
 * settings server on loopback, the billing stand-in as it is. Follows each started activity,
 * prints what each screen shows and saves a PNG of it in target/app-run/.
 * Run: mvn -B test -Dtest=AppStartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {
	private final File out = new File("target/app-run");

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server address for
		// the URL below.
		HttpServer server = SettingsServer.start(0, "stubs/settingsserver/settings.json");
		// The app reads this property to find its settings endpoint, so it must be set before the
		// first activity is built.
		System.setProperty("countdown.settings.url", "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/DynamicAppSetting/api/PlatformSetting/GetSetting");
		out.mkdirs();
		List<ActivityController<? extends Activity>> started = new ArrayList<>();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			System.out.println("launcher activity (manifest): " + intent.getComponent().getClassName());
			// The loop ends once three seconds pass on an activity without it starting another
			// one.
			while (intent != null) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				started.add(controller);
				Activity activity = controller.get();
				settle();
				show(activity, started.size() + "-" + activity.getClass().getSimpleName());
				// three seconds pass, on the wall clock too (the countdown reads it): the splash delay, ticks
				for (int second = 0; second < 3; second++) {
					// Sleeping advances the real clock that the countdown reads. idleFor
					// separately advances the looper clock, which runs posted delays and tick
					// messages.
					Thread.sleep(1000);
					shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
				}
				settle();
				intent = shadowOf(activity).getNextStartedActivity();
				if (intent == null) {
					// Only the last activity gets a second snapshot, showing what it displays
					// after the three seconds.
					show(activity, started.size() + "-" + activity.getClass().getSimpleName() + "-3s-later");
				}
			}
		} finally {
			// Reverse order destroys the most recent activity first, the reverse of how they were
			// stacked.
			for (int i = started.size() - 1; i >= 0; i--) {
				started.get(i).pause().stop().destroy();
			}
			// Releases the shared ORMLite helper the activities opened, so it does not leak into
			// later tests in the same JVM.
			OpenHelperManager.releaseHelper();
			server.stop(0);
			System.clearProperty("countdown.settings.url");
		}
	}

	/** Waits for the background tasks started so far (they run one after another), then for their results. */
	private static void settle() throws Exception {
		// The marker does nothing. Because the serial executor runs tasks one at a time in
		// submission order, its completion means every earlier task has finished.
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get();
		// Results posted back to the main thread, such as onPostExecute, run only when the main
		// looper is idled.
		shadowOf(getMainLooper()).idle();
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (title: " + activity.getTitle() + ")");
		texts(root, "  ");
		// The bitmap takes the decor view's laid-out size, which setup has already given it. PNG
		// is lossless, so the quality argument of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(out, name + ".png");
		try (FileOutputStream stream = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("  saved " + png);
	}

	private static void texts(View view, String indent) {
		// A hidden view is skipped with its whole subtree, so only text on screen is printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Every text uses the same indent, which gives a flat list in drawing order rather
			// than a tree.
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
