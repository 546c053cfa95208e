// Stand-in for the MoPub error codes (ads are not rebuilt).
package com.mopub.mobileads;

/**
 * Holds one code, while MoPub's enum has many more.
 */
public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
