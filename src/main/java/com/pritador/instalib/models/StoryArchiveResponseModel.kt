/*
 * One page of the story archive, with more_available and max_id for fetching further pages.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class StoryArchiveResponseModel(
    var items: List<ArchiveDayItem>?,
    var num_results: Int?,
    var more_available: Boolean?,
    var max_id: String?,
    var status: String?
)

/**
 * One archive entry with its own media_count and latest_reel_media timestamp.
 */
@Keep
data class ArchiveDayItem(
    var id: String?,
    var timestamp: Long?,
    var media_count: Int?,
    var reel_type: String?,
    var latest_reel_media: Long?
)
