/*
 * Holds a stalker candidate for an owner, and the composite key allows only one row per userId and
 * ownerUserId pair.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Entity

@Keep
@Entity(primaryKeys = ["userId", "ownerUserId"])
class StalkerCandidateEntityModel(var userId: Long, var ownerUserId: Long) {
    var isSeen = false
    /**
     * Set from the clock in milliseconds when the object is constructed, not when it is inserted.
     */
    var insertDate = System.currentTimeMillis()
}
