/*
 * Holds one row per tagged user on a media, scoped by ownerUserId so that deleteTaggedUsers can
 * clear one owner's rows.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
class MediaTaggedUsersModel {
    var ownerUserId: Long = 0
    /**
     * A value of 0 lets Room assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var uid = 0
    var userId: Long = 0
    var mediaId: String = ""
}
