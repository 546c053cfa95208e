/*
 * Hit-testing for views that are moved with translation rather than relaid out, such as a dragged
 * card. It compares a point against the view's layout bounds shifted by its current translation.
 */
package com.cg.android.countdown.util;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Touch helpers for views.
 */
public class ViewUtils {

	/**
	 * Whether the point, in the coordinates of the view's parent, falls on the view as it is drawn,
	 * translation included.
	 */
	public static boolean hitTest(View view, int x, int y) {
		// Translation is rounded to whole pixels by adding 0.5 before truncation; 12.6 becomes 13.
		final int tx = (int) (ViewCompat.getTranslationX(view) + 0.5f);
		final int ty = (int) (ViewCompat.getTranslationY(view) + 0.5f);
		final int left = view.getLeft() + tx;
		final int right = view.getRight() + tx;
		final int top = view.getTop() + ty;
		final int bottom = view.getBottom() + ty;

		// All four edges count as inside, so a view spanning 0 to 100 is hit at x = 100.
		return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
	}
}
