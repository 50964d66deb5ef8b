/*
 * Background work that fetches the current user's stories batch, turning any Exception into a
 * Crashlytics record and a false result. After the fetch it clears the running flag. Only on
 * success does it store the load time under a key that holds the user id, and then it returns
 * success or failure.
 */
package com.zendeto.profileanalyzer.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pritador.instalib.IRepository
import com.pritador.instalib.InstalibSDK
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.util.Date

/*
*   Fetch stories
* */
class RefreshStoriesWorkManager(appContext: Context, workParams: WorkerParameters) : CoroutineWorker(appContext, workParams) {

    private val repository: IRepository = InstalibSDK.repository

    override suspend fun doWork(): Result = coroutineScope {
            val jobs = async {
                try {
                    val userId = CurrentUserHolder.currentUser?.userId
                    repository.getUserStoriesBatch(userId)
                    true
                }catch (e: Exception){
                    FirebaseCrashlytics.getInstance().recordException(e)
                    false
                }
            }

            val result = jobs.await()
            // This is cleared before the result is checked, so a failed fetch does not leave the
            // flag set.
            App.preferences().remove("RunningTaskForStory")

                if (result) {
                    // The user id is placed in the key, so id 42 gives
                    // RunningTaskForStory_42_lastLoadTime. A null user gives
                    // RunningTaskForStory_null_lastLoadTime, and a failed run keeps the previous
                    // time.
                    App.preferences()
                        .storeObject("RunningTaskForStory_${CurrentUserHolder.currentUser?.userId}_lastLoadTime", Date())
                    Result.success()
                } else {
                    FirebaseCrashlytics.getInstance().log("RefreshStoriesWorkManager, failed")
                    Result.failure()
                }
        }
}
