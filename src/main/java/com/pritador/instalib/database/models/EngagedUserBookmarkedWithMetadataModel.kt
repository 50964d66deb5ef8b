package com.pritador.instalib.database.models

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Room result holder with all three row types. The engaged-user part may be null when no matching
 * row exists.
 */
@Keep
data class EngagedUserBookmarkedWithMetadataModel(
        var userMetadataModel: InstaUserMetadataModel,
        var engagedUserModel: EngagedUserModel?,
        var engagedUserBookmarkedModel: EngagedUserBookmarkedModel) : Serializable {
}
