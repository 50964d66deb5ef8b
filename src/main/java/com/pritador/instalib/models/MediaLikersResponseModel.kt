/*
 * A post's likers as UserShort entries, with their user_count.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class MediaLikersResponseModel(
    var users: List<UserShort>?,
    var user_count: Int?,
    var status: String?
)
