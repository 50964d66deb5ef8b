/*
 * Tests App under Robolectric. One test builds a second App, attaches it to the running
 * application's base context by reflection, and expects onCreate to throw. The other test reruns
 * the running application's onCreate and counts the WorkManager items left ENQUEUED against the
 * five preference flags in flags. Clearing one flag makes the next onCreate enqueue a single
 * worker, tagged with RefreshUserStatsWorkManager's class name.
 */
package com.zendeto.profileanalyzer

import android.content.Context
import android.content.ContextWrapper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.zendeto.profileanalyzer.view.activities.waitFor
import com.zendeto.profileanalyzer.workmanager.RefreshUserStatsWorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun realAppStopsAtTheLicenceCheck() {
        val real = App()
        // attachBaseContext is protected, so it is reached by reflection; without it the new App
        // would run onCreate with no base context.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(real, app.baseContext)
        // No publickey asset and an empty key: the SDK refuses to start.
        val refusal = assertThrows(FileNotFoundException::class.java) { real.onCreate() }
        assertEquals("publickey", refusal.message)
    }

    @Test
    fun sdkReadySchedulesTheRefreshWorkersWhoseFlagIsNotSetForTheCurrentAccount() {
        // Five flags, one for each refresh worker the next steps count.
        val flags = listOf("RunningTaskForMedia", "RunningTaskForStory", "RunningTaskForTaggedFeeds",
            "RunningTaskForFollowers", "RunningTaskForStats")
        fun enqueued() = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
        // a start without an account schedules nothing
        assertTrue(flags.none { App.preferences().getBoolean(it, false) })
        assertEquals(0, enqueued().size)

        signIn()
        app.onCreate()
        // Polls until all five are enqueued, matching flags.size.
        waitFor { enqueued().size == 5 }
        assertTrue(flags.all { App.preferences().getBoolean(it, false) })

        // Only the stats flag is cleared, so the next onCreate has one worker left to schedule.
        App.preferences().remove("RunningTaskForStats")
        app.onCreate()
        waitFor { enqueued().isNotEmpty() }
        // single() also fails if more than one item is ENQUEUED.
        assertTrue(enqueued().single().tags.contains(RefreshUserStatsWorkManager::class.java.name))
    }
}
