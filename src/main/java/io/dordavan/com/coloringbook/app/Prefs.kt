/*
 * Typed access to one private SharedPreferences file. Each getter reads its key on every call and
 * falls back to a default: ads and sound on, nothing purchased, 0 coins, consent UNKNOWN. Each
 * setter writes with apply, so the next read sees the value at once while the disk write happens
 * in the background.
 */
package io.dordavan.com.coloringbook.app

import android.content.Context
import com.google.ads.consent.ConsentStatus
import java.util.Locale

class Prefs(context: Context) {
    private val sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    var locationInEea: Boolean
        get() = sp.getBoolean("locationInEea", false)
        set(value) = sp.edit().putBoolean("locationInEea", value).apply()
    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(sp.getString("consentStatus", null) ?: "UNKNOWN")
        set(value) = sp.edit().putString("consentStatus", value.name).apply()
    /**
     * No lower bound is enforced here; callers must keep the balance from going negative.
     */
    var coins: Int
        get() = sp.getInt("coins", 0)
        set(value) = sp.edit().putInt("coins", value).apply()
    var locale: String
        get() = sp.getString("locale", null) ?: Locale.getDefault().language
        set(value) = sp.edit().putString("locale", value).apply()
    var soundOn: Boolean
        get() = sp.getBoolean("soundOn", true)
        set(value) = sp.edit().putBoolean("soundOn", value).apply()
    var brushPurchased: Boolean
        get() = sp.getBoolean("brushPurchased", false)
        set(value) = sp.edit().putBoolean("brushPurchased", value).apply()
    var adsEnabled: Boolean
        get() = sp.getBoolean("adsEnabled", true)
        set(value) = sp.edit().putBoolean("adsEnabled", value).apply()

    /**
     * There is one key per drawable, for example id 42 becomes "drawable_42". Nothing here ever
     * clears it.
     */
    fun setDrawablePurchased(id: Int) = sp.edit().putBoolean("drawable_$id", true).apply()

    fun isDrawablePurchased(id: Int) = sp.getBoolean("drawable_$id", false)
}
