/*
 * A sku-keyed map of purchases; only classes in the iab package can fill it, through addPurchase.
 */
package com.cg.android.countdown.iab;

import java.util.HashMap;
import java.util.Map;

/** The purchases the user owns, by sku. */
public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        // Null for a sku that was never added.
        return mPurchaseMap.get(sku);
    }

    void addPurchase(String sku, Purchase purchase) {
        mPurchaseMap.put(sku, purchase);
    }
}
