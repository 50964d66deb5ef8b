/*
 * Builds the profile screen for one user passed in the fragment arguments: it shows the header,
 * the highlight strip, the post and follower counts, the follow and unfollow buttons, a bookmark
 * toggle and a three-tab pager of Timeline, Story and IGTV pages. userMetadata is set first in
 * onCreateView, and every observer, click listener and tab factory reads it afterwards. Follow,
 * unfollow and bookmark clicks first update the view from the view-model response or the local
 * list, then write to the InstalibSDK repository and preferences in a GlobalScope coroutine, and
 * touch views again only on Dispatchers.Main. The pager adapter records each tab in tabFragments,
 * and selectedTabIndex, set by the page listener, picks which entry the download and
 * back-navigation helpers act on. The nav_menu icon is the only visible sign of whether the
 * current tab is in selection mode, so each path that changes that mode also resets the icon.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.App as App2
import com.zendeto.profileanalyzer.adsmanager.SmartAdBanner
import com.zendeto.profileanalyzer.idlists.LongIdList
import com.zendeto.profileanalyzer.adapters.HighlightReelAdapter
import com.zendeto.profileanalyzer.utils.ImageLoader
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.zendeto.profileanalyzer.view.activities.HighlightActivity
import com.google.android.material.tabs.TabLayout
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.database.models.EngagedUserBookmarkedModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.EngagedUserWithMetadataModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.models.FriendDetailResponseModel
import com.pritador.instalib.models.FriendshipShowResponseModel
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class UserProfileFragment : BaseFragment() {

    /**
     * Assigned once in onCreateView from the "user" argument; the public getter lets other code
     * read it, while only this class may replace it.
     */
    var userMetadata: InstaUserMetadataModel? = null
        private set
    /**
     * Holds the latest getFriendDetail emission, so the profile-photo click shows the details from
     * the most recent response, not from the first one.
     */
    private var friendDetail: FriendDetailResponseModel? = null

    // per-tab management
    private var selectedTabIndex = 0
    /**
     * Filled by the pager adapter in getItem and instantiateItem and emptied per position in
     * destroyItem; selectedTabIndex is used as the key to look up the tab that selection mode acts
     * on.
     */
    val tabFragments = SparseArray<BaseFragment>() // tab fragments by position
    /**
     * The same code must come back in onRequestPermissionsResult, or the grant is treated as a
     * denial and a toast is shown instead.
     */
    private val permissionRequestCode = 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The arguments must hold a "user" entry, because the cast just below is non-null;
        // "friendship" may be absent, and then the follow state is fetched instead.
        val view = inflater.inflate(R.layout.fragment_user_profile, container, false)

        // Keep to access user metadata universally
        userMetadata = arguments?.getSerializable("user") as InstaUserMetadataModel

        // track follow status
        val friendshipStatus = if (arguments?.getSerializable("friendship") != null) arguments?.getSerializable("friendship") as FriendshipShowResponseModel else null

        // init ads banner
        if (!App2.preferences().getBoolean("IS_USER_PREMIUM", false)) {
            // Ads load only when the IS_USER_PREMIUM preference is false, and a missing key counts
            // as false, so users with no stored flag get the banner.
            val smartAdsBannerView = view.findViewById<SmartAdBanner>(R.id.ads_bannerview)
            smartAdsBannerView.loadAd()
        }

        // render header data from fragment args
        view.findViewById<CircleImageView>(R.id.profile_photo).apply {
            ImageLoader.loadImage(this, userMetadata?.profilePictureUrl)
        }

        view.findViewById<TextView>(R.id.txt_user_name).apply {
            text = userMetadata?.userName
        }

        // fetch and render user highlight reels
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Only the horizontal layout manager is set here; the adapter arrives later, from the
        // highlights observer.
        view.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView).apply {
            this.layoutManager = layoutManager
        }

        // These observers are bound to this fragment's view, and end with it. An empty list hides
        // the strip, while a null list leaves it visible.
        viewModel.getUserHighlights(userMetadata?.userId).observe(viewLifecycleOwner, Observer { reelModels ->
            // hide highlights container if no live reel received
            if (reelModels!=null && reelModels.size==0){
                view?.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView)?.visibility = View.GONE
            }else{
                view?.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView)?.visibility = View.VISIBLE
            }
            // A new adapter replaces the old one on every emission, and a null list is passed to
            // it unchanged; tapping a reel opens HighlightActivity with that highlight and the
            // profile's user metadata.
            view?.findViewById<RecyclerView>(R.id.userHighlightItemsRecyclerView)?.adapter = HighlightReelAdapter(reelModels) { highlight ->
                val intent = Intent(context,HighlightActivity::class.java)
                intent.putExtra("highlight", highlight)
                intent.putExtra("user", userMetadata)
                startActivity(intent)
            }
        })

        // fach and render user related information
        viewModel.getFriendDetail(userMetadata?.userId).observe(viewLifecycleOwner, Observer { friendDetailResponse->
            view.findViewById<TextView>(R.id.txt_post_count).apply {
                // The three counters are rewritten on every emission of the friend-detail
                // LiveData.
                this.text = friendDetailResponse?.user?.media_count.toString()
            }

            view.findViewById<TextView>(R.id.txt_follower_count).apply {
                this.text = friendDetailResponse?.user?.follower_count.toString()
            }

            view.findViewById<TextView>(R.id.txt_following_count).apply {
                this.text = friendDetailResponse?.user?.following_count.toString()
            }

            // The listener below is attached again on every emission, so clicks before the first
            // response do nothing, and later clicks read this field at click time.
            friendDetail = friendDetailResponse

            // sets profile photo onclick listener
            view?.findViewById<ImageView>(R.id.img_profile_picture)?.setOnClickListener {
                ShowProfilePhotoDialogFragment.newInstance(friendDetail?.user).show(childFragmentManager,"ShowProfilePhotoDialogFragment")
            }

        })

        // track follow status provided from previous fragment (can be used on first render)
        friendshipStatus?.let {
            // Only an explicit false for both fields shows Follow: for example following=false
            // with outgoing_request=true, which is a pending request, shows Unfollow, and so does
            // a null value in either field.
            if(it.following==false && it.outgoing_request==false){
                view.findViewById<Button>(R.id.btn_follow)?.visibility = View.VISIBLE
            }else{
                view.findViewById<Button>(R.id.btn_unfollow)?.visibility = View.VISIBLE
            }
        } ?: run {
            // fetch follow status on first render
            viewModel.checkFriendship(userMetadata?.userId).observe(viewLifecycleOwner, FollowStatusObserver(view))
        }



        // handle follow action
        view.findViewById<Button>(R.id.btn_follow)?.setOnClickListener {
            // Each tap observes a new followUser call. Once the status is "ok", the buttons follow
            // friendship_status.following: false shows Follow, while true or null shows Unfollow.
            viewModel.followUser(userMetadata?.userId).observe(viewLifecycleOwner,Observer{response->
                if(response?.status=="ok"){
                    if(response.friendship_status?.following==false){
                        view.findViewById<Button>(R.id.btn_follow)?.visibility = View.VISIBLE
                        view.findViewById<Button>(R.id.btn_unfollow)?.visibility = View.GONE
                    }else{
                        view.findViewById<Button>(R.id.btn_follow)?.visibility = View.GONE
                        view.findViewById<Button>(R.id.btn_unfollow)?.visibility = View.VISIBLE
                    }

                    // Whenever the status is "ok", the local row is marked youFollowing = true. An
                    // existing engaged row is updated in place; otherwise a metadata row and an
                    // engagement row are built from userMetadata, with missing ids stored as 0 and
                    // the owner taken from the signed-in user.
                    GlobalScope.launch {
                        val engagedUser = InstalibSDK.repository.getEngagedUser(userMetadata?.userId)
                        if(engagedUser!=null){
                            engagedUser.youFollowing=true
                            InstalibSDK.repository.updateEngagedUser(engagedUser)
                        }else{
                            val engagedWithMetadataUser = EngagedUserWithMetadataModel(InstaUserMetadataModel(), EngagedUserModel())
                            engagedWithMetadataUser.userMetadataModel.userId = userMetadata?.userId
                            engagedWithMetadataUser.userMetadataModel.fullName = userMetadata?.fullName
                            engagedWithMetadataUser.userMetadataModel.userName = userMetadata?.userName
                            engagedWithMetadataUser.userMetadataModel.profilePictureUrl = userMetadata?.profilePictureUrl
                            engagedWithMetadataUser.userMetadataModel.isPrivate = userMetadata?.isPrivate
                            engagedWithMetadataUser.userMetadataModel.isVerified = userMetadata?.isVerified
                            engagedWithMetadataUser.engagedUserModel.userId = userMetadata?.userId ?: 0L
                            engagedWithMetadataUser.engagedUserModel.ownerUserId = CurrentUserHolder.currentUser?.userId ?: 0L
                            engagedWithMetadataUser.engagedUserModel.youFollowing = true

                            InstalibSDK.repository.insertUser(engagedWithMetadataUser.userMetadataModel)
                            InstalibSDK.repository.insertUserEngagement(engagedWithMetadataUser.engagedUserModel)
                        }

                        withContext(Dispatchers.Main) {
                            // This runs only after the database writes above. It posts a
                            // one-element LongIdList for this user on the main thread, using 0
                            // when the id is null.
                            EventBus.getDefault().post(LongIdList(arrayListOf(userMetadata?.userId ?: 0L)))
                        }
                    }
                }
            })
        }
        // handle unfollow action
        view.findViewById<Button>(R.id.btn_unfollow)?.setOnClickListener {
            // This mirrors the follow handler for the buttons and the event, but in the database
            // it only clears the flag on a row that already exists.
            viewModel.unfollowUser(userMetadata?.userId).observe(viewLifecycleOwner,Observer{response->
                if(response?.status=="ok"){
                    if(response.friendship_status?.following==false){
                        view.findViewById<Button>(R.id.btn_follow)?.visibility = View.VISIBLE
                        view.findViewById<Button>(R.id.btn_unfollow)?.visibility = View.GONE
                    }else{
                        view.findViewById<Button>(R.id.btn_follow)?.visibility = View.GONE
                        view.findViewById<Button>(R.id.btn_unfollow)?.visibility = View.VISIBLE
                    }

                    GlobalScope.launch {
                        val engagedUser = InstalibSDK.repository.getEngagedUser(userMetadata?.userId)
                        // If no row exists, nothing is updated.
                        engagedUser?.youFollowing=false
                        engagedUser?.let { InstalibSDK.repository.updateEngagedUser(it) }
                        withContext(Dispatchers.Main) {
                            EventBus.getDefault().post(LongIdList(arrayListOf(userMetadata?.userId ?: 0L)))
                        }
                    }
                }
            })
        }

        // config tabs with viewpager
        view.findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(view.findViewById(R.id.viewpager))
        // maintain offscreen fragment state
        view.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3
        // set adapter to viewpager
        view.findViewById<ViewPager>(R.id.viewpager).adapter = object : FragmentPagerAdapter(childFragmentManager, -2){
            // Three pages match the three getItem branches, and getItem and getPageTitle both send
            // any position of 2 or more to the IGTV branch.
            override fun getCount(): Int = 3

            // The pager calls this only when it has no fragment for the position, so a restored
            // tab skips it; instantiateItem below covers that case.
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> {
                        val fragment = TimelineFragment.newInstance(userMetadata)
                        // Each tab registers itself here so the selection-mode helpers below can
                        // reach it by index (a tab restored without getItem registers in
                        // instantiateItem).
                        tabFragments.append(position, fragment)
                        return fragment
                    }
                    1 -> {
                        val fragment = StoryFragment.newInstance(userMetadata)
                        tabFragments.append(position, fragment)
                        return fragment
                    }
                    else -> {
                        val fragment = IgtvFragment.newInstance(userMetadata)
                        tabFragments.append(position, fragment)
                        return fragment
                    }
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> {
                        getString(R.string.label_timeline)
                    }
                    1 -> {
                        getString(R.string.label_story)
                    }
                    else -> {
                        getString(R.string.label_igtv)
                    }
                }
            }

            // This runs for every page, restored or new, and put overwrites the entry getItem
            // made. The cast requires every page to be a BaseFragment.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { tabFragments.put(position, it as BaseFragment) }

            // This keeps tabFragments limited to fragments the pager still holds. A later
            // instantiateItem for the same position registers the instance again.
            override fun destroyItem(container: ViewGroup, position: Int, fragment: Any) {
                super.destroyItem(container, position, fragment)
                tabFragments.remove(position)
            }
        }


        // implement tab selection listener to activate download feature
        view.findViewById<ViewPager>(R.id.viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // nothing here
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // nothing here
                }

                // Each tab keeps its own selection mode, so switching tabs updates the nav icon to
                // the mode of the tab that is now selected: close while it is selecting, back
                // arrow otherwise.
                override fun onPageSelected(position: Int) {
                    // set current tab index
                    selectedTabIndex = position

                    // Check if the newly selected tab is in selection mode
                    if (tabFragments[position].isSelectionMode()) {
                        view.findViewById<ImageView>(R.id.nav_menu)
                            .setImageResource(R.drawable.ic_close_black_24dp)
                    } else {
                        view.findViewById<ImageView>(R.id.nav_menu)
                            .setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }
                }

            })

        // The stored "BookmarkedUsers" Long array, which defaults to empty, is copied into one
        // mutable list. BookmarkClickListener then owns that list, adds or removes ids in it and
        // writes the whole list back.
        val bookmarkedUsers = App2.preferences()
            .getObject("BookmarkedUsers", Array<Long>::class.java, arrayOf<Long>())?.toMutableList()

        // If bookmark is marked on user then show it
        if (bookmarkedUsers != null && bookmarkedUsers.contains(userMetadata?.userId)) {
            view.findViewById<ImageView>(R.id.img_bookmark)
                .setImageResource(R.drawable.ic_bookmark)
        }

        // The bookmark icon is filled here only when the id is already listed; otherwise it keeps
        // the icon from the layout until the first click.
        view.findViewById<ImageView>(R.id.img_bookmark).setOnClickListener(BookmarkClickListener(bookmarkedUsers, view))

        // The same button either ends selection on the current tab, which also resets the icon, or
        // passes back navigation to the activity.
        view.findViewById<ImageView>(R.id.nav_menu).setOnClickListener {
            if (isCurrentTabSelecting()) {
                handleBackNavigation()
            } else {
                activity?.onBackPressed()
            }
        }

        // Selection for download starts only after the storage permission step in
        // prepareForDownload, which may continue in onRequestPermissionsResult.
        view.findViewById<ImageView>(R.id.nav_file_download).setOnClickListener {
            prepareForDownload()
        }

        view.findViewById<ImageView>(R.id.img_instagram).setOnClickListener {
            openInstagramProfile(userMetadata?.userName)
        }

        return view
    }

    // Override onRequestPermissionsResult to handle the result of the permission request.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // If the requestCode matches, the grantResults array is not empty and the first element is PERMISSION_GRANTED,
        // the permission was granted by the user.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Start selection on the current tab and update toolbar navigation.
            startCurrentTabSelection()
            // The close icon tells nav_menu clicks to leave selection mode instead of going back.
            view?.findViewById<ImageView>(R.id.nav_menu)
                ?.setImageResource(R.drawable.ic_close_black_24dp)
        } else {
            // Otherwise show a long toast message informing the user.
            Toast.makeText(
                context,
                getString(R.string.permission_denied_warning),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /*
  Requested to prepare current fragment for download feature to get
  user to start selecting files to get downloaded
   */
    private fun prepareForDownload() {
        // For API 29 and above, permission check is skipped
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            startCurrentTabSelection()
            view?.findViewById<ImageView>(R.id.nav_menu)
                ?.setImageResource(R.drawable.ic_close_black_24dp)
        }
        // For Android versions between Marshmallow and API 28
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The answer arrives asynchronously in onRequestPermissionsResult, which starts
                // selection there on a grant; nothing else happens on this path.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            } else {
                startCurrentTabSelection()
                view?.findViewById<ImageView>(R.id.nav_menu)
                    ?.setImageResource(R.drawable.ic_close_black_24dp)
            }
        }
        // For versions below Android 6.0
        else {
            startCurrentTabSelection()
            view?.findViewById<ImageView>(R.id.nav_menu)
                ?.setImageResource(R.drawable.ic_close_black_24dp)
        }
    }

    /**
     * Declared inner so it can read userMetadata. Each click toggles the bookmark, based on
     * whether the shared list contains the user's id: for example, with list [42] and userId 42
     * the else branch deletes the bookmark.
     */
    private inner class BookmarkClickListener(private val list: MutableList<Long>?, private val root: View) : View.OnClickListener {
        override fun onClick(v: View?) {
           // A null list always takes the removal branch, which then deletes only the repository
           // row and leaves preferences alone.
           if(list!=null && !list.contains(userMetadata?.userId)){
               // The bookmark belongs to the signed-in account.
               val CurrentInstaId =  CurrentUserHolder.currentUser?.userId
               val bookMarkedUser = EngagedUserBookmarkedModel()
               bookMarkedUser.userId = userMetadata?.userId
               bookMarkedUser.ownerUserId = CurrentInstaId

               GlobalScope.launch {
                   // userMetadata must be non-null here because of the !!; the user row is
                   // inserted before the bookmark row that points to it through userId.
                   InstalibSDK.repository.insertUser(userMetadata!!)
                   InstalibSDK.repository.insertBookmarkedUser(bookMarkedUser)
                   // The id is added to the list only after both inserts, and a null id is stored
                   // as 0, before the full list is saved to preferences.
                   list.add(bookMarkedUser.userId ?: 0L)
                   App2.preferences().storeObject("BookmarkedUsers",list)

                   withContext(Dispatchers.Main) {
                       root.findViewById<ImageView>(R.id.img_bookmark).setImageResource(R.drawable.ic_bookmark)
                   }
               }

           }
            else{
                GlobalScope.launch {
                    // Removal runs in the order repository delete, list remove, and then
                    // preference save, and the outline icon is restored on the main thread.
                    InstalibSDK.repository.deleteBookmark(userMetadata?.userId)
                    list?.remove(userMetadata?.userId)
                    list?.let { App2.preferences().storeObject("BookmarkedUsers", it) }
                    withContext(Dispatchers.Main) {
                        root.findViewById<ImageView>(R.id.img_bookmark).setImageResource(R.drawable.ic_bookmark_border)
                    }
                }
            }
        }
    }

    /**
     * This class is not inner, so it holds only the root view. following == false shows Follow,
     * while true, null or a null response shows Unfollow; the other button is never hidden here.
     */
    private class FollowStatusObserver constructor(private val root: View) : Observer<FriendshipShowResponseModel?> {
        override fun onChanged(response: FriendshipShowResponseModel?) {
            if (response?.following == false) {
                root.findViewById<Button>(R.id.btn_follow)?.visibility = View.VISIBLE
            } else {
                root.findViewById<Button>(R.id.btn_unfollow)?.visibility = View.VISIBLE
            }
        }
    }

    // used for the back action of the toolbar navigation
    private fun handleBackNavigation() {

        // Reset toolbar navigation icon
        view?.findViewById<ImageView>(R.id.nav_menu)
            ?.setImageResource(R.drawable.ic_arrow_back_black_24dp)

        // Exit selection mode on the tab at the current selected index
        tabFragments[selectedTabIndex].exitSelectionMode()
    }

    // gets current tab activeness
    private fun isCurrentTabSelecting(): Boolean {
        // This reads the fragment for selectedTabIndex, registered when the pager instantiated it.
        return tabFragments[selectedTabIndex].isSelectionMode()
    }

    // puts the current tab into selection mode
    private fun startCurrentTabSelection() {
        // This puts the current tab into selection mode.
        tabFragments[selectedTabIndex].enterSelectionMode()
    }

    // enable back navigation
    fun showBackArrow(){
        // This changes the icon only and leaves the current tab's selection mode as it is, unlike
        // handleBackNavigation, which also exits selection.
        view?.findViewById<ImageView>(R.id.nav_menu)
            ?.setImageResource(R.drawable.ic_arrow_back_black_24dp)
    }

    /**
     * Nothing is cleared for this fragment when the base class asks it to clear its view cache.
     */
    override fun clearViewCache() {
        // nothing here
    }

}
