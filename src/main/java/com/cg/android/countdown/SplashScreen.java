/*
 * Shows a full-screen splash image for a resource-set delay, then opens CountdownActivity and
 * finishes itself. While that timer runs, a background task prepares fonts and the countdown
 * database, in-app billing is set up for users without the premium flag, and analytics sessions
 * are started. If the stored interval has passed since the last settings call, a WebServiceTask
 * posts a request. Its reply comes back on the main thread in onTaskComplete, which saves the
 * returned values to the default shared preferences. The splash timer never waits for either
 * background job.
 */
package com.cg.android.countdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.elrario.sdk.ElrarioSDK;
import com.cg.android.countdown.database.CountdownDb;
import com.cg.android.countdown.database.CountdownOldDB;
import com.cg.android.countdown.database.DataBaseHelper;
import com.cg.android.countdown.iab.CgIabUtil;
import com.cg.android.countdown.util.CgUtils;
import com.cg.android.countdown.util.SystemUiHider;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ths Activity displays a splash screen.
 */
public class SplashScreen extends Activity implements WebServiceTask.WebServiceTaskListener<String> {
    private static final String TAG = SplashScreen.class.getSimpleName();
    /**
     * Static, and assigned in onCreate before anything reads it. onTaskComplete reads values back
     * from it after committing the shared editor.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * A single editor shared with onTaskComplete. Values put into it persist only when that method
     * reaches commit.
     */
    private SharedPreferences.Editor sharedPreferencesEditor;

    private SystemUiHider mSystemUiHider;
    /**
     * Whether or not the system UI should be auto-hidden after {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
     */
    private static final boolean AUTO_HIDE = true;

    /** If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after user interaction before hiding the system UI. */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /** Delay Time for Splash */
    private int mMaxDelay;

    /** If set, will toggle the system UI visibility upon interaction. Otherwise, will show the system UI visibility upon interaction. */
    private static final boolean TOGGLE_ON_CLICK = true;

    /** The flags to pass to {@link SystemUiHider#getInstance}. */
    private static final int HIDER_FLAGS = 6;

    Handler mHideHandler = new Handler();
    /**
     * Posted by delayedHide. mSystemUiHider is always set up in onCreate before onPostCreate
     * schedules the first run.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        //Code to register activity start-stop callbacks
        getApplication().registerActivityLifecycleCallbacks(new MyActivityLifecycle());


        //fetches the resources
        final Resources res = getResources();

        //gets the splash screen
        ImageView splashImage = findViewById(R.id.splashImage);
        // Decodes the whole drawable into a bitmap on the main thread before the activity is first
        // drawn.
        splashImage.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.splash));

        //sets the delay for the splash screen
        mMaxDelay = res.getInteger(R.integer.splashDelay);

        // Must come before the premium check and the frequency check below, since both read from
        // it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferencesEditor = sharedPreferences.edit();

        // Initialize In-app Billing.
        if(!sharedPreferences.getBoolean("appPremium", false))
            CgIabUtil.cgInitIAB(this);


        //Starts Database Operations in a Thread
        new InitializeApp().execute();

        // The image view is both the content that hides the system UI and the tap target that
        // toggles it.
        mSystemUiHider = SystemUiHider.getInstance(this, splashImage, HIDER_FLAGS);
        mSystemUiHider.setup();
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSystemUiHider.toggle();
            }
        });

        // Clearing first leaves only one pending launch of the main screen, so the delay always
        // counts from this onCreate.
        mSplashHandler.removeCallbacks(mSplashRunnable);
        mSplashHandler.postDelayed(mSplashRunnable, mMaxDelay);


        //Flurry Implementation
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getResources().getString(R.string.flurry_appID));


        //Call API if Frequency is reached
        if(System.currentTimeMillis() - sharedPreferences.getLong("api_called_at", 0) > sharedPreferences.getLong("Frequency", 0)) {
            // This runs when now minus api_called_at exceeds Frequency. Both default to 0, so the
            // first launch always calls. For example, with Frequency 3600000 and the last call
            // 7200000 ms ago, 7200000 > 3600000 and the request is sent again. The body built here
            // is {"platform_id":1}.
            JSONObject data = new JSONObject();
            try {
                data.put("platform_id", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Make Webservice call to fetch data
            WebServiceTask requestTask = new WebServiceTask(this, System.getProperty("countdown.settings.url", "http://203.0.113.10/DynamicAppSetting/api/PlatformSetting/GetSetting"), "", false, false, this);
            // The JSON goes to execute rather than the constructor because WebServiceTask sends
            // params[0]. The false, false constructor arguments mean no progress dialog is shown.
            requestTask.execute(data.toString());
            CgUtils.showLog(TAG, "API Called");
        }

        CgUtils.initializeFyber(this);
        //Increasing Session Count
        CgUtils.incrementSessionCount(this);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeAnalyticSession in onStop, so each visible period counts as one
        // analytics session.
        CgUtils.addAnalyticSession(this);
        FlurryAgent.setCaptureUncaughtExceptions(true);
    }

    @Override
    protected void onStop() {
        CgUtils.removeAnalyticSession(this);
        super.onStop();
    }


    protected void onResume() {
        // The SDK is told about resume before super and about pause in onPause, keeping its calls
        // paired.
        ElrarioSDK.getInstance().onResume(getApplication());
        super.onResume();
    }

    protected void onPause() {
        ElrarioSDK.getInstance().onPause(getApplication());
        super.onPause();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been created, to briefly hint to the user that UI controls are available.
        delayedHide(100);
    }

    /** Schedules a call to hide() in delay milliseconds, canceling any previously scheduled calls. */
    private void delayedHide(int delayMillis) {
        // Removing first means repeated calls leave only the latest hide pending.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }


//HANDLES THREAD FOR STARTING MAINACTIVITY;
    Handler mSplashHandler = new Handler();
    /**
     * Runs once, on the main thread, after mMaxDelay. finish takes the splash off the back stack,
     * so Back from the main screen does not return here.
     */
    Runnable mSplashRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashScreen.this, CountdownActivity.class));
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Leaving the splash early opens no main screen.
        mSplashHandler.removeCallbacks(mSplashRunnable);
        super.onDestroy();
    }








//HANDLES THREADING OPERATIONS
    private class InitializeApp extends AsyncTask<Void, Void, Void>  {

             /**
              * Runs off the main thread. CountdownOldDB.insertOldDBEntries and
              * initializeDbModification run before the count check, so a default countdown is
              * created only if the table is still empty after them. Random units are reset last.
              */
             @Override
                protected Void doInBackground(Void... voids) {
                CgUtils.initialise_font(SplashScreen.this);

                 // Database Operations
                 CountdownOldDB.insertOldDBEntries(SplashScreen.this);
                 DataBaseHelper db = new DataBaseHelper(getApplicationContext());
                 db.initializeDbModification();

                 // if countdown record is null call the function to set default countdown record in db
                 if(CountdownDb.getNumberOfCountdown(SplashScreen.this) == 0)
                     CountdownDb.createNewCountdown(SplashScreen.this);

                 CountdownDb.resetRandomUnit(SplashScreen.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

    }


    /**
     * Called when task is completed.
     *
     * @param result Response from server
     */
    @Override
    public void onTaskComplete(String result) {
        // WebServiceTask.onPostExecute calls this on the main thread with either the response body
        // or its failure sentinel.
        CgUtils.showLog(TAG, "Result: " + result);

       // On the failure sentinel nothing is stored, so api_called_at keeps its old value and the
       // next launch asks again.
       if(result != "Server Connection Failure") {
            try {
                //Save Preferences
                sharedPreferencesEditor.putLong("api_called_at", System.currentTimeMillis());

                JSONObject jsonObject = new JSONObject(result);
                // The server's frequency is compared directly with elapsed milliseconds in
                // onCreate, so it is read as a millisecond interval.
                sharedPreferencesEditor.putLong("Frequency", jsonObject.getLong("frequency"));

                sharedPreferencesEditor.putBoolean("freemium_ads", jsonObject.getBoolean("freemium_ads"));
                sharedPreferencesEditor.putBoolean("new_video_play", jsonObject.getBoolean("new_video_play"));

                sharedPreferencesEditor.putInt("min_session", jsonObject.getInt("min_session"));

                // commit writes synchronously, so the log lines below read back the values just
                // saved.
                sharedPreferencesEditor.commit();

                CgUtils.showLog(TAG, "Frquency recieved from api: " + sharedPreferences.getLong("Frequency", 0));
                CgUtils.showLog(TAG, "New Video Play recieved from api: " + sharedPreferences.getBoolean("new_video_play", false));
                CgUtils.showLog(TAG, "Freemium Ads recieved from api: " + sharedPreferences.getBoolean("freemium_ads", false));

                CgUtils.showLog(TAG, "Min Session value from api: " + sharedPreferences.getInt("min_session", 0));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
