/*
 * Checks the repository's network calls against StandIn, which each test starts with account() and
 * stops afterwards. signIn also sets COOKIE and checks that the current user comes back with pk 1.
 * The tests cover sign-in and a refused cookie, profiles and search, follow and unfollow, follower
 * paging, posts with likers, comments and IGTV, stories and their archive, and a call made after
 * StandIn stops.
 */
package com.pritador.instalib

import androidx.lifecycle.MutableLiveData
import com.pritador.instalib.repositories.GetPostDetailCallback
import com.pritador.instalib.repositories.StatisticsRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class InstagramJobsTest {
    /**
     * A getter, so InstalibSDK.repository is read at each use rather than once when the test
     * object is built.
     */
    private val repository get() = InstalibSDK.repository
    private lateinit var standIn: StandIn

    @Before
    fun signIn() {
        standIn = StandIn(account()).start()
        repository.refreshCookie(COOKIE)
        assertEquals(1L, repository.getCurrentUser().await()?.user?.pk)
    }

    @After
    fun stop() = standIn.stop()

    @Test
    fun signInStoresTheAccountAndABadCookieIsRefused() {
        // The stored account keeps the cookie given to refreshCookie.
        val account = io { repository.getDefaultAppUser() }!!
        assertEquals("me", account.userName)
        assertEquals(COOKIE, account.cookie)
        io { repository.initSdk() }
        assertEquals("me", repository.getFriendDetail(1).await()?.user?.username)
        repository.refreshCookie("sessionid=wrong")
        // After the wrong cookie, both the current user and friend 2 are expected to be null; this
        // await is given a check that accepts only null.
        assertNull(repository.getCurrentUser().await { it == null })
        assertNull(repository.getFriendDetail(2).await())
    }

    @Test
    fun profilesSearchAndUnknownUsers() {
        assertEquals(1, repository.getFriendDetail(2).await()?.user?.follower_count)
        assertEquals(listOf("alice"), repository.searchUsers("ali").await()?.users?.map { it.user?.username })
        assertEquals("bob", io { repository.getAnonymousUserDetailSync("bob") }.graphql?.user?.username)
        // The sync call throws instead of returning null: the unknown id 99 surfaces as an
        // HttpException with code 404.
        val unknown = runCatching { io { repository.getFriendDetailSync(99) } }.exceptionOrNull()
        assertEquals(404, (unknown as HttpException).code())
    }

    @Test
    fun followAndUnfollowChangeTheFriendship() {
        // User 3 starts unfollowed. After following 3 and unfollowing 4, the batch status reads 2
        // true, 3 true and 4 false, so both changes persist.
        assertEquals(false, repository.friendshipShowAsync(3).await()?.following)
        assertEquals(true, repository.followUser(3).await()?.friendship_status?.following)
        assertEquals(true, io { repository.friendshipShow(3) }.following)
        val carol = repository.unfollowUser(4).await()
        assertEquals("ok", carol?.status)
        assertEquals(false, carol?.friendship_status?.following)
        val statuses = repository.getFriendStatusMany(arrayListOf(2L, 3L, 4L)).await()!!.associate { it.id to it.friendship?.following }
        assertEquals(mapOf(2L to true, 3L to true, 4L to false), statuses)
    }

    @Test
    fun followerListsPage() {
        val followers = repository.getUserFollowers(1).await()!!
        assertEquals(2, followers.users?.size)
        // One followers page holds 2 users plus a next_max_id, while the graph query counts 4
        // followers with has_next_page true.
        assertTrue(followers.next_max_id != null)
        // Sorted, so the test does not depend on the answer's order.
        assertEquals(listOf("alice", "carol"), repository.getUserFollowing(1).await()?.users?.mapNotNull { it.username }?.sorted())
        val graph = repository.getUserFollowersQueryHash(1).await()?.data?.user?.edge_followed_by
        assertEquals(4, graph?.count)
        assertEquals(true, graph?.page_info?.has_next_page)
    }

    @Test
    fun postsLikersCommentsAndIgtv() {
        val carousel = repository.getPostDetail("P102").await()!!
        assertEquals("GraphSidecar", carousel.__typename)
        // The carousel P102 holds an image followed by a video.
        assertEquals(listOf(false, true), carousel.feedNodeModel?.map { it.isVideo })
        assertEquals("sun #sea", io { repository.getPostDetailSync("P101") }.text)
        // An unknown shortcode gives null rather than an error.
        assertNull(repository.getPostDetail("missing").await())
        // an answer that lacks a key gives no post, not a partly read one
        val partial = mapOf("data" to mapOf("shortcode_media" to mapOf("owner" to mapOf("full_name" to "ME", "username" to "me"))))
        // parse is called directly with a new MutableLiveData, with no request made.
        assertNull(GetPostDetailCallback(MutableLiveData()).parse(partial))
        val posts = repository.getUserPosts(1).await()!!
        assertEquals(listOf("P102", "P101"), posts.feedNodeModel?.map { it.shortcode })
        assertEquals(2, repository.getUserMedias(1).await()?.items?.size)
        assertEquals(2, repository.getUserMediasQueryHash(1).await()?.data?.user?.edge_owner_to_timeline_media?.count)
        assertEquals(listOf(2L, 3L, 5L), repository.getMediaLikers("101_1").await()?.users?.mapNotNull { it.pk }?.sorted())
        assertEquals(3, repository.getMediaComments("101_1").await()?.comment_count)
        assertEquals(listOf("TV104"), repository.getUserIgtvs(1).await()?.igtvList?.map { it.shortcode })
        assertEquals("my video", repository.getIgtvDetail("TV104").await()?.text)
        assertEquals("me", io { repository.getIgtvDetailSync("TV104") }.userName)
        assertEquals(listOf("carol"), repository.getMostPostsInTimeline(1).await()?.users?.map { it.username })
    }

    @Test
    fun storiesViewersHighlightsAndArchive() {
        assertEquals(listOf(301L, 302L), repository.getUserStories(1).await()?.items?.mapNotNull { it.pk }?.sorted())
        val viewers = repository.getUserStorViewers("302").await()!!
        assertEquals(listOf(2L, 4L), viewers.users?.mapNotNull { it.pk }?.sorted())
        assertEquals("2", viewers.next_max_id)
        assertTrue(repository.getStoryUserList().await()?.tray.orEmpty().isEmpty())
        val highlight = repository.getUserHighlights(1).await()!!.single()
        assertEquals("Hills", highlight.title)
        assertEquals(listOf("301", "303"), repository.getUserHightlightedStories(highlight.id!!).await()?.mapNotNull { it.id }?.sorted())
        val days = repository.getStoryArchieve().await()?.items?.mapNotNull { it.id }!!
        assertEquals(2, days.size)
        // The archive's day ids feed the reels request; its answer is read as a raw map whose
        // "reels" keys must be exactly those ids.
        val reels = repository.getStoryArchieveMedias(ArrayList(days)).await() as Map<*, *>
        assertEquals(days.toSet(), (reels["reels"] as Map<*, *>).keys)
    }

    @Test
    fun aFailedCallLeavesNoValue() {
        // With StandIn stopped, await on the call must fail rather than give a value;
        // InstalibSDK.repository is still a StatisticsRepository afterwards.
        standIn.stop()
        val detail = repository.getFriendDetail(2)
        assertFalse(runCatching { detail.await() }.isSuccess)
        assertTrue(InstalibSDK.repository is StatisticsRepository)
    }
}
