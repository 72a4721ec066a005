/*
 * Tracks the live banner screens so that buying premium can hide the banner on every open screen
 * at once. AdBaseActivity adds a screen in onCreate and removes it in onDestroy.
 */
package io.dordavan.com.coloringbook.app

import android.view.View
import io.dordavan.com.coloringbook.activities.AdBaseActivity

class PremiumHandler {
    private val screens = mutableSetOf<AdBaseActivity>()

    fun register(screen: AdBaseActivity) = screens.add(screen)

    fun unregister(screen: AdBaseActivity) = screens.remove(screen)

    /**
     * Only screens registered right now are affected. Screens created later show or hide their
     * banner by prefs.adsEnabled in AdBaseActivity.
     */
    fun onPremiumPurchased() = screens.forEach { it.adView?.visibility = View.GONE }
}
