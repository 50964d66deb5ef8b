package com.zendeto.profileanalyzer.view.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.models.FeedNodeModel
import com.pritador.instalib.models.HighlightReelModel
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.adapters.PostImageAdapter

/**
 * The stories of one highlight reel of a user (extras "highlight" and "user"); a tap opens the story.
 */
class HighlightActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_highlight)
        // The "highlight" extra is required; a missing one throws here. "user" may be absent.
        val highlight = intent.getSerializableExtra("highlight") as HighlightReelModel
        val user = intent.getSerializableExtra("user") as InstaUserMetadataModel?
        findViewById<TextView>(R.id.txt_title).text = highlight.title
        // Each new answer replaces the adapter. An empty or null list shows no stories.
        viewModel.getUserHighlightedStories(highlight.id).observe(this) { items ->
            findViewById<RecyclerView>(R.id.mediaListRecyclerView).adapter = PostImageAdapter(items.orEmpty()) { item ->
                // a post carries every field of a highlight item, under the same names
                val post = Gson().fromJson(Gson().toJson(item), FeedNodeModel::class.java).apply {
                    // The post's owner comes from the "user" extra. Without it, all four fields
                    // stay null.
                    userId = user?.userId; userName = user?.userName; fullName = user?.fullName; userProfilePicture = user?.profilePictureUrl
                }
                startActivity(Intent(this, PostViewActivity::class.java).putExtra("postData", post))
            }
        }
    }
}
