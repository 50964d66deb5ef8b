/*
 * Stores stories and their viewers and answers view-count rankings per owner. Stories split on
 * isHighlighted into active and archived lists, and viewer counts are built by grouping
 * story_viewers rows per user. getStoryViewers narrows a story's viewers through
 * users_who_see_my_story_more_than_two_times.
 */
package com.pritador.instalib.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.database.models.StoryViewerModel
import com.pritador.instalib.database.models.StoryViewerWithMetadataModel
import com.pritador.instalib.database.models.UserStoryViewCountModel

/**
 * Room generates the implementation, and every method blocks its calling thread.
 */
@Dao
interface StoryDao {
    /**
     * Inserts the list in one transaction with the default ABORT strategy, so a duplicate story
     * key aborts the whole batch.
     */
    @Insert
    fun insertStories(stories: List<StoryModel>)

    /**
     * Returns stories with isHighlighted = 0, while getArchivedStories takes the rows with 1. A
     * null value would match neither.
     */
    @Query("select * from story where ownerUserId=:ownerUserId and isHighlighted=0")
    fun getActiveStories(ownerUserId: Long?): List<StoryModel?>?

    @Query("select * from story where ownerUserId=:ownerUserId and isHighlighted=1")
    fun getArchivedStories(ownerUserId: Long?): List<StoryModel?>?

    @Insert
    fun insertAllViewers(viewers: List<StoryViewerModel>)

    /**
     * Matches by StoryModel's primary key; an unknown key changes nothing.
     */
    @Update
    fun updateStory(story: StoryModel)

    /**
     * Returns only viewers who also appear in the story owner's users_who_see_my_story_more_than_two_times
     * rows. Blocks are checked against that owner.
     */
    @Query("select * from story_viewers sv inner join users_who_see_my_story_more_than_two_times ws on ws.userId=sv.userId and ws.ownerUserId=sv.ownerUserId where sv.storyId=:storyId and not exists(select * from blocked_users as b where b.ownerUserId=ws.ownerUserId and b.userId=ws.userId)")
    fun getStoryViewers(storyId: String): List<StoryViewerWithMetadataModel?>?

    @Query("UPDATE story Set isDefault=0")
    fun updateAllDefaultToFalse()

    /**
     * Looks up by story_pk alone with no owner filter, and returns null when the story is absent.
     */
    @Query("select * from story where story_pk=:storyId")
    fun getStoryById(storyId: String): StoryModel?


    @Query("SELECT ins.userName as userName,count(*) as countValue,ins.userId as userId,ins.profilePhotoUrl as profilePhotoUrl FROM story_viewers as sv inner join story as s on s.story_pk=sv.storyId inner join insta_users as ins on ins.userId=sv.userId where sv.ownerUserId = :ownerUserId group by ins.userId order by countValue asc limit 5")
    fun getFollowerLeastViewedCount(ownerUserId: Long?): List<UserStoryViewCountModel?>?

    @Query("SELECT sv.userId as userId,ins.userName as userName,ins.profilePhotoUrl as profilePhotoUrl,count(*) as countValue,f_r FROM story_viewers as sv inner join engaged_users eu on eu.userId=sv.userId inner join insta_users as ins on ins.userId=eu.userId where sv.ownerUserId = :ownerUserId and f_r=1 group by sv.userId order by countValue desc limit 10")
    fun getFollowerMostViewedCount(ownerUserId: Long?): List<UserStoryViewCountModel?>?

    @Query("SELECT sv.userId as userId,ins.userName as userName,ins.profilePhotoUrl as profilePhotoUrl,count(*) as countValue FROM story_viewers as sv inner join engaged_users eu on eu.userId=sv.userId inner join insta_users as ins on ins.userId=eu.userId where sv.ownerUserId = :ownerUserId and f_r=0 group by sv.userId order by countValue asc")
    fun getNotFolloweLeastViewedCount(ownerUserId: Long?): List<UserStoryViewCountModel?>?

    @Query("Select * from story where mediaCount=(SELECT MAX(mediaCount) FROM story where ownerUserId=:ownerUserId and isHighlighted=0) and ownerUserId=:ownerUserId")
    fun getMostViewedStories(ownerUserId: Long?): List<StoryModel?>?

    @Query("Select * from story where mediaCount=(SELECT Min(mediaCount) FROM story where ownerUserId=:ownerUserId and isHighlighted=0) and ownerUserId=:ownerUserId")
    fun getLeastViewedStories(ownerUserId: Long?): List<StoryModel?>?

    @Query("select userId from story_viewers where storyId = :storyId")
    fun getViewerIds(storyId: String): List<Long>
}
