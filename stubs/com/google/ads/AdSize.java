// Stand-in for the old Google AdMob banner size (ads are not rebuilt); the handlers pass it along unread.
package com.google.ads;

/**
 * Empty, while the AdMob AdSize carries a width, a height and constants such as BANNER.
 */
public final class AdSize {
}
