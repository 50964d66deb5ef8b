/*
 * One IGTV video with its author, text, counts, timestamp and urls. It has FeedNodeModel's fields
 * minus likes, saves, dimensions and child nodes, and it is not Serializable.
 */
package com.pritador.instalib.models

import androidx.annotation.Keep

@Keep
class IGTVModel {
    var sourceUrl: String? = null
    var shortcode: String? = null
    var __typename: String? = null
    var commentCount: Int? = null
    var id: String? = null
    var isVideo: Boolean? = null
    var text: String? = null
    var thumbnailUrl: String? = null
    var timestamp: Long? = null
    var userId: Long? = null
    var userName: String? = null
    var userProfilePicture: String? = null
    var fullName: String? = null
}
