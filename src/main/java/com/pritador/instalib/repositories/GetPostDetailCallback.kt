/*
 * Turns a post-detail answer into a FeedNodeModel and publishes it to LiveData. Retrofit hands
 * onResponse the untyped body, and parse walks data.shortcode_media to fill in the owner, caption,
 * flags, counts, media URLs and dimensions. For a GraphSidecar post, each child node becomes its
 * own FeedNodeModel in the parent's list. Any missing key yields null, which is published like a
 * model. A failed call is only logged, so observers get no update.
 */
package com.pritador.instalib.repositories

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.pritador.instalib.models.FeedNodeModel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetPostDetailCallback internal constructor(private val data: MutableLiveData<Any>) : Callback<Any?> {
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        // Observers must accept null here, since parse returns null on any failure.
        data.value = parse(response.body())
    }

    /**
     * Also used by StatisticsRepository.getPostDetailSync. An error answer (no body) gives null.
     */
    internal fun parse(body: Any?): FeedNodeModel? {
        val feedNodeModel = FeedNodeModel()
        // Any missing key or wrong type stops parsing here, and no model is given.
        try {
            // Gson re-serializes the untyped body so that JSONObject's typed getters can walk it;
            // a null body becomes the text null, which JSONObject rejects.
            val jsonObject: JSONObject = JSONObject(Gson().toJson(body))
            val shortcode_media = jsonObject.getJSONObject("data").getJSONObject("shortcode_media")
            feedNodeModel.fullName = shortcode_media.getJSONObject("owner").getString("full_name")
            feedNodeModel.userName = shortcode_media.getJSONObject("owner").getString("username")
            feedNodeModel.userProfilePicture = shortcode_media.getJSONObject("owner")
                .getString("profile_pic_url")
            feedNodeModel.userId = shortcode_media.getJSONObject("owner").getLong("id")
            feedNodeModel.__typename = shortcode_media.getString("__typename")
            feedNodeModel.id = shortcode_media.getString("id")
            feedNodeModel.isVideo = shortcode_media.getBoolean("is_video")
            val edges = shortcode_media.getJSONObject("edge_media_to_caption").getJSONArray("edges")
            // A post with no caption has an empty edges array, so text stays unset instead of
            // throwing.
            if (edges.length() > 0) {
                feedNodeModel.text = edges.getJSONObject(0).getJSONObject("node").getString("text")
            }
            feedNodeModel.shortcode = shortcode_media.getString("shortcode")
            feedNodeModel.liked = shortcode_media.getBoolean("viewer_has_liked")
            feedNodeModel.saved = shortcode_media.getBoolean("viewer_has_saved")
            feedNodeModel.likeCount =
                shortcode_media.getJSONObject("edge_media_preview_like").getInt("count")
            feedNodeModel.commentCount =
                shortcode_media.getJSONObject("edge_media_preview_comment").getInt("count")
            // isVideo was just set from getBoolean, so the !! cannot throw; videos take video_url
            // and images take display_url.
            if (feedNodeModel.isVideo!!) {
                feedNodeModel.sourceUrl = shortcode_media.getString("video_url")
            } else {
                feedNodeModel.sourceUrl = shortcode_media.getString("display_url")
            }
            // thumbnailUrl is always display_url, so for images it equals sourceUrl.
            feedNodeModel.thumbnailUrl = shortcode_media.getString("display_url")
            feedNodeModel.dimenHeight = shortcode_media.getJSONObject("dimensions").getInt("height")
            feedNodeModel.dimenWidth = shortcode_media.getJSONObject("dimensions").getInt("width")
            // This is assigned for every post, so a non-sidecar post ends with an empty list,
            // never null.
            feedNodeModel.feedNodeModel = ArrayList<FeedNodeModel>()
            if (feedNodeModel.__typename == "GraphSidecar") {
                val edges_children =
                    shortcode_media.getJSONObject("edge_sidecar_to_children").getJSONArray("edges")
                // Children keep the array's order; one bad child discards the whole post, not just
                // that child.
                for (i in 0 until edges_children.length()) {
                    val childModel = FeedNodeModel()
                    val inner = edges_children.getJSONObject(i).getJSONObject("node")
                    childModel.__typename = inner.getString("__typename")
                    childModel.id = inner.getString("id")
                    childModel.isVideo = inner.getBoolean("is_video")
                    childModel.dimenHeight = inner.getJSONObject("dimensions").getInt("height")
                    childModel.dimenWidth = inner.getJSONObject("dimensions").getInt("width")
                    if (childModel.isVideo!!) {
                        childModel.sourceUrl = inner.getString("video_url")
                    } else {
                        childModel.sourceUrl = inner.getString("display_url")
                    }
                    // Uses the first display_resources entry. An empty array throws and ends
                    // parsing.
                    childModel.thumbnailUrl =
                        inner.getJSONArray("display_resources").getJSONObject(0).getString("src")
                    feedNodeModel.feedNodeModel?.add(childModel)
                }
            }
        } catch (e: Exception) {
            // The error is printed to stdout, not to Log, and the partly filled model is dropped.
            println(e)
            return null
        }
        return feedNodeModel
    }

    /**
     * Network or conversion failures leave the LiveData unchanged, so observers see no new value.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        Log.d("getUserPostDetail", t.localizedMessage)
        t.printStackTrace()
    }
}
