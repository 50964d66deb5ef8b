/*
 * Holds the library's database and repository as process-wide fields and sets them up in initSDK.
 * That method runs the license check, then builds the database and a StatisticsRepository, then
 * starts repository initialisation on a background coroutine. The db and repository getters throw
 * until initSDK has assigned the fields, so initSDK must run before either is read.
 */
package com.pritador.instalib

import android.app.Application
import androidx.annotation.Keep
import com.pritador.instalib.database.InstaLibDatabase
import com.pritador.instalib.repositories.StatisticsRepository
import com.pritador.instalib.utils.CheckLicenseUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
class InstalibSDK {
    @Keep
    companion object {
        /**
         * lateinit lets these stay unassigned until initSDK runs. isInitialized in the getters
         * turns early access into a clear message instead of an
         * UninitializedPropertyAccessException.
         */
        private lateinit var dbField: InstaLibDatabase
        private lateinit var repositoryField: StatisticsRepository


        val db: InstaLibDatabase
            get() {
                if (!::dbField.isInitialized) {
                    throw Exception("You should initSDK before.")
                }
                return dbField
            }

        /**
         * Exposes the StatisticsRepository only through IRepository. This getter succeeds as soon
         * as initSDK returns, even while initSdk is still running in the background.
         */
        val repository: IRepository
            get() {
                if (!::repositoryField.isInitialized) {
                    throw Exception("You should initSDK before.")
                }
                return repositoryField
            }


        fun initSDK(
            application: Application,
            licenseKey: String,
            callback: (success: Boolean) -> Unit
        ) {
            // The license check runs before any field is assigned. If it throws, the getters keep
            // failing because nothing was set.
            CheckLicenseUtils.check(application, licenseKey)
            dbField = InstaLibDatabase.getInstance(application)
            repositoryField = StatisticsRepository(application, dbField)


            // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so initSDK
            // returns right away. Calling initSDK again replaces both fields and starts another
            // initialisation.
            GlobalScope.launch {

                repositoryField.initSdk()
                // Switches to the main thread so the callback can touch UI. The callback is
                // reached only if initSdk returns without throwing, and it is always passed true.
                withContext(Dispatchers.Main) {
                    callback(true)
                }
            }

        }
    }


}
