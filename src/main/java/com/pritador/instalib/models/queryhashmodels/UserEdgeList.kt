/*
 * Gson models for a GraphQL page of users; pageGraph reads page_info's end_cursor and
 * has_next_page to ask for the next page, and turns each node into user metadata.
 */
package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep
import com.pritador.instalib.models.PageInfo

@Keep
data class UserEdgeList(
    var count: Int?,
    var page_info: PageInfo?,
    var edges: List<UserEdge>?
)

@Keep
data class UserEdge(
    var node: UserNode?
)

/**
 * id arrives as text; UserNode.metadata parses it to a Long.
 */
@Keep
data class UserNode(
    var id: String?,
    var username: String?,
    var full_name: String?,
    var profile_pic_url: String?,
    var is_private: Boolean?,
    var is_verified: Boolean?,
    var followed_by_viewer: Boolean?,
    var requested_by_viewer: Boolean?
)
