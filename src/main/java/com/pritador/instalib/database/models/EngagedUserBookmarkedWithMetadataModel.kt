/*
 * Combines a bookmark row with the user's metadata and engaged-user record. Room loads both by
 * matching the embedded userId, and engagedUserModel stays null when no such row exists.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation
import java.io.Serializable

@Keep
data class EngagedUserBookmarkedWithMetadataModel(
        @Relation(parentColumn = "userId", entityColumn = "userId")
        var userMetadataModel: InstaUserMetadataModel,
        @Relation(parentColumn = "userId", entityColumn = "userId")
        var engagedUserModel: EngagedUserModel?,
        @Embedded
        var engagedUserBookmarkedModel: EngagedUserBookmarkedModel) : Serializable {
}
