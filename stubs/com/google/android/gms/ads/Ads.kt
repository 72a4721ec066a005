// Stand-in for the Mobile Ads SDK: a loaded banner is a plain "Ad" bar; an interstitial, an "Ad" toast.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import android.widget.Toast

class AdRequest private constructor() {
    class Builder { fun build() = AdRequest() }
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    /**
     * Nothing is fetched, unlike the SDK.
     */
    fun loadAd(request: AdRequest) {
        text = "Ad"
        setBackgroundColor(Color.LTGRAY)
    }
}

class InterstitialAd(private val context: Context) {
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) { isLoaded = true }

    fun show() {
        isLoaded = false
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show()
    }
}
