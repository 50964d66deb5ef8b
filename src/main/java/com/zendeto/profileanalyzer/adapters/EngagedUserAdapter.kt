/*
 * Shows engaged users as a horizontal RecyclerView list, with each row holding a profile picture,
 * a user name and an engagement score. The score is the sum of the user's liked-posts and
 * commented-posts counts. Tapping a row hands that row's model to onClickItem.
 */
package com.zendeto.profileanalyzer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.pritador.instalib.database.models.EngagedUserWithMetadataModel

import de.hdodenhof.circleimageview.CircleImageView

class EngagedUserAdapter(
    private val engagedUsers: List<EngagedUserWithMetadataModel>?,
    val onClickItem: (EngagedUserWithMetadataModel) -> Unit
) : RecyclerView.Adapter<EngagedUserAdapter.EngagedUserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EngagedUserViewHolder {
        return EngagedUserViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_horizontal_people_view, parent, false)
        )
    }

    /**
     * A null list shows no rows, so onBindViewHolder is only called with valid positions of a
     * non-null list.
     */
    override fun getItemCount(): Int = engagedUsers?.size ?: 0

    override fun onBindViewHolder(holder: EngagedUserViewHolder, position: Int) {
        val imgUser = holder.rootView.findViewById<CircleImageView>(ResourceIds.profile_photo)
        ImageLoader.loadImage(
            imgUser,
            engagedUsers?.get(position)?.userMetadataModel?.profilePictureUrl
        )

        val txtUserName = holder.rootView.findViewById<TextView>(ResourceIds.txt_user_name)
        txtUserName.text = engagedUsers?.get(position)?.userMetadataModel?.userName

        val txtEngagement = holder.rootView.findViewById<TextView>(ResourceIds.txt_engagemeng_point)
        // Both counts must be present: the !! throws a NullPointerException when the engaged user
        // model or either count is null.
        val likeCount = engagedUsers?.get(position)?.engagedUserModel?.likedPostsCount!!
        val commentCount =
            engagedUsers[position]?.engagedUserModel?.commentedPostsCount!!
        // The score is the plain sum of the two counts, so 4 liked posts and 2 commented posts
        // show "6".
        txtEngagement.text = (likeCount + commentCount).toString()

        // The listener uses the position bound here and passes the list entry at that position.
        holder.rootView.setOnClickListener {
            onClickItem(engagedUsers[position])
        }
    }

    class EngagedUserViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
}
