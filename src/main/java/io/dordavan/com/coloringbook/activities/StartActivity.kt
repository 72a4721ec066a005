/*
 * Main menu. Each of the four buttons plays the click sound, then opens its screen. Both picture
 * buttons open PicturePickerActivity, told apart by PICKER_TYPE_KEY: 1001 for bundled pictures and
 * 1002 for saved works, the same codes PicturesAdapter checks.
 */
package io.dordavan.com.coloringbook.activities

import android.os.Bundle
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.utils.SoundPlayer
import kotlinx.android.synthetic.main.activity_start.*
import org.jetbrains.anko.coroutines.experimental.onClick
import org.jetbrains.anko.startActivity

class StartActivity : AdBaseActivity() {
    override val layoutId = R.layout.activity_start

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b_pictures.onClick { click(); startActivity<PicturePickerActivity>("PICKER_TYPE_KEY" to 1001) }
        b_my_works.onClick { click(); startActivity<PicturePickerActivity>("PICKER_TYPE_KEY" to 1002) }
        b_settings.onClick { click(); startActivity<SettingsActivity>() }
        b_shop.onClick { click(); startActivity<ShopActivity>() }
    }

    /**
     * playSound checks the sound setting itself, so clicks are silent while sound is off.
     */
    private fun click() = BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
}
