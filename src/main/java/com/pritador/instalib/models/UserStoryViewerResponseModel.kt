/*
 * One page of a story's viewers, with viewer counts, screenshotter ids, the updated story item and
 * a paging cursor.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
data class UserStoryViewerResponseModel(
    var users: List<StoryViewerUserModel>?,
    var next_max_id: String?,
    var user_count: Int?,
    var total_viewer_count: Int?,
    var screenshotter_user_ids: List<Long>?,
    var updated_media: StoryItem?,
    var status: String?
)
