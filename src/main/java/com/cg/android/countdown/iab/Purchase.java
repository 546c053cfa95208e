/*
 * Holds an owned item's developer payload; only classes in its own package can create one.
 */
package com.cg.android.countdown.iab;

/** An owned in-app item. */
public class Purchase {

    private final String mDeveloperPayload;

    Purchase(String developerPayload) {
        mDeveloperPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
