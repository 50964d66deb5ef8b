/*
 * Drives UserProfileFragment under Robolectric against the StandIn that signInTo opens with the
 * account data. That data gets one extra post, so the timeline spans two pages. Each test opens a
 * profile through profile(), which navigates to the userProfileFragment3 destination with an
 * InstaUserMetadataModel in its arguments. It then polls with waitFor until asynchronous loads
 * reach views, adapters, the database or preferences, and only then asserts. JUnit builds a new
 * instance for each test, so each test gets its own StandIn from the field initializer, and stop()
 * ends it.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.StandIn
import com.pritador.instalib.account
import com.pritador.instalib.await
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.io
import com.pritador.instalib.models.FeedNodeModel
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.idlists.LongIdList
import com.zendeto.profileanalyzer.view.activities.HighlightActivity
import com.zendeto.profileanalyzer.view.activities.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserProfileFragmentTest {
    // a third post of mine, so that my timeline has two pages
    private val standIn: StandIn = signInTo(account().also {
        // The media entry is held untyped, so appending needs an unchecked cast to
        // MutableList<Any?>. The new row is owned by user 1, the user the other tests open as
        // "me".
        @Suppress("UNCHECKED_CAST")
        (it["media"] as MutableList<Any?>).add(mapOf("pk" to 103, "code" to "P103", "owner" to 1, "taken_at" to 1_600_050_000, "media_type" to 1))
    })

    /**
     * Runs after every test, whether it passed or failed, so the StandIn started for that test is
     * always stopped.
     */
    @After
    fun stop() = standIn.stop()

    /**
     * The argument bundle carries the model under the key "user"; shown() hands back the
     * UserProfileFragment that showScreen displays for that destination.
     */
    private fun profile(userId: Long, name: String): UserProfileFragment {
        val user = InstaUserMetadataModel().apply { this.userId = userId; userName = name }
        return shown(showScreen(R.id.userProfileFragment3, bundleOf("user" to user)))
    }

    /**
     * Reads, from Robolectric's shadow, the drawable resource id the ImageView's current drawable
     * was created from, so icon swaps can be compared with R.drawable ids.
     */
    private fun icon(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun headerShowsTheCountsAndThePhoto() {
        val screen = profile(1, "me")
        val view = screen.requireView()
        // The counts arrive asynchronously; once the follower count is no longer empty, the header
        // is taken as loaded.
        waitFor { view.text(R.id.txt_follower_count) != "" }
        // Expected header: name "me", 3 posts (the account's two plus the one appended above), 4
        // followers and 2 following.
        assertEquals(listOf("me", "3", "4", "2"), listOf(R.id.txt_user_name, R.id.txt_post_count, R.id.txt_follower_count, R.id.txt_following_count).map { view.text(it) })
        view.findViewById<View>(R.id.img_profile_picture).performClick()
        // Tapping the photo must add a child dialog fragment under the tag
        // ShowProfilePhotoDialogFragment.
        waitFor { screen.childFragmentManager.findFragmentByTag("ShowProfilePhotoDialogFragment") is ShowProfilePhotoDialogFragment }
    }

    @Test
    fun highlightOpensItsStoriesAndAStoryOpensThePost() {
        val screen = profile(1, "me")
        val reels = screen.requireView().findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView)
        // The account serves one highlight, so the reel list settles at a single row.
        waitFor { reels.childCount == 1 }
        reels.row(0).performClick()
        // Robolectric records the started Intent instead of launching it; the test checks its
        // target, then builds HighlightActivity itself from that same Intent.
        val opened = shadowOf(screen.requireActivity()).nextStartedActivity
        assertEquals(HighlightActivity::class.java.name, opened.component?.className)
        val highlight = Robolectric.buildActivity(HighlightActivity::class.java, opened).setup().get()
        // The highlight's title, "Hills", must reach the new activity through the Intent.
        assertEquals("Hills", highlight.window.decorView.text(R.id.txt_title))
        val stories = highlight.findViewById<RecyclerView>(R.id.mediaListRecyclerView)
        // The highlight holds two stories; tapping the first must start PostViewActivity (checked
        // by class name) with the post serialized under "postData" and owned by "me".
        waitFor { stories.childCount == 2 }
        stories.row(0).performClick()
        val post = shadowOf(highlight).nextStartedActivity
        assertEquals("com.zendeto.profileanalyzer.view.activities.PostViewActivity", post.component?.className)
        assertEquals("me", (post.getSerializableExtra("postData") as FeedNodeModel).userName)
    }

    @Test
    fun followAndUnfollowSwitchTheButtonsStoreTheRowAndTellTheOthers() {
        // Collects every LongIdList posted on the default EventBus. The event count is how the
        // test knows each follow or unfollow click has completed.
        val events = ArrayList<LongIdList>()
        val subscriber = object {
            @Subscribe
            fun on(event: LongIdList) { events.add(event) }
        }
        EventBus.getDefault().register(subscriber)
        // User 3 starts out not followed, so the follow button is the one that becomes visible
        // first.
        val view = profile(3, "bob").requireView()
        val follow = view.findViewById<View>(R.id.btn_follow)
        val unfollow = view.findViewById<View>(R.id.btn_unfollow)
        waitFor { follow.visibility == View.VISIBLE }
        follow.performClick()
        waitFor { events.size == 1 }
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(follow.visibility, unfollow.visibility))
        // Reading the engaged-user row for user 3 shows that the follow is stored in the
        // repository, not only shown in the buttons.
        assertEquals(true, io { InstalibSDK.repository.getEngagedUser(3) }?.youFollowing)
        unfollow.performClick()
        waitFor { events.size == 2 }
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(follow.visibility, unfollow.visibility))
        assertEquals(false, io { InstalibSDK.repository.getEngagedUser(3) }?.youFollowing)
        // Unregistered at the end so the subscriber does not outlive this test on the shared
        // default bus.
        EventBus.getDefault().unregister(subscriber)
    }

    @Test
    fun bookmarkGoesOnAndOff() {
        val view = profile(2, "alice").requireView()
        // Reads the bookmarked ids from preferences under "BookmarkedUsers", giving an empty array
        // when the key is missing.
        val bookmarked = { App.preferences().getObject("BookmarkedUsers", Array<Long>::class.java, arrayOf())!!.toList() }
        view.findViewById<View>(R.id.img_bookmark).performClick()
        // The first tap turns the bookmark on: the icon becomes ic_bookmark, the user is listed
        // among favourites and id 2 goes into the preference list.
        waitFor { icon(view, R.id.img_bookmark) == R.drawable.ic_bookmark }
        assertEquals(listOf("alice"), InstalibSDK.repository.getFavUsers().await()!!.map { it.userMetadataModel.userName })
        assertEquals(listOf(2L), bookmarked())
        view.findViewById<View>(R.id.img_bookmark).performClick()
        waitFor { icon(view, R.id.img_bookmark) == R.drawable.ic_bookmark_border }
        // The preference list is empty again right after the icon flips back, while the favourites
        // table is polled until its removal shows.
        assertEquals(emptyList<Long>(), bookmarked())
        waitFor { InstalibSDK.repository.getFavUsers().await()!!.isEmpty() }
    }

    @Test
    fun tabsSelectAfterTheScreenIsMadeAgain() {
        val user = InstaUserMetadataModel().apply { userId = 1; userName = "me" }
        // MainActivity is built directly rather than through profile(), so that its controller can
        // recreate it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        navHost(controller.get()).navController.navigate(R.id.userProfileFragment3, bundleOf("user" to user))
        waitFor { true }
        // recreate() destroys the activity and builds a new one from saved state, so the profile
        // fragment and its tabs come back restored rather than opened afresh.
        controller.recreate()
        val screen = shown<UserProfileFragment>(controller.get())
        // After recreation the fragment must again hold three tab fragments, and the download
        // button must still put the first tab into selection mode.
        waitFor { screen.tabFragments.size() == 3 }
        screen.requireView().findViewById<View>(R.id.nav_file_download).performClick()
        assertTrue(screen.tabFragments[0].isSelectionMode())
    }

    @Test
    fun tabsPageSelectAndDownload() {
        val screen = profile(1, "me")
        val view = screen.requireView()
        // Looks up the media grid of the tab at the given index; tab 0 is the timeline that pages.
        val grids = { tab: Int -> screen.tabFragments[tab].requireView().findViewById<RecyclerView>(R.id.mediaListRecyclerView) }
        // the timeline shows its first page, and the second once the last row shows
        waitFor { screen.tabFragments.size() == 3 && grids(0).adapter!!.itemCount == 3 && grids(1).adapter!!.itemCount == 2 }
        // Tab 2 holds a single item.
        assertEquals(1, grids(2).adapter!!.itemCount)
        view.findViewById<View>(R.id.nav_file_download).performClick()
        // Entering selection mode swaps the menu icon to a close icon; completing the download
        // below swaps it back to the back arrow.
        assertEquals(R.drawable.ic_close_black_24dp, icon(view, R.id.nav_menu))
        assertTrue(screen.tabFragments[0].isSelectionMode())
        waitFor { grids(0).childCount == 3 }
        grids(0).row(0).performClick()
        // One checked row is downloaded; this must leave selection mode and write exactly one
        // downloaded post to the database.
        screen.tabFragments[0].requireView().findViewById<View>(R.id.btn_download).performClick()
        assertEquals(R.drawable.ic_arrow_back_black_24dp, icon(view, R.id.nav_menu))
        assertTrue(!screen.tabFragments[0].isSelectionMode())
        var posts = emptyList<String?>()
        // posts is assigned inside the wait, so the list that ended the wait is the one asserted.
        waitFor { posts = io { App.getDatabase().downloadDao().getAllDownloadedPosts() }.map { it.postId }; posts.isNotEmpty() }
        assertEquals(1, posts.size)
        // a new selection starts with no row checked
        view.findViewById<View>(R.id.nav_file_download).performClick()
        waitFor { grids(0).row(0).findViewById<View>(R.id.checkbox).isShown }
        assertFalse(grids(0).row(0).findViewById<CompoundButton>(R.id.checkbox).isChecked)
        // The close button leaves selection mode on tab 0 before the pager moves to tab 2.
        view.findViewById<View>(R.id.nav_menu).performClick()
        // the other tabs select on their own
        view.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        view.findViewById<View>(R.id.nav_file_download).performClick()
        // The download button acts only on the tab shown: tab 2 enters selection mode while tab 0
        // stays out.
        assertTrue(screen.tabFragments[2].isSelectionMode() && !screen.tabFragments[0].isSelectionMode())
    }
}
