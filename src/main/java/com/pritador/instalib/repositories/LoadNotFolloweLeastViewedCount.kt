package com.pritador.instalib.repositories

import androidx.lifecycle.t
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The query runs on the caller's dispatcher; only the hand-off to data switches to Main.
 */
internal suspend fun loadNotFolloweLeastViewedCount(repository: StatisticsRepository, data: t<Any?>) {
    val result = repository.db.storyDao()
        .getNotFolloweLeastViewedCount(repository.currentUser?.userId)
    withContext(Dispatchers.Main) {
        data.o(result)
    }
}
