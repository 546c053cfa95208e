/*
 * Tests SmaatoAds' banner request with a JSON server parameter. With both publisher and adspace
 * present, the listener receives a FrameLayout whose first child is a BannerView. Without adspace
 * it reports one failure and no view. request() idles the main looper after the call, so work
 * posted during the request runs before the asserts.
 */
package com.cg.android.countdown.admobcustom;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.smaato.soma.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmaatoAdsTest {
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
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new SmaatoAds().requestBannerAd(listener, activity, "label", serverParameter, null, null, null);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void serverIdsLoadTheBannerInItsFrame() {
		// The ids are JSON strings and the age range is numbers.
		request("{\"publisher\":\"1100\",\"adspace\":\"1300\",\"ageRangeStart\":18,\"ageRangeEnd\":24}");

		assertEquals(0, failures);
		assertTrue(banner instanceof FrameLayout);
		assertTrue(((FrameLayout) banner).getChildAt(0) instanceof BannerView);
	}

	@Test
	public void missingAdspaceIsReportedAsFailure() {
		request("{\"publisher\":\"1100\"}");

		assertEquals(1, failures);
		assertNull(banner);
	}
}
