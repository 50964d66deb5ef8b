/*
 * Feeds a profile tab with the user's current stories. loadPage ignores the cursor, asks
 * getUserStories, turns each reel item into a FeedNodeModel and passes them on with a null next
 * cursor, the same null TimelineFragment passes when no page follows.
 */
package com.zendeto.profileanalyzer.view.fragments

import androidx.core.os.bundleOf
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.models.FeedNodeModel

/** The user's live stories (one page). */
class StoryFragment : ProfileTabFragment() {
    override fun loadPage(cursor: String?, onPage: (List<FeedNodeModel>, String?) -> Unit) {
        viewModel.getUserStories(user?.userId).observe(viewLifecycleOwner) { reel ->
            onPage(reel?.items.orEmpty().map { item ->
                FeedNodeModel().apply {
                    id = item.id
                    isVideo = item.media_type == 2
                    // Follows isVideo, so media_type 2 gives GraphVideo and any other type gives
                    // GraphImage.
                    __typename = if (isVideo == true) "GraphVideo" else "GraphImage"
                    thumbnailUrl = item.image_versions2?.candidates?.firstOrNull()?.url
                    // Without a video url, the source is the thumbnail, which is the first image
                    // candidate.
                    sourceUrl = item.video_versions?.firstOrNull()?.url ?: thumbnailUrl
                    timestamp = item.taken_at
                }
            }, null)
        }
    }

    companion object {
        fun newInstance(user: InstaUserMetadataModel?) = StoryFragment().apply { arguments = bundleOf("user" to user) }
    }
}
