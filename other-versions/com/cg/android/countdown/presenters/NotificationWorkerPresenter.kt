/*
 * Run by NotificationWorker: each countdown the data source returns for dates after the current
 * time is handed to CommonPresenterUtils, which adds a reminder notification for it if needed.
 */
package com.cg.android.countdown.presenters

import com.cg.android.countdown.activities.StartActivity
import com.cg.android.countdown.receivers.ReminderNotificationBroadcastReceiver
import com.cg.android.countdown.workers.NotificationWorker
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import java.util.Date

class NotificationWorkerPresenter(private val notificationWorker: NotificationWorker) {
    val dbDataSource = DBDataSource.getInstance(notificationWorker.context)

    fun notifyPresenterOfDoWork() {
        // Date() is taken when the work runs, so countdowns already past are left out.
        val allComingCountdownModels = dbDataSource.getAllCountdownsAfter(Date())
        for (countdownModel in allComingCountdownModels) {
            // StartActivity and the broadcast receiver class go along with each model for the
            // reminder to use.
            CommonPresenterUtils.processAddingCountdownReminderNotificationIfNeeded(
                notificationWorker.context,
                countdownModel,
                StartActivity::class.java,
                ReminderNotificationBroadcastReceiver::class.java
            )
        }
    }

}
