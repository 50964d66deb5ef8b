/*
 * Room entity keyed by userId, so each Instagram user has a single profile row, which the
 * owner-specific tables join on.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Profile data of an Instagram user, shared by every owner account.
 */
@Keep
@Entity(tableName = "insta_users")
class InstaUserMetadataModel : Serializable {
    @PrimaryKey
    var userId: Long? = null
    var userName: String? = null
    var fullName: String? = null
    /**
     * Stored in column profilePhotoUrl, so raw SQL must use that name.
     */
    @ColumnInfo(name = "profilePhotoUrl")
    var profilePictureUrl: String? = null
    var isPrivate: Boolean? = null
    var isVerified: Boolean? = null
}
