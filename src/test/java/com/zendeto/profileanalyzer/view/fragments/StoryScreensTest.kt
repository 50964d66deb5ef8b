/*
 * Tests the story screens against an account whose story data is edited before sign-in. The third
 * story loses its expired key and gets viewers 4 and 5, and a fourth story, 304, is added with
 * viewers 2 to 5. signInTo starts the StandIn and sets the current user, and init then fetches
 * user 1's stories. Each test opens a destination directly with showScreen and reaches its
 * fragment through shown(). The tests cover story lists sorted by viewer count, the viewers picker
 * with follow, bookmark and private-account handling, the viewer analysis lists, and screens left
 * before an answer arrives.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.StandIn
import com.pritador.instalib.account
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.io
import com.pritador.instalib.models.FeedNodeModel
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.options.SortFilter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoryScreensTest {
    // four live stories: 301 seen by alice, bob, dave; 302 by alice, carol, dave; 303 by carol, dave; 304 by all four
    // (the viewers screen lists those who saw more than two of them: alice, carol and dave)
    @Suppress("UNCHECKED_CAST")
    private val standIn: StandIn = signInTo(account().also {
        // The account map is edited in place before signInTo receives it, so the StandIn starts
        // with these stories.
        val stories = it["stories"] as MutableList<Any?>
        (stories[2] as MutableMap<String, Any?>).apply { remove("expired"); put("viewers", listOf(4, 5)) }
        // Story 304 gets every other user as a viewer, giving it the most viewers of all.
        stories.add(mapOf("pk" to 304, "owner" to 1, "taken_at" to 1_600_095_000, "media_type" to 1, "viewers" to listOf(2, 3, 4, 5)))
    })
    private val repository = InstalibSDK.repository

    init {
        // Stories are fetched once per test instance, after sign-in and before any screen opens.
        runBlocking { repository.getUserStoriesBatch(1) }
    }

    @After
    fun stop() = standIn.stop()

    /**
     * Reads the attached child views, so only rows that are laid out are seen.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    /**
     * first throws when no laid-out row shows that user name.
     */
    private fun RecyclerView.rowOf(userName: String) = rows().first { it.text(R.id.txt_username) == userName }

    @Test
    fun mostAndLeastWatchedStoriesOpenTheStory() {
        val firsts = listOf(SortFilter.MOST_WATCHED, SortFilter.LEAST_WATCHED).map { kind ->
            val activity = showScreen(R.id.storyListFragment, bundleOf("menuType" to kind))
            val list = shown<StoryListFragment>(activity).requireView().findViewById<RecyclerView>(R.id.mediaListRecyclerView)
            waitFor { list.childCount > 0 }
            list.row(0).performClick()
            // nextStartedActivity returns the intent the row click started, which must name
            // PostViewActivity.
            val post = shadowOf(activity).nextStartedActivity
            assertEquals("com.zendeto.profileanalyzer.view.activities.PostViewActivity", post.component?.className)
            // Each pair holds the first row's view-count text and the user name of the post passed
            // as postData.
            list.row(0).text(R.id.txt_view_count) to (post.getSerializableExtra("postData") as FeedNodeModel).userName
        }
        // Most watched must start with a four-viewer story and least watched with a two-viewer
        // story, both owned by me.
        assertEquals(listOf("4 viewers" to "me", "2 viewers" to "me"), firsts)
    }

    @Test
    fun viewersOfThePickedStoryFollowBookmarkAndPrivateAccounts() {
        // another account's row says that it follows carol
        io { repository.insertUserEngagement(EngagedUserModel().apply { ownerUserId = 9; userId = 4; youFollowing = true }) }
        // and a fifth story, that nobody has seen
        io { repository.insertStories(arrayListOf(StoryModel().apply { storyId = "305"; ownerUserId = 1 })) }
        // showScreen navigates with an empty bundle and runs one looper pass, after which the
        // viewers fragment is read.
        val activity = showScreen(R.id.storyViewersFragment, bundleOf())
        val view = shown<StoryViewersFragment>(activity).requireView()
        val viewers = view.findViewById<RecyclerView>(R.id.userListRecyclerView)
        // Names are sorted so the checks do not depend on row order.
        val names = { viewers.rows().map { it.text(R.id.txt_username) }.sorted() }
        waitFor { viewers.childCount > 0 }
        // The picker's starting story must list carol and dave.
        assertEquals(listOf("carol", "dave"), names())
        viewers.rowOf("dave").findViewById<View>(R.id.btn_follow).performClick()
        // Follow and unfollow swap which button is visible on dave's row. Each click is followed
        // by a wait for the other button to appear.
        waitFor { viewers.rowOf("dave").findViewById<View>(R.id.btn_unfollow).visibility == View.VISIBLE }
        viewers.rowOf("dave").findViewById<View>(R.id.btn_unfollow).performClick()
        waitFor { viewers.rowOf("dave").findViewById<View>(R.id.btn_follow).visibility == View.VISIBLE }
        // carol's account is private, and no engagement row of mine says that I follow her
        viewers.rowOf("carol").performClick()
        assertEquals("carol's account is private.", ShadowToast.getTextOfLatestToast())
        // Scrolling the picker to position 4 must show lyt_no_user. Position 1 must then list
        // alice and dave.
        view.findViewById<DiscreteScrollView>(R.id.item_picker).scrollToPosition(4)
        waitFor { view.findViewById<View>(R.id.lyt_no_user).isShown }
        view.findViewById<DiscreteScrollView>(R.id.item_picker).scrollToPosition(1)
        waitFor { viewers.childCount > 0 && names() == listOf("alice", "dave") }
        viewers.rowOf("alice").findViewById<View>(R.id.btn_bookmark).performClick()
        // Bookmarks are kept as a Long array under BookmarkedUsers. The first click adds alice's
        // id 2 and the second removes it, leaving an empty array.
        waitFor { App.preferences().getObject("BookmarkedUsers", Array<Long>::class.java, arrayOf())!!.toList() == listOf(2L) }
        viewers.rowOf("alice").findViewById<View>(R.id.btn_bookmark).performClick()
        waitFor { App.preferences().getObject("BookmarkedUsers", Array<Long>::class.java, arrayOf())!!.toList().isEmpty() }
        viewers.rowOf("alice").performClick()
        // A tap on alice, unlike on carol, navigates inside the same activity, to
        // userProfileFragment3.
        assertEquals(R.id.userProfileFragment3, navHost(activity).navController.currentDestination?.id)
    }

    @Test
    fun viewerAnalysisOfEachKindOpensTheViewersProfile() {
        // Followers and followings are fetched here, on top of the stories from init, before any
        // analysis screen opens.
        runBlocking { repository.getUserFollowersAndFollowingsQueryHash(1) }
        val firsts = listOf(SortFilter.MOST_WATCHED_FOLLOWERS, SortFilter.LEAST_WATCHED_FOLLOWERS, SortFilter.WATCHED_NOT_FOLLOWERS).map { kind ->
            val activity = showScreen(R.id.storyViewersAnalysisFragment, bundleOf("menuType" to kind))
            val list = shown<StoryViewersAnalysisFragment>(activity).requireView().findViewById<RecyclerView>(R.id.storyViewersListRecyclerView)
            waitFor { list.childCount > 0 }
            val first = list.row(0).text(R.id.txt_user_name)
            list.row(0).performClick()
            // Each row click must reach the profile destination before the next kind is opened.
            waitFor { navHost(activity).navController.currentDestination?.id == R.id.userProfileFragment3 }
            first
        }
        // (the SDK's "least watched" lists every viewer, not only followers)
        assertEquals(listOf("dave", "bob", "carol"), firsts)

        // a viewer tapped on a screen that is left before the answer opens nothing
        val activity = showScreen(R.id.storyViewersAnalysisFragment, bundleOf("menuType" to SortFilter.MOST_WATCHED_FOLLOWERS))
        val list = shown<StoryViewersAnalysisFragment>(activity).requireView().findViewById<RecyclerView>(R.id.storyViewersListRecyclerView)
        waitFor { list.childCount > 0 }
        // The row is clicked and its screen popped at once. uncaught must then collect nothing
        // from any thread.
        assertEquals(emptyList<Throwable>(), uncaught {
            list.row(0).performClick()
            navHost(activity).navController.popBackStack()
            navHost(activity).childFragmentManager.executePendingTransactions()
            Thread.sleep(200)
            waitFor { true }
        })
        // After the pop, the controller must still be on loginFragment, the destination it left
        // when showScreen navigated, so the late answer navigated nowhere.
        assertEquals(R.id.loginFragment, navHost(activity).navController.currentDestination?.id)
    }

    @Test
    fun viewersScreenWithoutLiveStoriesShowsNoStory() {
        val stories = InstalibSDK.db.storyDao()
        // Every active story of user 1 is marked highlighted and written back, so the viewers
        // screen is expected to offer no story.
        io { stories.getActiveStories(1)!!.forEach { stories.updateStory(it!!.apply { isHighlighted = true }) } }
        // Declared outside the block so the picker found inside uncaught can still be checked
        // afterwards.
        var picker: DiscreteScrollView? = null
        assertEquals(emptyList<Throwable>(), uncaught {
            val activity = showScreen(R.id.storyViewersFragment, bundleOf())
            picker = shown<StoryViewersFragment>(activity).requireView().findViewById(R.id.item_picker)
            // Opening the screen must throw nothing on any thread. The wait ends once the picker
            // has an adapter.
            waitFor { picker!!.adapter != null }
        })
        // The adapter exists but holds no items.
        assertEquals(0, picker!!.adapter!!.itemCount)
    }
}
