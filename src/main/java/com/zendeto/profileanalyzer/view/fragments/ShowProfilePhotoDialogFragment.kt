/*
 * Shows one user's profile photo in a dialog. newInstance puts the user in the arguments, and
 * onCreateView reads it back and builds a bare ImageView that loads the HD picture's url, or the
 * plain profile_pic_url when there is none.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.pritador.instalib.models.FriendDetailUser
import com.zendeto.profileanalyzer.utils.loadImage

/** The user's profile photo, large (its HD version when there is one). */
class ShowProfilePhotoDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val user = arguments?.getSerializable("user") as FriendDetailUser?
        return ImageView(requireContext()).apply {
            // Lets the view's height follow the picture's proportions.
            adjustViewBounds = true
            loadImage(user?.hd_profile_pic_url_info?.url ?: user?.profile_pic_url)
        }
    }

    companion object {
        fun newInstance(user: FriendDetailUser?) = ShowProfilePhotoDialogFragment().apply { arguments = bundleOf("user" to user) }
    }
}
