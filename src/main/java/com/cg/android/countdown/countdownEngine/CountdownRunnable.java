/*
 * Recomputes, each time it runs, how far a countdown entity's date lies from now: time left, time
 * elapsed, or, for anniversary entities, time until the next yearly recurrence. CgUtils splits
 * that span into the units chosen in settings, and the numbers and singular or plural labels are
 * written into the view holder's multi-unit or single-unit panel, with a plain-text copy kept in
 * sb. When repeating is enabled, each run posts itself on the handler again one second later. The
 * same object listens for global layouts on the parent layout and shrinks value and unit text
 * while any label wraps onto a second line. The unit map in hashTable is static, so every instance
 * shares it; run must assign it before any update method reads it.
 */
package com.cg.android.countdown.countdownEngine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cg.android.countdown.ICountDownCompleted;
import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.CgUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.joda.time.Interval;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * One object serves both roles: the handler executes it as a Runnable, and the parent layout's
 * observer calls it back after layout passes.
 */
public class CountdownRunnable implements Runnable, ViewTreeObserver.OnGlobalLayoutListener {
        CountdownEntity mCountdownEntity;
        /**
         * Replaced with a fresh builder in each run; the heartbeat, unit and phrase steps then
         * append to it in display order, so it holds only the latest run's text.
         */
        StringBuilder sb;
        Context mContext;
        CountdownViewHolder mCountdownViewHolder;
        Handler mHandler;
        /**
         * When true, each run schedules the next one; when false, the runnable draws once per
         * execution.
         */
        boolean mShouldRepeat = false;
        ViewTreeObserver vto;
        /**
         * Called once completion is detected; it may be null, and run checks for that.
         */
        ICountDownCompleted miCountDownCompleted;
        /**
         * Raw map from unit-name strings to counts, filled by CgUtils. It is static, so each run
         * by any instance clears and replaces it. The update methods cast its values to int, so a
         * value that is not an Integer would throw ClassCastException.
         */
        private static HashMap hashTable = null;

        // for the completion notification
        private static SharedPreferences sharedPreferences;
        /**
         * Per-instance editor used only to record the completion flag.
         */
        private SharedPreferences.Editor sharedPreferencesEditor;

        /**
         * Delay between repeated runs, in milliseconds.
         */
        public static final int MILLIS_IN_SECOND = 1000;
        /**
         * Grouping with no forced zeros: 5 formats as "5" and 1234567 as "1,234,567"; the
         * separator depends on the default locale.
         */
        public static final DecimalFormat df_single = new DecimalFormat(
                "###,###,###,###,##0");
        /**
         * Forces at least two integer digits for the multi-unit panel: 5 formats as "05" and 1234
         * as "1,234".
         */
        public static final DecimalFormat df_multiple = new DecimalFormat(
                "###,###,###,###,#00");

        /**
         * Stores the collaborators and registers this object as a global layout listener, so
         * onGlobalLayout fires for every layout pass of the parent from construction on.
         */
        public CountdownRunnable(Context context, CountdownEntity countdownEntity,
                                 CountdownViewHolder viewHolder, Handler handler, boolean shouldRepeat, ICountDownCompleted countDownCompleted) {
            mContext = context;
            mCountdownEntity = countdownEntity;
            mCountdownViewHolder = viewHolder;
            mHandler = handler;
            mShouldRepeat = shouldRepeat;
            miCountDownCompleted = countDownCompleted;
            // The observer is taken from countdownParentLayout, so the holder's views must already
            // be bound when this runs.
            vto = mCountdownViewHolder.countdownParentLayout
                    .getViewTreeObserver();
            vto.addOnGlobalLayoutListener(this);

            sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            sharedPreferencesEditor = sharedPreferences.edit();
        }

        /**
         * Picks the reference dates for the entity type, fills hashTable, resets and re-shows the
         * unit rows and panels, writes the phrase and optional heartbeat count, fades the parent
         * in the first time, and reposts itself if repeating.
         */
        @Override
        public void run() {
            String phrase = null;
            int anniversaryCounter = 0;
            // The target moment comes from the entity's epoch-millisecond date.
            Calendar countdownTargetDate = Calendar.getInstance();
            countdownTargetDate.setTimeInMillis(mCountdownEntity
                    .getCountdownDate());
            Calendar calendarNow = Calendar.getInstance();

            // A target equal to now is not before it, so that case still takes the until branch.
            // Once the date has passed, the phrase currently on screen tells whether the previous
            // run still showed the until prefix. If it did, the date has just been crossed, and
            // the flag is written.
            if (countdownTargetDate.before(calendarNow)) {
                // countdown date has passed
                if (mCountdownViewHolder.phraseText
                        .getText()
                        .toString()
                        .contains(
                                mContext.getResources().getString(
                                        R.string.until_space))) {
                    // count down completed
                    boolean isFirstTime = true;
                    // commit writes synchronously, so the getBoolean below reads the value just
                    // stored.
                    sharedPreferencesEditor.putBoolean("countdown_complete",
                            isFirstTime);
                    sharedPreferencesEditor.commit();
                }
                // After the date, the phrase switches to the since prefix, so later runs no longer
                // match the until check above.
                phrase = mContext.getResources().getString(R.string.since_space)
                         + mCountdownEntity.getPhrase();
                
                // show a notification that the countdown is completed
                boolean isCountDownCompleted = sharedPreferences.getBoolean(
                		"countdown_complete", true);
                // The flag is read with true as the default, so the notification and callback also
                // run when the key was never written.
                if(isCountDownCompleted) {
                CgUtils.showNotification(mContext, "Congratulations!", 
                				(mCountdownEntity.getPhrase() + " is completed.")); 
                // The callback is optional; a null listener only skips the call.
                if (miCountDownCompleted != null)
                    miCountDownCompleted.Countdowncomplete();
                }
            } else {
                // While the date is ahead, the phrase carries the until prefix, and the first run
                // after the date passes relies on that prefix to detect the crossing.
                phrase = mContext.getResources().getString(
                        R.string.until_space)
                        + mCountdownEntity.getPhrase();
            }

            // Unit names chosen for this entity; CgUtils uses them to decide which keys end up in
            // hashTable.
            List<String> selected_units = CgUtils.getSelectedUnitFromSettings(
                    mContext, mCountdownEntity);

            // Both moments are converted field by field into zone-less Joda local date-times for
            // the unit calculation.
            LocalDateTime dateTimeNow = LocalDateTime
                    .fromCalendarFields(calendarNow);
            LocalDateTime dateTimeEventCountdown = LocalDateTime
                    .fromCalendarFields(countdownTargetDate);

           
            // Each branch builds this span with its earlier moment first, because a Joda Interval
            // rejects an end before its start. The heartbeat count later reads its length.
            Interval intervalDateHeartBeat;

            // Countdown entities measure to or from their own date; anniversary entities measure
            // to the next yearly recurrence.
            if (mCountdownEntity.isTypeCountdown() == true) {
                // countdown

                if (countdownTargetDate.after(calendarNow)) {
                    // The target is still ahead, so the span and the unit split both run from now
                    // to the target.
                    intervalDateHeartBeat = new Interval(
                            calendarNow.getTimeInMillis(),
                            countdownTargetDate.getTimeInMillis());

                    // The shared map is emptied before the reference is replaced with the new
                    // result.
                    if (hashTable != null)
                        hashTable.clear();
                    // The earlier moment is passed first, so the unit counts come out as time
                    // remaining.
                    hashTable = CgUtils.getDateBasedOnUnitCalculator(mContext,
                            dateTimeNow, dateTimeEventCountdown,
                            selected_units);
                } else {
                    // countdown has elapsed
                    intervalDateHeartBeat = new Interval(
                            countdownTargetDate.getTimeInMillis(),
                            calendarNow.getTimeInMillis());
                    // The target has passed, so the arguments are swapped and the counts show
                    // elapsed time as positive numbers.
                    if (hashTable != null)
                        hashTable.clear();
                    // Target first, then now, gives the time since the date.
                    hashTable = CgUtils.getDateBasedOnUnitCalculator(mContext,
                            dateTimeEventCountdown, dateTimeNow,
                            selected_units);
                }

            } else {
                // anniversary
                Calendar anniversaryDate = (Calendar) countdownTargetDate
                        .clone();
                // Steps a copy of the target forward a year at a time until it is no longer before
                // now, counting the steps. With a target of 2010-06-01 and now 2013-03-01, the
                // loop stops at 2013-06-01 with a counter of 3.
                while (anniversaryDate.before(calendarNow)) {
                    anniversaryCounter++;
                    anniversaryDate.add(Calendar.YEAR, 1);
                }
                // If the target is not yet before now, the loop never runs. The counter becomes 1
                // and the date moves one more year ahead: a target of 2014-06-01 seen on
                // 2013-03-01 gives 2015-06-01.
                if (anniversaryCounter == 0) {
                    anniversaryCounter++;
                    anniversaryDate.add(Calendar.YEAR, 1);
                }

                // The unit counts run from now to the anniversary found above.
                LocalDateTime dateTimeNextAnniversary = LocalDateTime
                        .fromCalendarFields(anniversaryDate);
                if (hashTable != null)
                    hashTable.clear();
                hashTable = CgUtils.getDateBasedOnUnitCalculator(mContext,
                        dateTimeNow, dateTimeNextAnniversary,
                        selected_units);

                // After the loop the anniversary is not before now, so this interval never has its
                // end before its start.
                intervalDateHeartBeat = new Interval(
                        calendarNow.getTimeInMillis(),
                        anniversaryDate.getTimeInMillis());

            }

            // All seven unit rows are hidden first; each update method below shows only the row
            // whose key is present in the map.
            mCountdownViewHolder.yearLayout.setVisibility(View.GONE);
            mCountdownViewHolder.monthLayout.setVisibility(View.GONE);
            mCountdownViewHolder.weekLayout.setVisibility(View.GONE);
            mCountdownViewHolder.dayLayout.setVisibility(View.GONE);
            mCountdownViewHolder.hourLayout.setVisibility(View.GONE);
            mCountdownViewHolder.minLayout.setVisibility(View.GONE);
            mCountdownViewHolder.secLayout.setVisibility(View.GONE);
            // The summary restarts empty on every run, so text never piles up across ticks.
            sb = new StringBuilder();

            int selectedUnits = selected_units.size();
            // The map's size, not the number of selected settings, is passed to the update methods
            // as selectedCount and decides the panel.
            int hashTableSize = hashTable.size();

            // Two or more units use the multi-unit panel; one unit, or an empty map, uses the
            // single-unit panel.
            if (hashTableSize > 1) {
                mCountdownViewHolder.countdownMultiUnit.setVisibility(View.VISIBLE);
                mCountdownViewHolder.countdownSingleUnit.setVisibility(View.GONE);
            } else {
                mCountdownViewHolder.countdownMultiUnit.setVisibility(View.GONE);
                mCountdownViewHolder.countdownSingleUnit.setVisibility(View.VISIBLE);

            }

            // Units are visited from year to second, which sets their order in sb. With a single
            // key, only one update method writes the shared single-unit views.
            if (hashTable.containsKey(mContext.getResources().getString(
                    R.string.stringYear))) {
                updateYears(hashTableSize);
            }
            if (hashTable.containsKey(mContext.getResources().getString(
                    R.string.stringMonth))) {
                updateMonths(hashTableSize);
            }
            if (hashTable.containsKey(mContext.getResources().getString(
                    R.string.stringWeek))) {
                updateWeeks(hashTableSize);
            }
            if (hashTable.containsKey(mContext.getResources().getString(
                    R.string.stringDay))) {
                updateDays(hashTableSize);
            }
            if (hashTable.containsKey(mContext.getResources().getString(
                    R.string.stringHour))) {
                updateHours(hashTableSize);
            }
            if (hashTable.containsKey(mContext.getResources().getString(
                    R.string.stringMinute))) {
                updateMinutes(hashTableSize);
            }
            if (hashTable.containsKey(mContext.getResources().getString(
                    R.string.stringSecond))) {
                updateSeconds(hashTableSize);
            }

            // Heartbeat mode forces the single-unit panel and overwrites its value. Beats equal
            // bpm times the span's seconds divided by 60: 72 bpm over 3600 seconds gives 72 × 3600
            // / 60 = 4320. The long cast keeps the product from overflowing int.
            if (mCountdownEntity.isHeartBeat() == true) {
                mCountdownViewHolder.countdownMultiUnit
                        .setVisibility(View.GONE);
                mCountdownViewHolder.countdownSingleUnit
                        .setVisibility(View.VISIBLE);
                Period heartBeat = intervalDateHeartBeat
                        .toPeriod(PeriodType.seconds());
                mCountdownViewHolder.singleUnitValue
                        .setText(df_single
                                .format(((long) mCountdownEntity.getHeartBpm() * heartBeat
                                        .getSeconds()) / 60));
                if (((long) mCountdownEntity.getHeartBpm() * heartBeat
                        .getSeconds()) / 60 <= 1) {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.stringHeartbeat));
                } else {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.stringHeartbeat));
                }
                // The beat count goes into the summary ahead of the phrase.
                sb.append(df_single
                        .format(((long) mCountdownEntity.getHeartBpm() * heartBeat
                                .getSeconds()) / 60)
                        + mContext.getResources().getString(
                        R.string.stringheartbeats_space));
            }
            // Countdowns show the phrase alone. Anniversaries add the counter, the ordinal suffix
            // from CgUtils and the anniversary label.
            if (mCountdownEntity.isTypeCountdown() == true) {
                mCountdownViewHolder.phraseText.setText(phrase);
                sb.append(phrase);
            } else {
                mCountdownViewHolder.phraseText.setText(phrase + " "
                        + anniversaryCounter + CgUtils.getOrdinalFor(anniversaryCounter)
                        + mContext.getResources().getString(R.string.stringanniversary));
                sb.append(phrase + " " + anniversaryCounter + CgUtils.getOrdinalFor(anniversaryCounter)
                        + mContext.getResources().getString(R.string.stringanniversary));

            }

            // The fade-in starts only when the parent is still GONE, so it plays once per
            // hidden-to-visible change and not on every tick.
            if (View.GONE == mCountdownViewHolder.countdownParentLayout
                    .getVisibility()) {
                mCountdownViewHolder.countdownParentLayout
                        .setVisibility(View.VISIBLE);
                mCountdownViewHolder.countdownParentLayout.animate().alpha(1.0f)
                        .setDuration(1000).start();
            }

            // postDelayed counts the delay from this point, so each tick lands about one second
            // plus this run's own duration after the previous one.
            if (mShouldRepeat) {
                mHandler.postDelayed(this, MILLIS_IN_SECOND);
            }
        }

        /**
         * selectedCount is the map size. With one unit, the shared single-unit views are written.
         * Otherwise the years row is filled, or hidden when the count is 0; months, weeks, days,
         * hours, minutes and seconds do not hide their rows on zero. The summary gets the value
         * either way.
         */
        private void updateYears(int selectedCount) {
            mCountdownViewHolder.yearLayout.setVisibility(View.VISIBLE);
            if (selectedCount == 1) {
                mCountdownViewHolder.singleUnitValue.setText(df_single
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringYear))));
                // The singular label is used for any count of 1 or less, so 0 is labelled in the
                // singular too.
                if (((int) hashTable.get(mContext.getResources().getString(
                        R.string.stringYear))) <= 1) {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.year));
                } else {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.years));
                }
            } else {
                int year = (int) hashTable.get(mContext.getResources()
                        .getString(R.string.stringYear));
                // With 0 years and 3 months in the multi-unit panel, the year row is hidden and
                // only the rest show, for example "03" months.
                if (year != 0) {
                    mCountdownViewHolder.yearsValue.setText(df_multiple
                            .format(hashTable.get(mContext.getResources()
                                    .getString(R.string.stringYear))));
                    if (year <= 1) {
                        mCountdownViewHolder.yearsUnit.setText(mContext
                                .getResources().getString(R.string.year));
                    } else {
                        mCountdownViewHolder.yearsUnit.setText(mContext
                                .getResources().getString(R.string.years));
                    }
                } else {
                    mCountdownViewHolder.yearLayout.setVisibility(View.GONE);
                }

            }
            // The summary always uses the zero-free format, so 3 appears as "3" here even where
            // the panel shows "03".
            sb.append(df_single.format(hashTable.get(mContext.getResources()
                    .getString(R.string.stringYear)))
                    + mContext.getResources().getString(
                    R.string.space_year_space));
            System.gc();
        }

        /**
         * Follows the same single-or-multi pattern as updateYears, except that a zero month count
         * still shows its row, with "00".
         */
        private void updateMonths(int selectedCount) {
            mCountdownViewHolder.monthLayout.setVisibility(View.VISIBLE);
            if (selectedCount == 1) {
                mCountdownViewHolder.singleUnitValue.setText(df_single
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringMonth))));
                if (((int) hashTable.get(mContext.getResources().getString(
                        R.string.stringMonth))) <= 1) {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.month));
                } else {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.months));
                }
            } else {
                mCountdownViewHolder.monthsValue.setText(df_multiple
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringMonth))));
                int months = (int) hashTable.get(mContext.getResources()
                        .getString(R.string.stringMonth));
                if (months <= 1) {
                    mCountdownViewHolder.monthsUnit.setText(mContext
                            .getResources().getString(R.string.month));
                } else {
                    mCountdownViewHolder.monthsUnit.setText(mContext
                            .getResources().getString(R.string.months));
                }
            }
            sb.append(df_single.format(hashTable.get(mContext.getResources()
                    .getString(R.string.stringMonth)))
                    + mContext.getResources().getString(
                    R.string.space_months_space));
        }

        /**
         * Same single-or-multi pattern for days; a count of 0 still shows the row, with "00".
         */
        private void updateDays(int selectedCount) {
            mCountdownViewHolder.dayLayout.setVisibility(View.VISIBLE);
            if (selectedCount == 1) {
                mCountdownViewHolder.singleUnitValue.setText(df_single
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringDay))));
                if (((int) hashTable.get(mContext.getResources().getString(
                        R.string.stringDay))) <= 1) {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.day));
                } else {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.days));
                }
            } else {
                mCountdownViewHolder.daysValue.setText(df_multiple
                        .format(hashTable.get("Day")));
                int days = (int) hashTable.get(mContext.getResources()
                        .getString(R.string.stringDay));
                if (days <= 1) {
                    mCountdownViewHolder.daysUnit.setText(mContext
                            .getResources().getString(R.string.day));
                } else {
                    mCountdownViewHolder.daysUnit.setText(mContext
                            .getResources().getString(R.string.days));
                }
            }
            sb.append(df_single.format(hashTable.get(mContext.getResources()
                    .getString(R.string.stringDay)))
                    + mContext.getResources().getString(
                    R.string.space_days_space));
        }

        /**
         * Same single-or-multi pattern for weeks; a count of 0 still shows the row.
         */
        private void updateWeeks(int selectedCount) {
            mCountdownViewHolder.weekLayout.setVisibility(View.VISIBLE);
            if (selectedCount == 1) {
                mCountdownViewHolder.singleUnitValue.setText(df_single
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringWeek))));
                if (((int) hashTable.get(mContext.getResources().getString(
                        R.string.stringWeek))) <= 1) {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.week));
                } else {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.weeks));
                }
            } else {
                mCountdownViewHolder.weeksValue.setText(df_multiple
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringWeek))));
                int weeks = (int) hashTable.get(mContext.getResources()
                        .getString(R.string.stringWeek));
                if (weeks <= 1) {
                    mCountdownViewHolder.weeksUnit.setText(mContext
                            .getResources().getString(R.string.week));
                } else {
                    mCountdownViewHolder.weeksUnit.setText(mContext
                            .getResources().getString(R.string.weeks));
                }
            }
            sb.append(df_single.format(hashTable.get(mContext.getResources()
                    .getString(R.string.stringWeek)))
                    + mContext.getResources().getString(
                    R.string.space_weeks_space));
        }

        /**
         * Same single-or-multi pattern for hours; a count of 0 still shows the row.
         */
        private void updateHours(int selectedCount) {
            mCountdownViewHolder.hourLayout.setVisibility(View.VISIBLE);
            if (selectedCount == 1) {
                mCountdownViewHolder.singleUnitValue.setText(df_single
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringHour))));
                if (((int) hashTable.get(mContext.getResources().getString(
                        R.string.stringHour))) <= 1) {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.hour));
                } else {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.hours));
                }
            } else {
                mCountdownViewHolder.hoursValue.setText(df_multiple
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringHour))));
                int hours = (int) hashTable.get(mContext.getResources()
                        .getString(R.string.stringHour));
                if (hours <= 1) {
                    mCountdownViewHolder.hoursUnit.setText(mContext
                            .getResources().getString(R.string.hour));
                } else {
                    mCountdownViewHolder.hoursUnit.setText(mContext
                            .getResources().getString(R.string.hours));
                }
            }
            sb.append(df_single.format(hashTable.get(mContext.getResources()
                    .getString(R.string.stringHour)))
                    + mContext.getResources().getString(R.string.hours_spcae));
        }

        /**
         * Same single-or-multi pattern for minutes, with the short minute labels.
         */
        private void updateMinutes(int selectedCount) {
            mCountdownViewHolder.minLayout.setVisibility(View.VISIBLE);
            if (selectedCount == 1) {
                mCountdownViewHolder.singleUnitValue.setText(df_single
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringMinute))));
                if (((int) hashTable.get(mContext.getResources().getString(
                        R.string.stringMinute))) <= 1) {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.stringmin));
                } else {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.stringmins));
                }
            } else {
                mCountdownViewHolder.minsValue.setText(df_multiple
                        .format(hashTable.get("Minute")));
                int mins = (int) hashTable.get(mContext.getResources()
                        .getString(R.string.stringMinute));
                if (mins <= 1) {
                    mCountdownViewHolder.minsUnit.setText(mContext
                            .getResources().getString(R.string.stringmin));
                } else {
                    mCountdownViewHolder.minsUnit.setText(mContext
                            .getResources().getString(R.string.stringmins));
                }
            }
            sb.append(df_single.format(hashTable.get(mContext.getResources()
                    .getString(R.string.stringMinute)))
                    + mContext.getResources().getString(
                    R.string.space_months_space));
        }

        /**
         * Same single-or-multi pattern for seconds, with the short second labels.
         */
        private void updateSeconds(int selectedCount) {
            mCountdownViewHolder.secLayout.setVisibility(View.VISIBLE);
            if (selectedCount == 1) {
                mCountdownViewHolder.singleUnitValue.setText(df_single
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringSecond))));
                if (((int) hashTable.get(mContext.getResources().getString(
                        R.string.stringSecond))) <= 1) {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.stringsec));
                } else {
                    mCountdownViewHolder.singleUnit.setText(mContext
                            .getResources().getString(R.string.stringsecs));
                }
            } else {
                mCountdownViewHolder.secsValue.setText(df_multiple
                        .format(hashTable.get(mContext.getResources().getString(
                                R.string.stringSecond))));
                int secs = (int) hashTable.get(mContext.getResources()
                        .getString(R.string.stringSecond));
                if (secs <= 1) {
                    mCountdownViewHolder.secsUnit.setText(mContext
                            .getResources().getString(R.string.stringsec));
                } else {
                    mCountdownViewHolder.secsUnit.setText(mContext
                            .getResources().getString(R.string.stringsecs));
                }
            }
            sb.append(df_single.format(hashTable.get(mContext.getResources()
                    .getString(R.string.stringSecond)))
                    + mContext.getResources().getString(
                    R.string.stringseconds_spcae));
        }

        /**
         * Runs after every layout pass of the parent. Only the panel that is currently visible is
         * adjusted.
         */
        @Override
        public void onGlobalLayout() {

            // Stays 0 when no label has wrapped, so the subtraction below goes negative and no
            // size is changed.
            float desiredTextSize = 0;


            // The first wrapped value, checked from years down to seconds, supplies the size. All
            // seven values then drop together, so the columns keep one shared size.
            if (View.VISIBLE == mCountdownViewHolder.countdownMultiUnit.getVisibility()) {
                if (1 < mCountdownViewHolder.yearsValue.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.yearsValue.getTextSize();
                } else if (1 < mCountdownViewHolder.monthsValue.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.monthsValue.getTextSize();
                } else if (1 < mCountdownViewHolder.weeksValue.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.weeksValue.getTextSize();
                } else if (1 < mCountdownViewHolder.daysValue.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.daysValue.getTextSize();
                } else if (1 < mCountdownViewHolder.hoursValue.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.hoursValue.getTextSize();
                } else if (1 < mCountdownViewHolder.minsValue.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.minsValue.getTextSize();
                } else if (1 < mCountdownViewHolder.secsValue.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.secsValue.getTextSize();
                }

                // Shrinking by 2 px requests a new layout, which calls this listener again. With a
                // 40 px value wrapping, all values become 38 px, then 36 px on the next pass,
                // until nothing wraps.
                desiredTextSize = desiredTextSize - 2.0f;
                if (0 < desiredTextSize) {
                    mCountdownViewHolder.yearsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.monthsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.weeksValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.daysValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.hoursValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.minsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.secsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                }

                // Unit labels are measured separately, again from years down to seconds.
                desiredTextSize = 0;
                if (1 < mCountdownViewHolder.yearsUnit.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.yearsUnit.getTextSize();
                } else if (1 < mCountdownViewHolder.monthsUnit.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.monthsUnit.getTextSize();
                } else if (1 < mCountdownViewHolder.weeksUnit.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.weeksUnit.getTextSize();
                } else if (1 < mCountdownViewHolder.daysUnit.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.daysUnit.getTextSize();
                } else if (1 < mCountdownViewHolder.hoursUnit.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.hoursUnit.getTextSize();
                } else if (1 < mCountdownViewHolder.minsUnit.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.minsUnit.getTextSize();
                } else if (1 < mCountdownViewHolder.secsUnit.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.secsUnit.getTextSize();
                }

                // Unit labels shrink in finer 0.5 px steps, all seven set to the same size.
                desiredTextSize = desiredTextSize - 0.5f;
                if (0 < desiredTextSize) {
                    mCountdownViewHolder.yearsUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.monthsUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.weeksUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.daysUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.hoursUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.minsUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                    mCountdownViewHolder.secsUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
                }

            } else if (View.VISIBLE == mCountdownViewHolder.countdownSingleUnit.getVisibility()) {
                // In the single-unit panel only the value text is checked and shrunk; its unit
                // label keeps its size.
                if (1 < mCountdownViewHolder.singleUnitValue.getLineCount()) {
                    desiredTextSize = mCountdownViewHolder.singleUnitValue.getTextSize();
                }

                // The same 2 px step as the multi-unit values, repeated on each layout pass while
                // the value still wraps.
                desiredTextSize = desiredTextSize - 2.0f;
                if (0 < desiredTextSize)
                mCountdownViewHolder.singleUnitValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
            }
        }
    }
