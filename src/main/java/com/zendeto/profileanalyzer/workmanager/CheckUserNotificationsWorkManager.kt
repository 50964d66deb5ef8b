/*
 * Turns pending notification rows from the repository into system notifications. The channel is
 * created on every run, each type's text is picked from R.array.notification_texts by the type's
 * ordinal, and the job reports success whatever it found, including nothing.
 */
package com.zendeto.profileanalyzer.workmanager

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pritador.instalib.IRepository
import com.pritador.instalib.InstalibSDK
import com.zendeto.profileanalyzer.R

/*
*   Post the notifications the syncs left, one per type, then delete them
* */
class CheckUserNotificationsWorkManager(appContext: Context, workParams: WorkerParameters) : CoroutineWorker(appContext, workParams) {

    private val repository: IRepository = InstalibSDK.repository

    override suspend fun doWork(): Result {
        val manager = NotificationManagerCompat.from(applicationContext)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(applicationContext.getString(R.string.notification_channel_name)).build()
        )
        // The array must hold one text per type in the enum's order; for example, the type with
        // ordinal 2 shows the third entry.
        val texts = applicationContext.resources.getStringArray(R.array.notification_texts)
        for (type in repository.getNotifications().map { it.type }.distinct()) {
            // The id is the type, so a newer notification of the same type replaces the shown one.
            manager.notify(type.ordinal, NotificationCompat.Builder(applicationContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(applicationContext.getString(R.string.app_name))
                .setContentText(texts[type.ordinal])
                .setAutoCancel(true)
                .build())
            // Each type's rows are deleted only after its notification is posted, so an exception
            // before this line leaves those rows for the next run.
            repository.deleteNotification(type)
        }
        return Result.success()
    }

    companion object {
        private const val CHANNEL_ID = "user_notifications"
    }
}
