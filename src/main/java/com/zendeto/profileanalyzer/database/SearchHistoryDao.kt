/*
 * Room DAO for search history rows: it inserts entries, lists one owner's entries newest first,
 * and clears the table.
 */
package com.zendeto.profileanalyzer.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.zendeto.profileanalyzer.models.SearchHistoryEntityModel

@Dao
interface SearchHistoryDao {
    @Insert
    fun insertSearchHistory(searchHistoryEntityModel: SearchHistoryEntityModel)

    /**
     * The timeStamp argument is matched against the ownerUserId column, and rows come back sorted
     * by their timeStamp column, highest first.
     */
    @Query("SELECT * FROM SearchHistoryEntityModel WHERE ownerUserId = :timeStamp ORDER BY timeStamp DESC")
    fun getSearchHistory(timeStamp: Long?): List<SearchHistoryEntityModel>

    /**
     * Deletes every row, for all owners.
     */
    @Query("DELETE FROM SearchHistoryEntityModel")
    fun deleteAllSearchHistory()
}
