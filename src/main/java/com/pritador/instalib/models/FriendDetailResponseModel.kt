/*
 * Profile lookup answer: user holds the profile and its counts, and status is a plain string.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FriendDetailResponseModel(
    var user: FriendDetailUser?,
    var status: String?
)

/**
 * Serializable, so the whole profile can be passed along; hd_profile_pic_url_info carries the
 * larger picture with its size.
 */
@Keep
data class FriendDetailUser(
    var pk: Long?,
    var username: String?,
    var full_name: String?,
    var profile_pic_url: String?,
    var hd_profile_pic_url_info: ImageCandidate?,
    var is_private: Boolean?,
    var is_verified: Boolean?,
    var biography: String?,
    var external_url: String?,
    var media_count: Int?,
    var follower_count: Int?,
    var following_count: Int?
) : Serializable
