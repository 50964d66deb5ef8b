package com.zendeto.profileanalyzer.view.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import com.pritador.instalib.database.models.AppUserModel
import com.pritador.instalib.models.UserResponseModel
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher: hosts the screens of the navigation graph. At the start the stored session cookie signs in
 * again (without one the login screen shows); after a sign-in or an account switch the screens start afresh.
 */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null && !intent.getBooleanExtra(SIGNED_IN, false)) {
            val cookie = App.preferences().getString(COOKIE, null)
            if (cookie.isNullOrEmpty()) showLogin() else signIn(cookie)
        }
    }

    private fun showLogin() {
        val nav = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        if (nav.currentDestination?.id != R.id.loginFragment) nav.navigate(R.id.loginFragment)
    }

    /** Signs in with the session cookie: Instagram's answer names the account, which becomes the current one. */
    fun signIn(cookie: String) {
        val answers = viewModel.loginWithCookie(cookie)
        var earlier = true
        answers.observeForever(object : Observer<UserResponseModel?> {
            override fun onChanged(answer: UserResponseModel?) {
                if (earlier) return // the answer to an earlier sign-in, delivered at once
                answers.removeObserver(this)
                if (answer?.user != null) return inBackground { CurrentUserHolder.currentUser = instagramService().getDefaultAppUser() }
                Toast.makeText(this@MainActivity, R.string.login_failed, Toast.LENGTH_LONG).show()
                showLogin()
            }
        })
        earlier = false
    }

    /** Makes the account (after a log out: the first one left) the default and current one; its cookie signs in at the next start. */
    fun switchAccount(user: AppUserModel?, logOut: Boolean = false) {
        val viewModel = viewModel
        inBackground {
            val repository = instagramService()
            if (logOut) repository.deleteByUserId(CurrentUserHolder.currentUser?.userId)
            val next = if (logOut) repository.getAllUsers().firstOrNull() else user
            repository.updateAllDefaultToFalse()
            next?.let { it.isDefault = true; viewModel.updateAppUser(it) }
            repository.initSdk()
            CurrentUserHolder.currentUser = next
            App.preferences().storeString(COOKIE, next?.cookie ?: "")
        }
    }

    /** Runs the work off the main thread, then starts the screens afresh for the current account. */
    private fun inBackground(work: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            work()
            withContext(Dispatchers.Main) {
                startActivity(Intent(this@MainActivity, MainActivity::class.java).putExtra(SIGNED_IN, CurrentUserHolder.currentUser != null))
                finish()
            }
        }
    }

    companion object {
        const val COOKIE = "instaCookie"
        const val SIGNED_IN = "signedIn"
    }
}
