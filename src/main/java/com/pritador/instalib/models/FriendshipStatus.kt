/*
 * Friendship flags nested in other answers; like FriendshipShowResponseModel, without the reel
 * flags and status.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class FriendshipStatus(
    var following: Boolean?,
    var outgoing_request: Boolean?,
    var followed_by: Boolean?,
    var blocking: Boolean?,
    var muting: Boolean?,
    var incoming_request: Boolean?,
    var is_private: Boolean?,
    var is_bestie: Boolean?,
    var is_restricted: Boolean?
)
