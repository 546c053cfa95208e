/*
 * Decodes a bitmap for one ImageEntity on a background thread and shows it in an ImageView.
 * doInBackground chooses a loader by image type. A URI image goes through Constants.setImage,
 * while a drawable is looked up by name and loaded by one of two Constants helpers depending on
 * isPhotoView. onPostExecute runs on the UI thread and discards the result if it is stale or the
 * task was cancelled; otherwise it shows the bitmap and stores it in the optional LRU cache under
 * the entity's URI.
 */
package com.cg.android.countdown.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.util.Constants;

import java.util.HashMap;

public class BitmapImageHelper extends AsyncTask<Object, Void, Bitmap> {
    private static final String TAG = BitmapImageHelper.class.getSimpleName();
    private int size;
    private ImageEntity imageEntity;
    private boolean isPhotoView;
    private Context ctx;
    private ImageView imgv;
    private String imagePath;
    private LruCache<String, Bitmap> lruCache;
    private boolean isMainView;
    Bitmap thumbnail;
    String path;
    HashMap<Integer, Boolean> imageFav;
    private SparseBooleanArray selectedItems;
    int position;
    /**
     * imageEntity must not be null, since its URI is read here and kept in path for the check in
     * onPostExecute.
     */
    public BitmapImageHelper(Context context, ImageEntity imageEntity, ImageView imageView, int size, boolean isMainView, LruCache<String, Bitmap> cache, boolean isPhotoView, HashMap<Integer, Boolean> imageFav, SparseBooleanArray selectedItems, int position) {
        this.ctx = context;
        this.imgv = imageView;
        this.imageEntity = imageEntity;
        this.size = size;
        path = this.imageEntity.getImageUri();
        this.isMainView = isMainView;
        this.lruCache = cache;
        this.isPhotoView = isPhotoView;
        this.imageFav = imageFav;
        this.selectedItems = selectedItems;
        this.position = position;
    }
    /**
     * Shorter form for callers with no selection state: imageFav and selectedItems stay null and
     * position stays 0.
     */
    public BitmapImageHelper(Context context, ImageEntity imageEntity, ImageView imageView, int size, boolean isMainView, LruCache<String, Bitmap> cache, boolean isPhotoView) {
        this.ctx = context;
        this.imgv = imageView;
        this.imageEntity = imageEntity;
        this.size = size;
        path = this.imageEntity.getImageUri();
        this.isMainView = isMainView;
        this.lruCache = cache;
        this.isPhotoView = isPhotoView;
    }
    @Override
    protected Bitmap doInBackground(Object... params) {
        // Anything not marked as a resource is treated as a URI; when that URI is null, thumbnail
        // stays null and onPostExecute neither shows nor caches anything.
        if (imageEntity.getImageType() != ImageEntity.IMAGE_TYPE_RESOURCE) {
            if (imageEntity.getImageUri() != null) {
                thumbnail = Constants.setImage(ctx, Uri.parse(imageEntity.getImageUri()), size, size);
                Log.v(TAG, "Bitmap => "+thumbnail);
            }
        } else {
            // image is from drawable
            Resources r = ctx.getResources();
            // The stored URI string is used as a drawable name within this package; getIdentifier
            // returns 0 when no drawable has that name.
            final int drawableId = r.getIdentifier(imageEntity.getImageUri(), "drawable", ctx.getPackageName());

            if (isPhotoView) {
                thumbnail = Constants.getBitmapImageFromResource(ctx,
                        drawableId, size);

            } else {
                thumbnail = Constants.loadScaledDrawableResource(imgv,
                        drawableId, size);

            }
        }
        return thumbnail;
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        // path was read from this entity when the task was created, so a mismatch means the entity
        // now points at another image and the result is stale; it is then neither shown nor
        // cached. If either value is null the check does not apply.
        if (imageEntity != null
                && imageEntity.getImageUri() != null
                && path != null
                && !imageEntity.getImageUri().equals(
                path))
                return;

            // Nulling a cancelled result keeps it out of both the view and the cache.
            if (isCancelled())
                result = null;

            if (result != null) {
                if (isMainView) {
                    Constants.setScaleType(ctx, imgv, result, true);
                } else {
                    final Animation animation = AnimationUtils
                            .loadAnimation(ctx, R.anim.fade_in);
                    imgv.startAnimation(animation);

                    imgv.setImageBitmap(result);
                }

                // The cache is optional; entries are keyed by the entity's URI, the same string a
                // caller would look the image up by.
                if (lruCache != null)
                    lruCache.put(imageEntity.getImageUri(), result);
            }
        }

}
