/*
 * This worker refreshes the current user's follower and following data, at most once per three
 * hours. It reads the date of the last successful fetch, stored in preferences under a key built
 * from the user id. If that date is recent enough, it clears the "RunningTaskForFollowers" flag
 * and succeeds without fetching. Otherwise it queries the repository, may enqueue a notification
 * check, and then clears the flag. On success it records the new timestamp; on failure it logs to
 * Crashlytics and returns failure.
 */
package com.zendeto.profileanalyzer.workmanager

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pritador.instalib.IRepository
import com.pritador.instalib.InstalibSDK
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class RefreshUserFriendshipWorkManager(appContext: Context, workParams: WorkerParameters) : CoroutineWorker(appContext, workParams) {
    private val repository: IRepository = InstalibSDK.repository
    override suspend fun doWork(): Result {
        return coroutineScope {
            Log.d("WorkManagerLog", "RefreshUserFriendshipWorkManager")
            // With no current user, the nullable id turns into the text "null", so the key becomes
            // "null_LastSuccessFollowerTask".
            val lastSuccessFollowerTask = App.preferences().getObject(
                CurrentUserHolder.currentUser?.userId.toString() + "_LastSuccessFollowerTask", Date::class.java, null)


            if(lastSuccessFollowerTask !=null){
                val now = Date()
                val different = now.time - lastSuccessFollowerTask!!.time
                val secondsInMilli: Long = 1000
                val minutesInMilli = secondsInMilli * 60
                // Integer division truncates, so a gap of 180 minutes 59 seconds gives 180 and the
                // run is still skipped.
                val elapsedMinutes = different / minutesInMilli
                if(elapsedMinutes<=180){// last successful fetch is at most 3 hours old, skip this run
                    App.preferences().remove("RunningTaskForFollowers")
                    return@coroutineScope Result.success()
                }
            }
            // The job is awaited right after it starts, so the fetch runs before any later step.
            val jobFriendship = async {
                repository.getUserFollowersAndFollowingsQueryHash(CurrentUserHolder.currentUser?.userId)
            }

                val result = jobFriendship.await()
                // The notification check is enqueued whenever isCurrentStateActive returns false,
                // whatever the fetch result.
                if(!isCurrentStateActive()){
                    enqueueCheckNotifications()
                }
                // The flag is cleared before the result is checked, so it is removed on both
                // success and failure.
                App.preferences().remove("RunningTaskForFollowers")
                if(result){
                    // The timestamp is written only on success, so after a failed run the next run
                    // fetches again instead of skipping.
                    App.preferences().storeObject(CurrentUserHolder.currentUser?.userId.toString() + "_LastSuccessFollowerTask", Date())
                    Result.success()
                }
                else{
                    FirebaseCrashlytics.getInstance().log("RefreshUserFriendshipWorkManager, failed")
                    Result.failure()
                }

        }
    }

    private fun isCurrentStateActive(): Boolean {
        return App.lifecycle.currentState
    }

    private fun enqueueCheckNotifications() {
        // If the check worker asks for a retry, its delay grows linearly in steps of 10000 ms.
        val requestBackground: OneTimeWorkRequest = OneTimeWorkRequestBuilder<CheckUserNotificationsWorkManager>()
                .addTag("TAG_CHECK_NOTIF_DATA")
                .setBackoffCriteria(BackoffPolicy.LINEAR,
                        10000,
                        TimeUnit.MILLISECONDS)
                .build()

                WorkManager.getInstance(getApplicationContext()).enqueue(requestBackground)
    }
}
