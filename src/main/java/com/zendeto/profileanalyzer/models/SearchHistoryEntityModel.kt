package com.zendeto.profileanalyzer.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A search made by an account (ownerUserId).
 */
@Entity
class SearchHistoryEntityModel {
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0
    var ownerUserId: Long? = null
    var text: String? = null
    /**
     * Set when the object is constructed, in epoch milliseconds.
     */
    var timeStamp: Long = System.currentTimeMillis()
}
