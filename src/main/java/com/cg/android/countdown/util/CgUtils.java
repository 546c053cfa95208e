/*
 * Static helpers with process-wide state in static fields: the database helper, the loaded
 * typefaces, the playing MediaPlayer and its track, the unlocked widget ids and the rewarded video
 * intent. Countdown storage goes through CountdownDb and the ORMLite helper. The current page is
 * an index kept in default SharedPreferences and kept in range by getCurrentCountdown and
 * deleteCountdown. Unit handling maps the seven year-to-second flags to string keys from resources
 * and builds Joda-Time periods limited to the chosen fields. Nothing here holds an activity; each
 * call takes the Context or Activity it needs.
 */
package com.cg.android.countdown.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.cg.android.countdown.AbstractDataProvider;
import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.DataBaseHelper;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.widget.CountdownAppWidgetService;
import com.flurry.android.FlurryAgent;
import com.fyber.Fyber;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import org.joda.time.DurationFieldType;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Static helpers shared by the screens, the countdown engine and the widget: countdown list and
 * current position, unit maps, fonts, music, snackbars, ads and analytics.
 */
public class CgUtils {

	private static final String TAG = CgUtils.class.getSimpleName();

	/**
	 * Preference keys. ENABLE_WIDGET holds the ids of widgets unlocked for the expanded layout.
	 */
	public static final String IS_RATE_US_CLICKED = "is_rate_us_clicked";
	public static final String ENABLE_WIDGET = "enable_widget";
	/**
	 * Index of the countdown the pager shows, read and written through getCurrentPosition and
	 * setCurrentPosition.
	 */
	private static final String CURRENT_POSITION = "current_countdown_position";
	/**
	 * Raised by incrementSessionCount and never reset in this class.
	 */
	private static final String SESSION_COUNT = "session_count";

	/**
	 * Intent extra that tells BuyActivity it was opened from a widget.
	 */
	public static final String isCalledFromCountdownWidget = "is_called_from_countdown_widget";

	/**
	 * Widgets unlocked for the expanded layout, restored by CountdownAppWidgetService from
	 * ENABLE_WIDGET; widgetCurrent is the widget whose options changed last.
	 */
	public static ArrayList<Integer> enableAppWidgetIds = new ArrayList<Integer>();
	public static int widgetCurrent;

	/**
	 * The rewarded video to play before a countdown is created; null while no video is available.
	 */
	public static Intent adIntent = null;

	/**
	 * The single player the app plays through. stopMusic releases it and sets it to null;
	 * playMusic creates a new one whenever it does not keep the current track.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * The track playMusic last started, compared to decide whether to keep playing; stopMusic
	 * clears it.
	 */
	private static String playingMusic;

	/**
	 * One typeface per entry of R.array.font_list_preferences, filled by initialise_font.
	 */
	private static Typeface[] typefaces;

	/**
	 * Request code that SettingsActivity.onRequestPermissionsResult answers.
	 */
	private static final int PERMISSION_REQUEST_CODE = 11234;

	/**
	 * Drawable names of the stock images; the first one is a new countdown's default image.
	 */
	private static final String[] DEFAULT_IMAGES = {"default_portrait_01", "default_portrait_02",
			"default_portrait_03", "default_portrait_06", "default_portrait_07", "default_portrait_08",
			"default_portrait_09", "default_portrait_10", "default_portrait_11", "default_portrait_12",
			"default_portrait_13", "default_portrait_14"};

	/**
	 * Shared generator for chooseUnitForRandom.
	 */
	private static final Random random = new Random();

	/**
	 * Cached across calls; getHelper replaces it once it is closed.
	 */
	private static DataBaseHelper helper;

	public static void showLog(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * The shared helper, taken once from OpenHelperManager, so one OpenHelperManager.releaseHelper
	 * closes it; the next call then opens a new one.
	 */
	public static synchronized DataBaseHelper getHelper(Context context) {
		// synchronized, so two threads cannot both fetch a helper. The isOpen check keeps a helper
		// that was released elsewhere from being handed out.
		if (helper == null || !helper.isOpen()) {
			helper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		}
		return helper;
	}

	/**
	 * A new countdown placed after the stored ones. The default one counts down to the same time
	 * one year ahead; otherwise the date is now.
	 */
	public static CountdownEntity getCountdownEntity(Context context, boolean isDefault) throws SQLException {
		Calendar calendar = Calendar.getInstance();
		if (isDefault) {
			// Calendar.add keeps the day where it can; a leap day moves to the last day of
			// February.
			calendar.add(Calendar.YEAR, 1);
		}
		// countOf is the number of stored countdowns. With 3 stored, the new one gets 3, the next
		// slot in the 0-based order that refreshCountdown writes.
		return new CountdownEntity(context, calendar.getTimeInMillis(), getHelper(context).getCountdownDao().countOf());
	}

	/**
	 * Stock images for the countdown, stored by drawable name as resource images. The first is
	 * the default image.
	 */
	public static List<ImageEntity> getDefaultImageList(Context context, CountdownEntity countdown) {
		List<ImageEntity> imageList = new ArrayList<ImageEntity>();
		for (int i = 0; i < DEFAULT_IMAGES.length; i++) {
			// The flag is true only at index 0, so exactly one image is marked as default. Each
			// image points back to the countdown passed in.
			imageList.add(new ImageEntity(countdown, ImageEntity.IMAGE_TYPE_RESOURCE, DEFAULT_IMAGES[i], i == 0));
		}
		return imageList;
	}

	/**
	 * Sets a new random, non-empty set of units on the countdown and returns it.
	 */
	public static CountdownEntity chooseUnitForRandom(Context context, CountdownEntity countdownEntity) {
		boolean[] units = new boolean[7];
		boolean any = false;
		// All seven flags are redrawn until at least one is true. An all-false draw has a chance
		// of 1 in 128, so the loop almost always ends after one pass.
		while (!any) {
			for (int i = 0; i < units.length; i++) {
				units[i] = random.nextBoolean();
				any |= units[i];
			}
		}
		// The index order, years to seconds, matches getUnitKeys and the field array in
		// getDateBasedOnUnitCalculator.
		countdownEntity.setIsYear(units[0]);
		countdownEntity.setIsMonth(units[1]);
		countdownEntity.setIsWeek(units[2]);
		countdownEntity.setIsDay(units[3]);
		countdownEntity.setIsHour(units[4]);
		countdownEntity.setIsMinute(units[5]);
		countdownEntity.setIsSecond(units[6]);
		return countdownEntity;
	}

	/**
	 * Unit keys, years to seconds, as the strings R.string.stringYear..stringSecond.
	 */
	private static String[] getUnitKeys(Context context) {
		int[] ids = {R.string.stringYear, R.string.stringMonth, R.string.stringWeek, R.string.stringDay,
				R.string.stringHour, R.string.stringMinute, R.string.stringSecond};
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Read from resources on every call, so the keys follow the current resource
			// configuration; maps built with them must be read with keys from the same
			// configuration.
			keys[i] = context.getResources().getString(ids[i]);
		}
		return keys;
	}

	/**
	 * The unit keys of the units switched on for the countdown, years first.
	 */
	public static List<String> getSelectedUnitFromSettings(Context context, CountdownEntity countdownEntity) {
		// Same years-to-seconds order as getUnitKeys, so index i of both arrays is the same unit.
		boolean[] selected = {countdownEntity.isYear(), countdownEntity.isMonth(), countdownEntity.isWeek(),
				countdownEntity.isDay(), countdownEntity.isHour(), countdownEntity.isMinute(),
				countdownEntity.isSecond()};
		String[] keys = getUnitKeys(context);
		List<String> units = new ArrayList<String>();
		for (int i = 0; i < keys.length; i++) {
			if (selected[i]) {
				units.add(keys[i]);
			}
		}
		return units;
	}

	/**
	 * Splits the time from start to end into the given units only: from 2024-01-01 00:00 to
	 * 2025-02-05 05:00, days and hours give 401 days and 5 hours, while years, days and hours give
	 * 1 year, 35 days and 5 hours. The map holds one entry per given unit key; no units give an
	 * empty map.
	 */
	public static HashMap<String, Integer> getDateBasedOnUnitCalculator(Context context, LocalDateTime start,
			LocalDateTime end, List<String> units) {
		DurationFieldType[] fields = {DurationFieldType.years(), DurationFieldType.months(),
				DurationFieldType.weeks(), DurationFieldType.days(), DurationFieldType.hours(),
				DurationFieldType.minutes(), DurationFieldType.seconds()};
		String[] keys = getUnitKeys(context);
		List<DurationFieldType> selectedFields = new ArrayList<DurationFieldType>();
		for (int i = 0; i < keys.length; i++) {
			// Fields are added in years-to-seconds order, whatever order the list has; strings in
			// units that match no key are ignored.
			if (units.contains(keys[i])) {
				selectedFields.add(fields[i]);
			}
		}
		HashMap<String, Integer> values = new HashMap<String, Integer>();
		// An empty selection returns here, so PeriodType.forFields is never called with no fields.
		if (selectedFields.isEmpty()) {
			return values;
		}
		// Larger chosen units are filled first and the rest spills into the smaller ones; that is
		// how the example gets 35 days after 1 year. An end before the start gives negative
		// values.
		Period period = new Period(start, end,
				PeriodType.forFields(selectedFields.toArray(new DurationFieldType[selectedFields.size()])));
		for (int i = 0; i < keys.length; i++) {
			if (units.contains(keys[i])) {
				// period.get gives 0 for a chosen unit that holds nothing, so every chosen unit
				// gets an entry.
				values.put(keys[i], period.get(fields[i]));
			}
		}
		return values;
	}

	/**
	 * Suffix of the ordinal number: 1 -> "st", 2 -> "nd", 3 -> "rd", 11 to 13 -> "th".
	 */
	public static String getOrdinalFor(int value) {
		// value % 100 catches 11 to 13 in every hundred: 111 gives "th", 121 gives "st". Negative
		// values leave negative remainders, so -1 falls to the default "th".
		int tens = value % 100;
		if (tens >= 11 && tens <= 13) {
			return "th";
		}
		switch (value % 10) {
			case 1:
				return "st";
			case 2:
				return "nd";
			case 3:
				return "rd";
			default:
				return "th";
		}
	}

	/**
	 * Loads the font assets named by CountdownAppWidgetService.getTypefacePath once.
	 */
	public static synchronized void initialise_font(Context context) {
		if (typefaces == null) {
			// One asset per entry of the preference list, index for index, so a fontFamily value
			// is a position in that list.
			int count = context.getResources().getStringArray(R.array.font_list_preferences).length;
			Typeface[] fonts = new Typeface[count];
			for (int i = 0; i < count; i++) {
				fonts[i] = Typeface.createFromAsset(context.getAssets(), CountdownAppWidgetService.getTypefacePath(i));
			}
			// Assigned only after every font has loaded, so an exception part-way leaves typefaces
			// null and the next call tries again.
			typefaces = fonts;
		}
	}

	/**
	 * Null, the system font, until initialise_font has run.
	 */
	public static Typeface getTypeface(int fontFamily) {
		// Once the fonts are loaded, fontFamily must be below the list's length, or the array
		// access throws ArrayIndexOutOfBoundsException.
		return typefaces == null ? null : typefaces[fontFamily];
	}

	public static List<CountdownEntity> getCountdownList(Context context) {
		return CountdownDb.getAllCountdown(context);
	}

	public static int getCurrentPosition(Context context) {
		// 0 until a position has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(CURRENT_POSITION, 0);
	}

	public static void setCurrentPosition(Context context, int position) {
		// commit writes to disk before returning.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(CURRENT_POSITION, position).commit();
	}

	/**
	 * The countdown at the current position, or the last one when the position is past the end;
	 * null when there is none.
	 */
	public static CountdownEntity getCurrentCountdown(Context context) {
		List<CountdownEntity> countdownList = getCountdownList(context);
		if (countdownList == null || countdownList.isEmpty()) {
			return null;
		}
		// For example, a saved position of 5 with 3 countdowns gives the one at index 2.
		return countdownList.get(Math.min(getCurrentPosition(context), countdownList.size() - 1));
	}

	/**
	 * Saves the list order as the countdowns' order, so the order matches the pager position.
	 */
	public static void refreshCountdown(Context context, List<CountdownEntity> countdownEntityList) {
		for (int i = 0; i < countdownEntityList.size(); i++) {
			// Each order becomes the list index: 0, 1, 2 and so on, with no gaps.
			countdownEntityList.get(i).setCountdownOrder(i);
		}
		CountdownDb.refreshCountdown(context, countdownEntityList);
	}

	/**
	 * Deletes the countdown with its images, closes the gap in the order and keeps the current
	 * position inside the list.
	 */
	public static void deleteCountdown(Context context, CountdownEntity countdownEntity) {
		// A failure while deleting the images is only printed; the countdown itself is still
		// deleted.
		try {
			if (countdownEntity.getImages() != null) {
				getHelper(context).getImageDao().delete(new ArrayList<ImageEntity>(countdownEntity.getImages()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CountdownDb.deleteCountdown(context, countdownEntity);
		List<CountdownEntity> countdownList = getCountdownList(context);
		// The remaining countdowns are renumbered from 0.
		refreshCountdown(context, countdownList);
		// With 4 countdowns and position 3, deleting one leaves 3, so the position becomes 2.
		// Deleting the last countdown stores -1, which getCurrentCountdown never uses as an index,
		// because it returns null for an empty list first.
		if (getCurrentPosition(context) >= countdownList.size()) {
			setCurrentPosition(context, countdownList.size() - 1);
		}
	}

	/**
	 * Undoes a drawer removal: the countdown and its images are stored again, the provider puts
	 * the row back and the order is saved.
	 */
	public static void reInsertCountdown(Context context, AbstractDataProvider provider, int position,
			CountdownEntity countdownEntity) {
		showLog(TAG, "reInsertCountdown " + position);
		// The images are copied out before insertCountdown runs, so the set to store again is
		// fixed first.
		List<ImageEntity> images = new ArrayList<ImageEntity>();
		if (countdownEntity.getImages() != null) {
			images.addAll(countdownEntity.getImages());
		}
		CountdownDb.insertCountdown(context, countdownEntity);
		for (ImageEntity image : images) {
			// Each image is pointed at the entity just inserted before the images are stored.
			image.setCountdownEntity(countdownEntity);
		}
		CountdownDb.insertImages(context, images);
		// The row returns to the provider only after the database holds the countdown again.
		provider.undoLastRemoval();
		provider.refreshAfterUndo();
	}

	public static int getSessionCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SESSION_COUNT, 0);
	}

	public static void incrementSessionCount(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key counts as 0, so the first call stores 1; a stored 4 becomes 5.
		sharedPreferences.edit().putInt(SESSION_COUNT, sharedPreferences.getInt(SESSION_COUNT, 0) + 1).commit();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as offline.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static Intent getIntentShareThisApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Countdown Widget");
		intent.putExtra(Intent.EXTRA_TEXT,
				"Check out Countdown Widget: https://play.google.com/store/apps/details?id=com.cg.android.countdown");
		return intent;
	}

	public static int dpToPx(int dp, Context context) {
		// Rounded to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which
		// rounds to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static float spToPx(Context context, float sp) {
		// Not rounded, and it follows the user's font scale as well as the screen density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Screen size in pixels in the current orientation.
	 */
	public static int getScreenResolutionWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenResolutionHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Upper-cases the first letter of every word: "our wedding" -> "Our Wedding".
	 */
	public static String capitalizeString(String string) {
		if (string == null) {
			return null;
		}
		char[] chars = string.toCharArray();
		// Starts true, so the first letter is raised. Any character that is not whitespace ends a
		// word start, so "x-ray" gives "X-ray" and "1st place" gives "1st Place". Other letters
		// are never lowered: "mAY" gives "MAY".
		boolean wordStart = true;
		for (int i = 0; i < chars.length; i++) {
			if (wordStart && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
			}
			wordStart = Character.isWhitespace(chars[i]);
		}
		return new String(chars);
	}

	/**
	 * 24-hour values as "hh:mm AM/PM": 18, 5 -> "06:05 PM".
	 */
	public static String getFormattedTimeString(int hourOfDay, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Only the hour and minute are set; the date and seconds stay at now, which the pattern
		// does not show.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		// hh is the 12-hour clock, so 0, 5 gives "12:05 AM"; the AM/PM marker comes from the
		// default locale.
		return new SimpleDateFormat("hh:mm aa").format(calendar.getTime());
	}

	/**
	 * Storage permission for the gallery, camera and music pickers. From Android 13 the pickers
	 * hand over their files without it.
	 */
	public static boolean checkPermission(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity) {
		requestPermission(activity, PERMISSION_REQUEST_CODE);
	}

	public static void requestPermission(Activity activity, int requestCode) {
		// The user's answer reaches the activity's onRequestPermissionsResult with this request
		// code.
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	}

	/**
	 * Title of a picked audio file, or its last path segment when the provider has none.
	 */
	public static String getTitle(Context context, Uri uri) {
		String title = queryColumn(context, uri, MediaStore.Audio.Media.TITLE);
		// Any failure to find a title, whether a null cursor, an empty result or an error, falls
		// back to the last path segment.
		return title != null ? title : uri.getLastPathSegment();
	}

	/**
	 * File path of a picked audio file, or the Uri itself when the provider has no path.
	 */
	public static String getPath(Context context, Uri uri) {
		String path = queryColumn(context, uri, MediaStore.Audio.Media.DATA);
		// playMusic accepts either form: a string starting with "/" is opened as a file, and
		// anything else is parsed as a Uri.
		return path != null ? path : uri.toString();
	}

	private static String queryColumn(Context context, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider lacks the column; the catch below
				// turns that into null.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			showLog(TAG, "No " + column + " for " + uri);
		} finally {
			// Runs on every path, including the return inside the try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static void playMusic(CountdownEntity countdownEntity, Context context) {
		playMusic(countdownEntity, context, false);
	}

	/**
	 * Plays the countdown's music in a loop. Unless restart is set, music already playing the same
	 * track goes on.
	 */
	public static void playMusic(CountdownEntity countdownEntity, Context context, boolean restart) {
		String music = countdownEntity.getMusic();
		try {
			// Within this class, playingMusic is set only together with a live mediaPlayer and is
			// cleared by stopMusic, so a matching track means there is a player to ask.
			if (!restart && music != null && music.equals(playingMusic) && mediaPlayer.isPlaying()) {
				return;
			}
		} catch (IllegalStateException e) {
			// the player was released elsewhere
		}
		// Every other case stops and releases the old player first, so the old track ends before a
		// new one starts.
		stopMusic();
		if (music == null) {
			return;
		}
		// A string starting with "/" is treated as a file path; anything else, such as a content
		// Uri string, is parsed as it is.
		Uri uri = music.startsWith("/") ? Uri.fromFile(new File(music)) : Uri.parse(music);
		// MediaPlayer.create prepares the player and returns null when the source cannot be
		// opened.
		mediaPlayer = MediaPlayer.create(context, uri);
		if (mediaPlayer == null) {
			showLog(TAG, "Cannot play " + music);
			return;
		}
		// Recorded only after the player was created, which keeps the track and the player in
		// step.
		playingMusic = music;
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
	}

	public static void stopMusic() {
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException in some player states; release still runs
				// after the catch.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// not started or already released
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Cleared even when there was no player.
		playingMusic = null;
	}

	/**
	 * Posts the message under one id, so a later call replaces it.
	 */
	public static void showNotification(Context context, String title, String message) {
		String channelId = "countdown";
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O a notification needs a channel; creating a channel whose id already
		// exists again does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
					new NotificationChannel(channelId, "Countdown", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(message)
				.setOnlyAlertOnce(true)
				.setAutoCancel(true);
		// id 1 is NotificationHelper's discovery notification, which is shown and cancelled apart
		notificationManager.notify(2, builder.build());
	}

	public static void ShowSnackBar(Activity activity, String text) {
		SnackbarManager.show(Snackbar.with(activity).text(text), activity);
	}

	public static void ShowSnackBarUndo(Activity activity, String text, String actionLabel,
			ActionClickListener actionClickListener) {
		// LENGTH_LONG leaves the user time to press the action; ShowSnackBar keeps the library's
		// default duration.
		SnackbarManager.show(Snackbar.with(activity).text(text).actionLabel(actionLabel)
				.actionListener(actionClickListener).duration(Snackbar.SnackbarDuration.LENGTH_LONG), activity);
	}

	/**
	 * Same as ShowSnackBarUndo for a text of several lines.
	 */
	public static void ShowSnackBarUpgrade(Activity activity, String text, String actionLabel,
			ActionClickListener actionClickListener) {
		SnackbarManager.show(Snackbar.with(activity).type(SnackbarType.MULTI_LINE).text(text)
				.actionLabel(actionLabel).actionListener(actionClickListener)
				.duration(Snackbar.SnackbarDuration.LENGTH_LONG), activity);
	}

	/**
	 * Premium hides the banner; otherwise it shows and loads an ad.
	 */
	public static void setUpAds(boolean isPremium, AdView adView) {
		if (isPremium) {
			// GONE rather than INVISIBLE, so the banner's space goes back to the layout.
			adView.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.VISIBLE);
			// Each call builds a new request and loads a new ad.
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	public static void analyticslogAction(Context context, String action) {
		FlurryAgent.logEvent(action);
	}

	public static void addAnalyticSession(Context context) {
		// Each session start here should be paired with removeAnalyticSession for the same
		// context.
		FlurryAgent.onStartSession(context);
	}

	public static void removeAnalyticSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void initializeFyber(Activity activity) {
		Fyber.start(activity);
	}

	/**
	 * Asks for a rewarded video; adIntent is set when one is available.
	 */
	public static void requestVideo(Activity activity) {
		// The answer arrives later through the callback, so adIntent keeps its old value until
		// then, and each answer overwrites the one before it.
		Fyber.requestVideo(activity, new Fyber.RequestCallback() {
			@Override
			public void onAdAvailable(Intent intent) {
				adIntent = intent;
			}

			@Override
			public void onAdNotAvailable() {
				adIntent = null;
				showLog(TAG, "No rewarded video available");
			}
		});
	}
}
