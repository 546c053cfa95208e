/*
 * Runs the main countdown screen: a pager of stored countdowns, a navigation drawer that jumps the
 * pager, a floating button that opens settings, and ad and analytics hooks. setUpCountdown
 * rebuilds the pager from CgUtils' list on every resume and drawer click, restores the saved page,
 * picks the current countdown and starts its music or releases the player. Selecting a page saves
 * the new position and re-reads the current countdown, and auto-play is decided only once
 * scrolling settles. Sharing captures the drawer layout as a JPEG, and a finished rewarded video
 * (request 8796) creates a new countdown and opens settings.
 */
package com.cg.android.countdown;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.settings.SettingsActivity;
import com.cg.android.countdown.util.Base64;
import com.cg.android.countdown.util.CgUtils;
import com.cg.android.countdown.widget.CountdownAppWidgetService;
import com.flurry.android.FlurryAgent;
import com.fyber.utils.FyberLogger;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CountdownActivity extends AppCompatActivity implements FragmentDrawerListener, NavigationDrawerAdapter.EventListener, ICountDownCompleted {

    private static final String TAG = CountdownActivity.class.getSimpleName();
    private CharSequence mTitle;
    //Toolbar
    private Toolbar mToolbar;

    FloatingActionButton fab;
    /**
     * Static, so they outlive this instance and are reachable from other classes; setUpCountdown
     * replaces the adapter on every rebuild.
     */
    public static CustomViewPager mPager;
    public static PagerAdapter mPagerAdapter;
    /**
     * Default preferences, shared with the page listener and onPause; read for the appPremium and
     * number_of_widgets keys.
     */
    private static SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * Passed to CgUtils.setUpAds on each resume and page change together with the premium flag.
     */
    public static AdView mAdView;

    /**
     * Countdown on the current page; reloaded on page select and in setUpCountdown. It may be
     * null, so the music and widget code check it first.
     */
    CountdownEntity mCountdownEntity;


    List<CountdownEntity> mCountdownList;
    FragmentDrawer fragmentDrawer;
    /**
     * 200 marks that no position came from the launch intent; any other value overrides the saved
     * page in setUpCountdown. Bundle.getInt gives 0 when extras exist but lack the key, so such a
     * launch opens page 0.
     */
    int position = 200;

    MenuItem mActionReward;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        // Extras belong to the launching intent; the font is initialised only on this path.
        if (extras != null) {
            position = extras.getInt("current_position");
            CgUtils.showLog(TAG, "position = " + position);
            CgUtils.initialise_font(CountdownActivity.this);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferencesEditor = sharedPreferences.edit();

        //Setup Tool Bar for navigation
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fab = findViewById(R.id.fab);
        fragmentDrawer = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Wires the drawer to the toolbar toggle; with this activity as listener, a drawer pick
        // moves the pager through displayView.
        fragmentDrawer.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), mToolbar);
        fragmentDrawer.setDrawerListener(this);

        mPager = findViewById(R.id.pager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Saving the position first makes getCurrentCountdown return the countdown of the
                // newly selected page; ads are then refreshed for the premium flag.
                CgUtils.setCurrentPosition(CountdownActivity.this, position);
                mCountdownEntity = CgUtils.getCurrentCountdown(CountdownActivity.this);
                boolean ispremium = sharedPreferences.getBoolean("appPremium", false);
                CgUtils.setUpAds(ispremium, mAdView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Music is decided only when scrolling settles, not for every page passed
                    // during a swipe; with no auto-play countdown or no music, playback stops.
                    case ViewPager.SCROLL_STATE_IDLE:
                        CgUtils.showLog(TAG, "music title: " + (mCountdownEntity != null ? mCountdownEntity.getMusicTitle() : null));
                        if (mCountdownEntity != null && mCountdownEntity.isShouldAutoPlay() && mCountdownEntity.getMusic() != null) {
                            CgUtils.playMusic(mCountdownEntity, CountdownActivity.this, true);
                        } else {
                            CgUtils.stopMusic();
                        }
                        break;
                }
            }
        });


        //Set up listener to handle the main FAB
        fab.setOnClickListener(fabclick);



        // Flurry is initialised only when no session is active, with its logging off.
        if (!FlurryAgent.isSessionActive()) {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, getResources().getString(R.string.flurry_appID));
        }
        mAdView = findViewById(R.id.adView);

        CgUtils.showLog(TAG, "Total number of Widgets: " + sharedPreferences.getInt("number_of_widgets", 0));

        // The widget service is started only when preferences record at least one widget.
        if (sharedPreferences.getInt("number_of_widgets", 0) > 0) {
            CgUtils.showLog(TAG, "Starting Widgets service now");
            Intent widgetServiceIntent = new Intent(CountdownActivity.this, CountdownAppWidgetService.class);
            startService(widgetServiceIntent);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reads the launching intent, so a widget id stays in effect for this activity's whole
        // life. Example: widget 12 showing countdown 5 stores wc_widget12 = 5 and widget_image12 =
        // true, committed synchronously.
        Bundle extras = getIntent().getExtras();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Only a widget's tap carries its id, and a countdown must be shown to be stored for it.
        if (extras != null && extras.containsKey("wc_widget") && mCountdownEntity != null) {
            int widgetId = extras.getInt("wc_widget");
            int countdownId = mCountdownEntity.getId();
            //Store the countdown id
            CgUtils.showLog("onPause", "put id " + countdownId + " for " + String.valueOf(widgetId));
            edit.putInt("wc_widget" + widgetId, countdownId);
            edit.putBoolean("widget_image" + widgetId, true);
            edit.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPagerAdapter != null)
            mPager.setAdapter(null);
        setUpCountdown();
        if (mCountdownEntity != null && mCountdownEntity.isShouldAutoPlay() && mCountdownEntity.getMusic() != null) {
            CgUtils.playMusic(mCountdownEntity, this);
        }

        boolean ispremium = sharedPreferences.getBoolean("appPremium", false);
        CgUtils.setUpAds(ispremium, mAdView);

        // A video is requested only when none is cached; onActivityResult clears adIntent after
        // each video, so the next resume fetches another.
        if (CgUtils.adIntent == null) {
            CgUtils.showLog(TAG, "Inside onResume of CountdownActivity, calling requestVideo now");

            CgUtils.requestVideo(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.countdown, menu);
        mActionReward = menu.findItem(R.id.action_rewards);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean itemHandled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_share:
                ShareEvent();
                CgUtils.analyticslogAction(this,"Share");

                itemHandled = true;
                break;
        }

        if (!itemHandled) {
            itemHandled = super.onOptionsItemSelected(item);
        }

        return itemHandled;
    }

    /**
     * Saves a screenshot file, adds it to the MediaStore image collection and sends it with
     * ACTION_SEND. A null path, after a failed write or a pending permission request, shows the
     * failure snackbar instead.
     */
    public void ShareEvent() {
        String imgPath = saveImage(false);
        if (imgPath == null) {
            CgUtils.ShowSnackBar(CountdownActivity.this, getResources().getString(R.string.save_failure_message));
        } else {
            try {
                File saveImageFile = new File(imgPath);
                MediaStore.Images.Media.insertImage(getContentResolver(), saveImageFile.getAbsolutePath(), getResources().getString(R.string.title), "");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveImageFile));
                startActivity(share);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    private void displayView(int position) {
        mPager.setCurrentItem(position, true);
    }

    View.OnClickListener fabclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // HideWidgets scales the button to 0 when hiding it, so taps while it is hidden do not
            // open settings.
            if (fab.getScaleX() != 0) {
                CgUtils.analyticslogAction(CountdownActivity.this,"Settings");
                Intent intentActivitySetting = new Intent(CountdownActivity.this, SettingsActivity.class);
                startActivity(intentActivitySetting);
            }
        }
    };



    /**
     * Colours the toolbar and status bar with the image's light vibrant colour and the button with
     * its dark vibrant colour, computed asynchronously; darker_gray is the fallback when a swatch
     * is absent.
     */
    public void surpriseMe(Bitmap image) {
        Palette.generateAsync(image,
                new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        Palette.Swatch vibrantSwatch = palette.getLightVibrantSwatch();
                        int defaultColor = getResources().getColor(android.R.color.darker_gray);
                        int toolbarColor = palette.getLightVibrantColor(defaultColor);
                        mToolbar.setBackgroundColor(toolbarColor);
                        mToolbar.setTitle(getString(R.string.app_name));
                        int fabColor = palette.getDarkVibrantColor(defaultColor);

                        fab.setColorNormal(fabColor);

                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(palette.getLightVibrantColor(defaultColor));
                    }
                }
        );
    }

    /**
     * true hides: the button scales to 0 and the toolbar container slides up by its own height.
     * false reverses both over 200 ms and makes the button visible again, which also undoes the
     * GONE set by saveImage.
     */
    public void HideWidgets(boolean isFabShown) {

        LinearLayout container_toolbar = this.findViewById(R.id.container_toolbar);

        // Height is read at call time; before layout it is 0 and the toolbar does not move.
        float transitionY = container_toolbar.getHeight();

        if (!isFabShown) {
            fab.animate().scaleX(1).scaleY(1).setDuration(200).start();
            container_toolbar.animate().translationY(0).setDuration(200).start();
            fab.setVisibility(View.VISIBLE);
        } else if (isFabShown) {
            fab.animate().scaleX(0).scaleY(0).setDuration(200).start();
            container_toolbar.animate().translationY(-transitionY).setDuration(200).start();
        }
    }


    /**
     * Captures the drawer layout through its drawing cache. With isBase64 it returns the JPEG as a
     * Base64 string, otherwise the saved file path; it returns null when permission is only
     * requested or the write fails.
     */
    private String saveImage(boolean isBase64) {
        String path = null;
        final View scrView = this.getWindow().getDecorView().findViewById(R.id.drawer_layout);
        // The button is hidden before capture so it is left out of the image; only
        // HideWidgets(false) shows it again.
        fab.setVisibility(View.GONE);
        try {
            Date d = Calendar.getInstance().getTime();
            String name = "" + new SimpleDateFormat("").format(d) + "_" + new SimpleDateFormat("").format(d) + ".jpg";
            File countdownFolder = new File(Environment.getExternalStorageDirectory(), "Countdown");
            countdownFolder.mkdirs();
            // On Android 6 and later without write permission, only the request (code 1) is made
            // and nothing is saved, so the caller gets null and the user must share again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                countdownFolder.mkdirs();
                scrView.setDrawingCacheEnabled(true);
                // The in-memory copy uses JPEG quality 75; the file copy uses 95.
                if(isBase64){
                    ByteArrayOutputStream baos=new ByteArrayOutputStream();
                    scrView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    byte[] result = baos.toByteArray();
                    path = Base64.encode(result);
                }else {
                    File f = new File(countdownFolder, name);
                    FileOutputStream out = new FileOutputStream(f);
                    scrView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();

                    path = f.toString();

                    // Asks the media scanner to index the new file so it shows up in galleries.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(f));
                    sendBroadcast(intent);
                    CgUtils.ShowSnackBar(CountdownActivity.this, getResources().getString(R.string.save_success_message));
                }
            }
        } catch (IOException e) {
            CgUtils.ShowSnackBar(CountdownActivity.this, getResources().getString(R.string.save_failure_message));
            e.printStackTrace();
        }
        return path;
    }

    /**
     * position indexes CgUtils' current list; an index outside it makes get throw before anything
     * is deleted.
     */
    @Override
    public void onItemRemoved(int position) {

        CountdownEntity countdownEntity = CgUtils.getCountdownList(CountdownActivity.this).get(position);
        CgUtils.deleteCountdown(CountdownActivity.this, countdownEntity);
    }

    @Override
    public void onItemPinned(int position) {
        CgUtils.showLog("COUNTDOWN", "ITEM PINNED");
    }

    @Override
    public void onItemViewClicked(View v, boolean pinned) {
       CgUtils.showLog("COUNTDOWN", "ITEM CLICKED");
    }

    @Override
    public void onItemReInserted(int position, AbstractDataProvider provider, CountdownEntity entity) {
        CgUtils.showLog("onItemReInserted","position = " +position);
        CgUtils.reInsertCountdown(CountdownActivity.this, provider, position, entity);
    }

    /**
     * Saving the position before setUpCountdown makes the rebuilt pager open on the clicked
     * countdown, unless an intent position other than 200 overrides it.
     */
    public void onItemClicked(int position) {
        CgUtils.setCurrentPosition(CountdownActivity.this, position);
        setUpCountdown();
        CgUtils.showLog("COUNTDOWN", "ITEM CLICKED");
    }

    /**
     * Always replaces the adapter instead of updating it, so the pager reflects the list as it is
     * now. The saved page is shown first and an intent position then overrides it: launched with
     * current_position 3 and saved page 1, the pager ends on 3. position is assigned only in
     * onCreate, so later rebuilds return to that page too.
     */
    public void setUpCountdown() {
        mPager.setAdapter(null);
        mPagerAdapter = null;
        mCountdownList = CgUtils.getCountdownList(CountdownActivity.this);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mCountdownList);
        mPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(CgUtils.getCurrentPosition(CountdownActivity.this));

        if (position != 200) {
            mPager.setCurrentItem(position);
            CgUtils.showLog(TAG, "On Resume " + position);
        }

        // The current countdown is read after the page is set; without an auto-play countdown that
        // has music, the shared player is released.
        mCountdownEntity = CgUtils.getCurrentCountdown(CountdownActivity.this);
        if (mCountdownEntity != null && mCountdownEntity.isShouldAutoPlay() && mCountdownEntity.getMusic() != null) {
            CgUtils.playMusic(mCountdownEntity, CountdownActivity.this);
        } else {
            if (CgUtils.mediaPlayer != null) {
                CgUtils.mediaPlayer.release();

            }
        }
    }


    @Override
    public void Countdowncomplete() {

        ShareEvent();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("countdown_complete", false);
        Log.v("KEY1", "KEY1 = countdown_complete");
        edit.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop.
        CgUtils.addAnalyticSession(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        CgUtils.removeAnalyticSession(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CgUtils.showLog(TAG,"requestCode "+requestCode +" resultCode "+resultCode);
        // 8796 is the request code checked for the rewarded video result, and the
        // ENGAGEMENT_STATUS string picks the branch. Each of the three branches restores portrait
        // orientation and clears adIntent, so the next onResume requests a new video.
        if(resultCode == RESULT_OK && requestCode == 8796)
        {
            switch (data.getStringExtra("ENGAGEMENT_STATUS"))
            {
                case "CLOSE_FINISHED":
                    CgUtils.showLog(TAG,"Finish Successfully "+CgUtils.widgetCurrent);

                    CgUtils.adIntent = null;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    // The reward is a new countdown. The current position becomes the last index,
                    // e.g. 4 countdowns make it 3, before settings opens.
                    CountdownDb.createNewCountdown(this);

                    CgUtils.setCurrentPosition(this, CountdownDb.getNumberOfCountdown(this) - 1);

                    Intent intentManageCountDown = new Intent(this, SettingsActivity.class);
                    startActivity(intentManageCountDown);

                    FyberLogger.i(TAG, "The video has finished after completing. The user will be rewarded.");

                    break;
                case "CLOSE_ABORTED":
                    FyberLogger.i(TAG, "The video has finished before completing. The user might have aborted it, either explicitly (by tapping the close button) or implicitly (by switching to another app) or it was interrupted by an asynchronous event like an incoming phone call.");
                    CgUtils.showLog(TAG,"The video has been interrupted");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    CgUtils.adIntent = null;
                    break;

                case "ERROR":
                    FyberLogger.i(TAG, "The video was interrupted or failed to play due to an error.");
                    CgUtils.showLog(TAG,"The video was interrupted or failed to play due to an error.");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    CgUtils.adIntent = null;

            }

        }
    }
}
