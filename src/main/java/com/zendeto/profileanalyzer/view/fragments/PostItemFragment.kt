package com.zendeto.profileanalyzer.view.fragments

import com.pritador.instalib.models.FeedNodeModel

/**
 * A carousel page of the post that PostViewActivity shows.
 */
class PostItemFragment : MediaPageFragment() {
    companion object {
        /**
         * A null isVideo counts as a picture.
         */
        fun newInstance(item: FeedNodeModel?) = page(PostItemFragment(), item?.sourceUrl, item?.isVideo == true)
    }
}
