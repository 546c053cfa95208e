/*
 * Shows a countdown's images as tiles, lets a tap make one image the countdown's default, and
 * tracks a multi-selection by position. The constructor copies the ORM collection into a list,
 * builds imageFav with one entry per index, and sizes its own bitmap LruCache. Binding reads that
 * cache by URI or starts a BitmapImageHelper load. A tap, accepted only while nothing is selected,
 * writes the isDefault flag of every image back through the current countdown's image collection,
 * saves the countdown and rebinds all rows. The rebind then re-marks the default image from the
 * entities.
 */
package com.cg.android.countdown.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.util.CgUtils;
import com.j256.ormlite.dao.ForeignCollection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private List<ImageEntity> images = new ArrayList<ImageEntity>();
    public Context mContext;
    /**
     * Maps a row index to whether the row is drawn as the default image.
     */
    private HashMap<Integer,Boolean> imageFav;
    private SparseBooleanArray selectedItems;
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Loaded once in the constructor. Its getImages() collection receives the isDefault updates
     * made on a tap.
     */
    CountdownEntity mCountdownEntity;

    /**
     * images keeps the collection's iteration order. imageFav uses the same indices and starts all
     * false, so imageFav.get(position) never unboxes null.
     */
    public ImageAdapter(Context context, ForeignCollection<ImageEntity> imageList) {
        mContext = context;
        int i=0;
        imageFav=new HashMap<>();
        for(ImageEntity image:imageList){

            images.add(image);
            imageFav.put(i++,false);
        }

        selectedItems = new SparseBooleanArray();

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        // For example, a maxMemory of 64 MB gives 65536 KB and a cache of 8192 KB. Because sizeOf
        // charges each bitmap in kilobytes, a 1,048,576-byte bitmap uses 1024 units.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
        mCountdownEntity = CgUtils.getCurrentCountdown(context);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_adpater, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        ImageEntity imageEntity = images.get(position);
        Bitmap bitmap=null;
        // Android's LruCache.get throws NullPointerException on a null key. A null URI therefore
        // skips the lookup and goes straight to the loader.
        if(imageEntity.getImageUri() != null)
            bitmap = mMemoryCache.get(imageEntity.getImageUri());

        if (bitmap == null) {
            holder.imageView.setImageBitmap(null);
            new BitmapImageHelper(mContext,imageEntity, holder.imageView, 240, false, mMemoryCache, true).execute();
        } else {
            holder.imageView.setImageBitmap(bitmap);
        }

        // The tap handler reads this id back as the row index.
        holder.imageView.setId(position);
        holder.check.setId(position);
        // Binding only ever sets an entry to true. Entries return to false only through the loop
        // in the tap handler.
        if (imageEntity.isDefault()) imageFav.put(position, true);

        // The default image never shows the selection overlay, even when its position is in
        // selectedItems.
        if(selectedItems.size()>0 && !imageEntity.isDefault() && selectedItems.get(position, false)) {
            holder.imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            holder.imageView.invalidate();
            holder.check.setVisibility(View.VISIBLE);
            CgUtils.showLog("check", "VISIBLE = " + position);
        } else {
            // A recycled holder or a cleared selection may still carry the overlay and check.
            if (holder.imageView.getDrawable() != null) holder.imageView.getDrawable().clearColorFilter();
            // The overlay is cleared when the row is unselected or is the default image.
            holder.imageView.invalidate();
            holder.check.setVisibility(View.GONE);
            CgUtils.showLog("check", "GONE = " + position);
        }
        if(imageFav !=null) {
            // This check overrides the branch above. A default row gets the selector background
            // and a hidden check mark, and every other row gets the plain border.
            if (imageFav.get(position)) {
                holder.imageView.setBackgroundResource(R.drawable.item_selector);
                holder.check.setVisibility(View.GONE);

            } else {
                holder.imageView.setBackgroundResource(R.drawable.image_border);
            }
        }
        holder.itemView.setActivated(selectedItems.get(position, false));
    }
    /**
     * Returns the adapter's own array rather than a copy.
     */
    public SparseBooleanArray getItemsToBeDeletedState(){
        return selectedItems;
    }

    public List<ImageEntity> getAllList() {
        return images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    /**
     * Flips one position and rebinds only that row. A default image can be toggled, but it is
     * still drawn without the overlay.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            CgUtils.showLog("DELETE", "pos = " + pos);
            selectedItems.delete(pos);
        } else {
            CgUtils.showLog("PUT", "pos = " + pos);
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
     * Keys come out in ascending order because SparseBooleanArray keeps them sorted.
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
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The imageView id holds the position set by the latest bind.
                    int id = imageView.getId();
                    // While any row is selected, a tap leaves the default unchanged.
                    if (selectedItems.size() == 0) {
                        imageFav.put(id, true);
                        Log.i("TAG", "Insertion id = " + id);
                        // imageFav has exactly one entry per image from the constructor, so the
                        // loop visits every image. For example, with 4 images and row 2 tapped,
                        // image 2 is written with isDefault true and images 0, 1 and 3 with false.
                        // A failed update is printed and the loop continues. Each imageFav entry
                        // ends up false, and the rebind sets the default row's entry back to true
                        // from isDefault.
                        for (int i = 0; i < imageFav.size(); i++) {
                            ImageEntity imageEntity=images.get(i);
                            imageEntity.setIsDefault(i==id);
                            try {
                                mCountdownEntity.getImages().update(imageEntity);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            imageFav.put(i, false);
                        }
                        // The countdown is saved only after every image row has been written. The
                        // full rebind then redraws backgrounds from the new flags.
                        CountdownDb.updateCountdown(mContext, mCountdownEntity);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Indexes the copied list, so it follows the constructor's collection order and throws for an
     * index outside it.
     */
    public ImageEntity getItemAtIndex(int index) {
        return images.get(index);
    }
}
