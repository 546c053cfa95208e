/*
 * Holds app-wide constant values in one singleton object: preference and config keys, share texts,
 * the file-provider authority, the default heart rate, the selectable unit list and the stock
 * portrait drawables. convertResIdToName turns a stored id string back into one of those portrait
 * names and falls back to the first portrait.
 */
package com.cg.android.countdown

import com.cg.android.countdownlibrary.CommonConstants

object AppConstants {
    private val TAG = AppConstants::class.java.simpleName

    /**
     * True for any build type whose name contains "release", such as "release" itself, and false
     * for a build type such as "debug".
     */
    val USE_PRODUCTION_SERVERS = BuildConfig.BUILD_TYPE.contains("release")

    val REMOTE_CONFIG_SYNC_ENABLED_KEY = "REMOTE_CONFIG_SYNC_ENABLED_KEY"
    val PREFERENCES = "my preferences"
    val GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id="
    val APPLE_PLAY_URL = "http://apple.co/2aFo9KF"
    /**
     * Has two %s slots that String.format fills in order: the first value goes after the iOS line
     * and the second after the Android line.
     */
    val SHARE_MESSAGE = "Check out this app:\n\nFamily Organizer for iOS\n%s\n\nFamily Organizer for Android\n%s"
    val SHARE_SUBJECT = "Check out Family Organizer"
    val AUTHORITY = "com.cg.android.countdown.export.provider"

    val DEFAULT_HEART_BPM = 70

    /**
     * This list is mutable and shared through the singleton, so a change made by any caller is
     * seen everywhere. RANDOM comes first, then the units from YEAR down to SECOND, then
     * HEARTBEAT.
     */
    val UNIT_LIST = mutableListOf(CommonConstants.UNIT.RANDOM, CommonConstants.UNIT.YEAR, CommonConstants.UNIT.MONTH,
                                  CommonConstants.UNIT.WEEK, CommonConstants.UNIT.DAY, CommonConstants.UNIT.HOUR,
                                  CommonConstants.UNIT.MINUTE, CommonConstants.UNIT.SECOND,
                                  CommonConstants.UNIT.HEARTBEAT)

    /**
     * Holds twelve drawables; portraits 04 and 05 are not in it, and these are the same twelve
     * names that convertResIdToName can return.
     */
    val STOCK_PHOTOS = mutableListOf(R.drawable.default_portrait_01, R.drawable.default_portrait_02,
                                     R.drawable.default_portrait_03, R.drawable.default_portrait_06,
                                     R.drawable.default_portrait_07, R.drawable.default_portrait_08,
                                     R.drawable.default_portrait_09, R.drawable.default_portrait_10,
                                     R.drawable.default_portrait_11, R.drawable.default_portrait_12,
                                     R.drawable.default_portrait_13, R.drawable.default_portrait_14)

    val DEFAULT_PORTRAIT_01 = "default_portrait_01"
    val DEFAULT_PORTRAIT_02 = "default_portrait_02"
    val DEFAULT_PORTRAIT_03 = "default_portrait_03"
    val DEFAULT_PORTRAIT_04 = "default_portrait_04"
    val DEFAULT_PORTRAIT_05 = "default_portrait_05"

    // Maps a stored drawable resource id (as text) back to its resource name
    fun convertResIdToName(resId: String): String {
        // Any string that matches none of the cases below yields this first portrait name.
        var resName = DEFAULT_PORTRAIT_01
        when (resId) {
            "2131230867" -> resName = DEFAULT_PORTRAIT_01
            "2131230868" -> resName = DEFAULT_PORTRAIT_02
            "2131230869" -> resName = DEFAULT_PORTRAIT_03
            "2131230872" -> resName = "default_portrait_06"
            "2131230873" -> resName = "default_portrait_07"
            "2131230874" -> resName = "default_portrait_08"
            "2131230875" -> resName = "default_portrait_09"
            "2131230876" -> resName = "default_portrait_10"
            "2131230877" -> resName = "default_portrait_11"
            "2131230878" -> resName = "default_portrait_12"
            "2131230879" -> resName = "default_portrait_13"
            "2131230880" -> resName = "default_portrait_14"
        }

        return resName
    }

    val DEFAULT_LANDSCAPE_01 = "default_landscape_01"
    val DEFAULT_LANDSCAPE_02 = "default_landscape_02"
    val DEFAULT_LANDSCAPE_03 = "default_landscape_03"

    fun buildScheduleCalendarInfo(s: String): Map<String, Any>? {
        return null
    }
}
