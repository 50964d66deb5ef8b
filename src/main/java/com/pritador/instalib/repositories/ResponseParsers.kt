/*
 * Turns the Gson maps that some endpoints answer with into the library's models. json() writes the
 * map back out as text and reparses it as a JSONObject, then each parser walks a fixed path down
 * to its list. Keys read with get* are required and throw JSONException when absent, while opt*
 * keys fall back to 0, false, empty text or null. igtv() maps one video node for both the list
 * parser and the detail parser.
 */
package com.pritador.instalib.repositories

import com.google.gson.Gson
import com.pritador.instalib.models.FeedModel
import com.pritador.instalib.models.FeedNodeModel
import com.pritador.instalib.models.FriendshipShowManyItemModel
import com.pritador.instalib.models.FriendshipStatus
import com.pritador.instalib.models.HighlightReelModel
import com.pritador.instalib.models.HightlightItemModel
import com.pritador.instalib.models.IGTVModel
import com.pritador.instalib.models.IGTVResposeModel
import com.pritador.instalib.models.PageInfo
import com.pritador.instalib.models.StoryItem
import org.json.JSONObject

/*
 * Parsers for the endpoints that answer Call<Any> (Gson maps): each body is read back as JSON, as
 * GetPostDetailCallback does.
 */

private fun json(body: Any?) = JSONObject(Gson().toJson(body))

/**
 * page_info is required. end_cursor is kept only when present and not JSON null, so a last page
 * gives a null cursor instead of a placeholder string. has_next_page defaults to false.
 */
private fun JSONObject.pageInfo(): PageInfo {
    val page = getJSONObject("page_info")
    return PageInfo(page.optString("end_cursor").takeIf { page.has("end_cursor") && !page.isNull("end_cursor") }, page.optBoolean("has_next_page"))
}

/**
 * Only the first caption edge is read. A missing or empty edges array gives null, but an edge
 * without node or text throws.
 */
private fun JSONObject.caption(): String? {
    val edges = optJSONObject("edge_media_to_caption")?.optJSONArray("edges")
    return if (edges != null && edges.length() > 0) edges.getJSONObject(0).getJSONObject("node").getString("text") else null
}

/** `friendships/show_many/`: the friendship_statuses map, one item a user id. */
internal fun parseFriendStatuses(body: Any?): List<FriendshipShowManyItemModel> {
    // Each key of friendship_statuses is a user id, so {"42": {...}} gives one item with id 42,
    // whose value goes back through Gson into a FriendshipStatus. A non-numeric key throws
    // NumberFormatException, and an empty map gives an empty list.
    val statuses = json(body).getJSONObject("friendship_statuses")
    return statuses.keys().asSequence().map { id ->
        FriendshipShowManyItemModel().apply {
            this.id = id.toLong()
            friendship = Gson().fromJson(statuses.getJSONObject(id).toString(), FriendshipStatus::class.java)
        }
    }.toList()
}

/** The user's timeline (edge_owner_to_timeline_media) as a page of posts. */
internal fun parseUserPosts(body: Any?): FeedModel {
    // data.user.edge_owner_to_timeline_media and its edges array are required; count falls back to
    // 0.
    val edge = json(body).getJSONObject("data").getJSONObject("user").getJSONObject("edge_owner_to_timeline_media")
    val edges = edge.getJSONArray("edges")
    return FeedModel().apply {
        count = edge.optInt("count")
        pageInfo = edge.pageInfo()
        feedNodeModel = ArrayList((0 until edges.length()).map { i ->
            val node = edges.getJSONObject(i).getJSONObject("node")
            FeedNodeModel().apply {
                __typename = node.getString("__typename")
                id = node.getString("id")
                shortcode = node.getString("shortcode")
                isVideo = node.getBoolean("is_video")
                thumbnailUrl = node.getString("display_url")
                // A video uses video_url when the node has it, otherwise display_url, so a video
                // node without video_url gets the same URL in both fields.
                sourceUrl = if (isVideo == true) node.optString("video_url", thumbnailUrl) else thumbnailUrl
                // Like and comment counts are null when their edge object is absent, and 0 when it
                // has no count.
                likeCount = node.optJSONObject("edge_media_preview_like")?.optInt("count")
                commentCount = node.optJSONObject("edge_media_to_comment")?.optInt("count")
                timestamp = node.optLong("taken_at_timestamp")
                text = node.caption()
                userId = node.optJSONObject("owner")?.optLong("id")
            }
        })
    }
}

/**
 * Maps one IGTV node. is_video defaults to true, and video_url falls back to display_url. Owner
 * fields are filled only when an owner object exists, each defaulting to empty text or 0.
 */
private fun JSONObject.igtv(): IGTVModel = IGTVModel().also { igtv ->
    igtv.__typename = getString("__typename")
    igtv.id = getString("id")
    igtv.shortcode = getString("shortcode")
    igtv.isVideo = optBoolean("is_video", true)
    igtv.thumbnailUrl = getString("display_url")
    igtv.sourceUrl = optString("video_url", igtv.thumbnailUrl)
    igtv.commentCount = optJSONObject("edge_media_to_comment")?.optInt("count")
    igtv.timestamp = optLong("taken_at_timestamp")
    igtv.text = caption()
    optJSONObject("owner")?.let { owner ->
        igtv.userId = owner.optLong("id")
        igtv.userName = owner.optString("username")
        igtv.fullName = owner.optString("full_name")
        igtv.userProfilePicture = owner.optString("profile_pic_url")
    }
}

/** The user's IGTV videos (edge_felix_video_timeline) as a page. */
internal fun parseIgtvs(body: Any?): IGTVResposeModel {
    // Unlike parseUserPosts, no count is read here, only page_info and the nodes.
    val edge = json(body).getJSONObject("data").getJSONObject("user").getJSONObject("edge_felix_video_timeline")
    val edges = edge.getJSONArray("edges")
    return IGTVResposeModel().apply {
        pageInfo = edge.pageInfo()
        igtvList = ArrayList((0 until edges.length()).map { edges.getJSONObject(it).getJSONObject("node").igtv() })
    }
}

/** `tv/{shortcode}/?__a=1`: one IGTV video. */
internal fun parseIgtvDetail(body: Any?): IGTVModel =
    json(body).getJSONObject("graphql").getJSONObject("shortcode_media").igtv()

/** The user's highlight reels (edge_highlight_reels). */
internal fun parseHighlights(body: Any?): ArrayList<HighlightReelModel> {
    val edges = json(body).getJSONObject("data").getJSONObject("user").getJSONObject("edge_highlight_reels").getJSONArray("edges")
    return ArrayList((0 until edges.length()).map { i ->
        val node = edges.getJSONObject(i).getJSONObject("node")
        HighlightReelModel().apply {
            id = node.getString("id")
            title = node.optString("title")
            // The cover stays null when cover_media_cropped_thumbnail is absent.
            croppedThumbnailUrl = node.optJSONObject("cover_media_cropped_thumbnail")?.optString("url")
        }
    })
}

/** The items of one highlight reel (reels_media[0].items). */
internal fun parseHighlightItems(body: Any?): ArrayList<HightlightItemModel> {
    val reels = json(body).getJSONObject("data").getJSONArray("reels_media")
    // Only the first reel is read; an empty reels_media gives an empty list rather than an
    // exception.
    if (reels.length() == 0) return ArrayList()
    val items = reels.getJSONObject(0).getJSONArray("items")
    return ArrayList((0 until items.length()).map { i ->
        val item = items.getJSONObject(i)
        HightlightItemModel().apply {
            id = item.getString("id")
            __typename = item.getString("__typename")
            isVideo = item.optBoolean("is_video")
            thumbnailUrl = item.getString("display_url")
            // A video's source is the src of its first video_resources entry, which must exist;
            // other items reuse display_url.
            sourceUrl = if (isVideo == true) item.getJSONArray("video_resources").getJSONObject(0).getString("src") else thumbnailUrl
            timestamp = item.optLong("taken_at_timestamp")
        }
    })
}

/** `feed/reels_media/`: the items of every reel in the reels map. */
internal fun parseArchivedReels(body: Any?): List<StoryItem> {
    val reels = json(body).getJSONObject("reels")
    // The items of every reel are joined in the order keys() yields them, and each item goes
    // through Gson into a StoryItem.
    return reels.keys().asSequence().flatMap { id ->
        val items = reels.getJSONObject(id).getJSONArray("items")
        (0 until items.length()).map { Gson().fromJson(items.getJSONObject(it).toString(), StoryItem::class.java) }
    }.toList()
}
