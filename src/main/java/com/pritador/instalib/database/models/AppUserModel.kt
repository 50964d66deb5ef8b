package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An account signed in to the SDK, with the session cookie that signs its requests. One of them
 * is the default (current) account.
 */
@Keep
@Entity
class AppUserModel {
    /**
     * A second insert with the same userId replaces this whole row, cookie included.
     */
    @PrimaryKey
    var userId: Long? = null
    var userName: String? = null
    var fullName: String? = null
    var profilePictureUrl: String? = null
    var cookie: String? = null
    /**
     * Nullable: a row holding null does not match isDefault = 1, so getDefault skips it.
     */
    var isDefault: Boolean? = false
}
