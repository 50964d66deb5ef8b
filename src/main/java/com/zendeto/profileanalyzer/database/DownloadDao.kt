/*
 * Room DAO for downloaded posts and the download entries tied to them. It inserts and deletes both
 * kinds of row, lists every downloaded post, and loads one post together with its downloads as a
 * PostWithDownloadsEntityModel.
 */
package com.zendeto.profileanalyzer.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.zendeto.profileanalyzer.models.DownloadEntity
import com.zendeto.profileanalyzer.models.DownloadedPostEntityModel
import com.zendeto.profileanalyzer.models.PostWithDownloadsEntityModel

import java.util.ArrayList

@Dao
interface DownloadDao {
    /**
     * Uses Room's default ABORT conflict strategy, so a row whose primary key already exists makes
     * the insert throw.
     */
    @Insert
    fun insertAllDownloads(downloadEntityList: ArrayList<DownloadEntity>)

    /**
     * The returned Long is the row id that Room reports for the new row.
     */
    @Insert
    fun insertDownloadedPostEntity(downloadedPostEntityModel: DownloadedPostEntityModel): Long

    @Delete
    fun deleteAllDownloads(downloadEntityList: List<DownloadEntity>)

    @Delete
    fun deleteDownloadedPost(downloadedPostEntityModel: DownloadedPostEntityModel)

    @Query("SELECT * FROM DownloadedPostEntityModel")
    fun getAllDownloadedPosts(): List<DownloadedPostEntityModel>

    @Transaction
    @Query("SELECT * FROM DownloadedPostEntityModel WHERE uid = :id")
    fun getPostWithDownloads(id: Int?): PostWithDownloadsEntityModel

}
