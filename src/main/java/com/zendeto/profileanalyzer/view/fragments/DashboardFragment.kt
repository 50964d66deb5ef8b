/*
 * Fills the dashboard once its view is ready. The current account's name and picture come at once
 * from CurrentUserHolder, and the last sign-in's answer refreshes them. The stats, top posts and
 * top users arrive through view-model LiveData that is tied to the view's lifecycle. Switching
 * account, logging out and adding an account go through MainActivity, which restarts itself
 * afterwards. The menu pairs each title from three string arrays with a navigation action built in
 * the same order.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.adapters.AccountSwitchAdapter
import com.zendeto.profileanalyzer.adapters.EngagedUserAdapter
import com.zendeto.profileanalyzer.adapters.MediaAdapter
import com.zendeto.profileanalyzer.options.SortFilter
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.zendeto.profileanalyzer.view.activities.MainActivity
import com.zendeto.profileanalyzer.view.activities.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The start: the account (a tap lists the accounts to switch to, add or log out), its numbers, its most popular
 * posts and most engaged users, and an entry for every list and screen.
 */
class DashboardFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_dashboard, container, false)

    override fun onFragmentReady() {
        val root = requireView()
        // The view's lifecycle, not the fragment's, so the observers stop with this view, and a
        // later view of the same fragment observes afresh.
        val owner = viewLifecycleOwner
        val main = requireActivity() as MainActivity
        val name = root.findViewById<TextView>(R.id.txt_username)
        val photo = root.findViewById<ImageView>(R.id.img_user)
        name.text = CurrentUserHolder.currentUser?.userName
        ImageLoader.loadImage(photo, CurrentUserHolder.currentUser?.profilePictureUrl)
        viewModel.getCurrentUser().observe(owner) { answer ->
            // the last sign-in's answer: after a switch or a log out it may name another account
            answer?.user?.takeIf { it.pk == CurrentUserHolder.currentUser?.userId }?.let { name.text = it.username; ImageLoader.loadImage(photo, it.profile_pic_url) }
        }
        val accounts = root.findViewById<RecyclerView>(R.id.list_accounts)
        name.setOnClickListener {
            // Every tap reloads the accounts and builds a new adapter, even a tap that hides the
            // list.
            accounts.isVisible = !accounts.isVisible
            owner.lifecycleScope.launch {
                // getAllUsers reads the account database, so it runs on the IO dispatcher. The
                // list comes back on the main thread for the adapter.
                val users = withContext(Dispatchers.IO) { main.instagramService().getAllUsers() }
                // Picking an account switches to it. Adding one opens the login screen. Logging
                // out deletes the current account and switches to the first account left, or to
                // none.
                accounts.adapter = AccountSwitchAdapter(users, { main.switchAccount(it) },
                    { findNavController().navigate(R.id.loginFragment) }, { main.switchAccount(null, logOut = true) })
            }
        }
        viewModel.getDashboardStats().observe(owner) { stats ->
            root.findViewById<TextView>(R.id.txt_stats).text = stats?.run {
                // R.string.stats takes these eight counts in this order. Null stats make the whole
                // run null, which leaves the text empty.
                getString(R.string.stats, followerCount, followingCount, newFollowerCount, lostFollowerCount, blockFollowerCount,
                    totalMediaCount, totalLikeCount, totalCommentCount)
            }
        }
        viewModel.getTop5PopularMedias().observe(owner) { medias ->
            root.findViewById<RecyclerView>(R.id.list_top_media).adapter = MediaAdapter(medias) { openPost(it?.shortcode) }
        }
        viewModel.getMostEngagedTop5UsersWithMetadata().observe(owner) { users ->
            root.findViewById<RecyclerView>(R.id.list_top_users).adapter = EngagedUserAdapter(users) { openProfile(it.userMetadataModel) }
        }
        val nav = findNavController()
        // Returns a lambda instead of navigating, so all entries can be built now and run only
        // when their row is tapped.
        fun go(destination: Int, args: Bundle? = null) = { nav.navigate(destination, args) }
        // in the order of the titles: R.array.user_lists, R.array.media_lists, R.array.screens
        val entries = UserListFragment.LISTS.keys.map { go(R.id.userListFragment, bundleOf("menuType" to it)) } +
            MediaListFragment.LISTS.keys.map { go(R.id.mediaListFragment, bundleOf("menuType" to it)) } +
            listOf(SortFilter.MOST_WATCHED, SortFilter.LEAST_WATCHED).map { go(R.id.storyListFragment, bundleOf("menuType" to it)) } +
            listOf(SortFilter.MOST_WATCHED_FOLLOWERS, SortFilter.LEAST_WATCHED_FOLLOWERS, SortFilter.WATCHED_NOT_FOLLOWERS)
                .map { go(R.id.storyViewersAnalysisFragment, bundleOf("menuType" to it)) } +
            listOf(go(R.id.storyViewersFragment), go(R.id.searchFragment), go(R.id.userStatsFragment), go(R.id.downloadedFileListFragment),
                { startActivity(Intent(requireContext(), SettingsActivity::class.java)) })
        // The titles are flattened in the same order as entries, and entries[it] relies on that.
        // For example, the first title of R.array.media_lists sits at index
        // UserListFragment.LISTS.size, which is also where the first media-list entry sits.
        val titles = listOf(R.array.user_lists, R.array.media_lists, R.array.screens).flatMap { resources.getStringArray(it).asList() }
        // The position of the tapped row picks the entry to run.
        root.findViewById<ListView>(R.id.list_entries).showRows(titles) { entries[it]() }
    }
}
