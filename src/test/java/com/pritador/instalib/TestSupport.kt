package com.pritador.instalib

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import instagram.InstagramStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Waits for the LiveData's first value (that meets `until`), idling the paused main looper meanwhile. */
fun <T> LiveData<T>.await(until: (T?) -> Boolean = { true }): T? {
    // A delivered null still counts as seen, so `until` can wait for a null.
    var seen = false
    var value: T? = null
    val observer = Observer<T> { seen = true; value = it }
    observeForever(observer)
    // 500 rounds of 10 ms, about five seconds, before giving up.
    for (i in 0 until 500) {
        // Robolectric's main looper is paused, so observer callbacks run only when it is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle()
        if (seen && until(value)) break
        Thread.sleep(10)
    }
    // Removed before the check, so a failed wait leaves no observer behind.
    removeObserver(observer)
    check(seen && until(value)) { "no value delivered" }
    return value
}

/** Runs blocking database work off the main thread, as the app's workers and coroutines do. */
fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

/**
 * The account's sessions map is keyed on this exact string; a different cookie is refused.
 */
const val COOKIE = "sessionid=s1; csrftoken=c1; ds_user_id=1"

/**
 * An account for the stand-in server: me (1); alice (2) and I follow each other; bob (3) follows me;
 * I follow carol (4, private); dave (5) follows me; eve (6) follows me and I block her; frank (7) is
 * not connected. Two posts, a carousel and an IGTV video, with likers and comments; three stories (one
 * expired) with viewers, carol among them; a highlight; a post of carol's that tags me and that I liked.
 */
fun account(): MutableMap<String, Any?> = mutableMapOf(
    "page_size" to 2,
    "users" to listOf("me", "alice", "bob", "carol", "dave", "eve", "frank").mapIndexed { i, name ->
        mapOf("pk" to i + 1, "username" to name, "full_name" to name.uppercase(), "is_private" to (name == "carol"))
    },
    "sessions" to mapOf(COOKIE to 1),
    "follows" to mutableListOf(listOf(1, 2), listOf(2, 1), listOf(3, 1), listOf(1, 4), listOf(5, 1), listOf(6, 1)),
    "blocked" to mutableListOf(listOf(1, 6)),
    "media" to mutableListOf(
        mutableMapOf("pk" to 101, "code" to "P101", "owner" to 1, "taken_at" to 1_600_000_000, "media_type" to 1,
            "caption" to "sun #sea", "likers" to mutableListOf(2, 3, 5),
            "comments" to mutableListOf(mapOf("pk" to 901, "user" to 2, "text" to "nice"), mapOf("pk" to 902, "user" to 5, "text" to "wow"),
                mapOf("pk" to 903, "user" to 5, "text" to "again"))),
        mutableMapOf("pk" to 102, "code" to "P102", "owner" to 1, "taken_at" to 1_600_100_000, "media_type" to 8,
            "children" to listOf(mapOf("pk" to 1021, "media_type" to 1), mapOf("pk" to 1022, "media_type" to 2)),
            "likers" to mutableListOf(2), "comments" to mutableListOf(mapOf("pk" to 904, "user" to 3, "text" to "hi"))),
        mapOf("pk" to 104, "code" to "TV104", "owner" to 1, "taken_at" to 1_600_200_000, "media_type" to 2,
            "product_type" to "igtv", "caption" to "my video"),
        mapOf("pk" to 201, "code" to "C201", "owner" to 4, "taken_at" to 1_600_300_000, "media_type" to 1, "tagged" to listOf(1))),
    "stories" to mutableListOf(
        mutableMapOf("pk" to 301, "owner" to 1, "taken_at" to 1_600_000_000, "media_type" to 1, "viewers" to listOf(2, 3, 5)),
        mutableMapOf("pk" to 302, "owner" to 1, "taken_at" to 1_600_090_000, "media_type" to 2, "viewers" to listOf(2, 4, 5)),
        mutableMapOf("pk" to 303, "owner" to 1, "taken_at" to 1_599_900_000, "media_type" to 1, "viewers" to listOf(5), "expired" to true)),
    "highlights" to listOf(mapOf("id" to "h1", "owner" to 1, "title" to "Hills", "items" to listOf(301, 303))),
    "liked" to mapOf("1" to listOf(201)))

/** The Instagram stand-in on this machine, serving the account; the SDK is pointed at it. */
class StandIn(private var data: Map<String, Any?>) {
    // One file per instance, rewritten with the current data on every start.
    private val file: File = File.createTempFile("account", ".json")
    private var server: InstagramStandIn? = null

    fun start(): StandIn {
        file.writeText(Gson().toJson(data))
        // The address the server answers on reaches the SDK through the instalib.host property.
        server = InstagramStandIn(file).also { System.setProperty("instalib.host", it.start()) }
        return this
    }

    /** Serves the changed account from now on. */
    fun restart(changed: Map<String, Any?>) {
        // The old server is stopped first, so only one answers at a time.
        stop()
        data = changed
        start()
    }

    fun stop() {
        server?.stop()
        // Cleared so that a later test does not point at a stopped server.
        System.clearProperty("instalib.host")
    }
}
