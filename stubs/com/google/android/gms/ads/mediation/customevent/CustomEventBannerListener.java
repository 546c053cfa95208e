// Stand-in for the Google Mobile Ads mediation listener that custom event banners report to (ads are not rebuilt).
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Lacks onAdLeftApplication, which Google's banner listener also declares.
 */
public interface CustomEventBannerListener {

    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();
}
