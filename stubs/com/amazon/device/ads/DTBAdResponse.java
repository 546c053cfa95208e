// Stand-in for the Amazon Publisher Services ad response (ads are not rebuilt); the handler reads nothing from it.
package com.amazon.device.ads;

public class DTBAdResponse {
}
