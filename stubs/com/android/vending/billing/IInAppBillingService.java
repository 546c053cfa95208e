// Stand-in for the Play in-app billing service's interface (billing is not rebuilt): what IabHelper asks of it.
package com.android.vending.billing;

import java.util.List;

/**
 * The real AIDL methods also take an API version.
 */
public interface IInAppBillingService {

    /** Response code: 0 when in-app billing works for the package. */
    int isBillingSupported(String packageName);

    /** The skus the user owns in the package. */
    List<String> getPurchases(String packageName);

    /** Response code of a purchase: 0 bought, 1 ended without a purchase, 7 already owned. */
    int buy(String packageName, String sku);
}
