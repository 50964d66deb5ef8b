/*
 * Lists the posts saved in the app database and lets the user open, delete, share or repost each
 * one. getAllPosts reads the rows in a GlobalScope coroutine and swaps them into the adapter on
 * the main thread. It runs on view creation, on swipe-to-refresh, on every resume, and when the
 * download listener reports a completed download. The listener is added to the object from
 * getFetch in onResume and removed in onPause and onDestroy, so completions refresh the list only
 * while the fragment is resumed. Row actions load the post with its downloads off the main thread,
 * then act on the main thread.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.options.PostAction
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import com.zendeto.profileanalyzer.view.adapters.DownloadEntityListAdapter
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.FetchListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadedFileListFragment : BaseFragment() {

    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Built in onCreateView and null before it, so the removeItem call in the delete path does
     * nothing if it runs before then.
     */
    private var adapter: DownloadEntityListAdapter? = null

    private val downloadListener: FetchListener = object : AbstractFetchListener() {

        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
            super.onProgress(download, etaInMilliSeconds, downloadedBytesPerSecond)
            Log.d("TestActivity", "Progress: ${download.progress}")
        }

        // The refresh is posted to the UI thread, and `view` is read when that block runs, so it
        // uses the fragment's view as it is at that moment.
        override fun onCompleted(download: Download) {
            super.onCompleted(download)
            Log.d("TestActivity", "Completed ")
            activity?.runOnUiThread {
                getAllPosts(view)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_downloaded_list, container, false)
        rootView.findViewById<ImageView>(ResourceIds.nav_menu).setOnClickListener {
            activity?.onBackPressed()
        }

        // The first callback opens the detail screen with the row's uid. The second receives the
        // row and a PostAction, and any action other than the three handled here is ignored.
        adapter = DownloadEntityListAdapter(ArrayList(), { post ->
            navigateToDetail(post?.uid)
        }, { post, action ->
            when (action) {
                PostAction.DELETE -> {
                    // Order matters: the entries handled through `getFetch()` are keyed by ids
                    // stored in the download rows and the post row. So `delete` runs on every id before
                    // those rows are deleted, while the ids can still be read. Any null id, or a
                    // null `post`, throws at `!!` and stops the rest of the deletion.
                    GlobalScope.launch {
                        // The loaded object holds the post row and its download rows. The fetch
                        // ids and the rows to delete below are both read from it.
                        val downloadedPost = App.getDatabase().downloadDao()
                            .getPostWithDownloads(post!!.uid)
                        downloadedPost.downloads.forEach {
                            val fetch = getFetch()
                            fetch?.delete(it.fetchRequestId!!)
                        }
                        val fetch = getFetch()
                        fetch?.delete(
                            downloadedPost.post.thumbnailFetchId!!
                        )

                        App.getDatabase().downloadDao()
                            .deleteAllDownloads(downloadedPost.downloads)

                        App.getDatabase().downloadDao()
                            .deleteDownloadedPost(downloadedPost.post)

                        withContext(Dispatchers.Main) {
                            // The row is removed from the adapter only after both database deletes
                            // finish. A later getAllPosts would also leave it out.
                            adapter?.removeItem(post)
                        }

                    }
                }

                PostAction.SHARE -> {
                    GlobalScope.launch {
                        val downloadedPost = App.getDatabase().downloadDao()
                            .getPostWithDownloads(post!!.uid)

                        withContext(Dispatchers.Main) {
                            // A screen left meanwhile shares nothing.
                            val activity = activity as? BaseActivity ?: return@withContext
                            val postEntity = downloadedPost.post
                            // Only the first download, index 0, is shared, so the post needs at
                            // least one download. Video and story-video posts go out as video. A
                            // sidecar goes out as video when its first item's type contains
                            // "Video". Everything else goes out as an image.
                            if (postEntity.type == "GraphVideo" || postEntity.type == "GraphStoryVideo") {
                                // The `false` here, against `true` under REPOST, is the flag that
                                // separates sharing from reposting.
                                activity.shareVideo(
                                    downloadedPost.downloads[0].sourcePath?.toUri(),
                                    false,
                                    postEntity.text
                                )
                            } else if(postEntity.type == "GraphSidecar" && downloadedPost.downloads[0].type!!.contains("Video")) {
                                activity.shareVideo(
                                    downloadedPost.downloads[0].sourcePath?.toUri(),
                                    false,
                                    postEntity.text
                                )
                            } else {
                                activity.shareImage(
                                    downloadedPost.downloads[0].sourcePath?.toUri(),
                                    false,
                                    postEntity.text
                                )
                            }
                        }

                    }
                }

                // Matches SHARE except for the `true` flag and the sidecar test. Here the first
                // item's type must equal "GraphVideo". A sidecar whose first item type is "Video"
                // is therefore shared as video but reposted as an image.
                PostAction.REPOST -> {
                    GlobalScope.launch {
                        val downloadedPost = App.getDatabase().downloadDao()
                            .getPostWithDownloads(post!!.uid)

                        withContext(Dispatchers.Main) {
                            val activity = activity as? BaseActivity ?: return@withContext
                            val postEntity = downloadedPost.post
                            if (postEntity.type == "GraphVideo" || postEntity.type == "GraphStoryVideo") {
                                activity.shareVideo(
                                    downloadedPost.downloads[0].sourcePath?.toUri(),
                                    true,
                                    postEntity.text
                                )
                            } else if(postEntity.type == "GraphSidecar" && downloadedPost.downloads[0].type == "GraphVideo") {
                                activity.shareVideo(
                                    downloadedPost.downloads[0].sourcePath?.toUri(),
                                    true,
                                    postEntity.text
                                )
                            } else {
                                activity.shareImage(
                                    downloadedPost.downloads[0].sourcePath?.toUri(),
                                    true,
                                    postEntity.text
                                )
                            }
                        }

                    }
                }
                else -> {}
            }
        })
        // A vertical linear list. The adapter starts with an empty list that getAllPosts fills.
        val layoutManager = LinearLayoutManager(context)
        rootView.findViewById<RecyclerView?>(ResourceIds.userListRecyclerView)?.layoutManager =
            layoutManager
        rootView.findViewById<RecyclerView?>(ResourceIds.userListRecyclerView)?.adapter = adapter

        // rootView is passed because the fragment's `view` property is still null until
        // onCreateView returns. Since onResume also loads, the first display queries the database
        // twice.
        getAllPosts(rootView)

        val swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(ResourceIds.swiperefresh)
        // getAllPosts turns the spinner off again once the query returns.
        swipeRefreshLayout.setOnRefreshListener {
            getAllPosts(rootView)
        }

        return rootView
    }

    private fun navigateToDetail(id: Int?) {
        // The detail destination must read the same "downloadedPostId" key. The id can be null
        // when the row's post is null.
        val bundle = bundleOf(
            "downloadedPostId" to id
        )
        findNavController().navigate(
            R.id.action_downloadedFileListFragment_to_downloadFileDetailFragment, bundle
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removed in onPause, so this only matters if the fragment is destroyed while its
        // listener is still registered.
        val fetch = getFetch()
        fetch?.removeListener(downloadListener)
    }

    override fun onPause() {
        super.onPause()
        val fetch = getFetch()
        fetch?.removeListener(downloadListener)
    }

    /**
     * The listener is registered only between resume and pause. The reload makes the list match
     * the database each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        val fetch = getFetch()
        fetch?.addListener(downloadListener)

        getAllPosts(view)
    }

    override fun onFragmentReady()  {}

    // Reads the saved posts in the background, then refreshes the list on the main thread.
    private fun getAllPosts(view: View?) {
        GlobalScope.launch {
            val list = App.getDatabase().downloadDao().getAllDownloadedPosts()
            withContext(Dispatchers.Main) {
                // The spinner stops whether or not the query found any rows.
                view?.findViewById<SwipeRefreshLayout>(ResourceIds.swiperefresh)?.isRefreshing = false

                val userListRecyclerView =
                    view?.findViewById<RecyclerView?>(ResourceIds.userListRecyclerView)

                // No rows shows the empty layout and hides the list. The adapter's items are
                // cleared anyway, so a return to the non-empty branch starts from a clean list.
                if (list.isEmpty()) {
                    view?.findViewById<RelativeLayout>(ResourceIds.lyt_empty)?.visibility = View.VISIBLE
                    (userListRecyclerView?.adapter as DownloadEntityListAdapter).getItems()?.clear()
                    userListRecyclerView?.adapter?.notifyDataSetChanged()
                    userListRecyclerView?.visibility = View.GONE
                } else {
                    // A non-empty result replaces the adapter contents wholesale, clearing then
                    // adding. notifyDataSetChanged then redraws every row.
                    view?.findViewById<RelativeLayout>(ResourceIds.lyt_empty)?.visibility = View.GONE
                    userListRecyclerView?.visibility = View.VISIBLE
                    (userListRecyclerView?.adapter as DownloadEntityListAdapter).getItems()?.clear()
                    (userListRecyclerView?.adapter as DownloadEntityListAdapter).getItems()?.addAll(list)
                    userListRecyclerView?.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Clears viewCache. onDestroyView calls it each time the view is torn down.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
