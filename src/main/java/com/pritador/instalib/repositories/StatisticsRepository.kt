/*
 * Implements IRepository over two sources: Room queries through InstaLibDatabase, scoped to the
 * signed-in account's user id, and Instagram calls through a RetrofitClient built from the session
 * cookie. Database reads come back as one-shot LiveData filled from a background coroutine, and
 * network reads as LiveData filled by Retrofit callbacks. The sync methods run the blocking batch
 * functions on the IO dispatcher. initSdk, or refreshCookie and refreshCurrentUser, must set the
 * account and cookie first: until then owner is null and requests carry an empty cookie.
 */
package com.pritador.instalib.repositories

import android.app.Application
import android.util.Log
import com.google.gson.Gson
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
import com.pritador.instalib.utils.UniqueDeviceIdFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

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
    /**
     * The raw cookie header of the session. csrfToken is parsed out of it, and every
     * RetrofitClient here is built from it.
     */
    private var sessionCookie: String? = null
    /**
     * Null until initSdk finds a cookie or refreshCookie runs; client builds one on first use when
     * it is missing.
     */
    private var retrofitClient: RetrofitClient? = null
    /**
     * Shared by every getCurrentUser caller; only refreshCurrentUser writes it.
     */
    private val currentUserData = MutableLiveData<UserResponseModel>()

    /**
     * Null when no account is loaded, and then every owner-scoped DAO query below receives null as
     * its owner id.
     */
    private val owner: Long?
        get() = currentUser?.userId

    /**
     * Runs the query off the main thread and hands its result to the LiveData on Main, as the
     * load helpers beside this class do.
     */
    private fun <T> load(query: () -> T?): LiveData<T> {
        // Each call makes a fresh LiveData that is set once and never updated afterwards.
        val data = MutableLiveData<T>()
        // The query runs on IO, and the result is set on Main, since MutableLiveData.setValue may
        // only be called from the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val result = query()
            withContext(Dispatchers.Main) {
                data.value = result
            }
        }
        return data
    }

    /**
     * Drops null elements, so [a, null, b] becomes [a, b]; a null list stays null.
     */
    private fun <T> loadList(query: () -> List<T?>?): LiveData<List<T>> = load { query()?.filterNotNull() }

    /**
     * The helper gets the untyped LiveData and must set its value itself on the main thread.
     * Because of the unchecked cast, what it writes has to match T.
     */
    private fun <T> loadWith(helper: suspend (MutableLiveData<Any?>) -> Unit): LiveData<T> {
        val data = MutableLiveData<Any?>()
        GlobalScope.launch(Dispatchers.IO) { helper(data) }
        return data as LiveData<T>
    }

    /**
     * Must run before the owner-scoped queries. It loads the default account, its cookie and a
     * client for that cookie; with no default account all three stay null.
     */
    override fun initSdk() {
        currentUser = db.appUserDao()?.getDefault()
        sessionCookie = currentUser?.cookie
        retrofitClient = sessionCookie?.let { RetrofitClient(it) }
    }

    override fun getStoryViewers(storyId: String): LiveData<List<StoryViewerWithMetadataModel>> =
        loadWith { loadStoryViewers(this, storyId, it) }

    /**
     * owner is read inside the lambda on IO, so each query uses whichever account is current when
     * the coroutine runs.
     */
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

    /**
     * Reads the tagging users on IO, dropping nulls and treating a missing list as empty, then
     * hands them to deliverTagYouUsers on Main.
     */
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
    override fun getLeastLikedMedias() = load { db.mediaDao().getLeastLikedMedias(owner) }
    override fun getMostPopularMedias() = load { db.mediaDao().getMostPopularMedias(owner) }
    override fun getLeastPopularMedias() = load { db.mediaDao().getLeastPopularMedias(owner) }
    override fun getMostViewedMedias() = load { db.mediaDao().getMostViewedMedias(owner) }
    override fun getLeastViewedMedias() = load { db.mediaDao().getLeastViewedMedias(owner) }
    override fun getMostCommentedMedias() = load { db.mediaDao().getMostCommentedMedias(owner) }
    override fun getLeastCommentedMedias() = load { db.mediaDao().getLeastCommentedMedias(owner) }
    override fun getMostEngagedUsers() = load { db.engagedUserDao().getMostEngagedUsersWithMetadata(owner) }
    override fun getLeastEngagedUsers() = load { db.engagedUserDao().getLeastEngagedUsersWithMetadata(owner) }
    override fun getTop5PopuplarMedias() = load { db.mediaDao().getTop5PopuplarMedias(owner) }
    /**
     * Unlike the LiveData getters, this and the other methods returning plain values or Unit query
     * on the caller's thread.
     */
    override fun getNotifications(): List<NotificationEntityModel> = db.notificationDao().getNotifications(owner)
    override fun getLostUsers() = load { db.engagedUserDao().getLostUsers(owner) }
    override fun getGainedUsers() = load { db.engagedUserDao().getGainedUsers(owner) }
    override fun deleteNotification(id: Long?) = db.notificationDao().delete(id)
    override fun deleteNotification(type: NotificationTypes) = db.notificationDao().delete(owner, type)
    override fun deleteAllNotifications() = db.notificationDao().deleteAll(owner)
    override fun getDashboardStats() = load { db.userStatsDao().getDashboardStats(owner) }
    override fun getDefaultAppUser(): AppUserModel? = db.appUserDao()?.getDefault()
    /** The app passes the favourite's user id: its engaged_users_bookmarked row goes. */
    override fun deleteBookmark(id: Long?) = db.engagedUserDao().deleteFavUser(owner, id)
    /** The relation takes any account's engagement row for the favourite: the owner's is the one. */
    override fun getFavUsers() = loadList {
        // Each favourite's engagedUserModel is replaced with the owner's own engagement row,
        // looked up by the metadata's user id.
        db.engagedUserDao().getFavUsers(owner)?.onEach { it?.engagedUserModel = getEngagedUser(it?.userMetadataModel?.userId) }
    }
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
    /**
     * Returns -1 when appUserDao gives null.
     */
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

    // Instagram's API.

    private val client: RetrofitClient
        get() = retrofitClient ?: RetrofitClient(sessionCookie ?: "").also { retrofitClient = it }
    /**
     * Goes through client. The first time no client exists, client builds a RetrofitClient from
     * the cookie, or from empty text when there is none, and caches it.
     */
    internal val api get() = client.statisticsApi
    /**
     * The device id, or empty text when none is available; it goes into rank tokens and signed
     * bodies.
     */
    private val uuid: String get() = UniqueDeviceIdFactory.getUniqueDeviceId(application) ?: ""
    /**
     * Takes the csrftoken value from the cookie header, so "sessionid=1; csrftoken=abc" gives
     * "abc". Only the first "=" splits, so a value containing "=" stays whole. A missing token
     * gives empty text.
     */
    private val csrfToken: String
        get() = sessionCookie?.split(";")?.map { it.trim() }?.firstOrNull { it.startsWith("csrftoken=") }
            ?.substringAfter("=") ?: ""
    /**
     * User id 42 and device id "d1" give "42_d1"; a null id gives "null_d1".
     */
    internal fun rankToken(userId: Long?) = "${userId}_$uuid"
    /**
     * Serialises the pairs as one JSON object. Gson leaves out null values by default, so an
     * "after" of null on a first page is simply absent.
     */
    internal fun variables(vararg pairs: Pair<String, Any?>): String = Gson().toJson(mapOf(*pairs))

    /**
     * The private API's signed_body: the hex HMAC-SHA256 of the JSON with the SDK's signature key,
     * a dot, then the JSON.
     */
    internal fun signedBody(vararg fields: Pair<String, Any?>): String {
        // The session fields come first in the map, so a passed field with the same key replaces
        // them; a null owner id is left out.
        val json = Gson().toJson(mapOf("_csrftoken" to csrfToken, "_uid" to owner?.toString(), "_uuid" to uuid, *fields))
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(RetrofitClient.INSTAGRAM_IG_SIG_KEY.toByteArray(), "HmacSHA256"))
        // The 32 MAC bytes each print as two lowercase hex digits, giving 64 characters before the
        // dot.
        return mac.doFinal(json.toByteArray()).joinToString("") { "%02x".format(it) } + "." + json
    }

    /**
     * Hands the answer to the LiveData as the callbacks beside this class do: an error answer gives
     * null, a failed call gives nothing.
     */
    private fun <T, R> enqueue(call: Call<T>, map: (T?) -> R?): LiveData<R> {
        // Retrofit delivers these callbacks on the Android main thread, so value is set directly.
        val data = MutableLiveData<R>()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // map runs only on a body. An error answer has no body and sets null, so observers
                // see null rather than nothing.
                data.value = response.body()?.let(map)
            }

            // A failed call is only logged, and the LiveData never receives a value.
            override fun onFailure(call: Call<T>, t: Throwable) {
                Log.d("StatisticsRepository", t.localizedMessage ?: t.toString())
            }
        })
        return data
    }

    private fun <T> enqueue(call: Call<T>): LiveData<T> = enqueue(call) { it }

    /** Blocking call: the answer's body, or an HttpException for an error answer. */
    internal fun <T> Call<T>.sync(): T {
        // execute blocks the calling thread, so this must run off the main thread. A successful
        // answer with no body also throws HttpException.
        val response = execute()
        return response.body() ?: throw HttpException(response)
    }

    override fun getCurrentUser(): LiveData<UserResponseModel> = currentUserData

    /**
     * Asks who the session belongs to and stores that account as the default one, with its cookie.
     */
    override fun refreshCurrentUser() {
        // The request goes through api, so it carries the cookie the current client was built
        // with.
        api.userDetail().enqueue(object : Callback<UserResponseModel> {
            override fun onResponse(call: Call<UserResponseModel>, response: Response<UserResponseModel>) {
                // The body is null for an error answer; it is still posted below, so observers get
                // null.
                val body = response.body()
                GlobalScope.launch(Dispatchers.IO) {
                    // Only a body with a user is stored. The account row copies pk, names and
                    // picture, and takes the current session cookie.
                    body?.user?.let { user ->
                        val account = AppUserModel().apply {
                            userId = user.pk
                            userName = user.username
                            fullName = user.full_name
                            profilePictureUrl = user.profile_pic_url
                            cookie = sessionCookie
                            isDefault = true
                        }
                        // Runs before the insert, so the new row's isDefault = true is not cleared
                        // by it.
                        db.appUserDao()?.updateAllDefaultToFalse()
                        db.appUserDao()?.insert(account)
                        // From here on, owner resolves to this account for the queries.
                        currentUser = account
                    }
                    // Posted on Main after the database write, whether or not the body held a
                    // user.
                    withContext(Dispatchers.Main) { currentUserData.value = body }
                }
            }

            // A failure is only logged; currentUserData keeps its previous value.
            override fun onFailure(call: Call<UserResponseModel>, t: Throwable) {
                Log.d("userDetail", t.localizedMessage ?: t.toString())
            }
        })
    }

    override fun refreshCookie(cookie: String) {
        // The cookie and client are replaced before refreshCurrentUser, so its request uses the
        // new session and the stored account keeps this cookie.
        sessionCookie = cookie
        retrofitClient = RetrofitClient(cookie)
        refreshCurrentUser()
    }

    override fun searchUsers(query: String) = enqueue(client.anonymousInstaApi.userWebSearch(query))
    /**
     * Blocking lookup through the client's anonymous API; blocksOwner uses it for the anonymous
     * side of its check.
     */
    override fun getAnonymousUserDetailSync(username: String) = client.anonymousInstaApi.getUserInfo(username).sync()
    override fun friendshipShowAsync(userId: Long?) = enqueue(api.friendRelationship(userId))
    override fun friendshipShow(userId: Long?) = api.friendRelationship(userId).sync()
    /**
     * The body is signed with the user id as text and a fixed radio_type; unfollowUser sends the
     * same shape.
     */
    override fun followUser(userId: Long?) =
        enqueue(api.followUser(userId, signedBody("user_id" to userId?.toString(), "radio_type" to "wifi-none")))

    override fun unfollowUser(userId: Long?) =
        enqueue(api.unfollowUser(userId, signedBody("user_id" to userId?.toString(), "radio_type" to "wifi-none")))

    override fun getFriendDetail(userId: Long?) = enqueue(api.friendDetail(userId))
    override fun getFriendDetailSync(userId: Long?) = api.friendDetail(userId).sync()
    /**
     * The ids are joined with commas, so [1, 2] becomes "1,2", and the Gson map answer goes
     * through parseFriendStatuses.
     */
    override fun getFriendStatusMany(ids: ArrayList<Long>) =
        enqueue(api.getFriendStatusMany(csrfToken, ids.joinToString(","), uuid)) { parseFriendStatuses(it) }

    /**
     * The rank token is built from the signed-in owner's id, not from userId.
     */
    override fun getUserFollowers(userId: Long?) = enqueue(api.getUserFollowers(userId, rankToken(owner)))
    override fun getUserFollowing(userId: Long?) = enqueue(api.getUserFollowing(userId, rankToken(owner)))

    /**
     * The same variables serve both the blocking and the async post detail call.
     */
    private fun postDetailCall(postCode: String) = api.getUserPostDetail(variables("shortcode" to postCode,
        "child_comment_count" to 3, "fetch_comment_count" to 40, "parent_comment_count" to 24, "has_threaded_comments" to true))

    /**
     * The callback's LiveData is a throwaway here; only its parse is used. A null parse becomes
     * IllegalStateException.
     */
    override fun getPostDetailSync(postCode: String): FeedNodeModel =
        GetPostDetailCallback(MutableLiveData()).parse(postDetailCall(postCode).sync())
            ?: throw IllegalStateException("unreadable post detail: $postCode")

    override fun getPostDetail(postCode: String): LiveData<FeedNodeModel> {
        // Typed as Any to match the callback, and returned under an unchecked cast to
        // FeedNodeModel.
        val data = MutableLiveData<Any>()
        postDetailCall(postCode).enqueue(GetPostDetailCallback(data))
        return data as LiveData<FeedNodeModel>
    }

    override fun getMediaComments(mediaId: String) = enqueue(api.getMediaComments(mediaId))
    override fun getMediaLikers(mediaId: String) = enqueue(api.getMediaLikers(mediaId))
    override fun getUserMedias(userId: Long?) = enqueue(api.getUserMedias(userId))
    override fun getUserMediasQueryHash(userId: Long?) =
        enqueue(api.getUserMediasQueryHash(variables("id" to userId?.toString(), "first" to 12)))

    override fun getUserFollowersQueryHash(userId: Long?) = enqueue(api.getUserFollowersQueryHash(
        variables("id" to userId?.toString(), "include_reel" to true, "fetch_mutual" to false, "first" to 24)))

    override fun getUserStories(userId: Long?) = enqueue(api.getUserStories(userId))
    override fun getUserHighlights(userId: Long?) = enqueue(api.getUserHighlights(variables("user_id" to userId?.toString(),
        "include_chaining" to false, "include_reel" to true, "include_suggested_users" to false,
        "include_logged_out_extras" to false, "include_highlight_reels" to true))) { parseHighlights(it) }

    override fun getUserStorViewers(storyId: String) = enqueue(api.getStoryViewers(storyId))

    override fun getStoryUserList(): LiveData<StoryUserListResponseModel> {
        val data = MutableLiveData<StoryUserListResponseModel>()
        api.getStoryUserList().enqueue(GetStoryUserListCallback(data))
        return data
    }

    /**
     * The one highlight id goes in with every other reel list empty, and parseHighlightItems reads
     * only the first reel of the answer.
     */
    override fun getUserHightlightedStories(id: String) = enqueue(api.getUserHightlightedStories(variables(
        "reel_ids" to emptyList<String>(), "tag_names" to emptyList<String>(), "location_ids" to emptyList<String>(),
        "highlight_reel_ids" to listOf(id), "precomposed_overlay" to false, "show_story_viewer_list" to true,
        "story_viewer_fetch_count" to 50, "story_viewer_cursor" to ""))) { parseHighlightItems(it) }

    override fun getStoryArchieve(cursor: String?): LiveData<StoryArchiveResponseModel> {
        val data = MutableLiveData<StoryArchiveResponseModel>()
        api.getStoryArchieve(cursor).enqueue(GetStoryArchieveCallback(data))
        return data
    }

    override fun getStoryArchieveMedias(ids: ArrayList<String>): LiveData<Any> {
        val data = MutableLiveData<Any?>()
        // The archive day ids travel as user_ids inside a signed body.
        api.getStoryArchieveMedia(signedBody("user_ids" to ids)).enqueue(GetStoryArchieveMediasCallback(data))
        return data as LiveData<Any>
    }

    /**
     * Gson drops a null cursor from the variables. Passing the end cursor from an earlier result's
     * pageInfo continues after it, 12 posts at a time.
     */
    override fun getUserPosts(userId: Long?, cursor: String?) = enqueue(api.getUserPostsQueryHash(
        variables("id" to userId?.toString(), "first" to 12, "after" to cursor))) { parseUserPosts(it) }

    override fun getUserIgtvs(userId: Long?, cursor: String?) = enqueue(api.getUserIgtvQueryHash(
        variables("id" to userId?.toString(), "first" to 12, "after" to cursor))) { parseIgtvs(it) }

    /**
     * Both detail variants parse the same graphql.shortcode_media shape. The blocking one throws
     * HttpException for an error answer, and JSONException for a body without that shape.
     */
    override fun getIgtvDetail(id: String) = enqueue(api.getUserIgtvDetail(id)) { parseIgtvDetail(it) }
    override fun getIgtvDetailSync(id: String) = parseIgtvDetail(api.getUserIgtvDetail(id).sync())
    /**
     * Unlike the followers calls, the rank token here uses the given userId.
     */
    override fun getMostPostsInTimeline(userId: Long?) = enqueue(api.getMostPostedUserInYourFeed(rankToken(userId)))

    // The syncs (SyncBatches.kt). A Boolean sync answers false on failure; the others throw.

    private suspend fun <T> batch(userId: Long?, sync: (Long) -> T): T = withContext(Dispatchers.IO) {
        // A null userId throws IllegalArgumentException before any request. The sync runs on IO,
        // and its result is returned as is.
        sync(requireNotNull(userId) { "no signed-in account" })
    }

    /**
     * Any exception from the sync, the null-id check included, is logged and becomes false.
     */
    private suspend fun batchOrFalse(userId: Long?, sync: (Long) -> Boolean): Boolean = try {
        batch(userId, sync)
    } catch (e: Exception) {
        Log.d("StatisticsRepository", e.toString())
        false
    }

    /**
     * maxId is passed on as the page limit of syncLastFollowers.
     */
    override suspend fun getLastFollowerChanges(userId: Long?, maxId: Int) = batchOrFalse(userId) { syncLastFollowers(it, maxId) }
    override suspend fun getUserFollowersAndFollowingsQueryHash(userId: Long?) =
        batchOrFalse(userId) { syncFollowersAndFollowings(it); true }

    /**
     * These rethrow whatever the sync throws, HttpException included.
     */
    override suspend fun getUserMediaDataBatch(userId: Long?) = batch(userId) { syncMedia(it) }
    override suspend fun getTaggedFeedsBash(userId: Long?) = batch(userId) { syncTaggedFeeds(it) }
    override suspend fun getLikedFeedsBash(userId: Long?) = batch(userId) { syncLikedFeeds(it) }
    override suspend fun getUserStoriesBatch(userId: Long?) = batch(userId) { syncStories(it) }
    override suspend fun getUserArchivedStoryViewersBatch(userId: Long?, storyIds: List<String>) =
        batch(userId) { syncArchivedStories(it, storyIds) }

    override fun getFriendships(userId: Long) {
        // Runs detached on GlobalScope; the caller gets no result, and a failure is only logged.
        GlobalScope.launch(Dispatchers.IO) { batchOrFalse(userId) { syncFriendships(it); true } }
    }
}
