package com.pritador.instalib.models

import androidx.annotation.Keep

/**
 * One story of a highlight reel (the name's spelling is the one the callers use).
 */
@Keep
class HightlightItemModel {
    var id: String? = null
    var __typename: String? = null
    var thumbnailUrl: String? = null
    var sourceUrl: String? = null
    /**
     * Nullable, so a null value is neither video nor image. Test it with == true.
     */
    var isVideo: Boolean? = null
    var timestamp: Long? = null
}
