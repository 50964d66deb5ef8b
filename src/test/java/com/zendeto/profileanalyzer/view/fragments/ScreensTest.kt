/*
 * Tests MainActivity's dashboard and the screens it opens, all against a single account. init
 * signs in through InstalibSDK.repository and fetches user 1's followers, media, stories, viewers
 * of story 303, and tagged and liked feeds. It then sets CurrentUserHolder.currentUser before the
 * lazy activity is launched. Every screen is reached through entry(), which pops back to the
 * dashboard and clicks a position in list_entries. The positions follow the keys of
 * UserListFragment.LISTS, then those of MediaListFragment.LISTS, then further entries. The tests
 * check rows, adapter contents or repository state for counts, ordering, filtering, following and
 * bookmarks.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritador.instalib.COOKIE
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.StandIn
import com.pritador.instalib.account
import com.pritador.instalib.await
import com.pritador.instalib.database.models.EngagedUserBookmarkedModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.io
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.adapters.UserListAdapter
import com.zendeto.profileanalyzer.options.SortFilter
import com.zendeto.profileanalyzer.options.SortFilter.*
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.zendeto.profileanalyzer.view.activities.MainActivity
import com.zendeto.profileanalyzer.view.activities.launch
import com.zendeto.profileanalyzer.view.activities.navHost
import com.zendeto.profileanalyzer.view.activities.screen
import com.zendeto.profileanalyzer.view.activities.tap
import com.zendeto.profileanalyzer.view.activities.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Started when the test instance is built, before init runs any fetch. stop() ends it after
     * each test.
     */
    private val standIn = StandIn(account()).start()

    init {
        val repository = InstalibSDK.repository
        repository.refreshCookie(COOKIE)
        repository.getCurrentUser().await()
        // runBlocking makes every fetch return before init moves on, so each one has finished
        // before the activity exists.
        runBlocking {
            repository.getUserFollowersAndFollowingsQueryHash(1)
            repository.getUserMediaDataBatch(1)
            repository.getUserStoriesBatch(1)
            // Viewers are fetched only for story 303.
            repository.getUserArchivedStoryViewersBatch(1, listOf("303"))
            repository.getTaggedFeedsBash(1)
            repository.getLikedFeedsBash(1)
        }
        // The current user is set after the fetches, from the repository's default app user read
        // through io.
        CurrentUserHolder.currentUser = io { repository.getDefaultAppUser() }
    }

    @After
    fun stop() = standIn.stop()

    /**
     * Lazy, so launch() runs only after init has set the current user.
     */
    private val activity by lazy { launch() }

    /** Taps the dashboard's entry (after going back to the dashboard) and gives the screen it opens. */
    private fun entry(position: Int): View {
        // popBackStack with inclusive set to false keeps the dashboard on top. That lets entry()
        // start from any screen, and on the dashboard itself the call pops nothing.
        activity.navHost.navController.popBackStack(R.id.dashboardFragment, false)
        val entries = activity.screen().requireView().findViewById<ListView>(R.id.list_entries)
        // performItemClick with a null view still calls the list's item-click listener for that
        // position. screen() is then read again to return the destination the click opened.
        entries.performItemClick(null, position, 0)
        return activity.screen().requireView()
    }

    /**
     * A user list's entry index is its key's position in UserListFragment.LISTS, so the first key
     * opens entry 0.
     */
    private fun userList(kind: SortFilter) = entry(UserListFragment.LISTS.keys.indexOf(kind))

    private fun RecyclerView.rowTexts(id: Int): List<String> {
        waitFor { adapter != null }
        // Each position is awaited separately because a row has a ViewHolder only once it is laid
        // out. The text of the given view id is then read from that row.
        return (0 until adapter!!.itemCount).map { i ->
            waitFor { findViewHolderForAdapterPosition(i) != null }
            findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    /**
     * Rows are read from the adapter's items as strings, not from views, so items that are off
     * screen count too.
     */
    private fun ListView.rows(): List<String> = (0 until adapter.count).map { adapter.getItem(it).toString() }

    @Test
    fun dashboardShowsTheNumbersAndTopLists() {
        val dashboard = activity.screen().requireView()
        val stats = dashboard.findViewById<TextView>(R.id.txt_stats)
        waitFor { stats.text.isNotEmpty() }
        assertEquals("Followers 3 · Followings 2 · Gained 0 · Lost 0 · Block me 0\nPosts 2 · Likes 4 · Comments 4", stats.text)
        // the posts' likes, most popular first; the users' liked and commented posts together, most first
        assertEquals(listOf("3", "1"), dashboard.findViewById<RecyclerView>(R.id.list_top_media).rowTexts(R.id.txt_like_count))
        val users = dashboard.findViewById<RecyclerView>(R.id.list_top_users)
        assertEquals(listOf("alice", "bob", "dave"), users.rowTexts(R.id.txt_user_name).sorted())
        assertEquals(listOf("3", "3", "2"), users.rowTexts(R.id.txt_engagemeng_point))
        assertEquals(49, dashboard.findViewById<ListView>(R.id.list_entries).adapter.count)
    }

    @Test
    fun everyListOpensFromTheDashboardWithItsRows() {
        // Each kind is opened in LISTS key order and summed up as its name plus the user names in
        // adapter order. The expected text therefore pins both membership and sort order.
        val users = UserListFragment.LISTS.keys.joinToString("\n") { kind ->
            val list = userList(kind).findViewById<RecyclerView>(R.id.list_users)
            waitFor { list.adapter != null }
            "$kind " + (list.adapter as UserListAdapter).userList.map { it.userMetadataModel.userName }
        }
        assertEquals("""
            FOLLOWERS [alice, bob, dave]
            FOLLOWINGS [alice, carol]
            FOLLOWERS_YOU_FOLLOW [alice]
            FOLLOWERS_YOU_NOT_FOLLOW [bob, dave]
            FOLLOWINGS_NOT_FOLLOW_YOU [carol]
            GAINED []
            LOST []
            BLOCK_ME []
            CLOSED_ACCOUNTS [bob, dave]
            STALKERS [carol]
            MOST_LIKE [alice, bob, dave]
            LEAST_LIKE [alice]
            MOST_COMMENT [dave, alice, bob]
            LEAST_COMMENT [alice, bob, dave]
            MOST_LIKE_AND_COMMENT [dave, alice, bob]
            LEAST_LIKE_AND_COMMENT [alice, bob, dave]
            NO_LIKE_OR_COMMENT []
            LIKE_BUT_NO_FOLLOW []
            YOU_LIKE_BUT_NO_FOLLOW []
            YOU_MOST_LIKE [carol]
            TAG_YOU []
            BEST_FRIENDS [alice]
            YOUR_FAVS []
            LIKE_DELETES []
            COMMENT_DELETES []
            MOST_USERS_IN_TIMELINE [carol]
            STORY_TRAY []
            """.trimIndent(), users)
        // These four kinds are the story lists, whose first tile must have its like count gone
        // while every other kind's must not.
        val stories = setOf(STORIES, STORY_ARCHIVE, ACTIVE_STORIES, ARCHIVED_STORIES)
        val medias = MediaListFragment.LISTS.keys.map { kind ->
            val list = entry(UserListFragment.LISTS.size + MediaListFragment.LISTS.keys.indexOf(kind)).findViewById<RecyclerView>(R.id.list_media)
            waitFor { list.adapter != null }
            // a post's tile shows its likes, a story's none
            if (list.adapter!!.itemCount > 0) {
                waitFor { list.findViewHolderForAdapterPosition(0) != null }
                assertEquals(kind in stories, list.row(0).findViewById<View>(R.id.txt_like_count).visibility == View.GONE)
            }
            // Item counts are collected in key order for the assertion below.
            list.adapter!!.itemCount
        }
        // posts by likes, comments, both and views (none counted); live stories, archive days, saved stories
        assertEquals(listOf(1, 2, 1, 1, 2, 2, 0, 0, 2, 2, 2, 1), medias)
    }

    @Test
    fun searchFindsUsersAndKeepsTheSearches() {
        // Search is the seventh entry after the last media list: both LISTS sizes plus 6.
        val search = UserListFragment.LISTS.size + MediaListFragment.LISTS.size + 6
        val screen = entry(search)
        // The partial name al is expected to match alice alone.
        screen.findViewById<EditText>(R.id.edt_search).setText("al")
        screen.findViewById<View>(R.id.btn_search).performClick()
        val results = screen.findViewById<ListView>(R.id.list_results)
        waitFor { results.adapter != null }
        assertEquals(listOf("alice · ALICE"), results.rows())
        // opened again, the screen lists the search; a tap searches again
        val again = entry(search)
        val history = again.findViewById<ListView>(R.id.list_history)
        waitFor { history.adapter?.count == 1 }
        assertEquals(listOf("al"), history.rows())
        // Tapping the stored query reruns it, and one result must come back.
        history.performItemClick(null, 0, 0)
        waitFor { again.findViewById<ListView>(R.id.list_results).adapter?.count == 1 }
    }

    @Test
    fun openingTheStalkersMarksThemSeen() {
        // Reads the isSeen flag of each stalker candidate straight from the repository, through
        // io.
        fun seen() = io { InstalibSDK.repository.getStalkerCandidates() }.map { it.stalkerCandidateEntityModel.isSeen }
        // Before the screen opens, there is exactly one candidate and it is unseen.
        assertEquals(listOf(false), seen())
        val list = userList(STALKERS).findViewById<RecyclerView>(R.id.list_users)
        assertEquals(listOf("carol"), list.rowTexts(R.id.txt_username))
        // The flag is polled rather than asserted once, because it need not be set by the time the
        // row is shown.
        waitFor { seen() == listOf(true) }
    }

    @Test
    fun userListFiltersAndIsReadAgainAfterAFollow() {
        val screen = userList(FOLLOWERS_YOU_NOT_FOLLOW)
        val list = screen.findViewById<RecyclerView>(R.id.list_users)
        assertEquals(listOf("bob", "dave"), list.rowTexts(R.id.txt_username))
        // The filter DA is expected to match dave regardless of case, leaving one row. Clearing it
        // brings back both rows.
        screen.findViewById<EditText>(R.id.edt_filter).setText("DA")
        waitFor { list.adapter?.itemCount == 1 }
        screen.findViewById<EditText>(R.id.edt_filter).setText("")
        waitFor { list.adapter?.itemCount == 2 }
        // following bob from his row: the follow's event reads the list again, without him
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.btn_follow)?.isShown == true }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_follow).performClick()
        // The adapter's userList is polled because it shrinks to one only after the follow has
        // been handled.
        waitFor { (list.adapter as UserListAdapter).userList.size == 1 }
        assertEquals(listOf("dave"), list.rowTexts(R.id.txt_username))
    }

    @Test
    fun bulkFollowShowsTheListOnceTheAnswersAreStored() {
        val screen = userList(FOLLOWERS_YOU_NOT_FOLLOW)
        val list = screen.findViewById<RecyclerView>(R.id.list_users)
        assertEquals(listOf("bob", "dave"), list.rowTexts(R.id.txt_username))
        // btn_select comes before the taps on rows 0 and 1, then btn_follow_selected is clicked.
        screen.findViewById<View>(R.id.btn_select).performClick()
        list.tap(0)
        list.tap(1)
        screen.findViewById<View>(R.id.btn_follow_selected).performClick()
        // The list is expected to empty once both follows are handled. The repository must then
        // report youFollowing for users 3 and 5.
        waitFor { (list.adapter as UserListAdapter).userList.isEmpty() }
        assertEquals(listOf(true, true), io { listOf(3L, 5L).map { InstalibSDK.repository.getEngagedUser(it)?.youFollowing } })
    }

    @Test
    fun favouritesCarryTheSignedInAccountsRow() {
        // Two rows for user 2: a bookmark owned by account 1 and an engagement row owned by
        // account 9.
        io {
            InstalibSDK.repository.insertBookmarkedUser(EngagedUserBookmarkedModel().apply { ownerUserId = 1; userId = 2 })
            InstalibSDK.repository.insertUserEngagement(EngagedUserModel().apply { ownerUserId = 9; userId = 2 })
        }
        val list = userList(YOUR_FAVS).findViewById<RecyclerView>(R.id.list_users)
        waitFor { list.adapter != null }
        // The favourites list must carry user 2's engagement row from owner 1, the signed-in
        // account, and not account 9's row.
        assertEquals(listOf(1L), (list.adapter as UserListAdapter).userList.map { it.engagedUserModel.ownerUserId })
    }
}
