/*
 * Drives the font editor of the editing screen. It builds a list of FontModel entries from the
 * view's font names, typefaces and default size together with the current countdown, hands the
 * list to the view's adapter, and later reads that same list back from the view. That view-held
 * list is the shared state, with isSelected marking the chosen font. Clicks change the list in
 * place, confirm saves it through CommonPresenterUtils, and both confirm and cancel rebuild it
 * from the countdown model so the editor reopens from stored data.
 */
package com.cg.android.countdown.presenters

import com.cg.android.countdown.activities.EditingActivity
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models2.FontModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils

class FontEditorPresenter(private val editingActivity: EditingActivity) {
    val dbDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfEditingActivityOnResume() {
        // Runs before the scroll step because processFontScrollPosition reads the list back from
        // the view and needs the rebuilt one.
        reloadFontModelList()
        processFontScrollPosition()
    }

    private fun reloadFontModelList() {
        val (fontNameList, fontTypefaceList) =
            editingActivity.notifyViewToGetFontNameAndTypeface()
        val defaultFontSizeInPixel = editingActivity.notifyViewToGetFontDefaultSize()
        val countdownModel = editingActivity.getCurrentCountdownModel()
        val fontModelList: List<FontModel> = CommonPresenterUtils.processFontModelList(fontNameList, fontTypefaceList, defaultFontSizeInPixel, countdownModel)

        editingActivity.notifyViewToUpdateFontAdapterDataSet(fontModelList)
    }

    fun processFontScrollPosition() {
        val fontModelList: List<FontModel> = editingActivity.notifyViewToGetFontModelList()
        val targetPosition = CommonPresenterUtils.processFontScrollPosition(fontModelList)

        // -1 means CommonPresenterUtils found no position to scroll to, so the list is left where
        // it is.
        if (targetPosition != -1) {
            val offset = editingActivity.notifyViewToGetFontRecyclerCenterOffsetInPixel()
            editingActivity.notifyViewToCenterJumpToFontListPosition(targetPosition, offset)
        }
    }

    fun notifyPresenterOfOnClickUnitAtPosition(position: Int) {
        val fontModelList: List<FontModel> = editingActivity.notifyViewToGetFontModelList()

        // deselect all states
        for (font in fontModelList) {
            font.isSelected = false
        }
        // set selected
        val clickedFont = fontModelList[position]
        clickedFont.isSelected = true

        // refresh list and preview
        editingActivity.notifyViewToUpdateFontAdapterDataSet(fontModelList)
        editingActivity.notifyViewToUpdatePreviewFont(clickedFont.typeface)
    }

    fun notifyPresenterOfFontEditorConfirmViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.getEditingPresenter().processBannerAdIfNeeded()

        // save model
        val fontModelList: List<FontModel> = editingActivity.notifyViewToGetFontModelList()
        // Saving happens before reloadFontModelList, so the rebuilt list and the preview show the
        // confirmed font.
        val countdownModel = editingActivity.getCurrentCountdownModel()
        CommonPresenterUtils.notifyPresenterOfFontEditorConfirmViewOnClick(dbDataSource, fontModelList, countdownModel)

        // reset ui and data
        reloadFontModelList()
        editingActivity.getEditingPresenter().reloadPreviewFont(countdownModel)
    }

    fun notifyPresenterOfFontEditorCancelViewOnClick() {
        val countdownModel = editingActivity.getCurrentCountdownModel()
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.getEditingPresenter().processBannerAdIfNeeded()

        // reset ui and data
        reloadFontModelList()
        editingActivity.getEditingPresenter().reloadPreviewFont(countdownModel)
    }

}
