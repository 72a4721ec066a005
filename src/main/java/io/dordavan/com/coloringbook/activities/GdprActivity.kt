/*
 * Shows a consent screen for personalized ads only when the ads consent SDK reports an EEA or
 * unknown location and an UNKNOWN consent status. In every other case, and when the status update
 * fails, it opens StartActivity and finishes. The EEA flag and the status go into BookApp.prefs
 * before that choice is made. A choice on the screen writes the new status to both prefs and
 * ConsentInformation, so the two stay in step.
 */
package io.dordavan.com.coloringbook.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp
import kotlinx.android.synthetic.main.activity_gdpr.*
import org.jetbrains.anko.startActivity

class GdprActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val consentInformation = ConsentInformation.getInstance(this)

        val publisherIds = arrayOf(getString(R.string.publisher_id))

        // Register the test device and force the EEA debug geography
        consentInformation.addTestDevice("DAB772F4A13020A26677DE885BD5CB57")
        consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA)

        // The status arrives later through this listener, and no content view is set before then.
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // User's consent status successfully updated.
                BookApp.prefs.locationInEea = ConsentInformation.getInstance(this@GdprActivity).isRequestLocationInEeaOrUnknown()
                BookApp.prefs.consentStatus = consentStatus
                // Example: locationInEea true with status UNKNOWN shows the screen, while true
                // with PERSONALIZED goes straight on.
                if (BookApp.prefs.locationInEea && consentStatus == ConsentStatus.UNKNOWN) {
                    // The layout must be inflated first, because bindText reaches tv_text, tv_yes
                    // and tv_no through synthetic accessors that look them up in it.
                    inflateLayout()
                    bindText()
                } else {
                    startActivity<StartActivity>()
                    finish()
                }

            }

            // On failure the user moves on with no prompt, and prefs keep whatever was stored
            // earlier.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                startActivity<StartActivity>()
                finish()
            }
        })
    }

    private fun inflateLayout() {
        setContentView(R.layout.activity_gdpr)
    }

    private fun bindText() {
        val appName = getAppName(this)
        val msg = getString(R.string.gdpr_main_text, appName)
        val linkStr = "Learn more."
        val ss = SpannableString(msg)
        // A translated text without "Learn more." gets no link.
        val startLinkPos = msg.indexOf(linkStr)
        // When the phrase is missing, startLinkPos is -1 and this value is not used, because the
        // check below skips it.
        val endLinkPos = startLinkPos + linkStr.length
        if (startLinkPos >= 0) ss.setSpan(URLSpan(getString(R.string.privacyUrl)), startLinkPos, endLinkPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, the URLSpan would be drawn but taps on it would do nothing.
        tv_text.movementMethod = LinkMovementMethod.getInstance()
        tv_text.text = ss

        tv_yes.setOnClickListener {
            BookApp.prefs.consentStatus = ConsentStatus.PERSONALIZED
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED)
            startActivity<StartActivity>()
            finish()
        }
        // The label is upper-cased and then underlined along its whole length.
        val no = getString(R.string.gdpr_disagree).toUpperCase()
        val noStr = SpannableString(no)
        noStr.setSpan(UnderlineSpan(), 0, noStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_no.setText(noStr, TextView.BufferType.SPANNABLE)
        tv_no.setOnClickListener {
            BookApp.prefs.consentStatus = ConsentStatus.NON_PERSONALIZED
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED)
            startActivity<StartActivity>()
            finish()
        }

        val closeStr = getString(R.string.gdpr_close).toUpperCase()
        val close = SpannableString(closeStr)
        close.setSpan(UnderlineSpan(), 0, close.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    companion object {
        fun getAppName(context: Context): String {
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            // A labelRes of 0 means the label was given as a literal string rather than a
            // resource, so nonLocalizedLabel is used instead.
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
        }
    }
}
