package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserSavedFeedListResponseModel(
    var items: List<SavedFeedItem>?,
    var more_available: Boolean?,
    var next_max_id: String?,
    var num_results: Int?,
    var status: String?
)

@Keep
data class SavedFeedItem(
    var media: MediaItem?
)
