package com.zendeto.profileanalyzer.view.fragments

import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.models.FeedNodeModel

/** The user's IGTV videos, page by page. */
class IgtvFragment : ProfileTabFragment() {
    /**
     * PostViewActivity then loads a tapped video by its shortcode as an IGTV video.
     */
    override val postType = "igtv"

    override fun loadPage(cursor: String?, onPage: (List<FeedNodeModel>, String?) -> Unit) {
        // Each page adds its own observer, tied to the view's lifecycle.
        viewModel.getUserIgtvs(user?.userId, cursor).observe(viewLifecycleOwner) {
            // a post carries every field of an IGTV video, under the same names
            onPage(it?.igtvList.orEmpty().map { video -> Gson().fromJson(Gson().toJson(video), FeedNodeModel::class.java) },
                it?.pageInfo?.end_cursor?.takeIf { _ -> it.pageInfo?.has_next_page == true })
        }
    }

    /** The video's file comes with its detail. */
    override fun detail(post: FeedNodeModel): FeedNodeModel =
        Gson().fromJson(Gson().toJson(viewModel.getIgtvDetailSync(post.shortcode)), FeedNodeModel::class.java)

    companion object {
        // The user travels in the arguments, so a recreated tab still has it.
        fun newInstance(user: InstaUserMetadataModel?) = IgtvFragment().apply { arguments = bundleOf("user" to user) }
    }
}
