package com.zendeto.profileanalyzer.view.activities

import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.view.fragments.DownloadedFileListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherShowsTheStartDestination() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        assertEquals(R.id.downloadedFileListFragment, host.navController.currentDestination?.id)
        val screen = host.childFragmentManager.primaryNavigationFragment as DownloadedFileListFragment
        // no downloads yet: the list loads from the database and shows its empty state
        val empty = screen.requireView().findViewById<View>(R.id.lyt_empty)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (empty.visibility == View.VISIBLE) break
            Thread.sleep(10)
        }
        assertTrue(empty.isShown)
    }
}
