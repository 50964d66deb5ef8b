// Stand-in for Play Billing 3 (com.android.billingclient:billing-ktx 3.0.x; only 4.0.0 is served, without
// Purchase.getSku()): only the members the app calls. There is no Play Store behind it: it connects at once,
// offers no products and answers "not purchased"; only a test's own call (BillingClient.testPurchases) gives it
// a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

/** purchaseState 1 is PURCHASED. */
class Purchase(val sku: String, val purchaseToken: String, val purchaseState: Int = 1) {
    var isAcknowledged = false
        internal set

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)
}

class SkuDetails

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

class SkuDetailsParams {
    class Builder {
        fun setSkusList(skusList: List<String>) = this
        fun setType(type: String) = this
        fun build() = SkuDetailsParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams {
    class Builder {
        fun setSkuDetails(skuDetails: SkuDetails?) = this
        fun build() = BillingFlowParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String?) {
    class Builder {
        private var purchaseToken: String? = null
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor() {
    var isReady = false
        private set

    /**
     * Calls the listener at once, before returning; Play Billing reports setup later, from its
     * service.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(0))
    }

    /** No purchase flow without a Play Store: BILLING_UNAVAILABLE. */
    fun launchBillingFlow(activity: Activity?, params: BillingFlowParams) = BillingResult(3, "stand-in: no Play Store")

    /**
     * skuType is ignored; Play Billing lists only purchases of that type.
     */
    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResult(0), testPurchases.toList())

    class Builder {
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = this
        fun build() = BillingClient()
    }

    companion object {
        /** The purchases the stand-in answers with: none unless a test adds one. */
        val testPurchases = mutableListOf<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    BillingClient.testPurchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
    return BillingResult(0)
}

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams) = SkuDetailsResult(BillingResult(0), emptyList())
