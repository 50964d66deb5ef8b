package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

@Keep
data class MediaDetailResponseModel(
    var data: MediaDetailData?
)

@Keep
data class MediaDetailData(
    var shortcode_media: ShortcodeMedia?
)

@Keep
data class ShortcodeMedia(
    var __typename: String?,
    var id: String?,
    var shortcode: String?,
    var is_video: Boolean?,
    var owner: GraphOwner?,
    var edge_media_to_caption: CaptionEdgeList?,
    var viewer_has_liked: Boolean?,
    var viewer_has_saved: Boolean?,
    var edge_media_preview_like: EdgeCount?,
    var edge_media_preview_comment: EdgeCount?,
    var video_url: String?,
    var display_url: String?,
    var dimensions: Dimensions?,
    var edge_sidecar_to_children: SidecarEdgeList?,
    var edge_media_to_parent_comment: CommentEdgeList?
)

@Keep
data class SidecarEdgeList(
    var edges: List<SidecarEdge>?
)

@Keep
data class SidecarEdge(
    var node: SidecarNode?
)

@Keep
data class SidecarNode(
    var __typename: String?,
    var id: String?,
    var is_video: Boolean?,
    var dimensions: Dimensions?,
    var video_url: String?,
    var display_url: String?,
    var display_resources: List<DisplayResource>?
)

@Keep
data class DisplayResource(
    var src: String?,
    var config_width: Int?,
    var config_height: Int?
)
