/*
 * Application object that builds the app-wide singletons once at process start. All of them are
 * lateinit, so touching them before onCreate runs throws.
 */
package io.dordavan.com.coloringbook.app

import android.app.Application
import io.dordavan.com.coloringbook.utils.SoundPlayer

class BookApp : Application() {
    lateinit var soundPlayer: SoundPlayer

    override fun onCreate() {
        super.onCreate()
        // instance is set before anything else, because FileStorage reaches the files folder
        // through BookApp.instance.
        instance = this
        prefs = Prefs(this)
        premiumHandler = PremiumHandler()
        soundPlayer = SoundPlayer(this)
    }

    companion object {
        lateinit var instance: BookApp
        lateinit var prefs: Prefs
        lateinit var premiumHandler: PremiumHandler
    }
}
