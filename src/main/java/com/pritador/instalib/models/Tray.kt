/*
 * One user's entry in the stories tray: the reel owner, ranking positions, seen marker and story
 * items.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class Tray(
    var id: String?,
    var latest_reel_media: Long?,
    var expiring_at: Long?,
    var seen: Long?,
    var user: UserShort?,
    var ranked_position: Int?,
    var seen_ranked_position: Int?,
    var media_count: Int?,
    var items: List<StoryItem>?,
    var reel_type: String?,
    var muted: Boolean?
)
