/*
 * Checks how CgIabUtil records premium ownership in the default shared preferences under
 * "appPremium", both when the inventory is queried at start-up and when a purchase flow runs.
 * InAppBillingService.setPaid decides whether SKU counts as owned, and the After hook clears it so
 * ownership never carries into another test.
 */
package com.cg.android.countdown.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CgIabUtilTest {
	private static final String SKU = "cd_premium";
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Stays null until the purchase callback runs, so asserting Boolean.FALSE also proves that the
	 * callback was called.
	 */
	private Boolean completed;

	@After
	public void unpay() {
		InAppBillingService.setPaid(SKU, false);
	}

	private void purchase() {
		// initiatePurchase takes an Activity as well as a context, so a blank one is built and
		// fully set up.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CgIabUtil.initiatePurchase(activity, context, SKU, status -> completed = status);
	}

	@Test
	public void inventoryOfUnpaidUserStoresNotPremium() {
		CgIabUtil.cgInitIAB(context);

		assertTrue(prefs.contains("appPremium"));
		assertFalse(prefs.getBoolean("appPremium", true));
	}

	@Test
	public void inventoryWithOwnedPremiumStoresPremium() {
		InAppBillingService.setPaid(SKU, true);

		CgIabUtil.cgInitIAB(context);

		assertTrue(prefs.getBoolean("appPremium", false));
	}

	@Test
	public void purchaseEndingWithoutPaymentFails() {
		purchase();

		assertEquals(Boolean.FALSE, completed);
		assertFalse(prefs.getBoolean("appPremium", false));
	}

	@Test
	public void purchaseOfOwnedPremiumSetsPremium() {
		InAppBillingService.setPaid(SKU, true);

		purchase();

		assertEquals(Boolean.TRUE, completed);
		assertTrue(prefs.getBoolean("appPremium", false));
	}
}
