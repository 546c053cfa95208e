/*
 * Edits one countdown on a screen with a collapsing photo header. onResume reloads the current
 * countdown entity and fills the rows from it; the date, time, phrase, unit and animation controls
 * change only that in-memory entity, which onPause writes back to the database. Music choice and
 * the play-on-start switch save the entity at once and start or stop playback through CgUtils.
 * onScrollChanged moves the header image, overlay, title and floating button as the scroll view
 * moves. The unit dialog keeps selectedItemIndexList and isSelectedArray in step, and the upgrade
 * row and banner ads follow a stored premium flag.
 */
package com.cg.android.countdown.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cg.android.countdown.R;
import com.cg.android.countdown.WeddingCountdownIntent;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.database.ImageEntity;
import com.cg.android.countdown.iab.CgIabUtil;
import com.cg.android.countdown.iab.IabHelper;
import com.cg.android.countdown.util.CgUtils;
import com.cg.android.countdown.util.Constants;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.dao.ForeignCollection;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One instance is the listener for scroll, clicks, switch changes and purchase results;
 * initializeInterfaceControls registers it on every view, and onClick and onCheckedChanged then
 * dispatch on the view id.
 */
public class SettingsActivity extends ActionBarActivity implements ObservableScrollViewCallbacks, View.OnClickListener, CompoundButton.OnCheckedChangeListener, CgIabUtil.onIabTaskCompleteListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Because this is true, onScrollChanged clamps the title's translation at 0, so the title
     * stops at the top and stays in the toolbar instead of scrolling off.
     */
    private static final boolean TOOLBAR_IS_STICKY = true;
    /**
     * The most the title grows beyond normal size: with the header fully open the title is drawn
     * at 1 + 0.3 = 1.3 times, shrinking to 1 as the header collapses.
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
    private View mOverlayView;
    private ObservableScrollView mScrollView;
    private TextView mTitleView;
    private FloatingActionButton mFab;
    private int mFabMargin;
    /**
     * Guards showFab and hideFab so scroll events that keep arriving don't restart the same
     * animation; it starts false because onCreate scales the FAB to zero.
     */
    private boolean mFabIsShown;
    private int mFlexibleSpaceShowFabOffset;
    private int mFlexibleSpaceImageHeight;
    private int mActionBarSize;
    private int mToolbarColor;
    private LinearLayout layoutDate, layoutTime, layoutUnits, layoutPhrase, layoutfontandcolor, layoutMusicPicker;
    private TextView txtDateValue, txtTimeValue, textMusicTitel;
    public TextView txtPhraseValue, txtUnitsValue;
    LinearLayout layoutUpgradeToPremium,layoutRemovecountdown;
    String[] unitList;
    String[] listPhrase;
    /**
     * Holds Integer indices into unitList (0 random, 1 to 7 the time units, 8 heartbeat). Because
     * the list is raw, removals go through Integer.valueOf so that they remove a value and not the
     * element at that position.
     */
    final ArrayList selectedItemIndexList = new ArrayList();
    public static PhraseDialogAdapter phraseadapter;
    public static UnitDialogListAdapter unitListadapter;
    /**
     * Index of the checked row in the phrase dialog; 5 is the custom-text row.
     */
    public int phrasePosition = 0;
    Uri selectedUri = null;
    private KenBurnsView mImageView;
    public Switch switchPlayOnStart;
    private float width, height;

    CountdownEntity mCountdownEntity;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "MMM dd, yyyy");
    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(
            "hh:mm aa");
    Calendar calenderDateTime;
    MediaPlayer mPlayer;
    private IabHelper mHelper;
    private static SharedPreferences sharedPreferences;
    AdView mAdView;  // Banner ads
    private SharedPreferences.Editor sharedPreferencesEditor;

    public Switch switch_animation;

    boolean isNew;

    private static final int SELECT_MUSIC = 3;
    /**
     * The checked state handed to the multi-choice unit dialog; showUnitDialog recreates it and
     * restore fills it from selectedItemIndexList.
     */
    private boolean[] isSelectedArray;
    public View upgradeSpacing, spacing_removeCountdown;

    ImageView mImage_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);
        // Views must be looked up before initializeInterfaceControls attaches listeners to them,
        // so these two calls keep this order.
        mapInterfaceControls();
        initializeInterfaceControls();
        // A default image so both header views have a drawable until onResume applies the
        // countdown's own image.
        mImageView.setImageResource(R.drawable.default_portrait_01);
        mImage_header.setImageResource(R.drawable.default_portrait_01);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferencesEditor = sharedPreferences.edit();
        mToolbarColor = getResources().getColor(R.color.actionbar_fontcolor_grey900);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mScrollView.setScrollViewCallbacks(this);
        mTitleView.setText(CgUtils.capitalizeString(getTitle().toString()));
        setTitle(null);
        mFabMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // The FAB starts at scale zero, which matches mFabIsShown being false, so the first
        // showFab animates it in.
        ViewHelper.setScaleX(mFab, 0);
        ViewHelper.setScaleY(mFab, 0);
        // Runs once layout is done, because onScrollChanged reads the heights of the overlay,
        // title and FAB, which are zero before layout.
        ScrollUtils.addOnGlobalLayoutListener(mScrollView, new Runnable() {
            @Override
            public void run() {
                onScrollChanged(0, false, false);
            }
        });
        mAdView = (AdView) findViewById(R.id.adView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mImageView.resume();
        // The entity is loaded again on each resume, and every edit on this screen goes to this
        // object.
        mCountdownEntity = CgUtils.getCurrentCountdown(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The screen size is read before initializeSettingsValue, which decodes library images at
        // this width and height.
        display.getSize(size);
        width = size.x;
        height = size.y;

        initializeSettingsValue();
        initializeFloatingButtonButton();
        initializeUpgradeOption();
        // Ads are set up according to the stored premium flag, which defaults to false.
        CgUtils.setUpAds(sharedPreferences.getBoolean("appPremium", false), mAdView);
    }

    @Override
    protected void onPause() {
        mImageView.pause();
        // Saves the date, time, phrase, unit and animation edits, which the dialogs and switches
        // only make in memory.
        CountdownDb.updateCountdown(getApplicationContext(), mCountdownEntity);
        CountdownDb.resetRandomUnit(this);
        super.onPause();
        // Removes the tint that initializeSettingsValue applies on every resume.
        mImageView.getDrawable().clearColorFilter();
        mImageView.invalidate();

        mImage_header.getDrawable().clearColorFilter();
        mImage_header.invalidate();
    }


    private String capitalize(String line) {
        // Upper-cases only the first character; an empty line throws
        // StringIndexOutOfBoundsException from charAt(0).
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Lays out the header again for the restored scroll position, because the views were built
        // unscrolled.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other item goes to the superclass,
        // which covers the home-as-up arrow.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate overlay and image
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        // The result is negative: the overlay can move up until only the action-bar height of it
        // stays visible.
        int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        // The image moves at half the scroll speed (integer division, so scrollY 7 gives -3),
        // which gives a parallax effect, and it uses the same upper clamp as the overlay.
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(mImage_header, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

        // Change alpha of overlay
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(scrollY / flexibleRange, 0, 1));

        // Scale title text
        float scale = 1 + ScrollUtils.getFloat((flexibleRange - scrollY) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);
        // The pivot is the top-left corner so the title grows right and down from its anchor.
        // Scale example with flexibleRange 400: scrollY 0 gives 400/400 = 1, clamped to 0.3, so
        // 1.3; scrollY 340 gives 60/400 = 0.15, so 1.15; scrollY 400 or more gives 1.
        ViewHelper.setPivotX(mTitleView, 0);
        ViewHelper.setPivotY(mTitleView, 0);
        ViewHelper.setScaleX(mTitleView, scale);
        ViewHelper.setScaleY(mTitleView, scale);

        // Translate title text
        int maxTitleTranslationY = (int) (mFlexibleSpaceImageHeight - mTitleView.getHeight() * scale);
        // The title starts at the header's bottom edge, less its scaled height, and rises one
        // pixel per pixel scrolled.
        int titleTranslationY = maxTitleTranslationY - scrollY;

        if (TOOLBAR_IS_STICKY) {
            titleTranslationY = Math.max(0, titleTranslationY);
        }
        ViewHelper.setTranslationY(mTitleView, titleTranslationY);

        // Translate FAB
        int maxFabTranslationY = mFlexibleSpaceImageHeight - mFab.getHeight() / 2;
        // The FAB's center sits on the header's bottom edge and moves up with the scroll. It is
        // clamped between half a FAB above the action-bar line and its resting position, so it
        // never goes above the toolbar.
        float fabTranslationY = ScrollUtils.getFloat(
                -scrollY + mFlexibleSpaceImageHeight - mFab.getHeight() / 2,
                mActionBarSize - mFab.getHeight() / 2, maxFabTranslationY);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // On pre-honeycomb, ViewHelper.setTranslationX/Y does not set margin,
            // which causes FAB's OnClickListener not working.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFab.getLayoutParams();
            lp.leftMargin = -mFabMargin;
            lp.topMargin = (int) fabTranslationY;
            mFab.requestLayout();
        } else {
            // The negative margin shifts the FAB left, away from the right edge.
            ViewHelper.setTranslationX(mFab, -mFabMargin);
            ViewHelper.setTranslationY(mFab, fabTranslationY);
        }
        // Show/hide FAB
        if (fabTranslationY < mFlexibleSpaceShowFabOffset) {
            // Once the FAB has been pushed above the show offset it shrinks away, and it comes
            // back when the user scrolls down again.
            hideFab();
        } else {
            showFab();
        }

        // Make the toolbar opaque once the header has scrolled under it
        if (-scrollY + mFlexibleSpaceImageHeight <= mActionBarSize) {
            // Opaque once the header's bottom edge (mFlexibleSpaceImageHeight - scrollY) reaches
            // the action-bar height, otherwise fully clear, so the header photo shows through
            // while it is open.
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
        } else {
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, mToolbarColor));
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // A FAB that is hidden or shrinking (scale 0) ignores taps, so a click on its
                // invisible bounds does not open PhotoActivity.
                if (mFab.getScaleX() != 0) {
                    Intent photo = new Intent(this, PhotoActivity.class);
                    startActivity(photo);
                }
                break;
            case R.id.layoutUpgradeToPremium:
                // The upgrade row only shows a snackbar; the purchase starts only when the user
                // taps its action.
                CgUtils.ShowSnackBarUpgrade(this, getResources().getString(R.string.fourIntoFourHomeScreenWidget) + "\n" + getResources().getString(R.string.removeAdbanner), "Upgrade?", new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        initiatePurchase();
                    }
                });
                break;
            case R.id.layoutDate:
                showDatePickerDialog();
                break;
            case R.id.layoutTime:
                showTimePickerDialog();
                break;
            case R.id.layoutPhrase:
                showPhraseDialog();
                break;
            case R.id.layoutUnits:
                showUnitDialog();
                break;
            case R.id.layoutfontandcolor:
                Intent i = new Intent(this, ManageCountDown.class);
                startActivity(i);
                break;
            case R.id.layoutMusic:
                // Without permission the picker is not opened here; onRequestPermissionsResult
                // opens it after a grant.
                if (!CgUtils.checkPermission(this)) {
                    CgUtils.requestPermission(this);
                } else {
                    showMusicPickerDialog();
                }
                break;
            case R.id.layoutRemovecountdown:
                // The last countdown can never be deleted; initializeSettingsValue also hides this
                // row in that case.
                if (CountdownDb.getNumberOfCountdown(this) > 1) {
                    CgUtils.ShowSnackBarUndo(this, "Delete this countdown?", "Yes", new ActionClickListener() {
                        @Override
                        public void onActionClicked(Snackbar snackBar) {
                            // Once the countdown is deleted this screen closes, since its entity
                            // no longer exists.
                            CgUtils.deleteCountdown(SettingsActivity.this, mCountdownEntity);
                            finish();
                        }
                    });
                } else {
                    CgUtils.ShowSnackBar(this, "Cannot delete single countdown.");
                }
                break;
        }
    }

    public void initiatePurchase() {
        Constants.showLog(TAG, "Buying Premium App: initiatePurchase");
        // The "is_iap" preference is stored as a string and parsed as an int, defaulting to "1". A
        // value of 1 starts the in-app purchase and keeps mHelper for onActivityResult; any other
        // value opens the store listing through a view intent.
        if (Integer.valueOf(sharedPreferences.getString("is_iap", "1")) == 1)
            mHelper = CgIabUtil.initiatePurchase(this, this, "cd_premium", this);
        else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.cg.android.weddingcountdown.paid"));
            startActivity(browserIntent);
        }
    }

    private Toolbar mToolbar;

    private void mapInterfaceControls() {
        mToolbar = findViewById(R.id.toolbar);
        mImageView = findViewById(R.id.img_header);
        mOverlayView = findViewById(R.id.overlay);
        mScrollView = findViewById(R.id.scroll);
        mTitleView = findViewById(R.id.title);
        mFab = findViewById(R.id.fab);
        layoutDate = findViewById(R.id.layoutDate);
        layoutTime = findViewById(R.id.layoutTime);
        layoutfontandcolor = findViewById(R.id.layoutfontandcolor);

        layoutUnits = findViewById(R.id.layoutUnits);
        layoutMusicPicker = findViewById(R.id.layoutMusic);

        txtDateValue = findViewById(R.id.txt_Date);
        txtTimeValue = findViewById(R.id.txt_Time);
        layoutPhrase = findViewById(R.id.layoutPhrase);
        txtPhraseValue = findViewById(R.id.sub_txt_phrase);
        txtUnitsValue = findViewById(R.id.sub_txt_units);
        textMusicTitel = findViewById(R.id.textMusicTitel);
        switchPlayOnStart = findViewById(R.id.switch_playonstart);
        // The order of this array defines the unit indices 0 to 8 used by selectedItemIndexList,
        // setSelectedUnit and the dialog's checks for 0 and 8.
        unitList = getResources().getStringArray(R.array.unit_list_for_dialog);
        listPhrase = getResources().getStringArray(R.array.phrase_list_preference);
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
        // A fixed value, not one read from resources; all collapse bounds in onScrollChanged use
        // it as the collapsed header height.
        mActionBarSize = 112;
        layoutUpgradeToPremium = findViewById(R.id.layoutUpgradeToPremium);
        upgradeSpacing = findViewById(R.id.upgrade_spacing);
        layoutRemovecountdown= findViewById(R.id.layoutRemovecountdown);
        switch_animation = findViewById(R.id.switch_animation);
        spacing_removeCountdown= findViewById(R.id.spacing_removeCountdown);
        mImage_header= findViewById(R.id.image_header);
    }

    private void initializeInterfaceControls() {
        layoutDate.setOnClickListener(this);
        layoutTime.setOnClickListener(this);
        layoutUpgradeToPremium.setOnClickListener(this);
        layoutRemovecountdown.setOnClickListener(this);
        mFab.setOnClickListener(this);
        layoutfontandcolor.setOnClickListener(this);

        layoutUnits.setOnClickListener(this);
        layoutPhrase.setOnClickListener(this);
        layoutMusicPicker.setOnClickListener(this);
        switchPlayOnStart.setOnCheckedChangeListener(this);
        switch_animation.setOnCheckedChangeListener(this);
    }
    private void setbackgroundImage(boolean isAnimate){
        // Both views hold the same image: the animated KenBurnsView is shown when animation is on,
        // the plain ImageView when it is off.
        if(isAnimate){
            mImageView.setVisibility(View.VISIBLE);
            mImage_header.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.GONE);
            mImage_header.setVisibility(View.VISIBLE);
        }
    }
    private void initializeSettingsValue() {
        ForeignCollection<ImageEntity> listImageEntities = mCountdownEntity.getImages();
        setbackgroundImage(mCountdownEntity.isAnimation());
        if (listImageEntities != null) {
            // Only images flagged as default are applied; if several are flagged, the last one in
            // the collection wins.
            for (ImageEntity image : listImageEntities) {
                if (image.isDefault()) {
                    if (image.getImageType() == ImageEntity.IMAGE_TYPE_RESOURCE) {
                        // Resource images are stored by drawable name and looked up by that name
                        // in this package.
                        mImageView.setImageResource(getResources().getIdentifier(image.getImageUri(), "drawable", getApplicationContext().getPackageName()));
                        mImage_header.setImageResource(getResources().getIdentifier(image.getImageUri(), "drawable", getApplicationContext().getPackageName()));

                    } else if (ImageEntity.IMAGE_TYPE_LIBRARY == image.getImageType() && image.getImageUri() != null) {
                        // Library images are decoded from their URI at screen size, and one bitmap
                        // is shared by both views.
                        Bitmap bitmap = Constants.setImage(this, Uri.parse(image.getImageUri()), (int) width, (int) height);
                        mImageView.setImageBitmap(bitmap);
                        mImage_header.setImageBitmap(bitmap);
                    }
                }
            }
        }
        // Both drawables get a dark tint, probably so the light title text stays readable over the
        // photo; onPause clears it again.
        mImageView.getDrawable().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
        mImageView.invalidate();
        mImage_header.getDrawable().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
        mImage_header.invalidate();
        String date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCountdownEntity.getCountdownDate());
        date = simpleDateFormat.format(calendar.getTime());
        txtDateValue.setText(date);
        simpleTimeFormat.format(calendar.getTimeInMillis());
        // The time text is built from the 24-hour hour and the minute through CgUtils, not from
        // simpleTimeFormat.
        txtTimeValue.setText(CgUtils.getFormattedTimeString(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        txtPhraseValue.setText(CgUtils.capitalizeString(mCountdownEntity.getPhrase()));
        // Keeps the phrase dialog's preselected row in line with the stored phrase.
        phrasePosition = findPhrasePosition();
        initializeSelectedUnitValues();
        textMusicTitel.setText("");
        textMusicTitel.setText(mCountdownEntity.getMusicTitle());
        // Showing the stored state is no tap: the listener is off while it is set.
        switchPlayOnStart.setOnCheckedChangeListener(null);
        switchPlayOnStart.setChecked(mCountdownEntity.isShouldAutoPlay());
        switchPlayOnStart.setOnCheckedChangeListener(this);
        // This switch keeps its listener, so if the stored value differs from the current state,
        // onCheckedChanged runs and writes the same value back while swapping the header view.
        switch_animation.setChecked(mCountdownEntity.isAnimation());

        // The remove row and its spacer hide together when one countdown or none exists, matching
        // the check in onClick.
        if(CountdownDb.getNumberOfCountdown(this) <= 1){
            layoutRemovecountdown.setVisibility(View.GONE);
            spacing_removeCountdown.setVisibility(View.GONE);
        } else {
            layoutRemovecountdown.setVisibility(View.VISIBLE);
            spacing_removeCountdown.setVisibility(View.VISIBLE);
        }
    }

    private int findPhrasePosition() {
        int phraseposition = 0;
        // Returns the first exact match. Any non-matching element sets the result to the last
        // index, so a phrase that is not in the list (custom text) maps to the last row, and an
        // empty list returns 0.
        for (int i = 0; i < listPhrase.length; i++) {
            if (listPhrase[i].equals(mCountdownEntity.getPhrase())) {
                phraseposition = i;
                break;
            } else {
                phraseposition = listPhrase.length - 1;
            }
        }
        return phraseposition;
    }

    private void initializeSelectedUnitValues() {
        String unitsText = "";
        selectedItemIndexList.clear();
        // Random excludes all other units, so only index 0 is recorded and the other flags are
        // ignored.
        if (mCountdownEntity.isRandom()) {
            unitsText = unitsText + getResources().getString(R.string.setting_random);
            selectedItemIndexList.add(0);
        } else {
            // Each set flag adds its label and its dialog index, in dialog order (1 years to 8
            // heartbeat).
            if (mCountdownEntity.isYear()) {
                unitsText = unitsText + getResources().getString(R.string.setting_years);
                selectedItemIndexList.add(1);
            }
            if (mCountdownEntity.isMonth()) {
                unitsText = unitsText + getResources().getString(R.string.setting_months);
                selectedItemIndexList.add(2);
            }
            if (mCountdownEntity.isWeek()) {
                unitsText = unitsText + getResources().getString(R.string.setting_weeks);
                selectedItemIndexList.add(3);
            }
            if (mCountdownEntity.isDay()) {
                unitsText = unitsText + getResources().getString(R.string.setting_days);
                selectedItemIndexList.add(4);
            }
            if (mCountdownEntity.isHour()) {
                unitsText = unitsText + getResources().getString(R.string.setting_hours);
                selectedItemIndexList.add(5);
            }
            if (mCountdownEntity.isMinute()) {
                unitsText = unitsText + getResources().getString(R.string.setting_minute);
                selectedItemIndexList.add(6);
            }
            if (mCountdownEntity.isSecond()) {
                unitsText = unitsText + getResources().getString(R.string.setting_second);
                selectedItemIndexList.add(7);
            }
            if (mCountdownEntity.isHeartBeat()) {
                unitsText = unitsText + getResources().getString(R.string.setting_heartbeat);
                selectedItemIndexList.add(8);
            }
        }
        // The last two characters of the joined labels are cut off.
        txtUnitsValue.setText(unitsText.substring(0, unitsText.length() - 2));
    }

    private void showFab() {
        if (!mFabIsShown) {
            mFab.setVisibility(View.VISIBLE);
            // Any running scale animation is cancelled first, so a quick hide then show ends at
            // the right scale.
            ViewPropertyAnimator.animate(mFab).cancel();
            ViewPropertyAnimator.animate(mFab).scaleX(1).scaleY(1).setDuration(200).start();
            mFabIsShown = true;
        }
    }

    private void hideFab() {
        if (mFabIsShown) {
            ViewPropertyAnimator.animate(mFab).cancel();
            ViewPropertyAnimator.animate(mFab).scaleX(0).scaleY(0).setDuration(200).start();
            mFabIsShown = false;
        }
    }


    private void showMusicPickerDialog() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The system chooser lists apps that can return any audio content; the result comes to
        // onActivityResult under SELECT_MUSIC.
        startActivityForResult(Intent.createChooser(intent, "Select Music"), SELECT_MUSIC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String musicPath;
        String title;
        switch (requestCode) {
            case SELECT_MUSIC:
                CgUtils.showLog(TAG, "ResultCode: " + resultCode);
                // A cancelled pick changes nothing; only RESULT_OK reads the returned URI.
                if (Activity.RESULT_OK == resultCode) {
                    Uri selectedUri = data.getData();
                    title = CgUtils.getTitle(this, selectedUri);
                    musicPath = CgUtils.getPath(this, selectedUri);
                    CgUtils.showLog(TAG, "music " + musicPath);
                    CgUtils.showLog(TAG, "title " + title);
                    // The track, its title and autoplay are saved to the database at once rather
                    // than waiting for onPause, and playback starts.
                    mCountdownEntity.setMusic(musicPath);
                    mCountdownEntity.setMusicTitle(title);
                    mCountdownEntity.setShouldAutoPlay(true);
                    CountdownDb.updateCountdown(this, mCountdownEntity);
                    switchPlayOnStart.setChecked(true);
                    CgUtils.playMusic(mCountdownEntity, this);
                }
                break;
            case 10001:
                // Results for this code go to mHelper. The screen stays open only when the result
                // is OK and mHelper did not handle it; a non-OK result or a handled one finishes
                // the screen after the superclass call.
                if (resultCode == Activity.RESULT_OK && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showPhraseDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Phrase");
        // The row for phrasePosition is preselected; a tap on a row acts at once without a confirm
        // button.
        builder.setSingleChoiceItems(R.array.phrase_list_preference, phrasePosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 5 opens a free-text dialog instead of picking a listed phrase.
                if (which == 5) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    final AlertDialog.Builder alertCustomPhraseDialog;
                    alertCustomPhraseDialog = new AlertDialog.Builder(SettingsActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.layout_edittext, null);
                    alertCustomPhraseDialog.setView(view);
                    alertCustomPhraseDialog.setTitle("Custom Phrase");
                    final EditText input = view.findViewById(R.id.input);

                    // Check If any previous custom text set
                    if (phrasePosition == 5) {
                        if (!mCountdownEntity.getPhrase().equals(""))
                            input.setText(mCountdownEntity.getPhrase());
                    } else
                        input.setText("");


                    alertCustomPhraseDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String value = String.valueOf(input.getText());
                            Log.v(TAG, "Text Size = " + value.length());
                            // Empty text is rejected: the row shows the first listed phrase and
                            // the position resets to 0, but the entity keeps its old phrase.
                            if (!value.equals("")) {
                                txtPhraseValue.setText(CgUtils.capitalizeString(value));
                                mTitleView.setText(CgUtils.capitalizeString(value));
                                mCountdownEntity.setPhrase(value);
                                CgUtils.analyticslogAction(SettingsActivity.this, value);
                            } else {
                                CgUtils.ShowSnackBar(SettingsActivity.this, "Enter Phrase.");
                                txtPhraseValue.setText(CgUtils.capitalizeString(listPhrase[0]));
                                phrasePosition = 0;
                           }
                        }
                    });

                    alertCustomPhraseDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel shows the entity's phrase again and recomputes the position,
                            // undoing the early change made to phrasePosition below.
                            txtPhraseValue.setText(CgUtils.capitalizeString(mCountdownEntity.getPhrase()));
                            phrasePosition = findPhrasePosition();
                        }
                    });


                    // Rate us dialog.
                    if (sharedPreferences.getBoolean(CgUtils.IS_RATE_US_CLICKED, false)) {
                        alertCustomPhraseDialog.create();
                        alertCustomPhraseDialog.show();
                    } else {

                        AlertDialog.Builder alertRateUsDialog = new AlertDialog.Builder(SettingsActivity.this);
                        alertRateUsDialog.setTitle(getResources().getString(R.string.str_setting_rate_us));
                        alertRateUsDialog.setCancelable(false);
                        LayoutInflater inflaterRate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewRate = inflaterRate.inflate(R.layout.layout_rate_us, null);
                        alertRateUsDialog.setView(viewRate);

                        alertRateUsDialog.setPositiveButton(getResources().getString(R.string.str_setting_rate_us_store), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Storing the flag means the rate-us dialog never appears again.
                                sharedPreferencesEditor.putBoolean(CgUtils.IS_RATE_US_CLICKED, true);
                                sharedPreferencesEditor.commit();
                                Intent intentRateUs = WeddingCountdownIntent.getIntentForRateUsOnTheAppStore();
                                startActivity(intentRateUs);
                                alertCustomPhraseDialog.create();
                                alertCustomPhraseDialog.show();

                            }
                        });

                        alertRateUsDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                alertCustomPhraseDialog.create();
                                alertCustomPhraseDialog.show();
                            }
                        });
                        alertRateUsDialog.create();
                        alertRateUsDialog.show();
                    }

                    // Set as soon as row 5 is tapped, before the user confirms; the OK and Cancel
                    // handlers above adjust it later.
                    phrasePosition = which;

                } else {
                    // A listed phrase is applied to the summary, the header title and the entity
                    // at once, then the dialog closes.
                    txtPhraseValue.setText(CgUtils.capitalizeString(listPhrase[which]));
                    mTitleView.setText(CgUtils.capitalizeString(listPhrase[which]));
                    mCountdownEntity.setPhrase(listPhrase[which]);
                    phrasePosition = which;
                    dialog.dismiss();
                }


            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();

    }

    private void showUnitDialog() {
        // A fresh checked-state array is built each time from selectedItemIndexList, so the dialog
        // reflects the last confirmed or live selection.
        isSelectedArray = new boolean[unitList.length];
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Units");
        restore(selectedItemIndexList);

        builder.setMultiChoiceItems(R.array.unit_list_for_dialog, isSelectedArray, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int which, boolean isChecked) {
                // Tapping heartbeat, whether checking or unchecking it, opens a beats-per-minute
                // picker limited to 20 to 149. Its OK saves the rate and makes sure index 8 is in
                // the list.
                if (8 == which) {
                    LayoutInflater inflater = (LayoutInflater) SettingsActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View npView = inflater.inflate(R.layout.number_picker_dialog_layout, null);
                    final NumberPicker numberPicker = npView.findViewById(R.id.numberPicker);
                    numberPicker.setMinValue(20);
                    numberPicker.setMaxValue(149);
                    numberPicker.setValue(mCountdownEntity.getHeartBpm());
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("Your heart rate ?")
                            .setView(npView)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    CgUtils.showLog(TAG, "Heartbeats selected = " + numberPicker.getValue());
                                    mCountdownEntity.setHeartBpm(numberPicker.getValue());
                                    if (!selectedItemIndexList.contains(which)) {
                                        selectedItemIndexList.add(which);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                }
                ListView lv = ((AlertDialog) dialog).getListView();
                // Random (0) and heartbeat (8) exclude all other units. Tapping either one clears
                // every row and index, checks only that row and adds its index if the list is
                // empty. Tapping any other unit unchecks 0 or 8 in the view and drops both from
                // the list.
                if ((0 == which || 8 == which)) {
                    uncheckAll(dialog, false, which);
                    if (selectedItemIndexList.size() == 0) {
                        selectedItemIndexList.add(which);
                    }
                } else {
                    uncheckAll(dialog, false, which);
                    selectedItemIndexList.remove(Integer.valueOf(0));
                    selectedItemIndexList.remove(Integer.valueOf(8));
                }
                // Example: with only 3 selected, unchecking 3 lands in the else branch with size
                // 1, so row 3 is re-checked. At least one unit always stays selected.
                if (isChecked) {
                    if (!selectedItemIndexList.contains(which)) {
                        selectedItemIndexList.add(which);
                    }
                } else if (selectedItemIndexList.contains(which)) {
                    if (selectedItemIndexList.size() > 1) {
                        selectedItemIndexList.remove(Integer.valueOf(which));
                    } else {
                        lv.setItemChecked(which, true);
                        isSelectedArray[which] = true;
                        if (!selectedItemIndexList.contains(which)) {
                            selectedItemIndexList.add(which);
                        }
                    }
                }

            }
        });

        // Changes reach selectedItemIndexList while the user taps; OK turns them into the summary
        // text and the entity's flags. The dialog has no cancel and can't be dismissed otherwise.
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setUnitValueText(selectedItemIndexList);
                        setSelectedUnit(selectedItemIndexList);
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    private void restore(ArrayList<Integer> selectedArray) {
        CgUtils.showLog("Tag", "In Restore Method" + selectedItemIndexList);
        for (int i = 0; i < unitList.length; i++) {
            for (int j = 0; j < selectedArray.size(); j++) {
                // Rows are matched by label text: each row whose label equals a selected row's
                // label is marked, which for distinct labels is just that index.
                if (unitList[i].equals(unitList[selectedArray.get(j)])) {
                    isSelectedArray[i] = true;
                }
            }
        }
    }

    private void setUnitValueText(ArrayList<Integer> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        // An empty list leaves the summary unchanged. Otherwise labels are joined in unitList
        // order with commas and the final comma is dropped; list [4, 1] gives unitList[1] + "," +
        // unitList[4].
        if (arrayList.size() != 0) {
            txtUnitsValue.setText(" ");
            for (int i = 0; i < unitList.length; i++) {
                if (arrayList.contains(i)) {
                    stringBuilder.append(unitList[i]);
                    stringBuilder.append(",");
                }
            }
            String txtUnit = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
            txtUnitsValue.setText(txtUnit);
        }
    }

    private void uncheckAll(DialogInterface dialog, boolean val, int clickedIndex) {
        ListView lv = ((AlertDialog) dialog).getListView();
        int size = lv.getCount();
        // The only caller passes false. For 0 or 8, every row and every index is cleared, then the
        // tapped row is checked again. For any other row, only 0 is cleared if checked, else 8,
        // because the exclusive rule allows only one of them at a time.
        if (0 == clickedIndex || 8 == (clickedIndex)) {
            for (int i = 0; i < size; i++) {
                lv.setItemChecked(i, val);
                isSelectedArray[i] = val;
                selectedItemIndexList.remove(Integer.valueOf(i));
            }
            lv.setItemChecked(clickedIndex, true);
            isSelectedArray[clickedIndex] = true;
        } else {
            if (isSelectedArray[0]) {
                lv.setItemChecked(0, val);
                isSelectedArray[0] = val;
            } else if (isSelectedArray[8]) {
                lv.setItemChecked(8, val);
                isSelectedArray[8] = val;
            }
        }
    }

    private void setSelectedUnit(ArrayList<Integer> arrayList) {
        // Each of the nine entity flags is set from whether its index is present, so a missing
        // index always clears its flag.
        if (arrayList.contains(0)) {
            mCountdownEntity.setIsRandom(true);
        } else {
            mCountdownEntity.setIsRandom(false);
        }
        if (arrayList.contains(1)) {
            mCountdownEntity.setIsYear(true);
        } else {
            mCountdownEntity.setIsYear(false);
        }

        if (arrayList.contains(2)) {
            mCountdownEntity.setIsMonth(true);
        } else {
            mCountdownEntity.setIsMonth(false);
        }

        if (arrayList.contains(3)) {
            mCountdownEntity.setIsWeek(true);
        } else {
            mCountdownEntity.setIsWeek(false);
        }

        if (arrayList.contains(4)) {
            mCountdownEntity.setIsDay(true);
        } else {
            mCountdownEntity.setIsDay(false);
        }

        if (arrayList.contains(5)) {
            mCountdownEntity.setIsHour(true);
        } else {
            mCountdownEntity.setIsHour(false);
        }

        if (arrayList.contains(6)) {
            mCountdownEntity.setIsMinute(true);
        } else {
            mCountdownEntity.setIsMinute(false);
        }

        if (arrayList.contains(7)) {
            mCountdownEntity.setIsSecond(true);
        } else {
            mCountdownEntity.setIsSecond(false);
        }

        if (arrayList.contains(8)) {
            mCountdownEntity.setIsHeartBeat(true);
        } else {
            mCountdownEntity.setIsHeartBeat(false);
        }
    }

    private void showTimePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCountdownEntity.getCountdownDate());
        TimePickerDialog timePickerDialog;
        // Only the hour and minute change; the date part of the stored time is kept. The last
        // argument false gives a 12-hour picker.
        timePickerDialog = new TimePickerDialog(this, R.style.date_picker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                txtTimeValue.setText(CgUtils.getFormattedTimeString(hourOfDay, minute));
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Changes only the in-memory entity; onPause saves it.
                mCountdownEntity.setCountdownDate(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();

    }

    private void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCountdownEntity.getCountdownDate());
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.date_picker, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar months are zero-based, just like the picker's monthOfYear, and setting
                // year, month and day keeps the hour and minute.
                calendar.set(year, monthOfYear, dayOfMonth);
                String date = simpleDateFormat.format(calendar.getTime());
                txtDateValue.setText(date);
                mCountdownEntity.setCountdownDate(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_animation:
                // The animation choice is held in memory until onPause and swaps the visible
                // header view at once.
                mCountdownEntity.setIsAnimation(isChecked);
                setbackgroundImage(isChecked);
                CgUtils.showLog("IS TRUE " , ""+isChecked);
                break;
            case R.id.switch_playonstart:
                // Turning the switch off saves autoplay false and stops playback at once.
                if (!isChecked) {
                    CgUtils.showLog(TAG, "===>player switch turned off");
                    mCountdownEntity.setShouldAutoPlay(false);
                    CountdownDb.updateCountdown(this, mCountdownEntity);
                    CgUtils.stopMusic();
                } else {
                    // With a stored track, autoplay is saved and playback starts right away.
                    if (mCountdownEntity.getMusic() != null) {
                        mCountdownEntity.setMusic(mCountdownEntity.getMusic());
                        mCountdownEntity.setMusicTitle(mCountdownEntity.getMusicTitle());
                        mCountdownEntity.setShouldAutoPlay(true);
                        CountdownDb.updateCountdown(this, mCountdownEntity);
                        CgUtils.playMusic(mCountdownEntity, this);
                        CgUtils.showLog(TAG, "===>Music started");
                    } else {
                        // With no track, autoplay is still saved as on, and the music title row
                        // shows empty text.
                        mCountdownEntity.setMusic(null);
                        mCountdownEntity.setMusicTitle(null);
                        mCountdownEntity.setShouldAutoPlay(true);
                        CountdownDb.updateCountdown(this, mCountdownEntity);
                    }
                    textMusicTitel.setText(mCountdownEntity.getMusicTitle());
                }
                break;
            default:
                break;
        }
    }


    public void surpriseMe(Bitmap bitmap) {
        // The palette is built in the background and the listener then runs; it never reads the
        // palette, it only resets the title and sets the window flags so the app draws the system
        // bar background.
        Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                getResources().getColor(android.R.color.black);
                mTitleView.setText(CgUtils.capitalizeString(mCountdownEntity.getPhrase()));


                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        });
    }


    private void initializeFloatingButtonButton() {
        // The FAB icon shows a slideshow when slideshow is enabled and a camera otherwise; either
        // way a tap opens PhotoActivity.
        if (!mCountdownEntity.isSlideShowEnabled()) {
            mFab.setIcon(R.drawable.ic_photo_camera_white);
        } else {
            mFab.setIcon(R.drawable.ic_slideshow_white);
        }
    }


    private void initializeUpgradeOption() {
        // The upgrade row and its spacer show only while the "appPremium" preference is false, the
        // same flag that controls ads.
        if (!sharedPreferences.getBoolean("appPremium", false)) {
            layoutUpgradeToPremium.setVisibility(View.VISIBLE);
            upgradeSpacing.setVisibility(View.VISIBLE);
        } else {
            layoutUpgradeToPremium.setVisibility(View.GONE);
            upgradeSpacing.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchaseComplete(boolean success) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // A grant for this request code opens the music picker that onClick could not open; a
            // denial does nothing.
            case 11234: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMusicPickerDialog();
                }
                return;
            }
        }
    }
}
