package com.pritador.instalib.models

import androidx.annotation.Keep

/**
 * The image_versions2 object of a media or story item.
 */
@Keep
data class ImageVersions(
    var candidates: List<ImageCandidate>?
)
