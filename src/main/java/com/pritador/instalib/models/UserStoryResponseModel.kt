/*
 * One user's active stories: the reel owner, the expiry and seen timestamps, and the story items.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserStoryResponseModel(
    var id: String?,
    var latest_reel_media: Long?,
    var expiring_at: Long?,
    var seen: Long?,
    var user: UserShort?,
    var items: List<StoryItem>?,
    var media_count: Int?,
    var status: String?
)
