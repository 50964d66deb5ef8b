/*
 * Signed-in account lookup: user holds the profile, including email, phone number and gender.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserResponseModel(
    var user: CurrentUserInfo?,
    var status: String?
)

/**
 * pk is a Long, the same type as AppUserModel.userId, and the name and picture fields match
 * AppUserModel's.
 */
@Keep
data class CurrentUserInfo(
    var pk: Long?,
    var username: String?,
    var full_name: String?,
    var profile_pic_url: String?,
    var profile_pic_id: String?,
    var is_private: Boolean?,
    var is_verified: Boolean?,
    var biography: String?,
    var external_url: String?,
    var email: String?,
    var phone_number: String?,
    var gender: Int?
)
