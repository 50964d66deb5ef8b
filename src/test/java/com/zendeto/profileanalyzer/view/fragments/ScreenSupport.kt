package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.pritador.instalib.COOKIE
import com.pritador.instalib.InstalibSDK
import com.pritador.instalib.StandIn
import com.pritador.instalib.await
import com.pritador.instalib.io
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder
import com.zendeto.profileanalyzer.view.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the stand-in with the account and signs its owner in, as the login screen does. */
fun signInTo(account: Map<String, Any?>): StandIn {
    val standIn = StandIn(account).start()
    InstalibSDK.repository.refreshCookie(COOKIE)
    // The current user is fetched first so getDefaultAppUser has a row to return.
    InstalibSDK.repository.getCurrentUser().await()
    CurrentUserHolder.currentUser = io { InstalibSDK.repository.getDefaultAppUser() }
    return standIn
}

/** Runs the main looper (frames included) until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    // Each round advances the looper clock by 20 ms. 300 rounds allow 6 s of scheduled time and at
    // least 3 s of real time before failing.
    for (i in 0 until 300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        // Real time lets background threads post their results to the main looper.
        Thread.sleep(10)
    }
    throw AssertionError("the screen did not get there")
}

/** What went uncaught on any thread (on a device: the app's crash) while the block ran, and a moment after. */
fun uncaught(block: () -> Unit): List<Throwable> {
    val seen = ArrayList<Throwable>()
    val before = Thread.getDefaultUncaughtExceptionHandler()
    // The default handler is process-wide. It is restored in finally so that later tests keep
    // their own handling even when the block throws.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
    try {
        block()
        // Work started by the block can fail after it returns. These 200 ms are counted too.
        Thread.sleep(200)
    } finally {
        Thread.setDefaultUncaughtExceptionHandler(before)
    }
    return seen
}

/** The launcher, navigated to the destination with the arguments. */
fun showScreen(destination: Int, args: Bundle): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    navHost(activity).navController.navigate(destination, args)
    // One looper pass carries out the navigation before the caller looks up the shown fragment.
    waitFor { true }
    return activity
}

fun navHost(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment

@Suppress("UNCHECKED_CAST")
fun <F> shown(activity: MainActivity) = navHost(activity).childFragmentManager.primaryNavigationFragment as F

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView
