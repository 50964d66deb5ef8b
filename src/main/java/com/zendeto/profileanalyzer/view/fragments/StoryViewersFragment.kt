/*
 * Lets the user swipe through their active stories in a horizontal picker and shows who viewed the
 * selected one. onCreateView observes the active stories, stores them, and configures the
 * DiscreteScrollView with a StoryPickerAdapter, with this fragment as its item-changed listener,
 * then loads the first story's viewers. fetchViewers shares the viewers and friendships LiveData
 * fields across calls, dropping the previous story's observers before observing the new one. Each
 * viewers emission starts a friendship lookup for those user ids, and only then binds a
 * UserListAdapter. When cachedView returns a view, onCreateView returns it and skips all of this
 * setup.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.ui.adapters.StoryPickerAdapter
import com.zendeto.profileanalyzer.adapters.UserListAdapter
import com.zendeto.profileanalyzer.utils.PickerSettings
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.EngagedUserWithMetadataModel
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.database.models.StoryViewerWithMetadataModel
import com.pritador.instalib.models.FriendshipShowManyItemModel

class StoryViewersFragment : BaseFragment(),
    DiscreteScrollView.OnItemChangedListener<StoryPickerAdapter.ViewHolder?> {
    /**
     * Kept index-aligned with picker positions, because onCurrentItemChanged looks up the story by
     * position.
     */
    private var stories: List<StoryModel>? = null
    private var pickerAdapter: StoryPickerAdapter? = null //local reference to pickerAdapter for DiscreteScrollView
    /** The picked story's viewers and their friendships, the only ones observed. */
    private var viewers: LiveData<List<StoryViewerWithMetadataModel>>? = null
    private var friendships: LiveData<List<FriendshipShowManyItemModel>>? = null

    private fun fetchViewers(storyId: String?, view: View?) {
        // Removing both observers first stops late results for a previously picked story from
        // overwriting the list after the pick changes.
        viewers?.removeObservers(this)
        friendships?.removeObservers(this)
        // The LiveData is stored before observing so that the next call can remove this observer.
        viewModel.getStoryViewers(storyId).also { viewers = it }
            .observe(this) { list ->
                if (list != null && list.isEmpty()) {
                    view?.findViewById<RecyclerView>(ResourceIds.userListRecyclerView)?.visibility =
                        View.GONE
                    view?.findViewById<RelativeLayout>(ResourceIds.lyt_no_user)?.visibility =
                        View.VISIBLE
                } else {
                    view?.findViewById<RecyclerView>(ResourceIds.userListRecyclerView)?.visibility =
                        View.VISIBLE
                    view?.findViewById<RelativeLayout>(ResourceIds.lyt_no_user)?.visibility =
                        View.GONE
                    // userIds feeds the friendship lookup; models pairs each viewer's metadata
                    // with engagement data, substituting an empty EngagedUserModel when none
                    // exists, so no element carries a null engagement.
                    val userIds = ArrayList<Long>()
                    val models = ArrayList<EngagedUserWithMetadataModel>()
                    list?.forEach {
                        val engaged = it.engagedUserModel ?: EngagedUserModel()
                        models.add(EngagedUserWithMetadataModel(it.userMetadataModel, engaged))
                        // A viewer with a null userId still goes into models but not into userIds,
                        // so the friendship list can be shorter than the model list.
                        it.userMetadataModel.userId?.let { userId -> userIds.add(userId.toLong()) }
                    }
                    // Each viewers emission replaces the friendship observer, so only the
                    // friendships for the latest id list bind the adapter.
                    friendships?.removeObservers(this)
                    viewModel.getFriendStatusMany(userIds).also { friendships = it }.observe(this) {
                        // Rebuilt on every friendship emission, using the models captured from the
                        // viewers emission that started this lookup.
                        val adapter =
                            UserListAdapter(
                                models,
                                activity as BaseActivity,
                                false,
                                it
                            ) { item ->
                                if (item?.engagedUserModel?.isYouFollowing == true || item?.userMetadataModel?.isPrivate == false) {
                                    // Same rule as elsewhere: a followed or explicitly public
                                    // account opens its profile; a null or private unfollowed one
                                    // shows the private-account message.
                                    val bundle = bundleOf("user" to item?.userMetadataModel)
                                    findNavController().navigate(R.id.action_storyViewersFragment_to_userProfileFragment3, bundle)
                                }
                                else{
                                    showPrivateAccount(item?.userMetadataModel?.userName)
                                }
                            }
                        view?.findViewById<RecyclerView>(ResourceIds.userListRecyclerView)?.adapter =
                            adapter
                    }
                }
            }
    }

    override fun onCurrentItemChanged(viewHolder: StoryPickerAdapter.ViewHolder?, position: Int) {
        // Each picker change observes that story's viewers in place of the previous story's.
        fetchViewers(stories?.get(position)?.storyId, this.view)
    }

    override fun onFragmentReady() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A cached view skips inflation and does not register the stories observer again.
        if (cachedView() != null) return cachedView()
        val view = inflater.inflate(R.layout.fragment_story_viewers, container, false)
        // The reset runs before the picker setup below reads transitionTimeMillis.
        PickerSettings.reset()
        //retrieve stories
        // Observed for as long as this fragment lives, since its view is built once.
        viewModel.getUserActiveStories().observe(this) {
            // Each emission replaces both the stored list and the picker adapter with the new
            // stories.
            stories = it
            if (stories != null) {
                pickerAdapter = StoryPickerAdapter(stories!!)

                val picker = view?.findViewById<DiscreteScrollView>(ResourceIds.item_picker)

                picker?.setOrientation(DSVOrientation.HORIZONTAL)
                picker?.addOnItemChangedListener(this)
                picker?.setAdapter(pickerAdapter)
                picker?.setItemTransitionTimeMillis(PickerSettings.transitionTimeMillis())
                // Items away from the centre shrink to no less than 80% of their size as they
                // scroll out.
                picker?.setItemTransformer(
                    ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build()
                )

                //load first item (there is none without live stories)
                stories?.firstOrNull()?.let { fetchViewers(it.storyId, view) }
            }
        }
        // Returned before the stories arrive; the observer fills the picker and the viewer list
        // later.
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
