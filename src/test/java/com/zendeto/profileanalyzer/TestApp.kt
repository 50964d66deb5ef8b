package com.zendeto.profileanalyzer

import androidx.core.content.FileProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.database.InstaLibDatabase
import com.pritador.instalib.database.models.AppUserModel
import com.pritador.instalib.io
import com.pritador.instalib.repositories.StatisticsRepository
import com.zendeto.profileanalyzer.database.FollowerStatisticsDatabase
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The tests' Application: the real App, except that it begins behind the licence check. Instead of
 * InstalibSDK.initSDK it does what initSDK does once the check has passed, on databases made anew for each
 * test, and runs the callback. WorkManager (merged from its manifest in a Gradle build) is the test one.
 */
class TestApp : App() {
    override fun onCreate() {
        // Before super.onCreate, which schedules the workers, so that they go to the test
        // WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
        // App's start takes the default account off the main thread: wait for it, so that it races no test's sign-in
        val starting = AppUserModel()
        // A sentinel: App replaces the current user off the main thread, and the loop below waits
        // until it is no longer this very object.
        CurrentUserHolder.currentUser = starting
        super.onCreate()
        while (CurrentUserHolder.currentUser === starting) Thread.sleep(1)
    }

    override fun startSdk(callback: (success: Boolean) -> Unit) {
        // Nulling the singletons makes getInstance build databases in this test's own data folder.
        resetField(InstaLibDatabase::class.java, "INSTANCE", null)
        resetField(FollowerStatisticsDatabase::class.java, "INSTANCE", null)
        val db = InstaLibDatabase.getInstance(this)
        val repository = StatisticsRepository(this, db)
        // InstalibSDK gets the new database and repository, as initSDK sets them up once its check
        // has passed.
        resetField(InstalibSDK::class.java, "dbField", db)
        resetField(InstalibSDK::class.java, "repositoryField", repository)
        // FileProvider keeps the roots of the first test's data folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Run on IO and awaited, so callback(true) comes only after initSdk has finished.
        runBlocking(Dispatchers.IO) { repository.initSdk() }
        callback(true)
    }

    /**
     * Static fields only: set is given no receiver.
     */
    private fun resetField(owner: Class<*>, name: String, value: Any?) =
        owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}

/** Signs an account in as the app does: it becomes the SDK's default account and the current user. */
fun signIn(userId: Long = 1L): Long {
    io {
        // isDefault makes it the SDK's default account, and initSdk is run again so the SDK takes
        // it up.
        InstalibSDK.repository.insertAppUser(AppUserModel().apply { this.userId = userId; userName = "me"; isDefault = true })
        InstalibSDK.repository.initSdk()
    }
    // Read back from the store, so the current user is the stored row.
    CurrentUserHolder.currentUser = io { InstalibSDK.repository.getDefaultAppUser() }
    return userId
}
