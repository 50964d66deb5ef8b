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
import com.zendeto.profileanalyzer.viewmodel.MainViewModel

private fun story(id: String?, video: Boolean, source: String?, thumbnail: String?) = FeedNodeModel().apply {
    this.id = id; __typename = if (video) "GraphStoryVideo" else "GraphStoryImage"; isVideo = video; sourceUrl = source; thumbnailUrl = thumbnail
}

private fun stories(items: List<StoryItem>?) = items.orEmpty().map {
    val image = it.image_versions2?.candidates?.firstOrNull()?.url
    story(it.id, it.media_type == 2, it.video_versions?.firstOrNull()?.url ?: image, image)
}

private fun saved(stories: List<StoryModel>?) = stories.orEmpty().map { story(it.storyId, it.type == 2, it.sourceUrl, it.thumbnailUrl) }

/** The archive's reels by day, as getStoryArchiveMedias answers them. */
private class ArchiveReels(val reels: Map<String, UserStoryResponseModel>?)

/** The media lists (titles in R.array.media_lists, in this order): the owner's posts (MediaModel) or stories (FeedNodeModel). */
enum class MediaList(val load: MainViewModel.() -> LiveData<out List<Any>?>) {
    MOST_LIKE({ getMostLikedMedias() }),
    LEAST_LIKE({ getLeastLikedMedias() }),
    MOST_COMMENT({ getMostCommentedMedias() }),
    LEAST_COMMENT({ getLeastCommentedMedias() }),
    MOST_LIKE_AND_COMMENT({ getMostPopularMedias() }),
    LEAST_LIKE_AND_COMMENT({ getLeastPopularMedias() }),
    MOST_VIEWED({ getMostViewedMedias() }),
    LEAST_VIEWED({ getLeastViewedMedias() }),
    STORIES({ Transformations.map(getOwnUserStories()) { stories(it?.items) } }),
    STORY_ARCHIVE({
        Transformations.switchMap(getStoryArchive()) { archive ->
            Transformations.map(getStoryArchiveMedias(archive?.items.orEmpty().mapNotNullTo(ArrayList()) { it.id })) { answer ->
                Gson().run { fromJson(toJsonTree(answer), ArchiveReels::class.java) }?.reels.orEmpty().values.flatMap { stories(it.items) }
            }
        }
    }),
    ACTIVE_STORIES({ Transformations.map(getUserActiveStories(), ::saved) }),
    ARCHIVED_STORIES({ Transformations.map(getArchivedStories(), ::saved) })
}

/** One media list (argument "list": a MediaList) as a grid of thumbnails; a tap opens the post or story. */
class MediaListFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_media_list, container, false)

    override fun onFragmentReady() {
        val root = requireView()
        val kind = requireArguments().getSerializable("list") as MediaList
        root.findViewById<TextView>(R.id.txt_title).text = resources.getStringArray(R.array.media_lists)[kind.ordinal]
        kind.load(viewModel).observe(viewLifecycleOwner) { items ->
            val stories = HashMap<MediaModel, FeedNodeModel>()
            val tiles = items.orEmpty().map { it as? MediaModel ?: MediaModel().apply { thumbnailUrl = (it as FeedNodeModel).thumbnailUrl; stories[this] = it } }
            root.findViewById<RecyclerView>(R.id.list_media).adapter = MediaAdapter(tiles) { openPost(it?.shortcode, stories[it]) }
        }
    }
}
