/*
 * One page of posts a user is tagged in, with total_count and paging fields.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserTaggedFeedListResponseModel(
    var items: List<MediaItem>?,
    var more_available: Boolean?,
    var next_max_id: String?,
    var num_results: Int?,
    var total_count: Int?,
    var status: String?
)
