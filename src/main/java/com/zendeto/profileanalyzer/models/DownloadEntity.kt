package com.zendeto.profileanalyzer.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One downloaded file of a downloaded post (downloadedPostId is the post's uid).
 */
@Entity
class DownloadEntity {
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0
    /**
     * The uid of the DownloadedPostEntityModel. It is set only after that row is inserted.
     */
    var downloadedPostId: Int? = null
    var sourcePath: String? = null
    var type: String? = null
    /**
     * The Fetch id of the file's download.
     */
    var fetchRequestId: Int? = null
}
