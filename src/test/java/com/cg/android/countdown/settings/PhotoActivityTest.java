/*
 * Exercises PhotoActivity, whose grid, backed by ImageAdapter, lists the current countdown's
 * images. Photos are added from the gallery, the camera and FreePhotosActivity by capturing each
 * started intent and feeding a result back through receive. Images are selected and deleted with
 * real touch events, and the slideshow row is toggled. Checks compare what the grid shows with
 * what CgUtils.getCurrentCountdown reads back. The After hook tears down whatever controller
 * holds, so every test must open a screen first.
 */
package com.cg.android.countdown.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<PhotoActivity> controller;
	private PhotoActivity activity;

	@After
	public void close() {
		controller.pause().stop().destroy();
		OpenHelperManager.releaseHelper();
	}

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
		activity = controller.get();
		// Idling runs the work the screen posts while it opens, so the grid has its items before
		// the test reads it.
		shadowOf(getMainLooper()).idle();
	}

	private static List<String> uris(Iterable<ImageEntity> images) {
		List<String> uris = new ArrayList<String>();
		for (ImageEntity image : images) {
			uris.add(image.getImageUri());
		}
		return uris;
	}

	private List<String> shown() {
		RecyclerView grid = activity.findViewById(R.id.recycler_photolist);
		// Reads the URIs from the adapter's list, in grid order, rather than from the visible
		// child views.
		return uris(((ImageAdapter) grid.getAdapter()).getAllList());
	}

	/** A tap, or with hold a long press, on the grid item at position. */
	private static void touch(RecyclerView grid, int position, boolean hold) {
		View item = grid.getChildAt(position);
		// The centre of the item in the grid's own coordinates, which is what dispatchTouchEvent
		// on the grid expects.
		float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 1000 ms hold before the up event makes a long press and 50 ms makes a tap; the final
		// second lets click handlers and any snackbar run.
		ShadowLooper.idleMainLooper(hold ? 1000 : 50, TimeUnit.MILLISECONDS);
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Returns the intent that SettingsActivity starts when its fab is clicked, so the photo screen
	 * opens as a user reaches it; settings is torn down before that screen is built.
	 */
	private Intent fromSettings() {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		settings.get().findViewById(R.id.fab).performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		settings.pause().stop().destroy();
		return intent;
	}

	private void deleteSelected() {
		// Calls the action-mode callback directly with the delete item, as a tap on that menu
		// entry would; actionMode is non-null only while an image is selected.
		activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.menu_delete));
		shadowOf(getMainLooper()).idle();
	}

	private void receive(ShadowActivity.IntentForResult started, Intent data) {
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		// The pause and resume let the screen apply a result delivered before onResume, the order
		// that the recreation test reproduces.
		controller.pause().resume();
	}

	@Test
	public void photosComeFromGalleryCameraAndFreePhotos() {
		CountdownDb.createNewCountdown(context);
		CountdownEntity countdown = CgUtils.getCurrentCountdown(context);
		List<String> stock = uris(CgUtils.getDefaultImageList(context, countdown));
		// its path's hash is odd, the bit that would mark a file descriptor in the result
		ImageEntity missing = (ImageEntity) countdown.getImages().toArray()[4];
		// With one stock image gone from the stored collection, the grid opens one short and the
		// free-photos button stays visible.
		countdown.getImages().remove(missing);
		open(fromSettings());
		assertEquals(stock.size() - 1, shown().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_takeFromFree).getVisibility());

		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		activity.findViewById(R.id.fab_library).performClick();
		receive(shadowOf(activity).getNextStartedActivityForResult(), new Intent().setData(picked));
		activity.findViewById(R.id.fab_takeFromCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// The camera writes to the URI the screen put in EXTRA_OUTPUT and returns no data, so that
		// path must appear in the grid.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		receive(camera, null);

		activity.findViewById(R.id.fab_takeFromFree).performClick();
		ShadowActivity.IntentForResult free = shadowOf(activity).getNextStartedActivityForResult();
		ActivityController<FreePhotosActivity> freeController = Robolectric.buildActivity(FreePhotosActivity.class, free.intent).setup();
		FreePhotosActivity freePhotos = freeController.get();
		RecyclerView freeGrid = freePhotos.findViewById(R.id.recycler_photolist);
		// The free-photos list offers exactly the stock image that is missing, so tapping item 0
		// picks it back.
		assertEquals(Collections.singletonList(missing.getImageUri()), uris(((FreePhotoAdapter) freeGrid.getAdapter()).getAllList()));
		touch(freeGrid, 0, false);
		freePhotos.findViewById(R.id.btnDone).performClick();
		assertTrue(freePhotos.isFinishing());
		assertFalse(shadowOf(freePhotos).getResultIntent().hasFileDescriptors());
		receive(free, shadowOf(freePhotos).getResultIntent());
		freeController.pause().stop().destroy();

		// Worked count: the grid held stock minus 1, and the free, gallery and camera picks add 3,
		// giving stock plus 2; removing the stock URIs and the camera path must leave only the
		// gallery pick.
		List<String> added = new ArrayList<String>(shown());
		assertTrue(added.containsAll(stock));
		added.removeAll(stock);
		assertTrue(added.remove(output.getPath()));
		assertEquals(1, added.size());
		assertTrue(added.get(0), added.get(0).contains("beach"));
		assertEquals(stock.size() + 2, CgUtils.getCurrentCountdown(context).getImages().size());
		// With every stock image back, the free-photos button hides.
		assertEquals(View.GONE, activity.findViewById(R.id.fab_takeFromFree).getVisibility());

		// where the toolbar's Up arrow leads
		assertEquals(SettingsActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}

	@Test
	public void aPhotoPickedWhileTheScreenWasRecreatedIsAdded() {
		CountdownDb.createNewCountdown(context);
		open(null);
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		activity.findViewById(R.id.fab_library).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();

		// the system recreates the screen while the gallery is open; the result comes before onResume
		Bundle state = new Bundle();
		// Saving state, destroying, then building a new activity from that bundle with only create
		// and start mimics the recreation; the gallery intent captured earlier is answered on the
		// new instance.
		controller.saveInstanceState(state).pause().stop().destroy();
		controller = Robolectric.buildActivity(PhotoActivity.class).create(state).start();
		activity = controller.get();
		receive(gallery, new Intent().setData(picked));

		assertTrue(shown().get(shown().size() - 1).contains("beach"));
	}

	@Test
	public void selectionSkipsTheDefaultImageAndDeletesTheRest() {
		CountdownDb.createNewCountdown(context);
		open(null);
		RecyclerView grid = activity.findViewById(R.id.recycler_photolist);
		List<String> before = shown();
		// The default-flagged image sits first in the grid, and it is the one the selection must
		// skip.
		assertTrue(((ImageAdapter) grid.getAdapter()).getAllList().get(0).isDefault());

		touch(grid, 0, true);
		assertNull(activity.actionMode);
		assertEquals("Can not delete default image.", ((TextView) activity.findViewById(R.id.sb__text)).getText().toString());
		touch(grid, 1, true);
		// Looked up by adapter position, so the check mark is read from the holder bound to image
		// 1.
		ImageAdapter.ImageViewHolder marked = (ImageAdapter.ImageViewHolder) grid.findViewHolderForAdapterPosition(1);
		assertEquals(View.VISIBLE, marked.check.getVisibility());
		// leaving the selection unmarks the image when the grid binds it again, to any holder
		activity.actionMode.finish();
		((ImageAdapter) grid.getAdapter()).onBindViewHolder(marked, 1);
		assertEquals(View.GONE, marked.check.getVisibility());
		// Selection starts again; the tap on the default image adds nothing, so only images 1 and
		// 2 count and the title reads 2.
		touch(grid, 1, true);
		touch(grid, 0, false);
		touch(grid, 2, false);
		assertEquals("2", activity.actionMode.getTitle().toString());
		deleteSelected();

		List<String> left = uris(CgUtils.getCurrentCountdown(context).getImages());
		// Worked count: two images go, so the stored list is two shorter, the default image
		// survives, and the grid matches the stored order.
		assertEquals(before.size() - 2, left.size());
		assertTrue(left.contains(before.get(0)));
		assertFalse(left.contains(before.get(1)) || left.contains(before.get(2)));
		assertEquals(left, shown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_takeFromFree).getVisibility());
	}

	@Test
	public void allImagesAreNeverDeleted() {
		CountdownDb.createNewCountdown(context);
		CountdownEntity countdown = CgUtils.getCurrentCountdown(context);
		for (ImageEntity image : new ArrayList<ImageEntity>(countdown.getImages())) {
			// Both kept images must be selectable, since a long press on the default-flagged image
			// starts no action mode and deleteSelected needs one.
			if (!image.getImageUri().equals("default_portrait_02") && !image.getImageUri().equals("default_portrait_03")) {
				countdown.getImages().remove(image);
			}
		}
		open(null);
		RecyclerView grid = activity.findViewById(R.id.recycler_photolist);

		touch(grid, 0, true);
		touch(grid, 1, false);
		deleteSelected();

		// A delete that would remove every image is refused as a whole, so both images stay
		// stored.
		assertEquals("Can not delete all images.", ((TextView) activity.findViewById(R.id.sb__text)).getText().toString());
		assertEquals(2, CgUtils.getCurrentCountdown(context).getImages().size());
	}

	@Test
	public void slideshowToggleAndSpeedAreStored() {
		CountdownDb.createNewCountdown(context);
		open(null);
		Button toggle = activity.findViewById(R.id.btnSlideShow);

		activity.findViewById(R.id.layoutSlideShow).performClick();
		Dialog speed = ShadowDialog.getLatestDialog();
		((SeekBar) speed.findViewById(R.id.seeker_delay)).setProgress(70);
		speed.findViewById(R.id.btnDone).performClick();
		assertEquals(context.getString(R.string.string_slideshow_On), toggle.getText());
		assertTrue(CgUtils.getCurrentCountdown(context).isSlideShowEnabled());
		assertEquals(7, CgUtils.getCurrentCountdown(context).getTransitionSpeed());

		// A second click turns the slideshow off at once, with no dialog to confirm.
		activity.findViewById(R.id.layoutSlideShow).performClick();
		assertEquals(context.getString(R.string.string_slideshow_Off), toggle.getText());
		assertFalse(CgUtils.getCurrentCountdown(context).isSlideShowEnabled());
	}
}
