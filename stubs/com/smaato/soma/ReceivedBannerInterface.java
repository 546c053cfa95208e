// Stand-in for the Smaato received banner (ads are not rebuilt).
package com.smaato.soma;

public interface ReceivedBannerInterface {

    ErrorCode getErrorCode();
}
