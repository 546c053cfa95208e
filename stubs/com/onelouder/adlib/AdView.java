// Stand-in for the OneLouder ad library banner (ads are not rebuilt): a request shows a plain "Ad" placeholder
// once product info is set, else it fails, and the listener hears either way.
package com.onelouder.adlib;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

public class AdView extends FrameLayout {

    private static String productInfo;
    private AdViewListener listener;

    public AdView(Context context) {
        super(context);
    }

    public static void setProductInfo(Context context, String info) {
        productInfo = info;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void requestNewAd() {
        if (listener != null) {
            listener.onAdRequested(this);
        }
        if (productInfo == null || productInfo.isEmpty()) {
            if (listener != null) {
                listener.onAdRequestFailed(this, 1, "No product info");
            }
            return;
        }
        if (getChildCount() == 0) {
            TextView banner = new TextView(getContext());
            banner.setText("Ad");
            addView(banner);
        }
        if (listener != null) {
            listener.onAdReceived(this);
        }
    }

    public interface AdViewListener {
        boolean onAdClicked(AdView adView, String url);

        void onAdRequestFailed(AdView adView, int errorCode, String message);

        void onAdRequested(AdView adView);

        void onAdReceived(AdView adView);

        void onSetTargetParams(AdView adView, HashMap<String, String> params);
    }
}
