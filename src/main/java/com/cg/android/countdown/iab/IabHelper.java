/*
 * Presents an InAppBillingService binding through listener callbacks. startSetup binds the service
 * and reports whether billing is supported; queryInventoryAsync and launchPurchaseFlow ask the
 * service for owned skus and for a purchase; dispose drops the binding. Every listener is called
 * synchronously before its method returns. startSetup must run before the other service calls, and
 * after dispose they have no service to use.
 */
package com.cg.android.countdown.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

/**
 * Talks to the Play in-app billing service: setup, inventory query and purchase flow, each answered
 * through its listener.
 */
public class IabHelper {

    /**
     * The response code for success; IabResult.isSuccess compares against it.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final String TAG = "IabHelper";

    private final Context mContext;
    private IInAppBillingService mService;
    /**
     * Off by default, so logDebug drops every message until enableDebugLogging(true) is called.
     */
    private boolean mDebugLog = false;

    /** The stand-in service signs nothing, so the key has nothing to verify. */
    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, so the helper holds no activity reference;
        // base64PublicKey is not stored.
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mService = InAppBillingService.bind(mContext);
        // The listener always gets the raw code; the message is chosen from it: 0 gives "Setup
        // successful.", any other code gives "Billing unavailable.".
        int response = mService.isBillingSupported(mContext.getPackageName());
        listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Setup successful." : "Billing unavailable."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        // Each sku becomes an entry with an empty payload; a repeated sku overwrites the same map
        // entry.
        for (String sku : mService.getPurchases(mContext.getPackageName())) {
            inventory.addPurchase(sku, new Purchase(""));
        }
        logDebug("Inventory query finished.");
        // Always reported as success, even when the inventory is empty.
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /** The service answers the purchase at once; no developer payload is sent. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        logDebug("Launching purchase flow for " + sku);
        // act and requestCode are not used; the response code alone picks the branch.
        int response = mService.buy(mContext.getPackageName(), sku);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(""));
        } else {
            // On failure the Purchase is null, so listeners must check the result before reading
            // it.
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not made."), null);
        }
    }

    /** The purchase flow opens no screen, so no activity result is the helper's to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        logDebug("Disposing.");
        // Later calls that reach the service will fail until startSetup binds again.
        mService = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
