package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity

/**
 * One user who viewed one of the owner's stories.
 */
@Keep
@Entity(tableName = "story_viewers", primaryKeys = ["storyId", "userId", "ownerUserId"])
class StoryViewerModel(var storyId: String, var userId: Long, var ownerUserId: Long)
