/*
 * One page of posts the account liked, with more_available and next_max_id for paging.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserLikedFeedsResponseModel(
    var items: List<MediaItem>?,
    var more_available: Boolean?,
    var next_max_id: String?,
    var num_results: Int?,
    var status: String?
)
