/*
 * Runs the start screen's two-stage splash sequence. On resume it reschedules reminders and waits
 * out a splash delay. It then switches the view to a second splash while main-screen images
 * preload, and waits again before routing to the migration or main screen. When ads are due on the
 * main route, it polls for an app-open ad every 400 ms and shows it if one is ready, otherwise
 * gives up after six checks. Either way it launches the main screen after a further 250 ms,
 * sharing showingAd and appOpenChecked across these delayed callbacks.
 */
package com.cg.android.countdown.presenters

import android.os.Handler
import android.os.Looper
import com.cg.android.countdown.StartApp
import com.cg.android.countdown.activities.StartActivity
import com.cg.android.countdown.receivers.ReminderNotificationBroadcastReceiver
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.managers.AppOpenManager
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils

class StartPresenter(private val startActivity: StartActivity) {
    private val localDataSource: LocalDataSource = LocalDataSource.getInstance(startActivity.applicationContext)
    private val dbDataSource: DBDataSource = DBDataSource.getInstance(startActivity.applicationContext)
    /**
     * Null when the application object is not a StartApp; the polling in appOpenAdCheck then never
     * shows an ad and falls through to the main screen after its retries.
     */
    private val appOpenManager = (startActivity.application as? StartApp)?.appOpenManager

    /**
     * Set just before an ad is shown so a later poll cannot show a second one; nothing here sets
     * it back to false.
     */
    private var showingAd = false

    /**
     * Route codes; findNextActivity only ever returns MIGRATION_ACTIVITY or MAIN_ACTIVITY, so the
     * other three are never acted on here.
     */
    companion object {
        const val PASSCODE_ACTIVITY = 0
        const val MAIN_ACTIVITY = 1
        const val MIGRATION_ACTIVITY = 2
        const val INITIAL_CREATE_ACTIVITY = 3
        const val INITIAL_SETUP_ACTIVITY = 4
    }

    fun notifyPresenterOfOnResume() {
        val startTimeStartApp = System.currentTimeMillis()

        resetReminderNotifications()

        // Wait out the rest of the splash delay
        val length = CommonConstants.SPLASH_SECONDS_DELAYED * 1000L - (System.currentTimeMillis() - startTimeStartApp)
        // The no-argument Handler runs the callback on the calling thread's looper. For example, a
        // 2-second splash delay with 150 ms spent rescheduling waits 1850 ms, and a negative
        // result runs as soon as possible.
        Handler().postDelayed({
            processFirstSplashScreenComplete()
        }, length)
    }

    private fun resetReminderNotifications() {
        // Reschedule reminders on restart
        CommonPresenterUtils.clearAndSetReminders(
            startActivity.applicationContext,
            dbDataSource,
            StartActivity::class.java,
            ReminderNotificationBroadcastReceiver::class.java)
    }

    //==============================================================================================
    // Handle First Splash Screen Complete
    //==============================================================================================
    private fun processFirstSplashScreenComplete() {
        loadSecondSplashScreen()
    }

    //==============================================================================================
    // Load Second Splash Screen
    //==============================================================================================
    private fun loadSecondSplashScreen() {
        // Taken before the preload so that preload time counts against the second splash delay
        // rather than adding to it.
        val startTimeFinalSplashScreen = System.currentTimeMillis()

        // Preload images for the main activity
        CommonPresenterUtils.processMainActivityGlideImagesPreload(
            startActivity.applicationContext,
            dbDataSource,
            localDataSource)

        continueLoadSecondSplashScreen(startTimeFinalSplashScreen)
    }

    private fun continueLoadSecondSplashScreen(startTimeFinalSplashScreen: Long) {
        val length = CommonConstants.SPLASH_SECONDS_DELAYED * 1000L - (System.currentTimeMillis() - startTimeFinalSplashScreen)
        // The view switches to the second splash immediately; only the move to the next screen
        // waits for the remaining delay.
        startActivity.notifyViewToChangeToSecondSplashScreen()
        Handler().postDelayed({
            processSecondSplashScreenComplete()
        }, length)
    }

    //==============================================================================================
    // Handle Second Splash Screen Complete
    //==============================================================================================
    private fun processSecondSplashScreenComplete() {
        loadNextActivity()
    }

    /**
     * Number of failed ad checks so far; it is never reset, so it lasts for the life of this
     * presenter.
     */
    private var appOpenChecked = 0

    /**
     * Each call schedules one check 400 ms later and re-calls itself until an ad is ready or the
     * retries run out. With counter values 0 to 4 it retries, and at 5 it stops, giving six
     * checks, roughly 2.4 s at most.
     */
    private fun appOpenAdCheck() {
        Handler().postDelayed({
            if (appOpenManager != null &&
                appOpenManager.isAdAvailable &&
                !showingAd) {
                showingAd = true
                showOpenAppAd()
            } else {
                if (appOpenChecked < 5) {
                    appOpenChecked++
                    appOpenAdCheck()
                } else {
                    startMainActivityAfterAppOpenAd()
                }
            }
        }, 400)
    }

    private fun loadNextActivity() {
        val findNextActivity = findNextActivity()
        when (findNextActivity) {
            MAIN_ACTIVITY -> {
                val mainActivityStartCount = localDataSource.mainActivityStartCount
                val mustShowAds = localDataSource.mustShowAds()
                // The ad path applies only from the second main-screen start onward, and only when
                // ads are required; otherwise the main screen opens at once.
                if (mainActivityStartCount > 1 && mustShowAds) {
                    appOpenAdCheck()
                } else {
                    startActivity.startMainActivity()
                    startActivity.finish()
                }
            }
            MIGRATION_ACTIVITY -> {
                startActivity.startMigrationActivity()
                startActivity.finish()
            }
        }
    }

    private fun showOpenAppAd() {
        // Posted to the main looper so the listener is set and the ad is shown on the main thread.
        Handler(Looper.getMainLooper()).post {
            appOpenManager?.setListener(object : AppOpenManager.Listener {
                // Dismissal and failure both continue to the main screen; a successful show does
                // nothing until the ad is dismissed.
                override fun onAdDismissedFullScreenContent() {
                    startMainActivityAfterAppOpenAd()
                }

                override fun onAdFailedToShowFullScreenContent() {
                    startMainActivityAfterAppOpenAd()
                }

                override fun onAdShowedFullScreenContent() {
                }
            })
            appOpenManager?.showAdIfAvailable()
        }
    }

    /**
     * Waits 250 ms on the caller's looper, then posts to the main thread before starting the main
     * screen and finishing this one.
     */
    internal fun startMainActivityAfterAppOpenAd() {
        Handler().postDelayed({
            Handler(Looper.getMainLooper()).post {
                startActivity.startMainActivity()
                startActivity.finish()
            }
        }, 250)
    }

    private fun findNextActivity(): Int {
        //MIGRATION
        if (localDataSource.middleOfMigrationFlag) {
            return MIGRATION_ACTIVITY
        }

        // A version code of -1 is treated as first run under this scheme: initial flags are set,
        // and migration is chosen only if the legacy database file exists and has not been
        // migrated yet; otherwise the in-progress flag is cleared.
        if (localDataSource.versionCodeKey == -1) {
            localDataSource.setInitialFlagsForMigration()
            if (isSQLiteFileExistent() && !localDataSource.hasMigrated) {
                return MIGRATION_ACTIVITY
            } else {
                localDataSource.setMiddleOfMigrationFlag(false)
            }
        }

        return MAIN_ACTIVITY
    }

    private fun isSQLiteFileExistent(): Boolean {
        // Checks for the named database file in the app's database directory without opening it.
        return startActivity.getDatabasePath("CountDown.db").exists()
    }
}
