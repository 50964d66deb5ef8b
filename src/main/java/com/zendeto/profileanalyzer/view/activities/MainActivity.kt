package com.zendeto.profileanalyzer.view.activities

import android.Manifest
import android.content.Intent
import android.os.Build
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
        // Runs only on a fresh start. A recreated activity, or the restart that inBackground makes
        // after a sign-in, skips the cookie sign-in, so it never signs in twice.
        if (savedInstanceState == null && !intent.getBooleanExtra(SIGNED_IN, false)) {
            val cookie = App.preferences().getString(COOKIE, null)
            // An empty cookie means no session: switchAccount stores "" once no account is left.
            if (cookie.isNullOrEmpty()) showLogin() else signIn(cookie)
            // the refresh workers' notifications need it from Android 13 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
    }

    private fun showLogin() {
        val nav = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        if (nav.currentDestination?.id != R.id.loginFragment) nav.navigate(R.id.loginFragment)
    }

    /** Signs in with the session cookie: Instagram's answer names the account, which becomes the current one. */
    fun signIn(cookie: String) {
        // Each call adds its own one-shot observer. It is removed after the first answer that
        // counts.
        val answers = viewModel.loginWithCookie(cookie)
        var earlier = true
        answers.observeForever(object : Observer<UserResponseModel?> {
            override fun onChanged(answer: UserResponseModel?) {
                // observeForever hands over a value the LiveData already holds before it returns.
                // That value is skipped.
                if (earlier) return // the answer to an earlier sign-in, delivered at once
                answers.removeObserver(this)
                // On success, the repository's default account becomes the current one, and the
                // screens restart through inBackground.
                if (answer?.user != null) return inBackground { CurrentUserHolder.currentUser = instagramService().getDefaultAppUser() }
                // rejected: the session and the stored cookie are the current account's again
                App.preferences().storeString(COOKIE, CurrentUserHolder.currentUser?.cookie ?: "")
                GlobalScope.launch(Dispatchers.IO) { instagramService().initSdk() }
                Toast.makeText(this@MainActivity, R.string.login_failed, Toast.LENGTH_LONG).show()
                showLogin()
            }
        })
        // Set only after observeForever returns, so only later answers are handled.
        earlier = false
    }

    /** Makes the account (after a log out: the first one left) the default and current one; its cookie signs in at the next start. */
    fun switchAccount(user: AppUserModel?, logOut: Boolean = false) {
        // Read here on the main thread; the block below runs on an IO thread.
        val viewModel = viewModel
        inBackground {
            val repository = instagramService()
            // Deleted before the next account is picked, so firstOrNull never returns the account
            // just logged out.
            if (logOut) repository.deleteByUserId(CurrentUserHolder.currentUser?.userId)
            val next = if (logOut) repository.getAllUsers().firstOrNull() else user
            // Clears every default first, so at most one account is the default. None is when next
            // is null.
            repository.updateAllDefaultToFalse()
            next?.let { it.isDefault = true; viewModel.updateAppUser(it) }
            // Runs after the new default is stored.
            repository.initSdk()
            CurrentUserHolder.currentUser = next
            // "" when no account is left, so the next start falls back to the login screen.
            App.preferences().storeString(COOKIE, next?.cookie ?: "")
        }
    }

    /** Runs the work off the main thread, schedules the refresh for the current account, then starts the screens afresh for it. */
    private fun inBackground(work: () -> Unit) {
        // GlobalScope, since this activity finishes inside the block and its own scopes would end
        // with it.
        GlobalScope.launch(Dispatchers.IO) {
            work()
            // After the work, so the workers are scheduled for the account it made current.
            App.INSTANCE.scheduleRefreshWorkers()
            withContext(Dispatchers.Main) {
                // SIGNED_IN is false when no account is left, so the new instance reads the stored
                // cookie, finds "" and shows the login screen.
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
