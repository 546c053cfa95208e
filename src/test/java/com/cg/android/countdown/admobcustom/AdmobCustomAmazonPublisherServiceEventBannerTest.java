/*
 * Tests AdmobCustomAmazonPublisherServiceEventBanner with a comma-separated server parameter. When
 * both parts are non-blank, a MoPubView reaches onAdLoaded. A blank second part reports error code
 * 1 and no view. failure is an Integer so that null means the failure callback never ran, which
 * keeps that case apart from a reported code of 0.
 */
package com.cg.android.countdown.admobcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdmobCustomAmazonPublisherServiceEventBannerTest {
	private Integer failure;
	private View banner;

	private final CustomEventBannerListener listener = new CustomEventBannerListener() {
		@Override
		public void onAdLoaded(View view) {
			banner = view;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			failure = errorCode;
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdClicked() {
		}
	};

	private void request(String serverParameter) {
		// A default AdSize and an empty anonymous MediationAdRequest are the least the call
		// accepts here.
		new AdmobCustomAmazonPublisherServiceEventBanner().requestBannerAd(RuntimeEnvironment.getApplication(),
				listener, serverParameter, new AdSize(),
				new MediationAdRequest() {}, null);
	}

	@Test
	public void amazonSlotHandsOnToTheMopubBanner() {
		request("mopub-unit,amazon-slot");

		assertNull(failure);
		assertTrue(banner instanceof MoPubView);
	}

	@Test
	public void blankSlotIsReportedAsFailure() {
		// The part after the comma is a single space, which counts as blank.
		request("mopub-unit, ");

		assertEquals(Integer.valueOf(1), failure);
		assertNull(banner);
	}
}
