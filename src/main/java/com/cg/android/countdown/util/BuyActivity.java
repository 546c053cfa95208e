/*
 * Starts the purchase through CgIabUtil.initiatePurchase as soon as it is created and waits for
 * onPurchaseComplete. On success it records the widget id both in the ENABLE_WIDGET preference set
 * and in the in-memory CgUtils.enableAppWidgetIds. It then broadcasts an update for that single
 * widget to CountdownAppWidgetProvider. Activity results go to the helper first.
 */
package com.cg.android.countdown.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cg.android.countdown.iab.CgIabUtil;
import com.cg.android.countdown.iab.IabHelper;
import com.cg.android.countdown.widget.CountdownAppWidgetProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Opened by a tap on a locked expanded widget. Runs the premium purchase and, only when it
 * succeeds, unlocks that widget: its id joins ENABLE_WIDGET and the provider is asked to update it
 * with "is_called_to_unlock_large_widget", so it is not counted as a new widget. Always finishes
 * when the purchase flow ends.
 */
public class BuyActivity extends Activity implements CgIabUtil.onIabTaskCompleteListener {

    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned helper is kept for onActivityResult.
        mHelper = CgIabUtil.initiatePurchase(this, this, "cd_premium", this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the helper does not claim reach the default handling;
        // IabHelper.handleActivityResult always returns false.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPurchaseComplete(boolean status) {
        if (status) {
            // From a widget's own render the extras name it; from the provider it is the widget
            // whose size changed last.
            int widgetId = getIntent().getBooleanExtra(CgUtils.isCalledFromCountdownWidget, false)
                    ? getIntent().getIntExtra("wc_widget", 0) : CgUtils.widgetCurrent;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored set is copied before adding, because the set getStringSet returns must
            // not be modified, and changes made to it in place may not be saved.
            Set<String> enabled = new HashSet<String>(sharedPreferences.getStringSet(CgUtils.ENABLE_WIDGET, new HashSet<String>()));
            enabled.add(String.valueOf(widgetId));
            // commit writes synchronously, so the id is on disk before the broadcast goes out.
            sharedPreferences.edit().putStringSet(CgUtils.ENABLE_WIDGET, enabled).commit();
            // The in-memory list is updated too, so code in this process sees the unlock without
            // rereading preferences.
            CgUtils.enableAppWidgetIds.add(widgetId);

            Intent unlock = new Intent(this, CountdownAppWidgetProvider.class);
            unlock.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Only this one widget is asked to update.
            unlock.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            unlock.putExtra("is_called_to_unlock_large_widget", true);
            sendBroadcast(unlock);
        }
        finish();
    }
}
