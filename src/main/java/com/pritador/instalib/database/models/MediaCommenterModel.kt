package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One comment on one of the owner's posts. dontLookComment marks a comment left out of the
 * deleted-comment check.
 */
@Keep
@Entity(tableName = "media_commenters")
class MediaCommenterModel(
    @PrimaryKey var commentId: Long?,
    var mediaId: String?,
    var userId: Long?,
    var ownerUserId: Long?
) {
    /**
     * Not a constructor parameter, so Room sets it after construction. A new comment starts
     * included in the check.
     */
    var dontLookComment: Boolean = false
}
