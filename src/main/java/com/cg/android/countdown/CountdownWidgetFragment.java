/*
 * Shows one countdown as a pager page: it loads the countdown entity at its argument position,
 * places the draggable card at the spot saved for the current orientation, and runs a
 * CountdownRunnable on countdownHandler while resumed. Dragging the card pauses paging and the
 * countdown, and each position change is written back to the database under the current
 * orientation. With slideshow on, a Timer fires on a fixed period and hands off to the main
 * thread, which fades out the background, swaps in the next image and fades it back in. onResume
 * starts the runnable and the slideshow, and onPause stops both.
 */
package com.cg.android.countdown;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.cg.android.countdown.countdownEngine.CountdownRunnable;
import com.cg.android.countdown.countdownEngine.CountdownViewHolder;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.settings.ManageCountDown;
import com.cg.android.countdown.util.CgUtils;
import com.cg.android.countdown.util.Constants;
import com.cg.android.countdown.util.DragFrameLayout;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.j256.ormlite.dao.ForeignCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownWidgetFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = CountdownWidgetFragment.class.getSimpleName();
    // We initialize the fragment that will appear as each item in
    // Our ViewPager.  Make sure to pass in the position so that
    // the fragment knows what to load.
    static final String POSITION = "position";
    /**
     * Runs mCountdownRunnable; it is removed while the page is paused or the card is dragged and
     * posted again afterwards.
     */
    final Handler countdownHandler = new Handler();
    CountdownViewHolder mViewHolder;
    CountdownEntity mCountdownEntity;
    CountdownRunnable mCountdownRunnable;
    DragFrameLayout dragLayout;
    KenBurnsView countdownImage;
    ImageView backgroundImageView;
    float width;
    float height;
    /**
     * True means the next touch-down asks the activity to hide the widgets; the value flips on
     * every touch-down.
     */
    boolean isHide = true;
    Timer imageChange = new Timer();
    List<ImageEntity> mImageEntityList;
    int orientation;
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isHide) {
                    ((CountdownActivity) getActivity()).HideWidgets(isHide);
                    isHide = false;
                } else {
                    ((CountdownActivity) getActivity()).HideWidgets(isHide);
                    isHide = true;
                }
            }
            // Returning false leaves the event unconsumed, so the drag layout and other views
            // still receive it.
            return false;
        }
    };
    /**
     * Static, so every page shares it and any page's setImages resets it.
     */
    static int transitionCount = 0;
    /**
     * Slideshow period and first delay in milliseconds; it is static, so each page's setImages
     * overwrites the value for all pages.
     */
    public static int TRANSITION_TO_CHANGE = 2;
    int imageCount = 0;
    /**
     * Fade timing in milliseconds: 150 out, a 50 gap, then 150 in.
     */
    int fadeInDuration = 150;
    int timeBetween = 50;
    int fadeOutDuration = 150;

    /**
     * The position goes into the arguments bundle, so it is still there when the fragment is
     * re-created.
     */
    public static CountdownWidgetFragment newInstance(int position) {
        CountdownWidgetFragment fragment = new CountdownWidgetFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here and on each configuration change. Drag positions are saved under this orientation.
        orientation = getActivity().getResources().getConfiguration().orientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View rootView = inflater.inflate(
                R.layout.countdown_widget, container, false);
        // Get the page number from the arguments bundle.
        final int position = (int) getArguments().get(POSITION);

        mCountdownEntity = CgUtils.getCountdownList(getActivity()).get(position);

        // Must run first, because initializeInterfaceControls styles mViewHolder, which
        // mapInterfaceControls creates.
        mapInterfaceControls(rootView);
        initializeInterfaceControls();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);


        // Screen size in pixels, used later as the target size when decoding library images.
        width = size.x;
        height = size.y;

        CgUtils.showLog(TAG, "Width " + width + " height :" + height);

        // Places the card at the coordinates saved for the orientation read in onCreate; any other
        // orientation value adds no card.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dragLayout.addDragView(mViewHolder.cardView, mCountdownEntity.getX_Portrait(), mCountdownEntity.getY_Portrait());

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dragLayout.addDragView(mViewHolder.cardView, mCountdownEntity.getX_Landscape(), mCountdownEntity.getY_Landscape());

        }

        dragLayout.setDragFrameController(new DragFrameLayout.DragFrameLayoutController() {
            @Override
            public void onDragDrop(boolean capture) {
                // While the card is held, paging is off so the swipe moves the card instead of the
                // page, and the countdown stops updating; on drop both resume.
                if (capture) {
                    CountdownActivity.mPager.setPagingEnabled(false);
                    countdownHandler.removeCallbacks(mCountdownRunnable);
                } else {
                    CountdownActivity.mPager.setPagingEnabled(true);
                    countdownHandler.post(mCountdownRunnable);
                }
                Log.d(TAG, capture ? "Drag" : "Drop");
            }

            @Override
            public void onPositionChanged(int x, int y) {
                CgUtils.showLog("POSITION CHANGED LANDSCAPE", "X :" + x + " Y :" + y);

                // Coordinates are stored under the current orientation only, so portrait and
                // landscape keep separate positions.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mCountdownEntity.setX_Portrait(x);
                    mCountdownEntity.setY_Portrait(y);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mCountdownEntity.setX_Landscape(x);
                    mCountdownEntity.setY_Landscape(y);
                }

                // Writes to the database on every position change, not only on drop.
                CountdownDb.updateCountdown(getActivity(), mCountdownEntity);
            }
        });
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-adds the card at the coordinates for the new orientation; any value other than
        // landscape is treated as portrait here.
        orientation = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CgUtils.showLog("ADD TO DRAGLAYOUT LANDSCAPE", "X :" + mCountdownEntity.getX_Landscape() + " Y :" + mCountdownEntity.getY_Landscape());
            dragLayout.addDragView(mViewHolder.cardView, mCountdownEntity.getX_Landscape(), mCountdownEntity.getY_Landscape());
        } else {
            CgUtils.showLog("ADD TO DRAGLAYOUT POTRAIT", "X :" + mCountdownEntity.getX_Portrait() + " Y :" + mCountdownEntity.getY_Portrait());
            dragLayout.addDragView(mViewHolder.cardView, mCountdownEntity.getX_Portrait(), mCountdownEntity.getY_Portrait());
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing first keeps the runnable from being queued twice if it is still pending.
        countdownHandler.removeCallbacks(mCountdownRunnable);
        countdownHandler.post(mCountdownRunnable);
        // A cancelled Timer can't be rescheduled, so scheduleImageChange creates a new one.
        imageChange.cancel();
        // Animated countdowns show the KenBurnsView and hide the plain image view, otherwise the
        // reverse; setImage writes into whichever one is shown.
        if (mCountdownEntity.isAnimation()) {
            countdownImage.setVisibility(View.VISIBLE);
            backgroundImageView.setVisibility(View.GONE);
        } else {
            countdownImage.setVisibility(View.GONE);
            backgroundImageView.setVisibility(View.VISIBLE);
        }
        // The default image goes up first, then setImages resets the counters and restarts the
        // slideshow if it is enabled.
        setBackgroundImage(mCountdownEntity);
        setImages(mCountdownEntity);

        if (mCountdownEntity.isAnimation()) {
            countdownImage.resume();
        }

    }

    /**
     * Shows the first image flagged default; with none flagged, the view keeps whatever it held.
     */
    private void setBackgroundImage(CountdownEntity countdownEntity) {
        ForeignCollection<ImageEntity> listImageEntities = countdownEntity.getImages();
        for (ImageEntity image : listImageEntities) {
            if (image.isDefault()) {
                setImage(image);
                break;
            }
        }
    }

    private void setImage(ImageEntity imageEntity) {
        ImageView imageView = backgroundImageView;
        if (mCountdownEntity.isAnimation()) {
            imageView = countdownImage;
        }
        // Resource images store a drawable name that is looked up in the app package;
        // getIdentifier gives 0 when no drawable has that name.
        if (imageEntity.getImageType() == ImageEntity.IMAGE_TYPE_RESOURCE) {
            imageView.setImageResource(getResources().getIdentifier(imageEntity.getImageUri(), "drawable", getActivity().getApplicationContext().getPackageName()));
        } else if (ImageEntity.IMAGE_TYPE_LIBRARY == imageEntity.getImageType()) {
            if (imageEntity.getImageUri() != null) {
                // Library images are decoded from their URI at the screen size read in
                // onCreateView; a null URI leaves the view unchanged.
                Bitmap bitmap = Constants.setImage(getActivity(), Uri.parse(imageEntity.getImageUri()), (int) width, (int) height);
                imageView.setImageBitmap(bitmap);
            }
        }

    }

    @Override
    public void onPause() {
        // Stops the countdown, the slideshow timer and the KenBurns motion, so nothing updates a
        // paused page.
        countdownHandler.removeCallbacks(mCountdownRunnable);
        imageChange.cancel();
        countdownImage.pause();
        super.onPause();
    }

    void mapInterfaceControls(View rootView) {

        countdownImage = rootView.findViewById(R.id.backgroundImage);
        backgroundImageView = rootView.findViewById(R.id.backgroundImageView);
        dragLayout = rootView.findViewById(R.id.view);

        mViewHolder = new CountdownViewHolder(getActivity().getApplicationContext(), rootView);
        // The same listener is on both backgrounds and the card, so a tap anywhere toggles the
        // widgets.
        countdownImage.setOnTouchListener(onTouchListener);
        backgroundImageView.setOnTouchListener(onTouchListener);
        mViewHolder.cardView.setOnTouchListener(onTouchListener);
    }

    void initializeInterfaceControls() {
        CountdownViewHolder.setBgColor(mViewHolder, mCountdownEntity.getBackgroundColor());
        CountdownViewHolder.setFontColor(mViewHolder, mCountdownEntity.getFontColor());
        CountdownViewHolder.setFont(mViewHolder, mCountdownEntity.getFontFamily());

        // The host activity is cast to ICountDownCompleted, so it must implement that interface;
        // the runnable is also given the handler it is posted on.
        mCountdownRunnable = new CountdownRunnable(getActivity().getApplicationContext(),
                mCountdownEntity, mViewHolder, countdownHandler, true,
                (ICountDownCompleted) getActivity());

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                CgUtils.showLog(TAG, "clicked");
                Intent intentMangeCountdown = new Intent(getActivity(), ManageCountDown.class);
                startActivity(intentMangeCountdown);
                break;
            default:
                break;
        }
    }

    private void setImages(CountdownEntity countdownEntity) {

        transitionCount = 0;
        imageCount = 0;
        // Transition speed in seconds plus a 2-second base: a speed of 3 gives 3 × 1000 + 2000 =
        // 5000 ms between changes, and the first change also comes after 5000 ms.
        TRANSITION_TO_CHANGE = countdownEntity.getTransitionSpeed() * 1000 + 2000;
        CgUtils.showLog(TAG, " setImages " + TRANSITION_TO_CHANGE);
        if (countdownEntity.isSlideShowEnabled()) {

            scheduleImageChange();
        }

    }

    public void scheduleImageChange() {
        // Built on the calling thread, the main thread when called from onResume, so posts run
        // there and not on the Timer's own thread.
        final Handler handler = new Handler();

        TimerTask timertask;
        timertask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only posts, and all view work happens on the handler's thread;
                // any exception inside, including one from changeImage, is caught here because
                // runOnUiThread runs at once when already on the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Run directly here, never scheduled on a Timer.
                            ImageChangeTask imageChangeTask = new ImageChangeTask();
                            imageChangeTask.run();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        imageChange = new Timer();
        // Define the work we want to do and when it kicks in
        imageChange.schedule(timertask, TRANSITION_TO_CHANGE, TRANSITION_TO_CHANGE);

    }

    public void changeImage() {

        countdownImage.pause();
        // Increments before picking, so the first change shows index 1; with three images the
        // order is 1, 2, 0, 1 and so on.
        imageCount++;
        ImageView imageView;
        if (mCountdownEntity.isAnimation()) {
            imageView = countdownImage;

        } else {
            imageView = backgroundImageView;
        }
        // Filled once from the entity's images, then reused on every later change.
        if (mImageEntityList == null) {
            mImageEntityList = new ArrayList<ImageEntity>();
            ForeignCollection<ImageEntity> imageEntities = mCountdownEntity.getImages();
            for (ImageEntity imageEntity : imageEntities) {
                mImageEntityList.add(imageEntity);
            }


        }
        // Wraps the counter into the list's range; an empty list makes this modulo throw
        // ArithmeticException.
        imageCount %= mImageEntityList.size();
        ImageEntity imageEntity=mImageEntityList.get(imageCount);


        // Initialize the Animation
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(fadeOutDuration);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        // The offset is fadeOutDuration + timeBetween = 150 + 50 = 200 ms, counted from when
        // fade-in is set, which happens after fade-out ends.
        fadeIn.setStartOffset(fadeOutDuration + timeBetween);

        //change to a visible state after the other
        fadeIn.setDuration(fadeInDuration);


        // Start fade out Animation for ImageView
        final ImageView view = imageView;
        // The new image is set only when fade-out ends, so the old one is not replaced in the
        // middle of the fade.
        imageView.setAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


        // Change visible image
        setImage(imageEntity);
                // Start fade in Animation for ImageView
                view.setAnimation(fadeIn);

            }

        });
        // Resumes the KenBurns motion paused at the top without waiting for the fades to finish.
        countdownImage.resume();

    }

    private class ImageChangeTask extends TimerTask {
        @Override
        public void run() {
            CgUtils.showLog(TAG, " ImageChangeTask " + TRANSITION_TO_CHANGE);

            // Skips the change once the fragment is detached and getActivity returns null.
            if (getActivity() != null)

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        changeImage();

                    }
                });

        }
    }

}
