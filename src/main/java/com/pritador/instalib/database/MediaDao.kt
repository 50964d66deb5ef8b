/*
 * Reads and writes the owner's media records together with per-media likers, commenters, deleted
 * likes and comments, and tagged users. The ranking queries filter medias by ownerUserId and order
 * by one stored counter such as mediaLikedCount, mediaCommentedCount, interactionCount or
 * viewCount. Their results reflect whatever values were last written, and only getMediaLikerCounts
 * and getMediaCommentersCounts aggregate the liker and commenter tables themselves. deleteAll,
 * deleteAllLikers and deleteAllCommnenters run without an owner filter and clear their table for
 * every owner.
 */
package com.pritador.instalib.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.pritador.instalib.database.models.MediaCommenterModel
import com.pritador.instalib.database.models.MediaDeletedCommentModel
import com.pritador.instalib.database.models.MediaDeletedUserModel
import com.pritador.instalib.database.models.MediaLikerModel
import com.pritador.instalib.database.models.MediaModel
import com.pritador.instalib.database.models.MediaTaggedUsersModel
import com.pritador.instalib.database.models.UserCounterModel

@Dao
interface MediaDao {
    /**
     * Inserts the list in one transaction with the default ABORT strategy, so one duplicate key
     * rolls back the whole batch.
     */
    @Insert
    fun insertMedias(mediaList: List<MediaModel>)

    @Update
    fun updateMedia(media: MediaModel)

    /**
     * Returns the new rowId; a key conflict throws.
     */
    @Insert
    fun insert(media: MediaModel): Long

    /**
     * Treats a null isArchived as not archived and lists the newest insertDate first.
     */
    @Query("select * from medias where ownerUserId=:ownerUserId and (isArchived=0 or isArchived is null) order by insertDate desc")
    fun getUserMedias(ownerUserId: Long?): List<MediaModel>

    /**
     * The maximum is taken over all of the owner's medias, archived ones included, and archived
     * rows are removed after the comparison. Every media tied at the top is returned.
     */
    @Query("select * from medias where ownerUserId = :ownerUserId and mediaLikedCount=(Select MAX(mediaLikedCount) FROM medias where ownerUserId = :ownerUserId) and (isArchived=0 or isArchived is null)")
    fun getMostLikedMedias(ownerUserId: Long?): List<MediaModel>

    /**
     * Same pattern as getMostLikedMedias, applied to mediaCommentedCount.
     */
    @Query("select * from medias where ownerUserId = :ownerUserId and mediaCommentedCount=(Select MAX(mediaCommentedCount) FROM medias where ownerUserId = :ownerUserId) and (isArchived=0 or isArchived is null)")
    fun getMostCommentedMedias(ownerUserId: Long?): List<MediaModel>

    /**
     * Medias with zero likes are excluded. Returns up to 10 rows, fewest likes first.
     */
    @Query("SELECT * FROM medias where ownerUserId = :ownerUserId and mediaLikedCount> 0 order by mediaLikedCount asc limit 10")
    fun getLeastLikedMedias(ownerUserId: Long?): List<MediaModel>

    /**
     * Returns up to 5 medias with interactionCount > 0, highest first.
     */
    @Query("SELECT * FROM medias where ownerUserId = :ownerUserId and interactionCount> 0 order by interactionCount desc limit 5")
    fun getTop5PopuplarMedias(ownerUserId: Long?): List<MediaModel>

    @Query("SELECT * FROM medias where ownerUserId = :ownerUserId and mediaCommentedCount> 0 order by mediaCommentedCount desc limit 10")
    fun getTop10CommentMedias(ownerUserId: Long?): List<MediaModel>

    /**
     * Returns up to 10 medias with interactionCount > 0, lowest first.
     */
    @Query("SELECT * FROM medias where ownerUserId = :ownerUserId and interactionCount> 0 order by interactionCount asc limit 10")
    fun getLeastPopularMedias(ownerUserId: Long?): List<MediaModel>

    /**
     * Filters on mediaLikedCount > 0 but ranks by interactionCount, so a media with interactions
     * but no likes is left out.
     */
    @Query("SELECT * FROM medias where ownerUserId = :ownerUserId and mediaLikedCount> 0 order by interactionCount desc limit 10")
    fun getMostPopularMedias(ownerUserId: Long?): List<MediaModel>

    /**
     * Zero counts are not excluded here and archived medias are not filtered out. Every media tied
     * at the minimum is returned.
     */
    @Query("SELECT * FROM medias where ownerUserId = :ownerUserId and mediaCommentedCount=(Select Min(mediaCommentedCount) FROM medias where ownerUserId = :ownerUserId)")
    fun getLeastCommentedMedias(ownerUserId: Long?): List<MediaModel>

    /**
     * Medias with viewCount 0 are skipped; returns up to 10, most views first.
     */
    @Query("SELECT * FROM medias where ownerUserId = :ownerUserId and viewCount> 0 order by viewCount desc limit 10")
    fun getMostViewedMedias(ownerUserId: Long?): List<MediaModel>

    @Query("SELECT * FROM medias where ownerUserId = :ownerUserId and viewCount> 0 order by viewCount asc limit 10")
    fun getLeastViewedMedias(ownerUserId: Long?): List<MediaModel>

    @Insert
    fun insert(liker: MediaLikerModel): Long

    @Insert
    fun insert(commenter: MediaCommenterModel): Long

    /**
     * If several rows match, Room returns the first one the cursor yields.
     */
    @Query("select * from media_likers where userId=:userId and ownerUserId=:ownerUserId")
    fun getLikerUser(ownerUserId: Long?, userId: Long?): MediaLikerModel?

    @Query("select * from media_deleted_comments  where ownerUserId=:ownerUserId")
    fun getUsersDeleteComment(ownerUserId: Long?): List<MediaDeletedUserModel?>?

    @Query("select * from medias where media_id=:mediaId and ownerUserId=:ownerUserId")
    fun getUserMedia(ownerUserId: Long?, mediaId: String?): MediaModel?

    @Update
    fun updateMediaLiker(updatedLiker: MediaLikerModel)

    @Update
    fun updateMediaCommenter(updatedCommeneter: MediaCommenterModel)

    /**
     * Has no owner filter, so it clears likers for every owner.
     */
    @Query("delete from media_likers")
    fun deleteAllLikers()

    /**
     * Has no owner filter, so it clears commenters for every owner.
     */
    @Query("delete from media_commenters")
    fun deleteAllCommnenters()

    /**
     * Counts join rows per liker across the owner's medias only. Example: a user who liked three
     * of the owner's posts and one post of another owner gets count 3. Results are sorted highest
     * count first.
     */
    @Query("SELECT ml.userId,count(*) as count FROM medias as m inner join media_likers ml on m.media_id=ml.mediaId where m.ownerUserId=:ownerUserId group by ml.userId order by count desc")
    fun getMediaLikerCounts(ownerUserId: Long?): List<UserCounterModel?>?

    @Query("SELECT mc.userId,count(*) as count FROM medias as m inner join media_commenters mc on m.media_id=mc.mediaId where m.ownerUserId=:ownerUserId group by mc.userId order by count desc")
    fun getMediaCommentersCounts(ownerUserId: Long?): List<UserCounterModel?>?

    @Query("select * from media_commenters where mediaId=:mediaId and dontLookComment=0 and ownerUserId=:ownerUserId")
    fun getCommentersUsers(mediaId: String, ownerUserId: Long?): List<MediaCommenterModel?>?

    @Query("select userId from media_likers where mediaId=:mediaId and ownerUserId=:ownerUserId")
    fun getLikersUserIds(mediaId: String, ownerUserId: Long?): List<Long?>?

    @Query("select * from media_deleted_likes  where ownerUserId=:ownerUserId")
    fun getUsersDeleteLike(ownerUserId: Long?): List<MediaDeletedUserModel?>?

    @Query("select * from media_likers where mediaId=:mediaId and ownerUserId=:ownerUserId")
    fun getLikerUserByMediaId(mediaId: String?, ownerUserId: Long?): MediaLikerModel?

    @Query("select * from media_commenters where commentId=:commentId and ownerUserId=:ownerUserId")
    fun getCommenterUserByCommentId(commentId: Long?, ownerUserId: Long?): MediaCommenterModel?

    @Query("select * from media_commenters where userId=:userId and ownerUserId=:ownerUserId")
    fun getCommenterUser(ownerUserId: Long?, userId: Long?): MediaCommenterModel?

    @Query("delete from medias")
    fun deleteAll()


    /**
     * Uses the default ABORT conflict strategy.
     */
    @Insert
    fun insertDeletedComment(deletedComment: MediaDeletedCommentModel)

    @Insert
    fun insertDeletedLike(deletedLike: MediaDeletedUserModel)

    /**
     * All three values must match, and a null argument deletes nothing.
     */
    @Query("delete from media_likers where mediaId = :mediaId and userId = :userId and ownerUserId = :ownerUserId")
    fun deleteLiker(mediaId: String?, userId: Long?, ownerUserId: Long?)

    /**
     * Matches on commentId and owner only, so a null commentId deletes nothing.
     */
    @Query("delete from media_commenters where commentId = :commentId and ownerUserId = :ownerUserId")
    fun deleteCommenter(commentId: Long?, ownerUserId: Long?)

    /**
     * Inserts all rows in one transaction; a key conflict aborts the batch.
     */
    @Insert
    fun insertTaggedUsers(taggedUsers: List<MediaTaggedUsersModel>)

    /**
     * The entity declares no tableName, so Room names its table after the class,
     * MediaTaggedUsersModel.
     */
    @Query("delete from MediaTaggedUsersModel where ownerUserId = :ownerUserId")
    fun deleteTaggedUsers(ownerUserId: Long?)
}
