/*
 * Fills the tables that the analyses read by pulling complete lists from Instagram and diffing
 * them against what an earlier run stored. Each sync fetches through blocking sync() calls,
 * gathering pages with pageGraph or pageMaxId. It then upserts users with saveUser, gets or makes
 * the owner's engagement row with engaged, and raises a notification when a diff finds something
 * new. Engagement, media, story and notification rows are keyed by the owner id, while user
 * metadata is shared. These functions block and must be called off the main thread, as
 * StatisticsRepository's batch does.
 */
package com.pritador.instalib.repositories

import com.pritador.instalib.database.models.BlockedUserModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.database.models.MediaCommenterModel
import com.pritador.instalib.database.models.MediaDeletedCommentModel
import com.pritador.instalib.database.models.MediaDeletedUserModel
import com.pritador.instalib.database.models.MediaLikerModel
import com.pritador.instalib.database.models.MediaModel
import com.pritador.instalib.database.models.MediaTaggedUsersModel
import com.pritador.instalib.database.models.NextUserStepModel
import com.pritador.instalib.database.models.NotificationEntityModel
import com.pritador.instalib.database.models.StalkerCandidateEntityModel
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.database.models.StoryViewerModel
import com.pritador.instalib.enums.NotificationTypes
import com.pritador.instalib.models.ImageVersions
import com.pritador.instalib.models.StoryItem
import com.pritador.instalib.models.UserShort
import com.pritador.instalib.models.queryhashmodels.UserEdgeList
import com.pritador.instalib.models.queryhashmodels.UserNode
import retrofit2.HttpException

/*
 * The syncs ("batches") that fill the tables every analysis reads. They block, and run on the
 * caller's background dispatcher.
 */

private fun UserShort.metadata() = InstaUserMetadataModel().also {
    it.userId = pk; it.userName = username; it.fullName = full_name
    it.profilePictureUrl = profile_pic_url; it.isPrivate = is_private; it.isVerified = is_verified
}

private fun UserNode.metadata() = InstaUserMetadataModel().also {
    // A non-numeric id throws NumberFormatException; a null id stays null.
    it.userId = id?.toLong(); it.userName = username; it.fullName = full_name
    it.profilePictureUrl = profile_pic_url; it.isPrivate = is_private; it.isVerified = is_verified
}

/**
 * The first candidate's url, or null when the versions or candidates are absent or the list is
 * empty.
 */
private fun ImageVersions?.firstUrl() = this?.candidates?.firstOrNull()?.url

/** Collects every page of a GraphQL user list. */
private fun pageGraph(page: (after: String?) -> UserEdgeList?): List<InstaUserMetadataModel> {
    val users = ArrayList<InstaUserMetadataModel>()
    var after: String? = null
    // The first request has no cursor, and paging goes on only while has_next_page is true. Pages
    // answering true, true, false make three requests, and a null page stops at once. Null nodes
    // are skipped, and duplicates are kept.
    do {
        val edge = page(after)
        edge?.edges?.mapNotNullTo(users) { it.node?.metadata() }
        after = edge?.page_info?.end_cursor
    } while (edge?.page_info?.has_next_page == true)
    return users
}

/** Collects the pages of a private-API list that pages with max_id / next_max_id. */
private fun <T> pageMaxId(maxPages: Int = Int.MAX_VALUE, page: (maxId: String?) -> Pair<List<T>?, String?>): List<T> {
    val items = ArrayList<T>()
    var maxId: String? = null
    var pages = 0
    // Each page hands back its items and the next id. A null next id, or reaching maxPages, ends
    // the loop, so maxPages = 2 makes at most two requests. Callers turn the next id into null
    // when the answer says no more are available.
    do {
        val (list, next) = page(maxId)
        list?.let { items.addAll(it) }
        maxId = next
        pages++
    } while (maxId != null && pages < maxPages)
    return items
}

internal fun StatisticsRepository.notify(owner: Long, type: NotificationTypes) {
    db.notificationDao().insert(NotificationEntityModel(owner, type))
}

internal fun StatisticsRepository.saveUser(user: InstaUserMetadataModel) {
    val dao = db.engagedUserDao()
    // Upserts by userId: inserts when no metadata row exists, and updates otherwise.
    if (dao.getUserMetadata(user.userId) == null) dao.inserUser(user) else dao.updateUser(user)
}

/** The owner's engagement row for the user, made (with no relation) when there is none yet. */
internal fun StatisticsRepository.engaged(owner: Long, userId: Long?): EngagedUserModel {
    val dao = db.engagedUserDao()
    // Returns the existing row when there is one. Otherwise it inserts a bare row and reads it
    // back, so callers get a stored row to modify and then update.
    dao.getEngagedUser(owner, userId)?.let { return it }
    dao.insertEngagedUser(EngagedUserModel().also { it.ownerUserId = owner; it.userId = userId })
    return dao.getEngagedUser(owner, userId)!!
}

/**
 * Writes who follows the owner (f_r) and whom the owner follows (i_r). Against the previous sync it
 * records gained and lost followers with their notifications, and checks the users who vanished
 * from both lists for "blocks me": a user whose profile answers 404 to the owner while the
 * anonymous page still shows it has blocked the owner.
 */
internal fun StatisticsRepository.saveRelations(owner: Long, followers: List<InstaUserMetadataModel>, followings: List<InstaUserMetadataModel>) {
    val dao = db.engagedUserDao()
    // Snapshots of the previous sync, taken before any row below is rewritten.
    val oldFollowers = dao.getFollowersIds(owner).toSet()
    val oldFollowings = dao.getFollowingsIds(owner).toSet()
    // With no stored relation at all, this is the first sync, and the diff steps after the write
    // are skipped; otherwise every current follower would count as gained.
    val firstSync = oldFollowers.isEmpty() && oldFollowings.isEmpty()
    val followerIds = followers.mapNotNull { it.userId }.toSet()
    val followingIds = followings.mapNotNull { it.userId }.toSet()
    // Read before the loop below sets followsYou. Old followers {1, 2} and new followers {2, 3}
    // give gained [3] when user 3's row did not already say followsYou.
    val gained = followerIds.filter { dao.getEngagedUser(owner, it)?.followsYou != true }
    (followers + followings).distinctBy { it.userId }.forEach { saveUser(it) }
    // Runs before the loop, which then sets each row from the two current id sets.
    dao.resetRelations(owner)
    (followerIds + followingIds).forEach { id ->
        dao.updateEngagedUser(engaged(owner, id).also {
            // An id only in followingIds gets followsYou false and youFollowing true.
            it.followsYou = id in followerIds
            it.youFollowing = id in followingIds
            if (it.blockMeCheckResult == 0) it.blockMeCheckResult = 1 // back in a list: no longer blocks the owner
        })
    }
    if (firstSync) return
    // In the example above, lost is {1}. Each gained and lost id gets a step row, and each
    // non-empty side gets one notification.
    val lost = oldFollowers - followerIds
    gained.forEach { dao.insertUserStep(NextUserStepModel(owner, it, gained = true)) }
    lost.forEach { dao.insertUserStep(NextUserStepModel(owner, it, gained = false)) }
    if (gained.isNotEmpty()) notify(owner, NotificationTypes.NEW_FOLLOWERS)
    if (lost.isNotEmpty()) notify(owner, NotificationTypes.LOST_FOLLOWERS)
    // Only ids that left both lists are checked, so someone who unfollowed the owner but is still
    // followed by the owner is not. A user who blocks gets 0, and any such user raises one
    // notification.
    var blocksMe = false
    ((oldFollowers + oldFollowings) - followerIds - followingIds).forEach { id ->
        val user = engaged(owner, id)
        user.blockMeCheckResult = if (blocksOwner(id)) 0 else 1
        blocksMe = blocksMe || user.blockMeCheckResult == 0
        dao.updateEngagedUser(user)
    }
    if (blocksMe) notify(owner, NotificationTypes.BLOKCED_FOLLOWERS)
}

private fun StatisticsRepository.blocksOwner(userId: Long): Boolean {
    try {
        // A profile the session can still read means no block.
        getFriendDetailSync(userId)
        return false
    } catch (e: HttpException) {
        // Only a 404 goes on to the anonymous check; other HTTP errors propagate and stop
        // saveRelations.
        if (e.code() != 404) throw e
    }
    // Without a stored username the anonymous lookup can't be made, and the user is taken as not
    // blocking.
    val userName = db.engagedUserDao().getUserMetadata(userId)?.userName ?: return false
    return try {
        // A 404 to the session while the anonymous lookup still returns the user reads as a block;
        // an HTTP error here reads as no block.
        getAnonymousUserDetailSync(userName).graphql?.user != null
    } catch (e: HttpException) {
        false
    }
}

internal fun StatisticsRepository.syncFollowersAndFollowings(owner: Long) {
    // Both lists and the block list are fetched completely, 50 users per page, before anything is
    // written, so a failed request leaves the stored rows untouched.
    val followers = pageGraph { after ->
        api.getUserFollowersQueryHash(variables("id" to owner.toString(), "include_reel" to true,
            "fetch_mutual" to false, "first" to 50, "after" to after)).sync().data?.user?.edge_followed_by
    }
    val followings = pageGraph { after ->
        api.getUserFollowingQueryHash(variables("id" to owner.toString(), "include_reel" to true,
            "fetch_mutual" to false, "first" to 50, "after" to after)).sync().data?.user?.edge_follow
    }
    // The owner's blocked rows are replaced inside one transaction; entries without a user_id are
    // skipped.
    val blocked = pageMaxId { maxId -> api.getUserBlockList(maxId).sync().let { it.blocked_list to it.next_max_id } }
    db.runInTransaction {
        db.engagedUserDao().deleteBlockedUsers(owner)
        blocked.forEach { db.engagedUserDao().insertBlockedUser(BlockedUserModel(owner, it.user_id ?: return@forEach)) }
    }
    saveRelations(owner, followers, followings)
}

/** The private-API follower and following lists (friendships/{id}/followers|following). */
internal fun StatisticsRepository.syncFriendships(owner: Long) {
    // Gives the same result as syncFollowersAndFollowings, but through the private-API endpoints
    // with the owner's rank token, and without the block list.
    val followers = pageMaxId { maxId ->
        api.getUserFollowers(owner, rankToken(owner), maxId).sync().let { it.users to it.next_max_id }
    }
    val followings = pageMaxId { maxId ->
        api.getUserFollowing(owner, rankToken(owner), maxId).sync().let { it.users to it.next_max_id }
    }
    saveRelations(owner, followers.map { it.metadata() }, followings.map { it.metadata() })
}

/**
 * Reads the newest pages of followers only; a follower not seen before is recorded as gained.
 * Returns whether there was one.
 */
internal fun StatisticsRepository.syncLastFollowers(owner: Long, pages: Int): Boolean {
    val dao = db.engagedUserDao()
    // Holds the followers stored before this call. A follower read from the first pages whose pk
    // is not among them is new; pages = 1 reads a single page.
    val known = dao.getFollowersIds(owner).toSet()
    val newFollowers = pageMaxId(pages) { maxId ->
        api.getUserFollowers(owner, rankToken(owner), maxId).sync().let { it.users to it.next_max_id }
    }.filter { it.pk !in known }
    // New followers are only added: nobody is marked lost, and followsYou is set without touching
    // other flags.
    newFollowers.forEach { user ->
        saveUser(user.metadata())
        dao.updateEngagedUser(engaged(owner, user.pk).also { it.followsYou = true })
        dao.insertUserStep(NextUserStepModel(owner, user.pk, gained = true))
    }
    if (newFollowers.isNotEmpty()) notify(owner, NotificationTypes.NEW_FOLLOWERS)
    return newFollowers.isNotEmpty()
}

/**
 * Posts with their likers and comments (the owner's own left out). Likes and comments that disappeared
 * since the last sync are recorded as deleted; posts no longer returned are archived; the per-user like
 * and comment counts go to engaged_users, counted anew, and engagers who do not follow the owner become
 * stalker candidates.
 */
internal fun StatisticsRepository.syncMedia(owner: Long) {
    val mediaDao = db.mediaDao()
    // Post pages continue only while more_available is true.
    val items = pageMaxId { maxId ->
        api.getUserMedias(owner, maxId).sync().let { it.items to it.next_max_id.takeIf { _ -> it.more_available == true } }
    }
    var newLikes = false
    var newComments = false
    items.forEach { item ->
        val mediaId = item.id ?: return@forEach
        val stored = mediaDao.getUserMedia(owner, mediaId)
        // The owner is left out of the likers, so the owner's own likes never count toward
        // engagement.
        val likers = api.getMediaLikers(mediaId).sync().users.orEmpty().filter { it.pk != owner }
        likers.forEach { saveUser(it.metadata()) }
        val likerIds = likers.mapNotNull { it.pk }.toSet()
        // Holds the likers stored for this post by earlier runs. A stored liker missing now is
        // logged as a deleted like, with the name and picture still in metadata, and then removed.
        val oldLikers = mediaDao.getLikersUserIds(mediaId, owner).orEmpty().filterNotNull().toSet()
        (likerIds - oldLikers).forEach { mediaDao.insert(MediaLikerModel(it, mediaId, owner)) }
        (oldLikers - likerIds).forEach { userId ->
            val user = db.engagedUserDao().getUserMetadata(userId)
            mediaDao.insertDeletedLike(MediaDeletedUserModel().also {
                it.ownerUserId = owner; it.userId = userId; it.mediaId = mediaId
                it.userName = user?.userName; it.profilePictureUrl = user?.profilePictureUrl
            })
            mediaDao.deleteLiker(mediaId, userId, owner)
        }
        // Comments page by next_min_id, passed in the maxId slot, while has_more_comments is true.
        val comments = pageMaxId { minId ->
            api.getMediaComments(mediaId, minId).sync().let { it.comments to it.next_min_id.takeIf { _ -> it.has_more_comments == true } }
        }
        comments.forEach { comment -> comment.user?.let { saveUser(it.metadata()) } }
        val oldComments = mediaDao.getCommentersUsers(mediaId, owner).orEmpty().filterNotNull()
        val commentIds = comments.mapNotNull { it.pk }.toSet()
        // A comment whose pk is not stored yet is inserted, and the owner's own comments are kept
        // but flagged dontLookComment. Only a post stored before counts toward the new-comment
        // notification, so a post's first sync raises none.
        comments.filter { mediaDao.getCommenterUserByCommentId(it.pk, owner) == null }.forEach { comment ->
            val userId = comment.user_id ?: comment.user?.pk
            mediaDao.insert(MediaCommenterModel(comment.pk, mediaId, userId, owner).also { it.dontLookComment = userId == owner })
            newComments = newComments || (stored != null && userId != owner)
        }
        // A stored comment whose id is missing from this run is recorded as deleted, and its
        // commenter row is dropped.
        oldComments.filter { it.commentId !in commentIds }.forEach { comment ->
            val user = db.engagedUserDao().getUserMetadata(comment.userId)
            mediaDao.insertDeletedComment(MediaDeletedCommentModel().also {
                it.ownerUserId = owner; it.userId = comment.userId; it.mediaId = mediaId; it.commentId = comment.commentId
                it.userName = user?.userName; it.profilePictureUrl = user?.profilePictureUrl
            })
            mediaDao.deleteCommenter(comment.commentId, owner)
        }
        // Likes follow the same rule: new likers notify only on a post seen before.
        newLikes = newLikes || (stored != null && (likerIds - oldLikers).isNotEmpty())
        val media = (stored ?: MediaModel().also { it.mediaId = mediaId; it.ownerUserId = owner }).also {
            it.shortcode = item.code
            // Falls back to the first carousel item's image when the post has no image_versions2
            // of its own.
            it.thumbnailUrl = item.image_versions2.firstUrl() ?: item.carousel_media?.firstOrNull()?.image_versions2.firstUrl()
            it.likeCount = item.like_count ?: likerIds.size
            it.commentCount = item.comment_count ?: comments.size
            it.mediaLikedCount = likerIds.size
            it.mediaCommentedCount = comments.count { c -> (c.user_id ?: c.user?.pk) != owner }
            // 10 likes and 3 comments give 13. likeCount and commentCount prefer the answer's
            // totals over the counted likers and comments.
            it.interactionCount = (it.likeCount ?: 0) + (it.commentCount ?: 0)
            it.viewCount = item.view_count ?: 0
            it.isArchived = false
            // taken_at is in seconds and is stored in milliseconds, so 1600000000 becomes
            // 1600000000000; a missing value gives 0.
            it.insertDate = (item.taken_at ?: 0) * 1000
        }
        if (stored == null) mediaDao.insert(media) else mediaDao.updateMedia(media)
    }
    val live = items.mapNotNull { it.id }.toSet()
    // Stored posts that this run did not return are marked archived, not deleted.
    mediaDao.getUserMedias(owner).filter { it.mediaId !in live }.forEach { mediaDao.updateMedia(it.also { m -> m.isArchived = true }) }
    if (newLikes) notify(owner, NotificationTypes.NEW_MEDIA_LIKERS)
    if (newComments) notify(owner, NotificationTypes.NEW_MEDIA_COMMENTS)

    // Per-user totals over all of the owner's stored posts; the owner's own comments are dropped
    // next.
    val likes = mediaDao.getMediaLikerCounts(owner).orEmpty().filterNotNull().associate { it.userId to it.count }
    val commentCounts = mediaDao.getMediaCommentersCounts(owner).orEmpty().filterNotNull()
        .filter { it.userId != owner }.associate { it.userId to it.count }
    var stalkers = false
    // Runs before the loop, which writes counts only for users who appear among likers or
    // commenters.
    db.engagedUserDao().resetMediaCounts(owner)
    (likes.keys + commentCounts.keys).filterNotNull().forEach { userId ->
        val user = engaged(owner, userId)
        user.likedPostsCount = likes[userId] ?: 0
        user.commentedPostsCount = commentCounts[userId] ?: 0
        // savedCount is the sum, so 4 liked posts and 1 comment give 5.
        user.savedCount = user.likedPostsCount!! + user.commentedPostsCount!!
        db.engagedUserDao().updateEngagedUser(user)
        if (user.followsYou != true) {
            // An engager not marked as following becomes a stalker candidate. An insert answering
            // -1 counts as not new, so the notification follows only when an insert returns
            // another id.
            stalkers = db.stalkerCandidateDao().insert(StalkerCandidateEntityModel(userId, owner)) != -1L || stalkers
        }
    }
    if (stalkers) notify(owner, NotificationTypes.STALKERS)
}

private fun StatisticsRepository.saveViewers(owner: Long, storyId: String): Boolean {
    // Gathers all viewers of the story across pages; each is then upserted as user metadata.
    val viewers = pageMaxId { maxId -> api.getStoryViewers(storyId, maxId).sync().let { it.users to it.next_max_id } }
    val known = db.storyDao().getViewerIds(storyId).toSet()
    viewers.forEach { viewer ->
        saveUser(InstaUserMetadataModel().also {
            it.userId = viewer.pk; it.userName = viewer.username; it.fullName = viewer.full_name
            it.profilePictureUrl = viewer.profile_pic_url; it.isPrivate = viewer.is_private; it.isVerified = viewer.is_verified
        })
    }
    // Only viewer ids not yet stored for this story are inserted, each once.
    db.storyDao().insertAllViewers(viewers.mapNotNull { it.pk }.distinct().filter { it !in known }.map { StoryViewerModel(storyId, it, owner) })
    var stalkers = false
    // Viewers not following the owner become stalker candidates; the result tells whether any
    // insert answered something other than -1.
    viewers.mapNotNull { it.pk }.filter { engaged(owner, it).followsYou != true }.forEach {
        stalkers = db.stalkerCandidateDao().insert(StalkerCandidateEntityModel(it, owner)) != -1L || stalkers
    }
    return stalkers
}

private fun StoryItem.toStory(owner: Long, archived: Boolean) = StoryModel().also {
    // The id is pk when present, else id, as text. The live check in syncStories builds ids the
    // same way, so they match.
    it.storyId = (pk ?: id).toString()
    it.ownerUserId = owner
    it.userId = owner
    it.type = media_type
    it.thumbnailUrl = image_versions2.firstUrl()
    // media_type 2 takes the first video version's url; any other type reuses the thumbnail.
    it.sourceUrl = if (media_type == 2) video_versions?.firstOrNull()?.url else it.thumbnailUrl
    // mediaCount takes total_viewer_count, then viewer_count, then 0.
    it.mediaCount = total_viewer_count ?: viewer_count ?: 0
    it.isHighlighted = archived
}

/**
 * The live stories with their viewers; stories stored before and no longer live are archived.
 */
internal fun StatisticsRepository.syncStories(owner: Long) {
    val storyDao = db.storyDao()
    val items = api.getUserStories(owner).sync().items.orEmpty()
    // Runs before the loop, which sets isDefault on this run's live stories.
    storiesUpdateAllDefaultToFalse()
    var stalkers = false
    items.forEach { item ->
        val story = item.toStory(owner, archived = false).also { it.isDefault = true }
        // A new story is inserted; a known one is overwritten with the fresh copy. Its viewers are
        // saved next.
        if (storyDao.getStoryById(story.storyId) == null) storyDao.insertStories(listOf(story)) else storyDao.updateStory(story)
        stalkers = saveViewers(owner, story.storyId) || stalkers
    }
    val live = items.map { (it.pk ?: it.id).toString() }.toSet()
    // Stories still listed as active but no longer live get isHighlighted set, the flag toStory
    // uses for archived stories.
    storyDao.getActiveStories(owner).orEmpty().filterNotNull().filter { it.storyId !in live }
        .forEach { storyDao.updateStory(it.also { s -> s.isHighlighted = true }) }
    if (stalkers) notify(owner, NotificationTypes.STORY_STALKERS)
}

/**
 * The archived stories (archive day shells, then their items), and the viewers of the given stories.
 */
internal fun StatisticsRepository.syncArchivedStories(owner: Long, storyIds: List<String>) {
    val storyDao = db.storyDao()
    // Archive days page by max_id while more_available is true; only their ids are kept.
    val days = pageMaxId { maxId -> api.getStoryArchieve(maxId).sync().let { it.items to it.max_id.takeIf { _ -> it.more_available == true } } }
        .mapNotNull { it.id }
    if (days.isNotEmpty()) {
        // One signed request fetches the items of all the days; stories already stored are left as
        // they are.
        val reels = parseArchivedReels(api.getStoryArchieveMedia(signedBody("user_ids" to days)).sync())
        reels.map { it.toStory(owner, archived = true) }.filter { storyDao.getStoryById(it.storyId) == null }
            .forEach { storyDao.insertStories(listOf(it)) }
    }
    // Viewers are saved for each given id; their stalker results raise no notification here.
    storyIds.forEach { saveViewers(owner, it) }
}

/** Who tagged the owner in a post (usertags/{id}/feed/). */
internal fun StatisticsRepository.syncTaggedFeeds(owner: Long) {
    val items = pageMaxId { maxId ->
        api.getUserTaggedFeedList(owner, rankToken(owner), maxId).sync().let { it.items to it.next_max_id.takeIf { _ -> it.more_available == true } }
    }
    items.mapNotNull { it.user }.forEach { saveUser(it.metadata()) }
    // Tags are replaced as a whole inside a transaction. Posts without a user pk are skipped, and
    // a missing media id is stored as empty text.
    db.runInTransaction {
        db.mediaDao().deleteTaggedUsers(owner)
        db.mediaDao().insertTaggedUsers(items.filter { it.user?.pk != null }.map { item ->
            MediaTaggedUsersModel().also { it.ownerUserId = owner; it.userId = item.user!!.pk!!; it.mediaId = item.id ?: "" }
        })
    }
}

/** Whose posts the owner liked (feed/liked/): ils_r. */
internal fun StatisticsRepository.syncLikedFeeds(owner: Long) {
    val items = pageMaxId { maxId ->
        api.getLikedFeeds(maxId).sync().let { it.items to it.next_max_id.takeIf { _ -> it.more_available == true } }
    }
    // Keeps each author once and excludes the owner.
    val authors = items.mapNotNull { it.user }.distinctBy { it.pk }.filter { it.pk != owner }
    authors.forEach { saveUser(it.metadata()) }
    // Runs before the loop, which sets youLiked only for this run's authors.
    db.engagedUserDao().resetLiked(owner)
    authors.forEach { author -> db.engagedUserDao().updateEngagedUser(engaged(owner, author.pk).also { it.youLiked = true }) }
}
