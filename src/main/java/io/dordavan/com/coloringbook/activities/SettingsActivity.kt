/*
 * Settings screen for language and sound. The language button shows the ru flag when
 * BookApp.prefs.locale is "ru" and the en flag for any other value. LanguageManager switches the
 * language, and the sound toggle reads and writes prefs.soundOn.
 */
package io.dordavan.com.coloringbook.activities

import android.os.Bundle
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.utils.LanguageManager
import io.dordavan.com.coloringbook.utils.SoundPlayer
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.coroutines.experimental.onCheckedChanged
import org.jetbrains.anko.coroutines.experimental.onClick

class SettingsActivity : AdBaseActivity() {
    override val layoutId = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b_change_language.setImageResource(if (BookApp.prefs.locale == "ru") R.drawable.ru else R.drawable.en)
        b_change_language.onClick {
            BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
            LanguageManager.toggle()
            // The locale is read again after toggle so the flag matches the new value.
            b_change_language.setImageResource(if (BookApp.prefs.locale == "ru") R.drawable.ru else R.drawable.en)
        }
        // The saved state is applied before the listener is attached, so the initial value plays
        // no click and writes nothing back.
        tb_sound.isChecked = BookApp.prefs.soundOn
        tb_sound.onCheckedChanged { _, isChecked ->
            BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
            BookApp.prefs.soundOn = isChecked
        }
    }
}
