/*
 * Checks the purchase path from a home-screen widget. A countdown widget is added with the
 * CountdownAppWidgetProviderTest helpers, resized to 300 and rendered, and a tap on it opens
 * BuyActivity. Without a paid SKU the widget keeps its purchase layout and no service starts. With
 * one, premium and the widget's id go into shared preferences, and a service is queued whose run
 * redraws the widget with the countdown layout. The After hook unpays the SKU and stops the
 * widgets so that neither state reaches another test.
 */
package com.cg.android.countdown.util;

import static com.cg.android.countdown.widget.CountdownAppWidgetProviderTest.addWidget;
import static com.cg.android.countdown.widget.CountdownAppWidgetProviderTest.nextRender;
import static com.cg.android.countdown.widget.CountdownAppWidgetProviderTest.resize;
import static com.cg.android.countdown.widget.CountdownAppWidgetProviderTest.startService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingService;
import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.widget.CountdownAppWidgetProviderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager awm = AppWidgetManager.getInstance(app);
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private int id;

	/** An added widget resized to expanded shows the purchase layout. */
	@Before
	public void addLockedExpandedWidget() throws Exception {
		CountdownDb.createNewCountdown(app);
		id = addWidget(app);
		resize(app, id, 300);
		// buy taps the view that the widget manager holds for id, so a first drawing must exist.
		assertNotNull(nextRender(app, id));
	}

	/** Taps the widget and runs the BuyActivity it opens, which finishes when the purchase ends. */
	private void buy() {
		shadowOf(awm).getViewFor(id).performClick();
		assertTrue(Robolectric.buildActivity(BuyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().isFinishing());
		// Idling the main looper lets any work the purchase posted finish before the assertions
		// run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void reset() {
		InAppBillingService.setPaid("cd_premium", false);
		CountdownAppWidgetProviderTest.stopWidgets();
	}

	@Test
	public void unpaidPurchaseLeavesWidgetLocked() throws Exception {
		buy();

		assertFalse(prefs.getBoolean("appPremium", false));
		assertFalse(prefs.contains(CgUtils.ENABLE_WIDGET));
		assertNull(shadowOf(app).getNextStartedService());
		// Even unpaid, the widget is drawn again, and its root view must still be the purchase
		// layout.
		assertNotNull(nextRender(app, id));
		assertEquals(R.id.iabWidgetLayout, shadowOf(awm).getViewFor(id).getId());
	}

	@Test
	public void paidPurchaseUnlocksWidgetWhichRedrawsExpanded() throws Exception {
		InAppBillingService.setPaid("cd_premium", true);
		buy();

		assertTrue(prefs.getBoolean("appPremium", false));
		// The enabled-widget set holds ids as strings, so paying from this widget stores exactly
		// String.valueOf(id), and the widget count becomes 1.
		assertEquals(Collections.singleton(String.valueOf(id)), prefs.getStringSet(CgUtils.ENABLE_WIDGET, null));
		assertEquals(1, prefs.getInt("number_of_widgets", 0));
		// peek leaves the service intent queued for startService below; its "array" extra must
		// hold just this widget's id.
		assertArrayEquals(new int[]{id}, shadowOf(app).peekNextStartedService().getIntArrayExtra("array"));
		startService(app);
		assertNotNull(nextRender(app, id));
		// After that run, the widget shows the countdown layout in place of the purchase one.
		assertEquals(R.id.widgetprovider_layout, shadowOf(awm).getViewFor(id).getId());
	}
}
