/*
 * Search results. Only users are typed; places and hashtags are List<Any> and keep no typed
 * fields.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserTopSearchResponseModel(
    var users: List<SearchUserEntry>?,
    var places: List<Any>?,
    var hashtags: List<Any>?,
    var has_more: Boolean?,
    var rank_token: String?,
    var status: String?
)

/**
 * position is the entry's rank in the users list.
 */
@Keep
data class SearchUserEntry(
    var position: Int?,
    var user: UserShort?
)
