// Stand-in for the Smaato ad settings (ads are not rebuilt).
package com.smaato.soma;

public class AdSettings {

    long publisherId;
    long adspaceId;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
