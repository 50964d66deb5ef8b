/*
 * Feeds a profile tab with the user's posts: each loadPage reads getUserPosts from the given
 * cursor and passes on that page's nodes.
 */
package com.zendeto.profileanalyzer.view.fragments

import androidx.core.os.bundleOf
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.models.FeedNodeModel

/** The user's posts, page by page. */
class TimelineFragment : ProfileTabFragment() {
    override fun loadPage(cursor: String?, onPage: (List<FeedNodeModel>, String?) -> Unit) {
        viewModel.getUserPosts(user?.userId, cursor).observe(viewLifecycleOwner) {
            // The end cursor goes on only when has_next_page is true; otherwise the next cursor is
            // null.
            onPage(it?.feedNodeModel.orEmpty(), it?.pageInfo?.end_cursor?.takeIf { _ -> it.pageInfo?.has_next_page == true })
        }
    }

    companion object {
        fun newInstance(user: InstaUserMetadataModel?) = TimelineFragment().apply { arguments = bundleOf("user" to user) }
    }
}
