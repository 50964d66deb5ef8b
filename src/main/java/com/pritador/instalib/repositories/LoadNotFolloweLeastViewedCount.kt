/*
 * Runs the story DAO count query for the current user's id in the caller's context, then sets
 * LiveData on Main; a null currentUser passes null.
 */
package com.pritador.instalib.repositories

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadNotFolloweLeastViewedCount(repository: StatisticsRepository, data: MutableLiveData<Any?>) {
    val result = repository.db.storyDao()
        .getNotFolloweLeastViewedCount(repository.currentUser?.userId)
    withContext(Dispatchers.Main) {
        data.value = result
    }
}
