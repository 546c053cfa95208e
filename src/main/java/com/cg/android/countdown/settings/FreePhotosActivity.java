/*
 * Builds the stock image list for the current countdown, drops the images it already has, and
 * shows the rest in a two-column grid through FreePhotoAdapter and a bitmap cache. Taps are
 * detected by a gesture detector fed from an item touch listener, and the adapter keeps the
 * selected positions. Done maps those positions back to images and finishes with them. Up finishes
 * without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.cg.android.countdown.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.util.CgUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the stock images the current countdown doesn't have yet. A tap selects or unselects an
 * image; Done returns the selected ones to PhotoActivity as the parcelable list "add".
 */
public class FreePhotosActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private FreePhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_photos);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read without a null check, so this screen needs at least one stored countdown.
        CountdownEntity countdownEntity = CgUtils.getCurrentCountdown(this);
        List<ImageEntity> freeImages = new ArrayList<ImageEntity>(CgUtils.getDefaultImageList(this, countdownEntity));
        // removeAll compares with ImageEntity.equals, so which stock images count as already owned
        // depends on that method.
        freeImages.removeAll(new ArrayList<ImageEntity>(countdownEntity.getImages()));

        // Bitmaps are cached in kilobytes, up to an eighth of the heap.
        LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cost is in whole kilobytes, the same unit as the cap. A 512x512 ARGB_8888
                // bitmap is 1,048,576 bytes, so it costs 1024. With a 256 MB heap the cap is
                // 32768, room for 32 such bitmaps.
                return bitmap.getByteCount() / 1024;
            }
        };
        mAdapter = new FreePhotoAdapter(this, freeImages, memoryCache);
        mRecyclerView = findViewById(R.id.recycler_photolist);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mAdapter);

        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap between cells finds no child, and nothing is toggled.
                View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    mAdapter.toggleSelection(mRecyclerView.getChildAdapterPosition(view));
                }
                return true;
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every event is fed to the detector, but false is returned, so the grid still
                // scrolls and rows still get their own touches; only the single tap is acted on.
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageEntity> chosen = new ArrayList<ImageEntity>();
                // The positions index into getAllList, the same list the grid shows. The images
                // come out in the order getSelectedItems returns them.
                for (int position : mAdapter.getSelectedItems()) {
                    chosen.add(mAdapter.getAllList().get(position));
                }
                // ImageEntity travels as a Parcelable, so the receiver gets rebuilt copies, not
                // these instances.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("add", chosen));
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
