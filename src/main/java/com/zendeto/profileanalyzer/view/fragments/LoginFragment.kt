/*
 * Shows the tips pager. The login button passes the typed cookie to MainActivity.signIn, which
 * restarts the activity on success, or shows a toast and comes back here on failure.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.adapters.LoginTipsPagerAdapter
import com.zendeto.profileanalyzer.view.activities.MainActivity

/** Signs an account in with its Instagram session cookie, below a pager of tips. */
class LoginFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onFragmentReady() {
        val root = requireView()
        root.findViewById<ViewPager>(R.id.pager_tips).adapter = LoginTipsPagerAdapter(context)
        root.findViewById<View>(R.id.btn_login).setOnClickListener {
            val cookie = root.findViewById<EditText>(R.id.edt_cookie).text.toString().trim()
            // Trimmed so pasted spaces or line breaks stay out of the cookie. An empty field does
            // nothing.
            if (cookie.isNotEmpty()) (requireActivity() as MainActivity).signIn(cookie)
        }
    }
}
