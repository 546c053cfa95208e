/*
 * Robolectric tests of the main countdown pager. Each test begins with two stored countdowns, the
 * trip and then the party, starts CountdownActivity, and drives it with the looper clock,
 * synthetic touches and menu clicks. Results are checked through the page fragments, stored
 * entities, preferences, notifications and started intents. The pager and adapter are static
 * fields of CountdownActivity and the media player is a static of CgUtils, so tearDown destroys
 * the activity, stops music and releases the database helper. Every test must leave controller
 * assigned and in a state that can still be paused.
 */
package com.cg.android.countdown;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.settings.SettingsActivity;
import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nispok.snackbar.SnackbarManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<CountdownActivity> controller;
	private CountdownEntity trip, party;

	private CountdownEntity countdown(String phrase) {
		// Creating then updating stores each countdown with its phrase. Creation order is the page
		// order the tests expect.
		CountdownEntity entity = CountdownDb.createNewCountdown(context);
		entity.setPhrase(phrase);
		CountdownDb.updateCountdown(context, entity);
		return entity;
	}

	@Before
	public void twoCountdowns() {
		trip = countdown("the trip");
		party = countdown("the party");
	}

	@After
	public void tearDown() {
		// This needs controller to be set and resumed, which is why tests that pause it resume it
		// again before ending.
		controller.pause().stop().destroy();
		CgUtils.stopMusic();
		OpenHelperManager.releaseHelper();
	}

	private CountdownActivity start() {
		controller = Robolectric.buildActivity(CountdownActivity.class).setup();
		// Idling runs the work posted during setup, such as fragment creation, before any test
		// inspects the pages.
		shadowOf(getMainLooper()).idle();
		return controller.get();
	}

	private static CountdownWidgetFragment page(CountdownActivity activity, int position) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// Pages are matched by their POSITION argument rather than by list order. A page the
			// pager has not created gives null.
			if (fragment instanceof CountdownWidgetFragment
					&& fragment.getArguments().getInt(CountdownWidgetFragment.POSITION) == position) {
				return (CountdownWidgetFragment) fragment;
			}
		}
		return null;
	}

	/** A finger on the middle of the view, moving it by dy in ten steps, then lifted. */
	private static void touch(CountdownActivity activity, View target, int dy) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		touch(activity, at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2, dy);
	}

	private static void touch(CountdownActivity activity, float x, float y, int dy) {
		long down = SystemClock.uptimeMillis();
		// Twelve events: a down at step 0, moves at steps 1 to 10 stepping linearly to dy, then an
		// up at step 11 at the final point. With dy = -200, step 5 is 100 pixels above the start.
		// With dy = 0 every event lands on one point, which makes a tap.
		for (int step = 0; step <= 11; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(down, down, action, x, y + dy * Math.min(step, 10) / 10, 0));
		}
		// 300 ms on the looper clock lets the animations and posted work that the gesture triggers
		// finish before the test checks them.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Turns the pager as a swipe does: it settles over the next frames. */
	private static void showPage(int position) {
		CountdownActivity.mPager.setCurrentItem(position, true);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll drives the pager's smooth scroll, which normally advances on each drawn
		// frame. Calling it here moves the scroll on without drawing.
		CountdownActivity.mPager.computeScroll();
		CountdownActivity.mPager.computeScroll();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void onePagePerCountdownInOrderEachTicking() {
		CountdownActivity activity = start();

		assertEquals(2, CountdownActivity.mPagerAdapter.getCount());
		String until = context.getString(R.string.until_space);
		assertEquals(until + "the trip", page(activity, 0).mViewHolder.phraseText.getText().toString());
		assertEquals(until + "the party", page(activity, 1).mViewHolder.phraseText.getText().toString());
		// Blanking the seconds on both pages shows that the tick refills them, including on the
		// page not in front.
		page(activity, 0).mViewHolder.secsValue.setText("");
		page(activity, 1).mViewHolder.secsValue.setText("");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(page(activity, 0).mViewHolder.secsValue.length() > 0);
		assertTrue(page(activity, 1).mViewHolder.secsValue.length() > 0);
	}

	@Test
	public void aDraggedCardKeepsItsPlaceForTheOrientation() {
		CountdownActivity activity = start();
		View card = page(activity, 0).mViewHolder.cardView;
		int top = (int) card.getY();

		// Dragging the trip's card 200 pixels up should move it and save the new place into the
		// portrait coordinates only.
		touch(activity, card, -200);

		// Index 0 is the trip, the first countdown stored.
		CountdownEntity stored = CgUtils.getCountdownList(context).get(0);
		assertEquals(top - 200, (int) card.getY());
		assertEquals(top - 200, stored.getY_Portrait());
		assertEquals(trip.getX_Portrait(), stored.getX_Portrait());
		assertEquals(trip.getY_Landscape(), stored.getY_Landscape());

		// turned while the activity handles the change itself: the next drag is a landscape one
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration is handed to the activity directly, as when it handles orientation
		// changes itself, so the card and page stay the same objects.
		activity.onConfigurationChanged(landscape);
		shadowOf(getMainLooper()).idle();
		touch(activity, card, 100);
		stored = CgUtils.getCountdownList(context).get(0);
		assertEquals(top - 200, stored.getY_Portrait());
		// The landscape Y takes wherever the second drag left the card, and the portrait Y keeps
		// its earlier value.
		assertEquals((int) card.getY(), stored.getY_Landscape());
	}

	@Test
	public void eachPagesSlideshowGoesThroughItsOwnImages() {
		CountdownActivity activity = start();

		// the slideshow's timer changes the image of each page
		page(activity, 0).changeImage();
		page(activity, 1).changeImage();
		page(activity, 0).changeImage();

		// The counts differ, 2 against 1, so each page has its own image counter rather than a
		// shared one.
		assertEquals(2, page(activity, 0).imageCount);
		assertEquals(1, page(activity, 1).imageCount);
	}

	@Test
	public void onlyAWidgetsTapBindsTheShownCountdownToTheWidget() {
		// The intent carries a position but no widget id, as a launch that did not come from a
		// widget.
		Intent withPosition = new Intent(context, CountdownActivity.class).putExtra("current_position", 1);
		controller = Robolectric.buildActivity(CountdownActivity.class, withPosition).setup();
		shadowOf(getMainLooper()).idle();

		controller.pause();

		// Pausing is where a widget binding would be saved, so the key is checked right after it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("wc_widget0"));
		// Resuming returns the activity to a state that tearDown can pause again.
		controller.resume();
	}

	@Test
	public void aTapHidesTheNextShowsToolbarAndFabWhichOpensSettings() {
		CountdownActivity activity = start();
		View card = page(activity, 0).mViewHolder.cardView;
		View fab = activity.findViewById(R.id.fab);
		View toolbar = activity.findViewById(R.id.container_toolbar);

		touch(activity, card, 0);
		// The first tap shrinks the fab to nothing and moves the toolbar up by its full height.
		assertEquals(0f, fab.getScaleX(), 0f);
		assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0f);
		fab.performClick();
		// A click on the hidden fab opens nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		touch(activity, card, 0);
		assertEquals(1f, fab.getScaleX(), 0f);
		assertEquals(0f, toolbar.getTranslationY(), 0f);
		fab.performClick();
		// After the second tap restores both, the same click opens SettingsActivity.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the photo, between the toolbar and the card, toggles them the same way
		int[] at = new int[2];
		card.getLocationInWindow(at);
		// The y value is halfway between the toolbar's height and the card's top. With a 150 pixel
		// toolbar and the card at 450, the tap lands at 300.
		float x = at[0] + card.getWidth() / 2, y = (toolbar.getHeight() + at[1]) / 2;
		touch(activity, x, y, 0);
		assertEquals(0f, fab.getScaleX(), 0f);
		touch(activity, x, y, 0);
		assertEquals(1f, fab.getScaleX(), 0f);
	}

	@Test
	public void theBannerShowsUnlessPremium() {
		assertEquals(View.VISIBLE, start().findViewById(R.id.adView).getVisibility());
		// The first activity is destroyed here. The second start then reassigns controller, so
		// tearDown destroys that second one.
		controller.pause().stop().destroy();

		// commit writes the flag before the next start reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("appPremium", true).commit();
		assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void shareSavesTheScreenshotAndSharesIt() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CountdownActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.menu_share);
		shadowOf(getMainLooper()).idle();

		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Countdown"), shot.getParentFile());
		byte[] start = new byte[2];
		try (FileInputStream in = new FileInputStream(shot)) {
			in.read(start);
		}
		// 0xFFD8 is the JPEG start-of-image marker, so the shared file holds JPEG data.
		assertEquals(0xFFD8, ((start[0] & 0xFF) << 8) | (start[1] & 0xFF));
		assertEquals(context.getString(R.string.save_success_message), SnackbarManager.getCurrentSnackbar().getText().toString());
	}

	@Test
	public void withoutStorageTheShareShowsItsFailure() {
		CountdownActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.menu_share);
		shadowOf(getMainLooper()).idle();

		assertEquals(context.getString(R.string.save_failure_message), SnackbarManager.getCurrentSnackbar().getText().toString());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The activity may start something else or nothing, but it must not send a share.
		assertTrue(next == null || !Intent.ACTION_SEND.equals(next.getAction()));
	}

	@Test
	public void completionNotifiesAndSharesOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// as the splash does on a launch
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new MyActivityLifecycle());
		CountdownActivity activity = start();
		CountdownWidgetFragment page = page(activity, 0);

		// the date passes while the page is shown
		page.mCountdownEntity.setCountdownDate(System.currentTimeMillis() - 1000);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(context.getString(R.string.since_space) + "the trip", page.mViewHolder.phraseText.getText().toString());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("the trip is completed.", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three more seconds of ticks start no second share, so completion is handled once per
		// countdown.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// leaving the app shows the discovery notification beside it; coming back hides only that
		controller.pause().stop();
		// Two notifications: the completion one and the one shown when the app is left.
		assertEquals(2, shadowOf(manager).size());
		controller.start().resume();
		// After returning, the notification left first is the completion one, so only the other
		// one was removed.
		assertEquals("the trip is completed.", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void musicPlaysOnItsPageAndStopsOnAPageWithout() {
		String song = "/sdcard/Music/song.mp3";
		party.setMusic(song);
		party.setShouldAutoPlay(true);
		CountdownDb.updateCountdown(context, party);
		// ShadowMediaPlayer plays only data sources registered in advance. The info gives a 60000
		// ms track that prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(new File(song))),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		start();
		// The first page, the trip, has no music, so nothing plays at launch.
		assertNull(CgUtils.mediaPlayer);

		showPage(1);
		MediaPlayer player = CgUtils.mediaPlayer;
		assertTrue(player.isPlaying());

		showPage(0);
		// Moving to a page without music releases the player, which ends in END state, and clears
		// the static field.
		assertNull(CgUtils.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
