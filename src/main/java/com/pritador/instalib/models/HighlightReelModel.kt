/*
 * Serializable highlight reel summary: id, title and cropped cover image url.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class HighlightReelModel : Serializable {
    var id: String? = null
    var title: String? = null
    var croppedThumbnailUrl: String? = null
}
