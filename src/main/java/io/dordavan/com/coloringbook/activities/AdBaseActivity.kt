/*
 * Base for screens that carry a banner. Each subclass only names its layout. The base attaches the
 * context in the saved language, inflates the layout and registers the screen with the shared
 * PremiumHandler until onDestroy. It then loads the banner or hides it according to
 * prefs.adsEnabled.
 */
package io.dordavan.com.coloringbook.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.*
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.utils.LanguageManager

abstract class AdBaseActivity : Activity() {
    abstract val layoutId: Int

    /**
     * Looked up again on every access. It is null when the subclass layout has no view with this
     * id, so every use goes through ?.
     */
    val adView: AdView? get() = findViewById(R.id.adView)

    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(LanguageManager.wrap(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // Android loaded the label in the device's language.
        setTitle(R.string.app_name)
        // Registration lets PremiumHandler hide this banner at the moment premium is bought.
        // onDestroy removes the screen again, so the shared set never keeps a finished activity.
        BookApp.premiumHandler.register(this)
        if (BookApp.prefs.adsEnabled) adView?.loadAd(AdRequest.Builder().build()) else adView?.visibility = View.GONE
    }

    override fun onDestroy() {
        BookApp.premiumHandler.unregister(this)
        super.onDestroy()
    }
}
