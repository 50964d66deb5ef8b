/*
 * One page of a user's posts, with more_available and next_max_id for paging.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserMediasResponseModel(
    var items: List<MediaItem>?,
    var num_results: Int?,
    var more_available: Boolean?,
    var next_max_id: String?,
    var status: String?
)
