package com.zendeto.profileanalyzer.workmanager

import android.app.Notification
import android.app.NotificationManager
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.await
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.database.models.NotificationEntityModel
import com.pritador.instalib.enums.NotificationTypes
import com.pritador.instalib.io
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

/**
 * The media, stories and friendship workers' jobs and the tagged-feeds fetch call SDK batch methods that
 * are not written yet (issue 4); their tests come with them. Here: the jobs and rules that run today.
 */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val me = signIn()

    private inline fun <reified W : CoroutineWorker> run(): Result =
        TestListenableWorkerBuilder<W>(app).build().startWork().get()

    @Test
    fun statsWorkerWritesTheDaysRowAndClearsItsFlag() {
        io {
            InstalibSDK.repository.insertUser(InstaUserMetadataModel().apply { userId = 10; userName = "anna" })
            InstalibSDK.repository.insertUserEngagement(EngagedUserModel().apply { ownerUserId = me; userId = 10; followsYou = true })
        }
        App.preferences().storeBoolean("RunningTaskForStats", true)
        assertEquals(Result.success(), run<RefreshUserStatsWorkManager>())
        val row = InstalibSDK.repository.getUserStats().await()!!.single()
        val today = Calendar.getInstance()
        assertEquals("${today[Calendar.YEAR]}${today[Calendar.MONTH] + 1}${today[Calendar.DAY_OF_MONTH]}".toLong(), row.dateId)
        assertEquals(me, row.userId)
        assertEquals(1, row.followers)
        assertFalse(App.preferences().getBoolean("RunningTaskForStats", false))
    }

    @Test
    fun taggedFeedsWorkerFetchesAtMostOnceADay() {
        val key = "RefreshTaggedFeedsWorkManager_LastCompletedTime"
        val hourAgo = Date((System.currentTimeMillis() / 1000 - 3600) * 1000)
        App.preferences().storeObject(key, hourAgo)
        App.preferences().storeBoolean("RunningTaskForTaggedFeeds", true)
        // a fetch would throw (the batch is issue 4's): none is made
        assertEquals(Result.success(), run<RefreshTaggedFeedsWorkManager>())
        assertEquals(hourAgo, App.preferences().getObject(key, Date::class.java, null))
        assertFalse(App.preferences().getBoolean("RunningTaskForTaggedFeeds", false))
    }

    @Test
    fun friendshipWorkerSkipsWithinThreeHoursOfTheLastSuccess() {
        App.preferences().storeObject("${me}_LastSuccessFollowerTask", Date(System.currentTimeMillis() - 170 * 60000))
        // a fetch would throw (the batch is issue 4's): none is made
        assertEquals(Result.success(), run<RefreshUserFriendshipWorkManager>())
    }

    @Test
    fun notificationWorkerPostsOnePerTypeAndDeletesThem() {
        io {
            for (type in listOf(NotificationTypes.NEW_FOLLOWERS, NotificationTypes.NEW_FOLLOWERS, NotificationTypes.STALKERS)) {
                InstalibSDK.db.notificationDao().insert(NotificationEntityModel(me, type))
            }
        }
        assertEquals(Result.success(), run<CheckUserNotificationsWorkManager>())
        val texts = app.resources.getStringArray(R.array.notification_texts)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(setOf(texts[NotificationTypes.NEW_FOLLOWERS.ordinal], texts[NotificationTypes.STALKERS.ordinal]),
            shown.map { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }.toSet())
        assertEquals(2, shown.size)
        assertEquals(0, io { InstalibSDK.repository.getNotifications() }.size)
    }
}
