/*
 * Gives the app's screens one ViewModel that returns account analytics, story, post and friendship
 * data as LiveData. Most methods pass straight through to the repository fetched from InstalibSDK.
 * The search-history, stalker and downloaded-post loaders, plus the writes for stalker-seen and
 * search history, run in GlobalScope coroutines; the loaders post their result back on the main
 * thread. The optional appUser supplies the user id for queries about the signed-in account, and
 * the nested Factory builds the ViewModel from CurrentUserHolder.currentUser.
 */
package com.zendeto.profileanalyzer.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.models.PostWithDownloadsEntityModel
import com.zendeto.profileanalyzer.models.SearchHistoryEntityModel
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.pritador.instalib.IRepository
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.database.models.AppUserModel
import com.pritador.instalib.database.models.EngagedUserBookmarkedWithMetadataModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.EngagedUserWithMetadataModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.database.models.MediaDeletedUserModel
import com.pritador.instalib.database.models.MediaModel
import com.pritador.instalib.database.models.StalkerCandidateWithMetadataModel
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.database.models.StoryViewerWithMetadataModel
import com.pritador.instalib.database.models.UserDashboardDetailView
import com.pritador.instalib.database.models.UserStatsModel
import com.pritador.instalib.database.models.UserStoryViewCountModel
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
import com.pritador.instalib.models.StoryArchiveResponseModel
import com.pritador.instalib.models.StoryUserListResponseModel
import com.pritador.instalib.models.UnfollowResponseModel
import com.pritador.instalib.models.UserResponseModel
import com.pritador.instalib.models.UserStoryResponseModel
import com.pritador.instalib.models.UserTopSearchResponseModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * appUser may be null. The methods that read it (getMostPostsInTimeline, getSearchHistoryList and
 * getOwnUserStories) then pass a null user id on to the repository or DAO instead of failing here.
 */
class MainViewModel(private val appUser: AppUserModel?) : ViewModel() {
    /**
     * This is read once, when the ViewModel is constructed. Every method below then uses that same
     * reference, even if InstalibSDK.repository later returns something else.
     */
    private val repository: IRepository = InstalibSDK.repository


    fun getLeastCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getLeastCommentUsers()
    }

    /**
     * The id is forwarded unchanged, including null, so the repository decides what a missing id
     * means.
     */
    fun unfollowUser(userId: Long?): LiveData<UnfollowResponseModel> {
       return repository.unfollowUser(userId)
    }

    fun getLeastCommentedMedias(): LiveData<List<MediaModel>> {
        return repository.getLeastCommentedMedias()
    }
    /**
     * The !! throws NullPointerException when model is null, before the repository is touched. The
     * update runs on the caller's thread, unlike the GlobalScope writes below.
     */
    fun updateAppUser(model: AppUserModel?) {
         repository.updateAppUser(model!!)
    }
    fun getLeastEngagedUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getLeastEngagedUsers()
    }
    /**
     * GlobalScope is not tied to this ViewModel, so the update keeps running after the screen is
     * cleared. The caller gets no completion or error signal.
     */
    fun updateStalkersSeen() {
        GlobalScope.launch {
                repository.updateAllSeen()
        }
    }

    fun getLeastLikeUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getLeastLikeUsers()
    }

    /**
     * Runs synchronously on whatever thread calls it, with no coroutine around it.
     */
    fun updateFollowingState(engagedUser: EngagedUserModel) {
        repository.updatefollowingStateDb(engagedUser)
    }

    fun getLeastLikedMedias(): LiveData<List<MediaModel>> {
        return repository.getLeastLikedMedias()
    }

    fun getLeastPopularMedias(): LiveData<List<MediaModel>> {
        return repository.getLeastPopularMedias()

    }

    fun getLeastViewedMedias(): LiveData<List<MediaModel>> {
        return repository.getLeastViewedMedias()
    }

    fun getLeastViewedStories(): LiveData<List<StoryModel>> {
        return repository.getLeastViewedStories()
    }

    fun getLikeOrCommentButNoFollowUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getLikeOrCommentButNoFollowUsers()
    }

    fun getLostUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getLostUsers()
    }

    fun getMostCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getMostCommentUsers()
    }

    fun getMostCommentedMedias(): LiveData<List<MediaModel>> {
        return repository.getMostCommentedMedias()
    }

    fun getMostEngagedTop5UsersWithMetadata(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getMostEngagedTop5UsersWithMetadata()
    }

    fun getMostEngagedUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getMostEngagedUsers()
    }

    fun getMostLikeUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getMostLikeUsers()
    }

    fun getMostLikedMedias(): LiveData<List<MediaModel>> {
        return repository.getMostLikedMedias()
    }

    fun getMostPopularMedias(): LiveData<List<MediaModel>> {
        return repository.getMostPopularMedias()
    }

    /**
     * Scoped to the signed-in account through appUser's id, unlike the other ranking queries,
     * which take no id.
     */
    fun getMostPostsInTimeline(): LiveData<LeastInteractedFollowersResponseModel> {
        return repository.getMostPostsInTimeline(appUser?.userId)
    }

    fun getMostViewedMedias(): LiveData<List<MediaModel>> {
        return repository.getMostViewedMedias()
    }

    fun getMostViewedStories(): LiveData<List<StoryModel>> {
        return repository.getMostViewedStories()
    }

    fun getNoLikeOrCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getNoLikeOrCommentUsers()
    }

    fun getNotFollowedLeastViewedCount(): LiveData<List<UserStoryViewCountModel>> {
        return repository.getNotFolloweLeastViewedCount()
    }

    /**
     * The !! throws before any request is made when url is null.
     */
    fun getPostDetail(url: String?): LiveData<FeedNodeModel> {
        return repository.getPostDetail(url!!)
    }
    /**
     * Returns the model directly rather than through LiveData, so the calling thread waits for the
     * repository to produce it. A null url throws as in getPostDetail.
     */
    fun getPostDetailSync(url: String?): FeedNodeModel {
        return repository.getPostDetailSync(url!!)
    }

    /**
     * Each call builds a fresh LiveData that holds no value until the query finishes. Observers
     * get exactly one value per call, so refreshing means calling this again and observing the new
     * object.
     */
    fun getSearchHistoryList(): LiveData<List<SearchHistoryEntityModel>> {
        val mutableLiveData = MutableLiveData<List<SearchHistoryEntityModel>>()

        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, keeping the DAO
        // query off the main thread. It is not cancelled when the ViewModel is cleared.
        GlobalScope.launch {
            val searchHistoryDao = App.getDatabase().searchHistoryDao()
            // With no appUser, the DAO receives a null user id.
            val searchHistoryList = searchHistoryDao.getSearchHistory(appUser?.userId)

            // Switch to the main thread to update the LiveData
            withContext(Dispatchers.Main) {
                // LiveData.value may only be set on the main thread, which is why the assignment
                // sits inside withContext(Dispatchers.Main) instead of running directly in the
                // background coroutine.
                mutableLiveData.value = searchHistoryList
            }
        }

        return mutableLiveData
    }

    /**
     * Follows the same one-shot pattern as getSearchHistoryList, but reads candidates from the
     * repository instead of the local database DAO.
     */
    fun getStalkersList(): LiveData<List<StalkerCandidateWithMetadataModel>> {
        val mutableLiveData = MutableLiveData<List<StalkerCandidateWithMetadataModel>>()

        GlobalScope.launch {
            val stalkerCandidates = repository.getStalkerCandidates()

            // Switch to the main thread to update the LiveData
            withContext(Dispatchers.Main) {
                mutableLiveData.value = stalkerCandidates
            }
        }

        return mutableLiveData
    }

    /**
     * maxId defaults to null and is forwarded unchanged, so a caller that omits it gets whatever
     * the repository returns for a null cursor.
     */
    fun getStoryArchive(maxId: String? = null): LiveData<StoryArchiveResponseModel> {
        return repository.getStoryArchieve(maxId)
    }

    /**
     * The result is typed as Any, so observers must check or cast the emitted value themselves.
     */
    fun getStoryArchiveMedias(ids: java.util.ArrayList<String>): LiveData<Any> {
        return repository.getStoryArchieveMedias(ids)
    }

    fun getStoryUserList():LiveData<StoryUserListResponseModel>{
        return repository.getStoryUserList()
    }

    /**
     * A null storyId throws NullPointerException here rather than reaching the repository.
     */
    fun getStoryViewers(storyId: String?): LiveData<List<StoryViewerWithMetadataModel>> {
        return repository.getStoryViewers(storyId!!)
    }

    fun getTagYouUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getTagYouUsers()
    }

    fun getTop5PopularMedias(): LiveData<List<MediaModel>> {
        return repository.getTop5PopuplarMedias()
    }

    /**
     * Reports its outcome with the same UnfollowResponseModel type that unfollowUser returns.
     */
    fun followUser(userId: Long?): LiveData<UnfollowResponseModel> {
        return repository.followUser(userId)
    }


    fun getUserActiveStories(): LiveData<List<StoryModel>> {
        return repository.getUserActiveStories()
    }

    fun checkFriendship(userId: Long?): LiveData<FriendshipShowResponseModel> {
        return repository.friendshipShowAsync(userId)
    }

    fun getUserDetails(userId: Long?): LiveData<EngagedUserWithMetadataModel> {
        return repository.getUserDetails(userId)
    }

    fun getArchivedStories(): LiveData<List<StoryModel>> {
        return repository.getArchivedStories()
    }

    /**
     * userId is forwarded even when null; the highlight items for one reel come from
     * getUserHighlightedStories.
     */
    fun getUserHighlights(userId: Long?): LiveData<ArrayList<HighlightReelModel>> {
        return repository.getUserHighlights(userId)
    }

    fun getBlockMeUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getBlockMeUsers()
    }

    /**
     * The !! makes a null highlightId fail immediately with NullPointerException.
     */
    fun getUserHighlightedStories(highlightId: String?): LiveData<ArrayList<HightlightItemModel>> {
        return repository.getUserHightlightedStories(highlightId!!)
    }

    fun getClosedAccounts(): LiveData<List<InstaUserMetadataModel>> {
        return repository.getClosedAccounts()
    }

    /**
     * The !! makes a null igtvId fail immediately, just as in getIgtvDetailSync.
     */
    fun getIgtvDetail(igtvId: String?): LiveData<IGTVModel> {
        return repository.getIgtvDetail(igtvId!!)
    }

    fun getCurrentUser(): LiveData<UserResponseModel> {
        return repository.getCurrentUser()
    }
    /**
     * Blocking counterpart of getIgtvDetail: the caller's thread gets the model directly and waits
     * for the repository.
     */
    fun getIgtvDetailSync(igtvId: String?): IGTVModel {
        return repository.getIgtvDetailSync(igtvId!!)
    }

    fun getDashboardStats(): LiveData<UserDashboardDetailView> {
        return repository.getDashboardStats()
    }

    fun getUserIgtvs(userId: Long?, maxId: String?): LiveData<IGTVResposeModel> {
        return repository.getUserIgtvs(userId, maxId)
    }

    /**
     * Loads the downloaded post from the local database using the same one-shot LiveData pattern
     * as getSearchHistoryList. A null id is passed to the DAO unchanged.
     */
    fun getDownloadedPost(id: Int?): LiveData<PostWithDownloadsEntityModel> {
        val mutableLiveData = MutableLiveData<PostWithDownloadsEntityModel>()

        GlobalScope.launch {
            val postWithDownloads = App.getDatabase().downloadDao().getPostWithDownloads(id)

            // Switch to the main thread to update the LiveData
            withContext(Dispatchers.Main) {
                mutableLiveData.value = postWithDownloads
            }
        }

        return mutableLiveData
    }

    fun getUserPosts(userId: Long?, maxId: String?): LiveData<FeedModel> {
        return repository.getUserPosts(userId, maxId)
    }

    /**
     * Because of generic type erasure, this cast only checks that the object is a LiveData.
     * Whether the emitted list is really mutable is not verified at the cast.
     */
    fun getFavUsers(): LiveData<MutableList<EngagedUserBookmarkedWithMetadataModel>> {
        return repository.getFavUsers() as LiveData<MutableList<EngagedUserBookmarkedWithMetadataModel>>
    }

    fun getUserStats(): LiveData<List<UserStatsModel>> {
        return repository.getUserStats()
    }

    fun getFollowerLeastViewedCount(): LiveData<List<UserStoryViewCountModel>> {
        return repository.getFollowerLeastViewedCount()
    }

    /**
     * Calls the same repository method as getUserStories, but always with the signed-in account's
     * id, or null when there is no appUser.
     */
    fun getOwnUserStories(): LiveData<UserStoryResponseModel> {
       return repository.getUserStories(appUser?.userId)
    }

    fun getFollowerMostViewedCount(): LiveData<List<UserStoryViewCountModel>> {
        return repository.getFollowerMostViewedCount()
    }

    fun getUserStories(userId: Long?): LiveData<UserStoryResponseModel> {
        return repository.getUserStories(userId)
    }

    fun getFollowers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getFollowers()
    }
    fun getUsersDeleteComment(): LiveData<List<MediaDeletedUserModel>> {
        return repository.getUsersDeleteComment()
    }

    fun getFollowersYouFollow(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getFollowersYouFollow()
    }

    fun getUsersDeleteLike(): LiveData<List<MediaDeletedUserModel>> {
        return repository.getUsersDeleteLike()
    }

    fun getFollowersYouNotFollow(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getFollowersYouNotFollow()
    }

    fun getYouLikedButNoFollowUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getYouLikedButNoFollowUsers()
    }

    fun getFollowings(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getFollowings()
    }
    fun getYouMostLikedUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getYouMostLikedUsers()
    }

    fun getFollowingsNotFollowYou(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getFollowingsNotFollowYou()
    }

    fun getYourBesties(): LiveData<List<EngagedUserWithMetadataModel>> {
        return repository.getYourBesties()
    }

    fun getFriendDetail(userId: Long?): LiveData<FriendDetailResponseModel> {
        return repository.getFriendDetail(userId)
    }

    /**
     * The order matters. The cookie is first stored in preferences under instaCookie, then handed
     * to the repository through refreshCookie. Only after that is getCurrentUser called, so the
     * current-user request is issued after the repository holds the new cookie.
     */
    fun loginWithCookie(cookie: String): LiveData<UserResponseModel> {
        App.preferences().storeString("instaCookie", cookie)
        repository.refreshCookie(cookie)
        return repository.getCurrentUser()
    }

    fun getFriendStatusMany(userIds: ArrayList<Long>): LiveData<List<FriendshipShowManyItemModel>> {
        return repository.getFriendStatusMany(userIds)

    }

    /**
     * This insert is fire-and-forget in its own GlobalScope coroutine. A getSearchHistoryList call
     * made right afterwards runs in a separate coroutine and is not ordered after it, so it may
     * not include this entry yet.
     */
    fun saveUserSearchHistory(historyEntity: SearchHistoryEntityModel) {
        GlobalScope.launch {
            App.getDatabase().searchHistoryDao()
                .insertSearchHistory(
                    historyEntity
                )
        }
    }

    fun getGainedUsers(): LiveData<List<EngagedUserWithMetadataModel>> {
            return repository.getGainedUsers()
    }

    /**
     * A null query throws NullPointerException here before any search is sent.
     */
    fun searchUsers(mQuery: String?): LiveData<UserTopSearchResponseModel> {
        return repository.searchUsers(mQuery!!)
    }

    /**
     * Makes the screens' MainViewModel for the current account.
     */
    class Factory : ViewModelProvider.Factory {
        /**
         * create ignores modelClass and reads CurrentUserHolder.currentUser at the moment the
         * ViewModel is created. The instance therefore keeps that account, and a later change of
         * current user is not seen by an existing MainViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(CurrentUserHolder.currentUser) as T
    }

}
