package com.pritador.instalib.repositories

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pritador.instalib.IRepository
import com.pritador.instalib.RetrofitClient
import com.pritador.instalib.database.InstaLibDatabase
import com.pritador.instalib.database.models.AppUserModel
import com.pritador.instalib.database.models.EngagedUserBookmarkedModel
import com.pritador.instalib.database.models.EngagedUserBookmarkedWithMetadataModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.EngagedUserWithMetadataModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.database.models.MediaDeletedUserModel
import com.pritador.instalib.database.models.MediaModel
import com.pritador.instalib.database.models.NotificationEntityModel
import com.pritador.instalib.database.models.StalkerCandidateWithMetadataModel
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.database.models.StoryViewerWithMetadataModel
import com.pritador.instalib.database.models.UserDashboardDetailView
import com.pritador.instalib.database.models.UserStatsModel
import com.pritador.instalib.database.models.UserStoryViewCountModel
import com.pritador.instalib.enums.NotificationTypes
import com.pritador.instalib.models.AnonymousUserInfoResponseModel
import com.pritador.instalib.models.CommentsResponseModel
import com.pritador.instalib.models.FeedModel
import com.pritador.instalib.models.FeedNodeModel
import com.pritador.instalib.models.FriendDetailResponseModel
import com.pritador.instalib.models.FriendshipShowManyItemModel
import com.pritador.instalib.models.FriendshipShowResponseModel
import com.pritador.instalib.models.HighlightReelModel
import com.pritador.instalib.models.HightlightItemModel
import com.pritador.instalib.models.IGTVModel
import com.pritador.instalib.models.IGTVResposeModel
import com.pritador.instalib.models.LeastInteractedFollowersResponseModel
import com.pritador.instalib.models.MediaLikersResponseModel
import com.pritador.instalib.models.StoryArchiveResponseModel
import com.pritador.instalib.models.StoryUserListResponseModel
import com.pritador.instalib.models.UnfollowResponseModel
import com.pritador.instalib.models.UserFollowersResponseModel
import com.pritador.instalib.models.UserMediasResponseModel
import com.pritador.instalib.models.UserResponseModel
import com.pritador.instalib.models.UserStoryResponseModel
import com.pritador.instalib.models.UserStoryViewerResponseModel
import com.pritador.instalib.models.UserTopSearchResponseModel
import com.pritador.instalib.models.queryhashmodels.FollowersResponseModel
import com.pritador.instalib.models.queryhashmodels.MediaListResponseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The SDK's repository: the analyses read from InstaLibDatabase for the signed-in account
 * (currentUser), and Instagram's API through RetrofitClient.
 */
@Suppress("UNCHECKED_CAST")
class StatisticsRepository(private val application: Application, internal val db: InstaLibDatabase) : IRepository {

    /**
     * The signed-in (default) account, loaded by initSdk.
     */
    internal var currentUser: AppUserModel? = null
    private var retrofitClient: RetrofitClient? = null

    private val owner: Long?
        get() = currentUser?.userId

    /**
     * Runs the query off the main thread and hands its result to the LiveData on Main, as the
     * load helpers beside this class do.
     */
    private fun <T> load(query: () -> T?): LiveData<T> {
        val data = MutableLiveData<T>()
        GlobalScope.launch(Dispatchers.IO) {
            val result = query()
            withContext(Dispatchers.Main) {
                data.value = result
            }
        }
        return data
    }

    private fun <T> loadList(query: () -> List<T?>?): LiveData<List<T>> = load { query()?.filterNotNull() }

    private fun <T> loadWith(helper: suspend (MutableLiveData<Any?>) -> Unit): LiveData<T> {
        val data = MutableLiveData<Any?>()
        GlobalScope.launch(Dispatchers.IO) { helper(data) }
        return data as LiveData<T>
    }

    override fun initSdk() {
        currentUser = db.appUserDao()?.getDefault()
        currentUser?.cookie?.let { retrofitClient = RetrofitClient(it) }
    }

    override fun getStoryViewers(storyId: String): LiveData<List<StoryViewerWithMetadataModel>> =
        loadWith { loadStoryViewers(this, storyId, it) }

    override fun getFollowersYouNotFollow() = load { db.engagedUserDao().getFollowersYouNotFollow(owner) }
    override fun getFollowerMostViewedCount() = loadList { db.storyDao().getFollowerMostViewedCount(owner) }
    override fun getFollowerLeastViewedCount() = loadList { db.storyDao().getFollowerLeastViewedCount(owner) }
    override fun getNotFolloweLeastViewedCount(): LiveData<List<UserStoryViewCountModel>> =
        loadWith { loadNotFolloweLeastViewedCount(this, it) }

    override fun getMostViewedStories() = loadList { db.storyDao().getMostViewedStories(owner) }
    override fun getLeastViewedStories() = loadList { db.storyDao().getLeastViewedStories(owner) }
    override fun getYouLikedButNoFollowUsers() = load { db.engagedUserDao().getYouLikeButNotFollowUsersWithMetadata(owner) }
    override fun getLikeOrCommentButNoFollowUsers() = load { db.engagedUserDao().getLikeOrCommentButNoFollowUsersWithMetadata(owner) }
    override fun getUsersDeleteLike() = loadList { db.mediaDao().getUsersDeleteLike(owner) }
    override fun getUsersDeleteComment() = loadList { db.mediaDao().getUsersDeleteComment(owner) }
    override fun getNoLikeOrCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>> =
        loadWith { loadNoLikeOrCommentUsers(this, it) }

    override fun getTagYouUsers(): LiveData<List<EngagedUserWithMetadataModel>> = loadWith { data ->
        val users = db.engagedUserDao().getTagYouUsersWithMetadata(owner)?.filterNotNull() ?: emptyList()
        withContext(Dispatchers.Main) { deliverTagYouUsers(data, users) }
    }

    override fun getYouMostLikedUsers() = load { db.engagedUserDao().getYouMostLikedUsersWithMetadata(owner) }
    override fun getMostCommentUsers() = load { db.engagedUserDao().getMostCommentUsersWithMetadata(owner) }
    override fun getLeastCommentUsers() = load { db.engagedUserDao().getLeastCommentUsersWithMetadata(owner) }
    override fun getMostLikeUsers() = load { db.engagedUserDao().getMostLikeUsersWithMetadata(owner) }
    override fun getLeastLikeUsers() = load { db.engagedUserDao().getLeastLikeUsersWithMetadata(owner) }
    override fun getMostLikedMedias() = load { db.mediaDao().getMostLikedMedias(owner) }
    override fun getLeastLikedMedias() = load { db.mediaDao().getTop10LikedMedias(owner) }
    override fun getMostPopularMedias() = load { db.mediaDao().getMostPopularMedias(owner) }
    override fun getLeastPopularMedias() = load { db.mediaDao().getLeastPopularMedias(owner) }
    override fun getMostViewedMedias() = load { db.mediaDao().getMostViewedMedias(owner) }
    override fun getLeastViewedMedias() = load { db.mediaDao().getLeastViewedMedias(owner) }
    override fun getMostCommentedMedias() = load { db.mediaDao().getMostCommentedMedias(owner) }
    override fun getLeastCommentedMedias() = load { db.mediaDao().getLeastCommentedMedias(owner) }
    override fun getMostEngagedUsers() = load { db.engagedUserDao().getMostEngagedUsersWithMetadata(owner) }
    override fun getLeastEngagedUsers() = load { db.engagedUserDao().getLeastEngagedUsersWithMetadata(owner) }
    override fun getTop5PopuplarMedias() = load { db.mediaDao().getTop5PopuplarMedias(owner) }
    override fun getNotifications(): List<NotificationEntityModel> = db.notificationDao().getNotifications(owner)
    override fun getLostUsers() = load { db.engagedUserDao().getLostUsers(owner) }
    override fun getGainedUsers() = load { db.engagedUserDao().getGainedUsers(owner) }
    override fun deleteNotification(id: Long?) = db.notificationDao().delete(id)
    override fun deleteNotification(type: NotificationTypes) = db.notificationDao().delete(owner, type)
    override fun deleteAllNotifications() = db.notificationDao().deleteAll(owner)
    override fun getDashboardStats() = load { db.userStatsDao().getDashboardStats(owner) }
    override fun getDefaultAppUser(): AppUserModel? = db.appUserDao()?.getDefault()
    override fun deleteBookmark(id: Long?) = db.engagedUserDao().deleteBookmark(owner, id)
    override fun getFavUsers() = loadList { db.engagedUserDao().getFavUsers(owner) }
    override fun getEngagedUser(userId: Long?): EngagedUserModel? = db.engagedUserDao().getEngagedUser(owner, userId)
    override fun insertBookmarkedUser(user: EngagedUserBookmarkedModel): Long = db.engagedUserDao().insertBookmarkedUser(user)
    override fun getDashboardStatsSync(): UserDashboardDetailView = db.userStatsDao().getDashboardStats(owner)
    override fun getClosedAccounts() = load { db.engagedUserDao().getClosedAccounts() }
    override fun getStalkerCandidates(): List<StalkerCandidateWithMetadataModel> = db.stalkerCandidateDao().getStalkerCandidates(owner)
    override fun getBlockMeUsers() = load { db.engagedUserDao().getBlockMeUsers(owner) }
    override fun getUserStats() = loadList { db.userStatsDao().getUserStats(owner) }
    override fun insertUserStats(stats: UserStatsModel): Long = db.userStatsDao().insert(stats)
    override fun updateAllDefaultToFalse() { db.appUserDao()?.updateAllDefaultToFalse() }
    override fun storiesUpdateAllDefaultToFalse() = db.storyDao().updateAllDefaultToFalse()
    override fun getAllUsers(): List<AppUserModel> = db.appUserDao()?.getAll() ?: emptyList()
    override fun insertUser(user: InstaUserMetadataModel): Long = db.engagedUserDao().inserUser(user)
    override fun insertUserEngagement(engagement: EngagedUserModel): Long = db.engagedUserDao().insertEngagedUser(engagement)
    override fun getUserDetails(userId: Long?) = load { db.engagedUserDao().getEngagedUserWithMetadata(owner, userId) }
    override fun updateUsers(users: List<AppUserModel>) { db.appUserDao()?.update(users) }
    override fun deleteByUserId(userId: Long?) { db.appUserDao()?.deleteByUserId(userId) }
    override fun insertAppUser(user: AppUserModel): Long = db.appUserDao()?.insert(user) ?: -1
    override fun updateAppUser(appUser: AppUserModel) { db.appUserDao()?.update(appUser) }
    override fun insertStories(stories: ArrayList<StoryModel>) = db.storyDao().insertStories(stories)
    override fun getStoryById(id: String): StoryModel? = db.storyDao().getStoryById(id)
    override fun updateStory(story: StoryModel) = db.storyDao().updateStory(story)
    override fun updatefollowingStateDb(user: EngagedUserModel) = db.engagedUserDao().updateEngagedUser(user)
    override fun updateEngagedUser(user: EngagedUserModel) = db.engagedUserDao().updateEngagedUser(user)
    override fun getArchivedStories() = loadList { db.storyDao().getArchivedStories(owner) }
    override fun getUserActiveStories() = loadList { db.storyDao().getActiveStories(owner) }
    override fun updateAllSeen() = db.stalkerCandidateDao().updateAllSeen(owner)
    override fun getFollowings() = load { db.engagedUserDao().getFollowings(owner) }
    override fun getFollowers() = load { db.engagedUserDao().getFollowers(owner) }
    override fun getFollowingsNotFollowYou() = load { db.engagedUserDao().getFollowingsNotFollowYou(owner) }
    override fun getFollowersYouFollow() = load { db.engagedUserDao().getFollowersYouFollow(owner) }
    override fun getMostEngagedTop5UsersWithMetadata() = load { db.engagedUserDao().getMostEngagedTop5UsersWithMetadata(owner) }
    override fun getYourBesties() = load { db.engagedUserDao().getYourBesties(owner) }

    // Instagram's API: issue 3.
    override fun getCurrentUser(): LiveData<UserResponseModel> = TODO("issue 3")
    override fun refreshCurrentUser(): Unit = TODO("issue 3")
    override fun searchUsers(query: String): LiveData<UserTopSearchResponseModel> = TODO("issue 3")
    override fun getAnonymousUserDetailSync(username: String): AnonymousUserInfoResponseModel = TODO("issue 3")
    override fun friendshipShowAsync(userId: Long?): LiveData<FriendshipShowResponseModel> = TODO("issue 3")
    override fun friendshipShow(userId: Long?): FriendshipShowResponseModel = TODO("issue 3")
    override fun unfollowUser(userId: Long?): LiveData<UnfollowResponseModel> = TODO("issue 3")
    override fun followUser(userId: Long?): LiveData<UnfollowResponseModel> = TODO("issue 3")
    override fun getFriendDetail(userId: Long?): LiveData<FriendDetailResponseModel> = TODO("issue 3")
    override fun getFriendDetailSync(userId: Long?): FriendDetailResponseModel = TODO("issue 3")
    override fun getFriendStatusMany(ids: ArrayList<Long>): LiveData<List<FriendshipShowManyItemModel>> = TODO("issue 3")
    override fun getUserFollowers(userId: Long?): LiveData<UserFollowersResponseModel> = TODO("issue 3")
    override fun getUserFollowing(userId: Long?): LiveData<UserFollowersResponseModel> = TODO("issue 3")
    override fun getPostDetailSync(postCode: String): FeedNodeModel = TODO("issue 3")
    override fun getPostDetail(postCode: String): LiveData<FeedNodeModel> = TODO("issue 3")
    override fun getMediaComments(mediaId: String): LiveData<CommentsResponseModel> = TODO("issue 3")
    override fun getMediaLikers(mediaId: String): LiveData<MediaLikersResponseModel> = TODO("issue 3")
    override fun getUserMedias(userId: Long?): LiveData<UserMediasResponseModel> = TODO("issue 3")
    override fun getUserMediasQueryHash(userId: Long?): LiveData<MediaListResponseModel> = TODO("issue 3")
    override fun getUserFollowersQueryHash(userId: Long?): LiveData<FollowersResponseModel> = TODO("issue 3")
    override fun getUserStories(userId: Long?): LiveData<UserStoryResponseModel> = TODO("issue 3")
    override fun getUserHighlights(userId: Long?): LiveData<ArrayList<HighlightReelModel>> = TODO("issue 3")
    override fun getUserStorViewers(storyId: String): LiveData<UserStoryViewerResponseModel> = TODO("issue 3")
    override fun getStoryUserList(): LiveData<StoryUserListResponseModel> = TODO("issue 3")
    override fun getUserHightlightedStories(id: String): LiveData<ArrayList<HightlightItemModel>> = TODO("issue 3")
    override fun getStoryArchieve(cursor: String?): LiveData<StoryArchiveResponseModel> = TODO("issue 3")
    override fun getStoryArchieveMedias(ids: ArrayList<String>): LiveData<Any> = TODO("issue 3")
    override fun getUserPosts(userId: Long?, cursor: String?): LiveData<FeedModel> = TODO("issue 3")
    override fun getUserIgtvs(userId: Long?, cursor: String?): LiveData<IGTVResposeModel> = TODO("issue 3")
    override fun getIgtvDetail(id: String): LiveData<IGTVModel> = TODO("issue 3")
    override fun getIgtvDetailSync(id: String): IGTVModel = TODO("issue 3")
    override fun getMostPostsInTimeline(userId: Long?): LiveData<LeastInteractedFollowersResponseModel> = TODO("issue 3")
    override fun refreshCookie(cookie: String): Unit = TODO("issue 3")

    // The syncs: issue 4.
    override suspend fun getLastFollowerChanges(userId: Long?, maxId: Int): Boolean = TODO("issue 4")
    override suspend fun getUserFollowersAndFollowingsQueryHash(userId: Long?): Boolean = TODO("issue 4")
    override suspend fun getUserMediaDataBatch(userId: Long?): Unit = TODO("issue 4")
    override suspend fun getTaggedFeedsBash(userId: Long?): Unit = TODO("issue 4")
    override suspend fun getLikedFeedsBash(userId: Long?): Unit = TODO("issue 4")
    override suspend fun getUserStoriesBatch(userId: Long?): Unit = TODO("issue 4")
    override suspend fun getUserArchivedStoryViewersBatch(userId: Long?, storyIds: List<String>): Unit = TODO("issue 4")
    override fun getFriendships(userId: Long): Unit = TODO("issue 4")
}
