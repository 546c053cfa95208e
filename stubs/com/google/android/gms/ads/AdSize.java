// Stand-in for the Google Mobile Ads banner size (ads are not rebuilt); the handlers pass it along unread.
package com.google.android.gms.ads;

/**
 * Empty, while Google's AdSize carries a width, a height and constants such as BANNER.
 */
public final class AdSize {
}
