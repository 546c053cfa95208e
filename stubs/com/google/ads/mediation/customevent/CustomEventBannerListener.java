// Stand-in for the old Google AdMob mediation listener that custom event banners report to (ads are not rebuilt).
package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Lacks the click, present-screen, dismiss-screen and leave-application callbacks that the AdMob
 * listener also declares.
 */
public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onFailedToReceiveAd();
}
