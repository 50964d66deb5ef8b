package com.zendeto.profileanalyzer.view.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.tonyodev.fetch2.Fetch
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.view.activities.BaseActivity
import com.zendeto.profileanalyzer.viewmodel.MainViewModel

/**
 * Base of the app's fragments (in a BaseActivity): its view model and downloader, opening profiles, the
 * view built last, the selection mode of list tabs, and a hook for a ready view and one for a cleared view.
 */
abstract class BaseFragment : Fragment() {
    private var builtView: View? = null

    /**
     * Throws when the fragment is detached or its activity isn't a BaseActivity.
     */
    val viewModel: MainViewModel
        get() = (requireActivity() as BaseActivity).viewModel

    /**
     * Null in both of those cases, rather than throwing.
     */
    fun getFetch(): Fetch? = (activity as? BaseActivity)?.getFetch()

    /** Opens the profile in Instagram's app, or in the browser without it. */
    fun openInstagramProfile(username: String?) {
        // A null username yields ".../null/".
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/$username/")).setPackage(BaseActivity.INSTAGRAM_PACKAGE)
        // Without Instagram's app the package is cleared, so any app that opens the link, such as
        // a browser, can take it.
        startActivity(if (intent.resolveActivity(requireContext().packageManager) != null) intent else intent.setPackage(null))
    }

    fun showPrivateAccount(username: String?) {
        Toast.makeText(requireContext(), getString(R.string.private_account_message, username), Toast.LENGTH_LONG).show()
    }

    /** The view this fragment built last; it is kept after the view is destroyed, to be shown again. */
    fun cachedView(): View? = builtView

    open fun isSelectionMode(): Boolean = false

    open fun enterSelectionMode() {}

    open fun exitSelectionMode() {}

    /** Called once the fragment's view is created. */
    open fun onFragmentReady() {}

    /** Called when the fragment's view is destroyed. */
    open fun clearViewCache() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Never cleared here, so it outlives onDestroyView.
        builtView = view
        // After builtView is set, so the hook can already read cachedView.
        onFragmentReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After super, so the view is already gone when subclasses clear their state.
        clearViewCache()
    }
}
