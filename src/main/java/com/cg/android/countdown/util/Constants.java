/*
 * Helpers for the countdown screens: debug logging, short toasts, and bitmap decoding that avoids
 * loading full-size images. Every decoder works in two passes. A bounds-only decode fills outWidth
 * and outHeight without allocating pixels. getSampleSize then picks a power-of-two reduction from
 * those sizes, and a second decode produces the reduced bitmap. setImage and
 * getBitmapImageFromResource follow that pattern, loadScaledDrawableResource adds an exact-width
 * rescale on top, and setScaleType shows the result in a view.
 */
package com.cg.android.countdown.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.cg.android.countdown.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Logging, toasts and bitmap decoding at a target size.
 */
public class Constants {

	private static final String TAG = Constants.class.getSimpleName();

	public static void showLog(String tag, String message) {
		Log.d(tag, message);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Decodes the image at a Uri, or at a plain file path given as a Uri without scheme, halving
	 * it while it stays at least width x height. Null when it cannot be read.
	 */
	public static Bitmap setImage(Context context, Uri uri, int width, int height) {
		// Any failure in either pass, such as a missing file, a refused content Uri or a decoding
		// error, is logged and turned into a null result.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass only fills options.outWidth and outHeight. A new stream is opened for the
			// second pass because this one has been read and closed.
			decodeStream(context, uri, options);
			options.inSampleSize = getSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return decodeStream(context, uri, options);
		} catch (Exception e) {
			showLog(TAG, "Cannot decode " + uri + ": " + e);
			return null;
		}
	}

	private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		// A Uri with no scheme is treated as a file path and read directly. Any other Uri goes
		// through the content resolver.
		InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
				: context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// Closing in finally releases the stream whether decoding succeeds, returns null or
			// throws.
			in.close();
		}
	}

	/**
	 * Largest power of two that keeps the decoded image at least width x height: 4000 x 3000 at
	 * 1000 x 700 gives 4.
	 */
	private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		// The next halving is taken only while both dimensions still reach the target, so the
		// result never falls below width x height unless the source itself is smaller. A source
		// already smaller than the target keeps sample size 1.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Decodes a drawable resource sampled down to about size x size.
	 */
	public static Bitmap getBitmapImageFromResource(Context context, int resId, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = getSampleSize(options, size, size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * Decodes a drawable resource for the image view and scales it to size pixels wide, keeping its
	 * aspect ratio.
	 */
	public static Bitmap loadScaledDrawableResource(ImageView imageView, int resId, int size) {
		// Sampling only brings the bitmap near size with a power of two; the rescale below sets
		// the exact width.
		Bitmap bitmap = getBitmapImageFromResource(imageView.getContext(), resId, size);
		// A null decode is passed through, and a bitmap that already has the exact width is
		// returned without copying.
		if (bitmap == null || bitmap.getWidth() == size) {
			return bitmap;
		}
		// Height follows the width ratio in integer arithmetic: 1500 x 1000 at size 600 becomes
		// 600 x 400. Math.max keeps a very wide image at least one pixel tall.
		return Bitmap.createScaledBitmap(bitmap, size, Math.max(1, bitmap.getHeight() * size / bitmap.getWidth()), true);
	}

	/**
	 * Shows the bitmap filling the view, cropped at the edges, fading in when animate is set.
	 */
	public static void setScaleType(Context context, ImageView imageView, Bitmap bitmap, boolean animate) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (animate) {
			// The fade is started before the bitmap is set, so the new image appears through the
			// animation rather than before it.
			imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
		}
		imageView.setImageBitmap(bitmap);
	}
}
