/*
 * Runs the app's CoroutineWorkers one at a time through TestListenableWorkerBuilder under
 * Robolectric and checks what each leaves in the repository, preferences, notifications and
 * WorkManager. Most workers are paired with a RunningTaskFor… preference flag: the test sets it
 * before the run and expects it cleared afterwards, whether the work succeeded, failed or was
 * skipped by a time gate. Those gates are driven by Date values stored under per-worker preference
 * keys. Workers that need remote data go through runSynced, which starts a StandIn on the account
 * data, refreshes the cookie and loads the current user before the run, then stops the StandIn.
 */
package com.zendeto.profileanalyzer.workmanager

import android.app.Notification
import android.app.NotificationManager
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.pritador.instalib.InstalibSDK
import androidx.work.WorkManager
import com.pritador.instalib.COOKIE
import com.pritador.instalib.StandIn
import com.pritador.instalib.account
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val me = signIn()

    /**
     * Builds a worker of type W for the app and blocks on its future. A worker that throws
     * surfaces as an exception from get(), which is why failing runs are checked with runCatching.
     */
    private inline fun <reified W : CoroutineWorker> run(): Result =
        TestListenableWorkerBuilder<W>(app).build().startWork().get()

    @Test
    fun statsWorkerWritesTheDaysRowAndClearsItsFlag() {
        io {
            InstalibSDK.repository.insertUser(InstaUserMetadataModel().apply { userId = 10; userName = "anna" })
            // User 10 is stored as following the signed-in account, which makes the single
            // follower the daily row counts.
            InstalibSDK.repository.insertUserEngagement(EngagedUserModel().apply { ownerUserId = me; userId = 10; followsYou = true })
        }
        App.preferences().storeBoolean("RunningTaskForStats", true)
        assertEquals(Result.success(), run<RefreshUserStatsWorkManager>())
        val row = InstalibSDK.repository.getUserStats().await()!!.single()
        val today = Calendar.getInstance()
        // dateId packs year, month and day into one number. Calendar.MONTH counts from 0, hence
        // the +1, and month and day are padded to two digits.
        assertEquals("%d%02d%02d".format(today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH]).toLong(), row.dateId)
        assertEquals(me, row.userId)
        assertEquals(1, row.followers)
        assertFalse(App.preferences().getBoolean("RunningTaskForStats", false))
        // without the account's numbers the snapshot fails, and the flag is cleared all the same
        io { InstalibSDK.repository.deleteByUserId(me) }
        App.preferences().storeBoolean("RunningTaskForStats", true)
        assertTrue(runCatching { run<RefreshUserStatsWorkManager>() }.isFailure)
        assertFalse(App.preferences().getBoolean("RunningTaskForStats", false))
    }

    @Test
    fun taggedFeedsWorkerFetchesAtMostOnceADay() {
        val key = "RefreshTaggedFeedsWorkManager_LastCompletedTime"
        // The last completion an hour ago lies inside the one-day gate, so the run succeeds
        // without fetching and leaves the stored time as it was.
        val hourAgo = Date((System.currentTimeMillis() / 1000 - 3600) * 1000)
        App.preferences().storeObject(key, hourAgo)
        App.preferences().storeBoolean("RunningTaskForTaggedFeeds", true)
        assertEquals(Result.success(), run<RefreshTaggedFeedsWorkManager>())
        assertEquals(hourAgo, App.preferences().getObject(key, Date::class.java, null))
        assertFalse(App.preferences().getBoolean("RunningTaskForTaggedFeeds", false))
    }

    @Test
    fun friendshipWorkerSkipsWithinThreeHoursOfTheLastSuccess() {
        // 170 minutes ago is just inside three hours, so the worker returns success without
        // fetching any followers; the key is per account id.
        App.preferences().storeObject("${me}_LastSuccessFollowerTask", Date(System.currentTimeMillis() - 170 * 60000))
        App.preferences().storeBoolean("RunningTaskForFollowers", true)
        assertEquals(Result.success(), run<RefreshUserFriendshipWorkManager>())
        assertTrue(InstalibSDK.repository.getFollowers().await()!!.isEmpty())
        assertFalse(App.preferences().getBoolean("RunningTaskForFollowers", false))
    }

    /** Runs the worker against the Instagram stand-in (serving the account), signed in with the account's session. */
    private inline fun <reified W : CoroutineWorker> runSynced(flag: String, data: Map<String, Any?> = account()): Result {
        val standIn = StandIn(data).start()
        try {
            // The cookie is refreshed and the current user loaded before the flag is set, so the
            // worker starts with a signed-in session.
            InstalibSDK.repository.refreshCookie(COOKIE)
            InstalibSDK.repository.getCurrentUser().await()
            App.preferences().storeBoolean(flag, true)
            // The flag check runs on every successful return, and finally stops the StandIn even
            // when the worker or the check throws.
            return run<W>().also { assertFalse(App.preferences().getBoolean(flag, false)) }
        } finally {
            standIn.stop()
        }
    }

    @Test
    fun mediaWorkerSyncsThePosts() {
        assertEquals(Result.success(), runSynced<RefreshMediaWorkManager>("RunningTaskForMedia"))
        assertEquals(listOf("101_1"), InstalibSDK.repository.getMostLikedMedias().await()!!.map { it.mediaId })
    }

    @Test
    fun storiesWorkerSyncsTheStories() {
        assertEquals(Result.success(), runSynced<RefreshStoriesWorkManager>("RunningTaskForStory"))
        // Sorted because the stored order of the two active stories is not asserted.
        assertEquals(listOf("301", "302"), InstalibSDK.repository.getUserActiveStories().await()!!.map { it.storyId }.sorted())
    }

    @Test
    fun taggedFeedsWorkerFetchesOnItsFirstRun() {
        assertEquals(Result.success(), runSynced<RefreshTaggedFeedsWorkManager>("RunningTaskForTaggedFeeds"))
        val last = App.preferences().getObject("RefreshTaggedFeedsWorkManager_LastCompletedTime", Date::class.java, null)
        // A first run has no stored completion time, so it fetches and records a time within the
        // last minute.
        assertTrue(System.currentTimeMillis() - last!!.time < 60000)
        // the liked posts too: "you like most"
        assertEquals(listOf("carol"), InstalibSDK.repository.getYouMostLikedUsers().await()!!.map { it.userMetadataModel.userName })
    }

    @Test
    fun taggedFeedsWorkerClearsItsFlagWhenTheFetchFails() {
        val standIn = StandIn(account()).start() // no session: Instagram refuses
        try {
            // Date(0) makes the last completion old enough to pass the gate, so a fetch is tried
            // and refused. The stored time must stay Date(0), since no fetch completed.
            App.preferences().storeObject("RefreshTaggedFeedsWorkManager_LastCompletedTime", Date(0))
            App.preferences().storeBoolean("RunningTaskForTaggedFeeds", true)
            assertTrue(runCatching { run<RefreshTaggedFeedsWorkManager>() }.isFailure)
            assertFalse(App.preferences().getBoolean("RunningTaskForTaggedFeeds", false))
            assertEquals(Date(0), App.preferences().getObject("RefreshTaggedFeedsWorkManager_LastCompletedTime", Date::class.java, null))
        } finally {
            standIn.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun mediaWorkerCountsAnewAndLeavesTheOwnersOwnLikesOut() {
        // The same data map is mutated between the two syncs, so the second sync serves the
        // changed account.
        val data = account()
        val media = data["media"] as List<MutableMap<String, Any?>>
        (media[0]["likers"] as MutableList<Int>).add(1)
        runSynced<RefreshMediaWorkManager>("RunningTaskForMedia", data)
        // bob's like and comment are gone
        (media[0]["likers"] as MutableList<Int>).remove(3)
        (media[1]["comments"] as MutableList<*>).clear()
        // The second sync must count again from the changed data: alice and dave remain the top
        // likers, bob no longer counts, and neither the owner nor user 3 keeps a positive
        // savedCount.
        runSynced<RefreshMediaWorkManager>("RunningTaskForMedia", data)
        val repository = InstalibSDK.repository
        assertEquals(listOf("alice", "dave"), repository.getMostLikeUsers().await()!!.mapNotNull { it?.userMetadataModel?.userName }.sorted())
        assertEquals(listOf(null, null), io { listOf(me, 3L).map { repository.getEngagedUser(it)?.savedCount?.takeIf { n -> n > 0 } } })
        assertFalse(io { repository.getStalkerCandidates() }.any { it.userMetadataModel.userId == me })
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun friendshipWorkerTakesABlockerBackWhoFollowsAgain() {
        val data = account()
        // Each follow is a [follower, followee] pair, so [5, 1] is user 5 following user 1.
        val follows = data["follows"] as MutableList<List<Int>>
        fun sync() {
            // Clearing the last-success time before each sync gets past the three-hour gate, so
            // every sync fetches.
            App.preferences().remove("${me}_LastSuccessFollowerTask")
            runSynced<RefreshUserFriendshipWorkManager>("RunningTaskForFollowers", data)
        }
        sync()
        // dave stops following and blocks me, then follows me again
        follows.remove(listOf(5, 1))
        (data["blocked"] as MutableList<List<Int>>).add(listOf(5, 1))
        sync()
        // After a follower disappears and shows up in the blocked list, user 5 is reported as
        // blocking the account.
        assertEquals(listOf(5L), InstalibSDK.repository.getBlockMeUsers().await()!!.map { it.userMetadataModel.userId })
        follows.add(listOf(5, 1))
        (data["blocked"] as MutableList<List<Int>>).remove(listOf(5, 1))
        sync()
        // Once user 5 follows again and is no longer blocked, the block list empties and the
        // dashboard's blocked-follower count returns to 0.
        assertTrue(InstalibSDK.repository.getBlockMeUsers().await()!!.isEmpty())
        assertEquals(0, io { InstalibSDK.repository.getDashboardStatsSync() }.blockFollowerCount)
    }

    @Test
    fun friendshipWorkerSyncsAndQueuesTheNotificationCheckInTheBackground() {
        assertEquals(Result.success(), runSynced<RefreshUserFriendshipWorkManager>("RunningTaskForFollowers"))
        // Three followers come from the account data, and a success time is stored under the same
        // key the skip test sets.
        assertEquals(3, InstalibSDK.repository.getFollowers().await()!!.size)
        assertTrue(App.preferences().getObject("${me}_LastSuccessFollowerTask", Date::class.java, null) != null)
        // The friendship worker enqueues one follow-up job tagged TAG_CHECK_NOTIF_DATA rather than
        // running the notification check itself.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("TAG_CHECK_NOTIF_DATA").get().size)
    }

    @Test
    fun notificationWorkerPostsOnePerTypeAndDeletesThem() {
        io {
            // Two NEW_FOLLOWERS rows and one STALKERS row go in, so one notification per type
            // means two notifications, not three.
            for (type in listOf(NotificationTypes.NEW_FOLLOWERS, NotificationTypes.NEW_FOLLOWERS, NotificationTypes.STALKERS)) {
                InstalibSDK.db.notificationDao().insert(NotificationEntityModel(me, type))
            }
        }
        assertEquals(Result.success(), run<CheckUserNotificationsWorkManager>())
        val texts = app.resources.getStringArray(R.array.notification_texts)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Each notification's text is taken from the notification_texts array at the type's
        // ordinal.
        assertEquals(setOf(texts[NotificationTypes.NEW_FOLLOWERS.ordinal], texts[NotificationTypes.STALKERS.ordinal]),
            shown.map { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }.toSet())
        assertEquals(2, shown.size)
        // Afterwards the notification table is empty, the duplicate row included.
        assertEquals(0, io { InstalibSDK.repository.getNotifications() }.size)
    }
}
