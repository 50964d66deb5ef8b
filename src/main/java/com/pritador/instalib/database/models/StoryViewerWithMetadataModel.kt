package com.pritador.instalib.database.models

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room result holder: a story viewer with the viewer's profile and, when synced, engagement row.
 */
@Keep
data class StoryViewerWithMetadataModel(
    @Embedded var storyViewerModel: StoryViewerModel,
    @Relation(parentColumn = "userId", entityColumn = "userId")
    var userMetadataModel: InstaUserMetadataModel,
    @Relation(parentColumn = "userId", entityColumn = "userId")
    var engagedUserModel: EngagedUserModel?
)
