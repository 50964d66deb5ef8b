package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room result holder: a stalker candidate with the user's profile.
 */
@Keep
data class StalkerCandidateWithMetadataModel(
    @Embedded var stalkerCandidateEntityModel: StalkerCandidateEntityModel,
    @Relation(parentColumn = "userId", entityColumn = "userId")
    var userMetadataModel: InstaUserMetadataModel
)
