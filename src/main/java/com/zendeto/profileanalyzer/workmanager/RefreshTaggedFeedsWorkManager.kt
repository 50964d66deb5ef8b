/*
 * Fetches the current user's tagged and then liked feeds, but only when the completion time stored
 * in preferences is more than 23 hours old. Each path clears the RunningTaskForTaggedFeeds flag.
 * Skipped and completed runs both return success, and only an exception from the fetches leaves
 * doWork.
 */
package com.zendeto.profileanalyzer.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.pritador.instalib.IRepository
import com.pritador.instalib.InstalibSDK
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.util.Date

class RefreshTaggedFeedsWorkManager(appContext: Context, workParams: WorkerParameters) : CoroutineWorker(appContext, workParams) {

    private val repository: IRepository = InstalibSDK.repository

    override suspend fun doWork(): Result = coroutineScope {

        //Run once a day
        // With no stored completion time (the first run), the last run counts as never.
        val lastCompletedTime = App.preferences().getObject("RefreshTaggedFeedsWorkManager_LastCompletedTime", Date::class.java, Date(0))
        // A null stored value skips the fetch, but the flag is still cleared and success is still
        // returned below.
        if (lastCompletedTime != null) {

            // Elapsed minutes: a completion stored 10 hours ago gives 600, which is not above
            // 1380, so the fetch is skipped.
            val diff = (Date().time - lastCompletedTime.time) / 60000
            if (diff > 23 * 60) {
                // Both fetches run in one coroutine, so the liked feeds are requested only if the
                // tagged call returns normally.
                val jobs = async {
                    val userId = CurrentUserHolder.currentUser?.userId
                    repository.getTaggedFeedsBash(userId)
                    repository.getLikedFeedsBash(userId)
                }

                // A thrown fetch clears the running flag too, so the App can schedule the worker again.
                try {
                    jobs.await()
                } finally {
                    App.preferences().remove("RunningTaskForTaggedFeeds")
                }
                // This is reached only when both fetches returned, so after a thrown fetch the old
                // time stays and the next run tries again.
                App.preferences().storeObject("RefreshTaggedFeedsWorkManager_LastCompletedTime", Date())

                return@coroutineScope Result.success()
            }
        }

        App.preferences().remove("RunningTaskForTaggedFeeds")
        return@coroutineScope Result.success()
        }
}
