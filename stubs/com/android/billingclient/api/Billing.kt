// Stand-in for Play Billing 1.x, answering unpaid on the main thread: a purchase ends USER_CANCELED
// unless a test's own call approved its sku; only tests fill the catalogue. Each builds itself.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class Purchase(val sku: String, val purchaseToken: String)

class SkuDetails(val sku: String, val title: String, val description: String, val price: String)

class BillingFlowParams private constructor() {
    var sku = ""
    fun setSku(sku: String) = apply { this.sku = sku }
    /**
     * The type is ignored here, unlike the real builder, which passes it to the store with the
     * sku.
     */
    fun setType(skuType: String) = this
    fun build() = this

    companion object { fun newBuilder() = BillingFlowParams() }
}

class SkuDetailsParams private constructor() {
    var skusList = listOf<String>()
    fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }
    fun setType(skuType: String) = this
    fun build() = this

    companion object { fun newBuilder() = SkuDetailsParams() }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
}

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?)
}

class BillingClient private constructor() {
    object SkuType { const val INAPP = "inapp" }

    object BillingResponse { const val OK = 0; const val USER_CANCELED = 1; const val ITEM_NOT_OWNED = 8 }

    private lateinit var purchasesListener: PurchasesUpdatedListener
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setListener(listener: PurchasesUpdatedListener) = apply { purchasesListener = listener }
    fun build() = this

    /**
     * Always reports OK on the next main-loop turn, while the real client reports the service's
     * actual setup result, which can fail.
     */
    fun startConnection(listener: BillingClientStateListener) = mainHandler.post { listener.onBillingSetupFinished(BillingResponse.OK) }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = mainHandler.post {
        if (params.sku !in approvedSkus) return@post purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
        val purchase = Purchase(params.sku, UUID.randomUUID().toString())
        ownedTokens += purchase.purchaseToken
        purchasesListener.onPurchasesUpdated(BillingResponse.OK, mutableListOf(purchase))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = mainHandler.post {
        listener.onSkuDetailsResponse(BillingResponse.OK, catalogue.filter { it.sku in params.skusList }.toMutableList())
    }

    fun consumeAsync(purchaseToken: String, listener: (responseCode: Int, purchaseToken: String) -> Unit) = mainHandler.post {
        listener(if (ownedTokens.remove(purchaseToken)) BillingResponse.OK else BillingResponse.ITEM_NOT_OWNED, purchaseToken)
    }

    companion object {
        val approvedSkus = mutableSetOf<String>()
        val catalogue = mutableListOf<SkuDetails>()
        private val ownedTokens = mutableSetOf<String>()

        fun newBuilder(context: Context) = BillingClient()
    }
}
