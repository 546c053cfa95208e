// Stand-in for the Play in-app billing service (billing is not rebuilt): it answers unpaid, so no sku is owned and
// every purchase ends without one. Only a test's own call to setPaid makes it report a sku as owned.
package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class InAppBillingService implements IInAppBillingService {

    private static final InAppBillingService INSTANCE = new InAppBillingService();
    private static final Set<String> owned = new HashSet<>();

    private InAppBillingService() {
    }

    /** The service as IabHelper reaches it. */
    public static IInAppBillingService bind(Context context) {
        // Returns one shared instance at once and ignores context; the real service is reached
        // only through bindService.
        return INSTANCE;
    }

    /** For tests only: makes the service report sku as owned (paid), or not. */
    public static synchronized void setPaid(String sku, boolean paid) {
        if (paid) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }

    @Override
    public int isBillingSupported(String packageName) {
        return 0;
    }

    @Override
    public synchronized List<String> getPurchases(String packageName) {
        return new ArrayList<>(owned);
    }

    @Override
    public synchronized int buy(String packageName, String sku) {
        return owned.contains(sku) ? 7 : 1;
    }
}
