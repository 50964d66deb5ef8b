/*
 * Describes a media sticker on a story: its placement (x, y, z), size, rotation and sticker flags,
 * all nullable.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class StoryFeedMedia(
    var height: Double?,
    var is_fb_sticker: Int?,
    var is_hidden: Int?,
    var is_pinned: Int?,
    var is_sticker: Int?,
    var media_id: String?,
    var product_type: String?,
    var rotation: Int?,
    var width: Double?,
    var x: Double?,
    var y: Double?,
    var z: Double?
)
