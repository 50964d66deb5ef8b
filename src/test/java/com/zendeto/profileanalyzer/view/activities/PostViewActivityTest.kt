/*
 * Tests PostViewActivity's display, download, share, repost, copy and caption dialog, and defines
 * helpers that MainActivityTest in the same package also uses. waitFor idles the paused main
 * looper in 10 ms steps, up to 500 times. sent, streamed and installInstagram read or shape what
 * the shadow package manager and started intents see. openPost builds the activity from extras:
 * either a shortcode loaded from the StandIn server or a FeedNodeModel passed whole. download
 * clicks the download tool and polls the app's download tables until the files are saved.
 */
package com.zendeto.profileanalyzer.view.activities

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.ui.PlayerView
import com.pritador.instalib.COOKIE
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.StandIn
import com.pritador.instalib.account
import com.pritador.instalib.io
import com.pritador.instalib.models.FeedNodeModel
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.models.PostWithDownloadsEntityModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Idles the paused main looper until check holds (at most 5 s). */
fun waitFor(check: () -> Boolean) {
    for (i in 0 until 500) {
        // Under Robolectric's paused looper, posted main-thread work runs only when idled, so each
        // check sees the work queued so far.
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return
        Thread.sleep(10)
    }
    // An AssertionError makes JUnit report a failure rather than an error.
    throw AssertionError("timed out")
}

/** The send intent the activity started next (out of the chooser, if it went through one). */
fun sent(activity: Activity): Intent {
    var intent: Intent? = null
    // Robolectric's nextStartedActivity removes the intent from its queue, so it is captured as
    // soon as it is seen.
    waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
    // A chooser carries the real intent in EXTRA_INTENT; a direct send is that intent itself.
    return intent!!.getParcelableExtra(Intent.EXTRA_INTENT) ?: intent!!
}

/** The file shared, handed on as FileProvider's content: URI (downloads/… or cache/…). */
fun streamed(share: Intent): File {
    val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    assertEquals("content://com.zendeto.profileanalyzer.fileprovider", "${uri.scheme}://${uri.authority}")
    // Needs at least two path segments. For example, …/downloads/a.jpg maps to
    // filesDir/downloads/a.jpg, while any other root maps to cacheDir/a.jpg.
    val (root, name) = uri.pathSegments
    return File(if (root == "downloads") File(App.INSTANCE.filesDir, root) else App.INSTANCE.cacheDir, name)
}

/** Installs Instagram's app, which takes what is sent to it. */
fun installInstagram() {
    val share = ComponentName(BaseActivity.INSTAGRAM_PACKAGE, "Share")
    shadowOf(App.INSTANCE.packageManager).apply {
        addActivityIfNotPresent(share)
        // Accepts ACTION_SEND in the default category for any MIME type, so a send intent resolves
        // to this activity.
        addIntentFilterForActivity(share, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("*/*") })
    }
}

fun openPost(extras: Intent.() -> Unit): PostViewActivity =
    Robolectric.buildActivity(PostViewActivity::class.java, Intent(App.INSTANCE, PostViewActivity::class.java).apply(extras)).setup().get()

/** Opens the post as loaded by its shortcode ("post", or "igtv"). */
fun openPost(shortcode: String, type: String = "post") = openPost { putExtra("postType", type).putExtra("postShortcode", shortcode) }

/** Downloads the post shown; returns its rows once its files are saved. */
fun download(activity: PostViewActivity): PostWithDownloadsEntityModel {
    val dao = App.getDatabase().downloadDao()
    val button = activity.findViewById<View>(R.id.img_tool_download)
    // Waits until the button has a listener, so the click is not lost.
    waitFor { button.hasOnClickListeners() }
    button.performClick()
    var saved: PostWithDownloadsEntityModel? = null
    waitFor {
        saved = io { dao.getAllDownloadedPosts().firstOrNull()?.let { dao.getPostWithDownloads(it.uid) } }
        // Done only when at least one download exists and every one of its files is non-empty; a
        // null sourcePath throws.
        saved?.downloads?.run { isNotEmpty() && all { File(it.sourcePath!!).length() > 0 } } == true
    }
    return saved!!
}

@RunWith(RobolectricTestRunner::class)
class PostViewActivityTest {
    /**
     * The cookie is set after start, once instalib.host names this test's server.
     */
    private val standIn = StandIn(account()).start().also { InstalibSDK.repository.refreshCookie(COOKIE) }
    /**
     * Passed whole through extras, so the tests using it load nothing from the server.
     */
    private val captioned = FeedNodeModel().apply { __typename = "GraphImage"; text = "nice #sun #sea!" }

    @After
    fun stop() = standIn.stop()

    @Test
    fun postShowsAsImageVideoOrCarousel() {
        val image = openPost("P101")
        waitFor { image.findViewById<View>(R.id.img_post).isShown }

        val video = openPost("TV104", "igtv").findViewById<PlayerView>(R.id.playerView)
        // the player starts once the thumbnail has loaded
        waitFor { video.player?.preparedSource != null }
        assertTrue(video.isShown && video.player!!.getPlayWhenReady())

        val carousel = openPost("P102")
        val pager = carousel.findViewById<ViewPager>(R.id.viewpager)
        val counter = carousel.findViewById<TextView>(R.id.txt_pager_count)
        // Page 1 is the carousel's video child (1022, media_type 2); its fragment view must exist
        // before its player is read.
        waitFor { pager.isShown && carousel.fragments[1]?.view != null }
        assertEquals("1/2", counter.text.toString())
        val videoPage = carousel.fragments[1].requireView().findViewById<PlayerView>(R.id.player_page).player!!
        assertTrue(!videoPage.getPlayWhenReady())
        // Moving to page 1 updates the counter and starts that page's player without a wait.
        pager.currentItem = 1
        assertEquals("2/2", counter.text.toString())
        assertTrue(videoPage.getPlayWhenReady())
    }

    @Test
    fun downloadSavesFilesAndRowsOnce() {
        val activity = openPost("P101")
        val saved = download(activity)
        // The caption and the owner's username (user 1) come from account().
        assertEquals(listOf("sun #sea", "me"), listOf(saved.post.text, saved.post.username))
        assertEquals(listOf("GraphImage"), saved.downloads.map { it.type })

        activity.findViewById<View>(R.id.img_tool_download).performClick()
        assertEquals(activity.getString(R.string.file_already_downloaded_warning), ShadowToast.getTextOfLatestToast())
        assertEquals(1, io { App.getDatabase().downloadDao().getAllDownloadedPosts() }.size)
    }

    @Test
    fun shareGoesToTheChooserAndRepostToInstagram() {
        val activity = openPost("P101")
        waitFor { activity.findViewById<View>(R.id.img_post).isShown }
        // not downloaded: the file is fetched first
        activity.findViewById<View>(R.id.nav_share).performClick()
        val share = sent(activity)
        // No package means the send went through the chooser, not to one app.
        assertNull(share.`package`)
        assertEquals(listOf("image/*", "sun #sea"), listOf(share.type, share.getStringExtra(Intent.EXTRA_TEXT)))
        assertTrue(streamed(share).length() > 0)

        // without Instagram's app a repost goes to the chooser too
        activity.findViewById<View>(R.id.nav_repost).performClick()
        // Without Instagram's app installed, the repost starts an ACTION_CHOOSER intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        installInstagram()
        activity.findViewById<View>(R.id.nav_repost).performClick()
        assertEquals(BaseActivity.INSTAGRAM_PACKAGE, sent(activity).`package`)
    }

    @Test
    fun captionAndHashtagsAreCopied() {
        val activity = openPost { putExtra("postData", captioned) }
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        activity.findViewById<View>(R.id.btn_copy_text).performClick()
        assertEquals("nice #sun #sea!", clipboard.primaryClip!!.getItemAt(0).text)
        activity.findViewById<View>(R.id.btn_copy_hastag).performClick()
        // Only the hashtags are copied, so "nice" and "!" are left out.
        assertEquals("#sun #sea", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun infoShowsTheCaptionInADialog() {
        val activity = openPost { putExtra("postData", captioned) }
        activity.findViewById<View>(R.id.btn_info).performClick()
        // Idling lets the dialog fragment's transaction commit before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("caption") as DialogFragment).dialog as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("nice #sun #sea!", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
