/*
 * Binds a list of ImageEntity rows to image tiles and tracks which positions the user has marked.
 * Bitmaps come from a caller-supplied LruCache keyed by image URI. On a cache miss the tile is
 * blanked and a BitmapImageHelper task is started with the same cache. toggleSelection and
 * clearSelections change the marked set and ask RecyclerView to rebind, and onBindViewHolder draws
 * the dim overlay and check mark from that set.
 */
package com.cg.android.countdown.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class FreePhotoAdapter extends RecyclerView.Adapter<FreePhotoAdapter.ImageViewHolder> {
    List<ImageEntity> imageList;
    /**
     * Only marked positions are stored, mapped to true. Unmarking deletes the key instead of
     * storing false, so size() equals the number of marked rows.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Shared with the caller. Lookups here use the entity's image URI as the key.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    Context context;

    public FreePhotoAdapter(Context context, List<ImageEntity> imageList, LruCache<String, Bitmap> memoryCache) {
        this.context=context;
        this.imageList = imageList;
        mMemoryCache=memoryCache;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_adpater, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        ImageEntity imageEntity = imageList.get(position);
        Bitmap bitmap = mMemoryCache.get(imageEntity.getImageUri());
        if (bitmap == null) {
            // Blanking first stops a recycled holder from showing the previous row's bitmap while
            // the load runs.
            holder.imageView.setImageBitmap(null);
            new BitmapImageHelper(context, imageEntity, holder.imageView, 240, false,mMemoryCache,true).execute();
        } else {
            holder.imageView.setImageBitmap(bitmap);
        }

        holder.imageView.setId(position);

        if (selectedItems.get(position, false)) {
            // The colour 0x77000000 is black with alpha 0x77. SRC_ATOP darkens only the pixels the
            // image already covers.
            holder.imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            holder.imageView.invalidate();
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.getDrawable().clearColorFilter();
            holder.imageView.invalidate();
            holder.check.setVisibility(View.GONE);
        }
        // The activated state mirrors selection, so state-list drawables on the row can react to
        // it.
        holder.itemView.setActivated(selectedItems.get(position, false));
    }

    /**
     * Returns the adapter's own array, so a caller's changes affect what the next bind draws.
     */
    public SparseBooleanArray getItemsToBeDeletedState(){
        return selectedItems;
    }

    public List<ImageEntity> getAllList() {
        return imageList;
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Flips one position and rebinds only that row. For example, toggling position 5 twice leaves
     * the selection empty again.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the list is ascending: toggling 4 and then 1
     * yields [1, 4].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView check;

        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            check = view.findViewById(R.id.checked);


            // Returning false leaves the long press unconsumed.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return false;
                }
            });

        }
    }
}
