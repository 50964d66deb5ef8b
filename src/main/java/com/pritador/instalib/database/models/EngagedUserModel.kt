package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * How one user relates to the owner account: i_r (the owner follows the user), f_r (the user
 * follows the owner), ils_r (the owner liked the user's posts), and the interaction counts.
 * Every column may be missing from a query that lists users without their engagement, so every
 * field is nullable.
 */
@Keep
@Entity(tableName = "engaged_users", indices = [Index(value = ["ownerUserId", "userId"], unique = true)])
class EngagedUserModel : Serializable {
    /**
     * Null lets Room generate the id. The unique (ownerUserId, userId) index keeps one row per
     * owner and user.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var ownerUserId: Long? = null
    var userId: Long? = null
    /**
     * The column names differ from the property names. Raw SQL, such as dashboard_details, must
     * use i_r, f_r and ils_r.
     */
    @ColumnInfo(name = "i_r")
    var youFollowing: Boolean? = false
    @ColumnInfo(name = "f_r")
    var followsYou: Boolean? = false
    @ColumnInfo(name = "ils_r")
    var youLiked: Boolean? = false
    @ColumnInfo(name = "mediaLikedCount")
    var likedPostsCount: Int? = 0
    @ColumnInfo(name = "mediaCommentedCount")
    var commentedPostsCount: Int? = 0
    var savedCount: Int? = 0
    /**
     * 0 when the user was found blocking the owner, 1 when found not to, -1 while unchecked.
     */
    var blockMeCheckResult: Int? = -1
    var bookmarkId: Long? = null

    /**
     * Ignored by Room, so it is not a column. A null youFollowing counts as not following.
     */
    @get:Ignore
    val isYouFollowing: Boolean
        get() = youFollowing == true
}
