/*
 * Drives SettingsActivity for one countdown created before each test, through the dialogs and
 * snackbars its rows open. tap clicks a row and returns the newest AlertDialog, choose clicks a
 * list item and returns whatever dialog is newest afterwards, and press clicks a dialog button;
 * each one idles the main looper so posted work ends before the next step. Shown values change at
 * once, but the stored countdown changes only when the screen pauses, hence the pause, read and
 * resume in several tests. The After hook also stops music.
 */
package com.cg.android.countdown.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.cg.android.countdown.CountdownActivity;
import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<SettingsActivity> controller;
	private SettingsActivity activity;

	@Before
	public void open() {
		CountdownDb.createNewCountdown(context);
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
		CgUtils.stopMusic();
		OpenHelperManager.releaseHelper();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private AlertDialog tap(int id) {
		activity.findViewById(id).performClick();
		idle();
		// Returns the newest alert dialog, which is an older one when the click opens none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AlertDialog choose(AlertDialog dialog, int item) {
		shadowOf(dialog).clickOnItem(item);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static CountdownEntity stored() {
		return CgUtils.getCurrentCountdown(RuntimeEnvironment.getApplication());
	}

	@Test
	public void editsShowAtOnceAndAreSavedWhenTheScreenPauses() {
		// A new countdown shows its phrase with each word capitalised and lists all six time
		// units.
		assertEquals("The Wedding", text(R.id.sub_txt_phrase));
		assertEquals("Years, Months, Days, Hours, Minutes, Seconds", text(R.id.sub_txt_units));

		tap(R.id.layoutDate);
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Both pickers are set and confirmed in their own dialogs; the result reads back as 17 May
		// 2030, 18:05, shown in 12-hour form as "06:05 PM".
		datePicker.updateDate(2030, Calendar.MAY, 17);
		press(datePicker, DialogInterface.BUTTON_POSITIVE);
		tap(R.id.layoutTime);
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(18, 5);
		press(timePicker, DialogInterface.BUTTON_POSITIVE);
		choose(tap(R.id.layoutPhrase), 2);
		AlertDialog units = tap(R.id.layoutUnits);
		// Item 8 is heartbeat: it opens a rate dialog whose picker runs from 20 to 149, and 95 is
		// the value stored.
		AlertDialog heartRate = choose(units, 8);
		NumberPicker picker = heartRate.findViewById(R.id.numberPicker);
		assertEquals(20, picker.getMinValue());
		assertEquals(149, picker.getMaxValue());
		picker.setValue(95);
		press(heartRate, DialogInterface.BUTTON_POSITIVE);
		press(units, DialogInterface.BUTTON_POSITIVE);
		((Switch) activity.findViewById(R.id.switch_animation)).setChecked(true);

		assertEquals("May 17, 2030", text(R.id.txt_Date));
		assertEquals("06:05 PM", text(R.id.txt_Time));
		assertEquals("The Honeymoon", text(R.id.sub_txt_phrase));
		assertEquals("Heartbeats", text(R.id.sub_txt_units));
		// Until the pause the stored countdown keeps the old phrase, in its stored case, "the
		// Wedding", while the screen shows "The Wedding".
		assertEquals("the Wedding", stored().getPhrase());

		controller.pause();
		CountdownEntity saved = stored();
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(saved.getCountdownDate());
		assertEquals(2030, date.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, date.get(Calendar.MONTH));
		assertEquals(17, date.get(Calendar.DAY_OF_MONTH));
		assertEquals(18, date.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, date.get(Calendar.MINUTE));
		assertEquals("the Honeymoon", saved.getPhrase());
		assertTrue(saved.isHeartBeat());
		// Heartbeat replaces every other unit, random included.
		assertFalse(saved.isYear() || saved.isSecond() || saved.isRandom());
		assertEquals(95, saved.getHeartBpm());
		assertTrue(saved.isAnimation());
		controller.resume();

		// where the toolbar's Up arrow leads
		assertEquals(CountdownActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}

	@Test
	public void unitDialogKeepsRandomAndHeartbeatApartAndOneUnitChecked() {
		AlertDialog dialog = tap(R.id.layoutUnits);
		ListView list = dialog.getListView();

		// Item 0 is exclusive: checking it clears the rest, and checking units 3 and 5 clears it.
		choose(dialog, 0);
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));
		choose(dialog, 3);
		choose(dialog, 5);
		assertFalse(list.isItemChecked(0));
		assertTrue(list.isItemChecked(3) && list.isItemChecked(5));
		AlertDialog heartRate = choose(dialog, 8);
		// Cancelling the heart-rate dialog still leaves heartbeat checked, and checking it cleared
		// units 3 and 5.
		press(heartRate, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(list.isItemChecked(8));
		assertFalse(list.isItemChecked(3) || list.isItemChecked(5));
		choose(dialog, 2);
		assertFalse(list.isItemChecked(8));
		// Unchecking the only checked unit is ignored, so item 2 stays as the single choice, saved
		// as months.
		choose(dialog, 2);
		assertTrue("the last unit stays checked", list.isItemChecked(2));
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertEquals("Months", text(R.id.sub_txt_units));
		controller.pause();
		CountdownEntity saved = stored();
		assertTrue(saved.isMonth());
		assertFalse(saved.isRandom() || saved.isHeartBeat() || saved.isYear() || saved.isWeek() || saved.isHour());
		controller.resume();
	}

	@Test
	public void customPhraseFollowsRateUsPromptAndAnEmptyOneIsRefused() {
		// The first time item 5 is chosen, a rate-us prompt comes first; confirming it starts an
		// ACTION_VIEW intent and then shows the custom phrase dialog.
		AlertDialog rateUs = choose(tap(R.id.layoutPhrase), 5);
		assertEquals("Rate us", shadowOf(rateUs).getTitle().toString());
		press(rateUs, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
		press(custom, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Enter Phrase.", text(R.id.sb__text));
		assertEquals("The Wedding", text(R.id.sub_txt_phrase));

		// The prompt is not shown again, so choosing item 5 now goes straight to the custom phrase
		// dialog.
		custom = choose(tap(R.id.layoutPhrase), 5);
		assertEquals("Custom Phrase", shadowOf(custom).getTitle().toString());
		((EditText) custom.findViewById(R.id.input)).setText("our trip");
		press(custom, DialogInterface.BUTTON_POSITIVE);

		// The typed text is shown with each word capitalised but stored exactly as typed.
		assertEquals("Our Trip", text(R.id.sub_txt_phrase));
		controller.pause();
		assertEquals("our trip", stored().getPhrase());
		controller.resume();
	}

	@Test
	public void pickedMusicIsShownSavedAndPlayedUntilTheSwitchIsTurnedOff() {
		Uri song = Uri.parse("file:///sdcard/Music/song.mp3");
		// Registers a one-second duration for the song's data source, so that the shadow
		// MediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(R.id.layoutMusic);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		// The pick arrives as a chooser result whose data is the song URI; its last path segment
		// becomes the shown title.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(song));

		Switch autoplay = activity.findViewById(R.id.switch_playonstart);
		assertEquals("song.mp3", text(R.id.textMusicTitel));
		// Picking music turns autoplay on, starts playback at once, and stores both the URI and
		// the flag.
		assertTrue(autoplay.isChecked());
		assertTrue(CgUtils.mediaPlayer.isPlaying());
		assertEquals(song.toString(), stored().getMusic());
		assertTrue(stored().isShouldAutoPlay());

		autoplay.setChecked(false);
		// Turning autoplay off stops playback, sets CgUtils.mediaPlayer to null, and saves the
		// flag without waiting for a pause.
		assertNull(CgUtils.mediaPlayer);
		assertFalse(stored().isShouldAutoPlay());
	}

	@Test
	public void openingSettingsOfAnAutoplayCountdownPlaysNothing() {
		Uri song = Uri.parse("file:///sdcard/Music/song.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The open screen is closed first, so the countdown can be rewritten with music and
		// autoplay before settings is built again.
		controller.pause().stop().destroy();
		CountdownEntity countdown = stored();
		countdown.setMusic(song.toString());
		countdown.setShouldAutoPlay(true);
		CountdownDb.updateCountdown(context, countdown);

		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
		idle();

		assertTrue(((Switch) activity.findViewById(R.id.switch_playonstart)).isChecked());
		assertNull(CgUtils.mediaPlayer);
	}

	@Test
	public void onlyOneOfSeveralCountdownsCanBeRemoved() {
		assertEquals(View.GONE, activity.findViewById(R.id.layoutRemovecountdown).getVisibility());
		// With one countdown the remove row is hidden, and a click on it is still refused with a
		// snackbar, deleting nothing.
		tap(R.id.layoutRemovecountdown);
		assertEquals("Cannot delete single countdown.", text(R.id.sb__text));
		assertEquals(1, CountdownDb.getNumberOfCountdown(context));

		CountdownDb.createNewCountdown(context);
		// The row is shown again only after this resume, once the second countdown exists.
		controller.pause().resume();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRemovecountdown).getVisibility());
		tap(R.id.layoutRemovecountdown);
		assertEquals("Delete this countdown?", text(R.id.sb__text));
		// Confirming through the snackbar action deletes the current countdown and finishes
		// settings.
		tap(R.id.sb__action);

		assertEquals(1, CountdownDb.getNumberOfCountdown(context));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upgradeRunsThePurchaseAndUnpaidStaysFree() {
		tap(R.id.layoutUpgradeToPremium);
		assertEquals("Upgrade?", text(R.id.sb__action));
		// The snackbar action starts the purchase; with nothing paid it ends in an error toast,
		// premium stays off, and the upgrade row is still shown after resume.
		tap(R.id.sb__action);

		assertTrue(ShadowToast.getTextOfLatestToast().contains("Error purchasing"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("appPremium", false));
		controller.pause().resume();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutUpgradeToPremium).getVisibility());
	}
}
