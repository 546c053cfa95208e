// Stand-in for the Fyber rewarded-video SDK (ads are not served here): no ad server is reached, and every video request answers that no video is available.
package com.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Fyber {

	public interface RequestCallback {
		void onAdAvailable(Intent intent);

		void onAdNotAvailable();
	}

	public static void start(Activity activity) {
	}

	public static void requestVideo(Context context, RequestCallback callback) {
		callback.onAdNotAvailable();
	}
}
