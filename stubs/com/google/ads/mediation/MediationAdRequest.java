// Stand-in for the old Google AdMob mediation request (ads are not rebuilt); the handlers pass it along unread.
package com.google.ads.mediation;

public interface MediationAdRequest {
}
