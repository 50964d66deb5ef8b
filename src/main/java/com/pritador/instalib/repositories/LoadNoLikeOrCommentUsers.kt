package com.pritador.instalib.repositories

import androidx.lifecycle.t
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the query on the caller's dispatcher and switches to Main only to hand the result to data.
 */
internal suspend fun loadNoLikeOrCommentUsers(repository: StatisticsRepository, data: t<Any?>) {
    val result = repository.db.engagedUserDao()
        .getNoLikeOrCommentUsersWithMetadata(repository.currentUser?.userId)
    withContext(Dispatchers.Main) {
        data.o(result)
    }
}
