/*
 * Checks the SDK repository's sync calls against a StandIn server serving the account() data, then
 * reads the analyses the repository builds from what those syncs stored. Before each test signIn
 * starts the server and signs the repository in with COOKIE, and after it the server stops.
 * syncAll runs the sync calls in one fixed order on one blocking coroutine. The second test edits
 * the same data map, restarts the server with it and syncs again, so the repository has two syncs
 * to compare. The last test signs in with a cookie that has no entry in the sessions map.
 */
package com.pritador.instalib

import com.pritador.instalib.enums.NotificationTypes
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class SyncJobsTest {
    /**
     * A getter, so InstalibSDK.repository is read again on each use rather than kept.
     */
    private val repository get() = InstalibSDK.repository
    /**
     * JUnit 4 makes a new instance for each test, so the second test's edits to this map do not
     * reach the other tests.
     */
    private val data = account()
    private lateinit var standIn: StandIn

    @Before
    fun signIn() {
        // The server must be started before the cookie is set and the user fetched, because start
        // is what sets instalib.host.
        standIn = StandIn(data).start()
        repository.refreshCookie(COOKIE)
        // Blocks until getCurrentUser delivers its first value, so every test begins with user 1
        // stored.
        repository.getCurrentUser().await()
    }

    @After
    fun stop() = standIn.stop()

    private fun syncAll() = runBlocking {
        // Returns a Boolean: true here, while the refused-session test expects false.
        assertTrue(repository.getUserFollowersAndFollowingsQueryHash(1))
        repository.getUserMediaDataBatch(1)
        repository.getUserStoriesBatch(1)
        // 303 is the story marked expired in account().
        repository.getUserArchivedStoryViewersBatch(1, listOf("303"))
        repository.getTaggedFeedsBash(1)
        repository.getLikedFeedsBash(1)
    }

    /**
     * Users with no userName are dropped, and a null list throws at the !!.
     */
    private fun names(list: List<com.pritador.instalib.database.models.EngagedUserWithMetadataModel>?) =
        list!!.mapNotNull { it.userMetadataModel.userName }

    @Test
    fun firstSyncFillsTheAnalyses() {
        syncAll()
        // Follows ending in 1 come from 2, 3, 5 and 6, but eve (6) is in blocked as [1, 6] and the
        // expected list leaves her out.
        assertEquals(listOf("alice", "bob", "dave"), names(repository.getFollowers().await()))
        assertEquals(listOf("alice", "carol"), names(repository.getFollowings().await()))
        assertEquals(listOf("alice"), names(repository.getYourBesties().await()))
        // Bob and dave follow 1, and there is no [1, 3] or [1, 5] follow.
        assertEquals(listOf("bob", "dave"), names(repository.getFollowersYouNotFollow().await()))
        // Post 101 has three likers and post 102 has one. The id joins pk 101 and owner 1.
        assertEquals(listOf("101_1"), repository.getMostLikedMedias().await()!!.map { it.mediaId })
        assertEquals(listOf("alice"), names(repository.getMostLikeUsers().await()).take(1))
        // Dave wrote two comments (902 and 903), more than anyone else.
        assertEquals(listOf("dave"), names(repository.getMostCommentUsers().await()).take(1))
        // The liked map holds post 201 for user 1, and carol (4) owns it.
        assertEquals(listOf("carol"), names(repository.getYouMostLikedUsers().await()))
        // Story 303 is expired and appears only among the archived stories.
        assertEquals(listOf("301", "302"), repository.getMostViewedStories().await()!!.map { it.storyId })
        assertEquals(listOf("303"), repository.getArchivedStories().await()!!.map { it.storyId })
        assertEquals(listOf(5L), repository.getStoryViewers("301").await()!!.map { it.userMetadataModel.userId })
        // Carol views story 302, and no follow runs from 4 to 1.
        assertEquals(listOf("carol"), io { repository.getStalkerCandidates() }.map { it.userMetadataModel.userName })
        assertEquals(listOf(NotificationTypes.STORY_STALKERS), io { repository.getNotifications() }.map { it.type })
        // Reads the first row of the tagged-users table directly. Its userId is 4, the owner of
        // post 201, whose tagged list holds 1.
        val tagged = io { InstalibSDK.db.query("select userId from MediaTaggedUsersModel", null).use { it.moveToFirst(); it.getLong(0) } }
        assertEquals(4L, tagged)
        val dashboard = repository.getDashboardStats().await()!!
        assertEquals(listOf(3, 2, 2), listOf(dashboard.followerCount, dashboard.followingCount, dashboard.totalMediaCount))
    }

    @Test
    fun secondSyncFindsLostGainedBlockedAndDeleted() {
        syncAll()
        // Clears the first sync's notifications, so the types read at the end come from the second
        // sync.
        io { repository.deleteAllNotifications() }
        @Suppress("UNCHECKED_CAST") val follows = data["follows"] as MutableList<List<Int>>
        // Bob (3) and dave (5) stop following, and frank (7) starts following.
        follows.remove(listOf(3, 1))
        follows.remove(listOf(5, 1))
        follows.add(listOf(7, 1))
        // Dave now blocks user 1.
        @Suppress("UNCHECKED_CAST") (data["blocked"] as MutableList<List<Int>>).add(listOf(5, 1))
        // Post 101 loses bob's like and comment 902 (dave's). Dave's comment 903 remains.
        @Suppress("UNCHECKED_CAST") val post = (data["media"] as List<MutableMap<String, Any?>>)[0]
        (post["likers"] as MutableList<*>).removeAll { it == 3 }
        (post["comments"] as MutableList<*>).removeAt(1)
        // Story 302 now expires as well, joining 303.
        @Suppress("UNCHECKED_CAST") (data["stories"] as List<MutableMap<String, Any?>>)[1]["expired"] = true
        // Rewrites the JSON file and starts a new server; start sets instalib.host again.
        standIn.restart(data)
        syncAll()
        val stats = repository.getDashboardStats().await()!!
        // One new follower (frank) and two lost ones (bob and dave).
        assertEquals(listOf(1, 2), listOf(stats.newFollowerCount, stats.lostFollowerCount))
        assertEquals(listOf("bob", "dave", "frank"), names(repository.getLostUsers().await()).sorted())
        assertEquals(listOf("dave"), names(repository.getBlockMeUsers().await()))
        assertEquals(listOf(3L), repository.getUsersDeleteLike().await()!!.map { it.userId })
        assertEquals(listOf(5L), repository.getUsersDeleteComment().await()!!.map { it.userId })
        // Sorted because the order of the archived stories is not what is checked.
        assertEquals(listOf("302", "303"), repository.getArchivedStories().await()!!.map { it.storyId }.sorted())
        val types = io { repository.getNotifications() }.map { it.type }.toSet()
        assertTrue(types.containsAll(listOf(NotificationTypes.NEW_FOLLOWERS, NotificationTypes.LOST_FOLLOWERS, NotificationTypes.BLOKCED_FOLLOWERS)))
    }

    @Test
    fun syncsFailWhenTheSessionIsRefused() {
        repository.refreshCookie("sessionid=expired")
        // Waits for getCurrentUser to deliver null, not just any first value.
        repository.getCurrentUser().await { it == null }
        assertFalse(runBlocking { repository.getUserFollowersAndFollowingsQueryHash(1) })
        // runCatching turns the thrown failure into a value. If nothing is thrown, the cast on the
        // next line fails the test.
        val failure = runCatching { runBlocking { repository.getUserMediaDataBatch(1) } }.exceptionOrNull()
        assertEquals(403, (failure as HttpException).code())
    }
}
