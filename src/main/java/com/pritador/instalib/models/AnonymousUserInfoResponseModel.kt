/*
 * Shape of the public profile response. graphql.user holds the profile, its counts come through
 * EdgeCount and its posts through MediaEdgeList.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep
import com.pritador.instalib.models.queryhashmodels.EdgeCount
import com.pritador.instalib.models.queryhashmodels.MediaEdgeList

@Keep
data class AnonymousUserInfoResponseModel(
    var graphql: AnonymousGraphql?
)

@Keep
data class AnonymousGraphql(
    var user: AnonymousUser?
)

/**
 * id is a String here, unlike the Long pk of UserShort and the Long userId columns.
 */
@Keep
data class AnonymousUser(
    var id: String?,
    var username: String?,
    var full_name: String?,
    var is_private: Boolean?,
    var is_verified: Boolean?,
    var profile_pic_url: String?,
    var profile_pic_url_hd: String?,
    var edge_followed_by: EdgeCount?,
    var edge_follow: EdgeCount?,
    var edge_owner_to_timeline_media: MediaEdgeList?,
    var biography: String?
)
