/*
 * Bridges an AdMob custom banner event to an Amazon ad request. requestBannerAd splits the server
 * parameter into a MoPub id and an Amazon slot id, then asks for a 320x50 ad on that slot. When
 * Amazon answers, it either reports the Amazon error code to the AdMob listener or hands the
 * original context, listener, size, request and bundle to MopubAds with the parsed id. The pause,
 * resume and destroy callbacks do nothing.
 */
package com.cg.android.countdown.admobcustom;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * AdMob custom event banner that requests an Amazon ad for one slot and shows it in a MoPub banner.
 */
public class AdmobCustomAmazonPublisherServiceEventBanner implements CustomEventBanner {
    private static final String TAG = "AdmobCustomAmazonPublisherServiceEventBanner";
    private String slotUUID;
    /**
     * Created on the first request and reused by later requests on this same instance.
     */
    private DTBAdRequest adLoader;
    private String MOPUB_ID;

    @Override
    public void requestBannerAd(Context context,
                                final CustomEventBannerListener listener, String serverParameter, AdSize size,
                                MediationAdRequest request, Bundle bundle) {
        Log.d(TAG, "AdmobCustomAmazonPublisherServiceEventBanner: requestBannerAd");

        // Server parameter is "<mopub id>,<slot uuid>"
        String[] strings = serverParameter.split(",");
        // Both ids are overwritten on every call; a parameter without a comma makes strings[1]
        // throw ArrayIndexOutOfBoundsException.
        MOPUB_ID = strings[0];
        slotUUID = strings[1];

        if (adLoader == null) {
            adLoader = new DTBAdRequest();
        }

        // The slot is always asked for at 320x50, whatever AdSize AdMob passed in.
        adLoader.setSizes(new DTBAdSize(320, 50, slotUUID));


        adLoader.loadAd(new DTBAdCallback() {
                            @Override
                            public void onFailure(AdError adError) {
                                Log.d(TAG, "AdmobCustomAmazonPublisherServiceEventBanner: adError " + adError.getMessage());
                                // The Amazon error code is passed straight through as the AdMob
                                // failure code.
                                listener.onAdFailedToLoad(adError.getCode());
                            }

                            @Override
                            public void onSuccess(DTBAdResponse dtbAdResponse) {
                                Log.d(TAG, "AdmobCustomAmazonPublisherServiceEventBanner: onSuccess");
                                new MopubAds().requestBannerAd(context, listener, MOPUB_ID, size, request, bundle);

                            }
                        }
        );
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


}
