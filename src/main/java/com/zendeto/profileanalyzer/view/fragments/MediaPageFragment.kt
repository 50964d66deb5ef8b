/*
 * Shows one media page. For a picture it loads the image and stops there. For a video it builds an
 * ExoPlayer when the view is created, starts it only if autoPlay is already set, pauses it in
 * onPause and releases it with the view. setAutoPlay has to come before the view is created to
 * matter, while play works at any time. Subclasses reuse the argument keys through page.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.models.DownloadEntity
import com.zendeto.profileanalyzer.utils.loadImage

/**
 * One page of a carousel: a picture, or a video (URL or file path) that plays once the page is set to
 * auto-play or played, and pauses with the page.
 */
open class MediaPageFragment : Fragment() {
    /**
     * Read only when the player is built, so later changes reach playback only through play.
     */
    private var autoPlay = false
    private var player: SimpleExoPlayer? = null

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun play() {
        autoPlay = true
        // Before the view exists, or on a picture page, the player is null and only the flag is
        // kept.
        player?.setPlayWhenReady(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_media_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val source = requireArguments().getString(SOURCE)
        if (!requireArguments().getBoolean(VIDEO)) {
            view.findViewById<ImageView>(R.id.img_page).apply { visibility = View.VISIBLE }.loadImage(source)
            return
        }
        val context = requireContext()
        val factory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "mediaPlayerSample"))
        player = SimpleExoPlayer.Builder(context).build().apply {
            // The URI may be a web URL or a file path, and a progressive source reads either one
            // as a single file.
            prepare(ProgressiveMediaSource.Factory(factory).createMediaSource(Uri.parse(source)), false, false)
            setPlayWhenReady(autoPlay)
        }
        view.findViewById<PlayerView>(R.id.player_page).apply { visibility = View.VISIBLE }.player = player
    }

    override fun onPause() {
        super.onPause()
        // Only pauses and keeps the position. Resuming the page does not restart playback; play
        // does.
        player?.setPlayWhenReady(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Setting the field to null makes a later play keep just the flag until a new view builds
        // a new player.
        player?.release()
        player = null
    }

    companion object {
        private const val SOURCE = "source"
        private const val VIDEO = "video"

        /**
         * A type containing "Video" makes a video page. A null item gives a picture page with a
         * null source.
         */
        fun newInstance(item: DownloadEntity?) = page(MediaPageFragment(), item?.sourcePath, item?.type?.contains("Video") == true)

        /**
         * Generic so that PostItemFragment's newInstance gets its own type back with the same
         * arguments.
         */
        fun <T : MediaPageFragment> page(fragment: T, source: String?, video: Boolean): T =
            fragment.apply { arguments = bundleOf(SOURCE to source, VIDEO to video) }
    }
}
