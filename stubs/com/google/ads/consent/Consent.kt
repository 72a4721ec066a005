// Stand-in for Google's consent SDK, which no registry here serves.
package com.google.ads.consent

import android.content.Context

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

enum class DebugGeography { DEBUG_GEOGRAPHY_EEA }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

class ConsentInformation private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    /** Every device counts as a test device here. */
    fun addTestDevice(deviceId: String) {}

    fun setDebugGeography(geography: DebugGeography) { debugGeography = geography }

    /**
     * Answers synchronously from a local preference, unlike the real SDK, which asks a server
     * asynchronously.
     */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) =
        if (publisherIds.isEmpty() || publisherIds.any { it.isBlank() }) listener.onFailedToUpdateConsentInfo("No publisher id")
        else listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", "UNKNOWN")!!))

    fun isRequestLocationInEeaOrUnknown() = debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA

    fun setConsentStatus(status: ConsentStatus) = prefs.edit().putString("status", status.name).apply()

    companion object {
        private var debugGeography: DebugGeography? = null

        fun getInstance(context: Context) = ConsentInformation(context)
    }
}
