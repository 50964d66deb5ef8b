package com.zendeto.profileanalyzer.view.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.pritador.instalib.IRepository
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.models.FeedNodeModel
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.models.DownloadEntity
import com.zendeto.profileanalyzer.models.DownloadedPostEntityModel
import com.zendeto.profileanalyzer.viewmodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Base of the app's activities: the view model, the repository, the downloader, and downloading and
 * sharing posts.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Created on first use, after onCreate(). ViewModelProvider returns the same instance to this
     * activity across configuration changes.
     */
    val viewModel: MainViewModel by lazy { ViewModelProvider(this, MainViewModel.Factory()).get(MainViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before any getFetch() call, because the default instance is built from
        // this configuration.
        Fetch.setDefaultInstanceConfiguration(FetchConfiguration.Builder(this).build())
        super.onCreate(savedInstanceState)
    }

    fun instagramService(): IRepository = InstalibSDK.repository

    fun getFetch(): Fetch = Fetch.getDefaultInstance()

    /**
     * Downloads every media of the post and its thumbnail into the app's files, and records the post and
     * its downloads in the downloads database.
     */
    fun downloadPost(post: FeedNodeModel?, root: ConstraintLayout) {
        post ?: return
        // A carousel ("GraphSidecar") downloads each child. Any other post is its own single item.
        val items = if (post.__typename == "GraphSidecar") post.feedNodeModel.orEmpty() else listOf(post)
        // Items without a sourceUrl are skipped. Each download is enqueued here, before any
        // database write.
        val downloads = items.mapNotNull { item ->
            item.sourceUrl?.let { url ->
                DownloadEntity().apply { sourcePath = mediaFile(url).path; type = item.__typename; fetchRequestId = download(url, mediaFile(url)) }
            }
        }
        val postEntity = DownloadedPostEntityModel().apply {
            postId = post.id; type = post.__typename; text = post.text; username = post.userName
            // The thumbnail goes into the same downloads folder.
            thumbnailFetchId = post.thumbnailUrl?.let { download(it, mediaFile(it)) }
        }
        GlobalScope.launch(Dispatchers.IO) {
            val dao = App.getDatabase().downloadDao()
            // The generated uid links each download row to its post, so the post row must be
            // inserted first.
            val uid = dao.insertDownloadedPostEntity(postEntity).toInt()
            dao.insertAllDownloads(ArrayList(downloads.onEach { it.downloadedPostId = uid }))
        }
        // This is shown at once, not when the downloads finish.
        Snackbar.make(root, R.string.download_started, Snackbar.LENGTH_SHORT).show()
    }

    /** Answers (at once) whether the media at url is saved on the device. */
    fun checkFileDownloaded(url: String?, callback: (Boolean) -> Unit) {
        // This answers synchronously. A null url counts as not downloaded.
        callback(url != null && mediaFile(url).exists())
    }

    /**
     * Shares (or reposts) the media at position of the post (the post itself unless it is a carousel):
     * the saved file, or one fetched into the cache first.
     */
    fun sharePost(post: FeedNodeModel?, repost: Boolean, position: Int, root: ConstraintLayout) {
        // The position indexes the carousel's children. An index out of range, or a null post,
        // returns without sharing.
        val item = (if (post?.__typename == "GraphSidecar") post.feedNodeModel?.getOrNull(position) else post) ?: return
        val url = item.sourceUrl ?: return
        // The saved file if there is one, otherwise a file of the same name in the cache.
        val file = mediaFile(url).takeIf { it.exists() } ?: File(cacheDir, mediaFile(url).name)
        val share = {
            if (item.isVideo == true) shareVideo(Uri.fromFile(file), repost, post?.text) else shareImage(Uri.fromFile(file), repost, post?.text)
        }
        if (file.exists()) return share()
        Snackbar.make(root, R.string.share_preparing, Snackbar.LENGTH_SHORT).show()
        // Fetch derives a request's id from its URL and file, so this equals the id of the request
        // that download() enqueues below.
        val id = Request(url, file.path).id
        // The listener is added before the enqueue, so the completion cannot be missed.
        getFetch().addListener(object : AbstractFetchListener() {
            override fun onCompleted(download: Download) {
                if (download.id != id) return
                // Other downloads' completions are ignored. The listener goes away after its own
                // download completes.
                getFetch().removeListener(this)
                share()
            }
        })
        download(url, file)
    }

    fun shareImage(uri: Uri?, repost: Boolean, caption: String?) = share(uri, "image/*", repost, caption)

    fun shareVideo(uri: Uri?, repost: Boolean, caption: String?) = share(uri, "video/*", repost, caption)

    /**
     * A share intent for the file (handed on as FileProvider's content: URI) and caption: a repost goes to
     * Instagram's app (to the chooser without it), a share to the chooser.
     */
    private fun share(uri: Uri?, type: String, repost: Boolean, caption: String?) {
        // getUriForFile throws unless this authority's provider covers the file's directory, here
        // the files/downloads folder or the cache.
        val content = uri?.path?.let { FileProvider.getUriForFile(this, "$packageName.fileprovider", File(it)) }
        val intent = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, content).putExtra(Intent.EXTRA_TEXT, caption)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A copy of the share intent, limited to Instagram's app.
        val instagram = Intent(intent).setPackage(INSTAGRAM_PACKAGE)
        // resolveActivity() is null when no Instagram activity can take the intent; in that case
        // even a repost goes to the chooser.
        startActivity(if (repost && instagram.resolveActivity(packageManager) != null) instagram else Intent.createChooser(intent, getString(R.string.share_title)))
    }

    /** Where the media at url is saved: the app's files, under the URL's file name. */
    private fun mediaFile(url: String) = File(File(filesDir, "downloads"), Uri.parse(url).lastPathSegment ?: url.hashCode().toString())

    /** Enqueues the download of url into file; returns its Fetch id. */
    private fun download(url: String, file: File): Int = Request(url, file.path).also { getFetch().enqueue(it) }.id

    companion object {
        const val INSTAGRAM_PACKAGE = "com.instagram.android"
    }
}
