/*
 * Manages the editor that chooses between the count and anniversary types, which is offered only
 * once the countdown's date has passed. Populating the UI compares now with the model's date and
 * highlights one option while greying and hiding the other in the settings belt. The select
 * handlers pass each choice at once to a shared helper with dbDataSource. Confirm sends both
 * selection flags, then repopulates and hides the editor, and cancel only hides and repopulates
 * from currentCountdownModel.
 */
package com.cg.android.countdown.presenters

import com.cg.android.countdown.activities.EditingActivity
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import java.util.Date

class TypeEditorPresenter
(private val editingActivity: EditingActivity) {
    val dbDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfTypeEditorOnResume() {
        populateTypeEditorUiFromCountdownModel(editingActivity.currentCountdownModel)
    }

    fun populateTypeEditorUiFromCountdownModel(countdownModel: CountdownModel) {
        val currentTime = Date()
        // Date.after is strict, so a countdown date equal to now, or still in the future, takes
        // the else branch and hides the type editor entirely.
        if ( currentTime.after(countdownModel.countdownDate)) {
            // true shows count as chosen and removes anniversary from the belt; false does the
            // reverse, so exactly one type appears in the belt.
            if (countdownModel.typeCountdown) {
                editingActivity.notifyViewToHighlightTypeCount()
                editingActivity.notifyViewToDisplayTypeCountInSettingsBelt()
                editingActivity.notifyViewToGreyOutTypeAnniversary()
                editingActivity.notifyViewToHideTypeAnniversaryInSettingsBelt()
            } else {
                editingActivity.notifyViewToHighlightTypeAnniversary()
                editingActivity.notifyViewToDisplayTypeAnniversaryInSettingsBelt()
                editingActivity.notifyViewToGreyOutTypeCount()
                editingActivity.notifyViewToHideTypeCountInSettingsBelt()
            }


            // Shown for either type, since past dates always have a type label.
            editingActivity.notifyViewToDisplayTypeEditorTextViewInSettingsBelt()
        } else {
            editingActivity.notifyViewToHideTypeEditorInSettingsBelt()
            editingActivity.notifyViewToHideTypeEditorTextViewInSettingsBelt()
        }
    }

    fun notifyPresenterOfCountSelected() {
        val clickedCountdownModel = editingActivity.currentCountdownModel

        // The choice goes to the helper before the view is restyled; only the highlight and
        // grey-out change, not the belt entries.
        CommonPresenterUtils.notifyPresenterOfCountUpSelected(
            dbDataSource,
            clickedCountdownModel)

        editingActivity.notifyViewToHighlightTypeCount()
        editingActivity.notifyViewToGreyOutTypeAnniversary()
    }

    fun notifyPresenterOfAnniversarySelected() {
        val clickedCountdownModel = editingActivity.currentCountdownModel

        CommonPresenterUtils.notifyPresenterOfAnniversarySelected(
            dbDataSource,
            clickedCountdownModel)

        editingActivity.notifyViewToHighlightTypeAnniversary()
        editingActivity.notifyViewToGreyOutTypeCount()
    }

    fun notifyPresenterOfTypeEditorConfirmViewOnClick() {
        val clickedCountdownModel = editingActivity.currentCountdownModel
        // Both flags are read from the view and passed on; how they are reconciled is left to the
        // helper.
        val isTypeCountSelected = editingActivity.notifyViewToGetIsTypeCountSelected()
        val isTypeAnniversarySelected = editingActivity.notifyViewToGetIsTypeAnniversarySelected()

        CommonPresenterUtils.notifyPresenterOfTypeEditorConfirmViewOnClick(
            dbDataSource,
            clickedCountdownModel,
            isTypeCountSelected,
            isTypeAnniversarySelected)

        // Repopulates from the same model object given to the helper, so the belt reflects
        // whatever the helper changed on it.
        populateTypeEditorUiFromCountdownModel(clickedCountdownModel)

        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }

    fun notifyPresenterOfTypeEditorCancelViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        // Cancel does not reload from the database; it redraws from the model the activity already
        // holds.
        populateTypeEditorUiFromCountdownModel(editingActivity.currentCountdownModel)
        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }
}
