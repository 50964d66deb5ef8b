package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user who liked one of the owner's posts.
 */
@Keep
@Entity(tableName = "media_likers")
class MediaLikerModel(var userId: Long?, var mediaId: String?, var ownerUserId: Long?) {
    /**
     * 0 lets Room assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var uid: Long = 0
}
