// Stand-in for the Amazon Publisher Services ad request (ads are not rebuilt): a slot with a UUID gets an ad,
// a request without one fails, and the callback hears either way.
package com.amazon.device.ads;

public class DTBAdRequest {

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /**
     * Answers at once, unlike the real SDK's asynchronous network request.
     */
    public void loadAd(DTBAdCallback callback) {
        for (DTBAdSize size : sizes) {
            if (size.slotUUID != null && !size.slotUUID.trim().isEmpty()) {
                callback.onSuccess(new DTBAdResponse());
                return;
            }
        }
        callback.onFailure(new AdError(1, "No slot UUID in the request"));
    }
}
