/*
 * Drives the font-and-colour screen the way a user reaches it: the intent that SettingsActivity
 * starts from its font-and-colour row opens ManageCountDown, and its font, font-colour and
 * background-colour pages are found by fragment type. Picks on those pages must restyle the
 * preview at once and must be in the stored countdown once the screen is destroyed.
 */
package com.cg.android.countdown.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManageCountDownTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void releaseHelper() {
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Returns the first attached fragment of the given type, and fails the test if no such page is
	 * attached.
	 */
	private static <T extends Fragment> T page(ManageCountDown activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type.getSimpleName() + " is not shown");
	}

	@Test
	public void fontAndColoursChangeThePreviewAndAreStored() {
		CountdownDb.createNewCountdown(context);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		settings.get().findViewById(R.id.layoutfontandcolor).performClick();
		Intent opened = shadowOf(settings.get()).getNextStartedActivity();
		// Settings is paused and stopped, as when another activity covers it, and is destroyed
		// only at the end.
		settings.pause().stop();
		ActivityController<ManageCountDown> controller = Robolectric.buildActivity(ManageCountDown.class, opened).setup();
		ManageCountDown activity = controller.get();
		// Lets the main looper run for a second so the pages are attached before page looks them
		// up.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		RecyclerView fonts = page(activity, FragmentFonts.class).getView().findViewById(R.id.recyclerfonttext);
		// The third font row is index 2, the font family asserted both on the preview's typeface
		// and in the stored countdown.
		fonts.getChildAt(2).performClick();
		FragmentFontColor fontColor = page(activity, FragmentFontColor.class);
		fontColor.getView().findViewById(R.id.greenButton).performClick();
		((SeekBar) fontColor.getView().findViewById(R.id.color_seekerTransparent)).setProgress(128);
		page(activity, FragmentBGColor.class).getView().findViewById(R.id.purpleButton).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		TextView phrase = activity.findViewById(R.id.phraseValue);
		assertSame(CgUtils.getTypeface(2), ((TextView) activity.findViewById(R.id.countdownSecValue)).getTypeface());
		// Worked colour: the transparency bar at 128 puts 0x80 in the alpha byte, in front of the
		// green button's colour, giving 0x804CAF50.
		assertEquals(0x804CAF50, phrase.getCurrentTextColor());
		assertEquals(0xFF9C27B0, ((ColorDrawable) activity.findViewById(R.id.countdownParent).getBackground()).getColor());

		controller.pause().stop().destroy();
		settings.destroy();
		// Read only after destroy, so these values come from the save made as the screen closes.
		CountdownEntity saved = CgUtils.getCurrentCountdown(context);
		assertEquals(2, saved.getFontFamily());
		assertEquals(0x804CAF50, saved.getFontColor());
		assertEquals(0xFF9C27B0, saved.getBackgroundColor());
	}
}
