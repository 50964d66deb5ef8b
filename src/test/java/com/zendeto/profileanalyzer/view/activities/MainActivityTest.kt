/*
 * Drives MainActivity through sign-in, account switching, log-out and a refused cookie, against a
 * StandIn server that each test instance starts from account() and stops afterwards. launch builds
 * the activity with the SIGNED_IN extra. screen waits for the NavHostFragment's primary fragment
 * to have a view, and tap waits for a RecyclerView row to be bound before clicking it. The tests
 * read state back from CurrentUserHolder, the COOKIE preference, the SDK repository and the
 * WorkManager queue. They follow the activity restarting itself through isFinishing and the next
 * started intent.
 */
package com.zendeto.profileanalyzer.view.activities

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.pritador.instalib.COOKIE
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.StandIn
import com.pritador.instalib.account
import com.pritador.instalib.await
import com.pritador.instalib.database.models.AppUserModel
import com.pritador.instalib.io
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the launcher as the app starts it (signed in: the screens start afresh for the current account). */
fun launch(signedIn: Boolean = true): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(MainActivity.SIGNED_IN, signedIn)).setup().get()

/**
 * Throws ClassCastException if nav_host holds some other fragment.
 */
val MainActivity.navHost get() = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment

/** The screen shown now, once its view is there. */
fun MainActivity.screen(): Fragment {
    // The primary fragment can exist before its view is created, so waiting for the view keeps
    // requireView from throwing.
    waitFor { navHost.childFragmentManager.primaryNavigationFragment?.view != null }
    return navHost.childFragmentManager.primaryNavigationFragment!!
}

/** Taps the row of the list at the position. */
fun RecyclerView.tap(position: Int) {
    // Rows are bound only after layout on the main looper; until then the lookup returns null.
    waitFor { findViewHolderForAdapterPosition(position) != null }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val standIn = StandIn(account()).start()

    @After
    fun stop() = standIn.stop()

    private fun enqueued() = WorkManager.getInstance(App.INSTANCE).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()

    @Test
    fun loginSignsInAndTheStoredCookieSignsInAgainAtTheNextStart() {
        val activity = launch(signedIn = false)
        assertEquals(R.id.loginFragment, activity.navHost.navController.currentDestination?.id)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Nothing is enqueued before an account is signed in.
        assertEquals(0, enqueued().size)
        val login = activity.screen().requireView()
        assertEquals(3, login.findViewById<ViewPager>(R.id.pager_tips).adapter!!.count)
        login.findViewById<EditText>(R.id.edt_cookie).setText(COOKIE)
        login.findViewById<View>(R.id.btn_login).performClick()
        waitFor { activity.isFinishing }
        assertEquals(1L, CurrentUserHolder.currentUser?.userId)
        assertEquals(COOKIE, App.preferences().getString(MainActivity.COOKIE, null))
        assertTrue(shadowOf(activity).nextStartedActivity.getBooleanExtra(MainActivity.SIGNED_IN, false))
        // the refresh is scheduled for the account signed in
        assertEquals(5, enqueued().size)

        // the next start, with the account gone from the SDK's store: the stored cookie signs it in again
        io { InstalibSDK.repository.deleteByUserId(1) }
        // Cleared so that the next start can find the user only through the stored cookie.
        CurrentUserHolder.currentUser = null
        val next = launch(signedIn = false)
        waitFor { next.isFinishing }
        assertEquals("me", CurrentUserHolder.currentUser?.userName)
        assertEquals(1L, io { InstalibSDK.repository.getDefaultAppUser() }?.userId)
    }

    @Test
    fun accountsSwitchAndLogOut() {
        val repository = InstalibSDK.repository
        repository.refreshCookie(COOKIE)
        repository.getCurrentUser().await()
        io { repository.insertAppUser(AppUserModel().apply { userId = 2; userName = "alice"; cookie = "sessionid=s2" }) }
        CurrentUserHolder.currentUser = io { repository.getDefaultAppUser() }
        // Each call launches a fresh activity and clicks the username header to open the accounts
        // list.
        fun accounts(): Pair<MainActivity, RecyclerView> {
            val activity = launch()
            val dashboard = activity.screen().requireView()
            dashboard.findViewById<View>(R.id.txt_username).performClick()
            val list = dashboard.findViewById<RecyclerView>(R.id.list_accounts)
            waitFor { list.adapter != null }
            return activity to list
        }

        // accounts, "add account", "log out": choose alice
        var (activity, list) = accounts()
        // Two accounts (me and alice), plus "add account" and "log out": four rows, with alice at
        // position 1.
        assertEquals(4, list.adapter!!.itemCount)
        list.tap(1)
        waitFor { activity.isFinishing }
        assertEquals(2L, CurrentUserHolder.currentUser?.userId)
        assertEquals(2L, io { repository.getDefaultAppUser() }?.userId)
        // Switching stores the chosen account's cookie as the current one.
        assertEquals("sessionid=s2", App.preferences().getString(MainActivity.COOKIE, null))
        // the header names her, not the last sign-in's answer (me)
        assertEquals("alice", launch().screen().requireView().findViewById<TextView>(R.id.txt_username).text.toString())

        // log out of alice: me is the current account again
        accounts().let { activity = it.first; it.second.tap(3) }
        waitFor { activity.isFinishing }
        // With four rows, "log out" is at position 3; afterwards only user 1 is left.
        assertEquals(listOf(1L), io { repository.getAllUsers() }.map { it.userId })
        assertEquals(1L, CurrentUserHolder.currentUser?.userId)
        assertEquals(COOKIE, App.preferences().getString(MainActivity.COOKIE, null))

        // log out of the last account: the next start shows the login screen
        accounts().let { activity = it.first; it.second.tap(2) }
        // With one account there are three rows, so "log out" is at position 2.
        waitFor { activity.isFinishing }
        assertEquals(null, CurrentUserHolder.currentUser)
        val next = shadowOf(activity).nextStartedActivity
        // The default is true, so only an extra stored as false passes.
        assertFalse(next.getBooleanExtra(MainActivity.SIGNED_IN, true))
        assertEquals(R.id.loginFragment, launch(signedIn = false).navHost.navController.currentDestination?.id)
    }

    @Test
    fun aRejectedCookieLeavesTheSignedInAccountAsItWas() {
        val repository = InstalibSDK.repository
        repository.refreshCookie(COOKIE)
        repository.getCurrentUser().await()
        CurrentUserHolder.currentUser = io { repository.getDefaultAppUser() }
        App.preferences().storeString(MainActivity.COOKIE, COOKIE)
        // "add account", with a cookie that Instagram refuses
        val activity = launch()
        // Navigating to the login screen from a signed-in start is the "add account" path.
        activity.navHost.navController.navigate(R.id.loginFragment)
        val login = activity.screen().requireView()
        login.findViewById<EditText>(R.id.edt_cookie).setText("sessionid=refused")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The toast text is the only sign the screen gives that the login failed.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.login_failed) }
        assertEquals(R.id.loginFragment, activity.navHost.navController.currentDestination?.id)
        assertEquals(COOKIE, App.preferences().getString(MainActivity.COOKIE, null))
        // the SDK's session is the signed-in account's again
        waitFor { runCatching { io { repository.getFriendDetailSync(2) } }.isSuccess }
    }
}
