// Stand-in for the old Google AdMob custom event banner that mediation calls (ads are not rebuilt).
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
                         String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
                         Object customEventExtra);

    void destroy();
}
