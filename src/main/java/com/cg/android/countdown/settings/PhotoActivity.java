/*
 * Manages the image list of the current countdown: it shows the images in a two-column grid, adds
 * new ones from the gallery picker, the camera or the free-photo screen, and removes selected ones
 * through a contextual action mode. Every add or remove changes the countdown's image collection
 * and then writes the countdown with CountdownDb.updateCountdown. onResume reloads the countdown
 * and rebuilds the adapter, so the grid shows those writes after a picker returns. The pending
 * camera URI and image entity are saved across recreation so that a late result still has them.
 * The toolbar slide-show control either turns the slideshow off at once or opens a dialog that
 * stores a transition speed and enables it.
 */
package com.cg.android.countdown.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.util.CgUtils;
import com.flurry.android.FlurryAgent;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.j256.ormlite.dao.ForeignCollection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own ActionMode.Callback for the delete menu. It is also a RecyclerView item-touch
 * listener that only passes events to the gesture detector.
 */
public class PhotoActivity extends ActionBarActivity implements ActionMode.Callback, RecyclerView.OnItemTouchListener {

    Button btnSlide;
    ImageView img_slideshow;
    /**
     * Request codes that onActivityResult uses to tell the three image sources apart.
     */
    private final int SELECT_PHOTO = 0;
    private final int TAKE_PICTURE = 1;
    private final int FREE_PHOTO = 2;
    /**
     * Replaced with a fresh load on each onResume. All adds and removes change its image
     * collection and then persist the whole entity.
     */
    CountdownEntity mCountdownEntity;

    /**
     * The collection that backs the adapter. setVisibilityOfFreePhotoButton compares it with
     * defaultImageList.
     */
    ForeignCollection<ImageEntity> imageList;
    List<ImageEntity> defaultImageList;
    // Filled by a gallery or camera result, which can arrive before onResume in a recreated
    // activity.
    ImageEntity imageEntity = new ImageEntity();
    /**
     * Holds the file the camera is told to write to. onActivityResult reads the path from here,
     * not from the returned intent, so it must be set before the camera is launched.
     */
    private Uri imageUri;
    private String selectedImagePath;
    ImageAdapter imageAdapter;
    RecyclerView recyclerView;
    FloatingActionButton freePhotos;
    public static final String TAG = PhotoActivity.class.getSimpleName();
    private Toolbar mToolbarView;
    /**
     * Receives every touch passed in by onInterceptTouchEvent and turns it into taps and long
     * presses for SelectionGestureListener.
     */
    GestureDetectorCompat gestureDetector;
    /**
     * Non-null only while a selection is in progress. onDestroyActionMode sets it back to null.
     */
    ActionMode actionMode;
    /**
     * When the user grants the permission, onRequestPermissionsResult uses these codes to decide
     * which launch to repeat.
     */
    public static final int PERMISSION_REQUEST_CODE_FOR_GALLERY = 11223;
    public static final int PERMISSION_REQUEST_CODE_FOR_CAMERA = 11224;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // Keys are restored only when "URI" is present, which matches onSaveInstanceState writing
        // both values only when imageUri is non-null.
        if (savedInstanceState != null && savedInstanceState.containsKey("URI")) {
            imageUri = savedInstanceState.getParcelable("URI");
            imageEntity = savedInstanceState.getParcelable("imageEntity");
            CgUtils.showLog(TAG, "onActivityCreated : " + imageUri);
        }

        mToolbarView = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Photo");

        LinearLayout layoutSlide = mToolbarView.findViewById(R.id.layoutSlideShow);
        btnSlide = mToolbarView.findViewById(R.id.btnSlideShow);
        img_slideshow = mToolbarView.findViewById(R.id.img_slideshow);

        gestureDetector = new GestureDetectorCompat(this, new SelectionGestureListener());

        layoutSlide.setOnClickListener(toolbarViewClick);

        recyclerView = findViewById(R.id.recycler_photolist);
        // Adds 3 px on every side of each cell, so neighbouring cells end up 6 px apart and outer
        // cells 3 px from the edge.
        recyclerView.addItemDecoration(new SpacesItemDecoration(3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Only observes touches through onInterceptTouchEvent; scrolling and child clicks still go
        // through.
        recyclerView.addOnItemTouchListener(this);

        mCountdownEntity = CgUtils.getCurrentCountdown(this);
        // Computed once, here. onResume never refreshes it.
        defaultImageList = CgUtils.getDefaultImageList(this, mCountdownEntity);

        FloatingActionButton imageFromLib = findViewById(R.id.fab_library);
        imageFromLib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When permission is missing, this click only requests it. The picker is then
                // opened from onRequestPermissionsResult, and only if the user grants it.
                if (!CgUtils.checkPermission(PhotoActivity.this)) {
                    CgUtils.requestPermission(PhotoActivity.this, PERMISSION_REQUEST_CODE_FOR_GALLERY);
                } else {

                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    // Asks the picker for images already on the device, so a local MediaStore path
                    // can be resolved later.
                    photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                    ((FloatingActionsMenu) findViewById(R.id.fab_main)).collapse();
                }
            }
        });

        FloatingActionButton takeFromCamera = findViewById(R.id.fab_takeFromCamera);
        takeFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CgUtils.checkPermission(PhotoActivity.this)) {
                    CgUtils.requestPermission(PhotoActivity.this, PERMISSION_REQUEST_CODE_FOR_CAMERA);
                } else {


                    // The timestamp gives each capture a file named Pic<yyyyMMdd_HHmmss>.jpg in
                    // the external storage root.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photo = new File(Environment.getExternalStorageDirectory(), "Pic" + timeStamp + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

                    // Stored in the field because onActivityResult takes the camera's output path
                    // from here.
                    imageUri = Uri.fromFile(photo);
                    startActivityForResult(intent, TAKE_PICTURE);
                    ((FloatingActionsMenu) findViewById(R.id.fab_main)).collapse();

                }
            }
        });


        freePhotos = findViewById(R.id.fab_takeFromFree);
        freePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(PhotoActivity.this, FreePhotosActivity.class);
                startActivityForResult(intent, FREE_PHOTO);
                ((FloatingActionsMenu) findViewById(R.id.fab_main)).collapse();
            }
        });


        // Starts analytics only if no session is already active.
        if (!FlurryAgent.isSessionActive()) {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, this.getResources().getString(R.string.flurry_appID));

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // imageUri is set only by a camera launch, so state is saved only after the camera has
        // been started at least once.
        if (imageUri != null) {
            CgUtils.showLog(TAG, "onSaveInstanceState");

            outState.putParcelable("URI", imageUri);
            outState.putParcelable("imageEntity", imageEntity);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mCountdownEntity = CgUtils.getCurrentCountdown(this);
        initializeSlideShowButton();
        // A fresh entity is created so that the next add cannot reuse an instance already in the
        // collection. Android delivers onActivityResult before onResume, so a pending result still
        // uses the old instance.
        imageEntity = new ImageEntity();

        // When the countdown has no image collection, no adapter is set here and the free-photo
        // button is left as it was.
        if (mCountdownEntity.getImages() != null) {
            imageList = mCountdownEntity.getImages();

            //setting visibility of free photo button
            setVisibilityOfFreePhotoButton();

            imageAdapter = new ImageAdapter(this, imageList);
            recyclerView.setAdapter(imageAdapter);
        }
    }


    private void setVisibilityOfFreePhotoButton() {
        // Hides the free-photo button when every default image is already in the countdown, and
        // shows it when at least one is missing.
        if (imageList.containsAll(defaultImageList)) {
            freePhotos.setVisibility(View.GONE);
        } else {
            freePhotos.setVisibility(View.VISIBLE);
        }
    }

    //dialog for Slide Show button
    private void showSlideShowDialog() {
        Dialog dialog = new Dialog(this);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_activity_photo, null);

        final Button btnCancel, btnDone;
        // The seek bar runs from 0 to 100 and starts at speed×10; Done divides by 10. For example,
        // a stored speed of 4 starts at 40, and moving to 47 saves 4 again.
        final SeekBar delaySeekBar = view.findViewById(R.id.seeker_delay);

        btnCancel = view.findViewById(R.id.btnCancel);
        btnDone = view.findViewById(R.id.btnDone);

        getResources().getStringArray(R.array.default_animation_list);

        delaySeekBar.setMax(100);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        dialog = builder.create();

        // The dialog cannot be cancelled, so the user must press Cancel or Done to close it.
        dialog.setCancelable(false);
        delaySeekBar.setProgress(mCountdownEntity.getTransitionSpeed() * 10);
        dialog.show();

        final Dialog finalDialog = dialog;

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverts the toolbar to its Off look, which toolbarViewClick set to On before
                // opening the dialog. Nothing is written, so the stored flag keeps its value.
                btnSlide.setText(R.string.string_slideshow_Off);
                btnSlide.setTextColor(getResources().getColor(R.color.white));
                img_slideshow.setImageDrawable(getResources().getDrawable(R.drawable.ic_slideshow_white));
                finalDialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Done persists anything: it saves both the speed and the enabled flag.
                int currentProgress = getTransitionDelay(delaySeekBar.getProgress());
                mCountdownEntity.setTransitionSpeed(currentProgress);
                mCountdownEntity.setIsSlideShowEnabled(true);
                CountdownDb.updateCountdown(PhotoActivity.this, mCountdownEntity);
                finalDialog.dismiss();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        CgUtils.addAnalyticSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CgUtils.removeAnalyticSession(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // This local shadows the camera field. A gallery result carries a content URI
                    // in its data, which getPath turns into a file path.
                    Uri imageUri = imageReturnedIntent.getData();
                    selectedImagePath = getPath(imageUri);

                    // Fills the shared imageEntity field, which may have been restored from the
                    // bundle, and adds that same instance to the collection before persisting.
                    imageEntity.setCountdownEntity(mCountdownEntity);
                    imageEntity.setImageUri(selectedImagePath);
                    imageEntity.setImageType(ImageEntity.IMAGE_TYPE_LIBRARY);
                    imageEntity.setIsDefault(false);
                    mCountdownEntity.getImages().add(imageEntity);
                    CountdownDb.updateCountdown(this, mCountdownEntity);
                }
                break;

            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // The camera returns no usable data, so the path comes from the file URI
                    // recorded before launch.
                    Uri selectedImage = this.imageUri;

                    selectedImagePath = selectedImage.getPath();
                    // Tells content observers of this URI that the file has changed.
                    getContentResolver().notifyChange(selectedImage, null);

                    imageEntity.setCountdownEntity(mCountdownEntity);
                    imageEntity.setImageUri(selectedImagePath);
                    // Camera shots are stored with the same library type as gallery picks, so both
                    // are treated as file paths.
                    imageEntity.setImageType(ImageEntity.IMAGE_TYPE_LIBRARY);
                    imageEntity.setIsDefault(false);
                    mCountdownEntity.getImages().add(imageEntity);
                    CountdownDb.updateCountdown(this, mCountdownEntity);
                }
                break;

            case FREE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The free-photo screen returns its choices as parcelables under "add". Each
                    // one is marked as a resource image and persisted in turn, so imageEntity ends
                    // up pointing at the last one.
                    ArrayList<ImageEntity> addList = imageReturnedIntent.getParcelableArrayListExtra("add");

                    //This loop is for to add images to the database.
                    for (int i = 0; i < addList.size(); i++) {
                        imageEntity = addList.get(i);
                        imageEntity.setCountdownEntity(mCountdownEntity);
                        imageEntity.setImageType(ImageEntity.IMAGE_TYPE_RESOURCE);
                        imageEntity.setIsDefault(false);
                        mCountdownEntity.getImages().add(imageEntity);
                        CountdownDb.updateCountdown(this, mCountdownEntity);
                    }

                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Queries only the DATA column of the URI and returns the first row's value, or null when the
     * resolver returns no cursor. The finally block closes the cursor even if the column lookup
     * throws.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else return null;
    }

    /*
     * Toggle the selection state of an item.
     *
     * If the item was the last one in the selection and is unselected, the selection is stopped.
     * Note that the selection must already be started (actionMode must not be null).
     *
     * @param idx Position of the item to toggle the selection state
     */
    private void myToggleSelection(int idx) {
        imageAdapter.toggleSelection(idx);
        int count = imageAdapter.getSelectedItemCount();

        if (imageAdapter.getSelectedItemCount() == 0) {
            actionMode.finish();
        } else {
            // The action bar title shows just the count, for example "3" when three images are
            // selected.
            String title = count + "";
            actionMode.setTitle(title);
        }
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Fills the contextual bar with the delete menu; returning true lets the mode start.
        inflater.inflate(R.menu.action_mode_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu never changes after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_delete:
                // Positions shift after a delete, so the adapter is rebuilt from the current
                // collection and the free-photo visibility is checked again. finish() then
                // triggers onDestroyActionMode, which clears the selection.
                deleteImages();
                imageEntity = new ImageEntity();
                imageList = mCountdownEntity.getImages();
                imageAdapter = new ImageAdapter(PhotoActivity.this, imageList);
                recyclerView.setAdapter(imageAdapter);
                setVisibilityOfFreePhotoButton();
                actionMode.finish();
                return true;
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        // Clears selection highlights however the mode ends: through delete, back, or the last
        // item being deselected.
        imageAdapter.clearSelections();
    }

    /**
     * Gives every grid cell the same fixed pixel inset on all four sides.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

        }
    }

    /**
     * A long press starts a selection only when nothing is selected yet; after that, single taps
     * add or remove items. Default images can never be selected, and a snack bar explains this
     * instead.
     */
    private class SelectionGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // With no selection active, a tap does nothing here, so plain taps don't start a
            // selection.
            if (view != null && imageAdapter.getSelectedItemCount() != 0) {
                int idx = recyclerView.getChildPosition(view);
                // The default-image check comes first, so the action mode is never started for a
                // default image alone.
                if (!imageAdapter.getItemAtIndex(idx).isDefault()) {
                    if (actionMode == null) {
                        actionMode = startActionMode(PhotoActivity.this);
                    }
                    myToggleSelection(idx);
                } else {
                    CgUtils.ShowSnackBar(PhotoActivity.this, "Can not delete default image.");
                }
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Once a selection exists, further long presses are ignored; taps extend the selection
            // instead.
            if (view != null && imageAdapter.getSelectedItemCount() == 0) {
                int idx = recyclerView.getChildPosition(view);

                if (!imageAdapter.getItemAtIndex(idx).isDefault()) {
                    if (actionMode == null) {
                        actionMode = startActionMode(PhotoActivity.this);
                    }
                    myToggleSelection(idx);
                } else {
                    CgUtils.ShowSnackBar(PhotoActivity.this, "Can not delete default image.");
                }

            }

            super.onLongPress(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false keeps the list's normal touch handling; the detector only watches the
        // stream.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    /**
     * If the selection covers as many items as the adapter's list holds, nothing is removed and a
     * message is shown instead. Otherwise it walks the selected positions from last to first,
     * looks up each entity in the adapter's list, removes it from the collection and persists
     * after each removal. For example, with 5 images, selecting 5 is refused and selecting 2
     * removes those 2.
     */
    public void deleteImages() {

        List<Integer> selectedItemPositions = imageAdapter.getSelectedItems();
        if (imageAdapter.getAllList().size() == selectedItemPositions.size()) {
            CgUtils.ShowSnackBar(PhotoActivity.this, "Can not delete all images.");
        } else {
            for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                int currPos = selectedItemPositions.get(i);
                imageEntity = imageAdapter.getAllList().get(currPos);
                mCountdownEntity.getImages().remove(imageEntity);
                CountdownDb.updateCountdown(PhotoActivity.this, mCountdownEntity);
            }
        }
    }


    //this function is use to calculate transition delay for slider show dialog
    public int getTransitionDelay(int progressValue) {
        // Integer division truncates: progress 0–9 gives 0, 47 gives 4, and 100 gives 10.
        return progressValue / 10;
    }


    //set string and color of slideshow button according to the value from database
    public void initializeSlideShowButton() {
        // Sets the toolbar text, colour and icon from the stored flag. toolbarViewClick later
        // reads that text to decide which way to toggle.
        if (mCountdownEntity.isSlideShowEnabled() == false) {
            btnSlide.setText(getResources().getString(R.string.string_slideshow_Off));
            btnSlide.setTextColor(getResources().getColor(R.color.white));
            img_slideshow.setImageDrawable(getResources().getDrawable(R.drawable.ic_slideshow_white));
        } else {
            btnSlide.setText(getResources().getString(R.string.string_slideshow_On));
            btnSlide.setTextColor(getResources().getColor(R.color.fab_setting_blue));
            img_slideshow.setImageDrawable(getResources().getDrawable(R.drawable.ic_slideshow_blue));
        }
    }


    /**
     * Decides by the button's current text, not by the entity. When the text reads On, the
     * slideshow is turned off and persisted at once. Otherwise the On look is shown and the dialog
     * opens, and the flag is saved only if the user presses Done.
     */
    View.OnClickListener toolbarViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (btnSlide.getText().toString().equals(getResources().getString(R.string.string_slideshow_On))) {
                btnSlide.setText(getResources().getString(R.string.string_slideshow_Off));
                btnSlide.setTextColor(getResources().getColor(R.color.white));
                img_slideshow.setImageDrawable(getResources().getDrawable(R.drawable.ic_slideshow_white));
                mCountdownEntity.setIsSlideShowEnabled(false);
                CountdownDb.updateCountdown(PhotoActivity.this, mCountdownEntity);

            } else {
                btnSlide.setText(getResources().getString(R.string.string_slideshow_On));
                btnSlide.setTextColor(getResources().getColor(R.color.fab_setting_blue));
                img_slideshow.setImageDrawable(getResources().getDrawable(R.drawable.ic_slideshow_blue));
                showSlideShowDialog();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_FOR_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the camera launch from the click handler now that access is granted,
                    // and again records imageUri for onActivityResult.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photo = new File(Environment.getExternalStorageDirectory(), "Pic" + timeStamp + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

                    imageUri = Uri.fromFile(photo);
                    startActivityForResult(intent, TAKE_PICTURE);
                    ((FloatingActionsMenu) findViewById(R.id.fab_main)).collapse();

                }
                break;
            }
            case PERMISSION_REQUEST_CODE_FOR_GALLERY: {
                // A denial does nothing; the user has to tap the gallery button again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                    ((FloatingActionsMenu) findViewById(R.id.fab_main)).collapse();

                }
                break;
            }
            default:
                break;
        }
    }
}
