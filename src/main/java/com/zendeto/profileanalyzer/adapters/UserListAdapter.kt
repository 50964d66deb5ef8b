/*
 * Backs a RecyclerView of engaged users, each row with a follow or unfollow button, a bookmark
 * toggle, optional like and comment counts and, in selection mode, a checkbox for bulk follow or
 * unfollow. Rows come from userList, are narrowed by UserFilter into filteredUsers and drawn by
 * UserItemHolder.bindUser, which reads the follow state from friendshipStatus rather than from the
 * row model. Confirmed changes are written through InstalibSDK.repository or activity.viewModel
 * and announced on EventBus as LongIdList or LongIdBatch. The expected order is
 * enterSelectionMode, checking rows, then followSelectedUsers or unfollowSelectedUsers, which
 * clear the selection; exitSelectionMode returns to normal rows.
 */
package com.zendeto.profileanalyzer.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.idlists.LongIdBatch
import com.zendeto.profileanalyzer.idlists.LongIdList
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.database.models.EngagedUserBookmarkedModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.EngagedUserWithMetadataModel
import com.pritador.instalib.models.FriendshipShowManyItemModel
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * userList stays the unfiltered source that every filter pass starts from; friendshipStatus is
 * searched by user id to pick each row's button; onClickItem is called for a row tap only outside
 * selection mode.
 */
class UserListAdapter(val userList: List<EngagedUserWithMetadataModel>, val activity: BaseActivity, val showStats: Boolean, val friendshipStatus: List<FriendshipShowManyItemModel>, val onClickItem: (EngagedUserWithMetadataModel) -> Unit) : RecyclerView.Adapter<UserListAdapter.UserItemHolder>(), Filterable {

    /**
     * The rows actually shown: a copy of userList at first, then replaced wholesale by
     * UserFilter.publishResults, and shrunk as bulk requests are confirmed.
     */
    var filteredUsers = userList.toMutableList()
    /**
     * Read by bindUser: when true, rows show the checkbox, hide the follow, unfollow and bookmark
     * buttons, and a row tap toggles the checkbox instead of calling onClickItem.
     */
    private var selectionMode = false
    /**
     * Filled and emptied only by the row checkbox listeners; contains and remove rely on the
     * model's equals.
     */
    val currentSelectedItems = ArrayList<EngagedUserWithMetadataModel>()
    /**
     * In-memory copy of the "BookmarkedUsers" preference; every bookmark toggle changes it and
     * writes the whole list back.
     */
    var bookmarkedUserIds: MutableList<Long>? = null

    init {
        // An absent preference falls back to an empty array, so the list starts empty rather than
        // missing.
        val bookmarkedUserIdArray = App.preferences().getObject("BookmarkedUsers", Array<Long>::class.java, arrayOf())
        bookmarkedUserIds = bookmarkedUserIdArray?.toMutableList()
    }

    /**
     * Sends one follow request per selected user not already followed per friendshipStatus and
     * returns LiveData that becomes true once every response has been stored.
     */
    fun followSelectedUsers(pbar: ProgressBar?): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        val forRemove = ArrayList<Long>()
        val answers = BulkAnswers(liveData, forRemove)
        currentSelectedItems.forEachIndexed { index, engagedUserWithMetadataModel ->
            val friendshipItem = friendshipStatus.find { it.id == engagedUserWithMetadataModel.userMetadataModel.userId }
            // A user with no friendship entry, or a null friendship, counts as not followed and is
            // sent a request.
            val you_following = friendshipItem?.friendship?.following ?: false
            if (!you_following) {
                // Counted before the response is observed, so the total cannot reach zero while
                // this request is still pending.
                answers.requests++
                activity.instagramService().followUser(engagedUserWithMetadataModel.userMetadataModel.userId).observe(activity, androidx.lifecycle.Observer { t ->
                    if (t?.status == "ok") {
                        // Setting youFollowing on the row model is what BulkAnswers later hands to
                        // updateFollowingState for storage.
                        engagedUserWithMetadataModel.engagedUserModel.youFollowing = true
                        filteredUsers.remove(engagedUserWithMetadataModel)
                        notifyDataSetChanged()
                        // Collected ids are posted together in one LongIdBatch once the last
                        // answer is stored.
                        forRemove.add(engagedUserWithMetadataModel.userMetadataModel.userId ?: 0L)
                    }
                    // A failed or null response passes null: nothing is stored, but the answer
                    // still counts toward completion.
                    answers.answered(engagedUserWithMetadataModel.engagedUserModel.takeIf { t?.status == "ok" })

                })
            }
            // Progress is the zero-based index, so with five selected users the bar ends at 4,
            // whether or not requests were sent.
            pbar?.progress = index
        }
        // The selection is cleared and the list refreshed right after the requests are issued.
        // Rows are removed from filteredUsers later, as each "ok" response arrives, and the list
        // is refreshed again.
        currentSelectedItems.clear()
        notifyDataSetChanged()
        // The loop's own answer balances the initial count of 1; if no request was sent, this
        // alone brings the count to zero and the LiveData is set with an empty batch.
        answers.answered(null)
        return liveData
    }

    /**
     * Mirror of followSelectedUsers: only users marked as followed in friendshipStatus get an
     * unfollow request; the rest are skipped.
     */
    fun unfollowSelectedUsers(pbar: ProgressBar?): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        val forRemove = ArrayList<Long>()
        val answers = BulkAnswers(liveData, forRemove)

        currentSelectedItems.forEachIndexed { index, engagedUserWithMetadataModel ->
            val friendshipItem = friendshipStatus.find { it.id == engagedUserWithMetadataModel.userMetadataModel.userId }
            val you_following = friendshipItem?.friendship?.following ?: false
            if (you_following) {
                answers.requests++
                activity.instagramService().unfollowUser(engagedUserWithMetadataModel.userMetadataModel.userId).observe(activity, androidx.lifecycle.Observer { t ->
                    if (t?.status == "ok") {
                        // Marks the row model as no longer followed before BulkAnswers passes it
                        // to updateFollowingState.
                        engagedUserWithMetadataModel.engagedUserModel.youFollowing = false
                        filteredUsers.remove(engagedUserWithMetadataModel)
                        notifyDataSetChanged()
                        forRemove.add(engagedUserWithMetadataModel.userMetadataModel.userId ?: 0L)
                    }
                    answers.answered(engagedUserWithMetadataModel.engagedUserModel.takeIf { t?.status == "ok" })
                })
            }
            pbar?.progress = index
        }
        // Same order as in followSelectedUsers: the selection is cleared and the list refreshed at
        // once, while confirmed rows are removed as each response arrives.
        currentSelectedItems.clear()
        notifyDataSetChanged()
        answers.answered(null)
        return liveData
    }

    /**
     * The answers of a bulk follow or unfollow: each request counts, and so does the loop that makes them.
     * An answer's row (null: none) is stored off the main thread; once every answer is stored, the lists
     * read again (LongIdBatch) and the LiveData is set.
     */
    private inner class BulkAnswers(val liveData: MutableLiveData<Boolean>, val forRemove: ArrayList<Long>) {
        /**
         * Example: three selected users, two of them eligible, raise this to 3; those two answers
         * plus the loop's answered(null) bring it back to 0.
         */
        var requests = 1

        /**
         * The storage call runs on a background coroutine; the decrement is moved to the main
         * thread, where LiveData.observe requires the increments to happen too, so requests is
         * only changed there.
         */
        fun answered(row: EngagedUserModel?) {
            GlobalScope.launch {
                row?.let { activity.viewModel.updateFollowingState(it) }
                withContext(Dispatchers.Main) {
                    // Only the answer that brings the count to zero posts the batch and sets the
                    // LiveData, so it fires once per bulk call.
                    if (--requests == 0) {
                        EventBus.getDefault().post(LongIdBatch(forRemove))
                        liveData.value = true
                    }
                }
            }
        }
    }

    /**
     * Leaving selection mode drops every pending selection, and the rebind restores the buttons
     * hidden while selecting.
     */
    fun exitSelectionMode() {
        selectionMode = false
        currentSelectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Selected items are kept as they are; the rebind shows every row's checkbox.
     */
    fun enterSelectionMode() {
        selectionMode = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserItemHolder {
        val view = ImageLoader.inflate(parent, R.layout.item_user_list, attachToRoot = false)
        return UserItemHolder(view)
    }

    override fun getItemCount(): Int {
        return filteredUsers.size
    }

    override fun onBindViewHolder(holder: UserItemHolder, position: Int) {
        try {
            val user = filteredUsers[position]
            holder.bindUser(user)
        } catch (ex: Exception) {
        }
    }

    /**
     * Each call builds a new UserFilter over this adapter; the Filter framework runs
     * performFiltering off the main thread and publishResults on it.
     */
    override fun getFilter(): Filter {
        return UserFilter(this)
    }

    inner class UserItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Called on every bind of a recycled holder, so each view's state and listener is reset
         * here, and every listener captures this row's user and userId.
         */
        fun bindUser(user: EngagedUserWithMetadataModel) {
            val userId = user.userMetadataModel.userId

            val userImage = itemView.findViewById<CircleImageView>(ResourceIds.profile_photo)
            ImageLoader.loadImage(userImage, user.userMetadataModel.profilePictureUrl, DiskCacheStrategy.ALL)

            // INVISIBLE rather than GONE keeps the name's space, so rows with and without a full
            // name keep the same layout.
            if (user.userMetadataModel.fullName.isNullOrEmpty()) {
                itemView.findViewById<TextView>(ResourceIds.txt_name).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<TextView>(ResourceIds.txt_name).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ResourceIds.txt_name).text = user.userMetadataModel.fullName
            }
            itemView.findViewById<TextView>(ResourceIds.txt_username).text = user.userMetadataModel.userName

            // After an "ok" response, the stored engaged user is marked as followed off the main
            // thread, then the matching friendship entry is flipped so the rebind shows the
            // unfollow button, and the id is posted as a LongIdList.
            itemView.findViewById<Button>(ResourceIds.btn_follow).setOnClickListener {
                activity.instagramService().followUser(userId).observe(activity, androidx.lifecycle.Observer {
                    if (it?.status == "ok") {
                        GlobalScope.launch {
                            val eu = InstalibSDK.repository.getEngagedUser(userId)
                            eu?.youFollowing = true
                            eu?.let { InstalibSDK.repository.updateEngagedUser(it) }
                            withContext(Dispatchers.Main) {
                                val friendship = friendshipStatus.find { it.id == userId }
                                if (friendship != null)
                                    friendship.friendship?.following = true
                                notifyDataSetChanged()
                                EventBus.getDefault().post(LongIdList(arrayListOf(userId ?: 0L)))
                            }
                        }
                    }

                })
            }

            // Same steps as the follow button with the flag cleared, but the id is posted as a
            // LongIdBatch.
            itemView.findViewById<Button>(ResourceIds.btn_unfollow).setOnClickListener {
                activity.instagramService().unfollowUser(userId).observe(activity, androidx.lifecycle.Observer {
                    if (it?.status == "ok") {
                        GlobalScope.launch {
                            val eu = InstalibSDK.repository.getEngagedUser(userId)
                            eu?.youFollowing = false
                            eu?.let { InstalibSDK.repository.updateEngagedUser(it) }
                            withContext(Dispatchers.Main) {
                                val friendship = friendshipStatus.find { it.id == userId }
                                if (friendship != null)
                                    friendship.friendship?.following = false
                                notifyDataSetChanged()
                                EventBus.getDefault().post(LongIdBatch(arrayListOf(userId ?: 0L)))
                            }
                        }
                    }
                })
            }

            val friendshipItem = friendshipStatus.find { it.id == userId }
            val you_following = friendshipItem?.friendship?.following ?: false
            val you_outgoing_request = friendshipItem?.friendship?.outgoing_request ?: false

            // Following takes precedence; a pending outgoing request also shows the unfollow
            // button; otherwise the follow button is shown.
            when {
                you_following -> {
                    itemView.findViewById<Button>(ResourceIds.btn_unfollow).visibility = View.VISIBLE
                    itemView.findViewById<Button>(ResourceIds.btn_follow).visibility = View.GONE
                }
                you_outgoing_request -> {
                    itemView.findViewById<Button>(ResourceIds.btn_unfollow).visibility = View.VISIBLE
                    itemView.findViewById<Button>(ResourceIds.btn_follow).visibility = View.GONE
                }
                else -> {
                    itemView.findViewById<Button>(ResourceIds.btn_unfollow).visibility = View.GONE
                    itemView.findViewById<Button>(ResourceIds.btn_follow).visibility = View.VISIBLE
                }
            }

            itemView.setOnClickListener {
                if (selectionMode) {
                    // Toggling the checkbox fires its change listener, which updates
                    // currentSelectedItems.
                    itemView.findViewById<CheckBox>(ResourceIds.chk_selection).also {
                        it.isChecked = !it.isChecked
                    }
                } else {
                    onClickItem(user)
                }
            }

            // Removing the listener first keeps the programmatic isChecked below from firing the
            // listener left by the row this view showed before, which would add or remove the
            // wrong user.
            itemView.findViewById<CheckBox>(ResourceIds.chk_selection).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(ResourceIds.chk_selection).also {
                it.isChecked = currentSelectedItems.contains(user)
            }

            // The only place items enter or leave currentSelectedItems; a row tap in selection
            // mode reaches it through the checkbox.
            itemView.findViewById<CheckBox>(ResourceIds.chk_selection).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    currentSelectedItems.add(user)
                } else {
                    currentSelectedItems.remove(user)
                }
            }


            // showStats is fixed for the adapter, so every row either shows both counts or hides
            // the block.
            if (showStats) {
                itemView.findViewById<LinearLayout>(ResourceIds.lyt_like_comment_count).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ResourceIds.txt_like_count).text = user.engagedUserModel.likedPostsCount.toString()
                itemView.findViewById<TextView>(ResourceIds.txt_comment_count).text = user.engagedUserModel.commentedPostsCount.toString()
            } else {
                itemView.findViewById<LinearLayout>(ResourceIds.lyt_like_comment_count).visibility = View.GONE
            }

            // Runs after the follow-state block, so in selection mode it overrides those button
            // choices; outside it the earlier choice stands and only the bookmark is shown again.
            if (selectionMode) {
                itemView.findViewById<RelativeLayout>(ResourceIds.lyt_chk_selection).visibility = View.VISIBLE
                itemView.findViewById<Button>(ResourceIds.btn_unfollow).visibility = View.GONE
                itemView.findViewById<Button>(ResourceIds.btn_follow).visibility = View.GONE
                itemView.findViewById<ImageView>(ResourceIds.btn_bookmark).visibility = View.GONE
            } else {
                itemView.findViewById<RelativeLayout>(ResourceIds.lyt_chk_selection).visibility = View.GONE
                itemView.findViewById<ImageView>(ResourceIds.btn_bookmark).visibility = View.VISIBLE
            }

            // The icon reflects the in-memory id list, not the bookmark table.
            if (bookmarkedUserIds?.contains(userId) == true) {
                itemView.findViewById<ImageView>(ResourceIds.btn_bookmark).setImageResource(R.drawable.ic_bookmark)
            } else {
                itemView.findViewById<ImageView>(ResourceIds.btn_bookmark).setImageResource(R.drawable.ic_bookmark_border)
            }

            itemView.findViewById<ImageView>(ResourceIds.btn_bookmark).setOnClickListener {
                // Adds a bookmark when the id is not yet in the list: a row owned by the current
                // user's id is inserted, the list is updated and stored, then the filled icon is
                // set on the main thread.
                if (bookmarkedUserIds?.contains(userId) == false) {
                    val owner = CurrentUserHolder.currentUser
                    val ownerId = owner?.userId
                    val bookmark = EngagedUserBookmarkedModel()
                    bookmark.userId = userId
                    bookmark.ownerUserId = ownerId
                    GlobalScope.launch {
                        InstalibSDK.repository.insertBookmarkedUser(bookmark)
                        bookmarkedUserIds?.add(bookmark.userId ?: 0L)
                        App.preferences().storeObject("BookmarkedUsers", bookmarkedUserIds)
                        withContext(Dispatchers.Main) {
                            itemView.findViewById<ImageView>(ResourceIds.btn_bookmark).setImageResource(R.drawable.ic_bookmark)
                        }
                    }
                } else {
                    GlobalScope.launch {
                        // Otherwise the stored bookmark for this user is deleted and the icon
                        // reverts to the outline.
                        InstalibSDK.repository.deleteBookmark(userId)
                        // The stored "BookmarkedUsers" array is rewritten without the id.
                        bookmarkedUserIds?.remove(userId ?: 0L)
                        App.preferences().storeObject("BookmarkedUsers", bookmarkedUserIds)
                        withContext(Dispatchers.Main) {
                            itemView.findViewById<ImageView>(ResourceIds.btn_bookmark).setImageResource(R.drawable.ic_bookmark_border)
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches users whose userName or fullName contains the query, ignoring case; results replace
     * filteredUsers on the adapter given here.
     */
    inner class UserFilter(private val mAdapter: UserListAdapter) : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filterResults = FilterResults()
            // Lowercasing uses the first locale of the app configuration, applied to both the
            // query and the names so case differences do not block a match.
            val currentLocale: Locale = ConfigurationCompat.getLocales(App.INSTANCE.applicationContext.resources.configuration)[0]
            val filteredUsers = ArrayList<EngagedUserWithMetadataModel>()
            // Example: the query "An" becomes "an" and matches userName "dana" and fullName "Ann
            // Lee"; an empty query matches every user with a non-null name.
            var constraint = charSequence.toString().toLowerCase(currentLocale)

            // Each pass starts from the full userList, not the previous result, so shortening the
            // query brings back rows that were filtered out.
            for (item in userList) {
                if (item.userMetadataModel?.userName?.lowercase(currentLocale)?.contains(constraint) == true ||
                    item.userMetadataModel?.fullName?.lowercase(currentLocale)?.contains(constraint) == true) {
                    filteredUsers.add(item)
                }
            }
            filterResults.values = filteredUsers
            filterResults.count = filteredUsers.size

            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // The adapter now points at the list built in performFiltering; currentSelectedItems
            // is left as it is, so selected users outside the new result stay selected.
            mAdapter.filteredUsers = filterResults.values as MutableList<EngagedUserWithMetadataModel>
            mAdapter.notifyDataSetChanged()
        }

    }

}
