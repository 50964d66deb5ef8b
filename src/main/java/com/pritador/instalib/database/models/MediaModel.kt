package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import java.io.Serializable

/**
 * One of the owner's posts with its counts: likeCount and commentCount as Instagram reports them,
 * mediaLikedCount and mediaCommentedCount as counted from the synced likers and commenters.
 */
@Keep
@Entity(tableName = "medias", primaryKeys = ["media_id", "ownerUserId"])
class MediaModel : Serializable {
    /**
     * The primary key is the pair (media_id, ownerUserId), so the same post can be stored once for
     * each owner account.
     */
    @ColumnInfo(name = "media_id")
    var mediaId: String = ""
    var ownerUserId: Long = 0
    var shortcode: String? = null
    var thumbnailUrl: String? = null
    var likeCount: Int? = 0
    var commentCount: Int? = 0
    var mediaLikedCount: Int = 0
    var mediaCommentedCount: Int = 0
    var interactionCount: Int = 0
    var viewCount: Int = 0
    /**
     * Archived posts are left out of every dashboard_details total.
     */
    var isArchived: Boolean = false
    var insertDate: Long = System.currentTimeMillis()
}
