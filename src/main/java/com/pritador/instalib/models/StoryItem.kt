/*
 * One story item with its image and video versions, its viewers and viewer counts, and its
 * story_hashtags and story_feed_media lists.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class StoryItem(
    var pk: Long?,
    var id: String?,
    var taken_at: Long?,
    var media_type: Int?,
    var image_versions2: ImageVersions?,
    var video_versions: List<VideoVersion>?,
    var viewer_count: Int?,
    var total_viewer_count: Int?,
    var viewers: List<UserShort>?,
    var story_hashtags: List<StoryHashtag>?,
    var story_feed_media: List<StoryFeedMedia>?
)
