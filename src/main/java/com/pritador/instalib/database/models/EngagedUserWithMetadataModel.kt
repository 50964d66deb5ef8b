package com.pritador.instalib.database.models

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Room result holder pairing user metadata with its engaged-user row.
 */
@Keep
data class EngagedUserWithMetadataModel(
        var userMetadataModel: InstaUserMetadataModel,
        var engagedUserModel: EngagedUserModel) : Serializable {
}
