package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * One of the owner's stories. isHighlighted is 0 while active and 1 once archived; mediaCount
 * holds its viewer count; type is 1 for an image and 2 for a video.
 */
@Keep
@Entity(tableName = "story")
class StoryModel : Serializable {
    /**
     * Keyed by story_pk alone, with no owner, so a story id is stored only once across all
     * accounts.
     */
    @PrimaryKey
    @ColumnInfo(name = "story_pk")
    var storyId: String = ""
    var ownerUserId: Long? = null
    var userId: Long? = null
    var type: Int? = null
    var sourceUrl: String? = null
    var thumbnailUrl: String? = null
    var mediaCount: Int = 0
    var isHighlighted: Boolean = false
    var isDefault: Boolean = false
}
