/*
 * Runs a started service that redraws home-screen countdown widgets once a second. onStartCommand
 * gathers widget ids, either from the "array" extra through requestUpdate or from the persisted
 * "key" set. It swaps in a fresh shared Timer and gives each id a repeating task through
 * scheduleRender. Each tick posts to the main thread, where initializeAll picks the widget's
 * countdown and layout from preferences. processCountdown then fills hashTable and the instance
 * fields, and getImageSingleUnit or getImageMultipleUnit paints the bitmap that AppWidgetManager
 * shows. The render fields are reused by every widget, so renders rely on running one at a time on
 * the main thread.
 */
package com.cg.android.countdown.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.cg.android.countdown.CountdownActivity;
import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.util.BuyActivity;
import com.cg.android.countdown.util.CgUtils;
import com.cg.android.countdown.util.Constants;
import com.j256.ormlite.dao.ForeignCollection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Interval;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class CountdownAppWidgetService extends Service {

    public static final String TAG = CountdownAppWidgetService.class.getSimpleName();
    /**
     * Bound to the looper of the thread that constructs the service, which is the main thread;
     * only TimeDisplayTimerTask posts through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Period in milliseconds between two renders of the same widget, so 1000 gives one redraw per
     * second.
     */
    public static final long NOTIFY_INTERVAL = 1 * 1000;

    /**
     * Grouped integer with at least one digit: 5 prints as "5" and 1234567 as "1,234,567"; used
     * for the single-unit value and the text in sb.
     */
    public static final DecimalFormat df_single = new DecimalFormat("###,###,###,###,##0");
    /**
     * Same grouping, but the "00" tail forces at least two digits: 5 prints as "05", 0 as "00",
     * 1234 as "1,234"; used for each column of the multi-unit layout.
     */
    public static final DecimalFormat df_multiple = new DecimalFormat("###,###,###,###,#00");

    /**
     * Maps each selected unit's resource string (year, month, week, day, hour, minute, second) to
     * its count; rebuilt on every processCountdown, and its size picks the single or multi-unit
     * bitmap.
     */
    private static HashMap<String, Integer> hashTable;

    /**
     * Ids that get a repeating render; static, so it lives for the whole process and is replaced
     * from the "key" preference when the service restarts without extras.
     */
    public static ArrayList<Integer> sAppWidgetIds = new ArrayList<Integer>();
    /**
     * One timer shared by every widget's task; cancelling it stops all of them at once, which is
     * why onStartCommand and onDestroy cancel it as a whole.
     */
    public static Timer mTimer = null;

    /**
     * Both are fetched again at the start of onStartCommand and initializeAll, so requestUpdate
     * and the render methods always write through a live editor.
     */
    SharedPreferences sharedPreference;
    SharedPreferences.Editor editor;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only when started with
        // startService-style intents.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        CgUtils.showLog(TAG,"Inside Service onCreate");
    }
    /**
     * The super.onStartCommand call at the end of onStartCommand invokes this method, so this log
     * appears once per start request.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        CgUtils.showLog(TAG,"Inside Service onStart");
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CgUtils.showLog(TAG,"Inside onStartCommand");

        // Must come before requestUpdate and the ENABLE_WIDGET loop, which both write through
        // editor.
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreference.edit();

        // A start intent with extras carries the widget ids to add under "array"; requestUpdate
        // merges them into sAppWidgetIds and persists the result.
        if(intent !=null && intent.getExtras() != null) {
            requestUpdate(intent.getExtras().getIntArray("array"));
            CgUtils.showLog(TAG, "Intent not null ");
        } else {
            // With no extras, as when the system restarts a sticky service with a null intent, the
            // ids come from the "key" set that an earlier requestUpdate saved.
            sAppWidgetIds = toIds(sharedPreference.getStringSet("key", null));

            CgUtils.showLog(TAG,"return = "+sAppWidgetIds.size());
        }
        // Switch the widgets stored under ENABLE_WIDGET back to the countdown view with image
        if( sharedPreference.getStringSet(CgUtils.ENABLE_WIDGET, null) != null) {

            // Parsed into the shared list that processCountdown checks when deciding whether a
            // non-premium widget may show its image.
            CgUtils.enableAppWidgetIds = toIds(sharedPreference.getStringSet(CgUtils.ENABLE_WIDGET, null));

            if (CgUtils.enableAppWidgetIds != null) {
                CgUtils.showLog(TAG, "enableAppWidgetIds count = " + CgUtils.enableAppWidgetIds.size());
            }

            int size=CgUtils.enableAppWidgetIds.size();
            for(int i=0; i < size; i++) {
                CgUtils.showLog(TAG, "enableAppWidgetIds = " + String.valueOf(CgUtils.enableAppWidgetIds.get(i)));

                // Value 13 makes initializeAll inflate countdown_widgetprovider_layout for this
                // widget on the next tick instead of the default 11.
                editor.putInt("current_widget" + String.valueOf(CgUtils.enableAppWidgetIds.get(i)), 13);
                // Re-arms the image load; processCountdown clears this flag again after it decodes
                // a library image, so each start triggers at most one fresh decode per widget.
                editor.putBoolean("widget_image"+String.valueOf(CgUtils.enableAppWidgetIds.get(i)), true);
                // commit writes synchronously inside the loop, so each widget's two values are
                // stored before the next id is handled.
                editor.commit();
            }
        }

        // Cancels the timer currently held in mTimer before the per-widget renders below are
        // scheduled on a new one.
        if (mTimer != null) {

            // A cancelled Timer discards its tasks and can never schedule again, so a new one must
            // be created below; without the cancel, each start would add a second set of
            // one-second renders.
            mTimer.cancel();
        }
        // recreate new
        mTimer = new Timer();

        // One repeating task per id; an id listed twice would be rendered twice per second, which
        // requestUpdate avoids by skipping duplicates.
        for (int appWidgetId : sAppWidgetIds ) {
            scheduleRender(this,appWidgetId);
        }


        // The base implementation calls onStart and returns a sticky result on current targets, so
        // after the process is killed the system restarts the service with a null intent, which
        // leads to the branch that reads "key".
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The Handler created here binds to the calling thread's looper, the main thread when called
     * from onStartCommand. The Timer thread therefore only posts, and initializeAll runs on the
     * main thread, one widget after another. That ordering matters because all widgets share the
     * render fields. An exception in one render is caught, so that widget keeps its last image and
     * is tried again a second later.
     */
    public void scheduleRender(final Context context, final int appWidgetId) {

        final Handler handler = new Handler();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            initializeAll(context, appWidgetId);
                        } catch (Exception e) {
                            // skip this tick
                        }
                    }
                });
            }
        };
        // All widgets share mTimer, so cancelling it stops every render.
        mTimer.schedule(task, 0, NOTIFY_INTERVAL);

    }

    /**
     * Appends the ids not yet listed, so each widget gets one timer task, and persists the whole
     * list under "key" for restarts.
     */
    public void requestUpdate(int[] appWidgetIds) {
        CgUtils.showLog(TAG,"Inside requestUpdate");


        // List.contains compares boxed Integers by value: with [5] stored and [5, 7] passed in,
        // only 7 is appended, giving [5, 7].
        for(int appWidgetId : appWidgetIds) {
            if (!sAppWidgetIds.contains(appWidgetId)) {
                sAppWidgetIds.add(appWidgetId);
            }
        }

        // A string set may only hold strings, so store the ids as text
        HashSet<String> widgetIdSet = new HashSet<String>();
        for (Integer appWidgetId : sAppWidgetIds) {
            widgetIdSet.add(String.valueOf(appWidgetId));
        }
        // putStringSet replaces the whole stored set, so "key" always mirrors the current
        // sAppWidgetIds after this commit.
        editor.putStringSet("key", widgetIdSet);
        editor.commit();


    }

    /**
     * The ids kept in a preference set, as text; a "key" set written by an older requestUpdate
     * holds them as numbers.
     */
    private static ArrayList<Integer> toIds(Collection<?> ids) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (Object id : ids) {
            // Each element is turned to text and parsed back, so both "42" and the Integer 42
            // become 42; a non-numeric entry throws NumberFormatException.
            list.add(Integer.valueOf(String.valueOf(id)));
        }
        return list;
    }

    public void onDestroy() {
        CgUtils.showLog(TAG,"Inside Service onDestroy");
        // The renders stop with the service; the next onStartCommand schedules them again.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Background color, font color and font index copied from the entity at the start of each
     * processCountdown.
     */
    int intClrBack;
    int intClrFont;
    int intFontFamily;
    /**
     * Collects a plain-text form of the countdown, such as value, unit words and phrase; a new
     * builder is made on every render, so text never carries over between widgets.
     */
    StringBuilder sb;
    /**
     * Value, unit word and phrase for the single-unit bitmap; the update* methods and the
     * heartbeat block overwrite them each render.
     */
    public String strUnitValue, strPhrase;
    public String strUnitType;
    /**
     * Parallel lists feeding getImageMultipleUnit: entry i of unitVal is drawn above entry i of
     * unitType. Both are cleared at the end of processCountdown so the next widget starts empty.
     */
    public ArrayList<String> unitVal = new ArrayList<String>();
    public ArrayList<String> unitType = new ArrayList<String>();
    int unitValLen, unitTypLen;
    Typeface typefaceImg;
    /**
     * Bitmap size in pixels computed by the image methods; defaultWidth is read from a resource
     * and acts as the floor for the width.
     */
    int widgetWidth, widgetHeight, defaultWidth;

    /**
     * Resolves which countdown and which layout this widget shows, builds the matching RemoteViews
     * with its click intent, has processCountdown paint it, and pushes it to the launcher.
     * Preferences tie the pieces together: "wc_widget"+id holds the countdown id and
     * "current_widget"+id holds the layout choice.
     */
    public void initializeAll(Context context, int appWidgetId) {

        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreference.edit();

        RemoteViews rv = null;

        CountdownEntity countdownEntity = CgUtils.getCurrentCountdown(context);
        PendingIntent configPendingIntent = null;
        int widgetCountdownId = 0;
        CountdownEntity widgetCountdownEntity = null;

        // Zero means this widget is not yet tied to a countdown.
        widgetCountdownId = sharedPreference.getInt("wc_widget" + appWidgetId, 0);

        if (widgetCountdownId == 0) {
            // The first render binds the widget to the current countdown and stores its id, so
            // later ticks keep showing the same countdown even if the current one changes.
            editor.putInt("wc_widget" + appWidgetId, countdownEntity.getId());
            editor.commit();

            // Reads back the id just committed, which equals countdownEntity.getId().
            widgetCountdownEntity = CountdownDb.getCountdownById(context, sharedPreference.getInt("wc_widget" + appWidgetId, 0));
        } else {
            widgetCountdownEntity = CountdownDb.getCountdownById(context, widgetCountdownId);

        }

        // When the stored id no longer resolves to a row, the widget falls back to the current
        // countdown for this tick without rewriting the stored id.
        if (widgetCountdownEntity == null) {
            widgetCountdownEntity = CgUtils.getCurrentCountdown(context);
        }

        int current_widget = -1;

        // Defaults to 11 for widgets with no stored choice; 12 shows the purchase layout and 13
        // the countdown layout with image. Any other value leaves rv null.
        current_widget = sharedPreference.getInt("current_widget" + appWidgetId, 11);

        // Both URIs embed the widget id. PendingIntents made with the same request code 0 are told
        // apart by their intent data, so without this every widget would share one PendingIntent
        // and FLAG_UPDATE_CURRENT would overwrite the extras of the others.
        Uri uriValue = Uri.parse("cdwidget4x1://widget/id/#"+appWidgetId);
        Uri uriWidget =  Uri.withAppendedPath(uriValue, String.valueOf(appWidgetId));

        switch (current_widget) {

            case 11:

                Intent intent = null;

                // When user clicks on widget, open the countdown screen
                intent = new Intent(getApplicationContext(), CountdownActivity.class);
                intent.putExtra("wc_widget", appWidgetId);
                // Passes the countdown's order, cast to int, so the activity can open at that
                // countdown.
                intent.putExtra("current_position", (int) widgetCountdownEntity.getCountdownOrder());

                intent.setData(uriWidget);
                // FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent on every
                // tick; FLAG_IMMUTABLE stops the launcher from altering the intent.
                configPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                rv = new RemoteViews(context.getPackageName(), R.layout.countdown_image_widget);

                rv.setOnClickPendingIntent(R.id.countdown_widget_image, configPendingIntent);



                break;

            case 12:

                // Create an Intent to launch the buy screen
                intent = new Intent(getApplicationContext(),
                        BuyActivity.class);
                intent.putExtra("wc_widget", appWidgetId);
                // Marks the launch as coming from the countdown widget so BuyActivity can tell
                // this entry point apart from the others.
                intent.putExtra(CgUtils.isCalledFromCountdownWidget, true);
                intent.setData(uriWidget);
                configPendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                rv = new RemoteViews(context.getPackageName(), R.layout.countdown_4x4_iab);

                rv.setOnClickPendingIntent(R.id.iabWidgetLayout, configPendingIntent);
                break;


            case 13:

                intent = new Intent(getApplicationContext(), CountdownActivity.class);


                // When user clicks on the widget go to countdown activity
                intent.putExtra("wc_widget", appWidgetId);

                intent.putExtra("current_position", (int) widgetCountdownEntity.getCountdownOrder());

                intent.setData(uriWidget);
                configPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                rv = new RemoteViews(context.getPackageName(), R.layout.countdown_widgetprovider_layout);

                rv.setOnClickPendingIntent(R.id.widgetprovider_layout, configPendingIntent);
                break;

            default:
                break;

        }

        // Fills the layout chosen above with colors, optional image and the drawn countdown
        // bitmap.
        processCountdown(context, rv, widgetCountdownEntity, appWidgetId);

        // Update the view with intent
        AppWidgetManager manager = AppWidgetManager
                .getInstance(context);
        // Replaces the widget's whole view tree with rv each second, so anything not set on this
        // rv is gone from the widget.
        manager.updateAppWidget(appWidgetId, rv);
    }

    // Renders the countdown of the given entity into the widget views
    public void processCountdown(Context mContext, RemoteViews rv,
                                 CountdownEntity mCountdownEntity, int appWidgetId) {

        // Prefix chosen below: "until" while the date is ahead, "since" once it has passed,
        // followed by the entity's phrase.
        String phrase = null;

        // Countdown date of the entity
        Calendar countdownDate = Calendar.getInstance();
        // Both calendars use the device's default time zone, so the comparisons below and the
        // LocalDateTime values that follow are in local time.
        countdownDate.setTimeInMillis(mCountdownEntity.getCountdownDate());

        // Get current time
        Calendar currentDate = Calendar.getInstance();

        //To check whether widget is counting down or since
        if (countdownDate.after(currentDate)) {
            // Future
            phrase = mContext.getResources().getString(R.string.until_space)+mCountdownEntity.getPhrase();
        } else {
            // Past
            phrase = mContext.getResources().getString(R.string.since_space)+mCountdownEntity.getPhrase();
        }

        // Units (year, month, etc.) chosen in the settings
        List<String> selectedUnitsFromSettings = CgUtils.getSelectedUnitFromSettings(mContext, mCountdownEntity);

        // Converts the calendar fields, not the instant, so the unit calculator counts in local
        // wall-clock time.
        LocalDateTime currentDateTime = LocalDateTime.fromCalendarFields(currentDate);
        LocalDateTime futureDateTime = LocalDateTime.fromCalendarFields(countdownDate);

        Interval interval;

        int yearcount = 0;

        // For a plain countdown the calculator always gets the earlier time first, whether the
        // date is ahead or past, so the counts stay non-negative. A Joda Interval also rejects an
        // end before its start, which is why the two branches swap their arguments.
        if (mCountdownEntity.isTypeCountdown()) {
            if (countdownDate.after(currentDate)) {

                interval = new Interval(currentDate.getTimeInMillis(), countdownDate.getTimeInMillis());
                if (hashTable != null) {
                    //To clear previous HashTable
                    hashTable.clear();
                }
                // Get hash table for the selected units from settings.
                hashTable = CgUtils.getDateBasedOnUnitCalculator(mContext, currentDateTime, futureDateTime, selectedUnitsFromSettings);
            } else {
                // Past
                interval = new Interval(countdownDate.getTimeInMillis(), currentDate.getTimeInMillis());

                if (hashTable != null) {
                    //To clear previous HashTable
                    hashTable.clear();
                }
                // Get hash table for the selected units from settings.
                hashTable = CgUtils.getDateBasedOnUnitCalculator(mContext, futureDateTime, currentDateTime, selectedUnitsFromSettings);
            }
        } else {
            // Anniversary mode works on a clone so countdownDate stays untouched. It steps a year
            // at a time until the date is no longer in the past; yearcount is the number of steps
            // and cal ends at the next anniversary. For an event 2 years 3 months ago, three steps
            // give yearcount 3 and cal 9 months ahead.
            Calendar cal = (Calendar) countdownDate.clone();

            while (cal.before(currentDate)) {
                yearcount++;
                cal.add(Calendar.YEAR, 1);
            }
            // A date still ahead of now gives yearcount 0. The code then forces anniversary 1 and
            // moves cal one year past the date, so an event 2 months ahead is counted to 14 months
            // ahead.
            if (yearcount == 0) {
                // Count at least up to the first anniversary
                yearcount++;
                cal.add(Calendar.YEAR, 1);
            }
            LocalDateTime anniversaryDate = LocalDateTime.fromCalendarFields(cal);
            if (hashTable != null) {
                hashTable.clear();
            }
            // Counts from now to the coming anniversary; interval spans the same range for the
            // heartbeat count.
            hashTable = CgUtils.getDateBasedOnUnitCalculator(mContext, currentDateTime, anniversaryDate, selectedUnitsFromSettings);
            interval = new Interval(currentDate.getTimeInMillis(), cal.getTimeInMillis());
        }

        // Get the image from widget
        ForeignCollection<ImageEntity> listImageEntities = mCountdownEntity.getImages();

        // Show the image only for premium or enabled widgets
         if (sharedPreference.getBoolean("widget_image" + appWidgetId, true) &&(sharedPreference.getBoolean("appPremium", false) || (CgUtils.enableAppWidgetIds.contains(appWidgetId))) && listImageEntities != null) {

            // Only images marked default are applied; if several are marked, the last one in the
            // collection wins.
            for (ImageEntity image : listImageEntities) {
                if (image.isDefault()) {
                    if (image.getImageType() == ImageEntity.IMAGE_TYPE_RESOURCE) {
                        // Set the default image on the widget
                        rv.setImageViewResource(R.id.widget_image, mContext.getResources().
                                getIdentifier(image.getImageUri(),
                                        "drawable", getApplicationContext().getPackageName()));

                    } else if (ImageEntity.IMAGE_TYPE_LIBRARY == image.getImageType()) {

                        if (image.getImageUri() != null) {
                            // A library image is decoded from its URI, scaled to the screen's
                            // width and height.
                            Bitmap bitmap = Constants.setImage(mContext,Uri.parse(image.getImageUri()),CgUtils.getScreenResolutionWidth(this),CgUtils.getScreenResolutionHeight(this));

                            rv.setImageViewBitmap(R.id.widget_image, bitmap);
                            // Clearing the flag makes later ticks skip this decode until
                            // onStartCommand sets it true again; resource images do not clear it
                            // and are set on every tick.
                            editor.putBoolean("widget_image" + appWidgetId, false);
                            editor.commit();
                        }
                    }
                }
            }
        }

        // These copies are passed to the bitmap methods below.
        intClrBack = mCountdownEntity.getBackgroundColor();
        intClrFont = mCountdownEntity.getFontColor();
        intFontFamily = mCountdownEntity.getFontFamily();
        sb = new StringBuilder();

        // The number of units selected in settings; 1 or fewer selects the single-unit bitmap,
        // more selects the multi-unit one, and each update method gets it to know which fields to
        // fill.
        int hashMapSize = hashTable.size();

        Resources res = mContext.getResources(); //resource handle

        // get the values from hashMap using key and assigning it to string value.
        if (hashTable.containsKey(mContext.getResources().getString(R.string.stringYear))) {
            updateYears(hashMapSize, mContext, rv);
        }
        if (hashTable.containsKey(mContext.getResources().getString(R.string.stringMonth))) {
            updateMonths(hashMapSize, mContext, rv);
        }
        if (hashTable.containsKey(mContext.getResources().getString(R.string.stringWeek))) {
            updateWeeks(hashMapSize, mContext, rv);
        }
        if (hashTable.containsKey(mContext.getResources().getString(R.string.stringDay))) {
            updateDays(hashMapSize, mContext, rv);
        }
        if (hashTable.containsKey(mContext.getResources().getString(R.string.stringHour))) {
            updateHours(hashMapSize, mContext, rv);
        }
        if (hashTable.containsKey(mContext.getResources().getString(R.string.stringMinute))) {
            updateMinutes(hashMapSize, mContext, rv);
        }
        if (hashTable.containsKey(mContext.getResources().getString(R.string.stringSecond))) {
            updateSeconds(hashMapSize, mContext, rv);
        }

        // Heartbeats are computed as bpm × elapsed seconds / 60, in long so the product cannot
        // overflow int: 72 bpm over 3600 s gives 4320. This overwrites strUnitValue and
        // strUnitType, so in single-unit mode the bitmap shows the beat count instead of the unit
        // value.
        if (mCountdownEntity.isHeartBeat()) {
            // Get the Period between the two dates based on Seconds - seconds between the dates
            Period period = interval.toPeriod(PeriodType.seconds());
            strUnitValue = df_single.format((long) mCountdownEntity.getHeartBpm() * period.getSeconds() / 60L);

            // Both branches pick the same string, so the count does not change the unit word here.
            if ((long) mCountdownEntity.getHeartBpm() * period.getSeconds() / 60L <= 1L) {
                strUnitType = mContext.getResources().getString(R.string.stringHeartbeat);
            } else {
                strUnitType = mContext.getResources().getString(R.string.stringHeartbeat);

            }

           sb.append(df_single.format((long) mCountdownEntity.getHeartBpm() * period.getSeconds() / 60L) + mContext.getResources().getString(R.string.stringheartbeats_space));
        }

        // Build the phrase; anniversaries get the ordinal (1st, 2nd, ...)
        if (mCountdownEntity.isTypeCountdown()) {
            strPhrase = phrase;
            sb.append(phrase);
        } else {
            // This is for Anniversary
            strPhrase = phrase + " " + yearcount + CgUtils.getOrdinalFor(yearcount) + mContext.getResources().getString(R.string.stringanniversary);
            sb.append(phrase + " " + yearcount + CgUtils.getOrdinalFor(yearcount) + mContext.getResources().getString(R.string.stringanniversary));
        }



        // Calls setBackgroundColor on the layout by reflection, because RemoteViews cannot hold a
        // drawable.
        rv.setInt(R.id.startwidgetprovider_image_layout,"setBackgroundColor",mCountdownEntity.getBackgroundColor());

        // Shows the image view that receives the drawn countdown bitmap below.
        rv.setViewVisibility(R.id.countdown_widget_image, View.VISIBLE);

        // Must be read before the bitmap methods, which use it both as the preference default and
        // as the minimum width.
        defaultWidth = res.getInteger(R.integer.widget_width);

        // With hashMapSize 1 the bitmap uses strUnitValue and strUnitType; otherwise it uses the
        // lists. A multi-unit render can still end up with fewer columns, because updateYears
        // drops a zero year count.
        if (hashMapSize <= 1) {

            rv.setImageViewBitmap(R.id.countdown_widget_image, getImageSingleUnit(mContext, strUnitValue, strUnitType, strPhrase, intClrBack, intClrFont, intFontFamily));
        } else {
            rv.setImageViewBitmap(R.id.countdown_widget_image, getImageMultipleUnit(mContext, unitVal, unitType, strPhrase, intClrBack, intClrFont, intFontFamily));

        }

        // The lists are instance fields shared by all widgets, so leaving entries here would add
        // stale columns to the next widget's render.
        unitType.clear();
        unitVal.clear();

    }

    /**
     * In single mode this sets the value text and picks the singular word for 0 or 1 and the
     * plural above that. In multi mode a count of 0 adds no column, so 0 years 5 months shows only
     * the month column; the other units keep their zero columns.
     */
    private void updateYears(int selSize, Context mContext, RemoteViews rv) {

        if (selSize == 1) {
            strUnitValue = df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringYear)));

            if (hashTable.get(mContext.getResources().getString(R.string.stringYear)) <= 1)
                strUnitType = mContext.getResources().getString(R.string.year);
            else
                strUnitType = mContext.getResources().getString(R.string.years);
        } else {

            int iYear = hashTable.get(mContext.getResources().getString(R.string.stringYear));
            if (iYear != 0) {
                unitVal.add(df_multiple.format(hashTable.get(mContext.getResources().getString(R.string.stringYear))));
                if (iYear <= 1) {
                    unitType.add(mContext.getResources().getString(R.string.year));
                } else {
                    unitType.add(mContext.getResources().getString(R.string.years));
                }
            }

        }
        // The year count is always added to the text in sb, even when the column was skipped.
        sb.append(df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringYear))) + mContext.getResources().getString(R.string.space_year_space));
        // Asks the runtime to collect garbage; the runtime may ignore the request.
        System.gc();

    }

    /**
     * Same rules as years, except that a zero count still adds a column: 0 months is drawn as "00"
     * under the singular word.
     */
    private void updateMonths(int selSize, Context mContext, RemoteViews rv) {
        if (selSize == 1) {
            strUnitValue = df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringMonth)));
            if (hashTable.get(mContext.getResources().getString(R.string.stringMonth)) <= 1)
                strUnitType = mContext.getResources().getString(R.string.month);
            else
                strUnitType = mContext.getResources().getString(R.string.months);
        } else {

            unitVal.add(df_multiple.format(hashTable.get(mContext.getResources().getString(R.string.stringMonth))));
            int iMonth = hashTable.get(mContext.getResources().getString(R.string.stringMonth));
            if (iMonth <= 1) {
                unitType.add(mContext.getResources().getString(R.string.month));
            } else {
                unitType.add(mContext.getResources().getString(R.string.months));
            }

        }
        sb.append(df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringMonth))) + mContext.getResources().getString(R.string.space_months_space));
    }

    /**
     * Days follow the month rules: a zero count keeps its column and 0 or 1 takes the singular
     * word.
     */
    private void updateDays(int selSize, Context mContext, RemoteViews rv) {

        if ((selSize == 1)) {
            strUnitValue = df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringDay)));

            if (hashTable.get(mContext.getResources().getString(R.string.stringDay)) <= 1)
                strUnitType = mContext.getResources().getString(R.string.day);
            else
                strUnitType = mContext.getResources().getString(R.string.days);
        } else {

            unitVal.add(df_multiple.format(hashTable.get(mContext.getResources().getString(R.string.stringDay))));
            int iDays = hashTable.get(mContext.getResources().getString(R.string.stringDay));
            if (iDays <= 1) {
                unitType.add(mContext.getResources().getString(R.string.day));
            } else {
                unitType.add(mContext.getResources().getString(R.string.days));
            }

        }
        sb.append(df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringDay))) + mContext.getResources().getString(R.string.space_days_space));
    }

    /**
     * Weeks follow the same rules as days; the calculator decides how days are split into weeks
     * when both are selected.
     */
    private void updateWeeks(int selSize, Context mContext, RemoteViews rv) {
            if ((selSize == 1)) {

            strUnitValue = df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringWeek)));
            if (hashTable.get(mContext.getResources().getString(R.string.stringWeek)) <= 1) {
                strUnitType = mContext.getResources().getString(R.string.week);
            } else {
                strUnitType = mContext.getResources().getString(R.string.weeks);
            }
        } else {
            unitVal.add(df_multiple.format(hashTable.get(mContext.getResources().getString(R.string.stringWeek))));
            int iWeek = hashTable.get(mContext.getResources().getString(R.string.stringWeek));
            if (iWeek <= 1) {
                unitType.add(mContext.getResources().getString(R.string.week));
            } else {
                unitType.add(mContext.getResources().getString(R.string.weeks));
            }

        }
        sb.append(df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringWeek))) + mContext.getResources().getString(R.string.space_weeks_space));
    }

    /**
     * Hours follow the same pattern, with "hour" for 0 or 1 and "hours" above that.
     */
    private void updateHours(int selSize, Context mContext, RemoteViews rv) {

        if ((selSize == 1)) {
            strUnitValue = df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringHour)));

            if (hashTable.get(mContext.getResources().getString(R.string.stringHour)) <= 1)
                strUnitType = mContext.getResources().getString(R.string.hour);
            else
                strUnitType = mContext.getResources().getString(R.string.hours);

        } else {

            unitVal.add(df_multiple.format(hashTable.get(mContext.getResources().getString(R.string.stringHour))));
            int iHour = hashTable.get(mContext.getResources().getString(R.string.stringHour));
            if (iHour <= 1) {
                unitType.add(mContext.getResources().getString(R.string.hour));
            } else {
                unitType.add(mContext.getResources().getString(R.string.hours));
            }
        }
        sb.append(df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringHour))) + mContext.getResources().getString(R.string.hours_spcae));
    }

    /**
     * Minutes follow the same pattern, but the unit words come from the short min and mins
     * strings.
     */
    private void updateMinutes(int selSize, Context mContext, RemoteViews rv) {
        if ((selSize == 1)) {
            strUnitValue = df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringMinute)));

            if (hashTable.get(mContext.getResources().getString(R.string.stringMinute)) <= 1)

                strUnitType = mContext.getResources().getString(R.string.stringmin);
            else

                strUnitType = mContext.getResources().getString(R.string.stringmins);
        } else {
            unitVal.add(df_multiple.format(hashTable.get(mContext.getResources().getString(R.string.stringMinute))));
            int iMin = hashTable.get(mContext.getResources().getString(R.string.stringMinute));
            if (iMin <= 1) {
                unitType.add(mContext.getResources().getString(R.string.stringmin));
            } else {
                unitType.add(mContext.getResources().getString(R.string.stringmins));
            }

        }
        sb.append(df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringMinute))) + mContext.getResources().getString(R.string.space_months_space));
    }

    /**
     * Single mode uses the "no_space" second strings, while multi-mode columns use the plain sec
     * and secs strings, so the two layouts can space the unit word differently.
     */
    private void updateSeconds(int selSize, Context mContext, RemoteViews rv) {

        if (selSize == 1) {
            strUnitValue = df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringSecond)));
            if (hashTable.get(mContext.getResources().getString(R.string.stringSecond)) <= 1)
                strUnitType = mContext.getResources().getString(R.string.stringsec_no_space);
            else
                strUnitType = mContext.getResources().getString(R.string.stringsecs_no_space);

        } else {

            unitVal.add(df_multiple.format(hashTable.get(mContext.getResources().getString(R.string.stringSecond))));
            int iSec = hashTable.get(mContext.getResources().getString(R.string.stringSecond));
            if (iSec <= 1) {
                unitType.add(mContext.getResources().getString(R.string.stringsec));
            } else {
                unitType.add(mContext.getResources().getString(R.string.stringsecs));
            }

        }

        sb.append(df_single.format(hashTable.get(mContext.getResources().getString(R.string.stringSecond))) + mContext.getResources().getString(R.string.stringseconds_spcae));

    }

    /**
     * Packs the four 0–255 channels into one ARGB int: a=255, r=255, g=0, b=0 gives opaque red,
     * 0xFFFF0000.
     */
    public void setFontColors(RemoteViews rv, int a, int r, int g, int b) {
        setFontColor(rv, Color.argb(a, r, g, b));
    }

    /**
     * Applies one color to every label and value text view plus the phrase; each id must exist in
     * the layout rv was inflated from, or the launcher fails to apply the views.
     */
    private void setFontColor(RemoteViews rv, int color) {
        rv.setTextColor(R.id.countdownYear, color);
        rv.setTextColor(R.id.countdownYearValue, color);

        rv.setTextColor(R.id.countdownSecond, color);
        rv.setTextColor(R.id.countdownSecValue, color);

        rv.setTextColor(R.id.countdownMonth, color);
        rv.setTextColor(R.id.countdownMonthValue, color);

        rv.setTextColor(R.id.countdownWeek, color);
        rv.setTextColor(R.id.countdownWeekValue, color);

        rv.setTextColor(R.id.countdownDay, color);
        rv.setTextColor(R.id.countdownDayValue, color);

        rv.setTextColor(R.id.countdownHour, color);
        rv.setTextColor(R.id.countdownHourValue, color);

        rv.setTextColor(R.id.countdownMin, color);
        rv.setTextColor(R.id.countdownMinValue, color);

        rv.setTextColor(R.id.phraseValue, color);

        //For Single Row in 4x1 Widget
        rv.setTextColor(R.id.countdownSingleUnit, color);
        rv.setTextColor(R.id.countdownSingleUnitValue, color);
    }

    /**
     * From API level JELLY_BEAN on, setTextViewTextSize takes a TypedValue unit in dimensionID.
     * Older devices fall back to calling TextView.setTextSize(float) by reflection; that treats
     * size as sp and ignores dimensionID.
     */
    private void setUnitValueFontSize(RemoteViews rv, int dimensionID, float size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Jelly Bean
            rv.setTextViewTextSize(R.id.countdownYearValue, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownSecValue, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownMonthValue, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownWeekValue, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownDayValue, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownHourValue, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownMinValue, dimensionID, size);

            //For Single Row in 4x1 widget
            rv.setTextViewTextSize(R.id.countdownSingleUnitValue, dimensionID, size);
        } else {
            // Before Jelly Bean
            rv.setFloat(R.id.countdownYearValue, "setTextSize", size);

            rv.setFloat(R.id.countdownSecValue, "setTextSize", size);

            rv.setFloat(R.id.countdownMonthValue, "setTextSize", size);

            rv.setFloat(R.id.countdownWeekValue, "setTextSize", size);

            rv.setFloat(R.id.countdownDayValue, "setTextSize", size);

            rv.setFloat(R.id.countdownHourValue, "setTextSize", size);

            rv.setFloat(R.id.countdownMinValue, "setTextSize", size);

            //For Single Row in 4x1 widget
            rv.setFloat(R.id.countdownSingleUnitValue, "setTextSize", size);
        }
    }

    /**
     * Same version split as setUnitValueFontSize, applied to the unit-name views instead of the
     * value views.
     */
    private void setUnitFontSize(RemoteViews rv, int dimensionID, float size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Jelly Bean
            rv.setTextViewTextSize(R.id.countdownYear, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownSecond, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownMonth, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownWeek, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownDay, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownHour, dimensionID, size);

            rv.setTextViewTextSize(R.id.countdownMin, dimensionID, size);

            //For Single Row in 4x1 Widget
            rv.setTextViewTextSize(R.id.countdownSingleUnit, dimensionID, size);
        } else {
            // Before Jelly Bean
            rv.setFloat(R.id.countdownYear, "setTextSize", size);

            rv.setFloat(R.id.countdownSecond, "setTextSize", size);

            rv.setFloat(R.id.countdownMonth, "setTextSize", size);

            rv.setFloat(R.id.countdownWeek, "setTextSize", size);

            rv.setFloat(R.id.countdownDay, "setTextSize", size);

            rv.setFloat(R.id.countdownHour, "setTextSize", size);

            rv.setFloat(R.id.countdownMin, "setTextSize", size);

            //For Single Row in 4x1 Widget
            rv.setFloat(R.id.countdownSingleUnit, "setTextSize", size);
        }
    }

    /**
     * Same version split for the phrase view alone.
     */
    private void setPhraseFontSize(RemoteViews rv, int dimensionID, float size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Jelly Bean
            rv.setTextViewTextSize(R.id.phraseValue, dimensionID, size);
        } else {
            // Before Jelly Bean
            rv.setFloat(R.id.phraseValue, "setTextSize", size);

        }

    }

    /**
     * Paints one large value, its unit word to the right and the phrase below, onto a transparent
     * bitmap. The canvas is never filled, so the background color set on the layout shows through.
     */
    public Bitmap getImageSingleUnit(Context context, String widgetUnitValue, String widgetUnit, String widgetPhrase, int backColor, int fontColor, int fontFamily) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The stored minimum width is in dp and is converted to px. The default, defaultWidth,
        // goes through the same conversion, and the result is then floored at defaultWidth.
        widgetWidth = sharedPreference.getInt("appWidgetMinWidth",defaultWidth);
        widgetWidth = CgUtils.dpToPx(widgetWidth, context);
        if (widgetWidth < defaultWidth) {
            widgetWidth = defaultWidth;
        }
        Resources res = context.getResources();
        widgetHeight = res.getInteger(R.integer.widget_height);
        // ARGB_4444 keeps 4 bits per channel, which halves the memory of ARGB_8888 at the cost of
        // color depth.
        Bitmap myBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);

        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();

        // getTypefacePath maps the entity's font index to an asset file name; createFromAsset
        // throws if that file is not in the assets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), getTypefacePath(fontFamily));

        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(typeface);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fontColor);

        unitValLen = widgetUnitValue.length();
        float textFrontSizeLeft;
        float textFrontSizeRight ;
        float textFontPhrase;

        // Screens at 400 dpi or less take the _Ppi dimensions; denser screens take the plain ones.
        // The same test picks each of the three sizes.
        if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
            textFrontSizeLeft = res.getDimensionPixelSize(R.dimen.widget_text_large_single_unit_Ppi);
        } else {
            textFrontSizeLeft = res.getDimensionPixelSize(R.dimen.widget_text_large_single_unit);

        }
        if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
            textFrontSizeRight = res.getDimensionPixelSize(R.dimen.widget_text_small_single_unit_Ppi);
        } else {
            textFrontSizeRight = res.getDimensionPixelSize(R.dimen.widget_text_small_single_unit);
        }

       if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
            textFontPhrase = res.getDimensionPixelSize(R.dimen.widget_text_medium_Ppi);
        } else {
            textFontPhrase = res.getDimensionPixelSize(R.dimen.widget_text_medium);
        }

        //SET THE FONT SIZE FOR UNIT VALUE
        paint.setTextSize(textFrontSizeLeft);
        Rect boundsUnitVal = new Rect();
        paint.getTextBounds(widgetUnitValue, 0, widgetUnitValue.length(), boundsUnitVal);
        int bwUnitVal = boundsUnitVal.width();

        //SET THE FONT SIZE FOR UNIT TYPE
        paint.setTextSize(textFrontSizeRight);
        Rect boundsUnitType = new Rect();
        paint.getTextBounds(widgetUnit, 0, widgetUnit.length(), boundsUnitType);
        int bwUnitType = boundsUnitType.width();

        //SET THE FONT SIZE FOR UNIT VALUE TO CALCULATE THE WIDTH
        paint.setTextSize(textFrontSizeLeft);
        // Centers the value and unit word as a pair using integer math: width 800, value 300, unit
        // 200 gives x 150. The 15sp gap added below is not part of this centering.
        float unitStartPos = ( ((widgetWidth-(bwUnitVal+bwUnitType))/2) );


        //DRAW THE UNIT VALUE ON CANVAS
        int yPos = context.getResources().getInteger(R.integer.widget_multi_unit_draw_y);
        // The value sits on 1.25 times the multi-unit y resource, truncated to int, lower than the
        // unit word's baseline.
        myCanvas.drawText(widgetUnitValue, unitStartPos, (int) (yPos * 1.25), paint);

        //DRAW THE UNIT TYPE ON CANVAS
        paint.setTextSize(textFrontSizeRight);
        // The unit word starts at the value's right edge plus a 15sp gap, converted to pixels.
        float unitTypeXPos = bwUnitVal + unitStartPos + (int) CgUtils.spToPx(context, 15);
        int unitTypeYPos = context.getResources().getInteger(R.integer.widget_single_unit_draw_y);
        myCanvas.drawText(widgetUnit, unitTypeXPos, unitTypeYPos, paint);

        paint.setTextSize(textFontPhrase);

        Rect boundsPhrase = new Rect();
        paint.getTextBounds(widgetPhrase, 0, widgetPhrase.length(), boundsPhrase);
        int bwPhrase = boundsPhrase.width();
        // Centered start for the phrase when it fits.
        float phraseStartPos = ( (widgetWidth-bwPhrase)/2 );


        TextPaint phrasePaint = new TextPaint();
        phrasePaint.setStyle(Paint.Style.FILL);
        phrasePaint.setAntiAlias(true);
        phrasePaint.setLinearText(true);
        phrasePaint.setTextSize(textFontPhrase);
        // The phrase is cut with an end ellipsis to fit 60 px less than the bitmap width.
        int ellipsizeWidth = widgetWidth - 60;
        CharSequence truncatedPhrase = TextUtils.ellipsize(widgetPhrase, phrasePaint, ellipsizeWidth, TextUtils.TruncateAt.END);

        // A phrase wider than the limit starts at a fixed x of 50 instead of the centered x, which
        // would be negative or too far left: width 800 gives a limit of 740, so a 900 px phrase is
        // truncated and drawn from 50.
        if(bwPhrase>ellipsizeWidth){
            phraseStartPos=50;
        }

        // Drawn with paint, so it uses the chosen typeface and the phrase size set above.
        myCanvas.drawText(truncatedPhrase.toString(), phraseStartPos, (int) (res.getInteger(R.integer.widget_single_phrase_draw_y)*1.10), paint);

        return myBitmap;
    }

    /**
     * Paints the units as columns, each value above its centered unit word, with the phrase
     * underneath. Text grows as the column count drops: small sizes by default; large values and a
     * medium phrase for 7 columns or fewer; 10% more for 3 or fewer; another 10% for exactly 2.
     * For example, 40 becomes 44 and then 48.4.
     */
    public Bitmap getImageMultipleUnit(Context context, List<String> widgetUnitValue, List<String> widgetUnitType, String widgetPhrase, int backColor, int fontColor, int fontFamily) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widgetWidth = sharedPreference.getInt("appWidgetMinWidth",defaultWidth);
        widgetWidth = CgUtils.dpToPx(widgetWidth, context);
        // Never draw narrower than the default widget width
        if (widgetWidth < defaultWidth) {
            widgetWidth = defaultWidth;
        }
        Resources res = context.getResources();
        // Height of the widget
        widgetHeight = context.getResources().getInteger(R.integer.widget_height);

        Bitmap myBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);

        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), getTypefacePath(fontFamily));

        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(typeface);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fontColor);

        float textFrontSizeLeft;
        float textFrontSizeRight;
        float textFontPhrase;

        if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
            textFrontSizeLeft = res.getDimensionPixelSize(R.dimen.widget_text_small_Ppi);
        } else {
            textFrontSizeLeft = res.getDimensionPixelSize(R.dimen.widget_text_small);
        }
        if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
            textFrontSizeRight = res.getDimensionPixelSize(R.dimen.widget_text_small_Ppi);
        } else {
            textFrontSizeRight = res.getDimensionPixelSize(R.dimen.widget_text_small);
        }

        if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
            textFontPhrase = res.getDimensionPixelSize(R.dimen.widget_text_small_Ppi);
        } else {
            textFontPhrase = res.getDimensionPixelSize(R.dimen.widget_text_small);
        }

        //SET THE FONT SIZE FOR UNIT VALUE
        if (widgetUnitValue.size() <= 7) {
            if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
                textFrontSizeLeft = res.getDimensionPixelSize(R.dimen.widget_text_large_Ppi);
            } else {
                textFrontSizeLeft = res.getDimensionPixelSize(R.dimen.widget_text_large);
            }
            if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
                textFrontSizeRight = res.getDimensionPixelSize(R.dimen.widget_text_small_Ppi);
            } else {
                textFrontSizeRight = res.getDimensionPixelSize(R.dimen.widget_text_small);
            }
            if (DisplayMetrics.DENSITY_400 >= metrics.densityDpi) {
                textFontPhrase = res.getDimensionPixelSize(R.dimen.widget_text_medium_Ppi);
            } else {
                textFontPhrase = res.getDimensionPixelSize(R.dimen.widget_text_medium);
            }
            if (widgetUnitValue.size() <= 3) {
                int increasedBy = 10;
                // Float math: 40 + 40 × 10 / 100 = 44.0, with no integer truncation.
                textFrontSizeLeft = textFrontSizeLeft + (textFrontSizeLeft * increasedBy / 100);
                textFrontSizeRight = textFrontSizeRight + (textFrontSizeRight * increasedBy / 100);
                textFontPhrase = textFontPhrase + (textFontPhrase * increasedBy / 100);
                if(widgetUnitValue.size()==2){
                    textFrontSizeLeft = textFrontSizeLeft + (textFrontSizeLeft * increasedBy / 100);
                    textFrontSizeRight = textFrontSizeRight + (textFrontSizeRight * increasedBy / 100);
                    textFontPhrase = textFontPhrase + (textFontPhrase * increasedBy / 100);
                }
            }
        }

        paint.setTextSize(textFrontSizeLeft);
        // bwUnitVal ends as the total width of the values plus the gaps between them, and is used
        // to center the row.
        unitValLen = 0;
        float bwUnitVal=0;

        for (String unitVal : widgetUnitValue) {
            Rect boundsUnitVal = new Rect();
            paint.getTextBounds(unitVal, 0, unitVal.length(), boundsUnitVal);
            bwUnitVal = bwUnitVal+ boundsUnitVal.width();
        }
        // The total padding, the resource value times 6, is split across the columns. With 10 and
        // 4 columns each gap is 15, and the 3 gaps add 45 to the row width.
        float padding = context.getResources().getInteger(R.integer.widget_multi_unit_space)*6;
        float perUnitPadding = padding/widgetUnitValue.size();
        bwUnitVal=bwUnitVal + perUnitPadding*(widgetUnitValue.size()-1);

        // Left edge of the centered row; the float division keeps half pixels.
        float xPos = ((widgetWidth-bwUnitVal)/2);


        int i = 0;

        // For each column: draw the value at xPos, measure it, center the unit word under it, then
        // advance by the value's width plus one gap. widgetUnitType must hold at least as many
        // entries as widgetUnitValue, since it is read by index i.
        for (String unitVal : widgetUnitValue) {

            paint.setTextSize(textFrontSizeLeft);
            Rect boundsUnitType = new Rect();

            myCanvas.drawText(unitVal, xPos, context.getResources().getInteger(R.integer.widget_multi_unit_draw_y), paint);

            //Set font size for unit
            paint.setTextSize(textFrontSizeLeft);

            Rect bounds = new Rect();
            paint.getTextBounds(unitVal, 0, unitVal.length(), bounds);

            int unitTypeYPos = context.getResources().getInteger(R.integer.widget_multi_unit_type_draw_y);

            paint.setTextSize(textFrontSizeRight);

            // Center the unit type below its value
            paint.getTextBounds(widgetUnitType.get(i), 0, widgetUnitType.get(i).length(), boundsUnitType);

            // With a 120 px value and an 80 px word, the word starts 20 px right of the value.
            myCanvas.drawText(widgetUnitType.get(i),xPos+(bounds.width()-boundsUnitType.width())/2, unitTypeYPos, paint);

            xPos=xPos+bounds.width()+perUnitPadding;

            i++;
        }

        //Set the phrase text size to calculate the width.
        paint.setTextSize(textFontPhrase);

        Rect boundsPhrase = new Rect();
        paint.getTextBounds(widgetPhrase, 0, widgetPhrase.length(), boundsPhrase);
        int bwPhrase = boundsPhrase.width();

        float startPosPhrase = ( (widgetWidth-bwPhrase)/2 );

        TextPaint phrasePaint = new TextPaint();
        phrasePaint.setStyle(Paint.Style.FILL);
        phrasePaint.setAntiAlias(true);
        phrasePaint.setLinearText(true);
        phrasePaint.setTextSize(textFontPhrase);
        // The multi-unit phrase gets a tighter limit of width minus 180 px, and a phrase over it
        // is drawn from x 20.
        int ellipsizeWidth = widgetWidth - 180;
        CharSequence truncatedPhrase = TextUtils.ellipsize(widgetPhrase, phrasePaint, ellipsizeWidth, TextUtils.TruncateAt.END);

        if(bwPhrase>ellipsizeWidth){
            startPosPhrase=20;
        }
        myCanvas.drawText(truncatedPhrase.toString(), startPosPhrase, (int) (res.getInteger(R.integer.widget_single_phrase_draw_y)*1.10), paint);

        return myBitmap;
    }

    /**
     * Maps font indexes 0 to 30 to asset file names; any other index, including a negative one,
     * gives the same file as index 0.
     */
    public static String getTypefacePath(int index) {
        String path = "BigCaslon.ttf";
        if (index == 0) {
            path = "BigCaslon.ttf";
        } else
        if (index == 1) {
            path = "Cambria Bold Italic.ttf";
        } else
        if (index == 2) {
            path = "Cambria Bold.ttf";
        } else
        if (index == 3) {
            path = "Cambria Italic.ttf";
        } else
        if (index == 4) {
            path = "Candara Italic.ttf";
        } else
        if (index == 5) {
            path = "Candara.ttf";
        } else
        if (index == 6) {
            path = "Constantia Italic.ttf";
        } else
        if (index == 7) {
            path = "Constantia.ttf";
        } else
        if (index == 8) {
            path = "Corbel Italic.ttf";
        } else
        if (index == 9) {
            path = "Franklin Gothic Book.ttf";
        } else
        if (index == 10) {
            path = "Franklin Gothic Medium Italic.ttf";
        } else
        if (index == 11) {
            path = "Georgia.ttf";
        } else
        if (index == 12) {
            path = "Georgia Italic.ttf";
        } else
        if (index == 13) {
            path = "Gill Sans MT Bold Italic.ttf";
        } else
        if (index == 14) {
            path = "Gill Sans MT Bold.ttf";
        } else
        if (index == 15) {
            path = "Gill Sans MT Italic.ttf";
        } else
        if (index == 16) {
            path = "Gill Sans MT.ttf";
        } else
        if (index == 17) {
            path = "MyriadWebPro-Italic.ttf";
        } else
        if (index == 18) {
            path = "MyriadWebPro.ttf";
        } else
        if (index == 19) {
            path = "Palatino Linotype Italic.ttf";
        } else
        if (index == 20) {
            path = "Palatino Linotype.ttf";
        } else
        if (index == 21) {
            path = "Perpetua Bold Italic.ttf";
        } else
        if (index == 22) {
            path = "Perpetua Bold.ttf";
        } else
        if (index == 23) {
            path = "Perpetua Italic.ttf";
        } else
        if (index == 24) {
            path = "Perpetua.ttf";
        } else
        if (index == 25) {
            path = "Skia.ttf";
        } else
        if (index == 26) {
            path = "Snell Roundhand Black Script.ttf";
        } else
        if (index == 27) {
            path = "Snell Roundhand Bold Script.ttf";
        } else
        if (index == 28) {
            path = "Trebuchet MS Bold.ttf";
        } else
        if (index == 29) {
            path = "Trebuchet MS Italic.ttf";
        } else
        if (index == 30) {
            path = "Trebuchet MS.ttf";
        }

        return path;

    }


    /**
     * Holds a context and widget id; run posts one initializeAll for that widget onto mHandler's
     * thread. The constructor calls run itself, so creating the task already queues one render
     * before any scheduling.
     */
    class TimeDisplayTimerTask extends TimerTask {
        Context context;
        int appWidgetId;

        TimeDisplayTimerTask(Context c, int appWId) {
            context = c;
            appWidgetId = appWId;
            run();
            CgUtils.showLog("Service", "TimeDisplayTimerTask");
        }


        @Override
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    CgUtils.showLog("TimeDisplayTimerTask", "run");
                    initializeAll(context, appWidgetId);

                }

            });
        }
    }


}
