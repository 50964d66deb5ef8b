/*
 * One page of feed nodes, with its PageInfo and a count.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
class FeedModel {
    var feedNodeModel: ArrayList<FeedNodeModel>? = null
    var pageInfo: PageInfo? = null
    var count: Int? = null
}
