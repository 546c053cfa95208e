/*
 * Climbs from a view through its parents until it meets a RecyclerView and returns the child just
 * below it, which is the row. A parent that is not a View, such as the view root, ends the search
 * with null.
 */
package com.cg.android.countdown.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

/**
 * Helpers for views inside RecyclerView rows.
 */
public class AdapterUtils {

	/**
	 * The row view of the RecyclerView that holds the given view, or null outside one.
	 */
	public static View findParentViewHolderItemView(View view) {
		ViewParent parent = view.getParent();
		while (parent instanceof View) {
			if (parent instanceof RecyclerView) {
				// view is the RecyclerView's direct child at this point; a row passed in directly
				// comes back as itself.
				return view;
			}
			view = (View) parent;
			parent = view.getParent();
		}
		return null;
	}
}
