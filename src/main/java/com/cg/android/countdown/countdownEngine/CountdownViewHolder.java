/*
 * Binds the views of one countdown card and restyles them. The constructor looks up the value and
 * unit TextView for each unit from years to seconds, their enclosing layouts, the single-unit pair
 * and the phrase. It also registers the value and unit views in two parallel lists so callers can
 * walk them by index. The static helpers then act on a holder that is already built, applying one
 * typeface or one text colour across its text views, or a background colour to the parent layout.
 * A holder must be built from an inflated view before any helper is used on it.
 */
package com.cg.android.countdown.countdownEngine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.countdown.R;
import com.cg.android.countdown.util.CgUtils;

import java.util.List;
import java.util.Vector;

public class CountdownViewHolder {
	public static String TAG = CountdownViewHolder.class.getSimpleName();
	/**
	 * Outer card of the countdown; none of the static helpers here change it.
	 */
	public CardView cardView;
	public LinearLayout countdownParentLayout;

	public TextView yearsValue;
	public TextView yearsUnit;
	public TextView monthsValue;
	public TextView monthsUnit;
	public TextView weeksValue;
	public TextView weeksUnit;
	public TextView daysValue;
	public TextView daysUnit;
	public TextView hoursValue;
	public TextView hoursUnit;
	public TextView minsValue;
	public TextView minsUnit;
	public TextView secsValue;
	public TextView secsUnit;
	public TextView phraseText;
	public TextView singleUnit;
	public TextView singleUnitValue;
	/**
	 * Container for the one-unit display, kept apart from countdownMultiUnit, which holds the
	 * seven per-unit layouts.
	 */
	public LinearLayout countdownSingleUnit;

	public LinearLayout countdownMultiUnit;
	public LinearLayout yearLayout;
	public LinearLayout monthLayout;
	public LinearLayout weekLayout;
	public LinearLayout dayLayout;
	public LinearLayout hourLayout;
	public LinearLayout minLayout;
	public LinearLayout secLayout;

	/**
	 * list of all the value TextView objects
	 */
	public List<TextView> countValuesTextView = new Vector<TextView>(6);
	/**
	 * list of all the header TextView objects, in the same order as the
	 * value TextView list above
	 */
	public List<TextView> countHeaderTextView = new Vector<TextView>(6);

	/**
	 * list of the phrase TextView objects
	 */
	public List<TextView> phraseTextView = new Vector<TextView>(1);

	/**
	 * Every lookup uses the given view, so it must be the inflated countdown layout; the context
	 * parameter is not read here. Any id missing from that layout leaves its field null, and that
	 * null is also added to the lists.
	 */
	public CountdownViewHolder(Context context, View view) {
		cardView = view.findViewById(R.id.countdownCardView);
		countdownParentLayout = view.findViewById(R.id.countdownParent);

		// Multi Unit Layout
		countdownMultiUnit = view.findViewById(R.id.multiUnit);

		// Years
		yearLayout = view.findViewById(R.id.wcyearlayout);
		yearsValue = view.findViewById(R.id.countdownYearValue);
		// Adding each value right before its unit keeps index i of countValuesTextView and
		// countHeaderTextView on the same unit: 0 years, 1 months, 2 weeks, 3 days, 4 hours, 5
		// minutes, 6 seconds.
		countValuesTextView.add(yearsValue);
		yearsUnit = view.findViewById(R.id.countdownYear);
		countHeaderTextView.add(yearsUnit);

		// Months
		monthLayout = view.findViewById(R.id.wcmonthlayout);
		monthsValue = view.findViewById(R.id.countdownMonthValue);
		countValuesTextView.add(monthsValue);
		monthsUnit = view.findViewById(R.id.countdownMonth);
		countHeaderTextView.add(monthsUnit);

		// Weeks
		weekLayout = view.findViewById(R.id.wcweeklayout);
		weeksValue = view.findViewById(R.id.countdownWeekValue);
		countValuesTextView.add(weeksValue);
		weeksUnit = view.findViewById(R.id.countdownWeek);
		countHeaderTextView.add(weeksUnit);

		// Days
		dayLayout = view.findViewById(R.id.wcdaylayout);
		daysValue = view.findViewById(R.id.countdownDayValue);
		countValuesTextView.add(daysValue);
		daysUnit = view.findViewById(R.id.countdownDay);
		countHeaderTextView.add(daysUnit);

		// Hours
		hourLayout = view.findViewById(R.id.wchourlayout);
		hoursValue = view.findViewById(R.id.countdownHourValue);
		countValuesTextView.add(hoursValue);
		hoursUnit = view.findViewById(R.id.countdownHour);
		countHeaderTextView.add(hoursUnit);

		// Mins
		minLayout = view.findViewById(R.id.wcminlayout);
		minsValue = view.findViewById(R.id.countdownMinValue);
		countValuesTextView.add(minsValue);
		minsUnit = view.findViewById(R.id.countdownMin);
		countHeaderTextView.add(minsUnit);

		// Seconds
		secLayout = view.findViewById(R.id.wcsecondlayout);
		secsValue = view.findViewById(R.id.countdownSecValue);
		countValuesTextView.add(secsValue);
		secsUnit = view.findViewById(R.id.countdownSecond);
		countHeaderTextView.add(secsUnit);

		// Single Unit Layout
		countdownSingleUnit = view.findViewById(R.id.singleUnit);
		// The single-unit pair goes last, at index 7 of both lists, so the pairing still holds
		// even though its header is added before its value. Both lists end with eight entries; a
		// Vector grows past its starting capacity.
		singleUnit = view.findViewById(R.id.countdownSingleUnit);
		countHeaderTextView.add(singleUnit);
		singleUnitValue = view.findViewById(R.id.countdownSingleUnitValue);
		countValuesTextView.add(singleUnitValue);

		// Phrase
		phraseText = view.findViewById(R.id.phraseValue);
		phraseTextView.add(phraseText);
	}

	/**
	 * Set Font to different countdown views
	 */
	public static void setFont(CountdownViewHolder countdownViewHolder, int fontFamily) {
		// The typeface is resolved once from the fontFamily code and the same instance is shared
		// by every view below.
		Typeface typeFace = CgUtils.getTypeface(fontFamily);

		countdownViewHolder.yearsValue.setTypeface(typeFace);
		countdownViewHolder.yearsUnit.setTypeface(typeFace);
		countdownViewHolder.monthsValue.setTypeface(typeFace);
		countdownViewHolder.monthsUnit.setTypeface(typeFace);
		countdownViewHolder.weeksValue.setTypeface(typeFace);
		countdownViewHolder.weeksUnit.setTypeface(typeFace);
		countdownViewHolder.daysValue.setTypeface(typeFace);
		countdownViewHolder.daysUnit.setTypeface(typeFace);
		countdownViewHolder.hoursValue.setTypeface(typeFace);
		countdownViewHolder.hoursUnit.setTypeface(typeFace);
		countdownViewHolder.minsValue.setTypeface(typeFace);
		countdownViewHolder.minsUnit.setTypeface(typeFace);
		countdownViewHolder.secsValue.setTypeface(typeFace);
		countdownViewHolder.secsUnit.setTypeface(typeFace);

		countdownViewHolder.yearsUnit.setTypeface(typeFace);
		countdownViewHolder.monthsUnit.setTypeface(typeFace);
		countdownViewHolder.weeksUnit.setTypeface(typeFace);
		countdownViewHolder.daysUnit.setTypeface(typeFace);
		countdownViewHolder.hoursUnit.setTypeface(typeFace);
		countdownViewHolder.minsUnit.setTypeface(typeFace);
		countdownViewHolder.secsUnit.setTypeface(typeFace);

		// The single-unit pair and the phrase get the same typeface, so the multi-unit and
		// single-unit displays render in one font.
		countdownViewHolder.singleUnit.setTypeface(typeFace);
		countdownViewHolder.singleUnitValue.setTypeface(typeFace);
		countdownViewHolder.phraseText.setTypeface(typeFace);
	}

	/**
	 * Applies one packed ARGB colour int to every value, unit, single-unit and phrase view; layout
	 * backgrounds are left as they are.
	 */
	public static void setFontColor(CountdownViewHolder countdownViewHolder, int color) {
		countdownViewHolder.yearsUnit.setTextColor(color);
		countdownViewHolder.yearsValue.setTextColor(color);
		countdownViewHolder.monthsValue.setTextColor(color);
		countdownViewHolder.monthsUnit.setTextColor(color);
		countdownViewHolder.weeksValue.setTextColor(color);
		countdownViewHolder.weeksUnit.setTextColor(color);
		countdownViewHolder.daysValue.setTextColor(color);
		countdownViewHolder.daysUnit.setTextColor(color);
		countdownViewHolder.hoursValue.setTextColor(color);
		countdownViewHolder.hoursUnit.setTextColor(color);
		countdownViewHolder.minsValue.setTextColor(color);
		countdownViewHolder.minsUnit.setTextColor(color);
		countdownViewHolder.secsValue.setTextColor(color);
		countdownViewHolder.secsUnit.setTextColor(color);
		countdownViewHolder.phraseText.setTextColor(color);

		countdownViewHolder.singleUnit.setTextColor(color);
		countdownViewHolder.singleUnitValue.setTextColor(color);
	}

	public static void setFontColors(CountdownViewHolder countdownViewHolder, int alpha, int red, int green, int blue) {
		// Color.argb packs four 0 to 255 components into one int. For example, (255, 255, 0, 0)
		// gives 0xFFFF0000, which is opaque red; setFontColor then applies it to every view.
		setFontColor(countdownViewHolder, Color.argb(alpha, red, green, blue));
	}

	public static void setBgColor(CountdownViewHolder countdownViewHolder, int bgColor) {
		// Only the inner parent layout is coloured; the CardView keeps its own background.
		countdownViewHolder.countdownParentLayout.setBackgroundColor(bgColor);
	}

}
