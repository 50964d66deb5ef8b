/*
 * Gson models for a GraphQL page of posts: a total count, page_info with the next cursor, and
 * edges that each wrap one post node. Every field is nullable, so a key missing from the JSON
 * reads as null.
 */
package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep
import com.pritador.instalib.models.Owner
import com.pritador.instalib.models.PageInfo

@Keep
data class MediaEdgeList(
    var count: Int?,
    var page_info: PageInfo?,
    var edges: List<MediaEdge>?
)

@Keep
data class MediaEdge(
    var node: MediaNode?
)

/**
 * Property names are the JSON keys themselves, so renaming one breaks the mapping.
 */
@Keep
data class MediaNode(
    var id: String?,
    var __typename: String?,
    var shortcode: String?,
    var display_url: String?,
    var thumbnail_src: String?,
    var is_video: Boolean?,
    var video_view_count: Int?,
    var taken_at_timestamp: Long?,
    var edge_media_preview_like: EdgeCount?,
    var edge_media_to_comment: EdgeCount?,
    var edge_media_to_caption: CaptionEdgeList?,
    var owner: Owner?,
    var dimensions: Dimensions?
)
