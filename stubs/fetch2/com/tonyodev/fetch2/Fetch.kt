// Stand-in for Fetch2 (androidx.tonyodev.fetch2:xfetch2 3.1.x, not served here): only the members the app
// calls. It really downloads: each enqueued request is fetched with OkHttp on a background thread into its
// file, and the listeners hear of progress and completion on the main thread. Its records are kept in memory.
package com.tonyodev.fetch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

class FetchConfiguration private constructor(val appContext: Context) {
    class Builder(private val context: Context) {
        fun build() = FetchConfiguration(context.applicationContext)
    }
}

/** A download of url into the file at path file; its id depends on both. */
class Request(val url: String, val file: String) {
    val id: Int = url.hashCode() * 31 + file.hashCode()
}

class Download(val id: Int, val url: String, val file: String) {
    /** Percent done, -1 while the size is unknown. */
    @Volatile var progress: Int = 0
        internal set
}

interface FetchListener {
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onCompleted(download: Download)
}

abstract class AbstractFetchListener : FetchListener {
    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {}
    override fun onCompleted(download: Download) {}
}

/** What to do when a request is enqueued again (the value is the one stored in Fetch's database). */
enum class EnqueueAction(val value: Int) {
    REPLACE_EXISTING(0)
}

class Fetch private constructor(val fetchConfiguration: FetchConfiguration) {
    private val downloads = ConcurrentHashMap<Int, Download>()
    private val listeners = CopyOnWriteArraySet<FetchListener>()
    private val executor = Executors.newFixedThreadPool(2) { Thread(it).apply { isDaemon = true } }
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Starts the download unless one for the same id is already known. */
    fun enqueue(request: Request): Fetch = apply {
        val download = Download(request.id, request.url, request.file)
        if (downloads.putIfAbsent(download.id, download) == null) executor.execute { download(download) }
    }

    fun addListener(listener: FetchListener): Fetch = apply { listeners.add(listener) }

    fun removeListener(listener: FetchListener): Fetch = apply { listeners.remove(listener) }

    /** Forgets the download and deletes its file. */
    fun delete(id: Int): Fetch = apply { downloads.remove(id)?.let { File(it.file).delete() } }

    private fun download(download: Download) {
        try {
            client.newCall(okhttp3.Request.Builder().url(download.url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body!!
                val total = body.contentLength()
                var done = 0L
                File(download.file).apply { parentFile?.mkdirs() }.outputStream().use { out ->
                    val buffer = ByteArray(8192)
                    body.byteStream().use { input ->
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            done += read
                            download.progress = if (total > 0) (done * 100 / total).toInt() else -1
                            // ETA and speed are always -1 here, while Fetch2 passes its estimates.
                            notify { it.onProgress(download, -1, -1) }
                        }
                    }
                }
            }
            download.progress = 100
            notify { it.onCompleted(download) }
        } catch (e: IOException) {
            // A failure only drops the record and logs it, while Fetch2 keeps the download as
            // failed and calls the listeners' onError.
            downloads.remove(download.id)
            Log.w("Fetch", "download of ${download.url} failed", e)
        }
    }

    private fun notify(call: (FetchListener) -> Unit) {
        mainHandler.post { listeners.forEach(call) }
    }

    companion object Impl {
        private var defaultConfiguration: FetchConfiguration? = null
        private var defaultInstance: Fetch? = null

        fun setDefaultInstanceConfiguration(fetchConfiguration: FetchConfiguration) {
            defaultConfiguration = fetchConfiguration
        }

        @Synchronized
        fun getDefaultInstance(): Fetch =
            defaultInstance ?: Fetch(checkNotNull(defaultConfiguration) { "no default configuration" }).also { defaultInstance = it }
    }
}
