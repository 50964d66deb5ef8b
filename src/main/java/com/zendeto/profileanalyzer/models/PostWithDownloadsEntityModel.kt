package com.zendeto.profileanalyzer.models

import androidx.room.Embedded
import androidx.room.Relation

/**
 * A downloaded post with its downloaded files.
 */
class PostWithDownloadsEntityModel(
    @Embedded val post: DownloadedPostEntityModel,
    @Relation(parentColumn = "uid", entityColumn = "downloadedPostId") val downloads: List<DownloadEntity>
)
