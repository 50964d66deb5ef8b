package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.DatabaseView

/**
 * Users who viewed more than two of the owner's stories.
 */
@Keep
@DatabaseView(
    viewName = "users_who_see_my_story_more_than_two_times",
    value = "select ownerUserId, userId, count(*) as viewCount from story_viewers group by ownerUserId, userId having count(*) > 2"
)
/**
 * Counts story_viewers rows, one per story viewed. A user who viewed 3 stories gets a row with
 * viewCount 3, and one who viewed 2 gets no row.
 */
class StoryRepeatViewerView(var ownerUserId: Long, var userId: Long, var viewCount: Int)
