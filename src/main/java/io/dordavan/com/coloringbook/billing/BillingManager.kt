/*
 * Wraps the Play Billing client for one activity. Construction starts the connection, and a
 * successful setup asks the listener to loadSkuDetails, which can then call querySkuDetails.
 * Purchase results come back through onPurchasesUpdated, and consume reports each token's result
 * through onConsumeFinished.
 */
package io.dordavan.com.coloringbook.billing

import android.app.Activity
import com.android.billingclient.api.*

class BillingManager(private val activity: Activity, private val listener: BillingListener) : PurchasesUpdatedListener {
    interface BillingListener {
        fun loadSkuDetails()
        fun onConsumeFinished(token: String, responseCode: Int)
        fun onPurchasesUpdated(purchaseList: List<Purchase>)
    }

    // Registering this object as the listener routes every purchase result to onPurchasesUpdated
    // below.
    private val billingClient = BillingClient.newBuilder(activity).setListener(this).build()

    init {
        // Any setup code other than OK is dropped, so loadSkuDetails is never called in that case.
        billingClient.startConnection { responseCode -> if (responseCode == BillingClient.BillingResponse.OK) listener.loadSkuDetails() }
    }

    fun launchPurchaseFlow(sku: String, skuType: String) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build())
    }

    fun querySkuDetails(listener: SkuDetailsResponseListener) {
        // The fixed list of five product ids, all queried as the in-app type, including "premium".
        val skus = listOf("premium", "coin30", "coin90", "coin300", "coin1000")
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build(), listener)
    }

    fun consume(token: String) {
        // The token is passed back with the code so the listener can tell which consume finished.
        billingClient.consumeAsync(token) { responseCode, _ -> listener.onConsumeFinished(token, responseCode) }
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        // Cancellations, errors and null lists are dropped without notifying the listener.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) listener.onPurchasesUpdated(purchases)
    }
}
