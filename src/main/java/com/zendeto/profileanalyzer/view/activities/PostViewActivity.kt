/*
 * Shows one post full screen and wires its action buttons. onCreate gets the post either by
 * observing a detail lookup by shortcode for "post" and "igtv" (the IGTV result is copied into a
 * FeedNodeModel) or else from a serialized intent extra. bindPostView then shows a PhotoView
 * image, a pager of PostItemFragment pages or an ExoPlayer view, chosen by the post's __typename.
 * The pager updates currentPosition, which share and repost pass on so they act on the page in
 * view. Download, share and repost check the storage permission on API 23 to 28 and, after a
 * request, resume in onRequestPermissionsResult by request code.
 */
package com.zendeto.profileanalyzer.view.activities

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.utils.loadImage
import com.zendeto.profileanalyzer.view.fragments.CaptionDialogFragment
import com.zendeto.profileanalyzer.view.fragments.PostItemFragment
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pritador.instalib.models.FeedNodeModel
import com.pritador.instalib.models.IGTVModel
import java.util.regex.Pattern

class PostViewActivity : BaseActivity() {

    /**
     * Null until preparePlayer runs, which happens only for GraphVideo or GraphStoryVideo posts;
     * the lifecycle callbacks use safe calls, so image and sidecar posts pass through them
     * untouched.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Assigned only inside preparePlayer, right before it is used to build the media source.
     */
    private lateinit var mediaDataSourceFactory: DataSource.Factory

    /**
     * Set from the observed detail, from the copied IGTV fields or from the intent extra; every
     * button handler reads it at click time, so they all act on the latest value.
     */
    private var post: FeedNodeModel? = null
    private var postType: String? = null
    private var postShortcode: String? = null
    /**
     * Index of the sidecar page in view; it stays 0 for single image and video posts and is passed
     * to sharePost, so share and repost act on the visible page.
     */
    var currentPosition: Int = 0
    /**
     * Fragments created by the pager, keyed by page position; entries are added in getItem, so a
     * page not yet created has no entry and onPageSelected cannot start it.
     */
    val fragments = SparseArray<PostItemFragment>()
    /**
     * Cleared by the first getItem call, so only the first fragment the adapter creates gets
     * setAutoPlay(true).
     */
    var autoPlayPending = true // ilk item için otomatik oynat

    /**
     * Request code for the download path; onRequestPermissionsResult maps it back to downloadPost.
     */
    private val permissionRequestCode = 100
    // the share and repost that wait for the permission
    private val shareRequestCode = 101
    private val repostRequestCode = 102

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_post_view)

        // postType decides the source: "post" and "igtv" load the detail by shortcode and return
        // early, while a missing or other value falls through to the serialized postData extra.
        postType = intent.getStringExtra("postType")

        if (postType != null) {
            when (postType) {
                "post" -> {
                    postShortcode = intent.getStringExtra("postShortcode")
                    // bindPostView runs on each value the observed data emits, not just once, with
                    // post replaced first.
                    viewModel.getPostDetail(postShortcode).observe(this, object : Observer<FeedNodeModel> {
                        override fun onChanged(t: FeedNodeModel?) {
                            post = t
                            bindPostView()
                        }
                    })
                    return
                }
                "igtv" -> {
                    postShortcode = intent.getStringExtra("postShortcode")
                    viewModel.getIgtvDetail(postShortcode).observe(this, object : Observer<IGTVModel> {
                        override fun onChanged(t: IGTVModel?) {
                            // The IGTV result is copied field by field into a fresh FeedNodeModel
                            // so bindPostView handles one type; fields not copied keep whatever
                            // FeedNodeModel() gives them. A null result gives a node with a null
                            // __typename, which matches no media branch, though the buttons are
                            // still wired.
                            val feedNode = FeedNodeModel()
                            feedNode.sourceUrl = t?.sourceUrl
                            feedNode.shortcode = t?.shortcode
                            feedNode.__typename = t?.__typename
                            feedNode.commentCount = t?.commentCount
                            feedNode.id = t?.id
                            feedNode.isVideo = t?.isVideo
                            feedNode.text = t?.text
                            feedNode.thumbnailUrl = t?.thumbnailUrl
                            feedNode.timestamp = t?.timestamp
                            feedNode.userId = t?.userId
                            feedNode.userName = t?.userName
                            feedNode.userProfilePicture = t?.userProfilePicture
                            feedNode.fullName = t?.fullName
                            post = feedNode
                            bindPostView()
                        }
                    })
                    return
                }
                else -> {}
            }
        }

        // Reached only when postType is absent or not one of the two handled values.
        post = intent.getSerializableExtra("postData") as FeedNodeModel
        this.bindPostView()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the player and its position; onResume sets playWhenReady back to true, so
        // playback resumes on return whatever its state was before.
        player?.setPlayWhenReady(false)
    }

    override fun onResume() {
        super.onResume()
        player?.setPlayWhenReady(true)
    }

    override fun onStop() {
        super.onStop()
        player?.setPlayWhenReady(false)
    }

    /**
     * Code 100 resumes a download, while 101 and 102 resume sharing, with the repost flag true
     * only for 102. Example: a repost tap on API 26 without the permission requests with 102, and
     * a grant here calls sharePost(post, true, currentPosition, container); a denial, or an empty
     * result from a cancelled dialog, shows the warning toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked, since a single permission is requested. The request code
        // tells which action asked for it.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadPost(post, findViewById<ConstraintLayout>(R.id.container))
        } else if ((requestCode == shareRequestCode || requestCode == repostRequestCode) && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sharePost(post, requestCode == repostRequestCode, currentPosition, findViewById<ConstraintLayout>(R.id.container))
        } else {
            Toast.makeText(this, getString(R.string.permission_denied_warning), Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Same API split as checkStoragePermission, but it starts the download itself. Above API 28
     * and below API 23 it downloads at once, with no runtime request. In between it downloads only
     * if WRITE_EXTERNAL_STORAGE is held; otherwise it requests it with code 100, and
     * onRequestPermissionsResult downloads after the grant.
     */
    private fun savePostWithPermissionCheck() {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt > Build.VERSION_CODES.P) {
            downloadPost(post, findViewById<ConstraintLayout>(R.id.container))
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            } else {
                downloadPost(post, findViewById<ConstraintLayout>(R.id.container))
            }
        } else {
            downloadPost(post, findViewById<ConstraintLayout>(R.id.container))
        }
    }

    /**
     * Returns false when the permission is missing and asks for it at the same time, with the
     * action's request code, so that the action runs once it is granted.
     */
    private fun checkStoragePermission(requestCode: Int): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var isPermissionGranted = true
        if (sdkInt > Build.VERSION_CODES.P) {
            isPermissionGranted = true
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = false
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    requestCode
                )
            }
        }
        return isPermissionGranted
    }

    private fun bindPostView() {

        // The typename chooses one of three views and hides the other two; a null or unlisted
        // typename leaves the layout's default visibility and shows no media.
        when (post?.__typename) {
            "GraphImage", "GraphStoryImage" -> {
                findViewById<PhotoView>(R.id.img_post).loadImage(post?.sourceUrl)
                findViewById<PhotoView>(R.id.img_post).visibility = View.VISIBLE
                findViewById<PlayerView>(R.id.playerView).visibility = View.GONE
                findViewById<ViewPager>(R.id.viewpager).visibility = View.GONE
            }

            "GraphSidecar" -> {
                // The counter starts at 1 over the child count, e.g. "1/3" for three children;
                // onPageSelected rewrites it as position + 1.
                findViewById<AppCompatTextView>(R.id.txt_pager_count).text =
                    "1/" + post?.feedNodeModel?.size
                findViewById<ViewPager>(R.id.viewpager).adapter =
                    object : androidx.fragment.app.FragmentPagerAdapter(supportFragmentManager, -2) {
                        override fun getCount(): Int = post!!.feedNodeModel!!.size
                        override fun getItem(position: Int): Fragment {
                            // The fragment is recorded before being returned so onPageSelected can
                            // later pause or play it by position.
                            val fragment = PostItemFragment.newInstance(post?.feedNodeModel?.get(position))
                            fragments.put(position, fragment)
                            if (autoPlayPending) {
                                fragment.setAutoPlay(true)
                                autoPlayPending = false
                            }
                            return fragment

                        }
                    }
                findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageSelected(position: Int) {
                        // Looks up the outgoing page's type before currentPosition is overwritten,
                        // and only a video page is paused. Example: swiping from video page 0 to
                        // page 1 of three pauses fragment 0, sets currentPosition to 1, shows
                        // "2/3", and plays fragment 1 if it was already created.
                        val oldTypename = post?.feedNodeModel?.get(currentPosition)?.__typename
                        if (oldTypename == "GraphVideo") {
                            fragments.get(currentPosition)?.onPause()
                        }
                        currentPosition = position
                        findViewById<AppCompatTextView>(R.id.txt_pager_count).text =
                            (currentPosition + 1).toString() + '/' + post?.feedNodeModel?.size
                        if (fragments.indexOfKey(position) >= 0) {
                            fragments.get(position)?.play()
                        }
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
                findViewById<ViewPager>(R.id.viewpager).visibility = View.VISIBLE
                findViewById<PhotoView>(R.id.img_post).visibility = View.GONE
                findViewById<PlayerView>(R.id.playerView).visibility = View.GONE
            }

            "GraphVideo", "GraphStoryVideo" -> {
                // the player is started once the thumbnail has been loaded
                Glide.with(this)
                    .load(post?.thumbnailUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            // The thumbnail is used only to time the start, not shown by this
                            // target. If it fails to load, the player is prepared all the same.
                            preparePlayer(findViewById<PlayerView>(R.id.playerView), post?.sourceUrl)
                        }
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            preparePlayer(findViewById<PlayerView>(R.id.playerView), post?.sourceUrl)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
                // Visibility switches right away, before the thumbnail load finishes and before
                // the player is attached.
                findViewById<PhotoView>(R.id.img_post).visibility = View.GONE
                findViewById<PlayerView>(R.id.playerView).visibility = View.VISIBLE
                findViewById<ViewPager>(R.id.viewpager).visibility = View.GONE
            }
            else -> {
            }
        }

        // checkFileDownloaded reports through a Boolean callback; only false proceeds to the
        // permission-checked download, while true just shows a toast.
        findViewById<ImageView>(R.id.img_tool_download).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                checkFileDownloaded(post?.sourceUrl) {
                    if (!it) {
                        savePostWithPermissionCheck()
                    } else {
                        Toast.makeText(
                            this@PostViewActivity,
                            getString(R.string.file_already_downloaded_warning),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.nav_repost).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Repost and share differ only in the flag passed to sharePost and in the request
                // code used if the permission must be asked for.
                if (checkStoragePermission(repostRequestCode)) {
                    sharePost(
                        post,
                        true,
                        currentPosition,
                        findViewById<ConstraintLayout>(R.id.container)
                    )
                }
            }
        })

        findViewById<ImageView>(R.id.nav_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (checkStoragePermission(shareRequestCode)) {
                    sharePost(
                        post,
                        false,
                        currentPosition,
                        findViewById<ConstraintLayout>(R.id.container)
                    )
                }
            }
        })

        findViewById<ImageView>(R.id.nav_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Closes the screen; onDestroy then releases any player.
                finish()
            }
        })

        findViewById<ImageView>(R.id.btn_copy_text).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    val text = post?.text
                    var clipboard: ClipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // A null caption is passed through as the clip text; any exception here goes
                    // to the empty catch, and then no toast appears.
                    var clip = ClipData.newPlainText("insta-downloader", text)
                    clipboard.setPrimaryClip(clip)

                    Toast.makeText(
                        this@PostViewActivity,
                        getString(R.string.copy_clipboard_message),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                }
            }
        })

        findViewById<ImageView>(R.id.btn_copy_hastag).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    // The cast throws when the caption is null, which lands in the catch, so
                    // nothing is copied and no toast shows.
                    val text = post?.text as String
                    val hashtagList = ArrayList<String>()
                    // Each match is # followed by one or more word characters (letters, digits,
                    // underscore). Example: "Sunset #beach at #sea_view!" copies "#beach
                    // #sea_view"; a caption without hashtags copies an empty string and still
                    // shows the toast.
                    val regexPattern = "(#\\w+)"
                    val pattern = Pattern.compile(regexPattern)
                    val matcher = pattern.matcher(text)
                    while (matcher.find()) {
                        val hashtag = matcher.group(1)
                        if (hashtag != null) {
                            hashtagList.add(hashtag)
                        }
                    }
                    val hastags = hashtagList.joinToString(separator = " ")
                    var clipboard: ClipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    var clip = ClipData.newPlainText("insta-downloader", hastags)
                    clipboard.setPrimaryClip(clip)

                    Toast.makeText(
                        this@PostViewActivity,
                        getString(R.string.copy_clipboard_message),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                }
            }
        })

        findViewById<ImageView>(R.id.btn_info).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A null caption opens the dialog with an empty string.
                CaptionDialogFragment.newInstance(post?.text ?: "")
                    .show(supportFragmentManager, "caption")
            }
        })
    }

    private fun releasePlayer() {
        // Does nothing when no video post has prepared a player.
        player?.release()
    }

    private fun preparePlayer(playerView: PlayerView, videoSource: String?) {
        // Each call builds a new player and data source factory, and the newest one becomes the
        // player that the lifecycle callbacks control.
        player = SimpleExoPlayer.Builder(this@PostViewActivity).build()
        mediaDataSourceFactory = DefaultDataSourceFactory(
            this@PostViewActivity,
            Util.getUserAgent(this, "mediaPlayerSample")
        )

        val mediaSource = ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoSource))
        // The two false arguments keep ExoPlayer from resetting position or state; with
        // playWhenReady true, playback starts as soon as enough is buffered, and onPause and
        // onResume toggle it afterwards.
        player?.prepare(mediaSource, false, false)
        player?.setPlayWhenReady(true)
        // A transparent shutter lets whatever lies behind the player view show until the first
        // frame is drawn.
        playerView.setShutterBackgroundColor(Color.TRANSPARENT)
        playerView.player = player
        playerView.requestFocus()
    }
}
