// Stand-in for the Google Mobile Ads mediation request (ads are not rebuilt); the handlers pass it along unread.
package com.google.android.gms.ads.mediation;

/**
 * Declares no methods, while Google's interface exposes targeting such as keywords and location.
 */
public interface MediationAdRequest {
}
