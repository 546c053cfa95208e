/*
 * Serves AdMob custom-event banner requests with an AdView from the onelouder library.
 * requestBannerAd stores the mediation listener, sets the product info once per process from the
 * server parameter JSON, then creates an AdView and starts a request. Its received and failed
 * callbacks are passed on to that stored listener.
 */
package com.cg.android.countdown.admobcustom;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cg.android.countdown.util.Constants;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.onelouder.adlib.AdView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLouder implements CustomEventBanner {

	private static final String TAG = AdLouder.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance. Product info is parsed and set only until one
	 * request succeeds in doing so. Later instances skip the JSON entirely and leave mKey null.
	 */
	private static boolean isFirstRequest = true;
	CustomEventBannerListener mBannerListener;
	String mKey;
	String jsonkey = "productInfo";
	@Override
	public void destroy() {
		Constants.showLog(TAG, "destroy");		
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		
		this.mBannerListener = listener;
		
		try {
		if (isFirstRequest == true) {
				JSONObject jsonObject = new JSONObject(serverParameter);
				mKey = jsonObject.getString(jsonkey);
				AdView.setProductInfo(activity, mKey);
				Constants.showLog(TAG, "requestBannerAd, "+mKey);
				// Cleared only after setProductInfo returns. If the JSON has no "productInfo"
				// string, the exception skips this line, so the next request tries again.
				isFirstRequest = false;
			}
		
			// add ad listener
			final AdView adView = new AdView(activity);
			adView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			adView.setListener(new AdView.AdViewListener() {

				@Override
				public boolean onAdClicked(AdView view, String url) {
					return false;
				}

				@Override
				public void onAdRequestFailed(AdView view, int errorCode, String message) {
					Constants.showLog(TAG, "onFailedToReceiveAd");
					mBannerListener.onFailedToReceiveAd();
				}

				@Override
				public void onAdRequested(AdView view) {
				}

				@Override
				public void onAdReceived(AdView view) {
					Constants.showLog(TAG, "onReceivedAd");
					mBannerListener.onReceivedAd(view);
				}

				@Override
				public void onSetTargetParams(AdView view,
						HashMap<String, String> params) {
				}
			});
			// The view is handed to mediation only in onAdReceived, not here. Until a callback
			// fires, AdMob has nothing to show.
			adView.requestNewAd();
		} catch (JSONException e) {
				Constants.showLog(TAG, e.getMessage());
				// Covers bad JSON from the first request. The AdView is never built, so failure
				// must be reported directly.
				mBannerListener.onFailedToReceiveAd();
		}
		
	}

}
