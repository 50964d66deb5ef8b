/*
 * Wraps the Play Billing client in a single shared instance that connects, loads subscription
 * details, reads owned subscriptions, records premium status and acknowledges purchases.
 * startConnection checks Play services and builds the client. When setup succeeds, a coroutine
 * loads the product details and then the existing subscriptions. Both those results and live
 * purchase updates pass through handlePurchase, which filters them, stores IS_USER_PREMIUM,
 * notifies the two callbacks and acknowledges purchases. startConnection must run before
 * launchBillingFlow, because the client is a lateinit field that only initializeBillingClient
 * assigns.
 */
package com.zendeto.profileanalyzer.utils

import android.app.Activity
import android.app.Application
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as both the purchase-update listener and the connection-state listener of the client it
 * builds, so every billing callback arrives here.
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {
    private lateinit var playStoreBillingClient: BillingClient
    /**
     * Filled only by a successful details query and left unchanged on failure, so it stays null
     * until the first one succeeds.
     */
    var skuDetailsList: List<SkuDetails>? = null
        private set
    /**
     * Read once from resources in init; purchases whose sku is not in this list are ignored.
     */
    private val productIds: List<String>
    /**
     * Set only after queryPurchasesAsync has passed its results through handlePurchase.
     */
    private var purchasesQueried = false
    /**
     * Holds the sku of the first kept purchase; once set, a connect request on a ready client
     * reports 0 instead of 8.
     */
    private var purchaseToken: String? = null
    /**
     * One-shot callback for a purchase flow, cleared after each outcome that reaches it.
     */
    private var purchaseListener: ((Int, Purchase?) -> Unit)? = null
    /**
     * Stays set until replaced, so it hears every later connection or purchase-state report.
     */
    private var connectionListener: ((Int) -> Unit)? = null
    fun isUserPremium(): Boolean {
        return purchasesQueried
    }

    // Returns true when a new connection attempt was started
    private fun connectToPlayBillingService(): Boolean {
        Log.d("BillingRepository", "connectToPlayBillingService")
        // A ready client is not reconnected; instead the current state is replayed to the
        // connection listener at once.
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        } else {
            if (purchaseToken != null) {
                connectionListener?.invoke(0)
            } else {
                connectionListener?.invoke(8)
            }

        }
        return false
    }

    private fun initializeBillingClient() {
        val builder: BillingClient.Builder = BillingClient.newBuilder(application.applicationContext)
        // Pending purchases must be enabled before build; routing purchase updates to this object
        // makes onPurchasesUpdated the entry point for flow results.
        builder.enablePendingPurchases()
        builder.setListener(this)
        playStoreBillingClient = builder.build()
        connectToPlayBillingService()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        Log.i("BillingRepository", "responseCode:" + billingResult.responseCode)
        // Only code 0 with a non-null list reaches handlePurchase; every other branch drops the
        // purchase callback without calling it.
        when (billingResult.responseCode) {
            -1 -> {
                purchaseListener = null
                // Code -1 clears the callback, then reconnects or replays the current state.
                connectToPlayBillingService()
            }
            1 -> {
                purchaseListener = null
                Toast.makeText(
                    application,
                    application.getString(R.string.purchase_error),
                    Toast.LENGTH_LONG
                ).show()
            }
            0 -> if (list != null) {
                // Copying into a set drops repeated entries before the work moves to a coroutine.
                val set = list.toHashSet()
                GlobalScope.launch {
                    handlePurchase(set)
                }
            }
            7 -> {
                purchaseListener = null
                Log.d("BillingRepository", billingResult.debugMessage)
                GlobalScope.launch {
                    // After code 7, the stored subscriptions are re-read, so premium state is
                    // rebuilt from the query instead of from this callback.
                    queryPurchasesAsync()
                }
            }
            else -> {
                purchaseListener = null
                Log.i("BillingRepository", billingResult.debugMessage)
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            -1 -> Log.d("BillingRepository", billingResult.debugMessage)
            0 -> {
                Log.d("BillingRepository", "onBillingSetupFinished successfully")
                GlobalScope.launch {
                    // Details are loaded before purchases inside one coroutine, so skuDetailsList
                    // is set before handlePurchase notifies the listeners.
                    querySkuDetailsAsync(
                        "subs",
                        application.resources.getStringArray(R.array.app_product_ids).toList()
                    )
                    queryPurchasesAsync()
                }

            }
            else -> {
                Log.d("BillingRepository", billingResult.debugMessage)
                // Failed setup codes go straight to the connection listener; code -1 is only
                // logged.
                connectionListener?.invoke(billingResult.responseCode)
            }
        }

    }

    override fun onBillingServiceDisconnected() {
        Log.d("BillingRepository", "onBillingServiceDisconnected")
        // Reconnects at once with no delay or retry limit.
        connectToPlayBillingService()
    }

    private suspend fun handlePurchase(set: HashSet<Purchase>) {
        // Only purchased items whose SKU is one of the app's products count
        val list: List<Purchase> = set.filter {
            return@filter it.purchaseState == 1 && productIds.contains(it.sku)
        }
        Log.d("BillingRepository", "handlePurchase called. Size: ${list.size}")
        if (list.isNotEmpty()) {
            // The preference is written on every call, so an empty result turns premium off.
            App.preferences().storeBoolean("IS_USER_PREMIUM", true)
            purchaseToken = list[0].sku
            connectionListener?.invoke(0)
            // Only the first kept purchase is passed to the purchase callback, even if several
            // qualify.
            purchaseListener?.invoke(0, list.first())
            purchaseListener = null
        } else {
            App.preferences().storeBoolean("IS_USER_PREMIUM", false)
            connectionListener?.invoke(8)
            purchaseListener?.invoke(8, null)
            purchaseListener = null
        }
        // Acknowledge all the unacknowledged purchases
        val iterator: Iterator<Purchase> = set.iterator()
        while (iterator.hasNext()) {
            val purchase = iterator.next()
            Log.d("BillingRepository", "${purchase.purchaseState}")
            // Acknowledgement runs over the whole original set, so it is not limited to the skus
            // in productIds.
            if (purchase.purchaseState == 1 && !purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                // Each acknowledgement is awaited in turn on the IO dispatcher, so handlePurchase
                // returns only after all of them finish.
                withContext(Dispatchers.IO) {
                    playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                }
            }
        }
    }

    fun launchBillingFlow(activity: Activity?, skuDetails: SkuDetails?, onPurchaseCompleted: (Int, Purchase?) -> Unit) {
        // The callback is stored before the flow starts, so the result that later reaches
        // onPurchasesUpdated can find it.
        purchaseListener = onPurchaseCompleted
        val flowParamsBuilder: BillingFlowParams.Builder = BillingFlowParams.newBuilder()
        flowParamsBuilder.setSkuDetails(skuDetails)
        val flowParams: BillingFlowParams = flowParamsBuilder.build()
        playStoreBillingClient.launchBillingFlow(activity, flowParams)
    }

    private suspend fun queryPurchasesAsync() {
        Log.d("BillingRepository", "queryPurchasesAsync called")
        val set: HashSet<Purchase> = HashSet()
        // A null purchase list leaves the set empty, and handlePurchase then reports 8 and stores
        // premium as false.
        val purchasesResult: Purchase.PurchasesResult = playStoreBillingClient.queryPurchases("subs")
        Log.d("BillingRepository", "queryPurchasesAsync INAPP results: ${purchasesResult.purchasesList?.size}")
        purchasesResult.purchasesList?.let { set.addAll(it) }
        handlePurchase(set)
        purchasesQueried = true
    }

    private suspend fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList)
        params.setType(skuType)
        val skuDetailsResult: SkuDetailsResult = withContext(Dispatchers.IO) {
            playStoreBillingClient.querySkuDetails(params.build())
        }

        Log.i("BillingRepository", "sku list responseCode:" + skuDetailsResult.billingResult.responseCode)
        Log.i("BillingRepository", "sku list size:" + skuDetailsResult.skuDetailsList?.size)
        if (skuDetailsResult.billingResult.responseCode == 0 && skuDetailsResult.skuDetailsList != null) {
            this.skuDetailsList = skuDetailsResult.skuDetailsList
        }
    }

    fun setPurchaseListener(listener: ((Int, Purchase?) -> Unit)?) {
        purchaseListener = listener
    }

    fun setConnectionListener(listener: ((Int) -> Unit)?) {
        connectionListener = listener
    }

    fun startConnection(onComplete: (Int) -> Unit) {
        // Billing is set up only when this check returns 0; otherwise -1 goes to any connection
        // listener set earlier.
        val resultCode: Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application)
        if (resultCode == 0) {
            connectionListener = onComplete
            Log.d("BillingRepository", "startConnection")
            initializeBillingClient()
        } else {
            connectionListener?.invoke(-1)

        }
    }

    companion object {
        @Volatile
        private var instance: BillingRepository? = null
        fun getInstance(application: Application): BillingRepository {
            // The second null check inside the lock stops two threads that both saw null from
            // building two instances; the lock uses the companion object.
            return instance ?: synchronized(this) {
                instance ?: BillingRepository(application).also { instance = it }
            }
        }
    }

    init {
        productIds =
            application.resources.getStringArray(R.array.app_product_ids).toList()
    }
}
