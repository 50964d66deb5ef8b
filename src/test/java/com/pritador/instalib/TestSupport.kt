package com.pritador.instalib

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Waits for the LiveData's first value, idling the paused main looper while the query runs. */
fun <T> LiveData<T>.await(): T? {
    var seen = false
    var value: T? = null
    val observer = Observer<T> { seen = true; value = it }
    observeForever(observer)
    for (i in 0 until 200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (seen) break
        Thread.sleep(10)
    }
    removeObserver(observer)
    check(seen) { "no value delivered" }
    return value
}

/** Runs blocking database work off the main thread, as the app's workers and coroutines do. */
fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
