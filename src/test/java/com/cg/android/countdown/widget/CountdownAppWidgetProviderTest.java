/*
 * Drives the countdown home-screen widget under Robolectric. Widgets are created through the
 * shadow AppWidgetManager, and CountdownAppWidgetService is started from the intent the provider
 * queued. The provider then gets update, options-changed, deleted and disabled broadcasts straight
 * through onReceive. Assertions read the widget views, the started activities and services, the
 * default shared preferences, and the bitmaps that the service's timer draws. Drawing runs on that
 * timer, so nextRender and assertNoRender poll with real sleeps and idle the paused main looper.
 * The timer, the id lists and the ORMLite helper are static and outlive a test, so stopWidgets
 * runs after each one.
 */
package com.cg.android.countdown.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.cg.android.countdown.CountdownActivity;
import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.BuyActivity;
import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownAppWidgetProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager awm = AppWidgetManager.getInstance(app);
	/**
	 * Default shared preferences, where the tests read number_of_widgets, wc_widget plus a widget
	 * id, the key id set, widget_image plus an id, and the appPremium flag.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private CountdownEntity countdown;

	@Before
	public void createCountdown() {
		// Runs before every test, so at least one countdown exists before any widget is added; its
		// font and background colors are what the first test looks for on screen.
		countdown = CountdownDb.createNewCountdown(app);
	}

	@After
	public void reset() {
		stopWidgets();
	}

	/** Stops the render timer and clears the widget state that outlives a test. */
	public static void stopWidgets() {
		// The timer is cancelled before it is dropped, so its thread cannot keep drawing into the
		// next test's widgets.
		if (CountdownAppWidgetService.mTimer != null) {
			CountdownAppWidgetService.mTimer.cancel();
			CountdownAppWidgetService.mTimer = null;
		}
		// The provider keeps currentAppWidgetIds in a static field, set here through reflection;
		// ids left in it would carry into the next test.
		ReflectionHelpers.setStaticField(CountdownAppWidgetProvider.class, "currentAppWidgetIds", new ArrayList<Integer>());
		CountdownAppWidgetService.sAppWidgetIds.clear();
		CgUtils.enableAppWidgetIds.clear();
		// Releases the shared ORMLite open helper, so the next test's database work does not reuse
		// this one's.
		OpenHelperManager.releaseHelper();
	}

	/** Adds a widget as the launcher does and starts the service that the provider asks for. */
	public static int addWidget(Application app) {
		// createWidget inflates the layout and calls the provider's onUpdate, which only queues a
		// start of the service. Robolectric runs no services on its own, so startService builds
		// the service and starts it from that queued intent.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_image_widget);
		startService(app);
		return id;
	}

	public static void startService(Application app) {
		// getNextStartedService takes the oldest queued start intent off the queue, so each call
		// must match one start made by the code under test. create runs onCreate, and
		// startCommand(0, 1) runs onStartCommand with no flags and start id 1.
		Robolectric.buildService(CountdownAppWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	private static Bitmap shown(Application app, int id) {
		ImageView image = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.countdown_widget_image);
		// Null when the image view holds no drawable, or a drawable that is not a bitmap, so
		// callers can tell a widget that was never drawn.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	/** Waits up to three seconds for the service's timer to show a countdown bitmap unlike the one shown now. */
	public static Bitmap nextRender(Application app, int id) throws InterruptedException {
		Bitmap old = shown(app, id);
		// Thirty rounds with a 100 ms sleep give the three seconds. Each round first idles the
		// paused main looper, so work queued there runs before the view is read.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap now = shown(app, id);
			// sameAs compares pixels, so a redraw identical to the old bitmap does not count; when
			// old is null, sameAs gives false and any bitmap counts.
			if (now != null && !now.sameAs(old)) {
				return now;
			}
			Thread.sleep(100);
		}
		// Returning null once the time runs out lets callers fail with assertNotNull.
		return null;
	}

	/** Fails if a widget's countdown bitmap changes within 1.3 seconds. */
	private void assertNoRender(int... ids) throws InterruptedException {
		// Idling first flushes work that is already queued, so only changes made during the sleep
		// are caught.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap[] shown = new Bitmap[ids.length];
		for (int i = 0; i < ids.length; i++) {
			shown[i] = shown(app, ids[i]);
		}
		// 1.3 seconds is longer than the one-second redraw the first test checks, so a timer that
		// is still running would draw at least once.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < ids.length; i++) {
			// assertSame checks identity, so any new bitmap set on the widget fails, even one with
			// identical pixels; a widget that was never drawn must stay null.
			assertSame(shown[i], shown(app, ids[i]));
		}
	}

	/** The launcher's resize broadcast. */
	public static void resize(Application app, int id, int minHeight) {
		Bundle options = new Bundle();
		// Width stays at 250 and only the min height changes; the tests use 40 for the contracted
		// layout and 300 for the expanded one.
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
		// The options are stored in the manager first, so the provider can read them, and then the
		// broadcast goes straight to a new provider's onReceive.
		AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
		new CountdownAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
	}

	private void send(String action, int id) {
		// A fresh provider for each broadcast is enough, because the provider keeps its id list in
		// a static field, as stopWidgets shows.
		new CountdownAppWidgetProvider().onReceive(app, new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	private static boolean hasColor(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// An exact ARGB match is needed: a pixel blended with the background at an edge
				// does not count, but one solid pixel is enough.
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void addedWidgetShowsCountdownEachSecondAndOpensItsCountdown() throws Exception {
		CountdownEntity other = CountdownDb.createNewCountdown(app);
		// There are two countdowns and position 1 is current, so the new widget is bound to the
		// second one, other, as the wc_widget check below shows.
		CgUtils.setCurrentPosition(app, 1);
		int id = addWidget(app);

		assertEquals(1, prefs.getInt("number_of_widgets", 0));
		// Waits for the first drawn bitmap and looks for the countdown's font color among its
		// pixels.
		assertTrue(hasColor(nextRender(app, id), countdown.getFontColor()));
		View widget = shadowOf(awm).getViewFor(id);
		assertEquals(countdown.getBackgroundColor(), ((ColorDrawable) widget.findViewById(R.id.startwidgetprovider_image_layout).getBackground()).getColor());
		// A second, different bitmap within three seconds shows that the timer keeps redrawing.
		assertNotNull(nextRender(app, id));
		assertEquals(other.getId(), prefs.getInt("wc_widget" + id, 0));

		// Tapping the image must open CountdownActivity on the widget's countdown, which is pager
		// page 1.
		widget.findViewById(R.id.countdown_widget_image).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(CountdownActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<CountdownActivity> activity = Robolectric.buildActivity(CountdownActivity.class, open).setup();
		assertEquals(1, CountdownActivity.mPager.getCurrentItem());
		// Moving the pager to page 0 and then closing the activity rebinds the widget, so
		// wc_widget then holds the first countdown's id.
		CountdownActivity.mPager.setCurrentItem(0);
		activity.pause().stop().destroy();
		assertEquals(countdown.getId(), prefs.getInt("wc_widget" + id, 0));
	}

	@Test
	public void repeatedUpdatesKeepOneRenderPerWidgetAndStoreItsIdAsText() {
		int id = addWidget(app);

		// A second update broadcast and service start for the same id must leave one entry in
		// sAppWidgetIds; the key set stores the id as a string.
		new CountdownAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
		startService(app);

		assertEquals(Collections.singletonList(id), CountdownAppWidgetService.sAppWidgetIds);
		assertEquals(Collections.singleton(String.valueOf(id)), prefs.getStringSet("key", null));
	}

	@Test
	public void sizeChoosesLayoutAndExpandedNeedsPremium() throws Exception {
		int id = addWidget(app);

		// A min height of 40 gives the contracted layout.
		resize(app, id, 40);
		assertEquals(R.id.startwidgetprovider_layout, shadowOf(awm).getViewFor(id).getId());

		// A min height of 300 without premium gives the iab layout, whose root tap opens
		// BuyActivity with the widget id in wc_widget.
		resize(app, id, 300);
		assertEquals(R.id.iabWidgetLayout, shadowOf(awm).getViewFor(id).getId());
		assertNotNull(nextRender(app, id));
		shadowOf(awm).getViewFor(id).performClick();
		Intent buy = shadowOf(app).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(id, buy.getIntExtra("wc_widget", 0));

		// commit writes synchronously, so the next resize already sees appPremium and picks the
		// full expanded layout, with its widget_image drawn.
		prefs.edit().putBoolean("appPremium", true).commit();
		resize(app, id, 300);
		assertEquals(R.id.widgetprovider_layout, shadowOf(awm).getViewFor(id).getId());
		assertNotNull(nextRender(app, id));
		assertNotNull(((ImageView) shadowOf(awm).getViewFor(id).findViewById(R.id.widget_image)).getDrawable());
	}

	@Test
	public void tapStillOpensTheAppAfterOtherWidgetsResize() {
		// Three widgets are created without starting the service, and premium is on, so a height
		// of 300 gives the expanded layout.
		int contracted = shadowOf(awm).createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_image_widget);
		int expanded = shadowOf(awm).createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_image_widget);
		int last = shadowOf(awm).createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_image_widget);
		prefs.edit().putBoolean("appPremium", true).commit();

		resize(app, contracted, 40);
		resize(app, expanded, 300);
		// The last resize is to a different widget. The loop checks that the two earlier widgets'
		// taps still start CountdownActivity, and assertNotNull catches a tap that starts nothing.
		resize(app, last, 40);

		for (int id : new int[]{contracted, expanded}) {
			shadowOf(awm).getViewFor(id).performClick();
			Intent open = shadowOf(app).getNextStartedActivity();
			assertNotNull(open);
			assertEquals(CountdownActivity.class.getName(), open.getComponent().getClassName());
		}
	}

	@Test
	public void widgetUnlockedBeforeServiceRestartStaysExpanded() throws Exception {
		int id = shadowOf(awm).createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_image_widget);
		// The id is stored in ENABLE_WIDGET before the service starts, and appPremium is never
		// set, so the expanded layout can only come from that stored unlock.
		prefs.edit().putStringSet(CgUtils.ENABLE_WIDGET, Collections.singleton(String.valueOf(id))).commit();
		startService(app);

		resize(app, id, 300);

		assertEquals(R.id.widgetprovider_layout, shadowOf(awm).getViewFor(id).getId());
	}

	@Test
	public void deletingAndDisablingWidgetsStopsTheirRenders() throws Exception {
		int first = addWidget(app);
		int second = addWidget(app);
		assertEquals(2, prefs.getInt("number_of_widgets", 0));
		assertNotNull(nextRender(app, second));

		// Deleting the first widget lowers the count, removes its id from the key set and its
		// wc_widget entry, and stops the service, so neither widget redraws.
		send(AppWidgetManager.ACTION_APPWIDGET_DELETED, first);
		assertEquals(1, prefs.getInt("number_of_widgets", 0));
		assertEquals(new HashSet<String>(Collections.singleton(String.valueOf(second))), prefs.getStringSet("key", null));
		assertFalse(prefs.contains("wc_widget" + first));
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertNoRender(first, second);

		// Opening the app restarts the service, which resumes the widgets that remain.
		app.startService(new Intent(app, CountdownAppWidgetService.class));
		// The helper picks up the start that the line above queued.
		startService(app);
		assertEquals(Collections.singletonList(second), CountdownAppWidgetService.sAppWidgetIds);
		assertNotNull(nextRender(app, second));

		// Deleting the last widget, followed by the disabled broadcast, brings the count to zero
		// and leaves no timer.
		send(AppWidgetManager.ACTION_APPWIDGET_DELETED, second);
		send(AppWidgetManager.ACTION_APPWIDGET_DISABLED, second);
		assertEquals(0, prefs.getInt("number_of_widgets", 0));
		assertNull(CountdownAppWidgetService.mTimer);
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertNoRender(first, second);
	}

	@Test
	public void destroyedServiceStopsRendering() throws Exception {
		int id = shadowOf(awm).createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_image_widget);
		// The controller is kept so the test can call destroy itself; no widget is deleted, so
		// only onDestroy can stop the drawing.
		ServiceController<CountdownAppWidgetService> service = Robolectric.buildService(CountdownAppWidgetService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertNotNull(nextRender(app, id));

		service.destroy();

		assertNoRender(id);
	}

	@Test
	public void configurationChangeFlagsEveryWidgetImageForRedraw() {
		int id = addWidget(app);
		// The flag is set to false first, so only the configuration change can make it true.
		prefs.edit().putBoolean("widget_image" + id, false).commit();

		// A copy of the current configuration is enough to run the app's onConfigurationChanged.
		app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));

		assertTrue(prefs.getBoolean("widget_image" + id, false));
	}
}
