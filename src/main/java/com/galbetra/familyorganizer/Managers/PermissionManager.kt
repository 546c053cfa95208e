/*
 * Wraps Android runtime permission checks and requests for camera, media/storage, audio and
 * calendar access in one stateless object. Check methods ask ContextCompat whether every needed
 * permission is granted. Request methods build a permission array and pass it through
 * requestPermission to an Activity or a Fragment. Most pairs branch on API 33 (TIRAMISU), and each
 * check asks about the same set that its request counterpart asks for. The storage-state helpers
 * read only Environment.
 */
package com.galbetra.familyorganizer.Managers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionManager {

    /**
     * The request codes are all different values, so a result callback can tell which flow
     * answered; a new code should not reuse any of them.
     */
    const val REQUEST_CODE_FOR_CAMERA = 795
    val REQUEST_CODE_FOR_CAMERA_VIDEO = 796
    const val REQUEST_CODE_FOR_GALLERY = 797
    val PERMISSION_REQUEST_CODE_CAMERA = 1234
    val PERMISSION_REQUEST_CODE_READ_GALLERY = 2345
    val PERMISSION_REQUEST_CODE_WRITE_GALLERY = 9876
    val PERMISSION_REQUEST_CODE_CAMERA_VIDEO = 3456
    val REQUEST_CODE_FOR_CALENDAR = 2
    val MUSIC_PERMISSION_RESULT_CODE = 3
    internal val PERMISSION_CAMERA = Manifest.permission.CAMERA
    internal val PERMISSION_READ_DATA = Manifest.permission.READ_EXTERNAL_STORAGE
    internal val PERMISSION_WRITE_DATA = Manifest.permission.WRITE_EXTERNAL_STORAGE
    internal val PERMISSION_READ_CALENDAR = Manifest.permission.READ_CALENDAR
    internal val PERMISSION_WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR

    /**
     * Returns true only when the permission is already granted; it never prompts, so a false
     * result means a request method has to be called next.
     */
    private fun checkPermission(context: Context, permission: String): Boolean {
        val result = ContextCompat.checkSelfPermission(context, permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * When both targets are given, the Activity wins; when both are null, nothing is requested and
     * no callback arrives. The answer comes back later to that target's permission result
     * callback, carrying requestCode.
     */
    private fun requestPermission(activity: Activity?, fragment: Fragment?,
                          permissionsArray: Array<String>, requestCode: Int) {
        if (activity != null)
            ActivityCompat.requestPermissions(activity, permissionsArray, requestCode)
        else if (fragment != null)
            fragment.requestPermissions(permissionsArray, requestCode)
    }

    fun checkMusicPermission(context: Context): Boolean {
        // On API 33 and later, audio access comes from READ_MEDIA_AUDIO rather than
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return checkPermission(context, Manifest.permission.READ_MEDIA_AUDIO)

        return checkPermission(context, PERMISSION_READ_DATA)
    }

    fun requestMusicPermission(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermission(activity, null,
                    arrayOf(Manifest.permission.READ_MEDIA_AUDIO), requestCode)
        else
            requestPermission(activity, null, arrayOf(PERMISSION_READ_DATA), requestCode)
    }

    /**
     * On API 33 and later this needs CAMERA plus READ_MEDIA_IMAGES through
     * checkReadDataPermission. Below that it also needs WRITE_EXTERNAL_STORAGE, so all three must
     * be granted.
     */
    fun checkCameraPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermission(context, PERMISSION_CAMERA) && checkReadDataPermission(context)
        }
        else {
            checkPermission(context, PERMISSION_CAMERA) && checkReadDataPermission(context) &&
                    checkWriteDataPermission(context)
        }
    }

    /**
     * Asks for exactly the set that checkCameraPermission tests on this API level. For example, on
     * API 30 it requests three permissions together.
     */
    fun requestCameraPermission(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermission(activity, null,
                    arrayOf(PERMISSION_CAMERA, Manifest.permission.READ_MEDIA_IMAGES), requestCode)
        else
            requestPermission(activity, null,
                    arrayOf(PERMISSION_CAMERA, PERMISSION_WRITE_DATA, PERMISSION_READ_DATA),
                requestCode)
    }

    /**
     * Requests both storage permissions with no API branch, unlike the camera and read requests.
     */
    fun requesExportPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null,
                arrayOf(PERMISSION_WRITE_DATA, PERMISSION_READ_DATA), requestCode)
    }

    /**
     * Fragment form of the camera request with the same permission sets; the result goes to the
     * fragment's own callback.
     */
    fun requestCameraPermission(fragment: Fragment, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermission(null, fragment,
                    arrayOf(PERMISSION_CAMERA, Manifest.permission.READ_MEDIA_IMAGES), requestCode)
        else
            requestPermission(null, fragment, arrayOf(PERMISSION_CAMERA, PERMISSION_WRITE_DATA,
                PERMISSION_READ_DATA), requestCode)
    }

    /**
     * True only when both read and write are granted; holding just one of them returns false.
     */
    fun checkCalendarPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_READ_CALENDAR) &&
                checkPermission(context, PERMISSION_WRITE_CALENDAR)
    }

    fun requestCalendarPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_READ_CALENDAR,
            PERMISSION_WRITE_CALENDAR), requestCode)
    }

    /**
     * On API 33 and later this tests READ_MEDIA_IMAGES, which covers images only; below that it
     * tests READ_EXTERNAL_STORAGE.
     */
    fun checkReadDataPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return checkPermission(context, Manifest.permission.READ_MEDIA_IMAGES)

        return checkPermission(context, PERMISSION_READ_DATA)
    }

    fun requestReadDataPermission(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermission(activity, null,
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES), requestCode)
        else
            requestPermission(activity, null, arrayOf(PERMISSION_READ_DATA), requestCode)
    }

    fun requestReadDataPermission(fragment: Fragment, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermission(null, fragment,
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES), requestCode)
        else
            requestPermission(null, fragment, arrayOf(PERMISSION_READ_DATA), requestCode)
    }

    /**
     * Has no API branch, so the same WRITE_EXTERNAL_STORAGE check runs on every version.
     */
    fun checkWriteDataPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_WRITE_DATA)
    }

    fun requestWriteDataPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_WRITE_DATA), requestCode)
    }

    fun requestWriteDataPermission(fragment: Fragment, requestCode: Int) {
        requestPermission(null, fragment, arrayOf(PERMISSION_WRITE_DATA), requestCode)
    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount returns false here but true from
     * isExternalStorageReadable.
     */
    fun isExternalStorageWritable(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /* Checks if external storage is available to at least read */
    fun isExternalStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
    }
}
