// Stand-in for the Smaato banner view (ads are not rebuilt): a load with publisher and ad space ids shows a plain
// "Ad" placeholder, one without them gets an error, and the listeners hear either way on the main thread.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout implements AdDownloaderInterface {

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> listeners = new ArrayList<>();

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /** The stand-in never reloads on its own. */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ErrorCode code = adSettings.publisherId > 0 && adSettings.adspaceId > 0
                    ? ErrorCode.NO_ERROR : ErrorCode.NO_AD_AVAILABLE;
            if (code == ErrorCode.NO_ERROR && getChildCount() == 0) {
                TextView banner = new TextView(getContext());
                banner.setText("Ad");
                addView(banner);
            }
            for (AdListenerInterface listener : listeners) {
                listener.onReceiveAd(this, () -> code);
            }
        });
    }
}
