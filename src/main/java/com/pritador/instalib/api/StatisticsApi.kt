package com.pritador.instalib.api

import com.pritador.instalib.RetrofitClient
import com.pritador.instalib.models.CommentsResponseModel
import com.pritador.instalib.models.FriendDetailResponseModel
import com.pritador.instalib.models.FriendshipShowResponseModel
import com.pritador.instalib.models.GetUserBestiesListResponseModel
import com.pritador.instalib.models.LeastInteractedFollowersResponseModel
import com.pritador.instalib.models.MediaLikersResponseModel
import com.pritador.instalib.models.StoryArchiveResponseModel
import com.pritador.instalib.models.StoryUserListResponseModel
import com.pritador.instalib.models.UnfollowResponseModel
import com.pritador.instalib.models.UserBlockListResponseModel
import com.pritador.instalib.models.UserFollowersResponseModel
import com.pritador.instalib.models.UserLikedFeedsResponseModel
import com.pritador.instalib.models.UserMediasResponseModel
import com.pritador.instalib.models.UserResponseModel
import com.pritador.instalib.models.UserSavedFeedListResponseModel
import com.pritador.instalib.models.UserStoryResponseModel
import com.pritador.instalib.models.UserStoryViewerResponseModel
import com.pritador.instalib.models.UserTaggedFeedListResponseModel
import com.pritador.instalib.models.UserTaggedFeedListResponseModelHash
import com.pritador.instalib.models.queryhashmodels.FollowersResponseModel
import com.pritador.instalib.models.queryhashmodels.FollowingListResponseModel
import com.pritador.instalib.models.queryhashmodels.MediaCommentsQueryHashResponseModel
import com.pritador.instalib.models.queryhashmodels.MediaDetailResponseModel
import com.pritador.instalib.models.queryhashmodels.MediaLikersQueryHashResponseModel
import com.pritador.instalib.models.queryhashmodels.MediaListResponseModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StatisticsApi {

    /**
     * Takes no arguments, so the only thing in the request that identifies an account is the
     * Cookie header the client adds.
     */
    @GET("accounts/current_user")
    fun userDetail(): Call<UserResponseModel>

    @GET("users/{id}/info?has_chaining=false")
    fun friendDetail(@Path("id")id: Long?): Call<FriendDetailResponseModel>

    @GET("friendships/show/{id}")
    fun friendRelationship(@Path("id") userId: Long?): Call<FriendshipShowResponseModel>

    /**
     * Kotlin fills key_version with 4 when it is omitted, so followUser(42, body) posts
     * signed_body and ig_sig_key_version=4 as form fields to friendships/create/42/.
     */
    @FormUrlEncoded
    @POST("friendships/create/{id}/")
    fun followUser(
        @Path("id")id: Long?,
        @Field("signed_body") signedBody: String,
        @Field("ig_sig_key_version") key_version: Int = RetrofitClient.INSTAGRAM_SIG_KEY_VERSION
        ): Call<UnfollowResponseModel>

    /**
     * Uses the same form layout as followUser, posts to the destroy path and parses the reply into
     * the same response model.
     */
    @FormUrlEncoded
    @POST("friendships/destroy/{id}/")
    fun unfollowUser(
        @Path("id")id: Long?,
        @Field("signed_body") signedBody: String,
        @Field("ig_sig_key_version") key_version: Int = RetrofitClient.INSTAGRAM_SIG_KEY_VERSION
        ): Call<UnfollowResponseModel>

    /**
     * All three values are sent as plain form fields with no signature. The reply is left as an
     * untyped Gson tree of maps, lists, strings and doubles.
     */
    @FormUrlEncoded
    @POST("friendships/show_many/")
    fun getFriendStatusMany(
        @Field("_csrftoken") csrf: String,
        @Field("user_ids") userIds: String,
        @Field("_uuid") uuid: String
    ): Call<Any>

    @GET("feed/user/{id}")
    fun getUserMedias(
        @Path("id") userId: Long?,
        @Query("max_id")maxId: String? = null
    ): Call<UserMediasResponseModel>

    @GET("feed/user/{userId}/reel_media/")
    fun getUserStories(
        @Path("userId")userId: Long?
    ): Call<UserStoryResponseModel>

    /**
     * The saved and liked feeds take no user id, so only the Cookie header ties them to an
     * account.
     */
    @GET("feed/saved/")
    fun getUserSavedFeedList(
        @Query("max_id")maxId: String? = null
    ): Call<UserSavedFeedListResponseModel>

    @GET("feed/liked/")
    fun getLikedFeeds(
        @Query("max_id")maxId: String? = null
    ): Call<UserLikedFeedsResponseModel>

    @GET("feed/reels_tray/")
    fun getStoryUserList(): Call<StoryUserListResponseModel>

    /**
     * include_cover is fixed in the path, and a non-null maxId is appended after it as
     * &max_id=value.
     */
    @GET("archive/reel/day_shells/?include_cover=0")
    fun getStoryArchieve(
        @Query("max_id")maxId: String? = null
    ): Call<StoryArchiveResponseModel>

    /**
     * Signed like the follow calls, but the reply is an untyped Gson tree rather than a model.
     */
    @FormUrlEncoded
    @POST("feed/reels_media/")
    fun getStoryArchieveMedia(
        @Field("signed_body") signedBody: String,
        @Field("ig_sig_key_version") key_version: Int = RetrofitClient.INSTAGRAM_SIG_KEY_VERSION
    ): Call<Any>

    /**
     * mediaId is a String here, unlike the Long user ids, and is URL-encoded into the path.
     */
    @GET("media/{mediaId}/list_reel_media_viewer/")
    fun getStoryViewers(
        @Path("mediaId")mediaId: String,
        @Query("max_id")maxId: String? = null
    ): Call<UserStoryViewerResponseModel>

    /**
     * rankToken is required and always sent; maxId is appended only when it is non-null.
     */
    @GET("usertags/{userId}/feed/")
    fun getUserTaggedFeedList(
        @Path("userId")userId: Long?,
        @Query("rank_token")rankToken: String,
        @Query("max_id")maxId: String? = null
    ): Call<UserTaggedFeedListResponseModel>

    /**
     * Pages with min_id rather than max_id, alongside the fixed can_support_threading flag.
     */
    @GET("media/{id}/comments/?can_support_threading=true")
    fun getMediaComments(
        @Path("id")id: String,
        @Query("min_id")minId: String? = null
    ): Call<CommentsResponseModel>

    /**
     * The besties and blocked lists likewise name no account in the request and page only through
     * max_id.
     */
    @GET("friendships/besties/")
    fun getUserBestiesList(
        @Query("max_id")maxId: String? = null
    ): Call<GetUserBestiesListResponseModel>

    @GET("users/blocked_list/")
    fun getUserBlockList(
        @Query("max_id")maxId: String? = null
    ): Call<UserBlockListResponseModel>

    /**
     * The followers and following calls share one response model and the same rank_token and
     * max_id parameters; they differ only in the last path segment.
     */
    @GET("friendships/{id}/followers")
    fun getUserFollowers(
        @Path("id")id: Long?,
        @Query("rank_token")rankToken: String,
        @Query("max_id")maxId: String? = null
    ): Call<UserFollowersResponseModel>

    @GET("friendships/{id}/following")
    fun getUserFollowing(
        @Path("id")id: Long?,
        @Query("rank_token")rankToken: String,
        @Query("max_id")maxId: String? = null
    ): Call<UserFollowersResponseModel>

    /**
     * The four smart_groups calls differ only in the group path segment and share one response
     * model. Their other query values are fixed in the path, and only rank_token is supplied per
     * call.
     */
    @GET("friendships/smart_groups/non_recip_followers/?search_surface=follow_list_page&query=&enable_groups=true")
    fun getYourUnfollowedFollowers(
        @Query("rank_token")rankToken: String
    ): Call<LeastInteractedFollowersResponseModel>

    @GET("friendships/smart_groups/most_seen_in_feed/?search_surface=follow_list_page&query=&enable_groups=true")
    fun getMostPostedUserInYourFeed(
        @Query("rank_token")rankToken: String
    ): Call<LeastInteractedFollowersResponseModel>

    @GET("friendships/smart_groups/least_interacted_with/?search_surface=follow_list_page&query=&enable_groups=true")
    fun getLeastInteractedFollowings(
        @Query("rank_token")rankToken: String
    ): Call<LeastInteractedFollowersResponseModel>

    @GET("friendships/smart_groups/least_interacted_with_followers/?search_surface=follow_list_page&query=&enable_groups=true")
    fun getLeastInteractedFollowers(
        @Query("rank_token")rankToken: String
    ): Call<LeastInteractedFollowersResponseModel>

    @GET("media/{id}/likers/")
    fun getMediaLikers(
        @Path("id")id: String
    ): Call<MediaLikersResponseModel>

    /**
     * From here on, each graphql call names a fixed query_hash in its URL and takes one variables
     * string, which Retrofit URL-encodes and appends as &variables=value. The caller builds that
     * string's content.
     */
    @GET("https://www.instagram.com/graphql/query/?query_hash=d496eb541e5c789274548bf473cc553e")
    fun getUserMediasQueryHash(
        @Query("variables")variables: String
    ): Call<MediaListResponseModel>

    @GET("https://www.instagram.com/graphql/query/?query_hash=a92f76e852576a71d3d7cef4c033a95e")
    fun getMediaDetail(
        @Query("variables")variables: String
    ): Call<MediaDetailResponseModel>

    @GET("https://www.instagram.com/graphql/query/?query_hash=d5d763b1e2acf209d62d22d184488e57")
    fun getMediaLikersQueryHash(
        @Query("variables")variables: String
    ): Call<MediaLikersQueryHashResponseModel>

    @GET("https://www.instagram.com/graphql/query/?query_hash=bc3296d1ce80a24b1b6e40b1e72903f5")
    fun getMediaCommentsQueryHash(
        @Query("variables")variables: String
    ): Call<MediaCommentsQueryHashResponseModel>

    @GET("https://www.instagram.com/graphql/query/?query_hash=c76146de99bb02f6415203be841dd25a")
    fun getUserFollowersQueryHash(
        @Query("variables")variables: String
    ): Call<FollowersResponseModel>


    @GET("https://www.instagram.com/graphql/query/?query_hash=d04b0a864b4b54837c0d870b0e77e076")
    fun getUserFollowingQueryHash(
        @Query("variables")variables: String
    ): Call<FollowingListResponseModel>

    /**
     * Returns Call<Any>, so the caller gets an untyped Gson tree and must walk its maps and lists
     * by key.
     */
    @GET("https://www.instagram.com/graphql/query/?query_hash=e769aa130647d2354c40ea6a439bfc08")
    fun getUserPostsQueryHash(
        @Query("variables")variables: String
    ): Call<Any>

    @GET("https://www.instagram.com/graphql/query/?query_hash=2b0673e0dc4580674a88d426fe00ea90")
    fun getUserPostDetail(
        @Query("variables")variables: String
    ): Call<Any>


    @GET("https://www.instagram.com/graphql/query/?query_hash=ff260833edf142911047af6024eb634a")
    fun getUserTaggedFeedListQueryHash(
        @Query("variables")variables: String
    ): Call<UserTaggedFeedListResponseModelHash>

    @GET("https://www.instagram.com/graphql/query/?query_hash=c9100bf9110dd6361671f113dd02e7d6")
    fun getUserHighlights(
        @Query("variables")variables: String
    ): Call<Any>

    @GET("https://www.instagram.com/graphql/query/?query_hash=52a36e788a02a3c612742ed5146f1676")
    fun getUserHightlightedStories(
        @Query("variables")variables: String
    ): Call<Any>

    /**
     * Uses a page URL with __a=1, like getUserInfo in AnonymousInstaApi, but goes through the
     * cookie-carrying client and leaves the body untyped.
     */
    @GET("https://www.instagram.com/tv/{shortcode}/?__a=1")
    fun getUserIgtvDetail(
        @Path("shortcode")shortCode: String
    ): Call<Any>

    @GET("https://www.instagram.com/graphql/query/?query_hash=bc78b344a68ed16dd5d7f264681c4c76")
    fun getUserIgtvQueryHash(
        @Query("variables")variables: String
    ): Call<Any>

    fun getUserStoryListHash()
}
