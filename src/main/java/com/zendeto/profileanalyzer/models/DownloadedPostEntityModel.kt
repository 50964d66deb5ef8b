package com.zendeto.profileanalyzer.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A post saved to the device: its caption (text), owner and thumbnail download.
 */
@Entity
class DownloadedPostEntityModel {
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0
    /**
     * The post's own id, not the Room uid that downloads point to.
     */
    var postId: String? = null
    var type: String? = null
    var text: String? = null
    var username: String? = null
    /**
     * The Fetch id of the thumbnail download. It is null when the post had no thumbnail URL.
     */
    var thumbnailFetchId: Int? = null
}
