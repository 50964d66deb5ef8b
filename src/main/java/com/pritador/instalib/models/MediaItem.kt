/*
 * One post from a media list. pk is numeric and id is a string. carousel_media nests further
 * MediaItem entries, and caption reuses the comment shape.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class MediaItem(
    var pk: Long?,
    var id: String?,
    var code: String?,
    var taken_at: Long?,
    var media_type: Int?,
    var like_count: Int?,
    var comment_count: Int?,
    var view_count: Int?,
    var caption: PreviewComment?,
    var image_versions2: ImageVersions?,
    var video_versions: List<VideoVersion>?,
    var carousel_media: List<MediaItem>?,
    var user: UserShort?,
    var preview_comments: List<PreviewComment>?
)
