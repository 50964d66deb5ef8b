package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity

/**
 * A user the owner account has blocked. Every list leaves these users out.
 */
@Keep
@Entity(tableName = "blocked_users", primaryKeys = ["ownerUserId", "userId"])
class BlockedUserModel(var ownerUserId: Long, var userId: Long)
