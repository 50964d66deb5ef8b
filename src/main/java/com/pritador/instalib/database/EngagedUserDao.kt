/*
 * Declares the Room queries over the per-owner table engaged_users, where each row pairs an
 * ownerUserId with a userId and carries the 0/1 columns i_r, f_r and ils_r, engagement counters
 * and a block-check result. Most list reads inner join insta_users for the profile fields, sort by
 * userName and drop any user that has a blocked_users row under the same owner. The writers insert
 * and update these rows and the insta_users metadata. The reset methods zero flags or counters for
 * one owner at a time, so list results stay partial until a refresh writes the values back.
 */
package com.pritador.instalib.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pritador.instalib.database.models.BlockedUserModel
import com.pritador.instalib.database.models.EngagedUserBookmarkedModel
import com.pritador.instalib.database.models.EngagedUserBookmarkedWithMetadataModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.EngagedUserWithMetadataModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.database.models.NextUserStepModel

/**
 * Room generates the implementation at build time. No method is suspend or returns an observable
 * type, so each call runs on the calling thread and blocks it. Room refuses such queries on the
 * main thread because the builder in InstaLibDatabase does not allow them.
 */
@Dao
interface EngagedUserDao {

    /**
     * Uses the default ABORT conflict strategy, so a row clashing with an existing key throws
     * instead of replacing it. Returns the SQLite rowId of the new row.
     */
    @Insert
    fun insertEngagedUser(engagedUser: EngagedUserModel): Long

    /**
     * Same ABORT behavior as insertEngagedUser, applied to a bookmark row; returns the new rowId.
     */
    @Insert
    fun insertBookmarkedUser(bookmarkedUser: EngagedUserBookmarkedModel): Long

    /**
     * Matches the stored row by the entity's primary key and rewrites every column. If no row has
     * that key, nothing changes and no error is raised.
     */
    @Update
    fun updateEngagedUser(engagedUser: EngagedUserModel)

    /**
     * Room runs the whole list in one transaction; rows without a matching key are skipped
     * silently.
     */
    @Update
    fun updateEngagedUsers(engagedUsers: List<EngagedUserModel>)

    /**
     * All rows go in one transaction with ABORT, so a single key conflict rolls back the entire
     * list, not just the clashing row.
     */
    @Insert
    fun insertEngagedUsers(engagedUsers: List<EngagedUserModel>)

    /**
     * Returns null when no row matches. A null argument also yields null, because SQL comparisons
     * with NULL are never true.
     */
    @Query("select * from engaged_users where ownerUserId = :ownerUserId and userId = :userId")
    fun getEngagedUser(ownerUserId: Long?, userId: Long?): EngagedUserModel?

    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and f_r = 1 and i_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  order by ins.userName asc")
    fun getFollowersYouFollow(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Filters on i_r = 1 alone, so f_r can hold either value; getFollowingsNotFollowYou narrows
     * this with f_r = 0.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and i_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  order by ins.userName asc")
    fun getFollowings(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Followed by the owner (i_r = 1) but not following back (f_r = 0).
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and i_r = 1 and f_r = 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  order by ins.userName asc")
    fun getFollowingsNotFollowYou(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Filters on f_r = 1 alone, whatever i_r holds.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and f_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  order by ins.userName asc")
    fun getFollowers(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Keeps rows where both i_r and f_r are 0, which are users still stored under the owner with
     * neither flag set. Right after resetRelations, this returns every non-blocked user of that
     * owner that has an insta_users row.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and i_r = 0 and f_r = 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  order by ins.userName asc")
    fun getYouLikeButNotFollowUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Requires f_r = 1 and i_r = 0. A row with both set to 1 appears in getFollowersYouFollow
     * instead.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and f_r = 1 and i_r = 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  order by ins.userName asc")
    fun getFollowersYouNotFollow(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Both i_r and f_r must be 1.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and i_r = 1 and f_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  order by ins.userName asc")
    fun getYourBesties(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Requires ils_r = 1 and f_r = 0. Because resetLiked zeroes ils_r, this list is empty for the
     * owner until ils_r is set again.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and f_r = 0 and ils_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)  order by ins.userName asc")
    fun getYouMostLikedUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    @Query("select distinct * from insta_users as ins where ins.userId in (SELECT distinct(ml.userId) as userId FROM media_likers as ml inner join medias as m on m.media_id = ml.mediaId where m.ownerUserId = :ownerUserId and ml.userId not in(select distinct(md.userId) as userId FROM medias as m inner join media_likers as md on md.mediaId=m.media_id where m.ownerUserId = :ownerUserId)) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = ins.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = ins.userId)  order by ins.userName asc")
    fun getLikeOrCommentButNoFollowUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Reads insta_users directly rather than engaged_users. It keeps users who have a media_likers
     * row on one of the owner's medias and no media_commenters row on any of them. Example: a user
     * who liked two posts and never commented is returned once, and drops out after a single
     * comment.
     */
    @Query("select distinct * from insta_users as ins where ins.userId in (SELECT distinct(ml.userId) as userId FROM media_likers as ml inner join medias as m on m.media_id = ml.mediaId where m.ownerUserId = :ownerUserId and ml.userId not in(select distinct(md.userId) FROM medias as m inner join media_commenters as md on md.mediaId=m.media_id where m.ownerUserId = :ownerUserId)) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = ins.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = ins.userId) order by ins.userName asc")
    fun getNoLikeOrCommentUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Returns at most 5 rows, highest savedCount first. Users whose savedCount is 0 are never
     * included.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and savedCount > 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) order by savedCount desc limit 5")
    fun getMostEngagedTop5UsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Only users with savedCount > 0 qualify, however many comments they left. The remaining rows
     * are sorted by mediaCommentedCount, highest first, with no row limit.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and savedCount > 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) order by mediaCommentedCount desc")
    fun getMostCommentUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Applies the same savedCount > 0 filter as the other counter rankings and sorts by
     * mediaLikedCount, highest first.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and savedCount > 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) order by mediaLikedCount desc")
    fun getMostLikeUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Filters on savedCount > 0 and sorts by mediaCommentedCount descending, with no limit.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and savedCount > 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) order by mediaCommentedCount desc")
    fun getMostEngagedUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Sorts by mediaCommentedCount ascending, so among users with savedCount > 0 the one with the
     * fewest comments comes first. Users at savedCount 0 are never listed.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and savedCount > 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) order by mediaCommentedCount asc")
    fun getLeastEngagedUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Adds f_r = 1 to the savedCount > 0 filter before sorting by mediaCommentedCount ascending.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and savedCount > 0 and f_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) order by mediaCommentedCount asc")
    fun getLeastCommentUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Adds i_r = 1 to the savedCount > 0 filter and sorts by mediaLikedCount ascending.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and savedCount > 0 and i_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) order by mediaLikedCount asc")
    fun getLeastLikeUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Selects rows whose blockMeCheckResult is exactly 0; a null value would not match. Users
     * already in the owner's blocked_users are still left out.
     */
    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and blockMeCheckResult = 0 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId) order by ins.userName asc")
    fun getBlockMeUsers(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Takes no owner. It scans engaged_users rows of every owner with i_r = 0 and f_r = 1, drops a
     * user blocked under any owner, and returns only the insta_users columns.
     */
    @Query("select ins.* from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where i_r = 0 and f_r = 1 and not exists(select * from blocked_users as b where b.userId = eh.userId) order by ins.userName asc")
    fun getClosedAccounts(): List<InstaUserMetadataModel>

    /**
     * Reads engaged_users alone with no insta_users join. Unlike getFollowings, it still returns
     * ids of users that lack a metadata row.
     */
    @Query("select userId from engaged_users as eh where eh.ownerUserId = :ownerUserId and i_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)")
    fun getFollowingsIds(ownerUserId: Long?): List<Long>

    /**
     * Same shape as getFollowingsIds, but keyed on f_r = 1.
     */
    @Query("select userId from engaged_users as eh where eh.ownerUserId = :ownerUserId and f_r = 1 and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = eh.userId)")
    fun getFollowersIds(ownerUserId: Long?): List<Long>

    /**
     * Takes users from the owner's next_user_steps rows whose bookmarkId is null, joined to
     * insta_users. It applies no blocked_users filter and no ordering.
     */
    @Query("select * from insta_users as ins inner join next_user_steps as n on n.userId=ins.userId where n.ownerUserId=:ownerUserId and n.bookmarkId IS NULL")
    fun getLostUsers(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Uses the same next_user_steps rows as getLostUsers, with users blocked by the owner removed;
     * the result order is unspecified.
     */
    @Query("select * from insta_users as ins inner join next_user_steps as n on n.userId=ins.userId where n.ownerUserId=:ownerUserId and n.bookmarkId IS NULL and not exists(select * from blocked_users as b where b.ownerUserId = :ownerUserId and b.userId = ins.userId)")
    fun getGainedUsers(ownerUserId: Long?): List<EngagedUserWithMetadataModel>

    /**
     * Matches by the InstaUserMetadataModel primary key and overwrites all its columns; a missing
     * row is skipped without error.
     */
    @Update
    fun updateUser(user: InstaUserMetadataModel)

    /**
     * Runs in one transaction; users without a stored row are ignored.
     */
    @Update
    fun updateUsers(users: List<InstaUserMetadataModel>)

    /**
     * Returns null for an unknown or null userId.
     */
    @Query("select * from insta_users where userId=:userId")
    fun getUserMetadata(userId: Long?): InstaUserMetadataModel?

    @Insert
    fun inserUsers(users: List<InstaUserMetadataModel>)

    /**
     * Touches only profilePhotoUrl and leaves the rest of the metadata as it is. An unknown userId
     * updates zero rows.
     */
    @Query("Update insta_users set profilePhotoUrl=:profilePhotoUrl where userId=:userId")
    fun updateUserProfilePhoto(userId: Long?, profilePhotoUrl: String?)

    /**
     * Groups the owner's media_deleted_comments rows with checkResult = 0 by userId and keeps
     * users with at least two of them. Example: a user with three such rows is returned, while a
     * user with a single row is not.
     */
    @Query("select * from insta_users as ins inner join media_deleted_comments as dc on ins.userId=dc.userId where dc.ownerUserId=:ownerUserId and dc.checkResult=0 group by dc.userId having count(*)>=2")
    fun getTagYouUsersWithMetadata(ownerUserId: Long?): List<EngagedUserWithMetadataModel?>?

    @Insert
    fun inserUser(user: InstaUserMetadataModel): Long

    /**
     * Deletes from engaged_users, not from the bookmark table, every row of the owner that carries
     * that bookmarkId. A null bookmarkId matches nothing.
     */
    @Query("DELETE from engaged_users where ownerUserId=:ownerId and bookmarkId=:bookmarkId")
    fun deleteBookmark(ownerId: Long?, bookmarkId: Long?)

    @Query("select * from insta_users as ins inner join engaged_users_bookmarked as eb on eb.userId=ins.userId where eb.ownerUserId=:ownerUserId and eb.isFav=1 order by eb.insertDate desc")
    fun getFavUsers(ownerUserId: Long?): List<EngagedUserBookmarkedWithMetadataModel?>?

    @Query("select * from engaged_users as eh inner join insta_users as ins on ins.userId = eh.userId where eh.ownerUserId = :ownerUserId and eh.userId = :userId")
    fun getEngagedUserWithMetadata(ownerUserId: Long?, userId: Long?): EngagedUserWithMetadataModel?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertBlockedUser(blockedUser: BlockedUserModel)

    /**
     * Uses the default ABORT conflict strategy, so a duplicate key throws.
     */
    @Insert
    fun insertUserStep(step: NextUserStepModel)

    /**
     * Removes all of the owner's block rows at once. Every query that filters on blocked_users
     * then includes those users again until new rows arrive through insertBlockedUser, which
     * ignores duplicates.
     */
    @Query("delete from blocked_users where ownerUserId = :ownerUserId")
    fun deleteBlockedUsers(ownerUserId: Long?)

    /**
     * Zeroes i_r and f_r on every row of the owner. Until they are set again, the follower and
     * following lists come back empty and getYouLikeButNotFollowUsersWithMetadata returns
     * everyone.
     */
    @Query("update engaged_users set i_r = 0, f_r = 0 where ownerUserId = :ownerUserId")
    fun resetRelations(ownerUserId: Long?)

    /**
     * Zeroes ils_r for the owner, which empties getYouMostLikedUsersWithMetadata until the column
     * is set again.
     */
    @Query("update engaged_users set ils_r = 0 where ownerUserId = :ownerUserId")
    fun resetLiked(ownerUserId: Long?)

    /**
     * Zeroes all three counters for the owner. The ranking queries require savedCount > 0, so they
     * return nothing until savedCount is rebuilt.
     */
    @Query("update engaged_users set mediaLikedCount = 0, mediaCommentedCount = 0, savedCount = 0 where ownerUserId = :ownerUserId")
    fun resetMediaCounts(ownerUserId: Long?)

    /**
     * Removes the owner's bookmark row for that user from engaged_users_bookmarked only; the
     * engaged_users row stays.
     */
    @Query("delete from engaged_users_bookmarked where ownerUserId = :ownerUserId and userId = :userId")
    fun deleteFavUser(ownerUserId: Long?, userId: Long?)
}
