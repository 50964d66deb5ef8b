package com.zendeto.profileanalyzer.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.models.FeedNodeModel
import com.pritador.instalib.models.IGTVModel
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.view.activities.PostViewActivity
import com.zendeto.profileanalyzer.adapters.IgtvAdapter
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A tab of UserProfileFragment: the user's media as a grid of posts, loaded page by page as the last row
 * shows, with the selection mode that UserProfileFragment drives; the selected posts are downloaded.
 */
abstract class ProfileTabFragment : BaseFragment() {
    /**
     * posts and rows share indices. rows.indexOf finds a post's index, so it goes by the row
     * model's equality, and equal rows map to the first.
     */
    private val posts = ArrayList<FeedNodeModel>()
    /** The grid's rows, one per post (the grid adapter's model carries the same fields). */
    private val rows = ArrayList<IGTVModel>()
    /**
     * Null both before the first page and after the last; hasMore tells the two apart.
     */
    private var cursor: String? = null
    private var hasMore = true
    private var loading = false
    /**
     * Reaching the last row loads the next page only while more exist and none is pending.
     */
    private val adapter = IgtvAdapter(rows, { openPost(posts[rows.indexOf(it)]) }) { if (hasMore && !loading) loadMore() }

    protected val user get() = arguments?.getSerializable("user") as InstaUserMetadataModel?

    /** What PostViewActivity loads a post with a shortcode as ("post" or "igtv"). */
    protected open val postType = "post"

    /** Loads the page after cursor (null: the first) and hands over its posts and the next page's cursor (null: none). */
    protected abstract fun loadPage(cursor: String?, onPage: (List<FeedNodeModel>, String?) -> Unit)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_tab, container, false).apply {
            // The adapter and its rows belong to the fragment, not the view, so a rebuilt view
            // shows the posts already loaded.
            findViewById<RecyclerView>(R.id.mediaListRecyclerView).adapter = adapter
            findViewById<View>(R.id.btn_download).setOnClickListener { downloadSelected(this as ConstraintLayout) }
        }

    override fun onFragmentReady() {
        // Only the first view loads; a rebuilt view keeps the loaded pages.
        if (posts.isEmpty()) loadMore()
    }

    private fun loadMore() {
        // Set before loadPage, since its callback may run at once and clear it.
        loading = true
        loadPage(cursor) { page, next ->
            loading = false
            cursor = next
            hasMore = next != null
            // Every post gets the profile's user as its owner; all fields are null without a user.
            page.forEach { it.userId = user?.userId; it.userName = user?.userName; it.fullName = user?.fullName; it.userProfilePicture = user?.profilePictureUrl }
            posts.addAll(page)
            // Each row is a Gson copy of its post, holding the fields both models share.
            rows.addAll(page.map { Gson().fromJson(Gson().toJson(it), IGTVModel::class.java) })
            // E.g. 12 rows, then a page of 12: rows 12 to 23 are inserted. An empty page inserts
            // nothing.
            adapter.notifyItemRangeInserted(rows.size - page.size, page.size)
        }
    }

    private fun openPost(post: FeedNodeModel) {
        // With a shortcode, PostViewActivity loads the post itself by postType. Without one, the
        // post travels whole.
        val extras = if (post.shortcode != null) bundleOf("postType" to postType, "postShortcode" to post.shortcode) else bundleOf("postData" to post)
        startActivity(Intent(requireContext(), PostViewActivity::class.java).putExtras(extras))
    }

    override fun isSelectionMode() = adapter.isSelectionMode()

    override fun enterSelectionMode() {
        adapter.enableSelectionMode()
        view?.findViewById<View>(R.id.btn_download)?.visibility = View.VISIBLE
    }

    override fun exitSelectionMode() {
        adapter.disableSelectionMode()
        view?.findViewById<View>(R.id.btn_download)?.visibility = View.GONE
    }

    /** Downloads the selected posts (each as detail() gives it), then leaves the selection mode. */
    private fun downloadSelected(root: ConstraintLayout) {
        val activity = activity as BaseActivity
        // Mapped to posts before exitSelectionMode below leaves the selection mode.
        val selected = adapter.selectedItems.map { posts[rows.indexOf(it)] }
        lifecycleScope.launch {
            // Downloads run one after another. Each detail is fetched on an IO thread, and a
            // failing fetch downloads the post as listed.
            selected.forEach { post -> activity.downloadPost(withContext(Dispatchers.IO) { runCatching { detail(post) }.getOrDefault(post) }, root) }
        }
        // Runs at once, not after the downloads finish.
        exitSelectionMode()
        (parentFragment as? UserProfileFragment)?.showBackArrow()
    }

    /** The post as a download needs it: a carousel's items come with its detail. */
    protected open fun detail(post: FeedNodeModel): FeedNodeModel =
        if (post.__typename == "GraphSidecar") viewModel.getPostDetailSync(post.shortcode) else post
}
