/*
 * Shows one user list, chosen by the "menuType" argument. LISTS maps each SortFilter to the
 * MainViewModel call that yields its users. Every answer load observes builds a new
 * UserListAdapter, reapplies the filter text and selection mode, and then asks getFriendStatusMany
 * for the listed ids. The selection flag lives in the fragment so that rebuilt adapters keep it;
 * bulk follow and unfollow act on the adapter's selection and leave selection mode once they
 * finish. While started, the fragment reloads on every LongIdList or LongIdBatch event.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.recyclerview.widget.RecyclerView
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.EngagedUserWithMetadataModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.database.models.MediaDeletedUserModel
import com.pritador.instalib.models.FriendshipShowManyItemModel
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.adapters.UserListAdapter
import com.zendeto.profileanalyzer.idlists.LongIdBatch
import com.zendeto.profileanalyzer.idlists.LongIdList
import com.zendeto.profileanalyzer.options.SortFilter
import com.zendeto.profileanalyzer.options.SortFilter.*
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import com.zendeto.profileanalyzer.viewmodel.MainViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Users known by their profile only, without engagement. */
private fun <T> users(source: LiveData<out List<T>?>, profile: (T) -> InstaUserMetadataModel): LiveData<List<EngagedUserWithMetadataModel>> =
    Transformations.map(source) { list -> list.orEmpty().map { EngagedUserWithMetadataModel(profile(it), EngagedUserModel()) } }

/**
 * Keeps only the id, name and picture of a deleted-like or deleted-comment user; the other profile
 * fields stay as a new InstaUserMetadataModel leaves them.
 */
private fun profile(user: MediaDeletedUserModel) =
    InstaUserMetadataModel().apply { userId = user.userId; userName = user.userName; profilePictureUrl = user.profilePictureUrl }

/**
 * One user list (argument "menuType": a SortFilter, one of LISTS): filter, follow and unfollow, and follow or unfollow the selected users;
 * read again after a follow (LongIdList) or unfollow (LongIdBatch). A tap opens the profile.
 */
class UserListFragment : BaseFragment() {
    private lateinit var kind: SortFilter
    /**
     * Replaced by each answer load receives and null before the first one, so the filter,
     * selection and bulk calls do nothing until then.
     */
    private var adapter: UserListAdapter? = null
    /**
     * Kept apart from the adapter so that each adapter load builds can be put back into selection
     * mode.
     */
    private var selecting = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user_list, container, false)

    override fun onFragmentReady() {
        val root = requireView()
        kind = requireArguments().getSerializable("menuType") as SortFilter
        // LISTS keeps insertion order, so the key's position picks its title. LISTS and
        // R.array.user_lists must list the kinds in the same order, and kind must be a key of
        // LISTS.
        root.findViewById<TextView>(R.id.txt_title).text = resources.getStringArray(R.array.user_lists)[LISTS.keys.indexOf(kind)]
        // Only the current adapter is filtered here; load reapplies the text to each new one.
        root.findViewById<EditText>(R.id.edt_filter).doAfterTextChanged { adapter?.filter?.filter(it) }
        root.findViewById<View>(R.id.btn_select).setOnClickListener { if (selecting) exitSelectionMode() else enterSelectionMode() }
        root.findViewById<View>(R.id.btn_follow_selected).setOnClickListener { bulk { followSelectedUsers(it) } }
        root.findViewById<View>(R.id.btn_unfollow_selected).setOnClickListener { bulk { unfollowSelectedUsers(it) } }
        load()
    }

    private fun load() {
        // With no view, load returns quietly instead of failing the way requireView would.
        val root = view ?: return
        // Every answer builds a new adapter from scratch rather than updating the old one.
        LISTS.getValue(kind)(viewModel).observe(viewLifecycleOwner) { users ->
            val friendships = ArrayList<FriendshipShowManyItemModel>()
            // The third argument is true only for kinds in WITH_COUNTS, for example MOST_LIKE but
            // not FOLLOWERS.
            val adapter = UserListAdapter(users.orEmpty(), requireActivity() as BaseActivity, kind in WITH_COUNTS, friendships) { openProfile(it.userMetadataModel) }
            this.adapter = adapter
            // Reapplies the text already typed, so a reload keeps the user's filter.
            adapter.filter.filter(root.findViewById<EditText>(R.id.edt_filter).text)
            if (selecting) adapter.enterSelectionMode()
            root.findViewById<RecyclerView>(R.id.list_users).adapter = adapter
            root.findViewById<View>(R.id.txt_empty).isVisible = users.isNullOrEmpty()
            if (kind == STALKERS) viewModel.updateStalkersSeen()
            // Users without a userId are skipped; when no ids are left, no status request is sent.
            val ids = users.orEmpty().mapNotNullTo(ArrayList()) { it.userMetadataModel.userId }
            if (ids.isNotEmpty()) viewModel.getFriendStatusMany(ids).observe(viewLifecycleOwner) {
                friendships.addAll(it.orEmpty())
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * request runs with the adapter as receiver; whatever Boolean its LiveData gives, selection
     * mode ends.
     */
    private fun bulk(request: UserListAdapter.(ProgressBar) -> LiveData<Boolean>) {
        val adapter = adapter ?: return
        val progress = requireView().findViewById<ProgressBar>(R.id.pbar)
        progress.max = adapter.currentSelectedItems.size
        adapter.request(progress).observe(viewLifecycleOwner) { exitSelectionMode() }
    }

    override fun isSelectionMode() = selecting

    override fun enterSelectionMode() {
        // The flag is set first, so an adapter built by a later answer also enters the mode.
        selecting = true
        adapter?.enterSelectionMode()
    }

    override fun exitSelectionMode() {
        selecting = false
        adapter?.exitSelectionMode()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so events posted while the fragment is stopped do not
        // reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Delivered on the main thread because load touches views; the whole list is read again
     * whatever ids the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowed(event: LongIdList) = load()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnfollowed(event: LongIdBatch) = load()

    companion object {
        /** The user lists, in the order of their titles (R.array.user_lists): what each shows. */
        val LISTS: Map<SortFilter, MainViewModel.() -> LiveData<List<EngagedUserWithMetadataModel>>> = linkedMapOf(
            FOLLOWERS to { getFollowers() },
            FOLLOWINGS to { getFollowings() },
            FOLLOWERS_YOU_FOLLOW to { getFollowersYouFollow() },
            FOLLOWERS_YOU_NOT_FOLLOW to { getFollowersYouNotFollow() },
            FOLLOWINGS_NOT_FOLLOW_YOU to { getFollowingsNotFollowYou() },
            GAINED to { getGainedUsers() },
            LOST to { getLostUsers() },
            BLOCK_ME to { getBlockMeUsers() },
            CLOSED_ACCOUNTS to { users(getClosedAccounts()) { it } },
            STALKERS to { users(getStalkersList()) { it.userMetadataModel } },
            MOST_LIKE to { getMostLikeUsers() },
            LEAST_LIKE to { getLeastLikeUsers() },
            MOST_COMMENT to { getMostCommentUsers() },
            LEAST_COMMENT to { getLeastCommentUsers() },
            MOST_LIKE_AND_COMMENT to { getMostEngagedUsers() },
            LEAST_LIKE_AND_COMMENT to { getLeastEngagedUsers() },
            NO_LIKE_OR_COMMENT to { getNoLikeOrCommentUsers() },
            LIKE_BUT_NO_FOLLOW to { getLikeOrCommentButNoFollowUsers() },
            YOU_LIKE_BUT_NO_FOLLOW to { getYouLikedButNoFollowUsers() },
            YOU_MOST_LIKE to { getYouMostLikedUsers() },
            TAG_YOU to { getTagYouUsers() },
            BEST_FRIENDS to { getYourBesties() },
            YOUR_FAVS to {
                // A favourite may have no engagement, so a missing engagedUserModel becomes an
                // empty one; users() would drop the engagement of every favourite.
                Transformations.map(getFavUsers()) { list -> list.orEmpty().map { EngagedUserWithMetadataModel(it.userMetadataModel, it.engagedUserModel ?: EngagedUserModel()) } }
            },
            LIKE_DELETES to { users(getUsersDeleteLike(), ::profile) },
            COMMENT_DELETES to { users(getUsersDeleteComment(), ::profile) },
            MOST_USERS_IN_TIMELINE to { users(Transformations.map(getMostPostsInTimeline()) { it?.users }) { it.toMetadata() } },
            STORY_TRAY to { users(Transformations.map(getStoryUserList()) { it?.tray?.mapNotNull { tray -> tray.user } }) { it.toMetadata() } }
        )

        /** The lists that show like and comment counts. */
        private val WITH_COUNTS = setOf(MOST_LIKE, LEAST_LIKE, MOST_COMMENT, LEAST_COMMENT, MOST_LIKE_AND_COMMENT, LEAST_LIKE_AND_COMMENT, LIKE_BUT_NO_FOLLOW)
    }
}
