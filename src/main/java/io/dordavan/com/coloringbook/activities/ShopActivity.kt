/*
 * Runs the in-app store. Buttons start purchase flows through BillingManager, and this activity is
 * registered as its listener for the results. Price lookups fill in the button labels. Completed
 * purchases arrive in onPurchasesUpdated, where coin packs are recorded by token and sent for
 * consumption, while premium is unlocked at once. Coins are credited only later, in
 * onConsumeFinished, which uses the recorded token to find the pack and then shows the animated
 * reward overlay.
 */
package io.dordavan.com.coloringbook.activities

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.billing.BillingManager
import io.dordavan.com.coloringbook.utils.SoundPlayer
import kotlinx.android.synthetic.main.activity_shop.*
import org.jetbrains.anko.alert

class ShopActivity : AdBaseActivity(), View.OnClickListener, BillingManager.BillingListener {

    /**
     * Built with this activity as both context and listener. The bare reference at the end of
     * onCreate makes the manager exist as soon as the screen opens, not on the first click.
     */
    private val billingManager by lazy { BillingManager(this, this) }
    /**
     * Links a purchase token to its coin sku between the consume request and its callback. A token
     * missing from this map makes onConsumeFinished show an error instead of crediting coins.
     */
    private val tokenToSku = mutableMapOf<String, String>()

    override val layoutId = R.layout.activity_shop

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ib_back.setOnClickListener(this)
        bBuyPremium.setOnClickListener(this)
        bBuy30.setOnClickListener(this)
        bBuy90.setOnClickListener(this)
        bBuy300.setOnClickListener(this)
        bBuy1000.setOnClickListener(this)
        ibCloseRewardValueDialog.setOnClickListener { rewardLayout.visibility = View.GONE }
        rewardLayout.setOnClickListener { rewardLayout.visibility = View.GONE }
        // creates the lazily initialized billing manager
        billingManager
    }

    override fun onClick(v: View) {
        BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
        when (v.id) {
            R.id.ib_back -> onBackPressed()
            // All five products are requested as one-time in-app items. These sku strings must
            // match the ones handled in loadSkuDetails, onPurchasesUpdated and onConsumeFinished.
            R.id.bBuyPremium -> billingManager.launchPurchaseFlow("premium", BillingClient.SkuType.INAPP)

            R.id.bBuy30 -> billingManager.launchPurchaseFlow("coin30", BillingClient.SkuType.INAPP)
            R.id.bBuy90 -> billingManager.launchPurchaseFlow("coin90", BillingClient.SkuType.INAPP)
            R.id.bBuy300 -> billingManager.launchPurchaseFlow("coin300", BillingClient.SkuType.INAPP)
            R.id.bBuy1000 -> billingManager.launchPurchaseFlow("coin1000", BillingClient.SkuType.INAPP)
        }
    }


    override fun loadSkuDetails() {
        billingManager.querySkuDetails(object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                // A null list leaves the default labels in place. Skus not matched below are
                // logged but not displayed.
                skuDetailsList?.forEachIndexed { index, skuDetails ->
                    Log.d("ShopActivity", "sku $index: ${skuDetails.sku}, ${skuDetails.title}, ${skuDetails.description}, ${skuDetails.price}")
                    when (skuDetails.sku) {
                        "coin30" -> bBuy30.text = skuDetails.price
                        "coin90" -> bBuy90.text = skuDetails.price
                        "coin300" -> bBuy300.text = skuDetails.price
                        "coin1000" -> bBuy1000.text = skuDetails.price
                        "premium" -> tvPremiumPrice.text = getString(R.string.today_only, skuDetails.price)
                    }
                }

            }
        })
    }

    override fun onConsumeFinished(token: String, responseCode: Int) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            // An unknown token maps to an empty sku, which gets the same error alert as a failed
            // consume.
            val sku = tokenToSku[token] ?: ""
            if (sku.isEmpty()) {
                alert(R.string.error, R.string.alert_error_consuming) {}.show()
            } else {
                when (sku) {
                    "coin30" -> addCoins(30)
                    "coin90" -> addCoins(90)
                    "coin300" -> addCoins(300)
                    "coin1000" -> addCoins(1000)
                }
            }

        } else {
            alert(R.string.error, R.string.alert_error_consuming) {}.show()
        }
    }

    /**
     * Adds the amount to the stored balance and shows it in the overlay. For coin300, the balance
     * rises by 300 and the text shows 300.
     */
    private fun addCoins(coins: Int) {
        BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.COIN)
        BookApp.prefs.coins += coins
        tvReward.text = getString(R.string.coin_reward, coins)
        rewardLayout.visibility = View.VISIBLE
        v_reward_value_coin_bg.setBackgroundResource(R.drawable.coin_animation)
        (v_reward_value_coin_bg.background as AnimationDrawable).start()
    }

    override fun onPurchasesUpdated(purchaseList: List<Purchase>) {
        purchaseList.forEach { purchase ->
            val sku = purchase.sku ?: return@forEach
            when (sku) {
                "coin30",
                "coin90",
                "coin300",
                "coin1000" -> {
                    // The token is stored before consume is called, so the mapping is already in
                    // place when onConsumeFinished looks it up.
                    tokenToSku.put(purchase.purchaseToken, purchase.sku)
                    billingManager.consume(purchase.purchaseToken)
                }
                "premium" -> {
                    // Premium is never consumed. It sets the stored flags, hides the ad view if
                    // there is one, and removes the buy button.
                    BookApp.premiumHandler.onPremiumPurchased()
                    BookApp.prefs.brushPurchased = true
                    BookApp.prefs.adsEnabled = false
                    adView?.visibility = View.GONE
                    Toast.makeText(this, R.string.premium_purchased, Toast.LENGTH_SHORT).show()
                    bBuyPremium.visibility = View.GONE
                }
            }
        }
    }
}
