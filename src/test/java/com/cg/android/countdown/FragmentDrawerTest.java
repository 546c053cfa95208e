/*
 * Exercises the drawer list of CountdownActivity: a row for each stored countdown, a trailing
 * footer row, taps that move the pager, drag reordering by the handle only, the footer's feedback,
 * rate and share links, and the create button's rewarded-video gate. Every test stores two
 * countdowns before the activity starts, so the adapter holds rows 0 and 1 plus the footer at
 * position 2. drag() sends synthetic touch events straight into the RecyclerView. storedOrder()
 * reads back from storage, so the asserts prove the change was saved, not just drawn. Teardown
 * clears the static ad intent and releases the database helper so no state leaks into the next
 * test.
 */
package com.cg.android.countdown;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.settings.SettingsActivity;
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
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentDrawerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<CountdownActivity> controller;
	private CountdownActivity activity;
	private RecyclerView list;

	@Before
	public void twoCountdownsInTheDrawer() {
		// Each entity is created, renamed and saved in turn, so "the trip" is stored ahead of "the
		// party".
		for (String phrase : new String[]{"the trip", "the party"}) {
			CountdownEntity entity = CountdownDb.createNewCountdown(context);
			entity.setPhrase(phrase);
			CountdownDb.updateCountdown(context, entity);
		}
		controller = Robolectric.buildActivity(CountdownActivity.class).setup();
		// Lets work the activity posted during setup run, so the list is bound before the rows are
		// looked up.
		shadowOf(getMainLooper()).idle();
		activity = controller.get();
		// the drawer's list takes the fragment's id
		list = activity.findViewById(R.id.fragment_navigation_drawer);
	}

	@After
	public void tearDown() {
		// Runs the whole lifecycle down before the database helper is released below.
		controller.pause().stop().destroy();
		// adIntent is static and would otherwise carry into the next test's create-button check.
		CgUtils.adIntent = null;
		OpenHelperManager.releaseHelper();
	}

	private List<String> storedOrder() {
		List<String> phrases = new ArrayList<>();
		for (CountdownEntity entity : CgUtils.getCountdownList(context)) {
			phrases.add(entity.getPhrase());
		}
		return phrases;
	}

	/** Presses the row at the given view and drags it down by dy, the way a finger does. */
	private void drag(View from, int dy) {
		int[] at = new int[2], origin = new int[2];
		from.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// The centre of the pressed view, in the list's own coordinates, because
		// dispatchTouchEvent on the list expects them. For example, a handle at window y 300 with
		// height 40 in a list at y 100 gives y = 220.
		float x = at[0] - origin[0] + from.getWidth() / 2, y = at[1] - origin[1] + from.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		// the drag's auto-scroll runs on every frame while the finger is down: no idling in between
		for (int step = 0; step <= 21; step++) {
			// Step 0 presses, steps 1 to 20 move, and step 21 lifts, all at the same down time.
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The offset grows in twentieths of dy using integer maths: for dy 120, step 5 adds
			// 30. Steps 20 and 21 both give the full dy, so the lift lands on the drop point.
			list.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y + dy * Math.min(step, 20) / 20, 0));
		}
		// One second of looper time lets the drop animation and whatever the drop posts finish
		// before the caller asserts.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private View row(int position) {
		// Returns null for a position that is not laid out, so this throws rather than returning a
		// missing row.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void listsTheCountdownsAndATapOpensItsPage() {
		// Two countdowns plus the footer.
		assertEquals(3, list.getAdapter().getItemCount());
		String until = context.getString(R.string.until_space);
		assertEquals(until + "the trip", ((TextView) row(0).findViewById(R.id.phraseValue)).getText().toString());
		assertEquals(until + "the party", ((TextView) row(1).findViewById(R.id.phraseValue)).getText().toString());

		row(1).performClick();

		assertEquals(1, CountdownActivity.mPager.getCurrentItem());
	}

	@Test
	public void draggingARowByItsHandleStoresTheNewOrder() {
		// One and a half row heights carries the first row past the middle of the second, so the
		// two swap.
		drag(row(0).findViewById(R.id.drag_handle), row(0).getHeight() * 3 / 2);

		assertEquals(List.of("the party", "the trip"), storedOrder());
		// a tap then opens that row's countdown, and the pages follow the new order
		row(1).performClick();
		shadowOf(getMainLooper()).idle();
		int shown = CountdownActivity.mPager.getCurrentItem();
		// instantiateItem hands back the page fragment at the shown index, so its view holder can
		// be read directly.
		CountdownWidgetFragment page = (CountdownWidgetFragment) CountdownActivity.mPagerAdapter.instantiateItem(CountdownActivity.mPager, shown);
		assertEquals(1, shown);
		assertEquals(context.getString(R.string.until_space) + "the trip", page.mViewHolder.phraseText.getText().toString());
	}

	@Test
	public void rowsMoveOnlyByTheHandleAndNeverPastTheFooter() {
		// The first drag grabs the card body instead of the handle. The second drag pushes row 1
		// three heights down, past the footer. Neither may change the stored order, and the footer
		// must stay at position 2.
		drag(row(0).findViewById(R.id.countdownCardView), row(0).getHeight() * 3 / 2);
		drag(row(1).findViewById(R.id.drag_handle), row(1).getHeight() * 3);

		assertEquals(List.of("the trip", "the party"), storedOrder());
		assertNotNull(row(2).findViewById(R.id.layoutDrawrFooter));
	}

	@Test
	public void footerSendsFeedbackRatesAndSharesTheApp() {
		View footer = row(2);
		ShadowActivity shadow = shadowOf(activity);

		// Each click's intent is popped in turn by getNextStartedActivity, so the three checks
		// stay separate.
		footer.findViewById(R.id.txt_sendusfeedback).performClick();
		Intent feedback = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals("feedback@appmaker.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		footer.findViewById(R.id.txt_Ratethisapp).performClick();
		assertEquals("market://details?id=com.cg.android.countdown", shadow.getNextStartedActivity().getDataString());

		footer.findViewById(R.id.txt_Sharethisapp).performClick();
		Intent share = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
	}

	@Test
	public void createCountdownPlaysTheRewardedVideoOnlyWhenItsConditionsHold() {
		// Turns the video gate on with a threshold of three sessions, then records exactly three.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("new_video_play", true).putInt("min_session", 3).commit();
		for (int i = 0; i < 3; i++) {
			CgUtils.incrementSessionCount(context);
		}
		// The action string lets the assert below recognise the launch.
		CgUtils.adIntent = new Intent("rewarded.video");
		View create = row(2).findViewById(R.id.txt_createcountdown);

		// three sessions are not more than min_session: straight to a new countdown's settings
		create.performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The click stored a third countdown and made its index, 2, the current position.
		assertEquals(3, CountdownDb.getNumberOfCountdown(context));
		assertEquals(2, CgUtils.getCurrentPosition(context));

		// A fourth session now exceeds min_session, so the next click starts the video for a
		// result, and no countdown is added.
		CgUtils.incrementSessionCount(context);
		create.performClick();
		ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("rewarded.video", video.intent.getAction());
		assertEquals(8796, video.requestCode);
		assertEquals(3, CountdownDb.getNumberOfCountdown(context));
	}
}
