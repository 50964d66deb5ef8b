/*
 * Room entity for the owner's favourite users; each insert gets a fresh bookmarkId.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * A user the owner marked as favourite.
 */
@Keep
@Entity(tableName = "engaged_users_bookmarked")
class EngagedUserBookmarkedModel : Serializable {
    /**
     * 0 lets Room assign the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var bookmarkId: Long = 0
    var userId: Long? = null
    var ownerUserId: Long? = null
    var isFav: Boolean = true
    /**
     * Set in epoch milliseconds when the object is built.
     */
    var insertDate: Long = System.currentTimeMillis()
}
