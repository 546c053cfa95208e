/*
 * Handles the editing screen's title editor. On done, a non-blank title goes to the shared helper;
 * a blank one, or back, reverts by reloading the countdown model, refreshing the preview and
 * refilling the text field. Each keystroke writes the text into mainCountdownModel's phrase and
 * redraws the countdown preview. The presenter reads and replaces the activity's
 * currentCountdownModel and relies on its editingPresenter for reloads and banner ads.
 */
package com.cg.android.countdown.presenters

import com.cg.android.countdown.activities.EditingActivity
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import java.util.Calendar

class TitleEditorPresenter(private val editingActivity: EditingActivity) {
    val dbDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    // On click done
    fun notifyPresenterOfEditTextDoneClicked() {
        val baseCountdownModel = editingActivity.currentCountdownModel
        val newTitle = editingActivity.notifyViewToGetTitleEditorEditText()

        // Empty or whitespace-only input is not passed on; the stored model is reloaded instead,
        // so the editor returns to the last saved title.
        if (newTitle.isNotBlank()) {
            CommonPresenterUtils.notifyPresenterOfEditTextDoneClicked(
                dbDataSource,
                baseCountdownModel,
                newTitle)
        } else {
            val countdownModel = editingActivity
                .editingPresenter
                .reloadCountdownModel()
            // Stored on the activity before the preview and text field are refreshed, so later
            // handlers see the reloaded model.
            editingActivity.currentCountdownModel = countdownModel
            editingActivity
                .editingPresenter
                .reloadPreviewCountdown(countdownModel)

            populateTitleEditorUiFromCountdownModel(countdownModel)
        }

        editingActivity.notifyViewToDisallowEditingOfTitleEditor()
        editingActivity.notifyViewOfHideTitleEditor()

        // Runs after the editor is hidden, on both the saved and reverted paths.
        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }

    // On click back button
    fun notifyPresenterOfTitleEditTextBackClicked() {
        //Return text to unfocused state
        editingActivity.notifyViewToDisallowEditingOfTitleEditor()
        // Back hides the editor before reloading, whereas done hides it after processing; both end
        // with the text field filled from the reloaded model.
        editingActivity.notifyViewOfHideTitleEditor()

        val currentCountdownModel = editingActivity.editingPresenter.reloadCountdownModel()
        editingActivity.currentCountdownModel = currentCountdownModel

        editingActivity.editingPresenter.reloadPreviewCountdown(currentCountdownModel)

        populateTitleEditorUiFromCountdownModel(currentCountdownModel)
    }

    // On text changed
    fun notifyPresenterOfTitleEditTextChanged() {
        val mainCountdownModel = editingActivity.mainCountdownModel
        val text = editingActivity.notifyViewToGetTitleEditorEditText()

        // Only the in-memory phrase changes here; nothing in this method writes to dbDataSource.
        mainCountdownModel.countdownModel.phrase = text

        // The phrase is recomputed against the current time on every text change.
        val currentCalendar = Calendar.getInstance()
        CommonPresenterUtils.processMainCountdownModelPhrase(
            editingActivity.applicationContext,
            currentCalendar,
            mainCountdownModel)

        editingActivity.notifyViewToUpdateCountdownValueAndUnitAndPhrase(mainCountdownModel)
    }

    fun notifyPresenterOfTitleEditorOnResume() {
        populateTitleEditorUiFromCountdownModel(editingActivity.currentCountdownModel)
    }

    //==============================================================================================
    // Helpers
    //==============================================================================================
    fun populateTitleEditorUiFromCountdownModel(countdownModel: CountdownModel) {
        // The displayed title comes from the shared helper, not directly from a model field.
        val title: String = CommonPresenterUtils.populateTitleEditorUiFromCountdownModel(countdownModel)
        editingActivity.notifyViewToSetTitleEditorEditText(title)
    }
}
