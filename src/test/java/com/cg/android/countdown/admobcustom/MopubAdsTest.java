/*
 * Tests MopubAds.requestBannerAd. A non-blank ad unit id passes the adapter's own MoPubView to
 * onAdLoaded. A blank id reports the ordinal of MISSING_AD_UNIT_ID as the error code. ads is a
 * field so the test can compare getMopubView with the reported view by identity. The Integer
 * failure stays null unless the failure callback runs.
 */
package com.cg.android.countdown.admobcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MopubAdsTest {
	private Integer failure;
	private View banner;
	private final MopubAds ads = new MopubAds();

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
		ads.requestBannerAd(RuntimeEnvironment.getApplication(), listener, serverParameter, new AdSize(),
				new MediationAdRequest() {}, null);
	}

	@Test
	public void adUnitIdLoadsTheBanner() {
		request("mopub-unit");

		assertNull(failure);
		// Identity, not equality: the listener must get the very view the adapter holds.
		assertSame(ads.getMopubView(), banner);
	}

	@Test
	public void blankAdUnitIdIsReportedAsFailure() {
		request(" ");

		// The expected code is the enum's ordinal, so reordering the MoPubErrorCode constants
		// would change the number compared here.
		assertEquals(Integer.valueOf(MoPubErrorCode.MISSING_AD_UNIT_ID.ordinal()), failure);
		assertNull(banner);
	}
}
