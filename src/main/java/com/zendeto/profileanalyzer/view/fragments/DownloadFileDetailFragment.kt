/*
 * Shows one downloaded post, looked up by the "downloadedPostId" argument, in one of three layouts
 * chosen by its post type: a video player for GraphVideo and GraphStoryVideo, a ViewPager of
 * MediaPageFragment pages for GraphSidecar, or an image view for any other type. onCreateView
 * inflates the layout and observes the view model's downloaded post; each emission stores it in
 * postWithDownloads and calls loadPost, which fills the views and wires the delete, repost, share,
 * open-profile and copy buttons. pageIndex and fragments are shared between the pager adapter, the
 * page-change listener and the share buttons, so that actions act on the page being shown. The
 * player is built in initPlayer, paused and resumed with the fragment's lifecycle, and released in
 * onDestroy.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.models.PostWithDownloadsEntityModel
import com.zendeto.profileanalyzer.utils.loadImage
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.SimpleExoPlayer

import java.io.File
import java.util.ArrayList
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadFileDetailFragment:BaseFragment(){

    /**
     * Null until initPlayer runs for a video post; the lifecycle methods use safe calls, so before
     * that they do nothing.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Assigned only inside initPlayer, so reading it before the first video is loaded throws.
     */
    private lateinit var mediaDataSourceFactory: com.google.android.exoplayer2.upstream.DataSource.Factory
    /**
     * Null until the first emission of the observed post arrives; every read in loadPost and the
     * click handlers goes through it.
     */
    private var postWithDownloads: PostWithDownloadsEntityModel? = null
    /**
     * Zero-based position of the selected pager page, set in onPageSelected and read by the repost
     * and share buttons; it starts at 0 to match the first page shown.
     */
    var pageIndex: Int = 0
    /**
     * Page fragments keyed by pager position, recorded when the adapter creates each one in
     * getItem; onPageSelected uses it to pause the old page and play the new one.
     */
    val fragments = SparseArray<MediaPageFragment>()
    /**
     * Cleared by the first getItem call, so only the first page fragment the adapter creates is
     * told to auto-play.
     */
    var autoPlay: Boolean = true

    // Above API 28 the path is not checked and the file is assumed to exist
    private fun fileExists(path: String): Boolean{
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            true
        } else {
            val file = File(path)
            file.exists()
        }
    }

    /**
     * A new player is built and assigned to player on each call, after the previous one is
     * released. The data source factory is rebuilt along with it.
     */
    private fun initPlayer(view: PlayerView?, url: String?) {
        // The old player is released before the reference is replaced; releasePlayer does not set
        // player to null, so this must run first.
        releasePlayer()
        player = SimpleExoPlayer.Builder(requireContext()).build()
        // Builds the data source factory that the progressive source below reads the media
        // through.
        mediaDataSourceFactory = com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(
            context,
            com.google.android.exoplayer2.util.Util.getUserAgent(requireContext(), "mediaPlayerSample")
        )
        // The url, here a download's sourcePath, is parsed into a Uri and wrapped as a progressive
        // source.
        val videoSource: com.google.android.exoplayer2.source.ProgressiveMediaSource = com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(mediaDataSourceFactory)
            .createMediaSource(Uri.parse(url))
        // The two false flags are ExoPlayer's resetPosition and resetState.
        player!!.prepare(videoSource, false, false)
        // Playback starts as soon as the player is ready; onPause and onStop later turn this off
        // again.
        player!!.setPlayWhenReady(true)
        view?.setShutterBackgroundColor(Color.TRANSPARENT)
        view?.setPlayer(player)
        view?.requestFocus()
    }

    /**
     * Picks the layout from post.type, fills it from postWithDownloads, then attaches the button
     * listeners, which read postWithDownloads when clicked rather than when attached.
     */
    private fun loadPost(root: View?){
        if(postWithDownloads?.post?.type == "GraphVideo"
            || postWithDownloads?.post?.type == "GraphStoryVideo"
        ) {
            // Only the first download is played. The == true comparison sends a null path, or a
            // fileExists result of false, to the toast branch.
            if(postWithDownloads?.downloads?.get(0)?.sourcePath?.let { fileExists(it) } == true) {
                val videoView: PlayerView? = root?.findViewById(R.id.playerView)
                initPlayer(videoView, postWithDownloads?.downloads?.get(0)?.sourcePath)
                videoView?.visibility = View.VISIBLE
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.download_item_deleted),
                    Toast.LENGTH_SHORT).show()
            }

        } else if (postWithDownloads?.post?.type == "GraphSidecar") {
            // The counter starts at the first page, so a post with 3 downloads shows "1/3".
            val txtCount: AppCompatTextView? = root?.findViewById(ResourceIds.txt_pager_count)
            txtCount?.text = "1/${postWithDownloads?.downloads?.size}"
            val viewPager: ViewPager? = root?.findViewById(ResourceIds.viewpager)
            // Page fragments are created on demand by position, each from the download at that
            // index.
            viewPager?.adapter = object : FragmentPagerAdapter(childFragmentManager, -2) {
                override fun getItem(position: Int): Fragment {
                    val fragment = MediaPageFragment.newInstance(postWithDownloads?.downloads?.get(position))
                    fragments.put(position, fragment)
                    if(autoPlay){
                        fragment.setAutoPlay(true)
                        autoPlay = false
                    }
                    return fragment
                }

                override fun getCount(): Int {
                    return postWithDownloads?.downloads?.size ?: 0
                }

            }

            // loadPost runs on every emission on the same view, so old listeners are removed first
            // to keep them from stacking.
            viewPager?.clearOnPageChangeListeners()
            viewPager?.addOnPageChangeListener(
            object: ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // The type check uses the old pageIndex, so the page being left is paused before
                // pageIndex moves. Moving from page 0 to page 2 pauses fragments[0] if it is
                // GraphVideo, sets pageIndex to 2 and shows "3/n".
                override fun onPageSelected(position: Int) {
                    if(postWithDownloads?.downloads?.get(pageIndex)?.type == "GraphVideo"){
                        fragments[pageIndex]?.onPause()
                    }
                    pageIndex = position

                    val txtCount : AppCompatTextView? = root?.findViewById(ResourceIds.txt_pager_count)
                    txtCount?.text = "${pageIndex + 1}/${postWithDownloads?.downloads?.size}"

                    // A page may be selected before its fragment has been recorded in fragments.
                    // The key check keeps play from being called on a position that has no
                    // entry.
                    if(fragments.indexOfKey(position) >= 0){
                        fragments[position]?.play()
                    }
                }
            })
            viewPager?.visibility = View.VISIBLE
        } else {
            // Any type other than the video and sidecar types is shown as a single image from the
            // first download.
            if(postWithDownloads?.downloads?.get(0)?.sourcePath?.let { fileExists(it) } == true) {
                val imgview: ImageView? = root?.findViewById(R.id.imgview)
                imgview?.loadImage(
                    postWithDownloads?.downloads?.get(0)?.sourcePath
                )
                imgview?.visibility = View.VISIBLE

                // The two copy buttons are made visible only in this branch, when postId equals
                // "0".
                if(postWithDownloads?.post?.postId == "0") {
                    val btnCopyText: ImageView? = root?.findViewById(ResourceIds.btn_copy_text)
                    btnCopyText?.visibility = View.VISIBLE
                    val btnCopyHashtag: ImageView? = root?.findViewById(ResourceIds.btn_copy_hastag)
                    btnCopyHashtag?.visibility = View.VISIBLE
                }
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.download_item_deleted),
                    Toast.LENGTH_SHORT).show()
            }


        }
        // Deletion runs in a coroutine: each download's fetch request is deleted, then the
        // thumbnail's, then the download rows and finally the post row, before the screen is
        // closed.
        val btnDelete: ImageView? = root?.findViewById(ResourceIds.btn_delete)
        btnDelete?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                GlobalScope.launch {
                    val count = postWithDownloads?.downloads?.size
                    for(i in 0 until count!!){
                        val fetchRequestId = postWithDownloads?.downloads?.get(i)?.fetchRequestId
                        getFetch()?.delete(fetchRequestId!!)
                    }
                    val thumbnailFetchId = postWithDownloads?.post?.thumbnailFetchId
                    getFetch()?.delete(thumbnailFetchId!!)
                    App.getDatabase().downloadDao().deleteAllDownloads(postWithDownloads!!.downloads)
                    App.getDatabase().downloadDao().deleteDownloadedPost(postWithDownloads!!.post)

                    // onBackPressed touches the UI, so it is switched back to the main thread
                    // after the database work finishes.
                    withContext(Dispatchers.Main) {
                        activity?.onBackPressed()
                    }
                }
            }
        })

        // Repost uses the same media choice as share but passes true as the second argument.
        val btnRepost: ImageView? = root?.findViewById(ResourceIds.btn_repost)
        btnRepost?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (postWithDownloads?.post?.type == "GraphVideo"
                    || postWithDownloads?.post?.type == "GraphStoryVideo"
                ) {
                    val uri : Uri? = postWithDownloads?.downloads?.get(0)?.sourcePath?.toUri()
                    (activity as BaseActivity).shareVideo(uri, true, postWithDownloads?.post?.text)
                } else if (postWithDownloads?.post?.type == "GraphSidecar") {
                    // For a sidecar the current page decides: an exact "GraphVideo" type goes to
                    // shareVideo and any other type to shareImage.
                    if(postWithDownloads?.downloads?.get(pageIndex)?.type == "GraphVideo") {
                        val uri : Uri? = postWithDownloads?.downloads?.get(pageIndex)?.sourcePath?.toUri()
                        (activity as BaseActivity).shareVideo(uri, true, postWithDownloads?.post?.text)
                    } else {
                        val uri : Uri? = postWithDownloads?.downloads?.get(pageIndex)?.sourcePath?.toUri()
                        (activity as BaseActivity).shareImage(uri, true, postWithDownloads?.post?.text)
                    }
                } else {
                    val uri : Uri? = postWithDownloads?.downloads?.get(0)?.sourcePath?.toUri()
                    (activity as BaseActivity).shareImage(uri, true, postWithDownloads?.post?.text)
                }
            }
        })

        // Share passes false as the second argument to the same shareVideo and shareImage calls.
        val btnShare: ImageView? = root?.findViewById(ResourceIds.btn_share)
        btnShare?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (postWithDownloads?.post?.type == "GraphVideo"
                    || postWithDownloads?.post?.type == "GraphStoryVideo"
                ) {
                    val uri : Uri? = postWithDownloads?.downloads?.get(0)?.sourcePath?.toUri()
                    (activity as BaseActivity).shareVideo(uri, false, postWithDownloads?.post?.text)
                } else if (postWithDownloads?.post?.type == "GraphSidecar") {
                    // Unlike repost, any page type containing "Video" is shared as video here.
                    if(postWithDownloads?.downloads?.get(pageIndex)?.type?.contains("Video")!!) {
                        val uri : Uri? = postWithDownloads?.downloads?.get(pageIndex)?.sourcePath?.toUri()
                        (activity as BaseActivity).shareVideo(uri, false, postWithDownloads?.post?.text)
                    } else {
                        val uri : Uri? = postWithDownloads?.downloads?.get(pageIndex)?.sourcePath?.toUri()
                        (activity as BaseActivity).shareImage(uri, false, postWithDownloads?.post?.text)
                    }
                } else {
                    val uri : Uri? = postWithDownloads?.downloads?.get(0)?.sourcePath?.toUri()
                    (activity as BaseActivity).shareImage(uri, false, postWithDownloads?.post?.text)
                }
            }
        })

        val btnOpenInsta: ImageView? = root?.findViewById(ResourceIds.btn_open_insta)
        btnOpenInsta?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val username = postWithDownloads?.post?.username
                // The call is skipped only when the username equals the empty string.
                if(username != "") {
                    openInstagramProfile(username)
                }
            }
        })

        val btnCopyText : ImageView? = root?.findViewById(ResourceIds.btn_copy_text)
        btnCopyText?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val text = postWithDownloads?.post?.text

                // The post text is placed on the clipboard as plain text, followed by a
                // confirmation toast.
                val clipboard: ClipboardManager =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "insta-downloader" is only the clip's label; the copied content is text.
                val clip: ClipData = ClipData.newPlainText("insta-downloader", text)
                clipboard.setPrimaryClip(clip)

                Toast.makeText(
                    context,
                    getString(R.string.copy_clipboard_message),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        })

        val btnCopyHashtag : ImageView? = root?.findViewById(ResourceIds.btn_copy_hastag)
        btnCopyHashtag?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val input = postWithDownloads?.post?.text as String

                val hashtags = ArrayList<String>()
                // Matches "#" followed by one or more word characters. For "Sunny #beach,
                // #sun_set!" the matches are "#beach" and "#sun_set".
                val pattern = Pattern.compile("(#\\w+)")
                val match = pattern.matcher(input)

                // Each call to find continues after the previous match, so every hashtag in the
                // text is collected in order.
                while(match.find()) {
                    match.group(1)?.let {
                        hashtags.add(it)
                    }
                }

                // The example above copies "#beach #sun_set"; text without hashtags copies an
                // empty string.
                val text = hashtags.joinToString(" ")

                val clipboard: ClipboardManager =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData = ClipData.newPlainText("insta-downloader", text)
                clipboard.setPrimaryClip(clip)

                Toast.makeText(
                    context,
                    getString(R.string.copy_clipboard_message),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        })
    }

    /**
     * Nothing to do here; the view is filled from the observer set up in onCreateView.
     */
    override fun onFragmentReady() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_download_file_detail, container, false)
        // Defaults to 0 when the key is missing; the result is null only when the fragment has no
        // arguments.
        val downloadPostId = arguments?.getInt("downloadedPostId", 0)
        if (downloadPostId != null) {
            // Each emission from the observed data replaces postWithDownloads and runs loadPost
            // again on the same inflated view. Listeners and the adapter are set up again on every
            // emission. The observer ends with this view.
            viewModel.getDownloadedPost(downloadPostId)
                .observe(viewLifecycleOwner,
                    Observer<PostWithDownloadsEntityModel> { downloadedPostEntity ->
                        postWithDownloads = downloadedPostEntity
                        // The same root view is passed on every emission, so loadPost must
                        // tolerate being run more than once on it.
                        loadPost(root)
                    })
        }
        return root
    }

    /**
     * Playback is paused, not released, so onResume can continue it.
     */
    override fun onStop() {
        super.onStop()
        player?.setPlayWhenReady(false)
    }

    override fun onPause() {
        super.onPause()
        player?.setPlayWhenReady(false)
    }

    /**
     * Restarts playback when the fragment returns to the foreground, if a player was created.
     */
    override fun onResume() {
        super.onResume()
        player?.setPlayWhenReady(true)
    }

    /**
     * The player reference is kept after release, so a later initPlayer call releases it again
     * before building a new one.
     */
    private fun releasePlayer() {
        player?.release()
    }

    /**
     * The player is released only here and in initPlayer; onStop and onPause only pause it.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }
}
