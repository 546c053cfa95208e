/*
 * Migrates countdowns from the legacy "wc.db" SQLite file into the current database, then deletes
 * that file so the migration runs only once. insertOldDBEntries reads every row of
 * wedding_countdown and builds a fresh entity for each row with the field helpers below. It stores
 * the countdown with CountdownDb.insertCountdown and then stores its images. If the old file is
 * missing, the only effect is a log message.
 */
package com.cg.android.countdown.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cg.android.countdown.R;
import com.cg.android.countdown.util.CgUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CountdownOldDB {

	static final String TAG = CountdownOldDB.class.getSimpleName();

	static final String OLD_COUNTDOWN_DB_NAME = "wc.db";

	// Countdown database column indices
	static final int OLD_COUNTDOWN_DB_DATE_COLUMN = 1;
	static final int OLD_COUNTDOWN_DB_TIME_COLUMN = 2;
	static final int OLD_COUNTDOWN_DB_UNIT_COLUMN = 4;
	static final int OLD_COUNTDOWN_DB_PHRASE_COLUMN = 7;
	static final int OLD_COUNTDOWN_DB_CUSTOM_PHRASE_COLUMN = 8;
	static final int OLD_COUNTDOWN_DB_IMAGES_COLUMN = 10;
	static final int OLD_COUNTDOWN_DB_MUSIC_COLUMN = 14;
	static final int OLD_COUNTDOWN_DB_MUSIC_TITLE_COLUMN = 15;
	static final int OLD_COUNTDOWN_DB_FONT_FAMILY_COLUMN = 16;
	static final int OLD_COUNTDOWN_DB_FONT_COLOR_COLUMN = 17;
	static final int OLD_COUNTDOWN_DB_BG_COLOR_COLUMN = 23;
	static final int OLD_COUNTDOWN_DB_SHOULD_AUTOPLAY_COLUMN = 24;

	public static void insertOldDBEntries(Context ctx) {

		CgUtils.showLog(TAG,
				"------------ Count Down old database Checking..... ----------- ");
		try {

			// getDatabasePath resolves the name inside the app's databases directory; a missing
			// file makes openDatabase throw, and the outer catch logs "not found" without changing
			// anything.
			String DatabasePath = ctx.getDatabasePath(OLD_COUNTDOWN_DB_NAME).getPath();
			SQLiteDatabase database = SQLiteDatabase.openDatabase(
					DatabasePath, null, SQLiteDatabase.OPEN_READWRITE);

			Cursor cursor = database
					.rawQuery("SELECT * FROM wedding_countdown", null);

			CgUtils.showLog(TAG,
					"------------ Count Down old database ----------");

			// Preferences are wiped only when at least one old row exists; an empty table goes
			// straight to closing and deleting the old file.
			if (cursor != null && cursor.moveToFirst()) {
				CgUtils.showLog(TAG,
						"------------ Count Down old preferences deleting ... ----------");
				// This also removes the default preference file, so the "appPremium" flag written
				// by CgIabUtil is gone until it is written again.
				File sharedPrefFile = new File(ctx.getApplicationInfo().dataDir, "shared_prefs");
				File[] list = sharedPrefFile.listFiles();
				for (File file : list) {
					CgUtils.showLog(TAG, file.getName() + " deleted");
					file.delete();
				}

				do {
					CgUtils.showLog(TAG,
							"------------ Count Down Adding old Database Entries ... ----------");
					CountdownEntity mCountdownEntity = CgUtils
							.getCountdownEntity(ctx, true);

					// Fields are filled in this order, and the first failing parse skips every
					// later field for this row, yet the entity is still inserted. For example, a
					// non-numeric background color leaves font color, font family and autoplay as
					// getCountdownEntity set them.
					try {
						insertDateTime(mCountdownEntity, cursor
								.getString(OLD_COUNTDOWN_DB_DATE_COLUMN),
								cursor.getString(OLD_COUNTDOWN_DB_TIME_COLUMN));
						insertUnit(mCountdownEntity,
								cursor.getString(OLD_COUNTDOWN_DB_UNIT_COLUMN));
						insertPhrase(
								ctx,
								mCountdownEntity,
								cursor.getString(OLD_COUNTDOWN_DB_PHRASE_COLUMN),
								cursor.getString(OLD_COUNTDOWN_DB_CUSTOM_PHRASE_COLUMN));

						mCountdownEntity.setMusic(cursor
								.getString(OLD_COUNTDOWN_DB_MUSIC_COLUMN));
						mCountdownEntity.setMusicTitle(cursor
								.getString(OLD_COUNTDOWN_DB_MUSIC_TITLE_COLUMN));

						mCountdownEntity
								.setBackgroundColor(Integer.parseInt(cursor
										.getString(OLD_COUNTDOWN_DB_BG_COLOR_COLUMN)));
						mCountdownEntity.setFontColor(Integer.parseInt(cursor
								.getString(OLD_COUNTDOWN_DB_FONT_COLOR_COLUMN)));

						mCountdownEntity.setFontFamily(Integer.parseInt(cursor
								.getString(OLD_COUNTDOWN_DB_FONT_FAMILY_COLUMN)));

						Boolean shouldAutoPlay = Boolean
								.parseBoolean(cursor
										.getString(OLD_COUNTDOWN_DB_SHOULD_AUTOPLAY_COLUMN));
						mCountdownEntity.setShouldAutoPlay(shouldAutoPlay);

					} catch (ParseException e) {
						CgUtils.showLog(TAG,
								"------------ Date/Time Parse Exception ----------");
					} catch (NumberFormatException e) {
						CgUtils.showLog(TAG,
								"------------ Date/Time Number Format Parsing Exception ----------");
					} catch (Exception e) {
						// Catches anything else, such as a null unit string or a time without a
						// colon, so one bad row never stops the migration.
						CgUtils.showLog(TAG, "Error Entering values");
					}

					CountdownDb.insertCountdown(ctx, mCountdownEntity);

					try {

						insertImages(
								cursor.getString(OLD_COUNTDOWN_DB_IMAGES_COLUMN),
								mCountdownEntity, ctx);
					} catch (Exception e) {
						// Any failure while parsing or storing the old image string falls back to
						// storing only the default images.
						CountdownDb.insertImages(ctx,
								CgUtils.getDefaultImageList(ctx, mCountdownEntity));
					}

				} while (cursor.moveToNext());

			}

			// Reached only when no exception escaped the loop; if the query itself throws, the
			// outer catch runs and the old file is kept.
			if (cursor != null) cursor.close();
			database.close();
			CgUtils.showLog(TAG,
					"------------ Count Down old database deleting ... -----------");
			ctx.deleteDatabase(OLD_COUNTDOWN_DB_NAME);
		} catch (Exception e) {
			CgUtils.showLog(TAG,
					"------------ Count Down old database not found ----------");
		}
	}

	/**
	 * Clears all nine unit flags, then sets each one whose keyword occurs in unitString as a
	 * case-sensitive substring. "Year Day Hour" sets isYear, isDay and isHour, and an empty string
	 * leaves every unit off.
	 */
	private static void insertUnit(CountdownEntity countdownEntity, String unitString) {

		countdownEntity.setIsRandom(false);
		countdownEntity.setIsYear(false);
		countdownEntity.setIsMonth(false);
		countdownEntity.setIsWeek(false);
		countdownEntity.setIsDay(false);
		countdownEntity.setIsHour(false);
		countdownEntity.setIsMinute(false);
		countdownEntity.setIsSecond(false);
		countdownEntity.setIsHeartBeat(false);

		if (unitString.contains("Random")) {
			countdownEntity.setIsRandom(true);
		}
		if (unitString.contains("Year")) {
			countdownEntity.setIsYear(true);
		}
		if (unitString.contains("Month")) {
			countdownEntity.setIsMonth(true);
		}
		if (unitString.contains("Week")) {
			countdownEntity.setIsWeek(true);
		}
		if (unitString.contains("Day")) {
			countdownEntity.setIsDay(true);
		}
		if (unitString.contains("Hour")) {
			countdownEntity.setIsHour(true);
		}
		if (unitString.contains("Minute")) {
			countdownEntity.setIsMinute(true);
		}
		if (unitString.contains("Second")) {
			countdownEntity.setIsSecond(true);
		}

		if (unitString.contains("Heartbeats")) {
			countdownEntity.setIsHeartBeat(true);
		}

	}

	/**
	 * A missing or non-numeric code becomes 0 and picks the first entry of phrase_list_preference,
	 * and code 2 picks the third. A negative or too-large code throws on the array access, so the
	 * entry at the default_phrase index is used instead.
	 */
	private static void insertPhrase(Context ctx, CountdownEntity countdownEntity,
			String phraseEnumString, String pPhrase) {
		int phraseEnum = 0;
		try {
			phraseEnum = Integer.parseInt(phraseEnumString);
		} catch (Exception e) {

		}

		String phrase;
		Resources res = ctx.getResources();

		// 5 marks a custom phrase stored in its own column
		if (phraseEnum == 5) {
			phrase = pPhrase;
		} else {
			try {
				phrase = res.getStringArray(R.array.phrase_list_preference)[phraseEnum];

			} catch (Exception e) {
				phrase = res.getStringArray(R.array.phrase_list_preference)[res
						.getInteger(R.integer.default_phrase)];
			}
		}
		countdownEntity.setPhrase(phrase);

	}

	/**
	 * Starts from the default image list and appends one library image for each comma-separated
	 * token that contains "/". Each new image is marked default and clears the flag on all earlier
	 * ones, so only the last path stays default. For "a/1.jpg,none,b/2.jpg", two images are added
	 * and b/2.jpg is the default.
	 */
	private static void insertImages(String imageString, CountdownEntity countdownEntity,
			Context ctx) {

		List<ImageEntity> imageList = CgUtils.getDefaultImageList(ctx, countdownEntity);
		String[] imgdata = imageString.trim().split(",");

		for (int i = 0; i < imgdata.length; i++) {
			if (imgdata[i].contains("/")) {
				ImageEntity imEntity = new ImageEntity();
				imEntity.setCountdownEntity(countdownEntity);
				imEntity.setImageUri(imgdata[i]);
				imEntity.setImageType(ImageEntity.IMAGE_TYPE_LIBRARY);
				imEntity.setIsDefault(true);
				for (ImageEntity imageObj : imageList) {
					imageObj.setIsDefault(false);
				}

				imageList.add(imEntity);
			}
		}

		CountdownDb.insertImages(ctx, imageList);
	}

	/**
	 * The date is parsed as yyyy.MM.dd in the default time zone, and setTime replaces the current
	 * time from getInstance. Only hour and minute are then set, so seconds and milliseconds stay 0
	 * from the parsed midnight.
	 */
	private static void insertDateTime(CountdownEntity countdownEntity, String pDate,
			String pTime) throws ParseException, NumberFormatException {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

		Date date = sdf.parse(pDate);

		c.setTime(date);
		pTime = pTime.trim();

		// Time is stored as "HH:mm"
		String[] timedata = pTime.split(":");

		// A time with no colon throws ArrayIndexOutOfBoundsException on the next line; it is not a
		// declared exception and reaches the caller's general catch.
		int hour = Integer.parseInt(timedata[0]);
		int minutes = Integer.parseInt(timedata[1]);

		// Hour 24 maps to 0 on the same parsed day, not the next one, so "24:30" becomes 00:30 at
		// the start of that date.
		if (hour == 24)
			hour = 0;

		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		countdownEntity.setCountdownDate(c.getTimeInMillis());

	}

}
