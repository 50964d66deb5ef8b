package com.zendeto.profileanalyzer

import android.app.Application
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.database.InstaLibDatabase
import com.pritador.instalib.repositories.StatisticsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The tests' Application. It begins behind the licence check: instead of InstalibSDK.initSDK it does
 * what initSDK does once the check has passed, on a database made anew for each test.
 */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        InstaLibDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val db = InstaLibDatabase.getInstance(this)
        val repository = StatisticsRepository(this, db)
        setSdkField("dbField", db)
        setSdkField("repositoryField", repository)
        runBlocking(Dispatchers.IO) { repository.initSdk() }
    }

    private fun setSdkField(name: String, value: Any) =
        InstalibSDK::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}
