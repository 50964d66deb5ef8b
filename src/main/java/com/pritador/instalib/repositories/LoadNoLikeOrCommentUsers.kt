/*
 * Runs the DAO query for the current user's id in the caller's context, then switches to Main to
 * set LiveData; a null currentUser passes null.
 */
package com.pritador.instalib.repositories

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadNoLikeOrCommentUsers(repository: StatisticsRepository, data: MutableLiveData<Any?>) {
    val result = repository.db.engagedUserDao()
        .getNoLikeOrCommentUsersWithMetadata(repository.currentUser?.userId)
    withContext(Dispatchers.Main) {
        data.value = result
    }
}
