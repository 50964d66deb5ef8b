package com.zendeto.profileanalyzer.database

import com.zendeto.profileanalyzer.models.DownloadEntity
import com.zendeto.profileanalyzer.models.DownloadedPostEntityModel
import com.zendeto.profileanalyzer.models.PostWithDownloadsEntityModel

import java.util.ArrayList

/**
 * Data access for downloaded posts and their download entries.
 */
interface DownloadDao {
    fun insertAllDownloads(downloadEntityList: ArrayList<DownloadEntity>)

    /**
     * Returns the row id as Long.
     */
    fun insertDownloadedPostEntity(downloadedPostEntityModel: DownloadedPostEntityModel): Long

    fun deleteAllDownloads(downloadEntityList: List<DownloadEntity>)

    fun deleteDownloadedPost(downloadedPostEntityModel: DownloadedPostEntityModel)

    fun getAllDownloadedPosts(): List<DownloadedPostEntityModel>

    /**
     * Takes a nullable id and returns a non-null result.
     */
    fun getPostWithDownloads(id: Int?): PostWithDownloadsEntityModel

}
