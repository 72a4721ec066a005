/*
 * Loads every Sound into one SoundPool at construction, keyed by enum value. Playing looks up the
 * pool id and plays it at full volume with no loop and normal rate, but only while the sound
 * setting is on. SoundPool loads asynchronously, so a play right after construction may be silent.
 */
package io.dordavan.com.coloringbook.utils

import android.content.Context
import android.media.SoundPool
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp

class SoundPlayer(context: Context) {
    enum class Sound(val resId: Int) { CLICK(R.raw.click), COIN(R.raw.coin) }

    val soundPool: SoundPool = SoundPool.Builder().build()
    private val soundIds = Sound.values().associateWith { soundPool.load(context, it.resId, 1) }

    fun playSound(sound: Sound) {
        if (BookApp.prefs.soundOn) soundPool.play(soundIds.getValue(sound), 1f, 1f, 1, 0, 1f)
    }
}
