package com.pritador.instalib.models

import androidx.annotation.Keep

/**
 * The GraphQL (query_hash) variant of the tagged-posts list.
 */
@Keep
data class UserTaggedFeedListResponseModelHash(
    var data: TaggedFeedData?
)

@Keep
data class TaggedFeedData(
    var user: TaggedFeedUser?
)

@Keep
data class TaggedFeedUser(
    var edge_user_to_photos_of_you: TaggedFeedEdgeList?
)

@Keep
data class TaggedFeedEdgeList(
    var count: Int?,
    var page_info: PageInfo?,
    var edges: List<TaggedFeedEdge>?
)

@Keep
data class TaggedFeedEdge(
    var node: TaggedFeedNode?
)

@Keep
data class TaggedFeedNode(
    var id: String?,
    var shortcode: String?,
    var owner: Owner?,
    var display_url: String?,
    var is_video: Boolean?,
    var __typename: String?
)
