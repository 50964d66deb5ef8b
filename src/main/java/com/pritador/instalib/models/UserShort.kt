/*
 * Compact user record shared by most list answers; pk is the numeric user id.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserShort(
    var pk: Long?,
    var username: String?,
    var full_name: String?,
    var is_private: Boolean?,
    var is_verified: Boolean?,
    var profile_pic_url: String?,
    var profile_pic_id: String?
)
