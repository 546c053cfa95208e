/*
 * Drives the units editor: builds the unit list from AppConstants.UNIT_LIST and the current model,
 * and applies each toggle to the activity's mainCountdownModel. Toggles that the helper flags as
 * heartbeat-related first open a bpm dialog. Its confirm re-enters processOnClickUnitAtPosition
 * with a real bpm value, so the dialog is not shown again. Every toggle ends by refreshing the
 * preview through editingPresenter. Confirm saves through the helper with dbDataSource, while
 * cancel reloads the stored model and rebuilds the list.
 */
package com.cg.android.countdown.presenters

import com.cg.android.countdown.AppConstants
import com.cg.android.countdown.activities.EditingActivity
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils

class UnitsEditorPresenter(private val editingActivity: EditingActivity) {
    val dbDataSource: DBDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfEditingActivityOnResume() {
        processUnitsEditorCountdown(editingActivity.currentCountdownModel)
    }

    private fun processUnitsEditorCountdown(countdownModel: CountdownModel) {
        // The fixed unit list is combined with the model by the helper to produce the adapter's
        // items.
        val tempFormatList = AppConstants.UNIT_LIST
        val formatList = CommonPresenterUtils.processUnitModelList(tempFormatList, countdownModel)
        editingActivity.notifyViewToUpdateUnitsAdapterDataSet(formatList)
    }

    fun notifyPresenterOfOnClickUnitAtPosition(position: Int, isChecked: Boolean) {
        processOnClickUnitAtPosition(position, isChecked)
    }

    /**
     * bpmInt of -1 means no bpm has been chosen yet; only that value allows the heartbeat dialog
     * to open.
     */
    fun processOnClickUnitAtPosition(position: Int, isChecked: Boolean, bpmInt: Int = -1) {
        // Get main countdown model
        val mainCountdownModel = editingActivity.mainCountdownModel

        // Get unit model list from view
        val unitModelList = editingActivity.notifyViewToGetUnitModelList()

        // Check if shouldShowBPMDialog
        val shouldShowBPMDialog = CommonPresenterUtils.processShouldHeartBeatDialogBeShown(
            unitModelList,
            position,
            isChecked)

        // Should show bpm dialog
        if (bpmInt == -1 && shouldShowBPMDialog) {
            // The list and model are left untouched here; the change is applied once the dialog is
            // confirmed.
            editingActivity.notifyViewToShowUnitHeartbeatsDialog(
                position,
                isChecked)
        } else {
            // Only the updated model in the pair's second slot is used; the first value is
            // ignored.
            val pair = CommonPresenterUtils.notifyPresenterOfOnClickUnitAtPosition(
                unitModelList,
                position,
                isChecked,
                mainCountdownModel,
                bpmInt)

            val updatedMainCountdownModel = pair.second

            // The list read from the view is the one passed to the helper, so the adapter is told
            // to redraw whatever the helper changed in it.
            editingActivity.notifyViewToNotifyUnitsAdapaterDataSetItemRangeChanged(unitModelList)

            editingActivity.mainCountdownModel = updatedMainCountdownModel
        }

        // Runs on both branches, so the preview also refreshes when only the dialog was opened.
        editingActivity.editingPresenter.processDynamicCountdownModelAndUpdateCountdownValueAndUnitAndPhrase()
    }

    fun notifyPresenterOfConfirmUnitViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()

        val mainCountdownModel = editingActivity.mainCountdownModel
        val unitList = editingActivity.notifyViewToGetUnitModelList()

        // The helper's returned model replaces the activity's, and the adjusted flag is set only
        // on confirm.
        editingActivity.mainCountdownModel = CommonPresenterUtils.notifyPresenterOfUnitConfirmViewOnClick(
            dbDataSource,
            unitList,
            mainCountdownModel)

        editingActivity.setDateTimeOrUnitWasAdjusted(true)
        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }

    fun notifyPresenterOfUnitCancelViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        // Cancel reloads the stored model, makes it current, refreshes the preview and rebuilds
        // the unit list from it, dropping unconfirmed toggles.
        val countdownModel = editingActivity.
            editingPresenter.
            reloadCountdownModel()
        editingActivity.currentCountdownModel = countdownModel
        editingActivity.
            editingPresenter.
            reloadPreviewCountdown(countdownModel)
        processUnitsEditorCountdown(countdownModel)
        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }

    // =============================================================================================
    // Unit Heartbeats Dialog
    // =============================================================================================
    fun notifyPresenterOfUnitHeartbeatsDialogOnCreate() {
        // The stored unit value, as an Int, seeds the picker; for example, a stored 72 opens at 72
        // and a stored 200 opens at 80.
        val unitValue = editingActivity
            .mainCountdownModel
            .countdownModel
            .unitValue.toInt()
        // Fall back to 80 bpm when the stored value is outside 40..150
        val bpm = if (unitValue in 40..150) {
            unitValue
        } else {
            80
        }

        editingActivity.notifyViewToSetUnitHeartbeatsNumberPickerValue(bpm)
    }

    fun notifyPresenterOfUnitHeartbeatsConfirmClick(position: Int, isChecked: Boolean) {
        val bpmOption = editingActivity.notifyViewToGetUnitHeartbeatsNumberPickerValue()

        editingActivity.notifyViewToDismissUnitHeartbeatsDialog()

        // A picker value of -1 is replaced by 80, so bpmInt is never -1 here and the dialog cannot
        // reopen.
        processOnClickUnitAtPosition(position,
            isChecked,
            if (bpmOption == -1) 80 else bpmOption)
    }

    fun notifyPresenterOfunitHeartbeatsCancelClick() {
        // The adapter list is rebuilt from currentCountdownModel before the dialog closes, and the
        // toggle is never applied.
        processUnitsEditorCountdown(editingActivity.currentCountdownModel)
        editingActivity.notifyViewToDismissUnitHeartbeatsDialog()
    }
}
