/*
 * Copies countdowns and images from the older ORM database into the newer DB data source once the
 * app may read stored data. After the permission check, migrationTask runs through
 * dbDataSource.batchRun. It marks migration as in progress in LocalDataSource, builds one
 * ImageModel per old image keyed by image URI, builds a CountdownModel per old countdown that
 * links those images, and saves the countdowns in one batch. Whether it succeeds or throws, the
 * view is told to start the start activity.
 */
package com.cg.android.countdown.presenters

import com.cg.android.countdown.AppConstants
import com.cg.android.countdown.activities.MigrationActivity
import com.cg.android.countdown.cg.db.DataBaseHelper
import com.cg.android.countdown.cg.models.CountdownEntity
import com.cg.android.countdown.cg.models.ImageEntity
import com.cg.android.countdown.cg.utils.CgUtils
import com.cg.android.countdown.utils.CDModelUtils
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.couchbase.lite.TransactionalTask
import com.galbetra.familyorganizer.Managers.PermissionManager
import java.util.Date

class MigrationPresenter(val activity: MigrationActivity) {
    private val ormLiteDataSource = CgUtils.getHelper(activity.applicationContext)
    private val dbDataSource = DBDataSource.getInstance(activity.applicationContext)
    private val localDataSource = LocalDataSource.getInstance(activity.applicationContext)
    /**
     * Returns true when migration and saving completed and false when an exception was caught; the
     * exception is printed, not rethrown.
     */
    private val migrationTask = TransactionalTask {
        var successFlag = true
        try {
            // migrate data
            localDataSource.setMiddleOfMigrationFlag(true)
            val countdownModels = migrateData(ormLiteDataSource, dbDataSource)

            // save all models
            dbDataSource.saveModelAsBatch(countdownModels)
            // Cleared only after the batch save, so a failure while saving leaves the flag true.
            localDataSource.setMiddleOfMigrationFlag(false)
            activity.notifyViewStartStartActivity()
        } catch (e: Exception) {
            successFlag = false
            e.printStackTrace()
            activity.notifyViewStartStartActivity()
        }

        successFlag
    }

    fun notifyPresenterOfOnCreate() {

    }

    fun notifyPresenterOfOnResumeComplete() {
        checkPermissionAndMigrateDataIfPossible()
    }

    /**
     * Without read permission only the request is made and nothing migrates here; migration then
     * starts from notifyPresenterOfReadPermissionGranted.
     */
    private fun checkPermissionAndMigrateDataIfPossible() {
        if (!PermissionManager.checkReadDataPermission(activity.applicationContext)) {
            PermissionManager.requestReadDataPermission(
                activity,
                PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY
            )
        } else {
            dbDataSource.batchRun(true, migrationTask)
        }
    }

    private fun migrateData(ormLiteDataSource: DataBaseHelper, dbDataSource: DBDataSource): List<CountdownModel> {
        // get all models
        val allOldCountdowns = ormLiteDataSource.countdownDao.queryForAll()
        val allOldImages = ormLiteDataSource.imageDao.queryForAll()
        // Keyed by the old image URI, so if two old images share a URI, only the one built last is
        // kept.
        val allNewImagesMap = mutableMapOf<String, ImageModel>()

        // generate new images, will use later to set images
        allOldImages.forEach {
            // get new image model
            val newImageModel = dbDataSource.createNewImageModel()
            val generatedImageModel = generateCBImage(newImageModel, it)
            allNewImagesMap[it.imageUri] = generatedImageModel
        }

        // generate new models one by one
        val newCountdownModels = mutableListOf<CountdownModel>()

        // create countdown models
        allOldCountdowns.forEach {
            // Null rows from queryForAll are skipped rather than failing the whole migration.
            if (it != null) {
                // get new countdown model
                val newCountdownModel = dbDataSource.createNewCountdownModel()
                transferValues(dbDataSource, it, newCountdownModel, allNewImagesMap)
                newCountdownModels.add(newCountdownModel)
            }
        }

        return newCountdownModels
    }

    private fun transferValues(
        dbDataSource: DBDataSource,
        oldCountdown: CountdownEntity,
        newCountdown: CountdownModel,
        allNewImagesMap: Map<String, ImageModel>
    ) {
        // set values
        newCountdown.id = oldCountdown.id
        newCountdown.countdownDate = Date(oldCountdown.countdownDate)
        newCountdown.isTypeCountdown = oldCountdown.isTypeCountdown
        newCountdown.isAnimation = oldCountdown.isAnimation
        val updatedPhrase = oldCountdown.phrase
        newCountdown.phrase = updatedPhrase
        newCountdown.setFontFamily(generateFontFamily(oldCountdown.fontFamily))
        newCountdown.fontColor = oldCountdown.fontColor
        newCountdown.backgroundColor = oldCountdown.backgroundColor
        // A missing music value becomes an empty string instead of null.
        newCountdown.musicUri = oldCountdown.music ?: ""
        newCountdown.shouldAutoPlay = oldCountdown.isShouldAutoPlay
        newCountdown.isSlideShowEnabled = oldCountdown.isSlideShowEnabled
        newCountdown.transitionSpeed = oldCountdown.transitionSpeed
        newCountdown.countdownOrder = oldCountdown.countdownOrder
        newCountdown.isSlideShowEnabled = oldCountdown.isSlideShowEnabled

        oldCountdown.images.forEach { oldImage ->
            val newImage = allNewImagesMap[oldImage.imageUri]
            newImage?.let {
                // The image is saved here, when a countdown refers to it, so an old image that no
                // countdown uses is never written, and an image shared by several countdowns is
                // saved each time.
                dbDataSource.saveModel(newImage)
                if (newImage.bitmap != null) {
                    dbDataSource.saveAttachmentIntoDBWithoutCache(
                        newImage,
                        BaseModel.ATTACHMENT_IMAGE_NAME,
                        newImage.bitmap!!
                    )
                }
                // When more than one image is marked default, the last one in the old list becomes
                // the selected image.
                if (oldImage.isDefault) {
                    newCountdown.selectedImageModel = newImage
                    newCountdown.selectedImageObjectID = newImage._id
                }
                newCountdown.imageObjectIDs.add(newImage._id)
                newCountdown.imageModels.add(newImage)
            }
        }

        // Runs after the other fields, using the old countdown as the source for the countdown
        // units.
        CDModelUtils.setCountdownUnits(newCountdown, oldCountdown)
    }

    private fun generateCBImage(newImage: ImageModel, oldImage: ImageEntity): ImageModel {
        newImage.imageType = oldImage.imageType
        // type 1 is an image kept in local storage, anything else is a stock photo
        if (newImage.imageType.toInt() == 1) {
            newImage.bitmap = CommonPresenterUtils.getBitmapFromLocalStoragePath(
                oldImage.imageUri,
                activity
            )
        } else {
            // Only the eight listed stock URIs get a stock photo name; any other URI leaves
            // stockPhotoName as createNewImageModel set it.
            when (oldImage.imageUri) {
                AppConstants.DEFAULT_PORTRAIT_01 -> {
                    newImage.stockPhotoName = "default_portrait_01"
                }
                AppConstants.DEFAULT_PORTRAIT_02 -> {
                    newImage.stockPhotoName = "default_portrait_02"
                }
                AppConstants.DEFAULT_PORTRAIT_03 -> {
                    newImage.stockPhotoName = "default_portrait_03"
                }
                AppConstants.DEFAULT_PORTRAIT_04 -> {
                    newImage.stockPhotoName = "default_portrait_04"
                }
                AppConstants.DEFAULT_PORTRAIT_05 -> {
                    newImage.stockPhotoName = "default_portrait_05"
                }
                AppConstants.DEFAULT_LANDSCAPE_01 -> {
                    newImage.stockPhotoName = "default_landscape_01"
                }
                AppConstants.DEFAULT_LANDSCAPE_02 -> {
                    newImage.stockPhotoName = "default_landscape_02"
                }
                AppConstants.DEFAULT_LANDSCAPE_03 -> {
                    newImage.stockPhotoName = "default_landscape_03"
                }
            }
        }

        return newImage
    }

    /**
     * Maps an old font family index to the new one through a fixed table. For example, 15 becomes
     * 17 and 16 stays 16, while any index not listed, such as 17, becomes 0.
     */
    private fun generateFontFamily(index: Int): Number {
        return when(index) {
            13 -> { 11 }
            14 -> { 12 }
            15 -> { 17 }
            16 -> { 16 }
            20 -> { 20 }
            21 -> { 21 }
            22 -> { 19 }
            25 -> { 30 }
            26 -> { 31 }
            27 -> { 34 }
            28 -> { 35 }
            29 -> { 33 }
            else -> { 0 }
        }
    }

    fun notifyPresenterOfReadPermissionGranted() {
        // Same task as in the permission check, so a granted request runs the full migration once
        // the permission result comes back.
        dbDataSource.batchRun(true, migrationTask)
    }

    fun notifyPresenterOfReadPermissionDenied() {

    }
}
