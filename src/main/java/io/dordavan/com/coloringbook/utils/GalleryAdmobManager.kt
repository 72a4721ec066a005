/*
 * Loads one interstitial when created, if ads are on, and shows it at most once per load. The ads
 * flag is checked again at show time, so switching ads off after loading suppresses it.
 */
package io.dordavan.com.coloringbook.utils

import android.app.Activity
import com.google.android.gms.ads.*
import io.dordavan.com.coloringbook.app.BookApp

class GalleryAdmobManager(activity: Activity) {
    private val interstitialAd = InterstitialAd(activity)

    init {
        if (BookApp.prefs.adsEnabled) interstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun showAd() {
        if (interstitialAd.isLoaded && BookApp.prefs.adsEnabled) interstitialAd.show()
    }
}
