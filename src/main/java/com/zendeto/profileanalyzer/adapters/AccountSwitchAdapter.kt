/*
 * Shows a list of stored app users in a RecyclerView, followed by two fixed rows: one to add an
 * account and one to log out. getItemCount and getItemViewType place those two rows right after
 * the last user. onCreateViewHolder picks a layout by that type, and onBindViewHolder fills each
 * row and attaches the click callback that matches it. User rows load the profile picture through
 * ImageLoader with full disk caching, show the user name and check the radio button of the default
 * user.
 */
package com.zendeto.profileanalyzer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.R.id as ResourceIds
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.pritador.instalib.database.models.AppUserModel

import de.hdodenhof.circleimageview.CircleImageView

class AccountSwitchAdapter(
    val users: List<AppUserModel>?,
    val userSelect: (AppUserModel?) -> Unit,
    val addNewUser: () -> Unit,
    val logoutUser: () -> Unit
) : RecyclerView.Adapter<AccountSwitchAdapter.AccountViewHolder>() {

    /**
     * The viewType comes from getItemViewType: 2 and 3 pick the add and logout layouts, and every
     * other value, including the default 0 that RecyclerView gives user rows, picks the user row
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return when (viewType) {
            2 -> AccountViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_app_user_add, parent, false)
            )
            3 -> AccountViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_app_user_logout, parent, false)
            )
            else -> AccountViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_app_user, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        // Two fixed rows are added to the user count, so 3 users give 5 rows (positions 0 to 2 are
        // users, 3 is add and 4 is logout), and a null list gives 2.
        return (users?.size ?: 0) + 2
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        when (getItemViewType(position)) {
            2 -> holder.rootView.setOnClickListener {
                addNewUser()
            }
            3 -> holder.rootView.setOnClickListener {
                logoutUser()
            }
            else -> {
                // This branch runs only for positions below users.size, so users?.get(position)
                // indexes a real entry when the list is non-null.
                val imgUser = holder.rootView.findViewById<CircleImageView>(ResourceIds.img_user)
                ImageLoader.loadImage(
                    imgUser,
                    users?.get(position)?.profilePictureUrl,
                    DiskCacheStrategy.ALL
                )

                val txtUsername = holder.rootView.findViewById<TextView>(ResourceIds.txt_username)
                txtUsername.text = users?.get(position)?.userName

                holder.rootView.setOnClickListener {
                    userSelect(users?.get(position))
                }

                val radioButton =
                    holder.rootView.findViewById<RadioButton>(ResourceIds.radio_user_select)
                // The radio is set on every bind and is true only when isDefault is exactly true,
                // so a recycled row never keeps an earlier check.
                radioButton.isChecked = users?.get(position)?.isDefault == true
            }
        }
    }

    // The two rows after the users are "add account" (2) and "logout" (3).
    override fun getItemViewType(position: Int): Int {
        // With null users, position 0 is type 2 and position 1 is type 3.
        return if ((users?.size ?: 0) == position) {
            2
        } else if ((users?.size ?: 0) + 1 == position) {
            3
        } else {
            super.getItemViewType(position)
        }
    }

    class AccountViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
}
