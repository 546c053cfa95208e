/*
 * Checks AdLouder's banner request through the old-style mediation listener. A server parameter
 * that is not JSON reports exactly one failure and no view. A JSON parameter with productInfo then
 * hands an AdView to the listener. The listener counts failures and keeps the last view it
 * received, so a second request's result can be told apart from the first.
 */
package com.cg.android.countdown.admobcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.onelouder.adlib.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLouderTest {
	private int failures;
	private View banner;

	private final CustomEventBannerListener listener = new CustomEventBannerListener() {
		@Override
		public void onReceivedAd(View view) {
			banner = view;
		}

		@Override
		public void onFailedToReceiveAd() {
			failures++;
		}
	};

	private void request(String serverParameter) {
		// Each request gets a fresh activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AdLouder().requestBannerAd(listener, activity, "label", serverParameter, null, null, null);
	}

	// The product info is kept for the whole process after the first success, so the malformed
	// parameter has to come first.
	@Test
	public void malformedParameterFailsThenProductInfoLoadsTheBanner() {
		request("not json");
		assertEquals(1, failures);
		assertEquals(null, banner);

		request("{\"productInfo\":\"countdown\"}");
		// The count still being 1 shows the second request did not fail as well.
		assertEquals(1, failures);
		assertTrue(banner instanceof AdView);
	}
}
