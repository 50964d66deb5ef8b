/*
 * One page of a user's followers as UserShort entries, with next_max_id as the paging cursor.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserFollowersResponseModel(
    var users: List<UserShort>?,
    var big_list: Boolean?,
    var page_size: Int?,
    var next_max_id: String?,
    var status: String?
)
