/*
 * Adapts MoPub banners to the Google Mobile Ads custom-event mediation API. requestBannerAd builds
 * a MoPubView for the ad unit given in serverParams, attaches a listener that relays MoPub banner
 * events to the mediation listener, then starts loading. The view is kept in a field so onDestroy
 * can release it, while pause and resume do nothing.
 */
package com.cg.android.countdown.admobcustom

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MopubAds : CustomEventBanner {
    private val TAG = "MopubAds"
    var mopubView: MoPubView? = null

    override fun requestBannerAd(context: Context, listener: CustomEventBannerListener, serverParams: String?, size: AdSize, mediationAdRequest: MediationAdRequest, customEventExtras: Bundle?) {
        Log.d(TAG, "MopubAds: requestBannerAd")
        // With null serverParams no view is created and the mediation listener gets no callback.
        if (serverParams != null) {
            mopubView = MoPubView(context)
            mopubView?.setAdUnitId(serverParams)

            // The listener is attached before loadAd below so load results reach the mediation
            // listener.
            mopubView?.bannerAdListener = object : MoPubView.BannerAdListener {
                override fun onBannerExpanded(banner: MoPubView?) {
                    Log.d(TAG, "MopubAds: onBannerExpanded")
                    listener.onAdOpened()
                }

                override fun onBannerLoaded(banner: MoPubView) {
                    Log.d(TAG, "MopubAds: onBannerLoaded")
                    // The loaded MoPubView itself is handed over as the banner view to show.
                    listener.onAdLoaded(banner)
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    listener.onAdClosed()
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode) {
                    Log.d(TAG, "MopubAds: onBannerFailed: ${errorCode.ordinal}")
                    // The enum ordinal of the MoPub error is passed on as the mediation error
                    // code.
                    listener.onAdFailedToLoad(errorCode.ordinal)
                }

                override fun onBannerClicked(banner: MoPubView?) {
                    listener.onAdClicked()
                }
            }

            mopubView?.loadAd()
        }
    }

    override fun onDestroy() {
        // Does nothing if no view was ever created.
        mopubView?.destroy()
    }

    override fun onResume() {}
    override fun onPause() {}
}
