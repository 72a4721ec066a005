/*
 * Switches the app between Russian and English. toggle turns "ru" into "en" and any other value
 * into "ru". wrap builds the context each AdBaseActivity attaches, so a change appears only on
 * screens created afterwards.
 */
package io.dordavan.com.coloringbook.utils

import android.content.Context
import android.content.res.Configuration
import io.dordavan.com.coloringbook.app.BookApp
import java.util.Locale

object LanguageManager {
    fun toggle() {
        BookApp.prefs.locale = if (BookApp.prefs.locale == "ru") "en" else "ru"
    }

    fun wrap(context: Context): Context =
        context.createConfigurationContext(Configuration(context.resources.configuration).apply { setLocale(Locale(BookApp.prefs.locale)) })
}
