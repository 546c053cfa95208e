/*
 * Checks that a match intent given to DiscoveryService reaches a registered DiscoveryReceiver as
 * onMatch. The test registers a receiver for the discovery action and runs the intent service on a
 * movie match. It idles the main looper so the broadcast is delivered, then reads the session type
 * and title that onMatch recorded.
 */
package com.elrario.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elrario.sdk.parser.MatchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Records only the arguments of the last onMatch; the other callbacks keep DiscoveryReceiver's
	 * behaviour.
	 */
	private static class MatchReceiver extends DiscoveryReceiver {
		SessionType session;
		String title;

		@Override
		public void onMatch(SessionType sessionType, MatchProvider matchProvider) {
			session = sessionType;
			title = matchProvider.getMovieMatch().getTitle();
		}
	}

	@Test
	public void backgroundMovieMatchReachesTheReceiver() {
		MatchReceiver receiver = new MatchReceiver();
		// the action the manifest gives CustomDiscoveryReceiver
		context.registerReceiver(receiver, new IntentFilter("com.elrario.sdk.action.DISCOVERY"),
				Context.RECEIVER_NOT_EXPORTED);
		Intent intent = new Intent(context, DiscoveryService.class)
				.putExtra("event", "match").putExtra("type", "MOVIES").putExtra("title", "The Long Wait");

		Robolectric.buildIntentService(DiscoveryService.class, intent).create().handleIntent();
		// Robolectric delivers the broadcast on the paused main looper, so without this idle
		// onMatch would not have run yet.
		shadowOf(getMainLooper()).idle();

		// Nothing in the test resumes an activity, so the expected session type is background.
		assertEquals(SessionType.BACKGROUND, receiver.session);
		assertEquals("The Long Wait", receiver.title);
	}
}
