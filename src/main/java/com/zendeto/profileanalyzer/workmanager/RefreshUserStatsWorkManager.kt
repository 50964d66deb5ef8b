/*
 * This worker saves a snapshot of the current user's dashboard counters as one record per day.
 * Inside an async job it copies the repository's counts into a UserStatsModel and stamps it with
 * the current time and the user id. It then builds a numeric date id from the local calendar and
 * inserts the record. The worker waits for the job and clears the "RunningTaskForStats" flag in a
 * finally block. If the insert throws, the exception propagates after the flag is cleared.
 */
package com.zendeto.profileanalyzer.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.database.models.UserStatsModel
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class RefreshUserStatsWorkManager(appContext: Context, workParams: WorkerParameters) : CoroutineWorker(appContext, workParams) {
    override suspend fun doWork(): Result {
        return coroutineScope {
            val job=async{
                val userId = CurrentUserHolder.currentUser?.userId

                val userStatsModel = UserStatsModel()
                val lDashboardStats = InstalibSDK.repository.getDashboardStatsSync()

                userStatsModel.followers = lDashboardStats.followerCount
                userStatsModel.followings = lDashboardStats.followingCount
                userStatsModel.gainedFollowers = lDashboardStats.newFollowerCount
                userStatsModel.lostFollowers = lDashboardStats.lostFollowerCount
                userStatsModel.blockingMeFollowers = lDashboardStats.blockFollowerCount
                userStatsModel.totalComments = lDashboardStats.totalCommentCount
                userStatsModel.totalLikes = lDashboardStats.totalLikeCount
                userStatsModel.totalPosts = lDashboardStats.totalMediaCount
                userStatsModel.logDate = Date()
                // A missing current user is stored as user id 0.
                userStatsModel.userId = userId ?: 0L


                // Calendar.getInstance uses the device's default time zone, so the date id follows
                // the local date, not UTC.
                val calendar = Calendar.getInstance()
                val mDay = calendar[Calendar.DAY_OF_MONTH]
                // Calendar.MONTH counts from 0, so January becomes 0 + 1 = 1 and is padded to
                // "01".
                val mMonth = calendar[Calendar.MONTH] + 1
                val mYear = calendar[Calendar.YEAR]

                // Year, month and day are joined as decimal text, month and day padded to two
                // digits, so each day has its own id (20260105).
                val dateID = (mYear.toString()
                        + mMonth.toString().padStart(2, '0')
                        + mDay.toString().padStart(2, '0'))


                // Stored as a number, the eight-digit ids sort in date order.
                userStatsModel.dateId = dateID.toLong()
                InstalibSDK.repository.insertUserStats(userStatsModel)
            }
            // The running flag is cleared after the insert, also when it throws.
            try {
                job.await()
            } finally {
                App.preferences().remove("RunningTaskForStats")
            }
            // Success is returned only when await completes without throwing.
            Result.success()
        }
    }
}
