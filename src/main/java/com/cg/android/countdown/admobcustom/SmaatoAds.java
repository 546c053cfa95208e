/*
 * Serves AdMob custom-event banner requests with a Smaato BannerView. Each call parses publisher,
 * adspace and an age range from the server parameter JSON and configures a banner with a random
 * age in that range. It wraps the banner in a FrameLayout and loads one ad asynchronously. When
 * the load finishes, the listener reports either failure or the FrameLayout to mediation. No state
 * carries over between calls except the fields, which each call overwrites.
 */
package com.cg.android.countdown.admobcustom;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.cg.android.countdown.util.Constants;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SmaatoAds implements CustomEventBanner {
	private static final String TAG = SmaatoAds.class.getSimpleName();
	CustomEventBannerListener mBannerListener;
	String mPublisher;
	String mAdSpace;
	int ageRangeStart;
	int ageRangeEnd;
	String jsonPublisher = "publisher";
	String jsonAdspace = "adspace";
	String jsonAgeRangeStart = "ageRangeStart";
	String jsonAgeRangeEnd = "ageRangeEnd";
	@Override
	public void destroy() {

	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {

		this.mBannerListener = listener;
		try {
			JSONObject jsonObject = new JSONObject(serverParameter);
			mPublisher = jsonObject.getString(jsonPublisher);
			mAdSpace = jsonObject.getString(jsonAdspace);
			ageRangeStart = jsonObject.getInt(jsonAgeRangeStart);
			ageRangeEnd = jsonObject.getInt(jsonAgeRangeEnd);
			Constants.showLog(TAG, mPublisher+":"+mAdSpace);
			Random r = new Random();
			// Picks an age uniformly in the inclusive range. For example, start 18 and end 24
			// gives nextInt(7), which is 0 to 6, plus 18, which is 18 to 24. The bound must be
			// positive, so end must not be below start.
			int age = r.nextInt(ageRangeEnd - ageRangeStart + 1) + ageRangeStart;
			final BannerView mBanner = new BannerView(activity);
			// The JSON holds these as strings, so they must parse as decimal integers. A
			// NumberFormatException is not caught by the JSONException handler.
			mBanner.getAdSettings().setPublisherId(Integer.parseInt(mPublisher));
			mBanner.getAdSettings().setAdspaceId(Integer.parseInt(mAdSpace));
			mBanner.getUserSettings().setAge(age);
			mBanner.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
			mBanner.setAutoReloadEnabled(false);
			// make sure that the banner is attached to a parent layout. It
			// would not show on screen else.
			FrameLayout fl = new FrameLayout(mBanner.getContext());
			DisplayMetrics dm = mBanner.getContext().getResources().getDisplayMetrics();
			float scale = dm.density;
			// The height is 50 density-independent pixels converted to pixels; a density of 2.0
			// gives 100 pixels.
			fl.addView(mBanner, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, (int) (50 * scale)));

			mBanner.addAdListener(new AdListenerInterface() {

				@Override
				public void onReceiveAd(AdDownloaderInterface downloader,
						ReceivedBannerInterface receivedBanner) {
					// Any error code other than NO_ERROR counts as a failed request.
					if (receivedBanner.getErrorCode() != ErrorCode.NO_ERROR) {
						
						mBannerListener.onFailedToReceiveAd();
					} else {
						// Ad Received
						mBannerListener.onReceivedAd(fl);
					}
				}
			});
			// Auto reload was turned off above, so each mediation request loads a single banner.
			mBanner.asyncLoadNewBanner();
		} catch (JSONException e) {
			
			Constants.showLog(TAG, e.getMessage());
			mBannerListener.onFailedToReceiveAd();
		}
	}

}
