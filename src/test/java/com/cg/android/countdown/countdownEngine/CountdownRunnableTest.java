/*
 * Runs one CountdownRunnable tick on a freshly inflated countdown_widget and checks what
 * CountdownViewHolder shows. Several chosen units appear in columns, and a single unit uses the
 * large view. A past date counts up with the since phrase, and anniversary mode counts to the next
 * anniversary with an ordinal suffix. countdown() builds an entity whose date is set relative to
 * now, with only the year, month and day flags open to choice. tick() calls run() directly on the
 * test thread, so one update happens before it returns.
 */
package com.cg.android.countdown.countdownEngine;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownEntity;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountdownRunnableTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private CountdownEntity countdown(LocalDateTime date, boolean year, boolean month, boolean day) {
		// The date becomes epoch milliseconds in the default time zone.
		CountdownEntity entity = new CountdownEntity(context, date.toDate().getTime(), 0);
		entity.setPhrase("the trip");
		entity.setIsYear(year);
		entity.setIsMonth(month);
		// Week, hour, minute and second are always off, so only the chosen units can show.
		entity.setIsWeek(false);
		entity.setIsDay(day);
		entity.setIsHour(false);
		entity.setIsMinute(false);
		entity.setIsSecond(false);
		return entity;
	}

	private CountdownViewHolder tick(CountdownEntity entity) {
		View card = LayoutInflater.from(context).inflate(R.layout.countdown_widget, null);
		CountdownViewHolder holder = new CountdownViewHolder(context, card);
		new CountdownRunnable(context, entity, holder, new Handler(Looper.getMainLooper()), false, null).run();
		return holder;
	}

	private String text(int id) {
		return context.getString(id);
	}

	@Test
	public void severalUnitsShowEachValueInColumns() {
		// The extra ten hours keep each whole count from dropping by one in the moment between
		// now() here and the tick; exactly three days ahead would read as two days and a bit.
		LocalDateTime target = LocalDateTime.now().plusYears(1).plusMonths(2).plusDays(3).plusHours(10);
		CountdownViewHolder holder = tick(countdown(target, true, true, true));

		assertEquals(View.VISIBLE, holder.countdownMultiUnit.getVisibility());
		assertEquals(View.GONE, holder.countdownSingleUnit.getVisibility());
		// The columns pad to two digits. The assert expects the singular year label for a value of
		// 1 and the plural months label for 2.
		assertEquals("01", holder.yearsValue.getText().toString());
		assertEquals(text(R.string.year), holder.yearsUnit.getText().toString());
		assertEquals("02", holder.monthsValue.getText().toString());
		assertEquals(text(R.string.months), holder.monthsUnit.getText().toString());
		assertEquals("03", holder.daysValue.getText().toString());
		assertEquals(View.GONE, holder.weekLayout.getVisibility());
		assertEquals(text(R.string.until_space) + "the trip", holder.phraseText.getText().toString());
	}

	@Test
	public void singleUnitUsesTheLargeView() {
		// Ten days and an hour give "10", with no padding in the single view.
		CountdownViewHolder holder = tick(countdown(LocalDateTime.now().plusDays(10).plusHours(1), false, false, true));

		assertEquals(View.VISIBLE, holder.countdownSingleUnit.getVisibility());
		assertEquals(View.GONE, holder.countdownMultiUnit.getVisibility());
		assertEquals("10", holder.singleUnitValue.getText().toString());
		assertEquals(text(R.string.days), holder.singleUnit.getText().toString());
		// a layout pass shrinks the large value only while it wraps
		float size = holder.singleUnitValue.getTextSize();
		holder.countdownParentLayout.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(size, holder.singleUnitValue.getTextSize(), 0f);
	}

	@Test
	public void passedDateCountsUpSince() {
		// Two days and an hour in the past show "2".
		CountdownViewHolder holder = tick(countdown(LocalDateTime.now().minusDays(2).minusHours(1), false, false, true));

		assertEquals("2", holder.singleUnitValue.getText().toString());
		assertEquals(text(R.string.since_space) + "the trip", holder.phraseText.getText().toString());
	}

	@Test
	public void anniversaryCountsToTheNextOneWithItsOrdinal() {
		// Anniversary mode for a date three years and ten days back.
		CountdownEntity entity = countdown(LocalDateTime.now().minusYears(3).minusDays(10), false, false, true);
		entity.setIsTypeCountdown(false);
		CountdownViewHolder holder = tick(entity);

		// The ordinal and the anniversary text follow the phrase directly.
		String expected = text(R.string.since_space) + "the trip 4th" + text(R.string.stringanniversary);
		assertEquals(expected, holder.phraseText.getText().toString());
		int days = Integer.parseInt(holder.singleUnitValue.getText().toString());
		// the 4th anniversary is a year (365 or 366 days) after the 3rd, which was 10 days ago
		assertEquals(true, days >= 354 && days <= 356);
	}
}
