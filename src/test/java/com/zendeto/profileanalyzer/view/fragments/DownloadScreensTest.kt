/*
 * Tests the downloaded-files screens of MainActivity. Each test starts a StandIn from account(),
 * downloads a post through the shared helpers, and then works either on its row in
 * downloadedFileListFragment or on downloadFileDetailFragment. The activity, the nav host and its
 * controller are lazy, so they are created only when a test first touches them, after the StandIn
 * and the cookie are ready. stop() shuts the StandIn down after each test. The tests that delete a
 * download also check that the database table and the downloads folder are both empty.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.ui.PlayerView
import com.pritador.instalib.COOKIE
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.StandIn
import com.pritador.instalib.account
import com.pritador.instalib.io
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import com.zendeto.profileanalyzer.view.activities.download
import com.zendeto.profileanalyzer.view.activities.installInstagram
import com.zendeto.profileanalyzer.view.activities.launch
import com.zendeto.profileanalyzer.view.activities.openPost
import com.zendeto.profileanalyzer.view.activities.sent
import com.zendeto.profileanalyzer.view.activities.streamed
import com.zendeto.profileanalyzer.view.activities.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadScreensTest {
    /**
     * Field initialisers run in declaration order. The StandIn is therefore started and the cookie
     * refreshed before any lazy property launches the activity.
     */
    private val standIn = StandIn(account()).start().also { InstalibSDK.repository.refreshCookie(COOKIE) }
    private val activity by lazy { launch() }
    private val host by lazy { activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment }
    private val nav by lazy { host.navController }

    @After
    fun stop() = standIn.stop()

    /** Downloads the post, then opens the downloads list; returns its first row. */
    private fun listWith(shortcode: String): View {
        download(openPost(shortcode))
        // The download may leave the app on the list already. Navigating only in the other case
        // keeps a second copy of the list destination off the back stack.
        if (nav.currentDestination?.id != R.id.downloadedFileListFragment) nav.navigate(R.id.downloadedFileListFragment)
        // getChildAt(0) returns null while the list has no laid-out child, so the helper waits for
        // at least one before returning it.
        waitFor { rows().childCount > 0 }
        return rows().getChildAt(0)
    }

    /**
     * The view is looked up on every call, so a list view rebuilt by a later navigation is still
     * found.
     */
    private fun rows() = activity.findViewById<RecyclerView>(R.id.userListRecyclerView)

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun assertAllDeleted() {
        assertTrue(io { App.getDatabase().downloadDao().getAllDownloadedPosts() }.isEmpty())
        // Deleting must clear both the database rows and the files under filesDir/downloads.
        // list() returns null when the folder is missing, and the !! then fails the test.
        assertEquals(0, File(activity.filesDir, "downloads").list()!!.size)
    }

    @Test
    fun listRowsShareRepostAndDelete() {
        val row = listWith("P102")
        assertEquals("me", row.findViewById<TextView>(R.id.txt_username).text.toString())
        row.findViewById<View>(R.id.btn_share).performClick()
        val share = sent(activity)
        assertEquals(listOf(null, "image/*"), listOf(share.`package`, share.type))
        assertTrue(streamed(share).length() > 0)
        // installInstagram is called before the repost click. The repost intent must then name
        // BaseActivity.INSTAGRAM_PACKAGE.
        installInstagram()
        row.findViewById<View>(R.id.btn_repost).performClick()
        assertEquals(BaseActivity.INSTAGRAM_PACKAGE, sent(activity).`package`)
        // a share whose screen is left before the post is read shares nothing
        assertEquals(emptyList<Throwable>(), uncaught {
            row.findViewById<View>(R.id.btn_share).performClick()
            nav.popBackStack()
            host.childFragmentManager.executePendingTransactions()
            // The sleep and the looper pass give any pending share work time to finish after the
            // list has been popped.
            Thread.sleep(200)
            waitFor { true }
        })
        // The share that was left behind must not have started any activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        // popBackStack left the list, so it is navigated to again, and its new view needs a first
        // row before delete can be clicked.
        nav.navigate(R.id.downloadedFileListFragment)
        waitFor { rows().childCount > 0 }
        rows().getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        // The adapter's item count shows that the row is gone from the data, not just from the
        // screen.
        waitFor { rows().adapter!!.itemCount == 0 }
        assertAllDeleted()
    }

    @Test
    fun rowOpensTheDetailWithItsPages() {
        // P102 yields two pages, as the 1/2 counter below confirms, and clicking its row opens the
        // detail destination.
        listWith("P102").performClick()
        waitFor { nav.currentDestination?.id == R.id.downloadFileDetailFragment && activity.findViewById<View>(R.id.viewpager)?.isShown == true }
        // primaryNavigationFragment is the destination currently shown. The cast gives access to
        // its fragments list.
        val detail = host.childFragmentManager.primaryNavigationFragment as DownloadFileDetailFragment
        val counter = activity.findViewById<TextView>(R.id.txt_pager_count)
        assertEquals("1/2", counter.text.toString())
        // The second page's fragment must have a view before the pager moves to it. Otherwise its
        // player could not be read.
        waitFor { detail.fragments[1]?.view != null }
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        // Setting currentItem updates the counter without another looper pass, so the new text is
        // checked right away.
        assertEquals("2/2", counter.text.toString())
        // the second file is the video: it plays once its page is selected
        assertTrue(detail.fragments[1].requireView().findViewById<PlayerView>(R.id.player_page).player!!.getPlayWhenReady())
    }

    @Test
    fun detailButtonsCopyShareRepostOpenAndDelete() {
        listWith("P101").performClick()
        // The detail for P101 counts as ready once imgview is shown.
        waitFor { activity.findViewById<View>(R.id.imgview)?.isShown == true }
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        click(R.id.btn_copy_text)
        // Copy text puts the whole caption on the clipboard and copy hashtag puts only the tag,
        // each replacing the primary clip.
        assertEquals("sun #sea", clipboard.primaryClip!!.getItemAt(0).text)
        click(R.id.btn_copy_hastag)
        assertEquals("#sea", clipboard.primaryClip!!.getItemAt(0).text)
        click(R.id.btn_share)
        val share = sent(activity)
        // Sharing from the detail adds the caption as EXTRA_TEXT, which the list row's share does
        // not check.
        assertEquals(listOf(null, "image/*", "sun #sea"), listOf(share.`package`, share.type, share.getStringExtra(Intent.EXTRA_TEXT)))
        installInstagram()
        click(R.id.btn_repost)
        assertEquals(BaseActivity.INSTAGRAM_PACKAGE, sent(activity).`package`)
        click(R.id.btn_open_insta)
        // Open-in-Instagram targets the profile URL of the post's owner, me.
        assertEquals(Uri.parse("https://www.instagram.com/me/"), sent(activity).data)

        // deleting goes back to the list, now empty
        click(R.id.btn_delete)
        // lyt_empty is expected to show once deleting the only download returns the app to the now
        // empty list.
        waitFor { activity.findViewById<View>(R.id.lyt_empty)?.isShown == true }
        assertAllDeleted()
        // a download made then shows in the list again
        download(openPost("P102"))
        // The list must become visible and non-empty again, so the next download appears even
        // after the list was emptied.
        waitFor { rows().isShown && rows().childCount > 0 }
    }
}
