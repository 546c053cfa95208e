// Stand-in for the Amazon Publisher Services ad callback (ads are not rebuilt).
package com.amazon.device.ads;

public interface DTBAdCallback {

    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
