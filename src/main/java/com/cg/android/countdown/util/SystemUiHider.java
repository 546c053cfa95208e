/*
 * Switches a view's system UI visibility between a shown state and a hidden state. setup turns the
 * caller's flags into two Android flag sets: mShowFlags keeps the layout stable, and mHideFlags
 * also hides the chosen bars. hide and toggle then apply one set or the other and track which is
 * current in mVisible. setup must run first, because before it both sets are zero.
 */
package com.cg.android.countdown.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system bars around a full-screen view. The flags passed to getInstance
 * say which bars: 2 hides the status bar, 4 the navigation bar, 6 both.
 */
public class SystemUiHider {

	private static final int FLAG_FULLSCREEN = 0x2;
	private static final int FLAG_HIDE_NAVIGATION = 0x4;

	private final View mAnchorView;
	private final int mFlags;
	private int mShowFlags;
	private int mHideFlags;
	/**
	 * Starts true, so the first toggle hides the bars.
	 */
	private boolean mVisible = true;

	private SystemUiHider(View anchorView, int flags) {
		mAnchorView = anchorView;
		mFlags = flags;
	}

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(anchorView, flags);
	}

	/**
	 * Lays the content out behind the bars, so hiding and showing them does not move it.
	 */
	public void setup() {
		mShowFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		// The layout flags in both sets keep content laid out under the status bar either way.
		// Only the hide set actually hides the bar.
		if ((mFlags & FLAG_FULLSCREEN) != 0) {
			mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((mFlags & FLAG_HIDE_NAVIGATION) != 0) {
			mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		// Folding the show flags into the hide set keeps LAYOUT_STABLE set while hidden, so
		// switching between the two sets does not resize the content.
		mHideFlags |= mShowFlags;
		mAnchorView.setSystemUiVisibility(mShowFlags);
	}

	public void hide() {
		mAnchorView.setSystemUiVisibility(mHideFlags);
		mVisible = false;
	}

	public void toggle() {
		if (mVisible) {
			hide();
		} else {
			mAnchorView.setSystemUiVisibility(mShowFlags);
			mVisible = true;
		}
	}
}
