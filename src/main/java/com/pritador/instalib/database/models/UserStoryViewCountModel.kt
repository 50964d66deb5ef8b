package com.pritador.instalib.database.models

import androidx.annotation.Keep

/**
 * How many of the owner's stories a user viewed.
 */
@Keep
data class UserStoryViewCountModel(
    var userId: Long?,
    var userName: String?,
    var profilePhotoUrl: String?,
    var countValue: Int
)
