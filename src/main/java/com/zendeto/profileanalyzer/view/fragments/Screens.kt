package com.zendeto.profileanalyzer.view.fragments

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.models.FeedNodeModel
import com.pritador.instalib.models.UserShort
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.view.activities.PostViewActivity


/**
 * The profile screen reads the user from the "user" argument, and a null user is passed on as it
 * is.
 */
fun Fragment.openProfile(user: InstaUserMetadataModel?) = findNavController().navigate(R.id.userProfileFragment3, bundleOf("user" to user))

/** Opens the post given whole, or else the one with the shortcode. */
fun Fragment.openPost(shortcode: String?, post: FeedNodeModel? = null) = startActivity(Intent(requireContext(), PostViewActivity::class.java).apply {
    // A whole post goes as "postData" with no shortcode. Without one, only the shortcode is sent,
    // marked as a "post".
    if (post != null) putExtra("postData", post) else putExtra("postType", "post").putExtra("postShortcode", shortcode)
})

/** Shows the rows as plain text; a tap gives the row's position. */
fun ListView.showRows(rows: List<String>, onClick: (Int) -> Unit = {}) {
    // Each call replaces both the adapter and the click listener, so the list only ever shows and
    // answers for its latest rows.
    adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows)
    setOnItemClickListener { _, _, position, _ -> onClick(position) }
}

/** A user as Instagram's API answers, in the form the lists and the profile take. */
fun UserShort.toMetadata() = InstaUserMetadataModel().also {
    it.userId = pk; it.userName = username; it.fullName = full_name; it.profilePictureUrl = profile_pic_url
    it.isPrivate = is_private; it.isVerified = is_verified
}
