/*
 * Declares the contract through which app code reads and changes the library's stored Instagram
 * analytics and calls remote account endpoints. Most read methods return LiveData, so callers
 * observe results that arrive later. Methods ending in Sync, and a few others such as
 * getNotifications and getDefaultAppUser, return their value directly, so the call must finish
 * before the caller continues. The suspend functions near the end run batch fetches for one user
 * id. InstalibSDK.repository hands out the single instance, and only after initSDK has run.
 */
package com.pritador.instalib

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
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

@Keep
public interface IRepository {

    /**
     * InstalibSDK.initSDK calls this on a background coroutine once the database and repository
     * exist. The ready callback fires only after this returns normally, so any startup work done
     * here completes before the app is told the SDK is ready.
     */
    public fun initSdk()

    public fun getCurrentUser(): LiveData<UserResponseModel>
    /**
     * No result is returned, so callers see any refreshed user only through data they observe,
     * such as the LiveData from getCurrentUser.
     */
    public fun refreshCurrentUser()
    /**
     * Story and media ids are Strings throughout this interface, while user ids are Long?, so the
     * compiler stops one kind from being passed where the other is expected.
     */
    public fun getStoryViewers(storyId: String): LiveData<List<StoryViewerWithMetadataModel>>
    public fun getFollowersYouNotFollow(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getFollowerMostViewedCount(): LiveData<List<UserStoryViewCountModel>>
    public fun getFollowerLeastViewedCount(): LiveData<List<UserStoryViewCountModel>>
    public fun getNotFolloweLeastViewedCount(): LiveData<List<UserStoryViewCountModel>>
    public fun getMostViewedStories(): LiveData<List<StoryModel>>
    public fun getLeastViewedStories(): LiveData<List<StoryModel>>
    public fun getYouLikedButNoFollowUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getLikeOrCommentButNoFollowUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getUsersDeleteLike(): LiveData<List<MediaDeletedUserModel>>
    public fun getUsersDeleteComment(): LiveData<List<MediaDeletedUserModel>>
    public fun getNoLikeOrCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getTagYouUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getYouMostLikedUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getMostCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getLeastCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getMostLikeUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getLeastLikeUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getMostLikedMedias(): LiveData<List<MediaModel>>
    public fun getLeastLikedMedias(): LiveData<List<MediaModel>>
    public fun getMostPopularMedias(): LiveData<List<MediaModel>>
    public fun getLeastPopularMedias(): LiveData<List<MediaModel>>
    public fun getMostViewedMedias(): LiveData<List<MediaModel>>
    public fun getLeastViewedMedias(): LiveData<List<MediaModel>>
    public fun getMostCommentedMedias(): LiveData<List<MediaModel>>
    public fun getLeastCommentedMedias(): LiveData<List<MediaModel>>
    public fun getMostEngagedUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getLeastEngagedUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getTop5PopuplarMedias(): LiveData<List<MediaModel>>
    /**
     * Unlike the neighbouring list queries, this returns a plain List: the caller gets one
     * snapshot and is not told of later changes.
     */
    public fun getNotifications(): List<NotificationEntityModel>
    public fun getLostUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getGainedUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    /**
     * The two overloads delete either one notification by id or every notification of one
     * NotificationTypes value; deleteAllNotifications clears all types. What a null id does
     * depends on the implementation.
     */
    public fun deleteNotification(id: Long?)
    public fun deleteNotification(type: NotificationTypes)
    public fun deleteAllNotifications()
    /**
     * getDashboardStatsSync returns the same view type directly and non-null, for code that cannot
     * observe LiveData.
     */
    public fun getDashboardStats(): LiveData<UserDashboardDetailView>
    /**
     * The result is nullable, so callers must handle having no default account.
     */
    public fun getDefaultAppUser(): AppUserModel?
    public fun deleteBookmark(id: Long?)
    public fun getFavUsers(): LiveData<List<EngagedUserBookmarkedWithMetadataModel>>
    public fun getEngagedUser(userId: Long?):  EngagedUserModel?
    public fun insertBookmarkedUser(user: EngagedUserBookmarkedModel): Long
    public fun searchUsers(query: String): LiveData<UserTopSearchResponseModel>
    /**
     * Returns a non-null view synchronously, unlike getDashboardStats, so callers need no null
     * check but block until it is produced.
     */
    public fun getDashboardStatsSync(): UserDashboardDetailView
    public fun getClosedAccounts(): LiveData<List<InstaUserMetadataModel>>
    public fun getStalkerCandidates(): List<StalkerCandidateWithMetadataModel>
    public fun getBlockMeUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getUserStats(): LiveData<List<UserStatsModel>>
    /**
     * Takes no id and returns Unit; the name suggests it updates the default flag on every stored
     * row at once rather than on one.
     */
    public fun insertUserStats(stats: UserStatsModel): Long
    public fun updateAllDefaultToFalse()
    public fun storiesUpdateAllDefaultToFalse()
    public fun getAllUsers(): List<AppUserModel>
    public fun insertUser(user: InstaUserMetadataModel): Long
    public fun insertUserEngagement(engagement: EngagedUserModel): Long
    public fun getUserDetails(userId: Long?):  LiveData<EngagedUserWithMetadataModel>
    public fun updateUsers(users: List<AppUserModel>)
    public fun deleteByUserId(userId: Long?)
    public fun insertAppUser(user: AppUserModel): Long
    public fun updateAppUser(appUser: AppUserModel)
    /**
     * The parameter is ArrayList rather than List, so a caller holding a read-only List must copy
     * it into an ArrayList first. getFriendStatusMany and getStoryArchieveMedias follow the same
     * rule.
     */
    public fun insertStories(stories: ArrayList<StoryModel>)
    /**
     * Returns null when no story matches the id, so check before calling updateStory.
     */
    public fun getStoryById(id: String):StoryModel?
    public fun updateStory(story: StoryModel)
    public fun updatefollowingStateDb(user: EngagedUserModel)
    public fun updateEngagedUser(user: EngagedUserModel)
    public fun getArchivedStories(): LiveData<List<StoryModel>>
    public fun getUserActiveStories(): LiveData<List<StoryModel>>
    public fun updateAllSeen()
    public fun getFollowings(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getFollowers(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getFollowingsNotFollowYou(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getFollowersYouFollow(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun getMostEngagedTop5UsersWithMetadata(): LiveData<List<EngagedUserWithMetadataModel>>
    /**
     * Looks the user up by username rather than by numeric id, and returns the result
     * synchronously.
     */
    public fun getAnonymousUserDetailSync(username: String): AnonymousUserInfoResponseModel
    /**
     * Suspend functions must be called from a coroutine. This one and
     * getUserFollowersAndFollowingsQueryHash report a Boolean outcome. The other batch functions
     * return Unit, so whatever they fetch is seen only through other methods.
     */
    public suspend fun getLastFollowerChanges(userId: Long?, maxId: Int): Boolean
    public suspend fun getUserFollowersAndFollowingsQueryHash(userId: Long?): Boolean
    public suspend fun getUserMediaDataBatch(userId: Long?)
    public suspend fun getTaggedFeedsBash(userId: Long?)
    public suspend fun getLikedFeedsBash(userId: Long?)
    public suspend fun getUserStoriesBatch(userId: Long?)
    /**
     * Takes the ids of the stories whose viewers are fetched. What an empty list does is up to the
     * implementation.
     */
    public suspend fun getUserArchivedStoryViewersBatch(userId: Long?, storyIds: List<String>)

    /**
     * Many remote calls come in pairs, one returning LiveData and one returning the model
     * directly. friendshipShow is the direct form of this call.
     */
    public fun friendshipShowAsync(userId: Long?): LiveData<FriendshipShowResponseModel>
    public fun friendshipShow(userId: Long?): FriendshipShowResponseModel
    public fun unfollowUser(userId: Long?): LiveData<UnfollowResponseModel>
    public fun followUser(userId: Long?): LiveData<UnfollowResponseModel>
    public fun getFriendDetail(userId: Long?): LiveData<FriendDetailResponseModel>
    public fun getFriendDetailSync(userId: Long?): FriendDetailResponseModel
    public fun getFriendStatusMany(ids: ArrayList<Long>): LiveData<List<FriendshipShowManyItemModel>>
    public fun getUserFollowers(userId: Long?): LiveData<UserFollowersResponseModel>
    public fun getUserFollowing(userId: Long?): LiveData<UserFollowersResponseModel>
    public fun getPostDetailSync(postCode: String): FeedNodeModel
    public fun getPostDetail(postCode: String): LiveData<FeedNodeModel>
    public fun getMediaComments(mediaId: String): LiveData<CommentsResponseModel>
    public fun getMediaLikers(mediaId: String): LiveData<MediaLikersResponseModel>
    public fun getUserMedias(userId: Long?): LiveData<UserMediasResponseModel>
    public fun getUserMediasQueryHash(userId: Long?): LiveData<MediaListResponseModel>
    public fun getUserFollowersQueryHash(userId: Long?): LiveData<FollowersResponseModel>
    public fun getUserStories(userId: Long?): LiveData<UserStoryResponseModel>
    public fun getUserHighlights(userId: Long?): LiveData<ArrayList<HighlightReelModel>>
    public fun getUserStorViewers(storyId: String): LiveData<UserStoryViewerResponseModel>
    public fun getStoryUserList(): LiveData<StoryUserListResponseModel>
    public fun getUserHightlightedStories(id: String): LiveData<ArrayList<HightlightItemModel>>
    /**
     * An interface method's default arguments apply to every implementation, and overrides may not
     * redeclare them. Here "no cursor" defaults to null, while getUserPosts defaults to an empty
     * string, so the two paging methods mark a first page with different values.
     */
    public fun getStoryArchieve(cursor: String? = null): LiveData<StoryArchiveResponseModel>
    /**
     * The result is typed Any, so observers must check or cast the value before using it.
     */
    public fun getStoryArchieveMedias(ids: ArrayList<String>): LiveData<Any>
    public fun getUserPosts(userId: Long?, cursor: String? = ""): LiveData<FeedModel>
    public fun getUserIgtvs(userId: Long?, cursor: String? = null): LiveData<IGTVResposeModel>
    public fun getIgtvDetail(id: String): LiveData<IGTVModel>
    public fun getIgtvDetailSync(id: String): IGTVModel
    /**
     * Unlike the other user calls, userId here is a non-null Long and nothing is returned, so any
     * result reaches callers only through other methods.
     */
    public fun getFriendships(userId: Long)

    public fun getMostPostsInTimeline(userId: Long?): LiveData<LeastInteractedFollowersResponseModel>
    public fun getYourBesties(): LiveData<List<EngagedUserWithMetadataModel>>
    public fun refreshCookie(cookie: String)


}
