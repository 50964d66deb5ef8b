package com.zendeto.profileanalyzer

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pritador.instalib.IAppLifecycle
import com.pritador.instalib.InstalibSDK
import com.zendeto.profileanalyzer.database.FollowerStatisticsDatabase
import com.zendeto.profileanalyzer.database.storage.AppStorage
import com.zendeto.profileanalyzer.database.storage.AppStorageImpl
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.zendeto.profileanalyzer.workmanager.RefreshMediaWorkManager
import com.zendeto.profileanalyzer.workmanager.RefreshStoriesWorkManager
import com.zendeto.profileanalyzer.workmanager.RefreshTaggedFeedsWorkManager
import com.zendeto.profileanalyzer.workmanager.RefreshUserFriendshipWorkManager
import com.zendeto.profileanalyzer.workmanager.RefreshUserStatsWorkManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The Application: starts the SDK (which checks the licence key first) and, once it is ready, takes its
 * default account as the current user and schedules the refresh workers.
 */
open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before anything else: getDatabase() and preferences() read INSTANCE, and a lateinit
        // read before this line throws.
        INSTANCE = this
        // Counts started activities so the SDK can ask through IAppLifecycle whether the app is in
        // the foreground.
        lifecycle = ActivityCounter().also { registerActivityLifecycleCallbacks(it) }
        startSdk {
            // The current user must be set before scheduling, since scheduleRefreshWorkers()
            // returns at once without one.
            GlobalScope.launch {
                CurrentUserHolder.currentUser = InstalibSDK.repository.getDefaultAppUser()
                scheduleRefreshWorkers()
            }
        }
    }

    /**
     * Starts the SDK with the app's licence key: the SDK checks it first, and calls back on the main thread
     * once it is ready.
     */
    protected open fun startSdk(callback: (success: Boolean) -> Unit) {
        InstalibSDK.initSDK(this, getString(R.string.instalib_license_key), callback)
    }

    /**
     * Enqueues each refresh worker whose running flag is not set, and sets it; the workers clear their flags.
     * Only for a current account: with none, nothing is enqueued.
     */
    fun scheduleRefreshWorkers() {
        // With no account there is nothing to refresh, so no flag is set either.
        if (CurrentUserHolder.currentUser == null) return
        // they refresh from the network (the stats snapshot follows them)
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // Each key is a preferences flag. A worker whose flag is still set is skipped, so it is
        // never enqueued twice before it clears its flag.
        mapOf<String, Class<out ListenableWorker>>(
            "RunningTaskForMedia" to RefreshMediaWorkManager::class.java,
            "RunningTaskForStory" to RefreshStoriesWorkManager::class.java,
            "RunningTaskForTaggedFeeds" to RefreshTaggedFeedsWorkManager::class.java,
            "RunningTaskForFollowers" to RefreshUserFriendshipWorkManager::class.java,
            "RunningTaskForStats" to RefreshUserStatsWorkManager::class.java
        ).filterKeys { !preferences().getBoolean(it, false) }.forEach { (flag, worker) ->
            preferences().storeBoolean(flag, true)
            // The flag is stored before the enqueue, so a second call in the meantime skips this
            // worker.
            WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.Builder(worker).setConstraints(constraints).build())
        }
    }

    /**
     * In the foreground while one of the app's activities is started.
     */
    private class ActivityCounter : IAppLifecycle, ActivityLifecycleCallbacks {
        private var started = 0
        override val currentState: Boolean
            get() = started > 0

        /**
         * When one activity opens another, the new one starts before the old one stops, so the
         * count stays above zero in between.
         */
        override fun onActivityStarted(activity: Activity) { started++ }
        override fun onActivityStopped(activity: Activity) { started-- }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        /**
         * Set once in onCreate(). Read it only after the Application has been created.
         */
        lateinit var INSTANCE: App
            private set
        lateinit var lifecycle: IAppLifecycle
            private set

        fun getDatabase(): FollowerStatisticsDatabase = FollowerStatisticsDatabase.getInstance(INSTANCE)

        /**
         * A new wrapper on each call. All of them use the same Application context.
         */
        fun preferences(): AppStorage = AppStorageImpl(INSTANCE)
    }
}
