/*
 * Background work that fetches the current user's media batch through the shared repository. Any
 * Exception from the fetch is recorded to Crashlytics and becomes false, so the worker then clears
 * its running flag and maps that boolean to success or failure.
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

/*
*   Fetch media
* */
class RefreshMediaWorkManager(appContext: Context, workParams: WorkerParameters) : CoroutineWorker(appContext, workParams) {

    private val repository: IRepository = InstalibSDK.repository
    override suspend fun doWork(): Result = coroutineScope {
            val jobs = async {
                try {
                    // With no current user the id is null, and it is passed to the repository as
                    // is.
                    val userId = CurrentUserHolder.currentUser?.userId
                    repository.getUserMediaDataBatch(userId)
                    true
                }catch (e: Exception){
                    FirebaseCrashlytics.getInstance().recordException(e)
                    false
                }
            }

            val result = jobs.await()
            // The flag is cleared on both outcomes, because the catch turns an Exception into
            // false instead of letting it leave the scope.
            App.preferences().remove("RunningTaskForMedia")

        if (result)
            Result.success()
        else {
            FirebaseCrashlytics.getInstance().log("RefreshMediaWorkManager, failed")
            Result.failure()
        }
        }
}
