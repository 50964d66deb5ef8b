/*
 * Shows a list of stories chosen by the "menuType" argument and opens a tapped story in the post
 * viewer. onCreateView inflates the layout, reads the argument, and for MOST_WATCHED or
 * LEAST_WATCHED observes the matching story list from viewModel. Every emission goes to
 * setStories, which either shows the empty-state layout or binds a new adapter. A tapped row
 * reaches openStoryPost, which converts the StoryModel into a FeedNodeModel and sends it as the
 * "postData" extra.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.options.SortFilter as MenuActionType
import com.zendeto.profileanalyzer.ui.adapters.StoryListAdapter
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.zendeto.profileanalyzer.view.activities.PostViewActivity
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.models.FeedNodeModel

class StoryListFragment : BaseFragment() {
    private fun setStories(list: List<StoryModel>?, view: View?) {
        // Only a non-null empty list shows the empty-state layout; a null list takes the else
        // branch, so the recycler stays visible and the adapter receives null.
        if (list != null && list.isEmpty()) {
            view?.findViewById<RecyclerView>(ResourceIds.mediaListRecyclerView)?.visibility =
                View.GONE
            view?.findViewById<RelativeLayout>(ResourceIds.lyt_no_user)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(ResourceIds.mediaListRecyclerView)?.visibility =
                View.VISIBLE
            view?.findViewById<RelativeLayout>(ResourceIds.lyt_no_user)?.visibility = View.GONE
            // A fresh adapter is built on every emission, replacing the previous one instead of
            // updating it.
            val adapter = StoryListAdapter(list) { data: StoryModel? ->
                openStoryPost(data)
            }
            view?.findViewById<RecyclerView>(ResourceIds.mediaListRecyclerView)?.adapter = adapter
        }
    }

    fun openStoryPost(item: StoryModel?) {
        val postData = FeedNodeModel()
        postData.sourceUrl = item?.sourceUrl
        // type 1 marks an image story, anything else is treated as video
        postData.__typename = if (item?.type == 1) "GraphImage" else "GraphVideo"
        postData.id = item?.storyId
        // isVideo uses the same test as __typename, so type 1 gives false, and any other type or a
        // null item gives true.
        postData.isVideo = item?.type != 1
        postData.thumbnailUrl = item?.thumbnailUrl
        postData.userId = item?.userId
        // Owner name, picture and full name come from CurrentUserHolder rather than the story, so
        // they reflect the user current at tap time and are null if none is set.
        postData.userName = CurrentUserHolder.currentUser?.userName
        postData.userProfilePicture = CurrentUserHolder.currentUser?.profilePictureUrl
        postData.fullName = CurrentUserHolder.currentUser?.fullName
        val intent = Intent(this.context, PostViewActivity::class.java)
        // The receiving screen must read this same "postData" key to get the node.
        intent.putExtra("postData", postData)
        startActivity(intent)
    }

    override fun onFragmentReady() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_story_list, container, false)
        (arguments?.get("menuType") as MenuActionType).apply {
            // Any other SortFilter value registers no observer, so no adapter is ever set.
            when (this) {
                // The observer is tied to this view, so it ends when the view is destroyed.
                MenuActionType.MOST_WATCHED -> viewModel.getMostViewedStories()
                    .observe(viewLifecycleOwner)
                { ls -> setStories(ls, view) }

                MenuActionType.LEAST_WATCHED -> viewModel.getLeastViewedStories()
                    .observe(viewLifecycleOwner)
                { ls -> setStories(ls, view) }

                else -> {}
            }
        }
        // Returned before any data arrives; the observer callbacks fill it later through
        // setStories.
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
