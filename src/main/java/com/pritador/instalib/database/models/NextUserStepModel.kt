package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A change in the owner's followers found by a sync: a follower gained or lost.
 */
@Keep
@Entity(tableName = "next_user_steps")
class NextUserStepModel(var ownerUserId: Long?, var userId: Long?, var gained: Boolean) {
    @PrimaryKey(autoGenerate = true)
    var stepId: Long = 0
    var bookmarkId: Long? = null
}
