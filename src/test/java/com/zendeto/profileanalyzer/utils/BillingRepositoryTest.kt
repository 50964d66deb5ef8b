/*
 * Runs BillingRepository's connection twice under Robolectric, with Play services reported
 * available by the PlayServicesAvailable shadow. Each startConnection callback puts its answer
 * into a blocking queue, which the test polls for up to ten seconds. With no purchase the answer
 * is 8 and IS_USER_PREMIUM stays false. After a purchase of the first app_product_ids entry is
 * added to BillingClient.testPurchases, the answer is 0 and the flag becomes true.
 */
package com.zendeto.profileanalyzer.utils

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Robolectric has no Play services: this makes them answer "available". */
@Implements(GoogleApiAvailability::class)
class PlayServicesAvailable {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesAvailable::class])
class BillingRepositoryTest {
    @Test
    fun unpaidUntilATestSetsAPurchaseThenPremium() {
        val billing = BillingRepository.getInstance(App.INSTANCE)
        // A blocking queue lets the test wait for a callback on any thread. If no answer comes,
        // poll returns null and assertEquals fails.
        val answers = LinkedBlockingQueue<Int>()
        billing.startConnection { answers.put(it) }
        assertEquals(8, answers.poll(10, TimeUnit.SECONDS))
        assertFalse(App.preferences().getBoolean("IS_USER_PREMIUM", true))

        BillingClient.testPurchases += Purchase(App.INSTANCE.resources.getStringArray(R.array.app_product_ids)[0], "token")
        try {
            billing.startConnection { answers.put(it) }
            assertEquals(0, answers.poll(10, TimeUnit.SECONDS))
            assertTrue(App.preferences().getBoolean("IS_USER_PREMIUM", false))
        } finally {
            // testPurchases is shared static state, so it is emptied even when an assertion fails.
            BillingClient.testPurchases.clear()
        }
    }
}
