package com.pritador.instalib.models

import androidx.annotation.Keep

/**
 * The answer to both friendships/create (follow) and friendships/destroy (unfollow).
 */
@Keep
data class UnfollowResponseModel(
    var status: String?,
    var friendship_status: FriendshipStatus?
)
