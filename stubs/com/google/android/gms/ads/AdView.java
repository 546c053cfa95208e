// Stand-in for the Google Mobile Ads banner view (ads are not rebuilt): loading shows a plain "Ad" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request and needs no ad size or unit id, whereas Google's loadAd throws when
     * either is unset.
     */
    public void loadAd(AdRequest request) {
        if (getChildCount() == 0) {
            TextView banner = new TextView(getContext());
            banner.setText("Ad");
            addView(banner);
        }
    }
}
