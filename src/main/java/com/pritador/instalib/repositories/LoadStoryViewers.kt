package com.pritador.instalib.repositories

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the lookup on the caller's dispatcher and hands the result to data on Main.
 */
internal suspend fun loadStoryViewers(repository: StatisticsRepository, storyId: String, data: MutableLiveData<Any?>) {
    // the relation takes any account's engagement row for the viewer: the current owner's is the one
    val result = repository.db.storyDao().getStoryViewers(storyId)
        ?.onEach { it?.engagedUserModel = repository.getEngagedUser(it?.storyViewerModel?.userId) }
    withContext(Dispatchers.Main) {
        data.value = result
    }
}
