package com.pritador.instalib.models.queryhashmodels

import androidx.annotation.Keep

@Keep
data class MediaCommentsQueryHashResponseModel(
    var data: MediaCommentsData?
)

@Keep
data class MediaCommentsData(
    var shortcode_media: MediaCommentsShortcodeMedia?
)

@Keep
data class MediaCommentsShortcodeMedia(
    var edge_media_to_comment: CommentEdgeList?,
    var edge_media_to_parent_comment: CommentEdgeList?
)
