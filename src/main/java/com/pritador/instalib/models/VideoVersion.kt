/*
 * One video rendition: its url with type, width and height.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class VideoVersion(
    var type: Int?,
    var url: String?,
    var width: Int?,
    var height: Int?
)
