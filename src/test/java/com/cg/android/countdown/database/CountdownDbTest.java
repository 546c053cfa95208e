/*
 * Checks the countdown store under Robolectric through CountdownDb and CountdownOldDB, reading
 * back what each call saved. One test compares a new default countdown with the app's resources
 * and default image list. One builds a legacy database and preferences file by hand, imports them
 * and checks that both are then deleted. One checks that rerolling random units changes only
 * countdowns flagged random.
 */
package com.cg.android.countdown.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cg.android.countdown.R;
import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownDbTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void releaseHelper() {
		// Releases the ORMLite helper that the code under test obtained through OpenHelperManager,
		// so the next test opens its own.
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Keeps the iteration order, so comparing two such lists also checks the order of the images.
	 */
	private static List<String> uris(Iterable<ImageEntity> images) {
		List<String> uris = new ArrayList<String>();
		for (ImageEntity image : images) {
			uris.add(image.getImageUri());
		}
		return uris;
	}

	@Test
	public void createsDefaultCountdownWithItsImagesInOrder() {
		CountdownEntity created = CountdownDb.createNewCountdown(context);

		List<CountdownEntity> all = CountdownDb.getAllCountdown(context);
		assertEquals(1, all.size());
		CountdownEntity stored = all.get(0);
		assertEquals(created.getId(), stored.getId());
		String[] phrases = context.getResources().getStringArray(R.array.phrase_list_preference);
		// The expected phrase is the entry of phrase_list_preference at index default_phrase, so
		// changing either resource changes what a new countdown starts with.
		assertEquals(phrases[context.getResources().getInteger(R.integer.default_phrase)], stored.getPhrase());
		List<String> expected = uris(CgUtils.getDefaultImageList(context, stored));
		// Without this guard an empty default list would let the order check below pass trivially.
		assertFalse(expected.isEmpty());
		assertEquals(expected, uris(stored.getImages()));
		assertTrue(stored.getImages().iterator().next().isDefault());
	}

	@Test
	public void importsOldDatabaseAndDeletesIt() throws Exception {
		// The import must delete this file too, so it is created empty, and createNewFile
		// returning false would mean it was already there.
		File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		prefs.mkdirs();
		File oldPref = new File(prefs, "old_prefs.xml");
		assertTrue(oldPref.createNewFile());
		File dbFile = context.getDatabasePath("wc.db");
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		// The legacy table has an integer _id plus 24 text columns, c1 to c24; most of the columns
		// filled below are checked after the import.
		StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
		for (int i = 1; i <= 24; i++) {
			columns.append(", c").append(i).append(" TEXT");
		}
		old.execSQL("CREATE TABLE wedding_countdown (" + columns + ")");
		ContentValues row = new ContentValues();
		// Date and time are separate strings here and must merge into one timestamp, read back
		// below as 15 June 2030, 14:30 in local time.
		row.put("c1", "2030.06.15");
		row.put("c2", "14:30");
		// A space-separated list of unit names; after import exactly year, day and second are set,
		// and every other flag, random and heartbeat included, is off.
		row.put("c4", "Year Day Second");
		row.put("c7", "5");
		row.put("c8", "Our big day");
		row.put("c10", "/sdcard/a.jpg,/sdcard/b.jpg");
		row.put("c14", "/sdcard/song.mp3");
		row.put("c15", "Song");
		row.put("c16", "2");
		row.put("c17", "-1");
		row.put("c23", "-16777216");
		row.put("c24", "true");
		old.insert("wedding_countdown", null, row);
		old.close();

		CountdownOldDB.insertOldDBEntries(context);

		assertFalse(dbFile.exists());
		assertFalse(oldPref.exists());
		List<CountdownEntity> all = CountdownDb.getAllCountdown(context);
		assertEquals(1, all.size());
		CountdownEntity imported = all.get(0);
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(imported.getCountdownDate());
		assertEquals(2030, date.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, date.get(Calendar.MONTH));
		assertEquals(15, date.get(Calendar.DAY_OF_MONTH));
		assertEquals(14, date.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, date.get(Calendar.MINUTE));
		assertTrue(imported.isYear() && imported.isDay() && imported.isSecond());
		assertFalse(imported.isMonth() || imported.isWeek() || imported.isHour() || imported.isMinute()
				|| imported.isRandom() || imported.isHeartBeat());
		assertEquals("Our big day", imported.getPhrase());
		assertEquals("/sdcard/song.mp3", imported.getMusic());
		assertEquals("Song", imported.getMusicTitle());
		assertEquals(2, imported.getFontFamily());
		assertEquals(-1, imported.getFontColor());
		assertEquals(-16777216, imported.getBackgroundColor());
		assertTrue(imported.isShouldAutoPlay());
		List<String> images = uris(imported.getImages());
		assertTrue(images.contains("/sdcard/a.jpg"));
		assertTrue(images.contains("/sdcard/b.jpg"));
		// Worked count: every default image is kept and the two paths from c10 are added, so the
		// total is the default list size plus 2.
		assertEquals(CgUtils.getDefaultImageList(context, imported).size() + 2, images.size());
		// the last imported photo takes the default flag from the stock images
		for (ImageEntity image : imported.getImages()) {
			assertEquals(image.getImageUri().equals("/sdcard/b.jpg"), image.isDefault());
		}
	}

	@Test
	public void resetRandomUnitRerollsOnlyRandomCountdowns() {
		CountdownEntity random = CountdownDb.createNewCountdown(context);
		random.setIsRandom(true);
		CountdownDb.updateCountdown(context, random);
		CountdownEntity fixed = CountdownDb.createNewCountdown(context);
		fixed.setIsYear(false);
		fixed.setIsWeek(true);
		CountdownDb.updateCountdown(context, fixed);

		// Repeating the reroll 20 times exercises the random choice several times; every pass must
		// keep the random flag and leave at least one unit selected.
		for (int i = 0; i < 20; i++) {
			CountdownDb.resetRandomUnit(context);
			CountdownEntity rerolled = CountdownDb.getCountdownById(context, random.getId());
			assertTrue(rerolled.isRandom());
			assertFalse(CgUtils.getSelectedUnitFromSettings(context, rerolled).isEmpty());
		}
		CountdownEntity kept = CountdownDb.getCountdownById(context, fixed.getId());
		assertNotNull(kept);
		// The fixed countdown must come back as saved: year off, week on, and month, day and
		// second still as createNewCountdown set them.
		assertFalse(kept.isRandom() || kept.isYear());
		assertTrue(kept.isWeek() && kept.isMonth() && kept.isDay() && kept.isSecond());
	}
}
