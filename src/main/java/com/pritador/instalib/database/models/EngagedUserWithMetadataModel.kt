/*
 * Pairs an engaged-user row, read from the query's own columns, with the InstaUserMetadataModel
 * that Room loads separately by userId.
 */
package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation
import java.io.Serializable

@Keep
data class EngagedUserWithMetadataModel(
        @Relation(parentColumn = "userId", entityColumn = "userId")
        var userMetadataModel: InstaUserMetadataModel,
        @Embedded
        var engagedUserModel: EngagedUserModel) : Serializable {
}
