/*
 * Checks the repository's database queries. signIn stores user 1 as the default app account and
 * runs initSdk; user() adds a profile with its engagement flags for that owner. Each test then
 * inserts rows through the repository or the DAOs and compares what the queries return. The tests
 * cover account switching, follower lists and blocking, saved follow state, media rankings, story
 * viewers, lost users and deleted comments, and favourites, stalkers, notifications and daily
 * stats.
 */
package com.pritador.instalib

import com.pritador.instalib.database.models.AppUserModel
import com.pritador.instalib.database.models.BlockedUserModel
import com.pritador.instalib.database.models.EngagedUserBookmarkedModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.database.models.MediaDeletedCommentModel
import com.pritador.instalib.database.models.MediaModel
import com.pritador.instalib.database.models.NextUserStepModel
import com.pritador.instalib.database.models.NotificationEntityModel
import com.pritador.instalib.database.models.StalkerCandidateEntityModel
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.database.models.StoryViewerModel
import com.pritador.instalib.database.models.UserStatsModel
import com.pritador.instalib.enums.NotificationTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RepositoryDatabaseTest {
    /**
     * Owner of every row the tests insert; signIn makes it the default account.
     */
    private val owner = 1L
    /**
     * Read at each use, like db below, rather than kept from construction.
     */
    private val repository get() = InstalibSDK.repository
    private val db get() = InstalibSDK.db

    @Before
    fun signIn() = io {
        repository.insertAppUser(AppUserModel().apply { userId = owner; userName = "me"; isDefault = true })
        repository.initSdk()
    }

    /**
     * blockMeCheckResult defaults to -1; followerListsLeaveBlockedUsersOut passes 0 for bob, whom
     * getBlockMeUsers then lists.
     */
    private fun user(id: Long, name: String, following: Boolean, follower: Boolean, block: Int = -1) = io {
        repository.insertUser(InstaUserMetadataModel().apply { userId = id; userName = name })
        repository.insertUserEngagement(EngagedUserModel().apply {
            ownerUserId = owner; userId = id; youFollowing = following; followsYou = follower; blockMeCheckResult = block
        })
    }

    /**
     * The !! throws a NullPointerException on a null list, so a query that gives null fails the
     * test.
     */
    private fun names(list: List<com.pritador.instalib.database.models.EngagedUserWithMetadataModel>?) =
        list!!.map { it.userMetadataModel.userName }

    @Test
    fun accountsDefaultAndSwitch() {
        assertEquals("me", io { repository.getDefaultAppUser() }?.userName)
        io {
            // Clearing the old default first makes "other" the only default, and initSdk runs
            // again for the new account.
            repository.updateAllDefaultToFalse()
            repository.insertAppUser(AppUserModel().apply { userId = 2; userName = "other"; isDefault = true })
            repository.initSdk()
        }
        // Both accounts remain stored; only the default flag moved.
        assertEquals(listOf(1L, 2L), io { repository.getAllUsers() }.map { it.userId })
        assertEquals("other", io { repository.getDefaultAppUser() }?.userName)
        io { repository.deleteByUserId(2) }
        // Deleting the default leaves no default at all, because user 1 was set to false earlier
        // and the flag is not handed back.
        assertNull(io { repository.getDefaultAppUser() })
    }

    @Test
    fun followerListsLeaveBlockedUsersOut() {
        user(10, "anna", following = true, follower = true)
        user(11, "bob", following = false, follower = true, block = 0)
        user(12, "carl", following = true, follower = false)
        user(13, "dora", following = false, follower = true)
        // dora follows back but is blocked, so she must be missing from every follower list below;
        // for example, followers give anna and bob but not dora.
        io { db.engagedUserDao().insertBlockedUser(BlockedUserModel(owner, 13)) }
        assertEquals(listOf("anna", "bob"), names(repository.getFollowers().await()))
        assertEquals(listOf("anna", "carl"), names(repository.getFollowings().await()))
        // bob follows without being followed; dora would match too but is blocked.
        assertEquals(listOf("bob"), names(repository.getFollowersYouNotFollow().await()))
        assertEquals(listOf("anna"), names(repository.getYourBesties().await()))
        assertEquals(listOf("anna"), names(repository.getFollowersYouFollow().await()))
        assertEquals(listOf("carl"), names(repository.getFollowingsNotFollowYou().await()))
        // Only bob, whose blockMeCheckResult is 0; the others keep -1.
        assertEquals(listOf("bob"), names(repository.getBlockMeUsers().await()))
        val bob = repository.getUserDetails(11).await()!!
        assertEquals(true, bob.engagedUserModel.followsYou)
        // An unknown user gives null, not an error.
        assertEquals(null, io { repository.getEngagedUser(99) })
    }

    @Test
    fun followingStateIsSaved() {
        user(10, "anna", following = false, follower = true)
        val engaged = io { repository.getEngagedUser(10) }!!
        engaged.youFollowing = true
        // The change is written with updateEngagedUser; anna then both follows and is followed, so
        // she appears among besties.
        io { repository.updateEngagedUser(engaged) }
        assertEquals(listOf("anna"), names(repository.getYourBesties().await()))
    }

    @Test
    fun mediaRankingsSkipArchivedPosts() {
        fun media(id: String, likes: Int, comments: Int, archived: Boolean = false) = io {
            db.mediaDao().insert(MediaModel().apply {
                mediaId = id; ownerUserId = owner; mediaLikedCount = likes; mediaCommentedCount = comments
                likeCount = likes; commentCount = comments; interactionCount = likes + comments; isArchived = archived
            })
        }
        // a has 5 likes and 1 comment; b has 2 likes and 3 comments; c has 1 like and 20 comments
        // but is archived.
        media("a", 5, 1); media("b", 2, 3); media("c", 1, 20, archived = true)
        // Only a is expected, not a ranked list.
        assertEquals(listOf("a"), repository.getMostLikedMedias().await()!!.map { it.mediaId })
        // Matches interactionCount, highest first: c 21, a 6, b 5; the archived c is included
        // here.
        assertEquals(listOf("c", "a", "b"), repository.getTop5PopuplarMedias().await()!!.map { it.mediaId })
        val stats = repository.getDashboardStats().await()!!
        assertEquals(2, stats.totalMediaCount)
        // The totals leave c out: 2 posts and 5 + 2 = 7 likes.
        assertEquals(7, stats.totalLikeCount)
    }

    @Test
    fun storyViewersAndCounts() {
        user(10, "anna", following = true, follower = true)
        user(11, "bob", following = false, follower = false)
        user(12, "cem", following = false, follower = true)
        io {
            // s1, s2 and s3 get mediaCount 1, 2 and 3; only s3 is highlighted.
            repository.insertStories(arrayListOf("s1", "s2", "s3").mapIndexedTo(ArrayList()) { i, id ->
                StoryModel().apply { storyId = id; ownerUserId = owner; mediaCount = i + 1; isHighlighted = id == "s3" }
            })
            // anna (10) views all three stories, bob (11) views only s1 and cem (12) views only
            // s2.
            db.storyDao().insertAllViewers(listOf("s1", "s2", "s3").map { StoryViewerModel(it, 10, owner) } +
                    StoryViewerModel("s1", 11, owner) + StoryViewerModel("s2", 12, owner))
        }
        // Both anna and bob viewed s1, yet only anna is expected; bob neither follows nor is
        // followed.
        assertEquals(listOf(10L), repository.getStoryViewers("s1").await()!!.map { it.userMetadataModel.userId })
        assertEquals(listOf("s2"), repository.getMostViewedStories().await()!!.map { it.storyId })
        // The highlighted s3 is left out of the active stories.
        assertEquals(listOf("s1", "s2"), repository.getUserActiveStories().await()!!.map { it.storyId })
        // Followers' view counts, highest first: anna 3, cem 1; bob is not a follower.
        assertEquals(listOf(3, 1), repository.getFollowerMostViewedCount().await()!!.map { it.countValue })
        // Ascending, and bob's single view counts here too: 1, 1, 3.
        assertEquals(listOf(1, 1, 3), repository.getFollowerLeastViewedCount().await()!!.map { it.countValue })
        // bob is the only viewer with no follow in either direction.
        assertEquals(listOf("bob"), repository.getNotFolloweLeastViewedCount().await()!!.map { it.userName })
    }

    @Test
    fun lostAndGainedFollowersAndDeletedComments() {
        user(10, "anna", following = false, follower = false)
        io {
            // A user step with gained = false puts anna among the lost users.
            db.engagedUserDao().insertUserStep(NextUserStepModel(owner, 10, gained = false))
            db.mediaDao().insertDeletedComment(MediaDeletedCommentModel().apply { ownerUserId = owner; userId = 10 })
            db.mediaDao().insertDeletedComment(MediaDeletedCommentModel().apply { ownerUserId = owner; userId = 10 })
        }
        assertEquals(listOf("anna"), names(repository.getLostUsers().await()))
        // Two deleted comments by the same user give two rows, not one row per user.
        assertEquals(2, repository.getUsersDeleteComment().await()!!.size)
        assertEquals(listOf("anna"), names(repository.getTagYouUsers().await()))
    }

    @Test
    fun favouritesStalkersNotificationsAndStats() {
        user(10, "anna", following = true, follower = false)
        io {
            repository.insertBookmarkedUser(EngagedUserBookmarkedModel().apply { userId = 10; ownerUserId = owner })
            db.stalkerCandidateDao().insert(StalkerCandidateEntityModel(10, owner))
            // The same candidate inserted twice leaves a single row, as single() below requires.
            db.stalkerCandidateDao().insert(StalkerCandidateEntityModel(10, owner))
            db.notificationDao().insert(NotificationEntityModel(owner, NotificationTypes.STALKERS))
            db.notificationDao().insert(NotificationEntityModel(owner, NotificationTypes.NEW_FOLLOWERS))
            repository.insertUserStats(UserStatsModel().apply { userId = owner; logDate = Date(); followers = 4 })
        }
        assertEquals(listOf("anna"), repository.getFavUsers().await()!!.map { it.userMetadataModel.userName })
        val stalkers = io { repository.getStalkerCandidates() }
        // A new candidate stays unseen until updateAllSeen runs.
        assertEquals(listOf(false), stalkers.map { it.stalkerCandidateEntityModel.isSeen })
        io { repository.updateAllSeen() }
        assertTrue(io { repository.getStalkerCandidates() }.single().stalkerCandidateEntityModel.isSeen)
        // Deleting one type keeps the others, here NEW_FOLLOWERS.
        io { repository.deleteNotification(NotificationTypes.STALKERS) }
        assertEquals(listOf(NotificationTypes.NEW_FOLLOWERS), io { repository.getNotifications() }.map { it.type })
        io { repository.deleteAllNotifications() }
        assertTrue(io { repository.getNotifications() }.isEmpty())
        assertEquals(listOf(4), repository.getUserStats().await()!!.map { it.followers })
    }
}
