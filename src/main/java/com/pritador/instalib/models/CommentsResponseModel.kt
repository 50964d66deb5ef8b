/*
 * One page of a post's comments, with the caption, the preview comments and the next_min_id and
 * next_max_id paging cursors.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class CommentsResponseModel(
    var comments: List<PreviewComment>?,
    var comment_count: Int?,
    var caption: PreviewComment?,
    var has_more_comments: Boolean?,
    var next_min_id: String?,
    var next_max_id: String?,
    var preview_comments: List<PreviewComment>?,
    var status: String?
)
