// Stand-in for the Smaato ad downloader type that listeners receive (ads are not rebuilt).
package com.smaato.soma;

public interface AdDownloaderInterface {
}
