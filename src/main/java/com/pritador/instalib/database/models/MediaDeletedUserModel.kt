package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user who took back a like from one of the owner's posts. MediaDeletedCommentModel is the same
 * row for a deleted comment.
 */
@Keep
@Entity(tableName = "media_deleted_likes")
open class MediaDeletedUserModel {
    /**
     * 0 lets Room generate the id. Each of the two tables numbers its rows separately.
     */
    @PrimaryKey(autoGenerate = true)
    var deletedId: Long = 0
    var ownerUserId: Long? = null
    var userId: Long? = null
    var mediaId: String? = null
    var userName: String? = null
    var profilePictureUrl: String? = null
    /**
     * 0 until the deletion has been looked at.
     */
    var checkResult: Int = 0
}

/**
 * Inherits every column of MediaDeletedUserModel and adds commentId, stored in a separate table.
 */
@Keep
@Entity(tableName = "media_deleted_comments")
class MediaDeletedCommentModel : MediaDeletedUserModel() {
    var commentId: Long? = null
}
