// Stand-in for the Smaato banner listener (ads are not rebuilt).
package com.smaato.soma;

public interface AdListenerInterface {

    void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner);
}
