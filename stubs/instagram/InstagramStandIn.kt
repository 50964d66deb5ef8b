// InstagramStandIn: a stand-in for Instagram's private API (i.instagram.com/api/v1/...) and web API
// (www.instagram.com: GraphQL by query_hash, topsearch, /{username}/?__a=1, /tv/{shortcode}/?__a=1), for the
// SDK's tests and the demo start. It serves one account data file, loaded at start() and held in memory
// (follow and unfollow change it). Every answer is computed from the data.
//
// Data file (JSON; every key optional):
//   page_size   items per page, default 2 (max_id -> next_max_id, GraphQL first/after -> page_info.end_cursor)
//   users       [{pk, username, full_name, is_private, is_verified, biography, external_url}]
//   sessions    {"<cookie string>": user pk}: a request is signed in as that user when its Cookie header
//               contains (or equals) the cookie string
//   follows     [[follower pk, followed pk]]
//   requests    [[requester pk, private target pk]]: pending follow requests
//   blocked     [[blocker pk, blocked pk]]
//   media       [{pk, code (the shortcode), owner, taken_at (epoch s), media_type (1 image, 2 video, 8 carousel),
//                 children [{pk, media_type}] (carousel), caption, likers [pk], comments [{pk, user, text,
//                 created_at}], view_count, product_type ("igtv" for IGTV, else "feed"), tagged [pk]}]
//   stories     [{pk, owner, taken_at, media_type (1|2), viewers [pk], expired}]: expired stories leave the live
//               reel but stay in the owner's archive
//   highlights  [{id, owner, title, items [story pk]}]
//   liked       {"<user pk>": [media pk]}: posts the user liked (merged into those media's likers)
// Picture URLs are <base>/media/<name>.jpg (base from the request's Host header); GET /media/... answers a
// solid-colour JPEG. Media ids in paths may be "<pk>_<owner>" or "<pk>".
package instagram

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

class InstagramStandIn(private val dataFile: File) {
    private class User(val pk: Long = 0, val username: String = "", val full_name: String = "",
                       val is_private: Boolean = false, val is_verified: Boolean = false,
                       val biography: String = "", val external_url: String = "")
    private class Comment(val pk: Long = 0, val user: Long = 0, val text: String = "", val created_at: Long = 0)
    private class Child(val pk: Long = 0, val media_type: Int = 1)
    private class Media(val pk: Long = 0, val code: String = "", val owner: Long = 0, val taken_at: Long = 0,
                        val media_type: Int = 1, val children: List<Child> = listOf(), val caption: String = "",
                        val likers: MutableList<Long> = mutableListOf(), val comments: List<Comment> = listOf(),
                        val view_count: Int = 0, val product_type: String = "feed", val tagged: List<Long> = listOf())
    private class Story(val pk: Long = 0, val owner: Long = 0, val taken_at: Long = 0, val media_type: Int = 1,
                        val viewers: List<Long> = listOf(), val expired: Boolean = false)
    private class Highlight(val id: String = "", val owner: Long = 0, val title: String = "", val items: List<Long> = listOf())
    private class Data(val page_size: Int = 2, val users: List<User> = listOf(), val sessions: Map<String, Long> = mapOf(),
                       val follows: List<List<Long>> = listOf(), val requests: List<List<Long>> = listOf(),
                       val blocked: List<List<Long>> = listOf(), val media: List<Media> = listOf(),
                       val stories: List<Story> = listOf(), val highlights: List<Highlight> = listOf(),
                       val liked: Map<String, List<Long>> = mapOf())

    private class Fail(val code: Int, val body: Any) : Exception()
    private class Page<T>(val items: List<T>, val next: String?)
    private class Route(val method: String, val regex: Regex, val run: (List<String>) -> Any)

    private val gson = GsonBuilder().serializeNulls().create()
    private var d = Data()
    private var users = mapOf<Long, User>()
    private val follows = LinkedHashSet<Pair<Long, Long>>()
    private val requests = LinkedHashSet<Pair<Long, Long>>()
    private val blocked = LinkedHashSet<Pair<Long, Long>>()
    private val images = HashMap<String, ByteArray>()
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null

    // The request being handled (handle() is synchronized).
    private var base = ""
    private var viewer: Long? = null
    private var q = mapOf<String, String>()
    private var f = mapOf<String, String>()

    fun start(port: Int = 0): String {
        load()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun load() {
        d = gson.fromJson(dataFile.readText(), Data::class.java)
        users = d.users.associateBy { it.pk }
        fun pairs(set: MutableSet<Pair<Long, Long>>, from: List<List<Long>>) {
            set.clear(); from.filter { it.size >= 2 }.forEach { set += it[0] to it[1] }
        }
        pairs(follows, d.follows); pairs(requests, d.requests); pairs(blocked, d.blocked)
        d.liked.forEach { (user, pks) ->
            pks.forEach { pk -> d.media.find { it.pk == pk }?.likers?.let { if (user.toLong() !in it) it += user.toLong() } }
        }
    }

    // ---- HTTP ----

    @Synchronized
    private fun handle(ex: HttpExchange) {
        try {
            base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server?.address?.port}")
            q = form(ex.requestURI.rawQuery)
            f = if (ex.requestMethod == "POST") form(ex.requestBody.readBytes().toString(Charsets.UTF_8)) else mapOf()
            val cookie = ex.requestHeaders["Cookie"]?.joinToString("; ") ?: ""
            // The viewer is whichever configured cookie string appears anywhere in the Cookie
            // header, with the longest match winning, and no other session check is made;
            // Instagram instead authenticates the request from its own session cookies.
            viewer = d.sessions.entries.filter { it.key.isNotEmpty() && cookie.contains(it.key) && it.value in users }
                .maxByOrNull { it.key.length }?.value
            val path = ex.requestURI.path
            val body: Any = when {
                path.startsWith("/media/") -> return image(ex, path.removePrefix("/media/"))
                path.startsWith("/api/v1/") -> { signedIn(); api(ex.requestMethod, path.removePrefix("/api/v1/").trim('/')) }
                path.trimEnd('/') == "/graphql/query" -> { signedIn(); graphql() }
                path.trimEnd('/') == "/web/search/topsearch" -> { viewer = null; search() }
                q["__a"] == "1" && path.matches(Regex("/tv/[^/]+/?")) -> tvPage(path.split('/')[2])
                q["__a"] == "1" && path.matches(Regex("/[^/]+/?")) -> { viewer = null; profilePage(path.trim('/')) }
                else -> throw notFound()
            }
            send(ex, 200, body)
        } catch (e: Fail) {
            send(ex, e.code, e.body)
        } catch (e: Exception) {
            send(ex, 500, o("message" to e.toString(), "status" to "fail"))
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /**
     * Every picture, profile picture and "-video" URL here gives a 320 by 320 single-colour JPEG
     * whose colour comes only from the name, and it is cached per name; Instagram serves the
     * actual photo or video from its own media hosts.
     */
    private fun image(ex: HttpExchange, name: String) {
        if (name.isEmpty()) throw notFound()
        val bytes = images.getOrPut(name) {
            val img = BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB)
            val rgb = (name.hashCode() * -1640531535) ushr 8
            img.setRGB(0, 0, SIZE, SIZE, IntArray(SIZE * SIZE) { rgb }, 0, SIZE)
            ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
        }
        ex.responseHeaders.add("Content-Type", "image/jpeg")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun o(vararg p: Pair<String, Any?>) = linkedMapOf(*p)
    private fun notFound() = Fail(404, o("status" to "fail"))
    private fun bad(message: String) = Fail(400, o("message" to message, "status" to "fail"))
    private fun signedIn() { if (viewer == null) throw Fail(403, o("message" to "login_required", "status" to "fail")) }
    private fun rank() = q["rank_token"]?.takeIf { it.isNotEmpty() } ?: throw bad("rank_token is required")

    /** The JSON after the first '.' of the form field signed_body ("<signature>.<json>"). */
    private fun signed(): JsonObject {
        val s = f["signed_body"] ?: throw bad("signed_body is required")
        return try { JsonParser.parseString(s.substringAfter('.', "")).asJsonObject } catch (e: Exception) { throw bad("invalid signed_body") }
    }

    // ---- data helpers ----

    private val me get() = viewer!!
    private fun userOf(pk: Long?) = users[pk] ?: throw notFound()
    /** An existing user who has not blocked the viewer (a blocked viewer gets 404, as from Instagram). */
    private fun target(pk: Long?) = userOf(pk).also { u -> if (viewer?.let { blocks(u.pk, it) } == true) throw notFound() }
    private fun isFollowing(a: Long, b: Long) = (a to b) in follows
    private fun blocks(a: Long, b: Long) = (a to b) in blocked
    private fun followers(pk: Long) = follows.filter { it.second == pk }.map { it.first }.reversed()
    private fun following(pk: Long) = follows.filter { it.first == pk }.map { it.second }.reversed()
    private fun mutuals(pk: Long) = following(pk).filter { isFollowing(it, pk) }
    private fun usersOf(pks: List<Long>) = pks.mapNotNull { users[it] }
    private fun byTime(m: List<Media>) = m.sortedByDescending { it.taken_at }
    private fun timeline(pk: Long) = byTime(d.media.filter { it.owner == pk && it.product_type != "igtv" })
    private fun igtv(pk: Long) = byTime(d.media.filter { it.owner == pk && it.product_type == "igtv" })
    private fun tagged(pk: Long) = byTime(d.media.filter { pk in it.tagged })
    private fun live(pk: Long) = d.stories.filter { it.owner == pk && !it.expired }.sortedBy { it.taken_at }
    private fun comments(m: Media) = m.comments.sortedByDescending { it.created_at }
    private fun media(id: String) = d.media.find { it.pk == id.substringBefore('_').toLongOrNull() } ?: throw notFound()
    private fun byCode(code: String?) = d.media.find { it.code == code } ?: throw notFound()
    private fun story(id: String) = d.stories.find { it.pk == id.substringBefore('_').toLongOrNull() } ?: throw notFound()
    /** Likes plus comments that user a gave to user b's posts. */
    private fun interactions(a: Long, b: Long) =
        d.media.filter { it.owner == b }.sumOf { m -> (if (a in m.likers) 1 else 0) + m.comments.count { it.user == a } }

    private fun <T> page(all: List<T>, cursor: String?, size: Int = d.page_size): Page<T> {
        val from = (cursor?.toIntOrNull() ?: 0).coerceIn(0, all.size)
        val to = minOf(all.size, from + size.coerceAtLeast(1))
        return Page(all.subList(from, to), if (to < all.size) "$to" else null)
    }

    /** A GraphQL edge list of one page: variables first (capped at page_size) and after (an offset). */
    private fun <T> edges(all: List<T>, v: JsonObject, node: (T) -> Any): Map<String, Any?> {
        val first = v.get("first")?.takeIf { it.isJsonPrimitive }?.asInt ?: d.page_size
        val p = page(all, v.get("after")?.takeIf { it.isJsonPrimitive }?.asString, first.coerceIn(1, d.page_size))
        return o("count" to all.size, "page_info" to o("has_next_page" to (p.next != null), "end_cursor" to p.next),
            "edges" to p.items.map { o("node" to node(it)) })
    }

    // ---- JSON shapes ----

    private fun pic(name: String) = "$base/media/$name.jpg"
    private fun candidates(name: String) = o("candidates" to listOf(o("url" to pic(name), "width" to SIZE, "height" to SIZE)))
    private fun videos(name: String, type: Int) =
        if (type == 2) listOf(o("type" to 101, "url" to pic("$name-video"), "width" to SIZE, "height" to SIZE)) else null

    private fun short(u: User) = o("pk" to u.pk, "username" to u.username, "full_name" to u.full_name,
        "is_private" to u.is_private, "is_verified" to u.is_verified, "profile_pic_url" to pic("profile-${u.pk}"),
        "profile_pic_id" to "${u.pk}_${u.pk}")

    private fun graphUser(u: User) = o("id" to "${u.pk}", "username" to u.username, "full_name" to u.full_name,
        "profile_pic_url" to pic("profile-${u.pk}"), "is_private" to u.is_private, "is_verified" to u.is_verified,
        "followed_by_viewer" to isFollowing(me, u.pk), "requested_by_viewer" to ((me to u.pk) in requests))

    /**
     * In this stub, muting and is_restricted are always false, because neither state exists in the
     * data file, whereas Instagram reports the viewer's real mute and restrict settings; is_bestie
     * here simply means the two accounts follow each other.
     */
    private fun friendship(t: User) = o("following" to isFollowing(me, t.pk), "followed_by" to isFollowing(t.pk, me),
        "blocking" to blocks(me, t.pk), "muting" to false, "outgoing_request" to ((me to t.pk) in requests),
        "incoming_request" to ((t.pk to me) in requests), "is_private" to t.is_private,
        "is_bestie" to (isFollowing(me, t.pk) && isFollowing(t.pk, me)), "is_restricted" to false)

    private fun userPage(all: List<User>) = page(all, q["max_id"]).let { p ->
        o("users" to p.items.map(::short), "big_list" to (p.next != null), "page_size" to d.page_size,
            "next_max_id" to p.next, "status" to "ok")
    }

    /**
     * In this stub, comment_like_count is always 0 and has_liked_comment always false, since
     * comments carry no likes in the data, unlike Instagram, where comments can be liked and
     * counted.
     */
    private fun comment(c: Comment, m: Media) = o("pk" to c.pk, "user_id" to c.user, "user" to users[c.user]?.let(::short),
        "text" to c.text, "type" to 0, "created_at" to c.created_at, "created_at_utc" to c.created_at, "media_id" to m.pk,
        "content_type" to "comment", "status" to "Active", "comment_like_count" to 0, "has_liked_comment" to false)

    private fun caption(m: Media) = if (m.caption.isEmpty()) null else
        comment(Comment(m.pk, m.owner, m.caption, m.taken_at), m).also { it["type"] = 1 }

    private fun item(m: Media): Map<String, Any?> = o("pk" to m.pk, "id" to "${m.pk}_${m.owner}", "code" to m.code,
        "taken_at" to m.taken_at, "media_type" to m.media_type, "product_type" to m.product_type,
        "like_count" to m.likers.size, "comment_count" to m.comments.size, "has_liked" to (viewer?.let { it in m.likers } == true),
        "view_count" to if (m.media_type == 2) m.view_count else null, "caption" to caption(m),
        "image_versions2" to candidates("${m.pk}"), "video_versions" to videos("${m.pk}", m.media_type),
        "carousel_media" to if (m.media_type != 8) null else m.children.map { c ->
            o("pk" to c.pk, "id" to "${c.pk}_${m.owner}", "media_type" to c.media_type,
                "image_versions2" to candidates("${c.pk}"), "video_versions" to videos("${c.pk}", c.media_type))
        },
        "user" to short(userOf(m.owner)), "preview_comments" to comments(m).take(2).map { comment(it, m) })

    private fun mediaPage(all: List<Media>) = page(all, q["max_id"]).let { p ->
        o("items" to p.items.map(::item), "num_results" to p.items.size, "more_available" to (p.next != null),
            "next_max_id" to p.next, "status" to "ok")
    }

    private fun typename(type: Int) = when (type) { 2 -> "GraphVideo"; 8 -> "GraphSidecar"; else -> "GraphImage" }
    private fun dims() = o("height" to SIZE, "width" to SIZE)
    private fun resources(name: String) = listOf(o("src" to pic(name), "config_width" to SIZE, "config_height" to SIZE))
    private fun graphOwner(u: User) = o("id" to "${u.pk}", "username" to u.username, "full_name" to u.full_name,
        "profile_pic_url" to pic("profile-${u.pk}"), "is_private" to u.is_private, "is_verified" to u.is_verified)

    /** A GraphQL media node; with comments (variables of the query), also the first page of comments. */
    private fun graphMedia(m: Media, comments: JsonObject? = null): Map<String, Any?> {
        val video = m.media_type == 2
        val n = o("__typename" to typename(m.media_type), "id" to "${m.pk}", "shortcode" to m.code, "is_video" to video,
            "product_type" to m.product_type, "title" to m.caption, "display_url" to pic("${m.pk}"),
            "thumbnail_src" to pic("${m.pk}"), "display_resources" to resources("${m.pk}"), "dimensions" to dims(),
            "video_url" to if (video) pic("${m.pk}-video") else null, "video_view_count" to if (video) m.view_count else null,
            "taken_at_timestamp" to m.taken_at, "owner" to graphOwner(userOf(m.owner)),
            "edge_media_to_caption" to o("edges" to if (m.caption.isEmpty()) listOf() else listOf(o("node" to o("text" to m.caption)))),
            "edge_media_preview_like" to o("count" to m.likers.size), "edge_liked_by" to o("count" to m.likers.size),
            "edge_media_to_comment" to o("count" to m.comments.size), "edge_media_preview_comment" to o("count" to m.comments.size),
            "viewer_has_liked" to (viewer?.let { it in m.likers } == true), "viewer_has_saved" to false)
        if (m.media_type == 8) n["edge_sidecar_to_children"] = o("edges" to m.children.map { c ->
            o("node" to o("__typename" to typename(c.media_type), "id" to "${c.pk}", "is_video" to (c.media_type == 2),
                "dimensions" to dims(), "display_url" to pic("${c.pk}"), "display_resources" to resources("${c.pk}"),
                "video_url" to if (c.media_type == 2) pic("${c.pk}-video") else null))
        })
        if (comments != null) commentEdges(m, comments).let { n["edge_media_to_comment"] = it; n["edge_media_to_parent_comment"] = it }
        return n
    }

    /**
     * In this stub, edge_liked_by and edge_threaded_comments are always empty for each comment, so
     * no replies or comment likes are ever returned, unlike Instagram, which threads replies under
     * comments.
     */
    private fun commentEdges(m: Media, v: JsonObject) = edges(comments(m), v) { c ->
        o("id" to "${c.pk}", "text" to c.text, "created_at" to c.created_at,
            "owner" to users[c.user]?.let { o("id" to "${it.pk}", "username" to it.username, "profile_pic_url" to pic("profile-${it.pk}")) },
            "edge_liked_by" to o("count" to 0),
            "edge_threaded_comments" to o("count" to 0, "page_info" to o("has_next_page" to false, "end_cursor" to null), "edges" to listOf<Any>()))
    }

    /** A story item; its owner also sees viewer counts and the first page of viewers. */
    private fun storyItem(s: Story): Map<String, Any?> {
        val n = o("pk" to s.pk, "id" to "${s.pk}_${s.owner}", "taken_at" to s.taken_at, "media_type" to s.media_type,
            "image_versions2" to candidates("story-${s.pk}"), "video_versions" to videos("story-${s.pk}", s.media_type),
            "story_hashtags" to listOf<Any>(), "story_feed_media" to listOf<Any>())
        if (s.owner == viewer) {
            val vs = usersOf(s.viewers)
            n += o("viewer_count" to vs.size, "total_viewer_count" to vs.size, "viewers" to vs.take(d.page_size).map(::short))
        }
        return n
    }

    private fun reel(u: User, items: List<Story>, id: String = "${u.pk}", type: String = "user_reel"): MutableMap<String, Any?> {
        val latest = items.maxOfOrNull { it.taken_at } ?: 0L
        // seen is always 0 here, so every reel looks unseen no matter what the viewer watched,
        // whereas Instagram tracks which reels the viewer has seen.
        return o("id" to id, "latest_reel_media" to latest, "expiring_at" to if (latest == 0L) 0L else latest + DAY, "seen" to 0,
            "user" to short(u), "media_count" to items.size, "items" to items.map(::storyItem), "reel_type" to type)
    }

    private fun graphReel(id: String, type: String, u: User, items: List<Story>, title: String?) = o("__typename" to type,
        "id" to id, "title" to title, "latest_reel_media" to (items.maxOfOrNull { it.taken_at } ?: 0L), "owner" to graphOwner(u),
        "items" to items.map { s ->
            val video = s.media_type == 2
            o("__typename" to if (video) "GraphStoryVideo" else "GraphStoryImage", "id" to "${s.pk}", "is_video" to video,
                "display_url" to pic("story-${s.pk}"), "display_resources" to resources("story-${s.pk}"), "dimensions" to dims(),
                "video_resources" to if (video) resources("story-${s.pk}-video") else listOf(),
                "taken_at_timestamp" to s.taken_at, "expiring_at_timestamp" to s.taken_at + DAY,
                "owner" to o("id" to "${u.pk}", "username" to u.username))
        })

    // ---- private API (/api/v1/...) ----

    private fun on(method: String, pattern: String, run: (List<String>) -> Any) { routes += Route(method, Regex(pattern), run) }

    private fun api(method: String, path: String): Any {
        val hits = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it.groupValues } }
        if (hits.isEmpty()) throw Fail(404, o("message" to "Page not found", "status" to "fail"))
        val (route, groups) = hits.find { it.first.method == method } ?: throw Fail(405, o("message" to "method not allowed", "status" to "fail"))
        return route.run(groups)
    }

    init {
        // In this stub, email and phone_number are always empty and gender is a fixed number for
        // every account, whereas Instagram returns the signed-in account's own values.
        on("GET", "accounts/current_user") {
            val u = userOf(me)
            o("user" to short(u) + o("biography" to u.biography, "external_url" to u.external_url, "email" to "",
                "phone_number" to "", "gender" to 3), "status" to "ok")
        }
        on("GET", "users/(\\d+)/info") { g ->
            val u = target(g[1].toLong())
            o("user" to short(u) + o("hd_profile_pic_url_info" to o("url" to pic("profile-${u.pk}"), "width" to SIZE, "height" to SIZE),
                "biography" to u.biography, "external_url" to u.external_url, "media_count" to timeline(u.pk).size,
                "follower_count" to followers(u.pk).size, "following_count" to following(u.pk).size,
                "usertags_count" to tagged(u.pk).size, "total_igtv_videos" to igtv(u.pk).size), "status" to "ok")
        }
        on("GET", "friendships/show/(\\d+)") { g ->
            friendship(userOf(g[1].toLong())) + o("is_blocking_reel" to false, "is_muting_reel" to false, "status" to "ok")
        }
        on("POST", "friendships/(create|destroy)/(\\d+)") { g ->
            signed()
            val t = userOf(g[2].toLong())
            if (g[1] == "create") {
                if (!isFollowing(me, t.pk)) if (t.is_private) requests += me to t.pk else follows += me to t.pk
            } else {
                follows -= me to t.pk; requests -= me to t.pk
            }
            o("status" to "ok", "friendship_status" to friendship(t))
        }
        on("POST", "friendships/show_many") {
            val ids = f["user_ids"].orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }
            o("friendship_statuses" to usersOf(ids).associate { "${it.pk}" to friendship(it) }, "status" to "ok")
        }
        on("GET", "friendships/(\\d+)/(followers|following)") { g ->
            rank()
            val u = target(g[1].toLong())
            userPage(usersOf(if (g[2] == "followers") followers(u.pk) else following(u.pk)))
        }
        on("GET", "friendships/besties") { userPage(usersOf(mutuals(me))) }
        on("GET", "friendships/smart_groups/([a-z_]+)") { g ->
            rank()
            userPage(usersOf(when (g[1]) {
                "non_recip_followers" -> followers(me).filter { !isFollowing(me, it) }
                "most_seen_in_feed" -> following(me).filter { timeline(it).isNotEmpty() }.sortedByDescending { timeline(it).size }
                "least_interacted_with" -> following(me).filter { interactions(me, it) == 0 }
                "least_interacted_with_followers" -> followers(me).filter { interactions(it, me) == 0 }
                else -> throw notFound()
            }))
        }
        on("GET", "users/blocked_list") {
            val p = page(usersOf(blocked.filter { it.first == me }.map { it.second }), q["max_id"])
            o("blocked_list" to p.items.map { o("user_id" to it.pk, "username" to it.username, "full_name" to it.full_name,
                "profile_pic_url" to pic("profile-${it.pk}"), "block_at" to null) },
                "page_size" to d.page_size, "next_max_id" to p.next, "status" to "ok")
        }
        on("GET", "feed/user/(\\d+)") { g -> mediaPage(timeline(target(g[1].toLong()).pk)) }
        on("GET", "feed/user/(\\d+)/reel_media") { g -> target(g[1].toLong()).let { reel(it, live(it.pk)) + ("status" to "ok") } }
        // In this stub, the saved feed is always empty whatever the viewer saved, unlike
        // Instagram, which returns the viewer's saved posts.
        on("GET", "feed/saved") { o("items" to listOf<Any>(), "more_available" to false, "next_max_id" to null, "num_results" to 0, "status" to "ok") }
        on("GET", "feed/liked") { mediaPage(byTime(d.media.filter { me in it.likers })) }
        on("GET", "usertags/(\\d+)/feed") { g ->
            rank()
            val all = tagged(target(g[1].toLong()).pk)
            mediaPage(all) + ("total_count" to all.size)
        }
        on("GET", "feed/reels_tray") {
            val tray = usersOf(following(me)).filter { !blocks(it.pk, me) }.map { it to live(it.pk) }.filter { it.second.isNotEmpty() }
            o("tray" to tray.mapIndexed { i, (u, items) ->
                reel(u, items).apply { this += o("ranked_position" to i + 1, "seen_ranked_position" to i + 1, "muted" to false) }
            }, "story_ranking_token" to "tray-$me-${tray.size}", "status" to "ok")
        }
        on("GET", "archive/reel/day_shells") {
            val days = d.stories.filter { it.owner == me }.groupBy { it.taken_at / DAY }.toSortedMap(reverseOrder()).map { (day, ss) ->
                o("id" to "archiveDay:$day", "timestamp" to day * DAY, "media_count" to ss.size,
                    "reel_type" to "archive_day_reel", "latest_reel_media" to ss.maxOf { it.taken_at })
            }
            val p = page(days, q["max_id"])
            o("items" to p.items, "num_results" to p.items.size, "more_available" to (p.next != null),
                "max_id" to p.next, "next_max_id" to p.next, "status" to "ok")
        }
        on("POST", "feed/reels_media") {
            val ids = signed().getAsJsonArray("user_ids")?.map { it.asString } ?: throw bad("user_ids is required")
            val reels = ids.mapNotNull { id ->
                val day = id.removePrefix("archiveDay:").toLongOrNull()
                val r = when {
                    id.startsWith("archiveDay:") && day != null -> d.stories.filter { it.owner == me && it.taken_at / DAY == day }
                        .sortedBy { it.taken_at }.takeIf { it.isNotEmpty() }?.let { reel(userOf(me), it, id, "archive_day_reel") }
                    else -> id.toLongOrNull()?.let { users[it] }?.takeIf { !blocks(it.pk, me) }
                        ?.let { u -> live(u.pk).takeIf { it.isNotEmpty() }?.let { reel(u, it) } }
                }
                r?.let { id to it }
            }.toMap()
            o("reels" to reels, "status" to "ok")
        }
        on("GET", "media/([^/]+)/list_reel_media_viewer") { g ->
            val s = story(g[1])
            if (s.owner != me) throw notFound()
            val all = usersOf(s.viewers)
            val p = page(all, q["max_id"])
            o("users" to p.items.map { u -> short(u) + o("friendship_status" to friendship(u),
                "latest_reel_media" to (live(u.pk).maxOfOrNull { it.taken_at } ?: 0L), "latest_besties_reel_media" to 0) },
                "next_max_id" to p.next, "user_count" to all.size, "total_viewer_count" to all.size,
                "screenshotter_user_ids" to listOf<Long>(), "updated_media" to storyItem(s), "status" to "ok")
        }
        on("GET", "media/([^/]+)/likers") { g ->
            val all = usersOf(media(g[1]).likers)
            o("users" to all.map(::short), "user_count" to all.size, "status" to "ok")
        }
        on("GET", "media/([^/]+)/comments") { g ->
            val m = media(g[1])
            val p = page(comments(m), q["min_id"] ?: q["max_id"])
            o("comments" to p.items.map { comment(it, m) }, "comment_count" to m.comments.size, "caption" to caption(m),
                "has_more_comments" to (p.next != null), "next_min_id" to p.next, "next_max_id" to p.next,
                "preview_comments" to listOf<Any>(), "status" to "ok")
        }
    }

    // ---- GraphQL (/graphql/query/?query_hash=...&variables=...) ----

    private fun graphql(): Any {
        val v = try { JsonParser.parseString(q["variables"] ?: "{}").asJsonObject } catch (e: Exception) { throw bad("invalid variables") }
        fun str(key: String) = v.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        fun strings(key: String) = v.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: listOf()
        fun user(key: String = "id") = target(str(key)?.toLongOrNull())
        fun data(vararg p: Pair<String, Any?>) = o("data" to o(*p), "status" to "ok")
        fun ofUser(edge: String, value: Any) = data("user" to o(edge to value))
        fun ofMedia(edge: String, value: Any) = data("shortcode_media" to o(edge to value))
        return when (q["query_hash"]) {
            "d496eb541e5c789274548bf473cc553e", "e769aa130647d2354c40ea6a439bfc08" ->
                ofUser("edge_owner_to_timeline_media", edges(timeline(user().pk), v) { graphMedia(it) })
            "a92f76e852576a71d3d7cef4c033a95e", "2b0673e0dc4580674a88d426fe00ea90" ->
                data("shortcode_media" to graphMedia(byCode(str("shortcode")), JsonObject()))
            "d5d763b1e2acf209d62d22d184488e57" ->
                ofMedia("edge_liked_by", edges(usersOf(byCode(str("shortcode")).likers), v, ::graphUser))
            "bc3296d1ce80a24b1b6e40b1e72903f5" -> commentEdges(byCode(str("shortcode")), v).let {
                data("shortcode_media" to o("edge_media_to_comment" to it, "edge_media_to_parent_comment" to it))
            }
            "c76146de99bb02f6415203be841dd25a" -> ofUser("edge_followed_by", edges(usersOf(followers(user().pk)), v, ::graphUser))
            "d04b0a864b4b54837c0d870b0e77e076" -> ofUser("edge_follow", edges(usersOf(following(user().pk)), v, ::graphUser))
            "ff260833edf142911047af6024eb634a" -> ofUser("edge_user_to_photos_of_you", edges(tagged(user().pk), v) { graphMedia(it) })
            "bc78b344a68ed16dd5d7f264681c4c76" -> ofUser("edge_felix_video_timeline", edges(igtv(user().pk), v) { graphMedia(it) })
            "c9100bf9110dd6361671f113dd02e7d6" -> {
                val u = user("user_id")
                ofUser("edge_highlight_reels", o("edges" to d.highlights.filter { it.owner == u.pk }.map { h ->
                    val cover = pic(h.items.firstOrNull()?.let { "story-$it" } ?: "profile-${u.pk}")
                    o("node" to o("__typename" to "GraphHighlightReel", "id" to h.id, "title" to h.title,
                        "cover_media" to o("thumbnail_src" to cover), "cover_media_cropped_thumbnail" to o("url" to cover),
                        "owner" to graphOwner(u)))
                }))
            }
            "52a36e788a02a3c612742ed5146f1676" -> {
                val highlights = strings("highlight_reel_ids").map { id ->
                    val h = d.highlights.find { it.id == id.removePrefix("highlight:") } ?: throw notFound()
                    graphReel(h.id, "GraphHighlightReel", target(h.owner), h.items.mapNotNull { pk -> d.stories.find { it.pk == pk } }, h.title)
                }
                val reels = strings("reel_ids").map { id -> target(id.toLongOrNull()).let { graphReel("${it.pk}", "GraphReel", it, live(it.pk), null) } }
                data("reels_media" to highlights + reels)
            }
            else -> throw bad("unknown query_hash")
        }
    }

    // ---- anonymous www pages ----

    private fun search(): Any {
        val text = q["query"].orEmpty().lowercase()
        val found = d.users.filter { text.isNotEmpty() && (text in it.username.lowercase() || text in it.full_name.lowercase()) }
            .sortedBy { when { it.username == text -> 0; it.username.startsWith(text) -> 1; else -> 2 } }
        // In this stub, places and hashtags are always empty and has_more is always false, so only
        // users are ever found, whereas Instagram's top search also returns matching places and
        // hashtags.
        return o("users" to found.mapIndexed { i, u -> o("position" to i, "user" to short(u)) }, "places" to listOf<Any>(),
            "hashtags" to listOf<Any>(), "has_more" to false, "rank_token" to q["rank_token"], "status" to "ok")
    }

    /** /{username}/?__a=1 as a signed-out visitor sees it: a private account shows counts but no posts. */
    private fun profilePage(username: String): Any {
        val u = d.users.find { it.username == username } ?: throw notFound()
        val posts = timeline(u.pk)
        val media = if (!u.is_private) edges(posts, JsonObject()) { graphMedia(it) } else
            o("count" to posts.size, "page_info" to o("has_next_page" to false, "end_cursor" to null), "edges" to listOf<Any>())
        return o("graphql" to o("user" to graphOwner(u) + o("profile_pic_url_hd" to pic("profile-${u.pk}"),
            "biography" to u.biography, "external_url" to u.external_url,
            "edge_followed_by" to o("count" to followers(u.pk).size), "edge_follow" to o("count" to following(u.pk).size),
            "edge_owner_to_timeline_media" to media)))
    }

    /** /tv/{shortcode}/?__a=1: the post with its first page of comments. */
    private fun tvPage(shortcode: String): Any = o("graphql" to o("shortcode_media" to graphMedia(byCode(shortcode), JsonObject())))

    companion object {
        private const val SIZE = 320
        private const val DAY = 86400L
    }
}

/** Starts the stand-in: args[0] the data file, args[1] the port (default 8089); prints the base URL. */
fun main(args: Array<String>) {
    val standIn = InstagramStandIn(File(args.getOrElse(0) { "stubs/instagram/sample-account.json" }))
    println(standIn.start(args.getOrNull(1)?.toInt() ?: 8089))
}
