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
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import com.zendeto.profileanalyzer.viewmodel.MainViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Users known by their profile only, without engagement. */
private fun <T> users(source: LiveData<out List<T>?>, profile: (T) -> InstaUserMetadataModel): LiveData<List<EngagedUserWithMetadataModel>> =
    Transformations.map(source) { list -> list.orEmpty().map { EngagedUserWithMetadataModel(profile(it), EngagedUserModel()) } }

private fun profile(user: MediaDeletedUserModel) =
    InstaUserMetadataModel().apply { userId = user.userId; userName = user.userName; profilePictureUrl = user.profilePictureUrl }

/** The user lists (titles in R.array.user_lists, in this order): whether they show like and comment counts, and their rows. */
enum class UserList(val stats: Boolean, val load: MainViewModel.() -> LiveData<List<EngagedUserWithMetadataModel>>) {
    FOLLOWERS(false, { getFollowers() }),
    FOLLOWINGS(false, { getFollowings() }),
    FOLLOWERS_YOU_FOLLOW(false, { getFollowersYouFollow() }),
    FOLLOWERS_YOU_NOT_FOLLOW(false, { getFollowersYouNotFollow() }),
    FOLLOWINGS_NOT_FOLLOW_YOU(false, { getFollowingsNotFollowYou() }),
    GAINED(false, { getGainedUsers() }),
    LOST(false, { getLostUsers() }),
    BLOCK_ME(false, { getBlockMeUsers() }),
    CLOSED_ACCOUNTS(false, { users(getClosedAccounts()) { it } }),
    STALKERS(false, { users(getStalkersList()) { it.userMetadataModel } }),
    MOST_LIKE(true, { getMostLikeUsers() }),
    LEAST_LIKE(true, { getLeastLikeUsers() }),
    MOST_COMMENT(true, { getMostCommentUsers() }),
    LEAST_COMMENT(true, { getLeastCommentUsers() }),
    MOST_LIKE_AND_COMMENT(true, { getMostEngagedUsers() }),
    LEAST_LIKE_AND_COMMENT(true, { getLeastEngagedUsers() }),
    NO_LIKE_OR_COMMENT(false, { getNoLikeOrCommentUsers() }),
    LIKE_BUT_NO_FOLLOW(true, { getLikeOrCommentButNoFollowUsers() }),
    YOU_LIKE_BUT_NO_FOLLOW(false, { getYouLikedButNoFollowUsers() }),
    YOU_MOST_LIKE(false, { getYouMostLikedUsers() }),
    TAG_YOU(false, { getTagYouUsers() }),
    BEST_FRIENDS(false, { getYourBesties() }),
    YOUR_FAVS(false, {
        Transformations.map(getFavUsers()) { list -> list.orEmpty().map { EngagedUserWithMetadataModel(it.userMetadataModel, it.engagedUserModel ?: EngagedUserModel()) } }
    }),
    LIKE_DELETES(false, { users(getUsersDeleteLike(), ::profile) }),
    COMMENT_DELETES(false, { users(getUsersDeleteComment(), ::profile) }),
    MOST_USERS_IN_TIMELINE(false, { users(Transformations.map(getMostPostsInTimeline()) { it?.users }) { it.toMetadata() } }),
    STORY_TRAY(false, { users(Transformations.map(getStoryUserList()) { it?.tray?.mapNotNull { tray -> tray.user } }) { it.toMetadata() } })
}

/**
 * One user list (argument "list": a UserList): filter, follow and unfollow, and follow or unfollow the selected users;
 * read again after a follow (LongIdList) or unfollow (LongIdBatch). A tap opens the profile.
 */
class UserListFragment : BaseFragment() {
    private lateinit var kind: UserList
    private var adapter: UserListAdapter? = null
    private var selecting = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user_list, container, false)

    override fun onFragmentReady() {
        val root = requireView()
        kind = requireArguments().getSerializable("list") as UserList
        root.findViewById<TextView>(R.id.txt_title).text = resources.getStringArray(R.array.user_lists)[kind.ordinal]
        root.findViewById<EditText>(R.id.edt_filter).doAfterTextChanged { adapter?.filter?.filter(it) }
        root.findViewById<View>(R.id.btn_select).setOnClickListener { if (selecting) exitSelectionMode() else enterSelectionMode() }
        root.findViewById<View>(R.id.btn_follow_selected).setOnClickListener { bulk { followSelectedUsers(it) } }
        root.findViewById<View>(R.id.btn_unfollow_selected).setOnClickListener { bulk { unfollowSelectedUsers(it) } }
        load()
    }

    private fun load() {
        val root = view ?: return
        kind.load(viewModel).observe(viewLifecycleOwner) { users ->
            val friendships = ArrayList<FriendshipShowManyItemModel>()
            val adapter = UserListAdapter(users.orEmpty(), requireActivity() as BaseActivity, kind.stats, friendships) { openProfile(it.userMetadataModel) }
            this.adapter = adapter
            adapter.filter.filter(root.findViewById<EditText>(R.id.edt_filter).text)
            if (selecting) adapter.enterSelectionMode()
            root.findViewById<RecyclerView>(R.id.list_users).adapter = adapter
            root.findViewById<View>(R.id.txt_empty).isVisible = users.isNullOrEmpty()
            if (kind == UserList.STALKERS) viewModel.updateStalkersSeen()
            val ids = users.orEmpty().mapNotNullTo(ArrayList()) { it.userMetadataModel.userId }
            if (ids.isNotEmpty()) viewModel.getFriendStatusMany(ids).observe(viewLifecycleOwner) {
                friendships.addAll(it.orEmpty())
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun bulk(request: UserListAdapter.(ProgressBar) -> LiveData<Boolean>) {
        val adapter = adapter ?: return
        val progress = requireView().findViewById<ProgressBar>(R.id.pbar)
        progress.max = adapter.currentSelectedItems.size
        adapter.request(progress).observe(viewLifecycleOwner) { exitSelectionMode() }
    }

    override fun isSelectionMode() = selecting

    override fun enterSelectionMode() {
        selecting = true
        adapter?.enterSelectionMode()
    }

    override fun exitSelectionMode() {
        selecting = false
        adapter?.exitSelectionMode()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowed(event: LongIdList) = load()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnfollowed(event: LongIdBatch) = load()
}
