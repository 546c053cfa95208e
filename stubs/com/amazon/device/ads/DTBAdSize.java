// Stand-in for the Amazon Publisher Services ad slot size (ads are not rebuilt); the placeholder ignores the size.
package com.amazon.device.ads;

public class DTBAdSize {

    final String slotUUID;

    /**
     * Width and height are dropped; the real DTBAdSize keeps them.
     */
    public DTBAdSize(int width, int height, String slotUUID) {
        this.slotUUID = slotUUID;
    }
}
