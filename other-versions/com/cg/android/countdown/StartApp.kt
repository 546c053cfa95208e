/*
 * Sets up app-wide state when the process starts and acts as the view side for StartAppPresenter.
 * onCreate sets the app type, registers the activity lifecycle callbacks, creates the presenter
 * and starts an ad fetch. After that, activity start, resume and stop events and service connect
 * and disconnect events are forwarded to the presenter. The presenter calls back through the
 * notifyViewTo methods to read or store the active-activity counter, the bound flag and the
 * service reference, to bind or unbind CountdownService, and to get screen measurements.
 */
package com.cg.android.countdown

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Bundle
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.WindowManager
import com.cg.android.countdown.presenters.StartAppPresenter
import com.cg.android.countdown.service.CountdownService
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.managers.AppOpenManager
import com.cg.android.countdownlibrary.utils.CommonViewUtils

/**
 * This is the central class which controls the start of this application.  It defines the Application,
 * which means all methods defined in this object will be given to the app at Application creation, and
 * the onCreate method defined for this Application.
 */
class StartApp : Application() {
    /**
     * Assigned in onCreate; the activity callbacks can use it because Android delivers activity
     * lifecycle events only after Application.onCreate has returned.
     */
    lateinit var startAppPresenter: StartAppPresenter
    /**
     * This counter is stored here but is only changed through the get and set methods below.
     */
    var numActivityActive = 0
    /**
     * Stays null until notifyViewToSetCountdownService is called with a service.
     */
    var countdownService: CountdownService? = null
    var isCountdownServiceBound = false
    var mediaPlayer: MediaPlayer = MediaPlayer()
    var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        // Set first, so everything that runs later in onCreate already sees the countdown app
        // type.
        CommonConstants.setAppType(CommonConstants.AppType.COUNTDOWN)

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        startAppPresenter = StartAppPresenter(this)
        startAppPresenter.notifyPresenterOfOnCreate()

        appOpenManager = AppOpenManager(this)
        // The non-null assertion holds because the field was assigned on the line above.
        appOpenManager!!.fetchAd()
    }

    /**
     * This is the ActivityLifeCycleCallBacks object which is used to alert the presenter of activity
     * lifecycle events.
     */
    val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object: Application.ActivityLifecycleCallbacks {
        // Only the started, resumed and stopped events reach the presenter; the created, paused,
        // save-state and destroyed events are ignored.
        override fun onActivityCreated(activity:Activity, bundle: Bundle?) {

        }
        override fun onActivityStarted(activity: Activity) {
            startAppPresenter.notifyPresenterOfActivityStarted(activity)

        }
        override fun onActivityResumed(activity: Activity) {
            startAppPresenter.notifyPresenterOfActivityResumed(activity)

        }
        override fun onActivityPaused(activity: Activity) {

        }
        override fun onActivityStopped(activity: Activity) {
            startAppPresenter.notifyPresenterOfActivityStopped(activity)

        }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }
        override fun onActivityDestroyed(activity: Activity) {

        }
    }

    /**
     * This is the interface presenter uses to communicate results to StartApp
     */
    fun notifyViewToGetNumActivityActive(): Int {
        return numActivityActive
    }

    fun notifyViewToSetNumActivityActive(newNumActivityActive: Int) {
        numActivityActive = newNumActivityActive
    }

    fun notifyViewToBindCountdownService() {
        // Binds with the application context and the single serviceConnection field; Android
        // requires unbinding to pass that same connection object, and
        // notifyViewToUnbindCountdownService does so.
        CommonViewUtils.notifyViewToBindCountdownService(applicationContext, serviceConnection, CountdownService::class.java)
    }

    fun notifyViewToUnbindCountdownService() {
        CommonViewUtils.notifyViewToUnbindCountdownService(applicationContext, serviceConnection)
    }

    fun notifyViewToSetCountdownServiceBoundFlag(newValue: Boolean) {
        isCountdownServiceBound = newValue
    }

    fun notifyViewToSetCountdownService(countdownService: CountdownService?) {
        this.countdownService = countdownService
    }

    fun notifyViewToGetAternativeRecyclerViewHeightAndWidth(displayHeight: Int, displayWidth: Int, statusBarHeight: Int) : Pair<Int, Int> {
        // TODO An improved point here will be to use the actual layout_width and layout_height attributes for
        // the ImageViews instead of the displayWidth and displayHeight, and recalculate when the screen changes
        val settingsBeltHeight = resources.getDimension(R.dimen.settings_belt_height)
        val appBarHeight = resources.getDimension(R.dimen.top_bar_height)

        // The float sum is truncated only once, after adding. For example, a 1920x1080 display
        // with a 63 px status bar, a 168 px top bar and a 147 px settings belt gives 1920 - 378 =
        // 1542.
        val alternativeRecyclerViewHeight = displayHeight -
                                            (statusBarHeight + appBarHeight + settingsBeltHeight).toInt()

        // Keeps the display's aspect ratio: in the example, 1542 * (1080 / 1920) = 867.375, which
        // truncates to 867. displayHeight must be nonzero.
        val alternativeRecyclerViewWidth = (alternativeRecyclerViewHeight * (displayWidth.toFloat() / displayHeight)).toInt()

        return Pair(alternativeRecyclerViewHeight, alternativeRecyclerViewWidth)
    }

    fun notifyViewToGetStatusBarHeight(): Int {
        var result = 0
        // Looks up the platform's status bar dimension by name; getIdentifier returns 0 when there
        // is no such resource, which leaves the result at 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }

        return result
    }

    /**
     * Returns (height, width) in that order, which matches the parameter order of the method
     * above; both values stay 0 if the system service is not a WindowManager.
     */
    fun notifyViewToGetDisplayHeightAndWidth(): Pair<Int, Int> {
        // First find the display size
        val displayMetrics : DisplayMetrics
        var displayHeight = 0
        var displayWidth = 0

        val view: Any? = getSystemService(Context.WINDOW_SERVICE)
        if(view is WindowManager) {
            displayMetrics = DisplayMetrics()
            view.defaultDisplay.getMetrics(displayMetrics)
            displayHeight = displayMetrics.heightPixels
            displayWidth = displayMetrics.widthPixels
        }

        return Pair(displayHeight, displayWidth)
    }

    /**
     * The name is kept in CommonViewUtils, not in this object.
     */
    fun notifyViewToSetWaitingForActivityNameString(newActivityName: String) {
        CommonViewUtils.setWaitingForActivityNameString(newActivityName)
    }

    fun notifyViewToGetWaitingForActivityNameString(): String {
        return CommonViewUtils.getWaitingForActivityNameString()
    }

    /**
     * Both callbacks pass straight to the presenter; on connect it receives the raw IBinder.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            startAppPresenter.notifyPresenterOfServiceConnected(service)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            startAppPresenter.notifyPresenterOfServiceDisconnected()
        }
    }
}
