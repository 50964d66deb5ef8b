/*
 * Replaces the LiveData's value with the given list, so call it on the main thread.
 */
package com.pritador.instalib.repositories

import androidx.lifecycle.MutableLiveData

internal fun deliverTagYouUsers(data: MutableLiveData<Any?>, users: List<*>) {
    data.value = users
}
