package com.zendeto.profileanalyzer.database

import com.zendeto.profileanalyzer.models.SearchHistoryEntityModel

interface SearchHistoryDao {
    fun insertSearchHistory(searchHistoryEntityModel: SearchHistoryEntityModel)

    /**
     * Takes a nullable timestamp.
     */
    fun getSearchHistory(timeStamp: Long?): List<SearchHistoryEntityModel>

    fun deleteAllSearchHistory()
}
