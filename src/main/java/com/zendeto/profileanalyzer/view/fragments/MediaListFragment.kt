/*
 * Shows one media list, chosen by the menuType argument. LISTS maps each SortFilter to a
 * view-model query whose LiveData gives either the owner's posts as MediaModel or stories as
 * FeedNodeModel. Stories are wrapped in MediaModel tiles so one MediaAdapter can show both kinds.
 * A map from each tile back to its story lets a tap open the story itself. The helpers at the top
 * turn API story items, archive reels and saved StoryModel rows into FeedNodeModel.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pritador.instalib.database.models.MediaModel
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.models.FeedNodeModel
import com.pritador.instalib.models.StoryItem
import com.pritador.instalib.models.UserStoryResponseModel
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.adapters.MediaAdapter
import com.zendeto.profileanalyzer.options.SortFilter
import com.zendeto.profileanalyzer.options.SortFilter.*
import com.zendeto.profileanalyzer.viewmodel.MainViewModel

/**
 * The __typename is set to match isVideo, so both fields tell the same kind.
 */
private fun story(id: String?, video: Boolean, source: String?, thumbnail: String?) = FeedNodeModel().apply {
    this.id = id; __typename = if (video) "GraphStoryVideo" else "GraphStoryImage"; isVideo = video; sourceUrl = source; thumbnailUrl = thumbnail
}

private fun stories(items: List<StoryItem>?) = items.orEmpty().map {
    // The first image candidate gives the thumbnail, and for a picture the source too.
    val image = it.image_versions2?.candidates?.firstOrNull()?.url
    // media_type 2 marks a video. A video with no video_versions falls back to the image URL as
    // its source.
    story(it.id, it.media_type == 2, it.video_versions?.firstOrNull()?.url ?: image, image)
}

/**
 * Saved rows use the same code: type 2 is a video, anything else a picture.
 */
private fun saved(stories: List<StoryModel>?) = stories.orEmpty().map { story(it.storyId, it.type == 2, it.sourceUrl, it.thumbnailUrl) }

/** The archive's reels by day, as getStoryArchiveMedias answers them. */
private class ArchiveReels(val reels: Map<String, UserStoryResponseModel>?)

/**
 * One media list (argument "menuType": a SortFilter, one of LISTS) as a grid of thumbnails, a story's without
 * like and comment counts; a tap opens the post or story.
 */
class MediaListFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_media_list, container, false)

    override fun onFragmentReady() {
        val root = requireView()
        val kind = requireArguments().getSerializable("menuType") as SortFilter
        // The title's index is the kind's position in LISTS, so LISTS and R.array.media_lists must
        // keep the same order.
        root.findViewById<TextView>(R.id.txt_title).text = resources.getStringArray(R.array.media_lists)[LISTS.keys.indexOf(kind)]
        LISTS.getValue(kind)(viewModel).observe(viewLifecycleOwner) { items ->
            val stories = HashMap<MediaModel, FeedNodeModel>()
            val tiles = items.orEmpty().map {
                // A MediaModel stays as it is. Anything else is taken as a FeedNodeModel and
                // wrapped in a tile with null counts, so no like or comment numbers show.
                // stories[this] records the wrapped story under its tile.
                it as? MediaModel ?: MediaModel().apply { thumbnailUrl = (it as FeedNodeModel).thumbnailUrl; likeCount = null; commentCount = null; stories[this] = it }
            }
            // A post tile has no entry in stories, so only its shortcode is passed. A story tile
            // also passes the story it wraps.
            root.findViewById<RecyclerView>(R.id.list_media).adapter = MediaAdapter(tiles) { openPost(it?.shortcode, stories[it]) }
        }
    }

    /**
     * linkedMapOf keeps the keys in insertion order, which both the title lookup here and
     * DashboardFragment's entries depend on.
     */
    companion object {
        /** The media lists, in the order of their titles (R.array.media_lists): the owner's posts (MediaModel) or stories (FeedNodeModel). */
        val LISTS: Map<SortFilter, MainViewModel.() -> LiveData<out List<Any>?>> = linkedMapOf(
            MOST_LIKE to { getMostLikedMedias() },
            LEAST_LIKE to { getLeastLikedMedias() },
            MOST_COMMENT to { getMostCommentedMedias() },
            LEAST_COMMENT to { getLeastCommentedMedias() },
            MOST_LIKE_AND_COMMENT to { getMostPopularMedias() },
            LEAST_LIKE_AND_COMMENT to { getLeastPopularMedias() },
            MOST_VIEWED to { getMostViewedMedias() },
            LEAST_VIEWED to { getLeastViewedMedias() },
            STORIES to { Transformations.map(getOwnUserStories()) { stories(it?.items) } },
            STORY_ARCHIVE to {
                // Each new archive answer starts a new getStoryArchiveMedias query with the
                // archive's item ids, dropping null ids. The answer is turned into a JSON tree and
                // read as ArchiveReels, so only its reels map is used. Every day's stories are
                // then flattened into one list, in the map's order.
                Transformations.switchMap(getStoryArchive()) { archive ->
                    Transformations.map(getStoryArchiveMedias(archive?.items.orEmpty().mapNotNullTo(ArrayList()) { it.id })) { answer ->
                        Gson().run { fromJson(toJsonTree(answer), ArchiveReels::class.java) }?.reels.orEmpty().values.flatMap { stories(it.items) }
                    }
                }
            },
            ACTIVE_STORIES to { Transformations.map(getUserActiveStories(), ::saved) },
            ARCHIVED_STORIES to { Transformations.map(getArchivedStories(), ::saved) }
        )
    }
}
