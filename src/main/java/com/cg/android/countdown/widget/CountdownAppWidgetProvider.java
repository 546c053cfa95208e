/*
 * Drives the countdown home-screen widgets by keeping the placed widget ids in a static list, a
 * widget count and per-widget values in the default SharedPreferences, and by starting
 * CountdownAppWidgetService with the ids to update. onReceive reads the unlock flag before
 * super.onReceive dispatches to onUpdate, so that flag decides in addAppWidgetIds whether the
 * count grows. A size change picks one of three layouts from the minimum height and the premium
 * state, and stores a code per widget. Deleting or disabling widgets stops the service and cancels
 * its shared timer.
 */
package com.cg.android.countdown.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.cg.android.countdown.CountdownActivity;
import com.cg.android.countdown.R;
import com.cg.android.countdown.util.BuyActivity;
import com.cg.android.countdown.util.CgUtils;
import com.cg.android.countdown.util.Constants;

import java.util.ArrayList;
import java.util.HashSet;

public class CountdownAppWidgetProvider extends AppWidgetProvider {
	private static final String TAG = CountdownAppWidgetProvider.class.getSimpleName();
	/**
	 * Static because the system makes a new provider for each broadcast; the instance fields below
	 * last only for one onReceive.
	 */
	private static ArrayList<Integer> currentAppWidgetIds = new ArrayList<Integer>();
	SharedPreferences sharedPreference;
	Editor editor;
	int numberOfWidgets;
	/**
	 * Set from the intent extras in onReceive before super.onReceive runs onUpdate; when true, the
	 * widget count is left unchanged.
	 */
	boolean isCalledToUnlockLargeWidget; 
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		CgUtils.showLog(TAG," Inside onUpdate of countdownappwidgetprovider");
		int N = appWidgetIds.length;
		CgUtils.showLog(TAG, "onUpdate N: " + N);
		// Stored in fields because addAppWidgetIds reads and writes through them.
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreference.edit();

		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
					context, CountdownAppWidgetProvider.class));
		}

		addAppWidgetIds(appWidgetIds);
		
		Intent active = new Intent(context, CountdownAppWidgetService.class);
		// The service gets the whole id array under the extra "array".
		active.putExtra("array", appWidgetIds);
		context.startService(active);
	}
	

	@Override
	public void onEnabled(Context context) {
		CgUtils.showLog(TAG, "Inside onEnabled of countdownappwidgetprovider");
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		CgUtils.showLog(TAG, "Inside onDeleted");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = sp.edit();
		// The stored id set is cleared and committed first, then rewritten from the list once the
		// deleted ids are taken out of it.
		e.remove("key");
		e.commit();
		removeAppWidgetIds(appWidgetIds);
		for (int widgetId : appWidgetIds) {
			// Each pass drops that widget's own key, rebuilds the set from the remaining ids and
			// cancels the service timer if there is one.
			e.remove("wc_widget" + widgetId);
			// A string set may only hold strings, so store the ids as text
			HashSet<String> widgetIdSet = new HashSet<String>();
			for (Integer currentId : currentAppWidgetIds) {
				widgetIdSet.add(String.valueOf(currentId));
			}
			e.putStringSet("key", widgetIdSet);
			if(CountdownAppWidgetService.mTimer != null) {
				CountdownAppWidgetService.mTimer.cancel();
			}
		}
		context.stopService(new Intent(context, CountdownAppWidgetService.class));
		e.commit();
		// The count is read back after the commit and stored one lower, for example 3 becomes 2,
		// once per deletion broadcast however many ids it carries.
		numberOfWidgets = PreferenceManager.getDefaultSharedPreferences(context).getInt("number_of_widgets", 0);
		e.putInt("number_of_widgets", numberOfWidgets - 1);
		e.commit();
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		CgUtils.showLog(TAG, "Inside onDisabled");
		context.stopService(new Intent(context, CountdownAppWidgetService.class));
		if(CountdownAppWidgetService.mTimer != null) {
            CountdownAppWidgetService.mTimer.cancel();
        }
        // Clearing the reference makes the null checks here and in onDeleted see no timer.
        CountdownAppWidgetService.mTimer = null;
		super.onDisabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CgUtils.showLog("onReceive", "Inside onReceive");
		// Older platforms send this resize broadcast instead of an options change, so it is turned
		// into one.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
			CgUtils.showLog("SIZE CHANGED", "SIZE CHANGED");
			handleTouchWiz(context, intent);
		}
		Bundle extras = intent.getExtras();
		if(extras != null) {
			// A missing extra reads as false; without any extras the field keeps its default
			// false.
			isCalledToUnlockLargeWidget = extras.getBoolean("is_called_to_unlock_large_widget");
		}
		
		super.onReceive(context, intent);
	}
	
	public void handleTouchWiz(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int widgetId = intent.getIntExtra("widgetId", 0);
		int spanx = intent.getIntExtra("widgetspanx", 0);
		int spany = intent.getIntExtra("widgetspany", 0);
		// All three extras must be positive; spans are scaled by 74 per cell, so spanx 4 and spany
		// 2 give a minimum width of 296 and a minimum height of 148, which counts as expanded
		// since 148 is over 100.
		if (widgetId > 0 && spanx > 0 && spany > 0) {
			Bundle newOptions = new Bundle();
			int CELL_HEIGHT = 74;
			int CELL_WIDTH = 74;
			newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
					(spany * CELL_HEIGHT));
			newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
					(spanx * CELL_WIDTH));
			onAppWidgetOptionsChanged(context, appWidgetManager, widgetId,
					newOptions);
		}
	}
	
	public static PendingIntent makeControlPendingIntent(Context context,
            String command, int appWidgetId) {
        Constants.showLog(TAG, "Pending Intent");
        Intent active = new Intent(context, CountdownAppWidgetService.class);
        active.setAction(command);
        active.putExtra("appWidgetId", appWidgetId);

        // Data must be unique to ensure that the intent filters don't cancel
        // each others' pending intents
        Uri data = Uri.withAppendedPath(Uri.parse("wcwidget://widget/id/#"
                + command + appWidgetId), String.valueOf(appWidgetId));
        active.setData(data);
        // Every widget uses request code 0, so only the data URI keeps these pending intents
        // apart.
        return (PendingIntent.getService(context, 0 /* no requestCode */,
                active, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
	
	@Override
	public void onAppWidgetOptionsChanged(Context ctxt, AppWidgetManager mgr,
			int appWidgetId, Bundle newOptions) {
		CgUtils.showLog("onAppWidgetOptionsChanged", "App Widget ID = " + appWidgetId );
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(ctxt);
		Editor editor = sharedPreference.edit();
		int minH = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		// The maximum sizes are only logged; from the resize path they are absent and read as 0.
		int maxH = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		int minW = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int maxW = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

		CgUtils.showLog(TAG, "minH = " + minH + " maxH = " + maxH);
		CgUtils.showLog(TAG, "minW = " + minW + " maxW = " + maxW);
		
		// A single key for all widgets, so the last resized widget's width wins.
		editor.putInt("appWidgetMinWidth", minW);
		RemoteViews rv = null;
		PendingIntent wPendingIntent = null;
		Intent wIntent = null;
		CgUtils.widgetCurrent = appWidgetId;
		// Above 100 the large layout is shown when the app is premium or the id is in
		// CgUtils.enableAppWidgetIds, else a layout whose click opens BuyActivity; 100 or less
		// gives the small layout.
		if (minH > 100) { // Expanded
			boolean currentWPaid = sharedPreference.getBoolean("appPremium", false);
			if(currentWPaid || CgUtils.enableAppWidgetIds.contains(appWidgetId)) {
				CgUtils.showLog(TAG, "ExpandedPre");
				wIntent = new Intent(ctxt, CountdownActivity.class);
				// Same request code and intent for every widget, so they share one pending intent.
				wPendingIntent = PendingIntent.getActivity(ctxt, 0, wIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				rv = new RemoteViews(ctxt.getPackageName(),
						R.layout.countdown_widgetprovider_layout);
				rv.setOnClickPendingIntent(R.id.widgetprovider_layout,
						wPendingIntent);	
				editor.putInt("current_widget" + appWidgetId, 13);
				editor.putBoolean("widget_image" + appWidgetId, true);
			} else {
				CgUtils.showLog(TAG, "ExpandedNo Pre");
				wIntent = new Intent(ctxt, BuyActivity.class);
				wPendingIntent = PendingIntent.getActivity(ctxt, 0, wIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				rv = new RemoteViews(ctxt.getPackageName(),
						R.layout.countdown_4x4_iab);
				rv.setOnClickPendingIntent(R.id.iabWidgetLayout,
						wPendingIntent);
				editor.putInt("current_widget" + appWidgetId, 12);
			}
		} else {
			CgUtils.showLog(TAG, "ContractedXX");
			wIntent = new Intent(ctxt, CountdownActivity.class);
			wPendingIntent = PendingIntent.getActivity(ctxt, 0, wIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			rv = new RemoteViews(ctxt.getPackageName(),
					R.layout.countdown_image_widget);
			rv.setOnClickPendingIntent(R.id.startwidgetprovider_layout,
					wPendingIntent);
			editor.putInt("current_widget" + appWidgetId, 11);
		}
		editor.commit();
		AppWidgetManager awm = AppWidgetManager.getInstance(ctxt);
		// The whole widget view is replaced by the chosen layout.
		awm.updateAppWidget(appWidgetId, rv);

	}

	private void addAppWidgetIds(int[] appWidgetIds) {
		// The count grows by one per onUpdate, not per id, unless the call came to unlock the
		// large widget.
		numberOfWidgets = sharedPreference.getInt("number_of_widgets", 0);
		if(!isCalledToUnlockLargeWidget) {
			editor.putInt("number_of_widgets", numberOfWidgets + 1);
			editor.commit();
		}
		for( int appWidgetId: appWidgetIds) {
			CgUtils.showLog("a","Inside add widget = " + appWidgetId);
			// An id already listed is not added again, so one removal drops it.
			if (!currentAppWidgetIds.contains(appWidgetId)) {
				currentAppWidgetIds.add(appWidgetId);
			}
		}
	}

	private void removeAppWidgetIds(int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			CgUtils.showLog("a", "Inside remove widget = " + appWidgetId);
			// Boxing the id calls remove(Object), which removes by value; remove(int) would take
			// the id as a list position.
			currentAppWidgetIds.remove(new Integer(appWidgetId));
		}
	}

}
