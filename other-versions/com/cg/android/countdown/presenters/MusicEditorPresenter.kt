/*
 * Backs the music section of the editing screen. It reads the music URI, title and auto-play
 * setting from the current countdown model and mirrors them into the view. Playback goes through
 * the activity's play and stop calls, and the view swaps between the play and stop buttons to
 * match. The play-on-start switch holds the unsaved choice. Confirm saves that choice with the
 * playing state through CommonPresenterUtils, and both confirm and cancel call updateMusicUI so
 * the view is reset from the model.
 */
package com.cg.android.countdown.presenters

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.cg.android.countdown.activities.EditingActivity
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.galbetra.familyorganizer.Managers.PermissionManager

class MusicEditorPresenter(private val editingActivity: EditingActivity) {
    val localDataSource = LocalDataSource.getInstance(editingActivity.applicationContext)
    val dbDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfMusicEditorOnResume() {
        updateMusicUI()
    }

    /**
     * Both branches end by hiding the editor, before either the picker result or the permission
     * result comes back.
     */
    fun notifyPresenterOfMusicPlayListButtonClicked() {
        // check music permission
        if (PermissionManager.checkMusicPermission(editingActivity.applicationContext)) {
            // show music intent picker
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
            editingActivity.notifyViewOfOpenMusicPicker(intent)
        } else {
            // request music permission
            PermissionManager.requestMusicPermission(
                editingActivity,
                EditingActivity.MUSIC_PERMISSION_RESULT_CODE
            )
        }

        // hide music editor
        editingActivity.notifyViewToHideActiveEditor()
    }

    fun notifyPresenterOfMusicPlayButtonClicked() {
        val musicUri = Uri.parse(editingActivity.getCurrentCountdownModel().musicUri)
        if (musicUri != null) {
            editingActivity.notifyViewOfPlayMusic(musicUri)
            // Showing the stop button means the next tap reaches
            // notifyPresenterOfMusicStopButtonClicked.
            editingActivity.notifyViewToShowMusicStopButton()
        }
    }

    fun notifyPresenterOfMusicStopButtonClicked() {
        editingActivity.notifyViewOfStopMusic()
        editingActivity.notifyViewToShowMusicPlayButton()

    }

    fun notifyPresenterOfMusicPlayOnStartClicked() {
        // revert state of the button
        val shouldAutoPlay = !editingActivity.notifyViewOfPlayOnStartSwitchStatus()
        editingActivity.notifyViewOfChangePlayOnStartSwitch(shouldAutoPlay)
    }

    fun updateMusicUI() {
        val currentCountdown = editingActivity.getCurrentCountdownModel()
        val musicUri = Uri.parse(currentCountdown.musicUri)
        val musicName = currentCountdown.musicTitle
        val shouldAutoPlay = currentCountdown.shouldAutoPlay

        if (musicUri != null) {
            editingActivity.notifyViewToShowMusicTitle(musicName)
            // The button follows actual playback, so reopening the editor while music plays shows
            // stop.
            if (editingActivity.isPlayingMusic()) {
                editingActivity.notifyViewToShowMusicStopButton()
            } else {
                editingActivity.notifyViewToShowMusicPlayButton()
            }
        }

        // The switch is always reset from the saved value, which discards an unconfirmed toggle
        // when the editor is cancelled.
        editingActivity.notifyViewOfChangePlayOnStartSwitch(shouldAutoPlay)
    }

    fun notifyPresenterOfMusicEditorConfirmViewOnClick() {
        val currentCountdown = editingActivity.getCurrentCountdownModel()
        // The switch and playback state are read before the editor is hidden, and both go into the
        // save.
        val shouldAutoPlay = editingActivity.notifyViewOfPlayOnStartSwitchStatus()
        val isPlayingMusic = editingActivity.isPlayingMusic()

        //  save
        CommonPresenterUtils.notifyPresenterOfMusicEditorConfirmViewOnClick(dbDataSource, currentCountdown, shouldAutoPlay, isPlayingMusic)

        // hide editor
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.getEditingPresenter().processBannerAdIfNeeded()
        updateMusicUI()
    }

    fun notifyPresenterOfMusicEditorCancelViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        // reset ui
        updateMusicUI()
    }

}
