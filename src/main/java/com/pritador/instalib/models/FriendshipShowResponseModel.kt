/*
 * Friendship flags between the signed-in account and one user, Serializable so the answer can be
 * passed whole. Every flag is a nullable Boolean, so null must be handled apart from false.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FriendshipShowResponseModel(
    var following: Boolean?,
    var followed_by: Boolean?,
    var blocking: Boolean?,
    var muting: Boolean?,
    var outgoing_request: Boolean?,
    var incoming_request: Boolean?,
    var is_private: Boolean?,
    var is_bestie: Boolean?,
    var is_restricted: Boolean?,
    var is_blocking_reel: Boolean?,
    var is_muting_reel: Boolean?,
    var status: String?
) : Serializable
