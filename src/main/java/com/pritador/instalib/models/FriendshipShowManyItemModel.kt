/*
 * One entry of a many-user friendship lookup, pairing a user id with its FriendshipStatus.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
class FriendshipShowManyItemModel {
    var id: Long? = null
    var friendship: FriendshipStatus? = null
}
