/*
 * Tests SettingsActivity under Robolectric, building and setting up a new activity for each test
 * and then checking the premium label, the buy button and the search-history button. Without the
 * PlayServicesAvailable shadow, the buy button is expected to stay disabled. With it, the test
 * clicks buy and passes a purchase result straight to BillingRepository.onPurchasesUpdated. It
 * then expects the active label, a disabled button and the IS_USER_PREMIUM preference set to true.
 */
package com.zendeto.profileanalyzer.view.activities

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.pritador.instalib.io
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.models.SearchHistoryEntityModel
import com.zendeto.profileanalyzer.utils.BillingRepository
import com.zendeto.profileanalyzer.utils.PlayServicesAvailable
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own activity,
     * already taken through setup().
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Compares the premium label with the resolved string resource. Tests can then wait on either
     * the active or the inactive text.
     */
    private fun shows(text: Int) = activity.findViewById<TextView>(R.id.txt_premium).text.toString() == activity.getString(text)

    @Test
    fun withoutPlayServicesBuyingStaysDisabled() {
        waitFor { shows(R.string.premium_inactive) }
        assertFalse(activity.findViewById<View>(R.id.btn_buy_premium).isEnabled)
    }

    @Test
    @Config(shadows = [PlayServicesAvailable::class])
    fun premiumIsBoughtThroughPlayBilling() {
        val buy = activity.findViewById<View>(R.id.btn_buy_premium)
        // The click happens only after the label reads inactive and the button has become enabled,
        // which is the state a user would tap from.
        waitFor { shows(R.string.premium_inactive) && buy.isEnabled }
        buy.performClick()
        // Play's answer to the purchase flow (the stand-in has no Play Store to give it)
        val product = activity.resources.getStringArray(R.array.app_product_ids)[0]
        // Response code 0 is the Play Billing OK code. The purchase names the first id in
        // app_product_ids, so the repository receives a successful purchase of one of the app's
        // products.
        BillingRepository.getInstance(App.INSTANCE).onPurchasesUpdated(BillingResult(0), mutableListOf(Purchase(product, "token")))
        waitFor { shows(R.string.premium_active) }
        assertFalse(buy.isEnabled)
        // The purchase must also be persisted. The preference is read with false as its default,
        // so a missing key fails the test.
        assertTrue(App.preferences().getBoolean("IS_USER_PREMIUM", false))

        activity.findViewById<View>(R.id.nav_menu).performClick()
        // The nav_menu click is expected to finish the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun searchHistoryIsCleared() {
        val history = App.getDatabase().searchHistoryDao()
        // A row for owner 1 is inserted through io before the click, so clearing has something to
        // remove.
        io { history.insertSearchHistory(SearchHistoryEntityModel().apply { ownerUserId = 1; text = "bob" }) }
        activity.findViewById<View>(R.id.btn_clear_search_history).performClick()
        // The toast is what signals that clearing has run. Only after it appears is the DAO read
        // again for owner 1, and it must return nothing.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.search_history_cleared) }
        assertTrue(io { history.getSearchHistory(1) }.isEmpty())
    }
}
