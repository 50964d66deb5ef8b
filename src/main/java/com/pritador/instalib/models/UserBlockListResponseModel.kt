/*
 * One page of the accounts the signed-in user blocks.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserBlockListResponseModel(
    var blocked_list: List<BlockedUser>?,
    var page_size: Int?,
    var next_max_id: String?,
    var status: String?
)

/**
 * user_id is the Long value that BlockedUserModel keeps as userId.
 */
@Keep
data class BlockedUser(
    var user_id: Long?,
    var username: String?,
    var full_name: String?,
    var profile_pic_url: String?,
    var block_at: Long?
)
