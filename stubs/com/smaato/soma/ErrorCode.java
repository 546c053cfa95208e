// Stand-in for the Smaato error codes (ads are not rebuilt).
package com.smaato.soma;

/**
 * Holds two codes, while Smaato's enum has more.
 */
public enum ErrorCode {
    NO_ERROR,
    NO_AD_AVAILABLE
}
