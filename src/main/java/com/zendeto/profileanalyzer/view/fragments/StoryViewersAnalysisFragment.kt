/*
 * Lists users ranked by how often they watched stories, with the ranking chosen by the "menuType"
 * argument, and opens a tapped user's profile when it is viewable. onCreateView maps
 * MOST_WATCHED_FOLLOWERS, LEAST_WATCHED_FOLLOWERS and WATCHED_NOT_FOLLOWERS to a viewModel query
 * whose results flow into setViewers. setViewers switches between the recycler and the empty-state
 * layout and binds a new adapter whose click callback is openViewerProfile. That method looks up
 * the user's details, then either navigates to the profile screen with the metadata under "user"
 * or calls showPrivateAccount.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.options.SortFilter as MenuActionType
import com.zendeto.profileanalyzer.ui.adapters.StoryViewersAnalysisAdapter
import com.pritador.instalib.database.models.UserStoryViewCountModel

class StoryViewersAnalysisFragment : BaseFragment() {
    private fun setViewers(list: List<UserStoryViewCountModel>?, view: View?) {
        // The empty-state layout appears only for a non-null empty list; null keeps the recycler
        // shown and passes null to the adapter.
        if (list != null && list.isEmpty()) {
            view?.findViewById<RecyclerView>(ResourceIds.storyViewersListRecyclerView)?.visibility =
                View.GONE
            view?.findViewById<RelativeLayout>(ResourceIds.lyt_no_user)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(ResourceIds.storyViewersListRecyclerView)?.visibility =
                View.VISIBLE
            view?.findViewById<RelativeLayout>(ResourceIds.lyt_no_user)?.visibility = View.GONE
            // Each emission builds a new adapter, and its lambda routes every row tap to
            // openViewerProfile.
            val adapter = StoryViewersAnalysisAdapter(list) { item -> openViewerProfile(item) }
            view?.findViewById<RecyclerView>(ResourceIds.storyViewersListRecyclerView)?.adapter =
                adapter
        }
    }

    fun openViewerProfile(item: UserStoryViewCountModel?) {
        // The observer is tied to this view, so a screen left before the answer opens nothing.
        viewModel.getUserDetails(item?.userId)
            .observe(viewLifecycleOwner) { it ->
                if (it?.engagedUserModel?.isYouFollowing == true || it?.userMetadataModel?.isPrivate == false) {
                    // Reached when the viewer is followed or the account is explicitly public: a
                    // followed private account opens here, while an unfollowed private one, or a
                    // result with null details, falls to the else branch.
                    val bundle = bundleOf("user" to it?.userMetadataModel)
                    findNavController().navigate(
                        R.id.action_storyViewersAnalysisFragment_to_userProfileFragment3,
                        bundle
                    )
                } else {
                    // This choice reruns on every emission of the details LiveData, so the
                    // navigation or the message can repeat if the data changes.
                    showPrivateAccount(it?.userMetadataModel?.userName)
                }
            }
    }

    override fun onFragmentReady() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_story_viewers_analysis, container, false)
        (arguments?.get("menuType") as MenuActionType).apply {
            // SortFilter values other than these three register nothing and leave the list without
            // an adapter.
            when (this) {
                MenuActionType.MOST_WATCHED_FOLLOWERS -> viewModel.getFollowerMostViewedCount()
                    .observe(viewLifecycleOwner)
                { ls -> setViewers(ls, view) }

                MenuActionType.LEAST_WATCHED_FOLLOWERS -> viewModel.getFollowerLeastViewedCount()
                    .observe(viewLifecycleOwner)
                { ls -> setViewers(ls, view) }

                MenuActionType.WATCHED_NOT_FOLLOWERS -> viewModel.getNotFollowedLeastViewedCount()
                    .observe(viewLifecycleOwner)
                { ls -> setViewers(ls, view) }

                else -> {}
            }
        }
        // Returned before any data arrives; the observers fill it later through setViewers.
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
