/*
 * Runs the in-app billing flows and stores the outcome as the boolean "appPremium" in the default
 * shared preferences. cgInitIAB restores the premium state by running helper setup, then an
 * inventory query, then writing whether "cd_premium" is owned. initiatePurchase runs setup and
 * then launches a purchase flow whose result arrives in mPurchaseFinishedListener. Both flows
 * share the static mHelper, mContext and mListener, and every path ends by disposing mHelper.
 */
package com.cg.android.countdown.iab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cg.android.countdown.util.Constants;

public class CgIabUtil {

	static final String TAG = CgIabUtil.class.getSimpleName();

	static boolean mIsPremium = false;

	static final int TANK_MAX = 4;

	/**
	 * Replaced by each flow; the callbacks dispose whatever helper this field holds when they run,
	 * so a new flow must not start before the previous one finishes.
	 */
	static public IabHelper mHelper = null;

	/**
	 * Context for the toasts and preference writes in the static callbacks; it is set by whichever
	 * flow started last.
	 */
	private static Context mContext;

	int mTank;

	/**
	 * cgInitIAB does not reset this field, so a restore failure also reports false to the listener
	 * of the last purchase.
	 */
	public static onIabTaskCompleteListener mListener;

	boolean mSubscribedToInfiniteGas = false;

	/* base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY
	 * (that you got from the Google Play developer console). This is not your
	 * developer public key, it's the *app-specific* public key.
	 * 
	 * Instead of just storing the entire literal string here embedded in the
	 * program, construct the key at runtime from pieces or use bit
	 * manipulation (for example, XOR with some other string) to hide the actual
	 * key. The key itself is not secret information, but we don't want to make
	 * it easy for an attacker to replace the public key with one of their own
	 * and then fake messages from the server. */
	private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Constants.showLog(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				// A failed query reports false and disposes the helper without touching the stored
				// flag.
				Constants.showToast(mContext, "Error IAB: Failed to query inventory: " + result);
				if (mListener != null) {
					mListener.onPurchaseComplete(false);
				}
				mHelper.dispose();
				return;
			}

			// Reached only after a successful query; the flag is written either way, so a restore
			// that no longer finds the item turns premium off.
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sharedPref.edit();

			boolean isPurchased = false;

			// Only "cd_premium" is checked; other owned items never affect the flag.
			Purchase premiumPurchase = inventory.getPurchase("cd_premium");
			if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
				isPurchased = true;
			}
			editor.putBoolean("appPremium", isPurchased);
			editor.commit();

			mHelper.dispose();
		}
	};

	/**
	 * Returns at once, and the rest of the flow runs in the callbacks. The listener hears only
	 * failures here, never a successful restore.
	 */
	public static void cgInitIAB(Context context) {
		Constants.showLog(TAG, "Init CG IAB");
		mContext = context;

		// Create the helper, passing it our context and the public key
		// to verify signatures with
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should
		// set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Constants.showLog(TAG, "IAB Starting setup");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On setup failure the helper is disposed, so the inventory query never runs.
				if (!result.isSuccess()) {
					Constants.showToast(context, "Error In-App Billing: Problem setting up in-app billing: " + result);
					if (mListener != null) {
						mListener.onPurchaseComplete(false);
					}
					mHelper.dispose();
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * Returns the new helper before setup completes; setup and the purchase flow launched on act
	 * finish later in the callbacks.
	 */
	public static IabHelper initiatePurchase(Activity act, Context context, String SKU,
			onIabTaskCompleteListener listener) {
		mContext = context;
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		// Stored before setup starts so that both a setup failure and the purchase result reach
		// this listener.
		mListener = listener;
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					Constants.showToast(context, "Error: In-App Billing: Problem setting up in-app billing: " + result);
					if (mListener != null) {
						mListener.onPurchaseComplete(false);
					}
					mHelper.dispose();
					return;
				}

				// 10001 is the request code of the purchase flow
				mHelper.launchPurchaseFlow(act, SKU, 10001, mPurchaseFinishedListener);
			}
		});
		return mHelper;
	}

	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sharedPref.edit();

			// For failure codes other than 7, the stored flag is left as it was; both branches
			// dispose the helper.
			if (result.isFailure()) {
				// Response 7 means the item is already owned, which counts
				// as a successful purchase.
				if (7 != result.getResponse()) {
					Constants.showToast(mContext, "ERROR IAB: Error purchasing: " + result);
					if (mListener != null) {
						mListener.onPurchaseComplete(false);
					}
				} else {
					Constants.showLog(TAG, "Purchase successful.");
					editor.putBoolean("appPremium", true);
					editor.commit();
					if (mListener != null) {
						mListener.onPurchaseComplete(true);
					}
				}
				mHelper.dispose();
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Constants.showToast(mContext, "ERROR IAB. Authenticity verification failed.");
				if (mListener != null) {
					mListener.onPurchaseComplete(false);
				}
				mHelper.dispose();
				return;
			}

			Constants.showLog(TAG, "Purchase successful.");

			// The flag is committed before the listener is told, so the listener already sees
			// "appPremium" as true.
			editor.putBoolean("appPremium", true);
			editor.commit();
			if (mListener != null) {
				mListener.onPurchaseComplete(true);
			}

			mHelper.dispose();

		}
	};

	/** Verifies the developer payload of a purchase. */
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/* TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended. */

		return true;
	}

	/**
	 * Single callback for both flows: true after a purchase or an already-owned item, false on any
	 * setup, query or purchase failure.
	 */
	public interface onIabTaskCompleteListener {
		void onPurchaseComplete(boolean status);
	}

}
