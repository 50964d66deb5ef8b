/*
 * A Serializable post entry that carries its author's name, id and picture.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class FeedNodeModel : Serializable {
    var fullName: String? = null
    var userName: String? = null
    var userProfilePicture: String? = null
    var userId: Long? = null
    var __typename: String? = null
    var id: String? = null
    var isVideo: Boolean? = null
    var text: String? = null
    var shortcode: String? = null
    var liked: Boolean? = null
    var saved: Boolean? = null
    var likeCount: Int? = null
    var commentCount: Int? = null
    var sourceUrl: String? = null
    var thumbnailUrl: String? = null
    var dimenHeight: Int? = null
    var dimenWidth: Int? = null
    /**
     * A node may hold child nodes of the same type; the ArrayList and the nodes are Serializable,
     * so the whole tree serializes together.
     */
    var feedNodeModel: ArrayList<FeedNodeModel>? = null
    var timestamp: Long? = null
}
