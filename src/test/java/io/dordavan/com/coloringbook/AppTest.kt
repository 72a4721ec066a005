/*
 * Robolectric tests that drive whole screens through clicks and check the results in
 * BookApp.prefs, saved files and started intents. The billing, ads and consent classes come from
 * the stubs folder: a loaded banner reads "Ad", an interstitial shows an "Ad" toast, and the store
 * sells only skus a test approves. The helpers at the end launch an activity through its full
 * lifecycle, pop and check the next started intent, and flush the main looper. The flush is needed
 * because the billing callbacks are posted to it. LaunchApp separately renders the launcher screen
 * to a PNG.
 */
package io.dordavan.com.coloringbook

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.*
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.TextView
import com.android.billingclient.api.*
import com.google.ads.consent.ConsentStatus
import io.dordavan.com.coloringbook.activities.*
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.utils.FileStorage
import kotlinx.android.synthetic.main.activity_gdpr.*
import kotlinx.android.synthetic.main.activity_paint.*
import kotlinx.android.synthetic.main.activity_picture_picker.*
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.activity_share.*
import kotlinx.android.synthetic.main.activity_share.ib_back
import kotlinx.android.synthetic.main.activity_start.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    @Test
    fun consentYesIsStoredAndTheNextStartGoesStraightOn() {
        val gdpr = launch<GdprActivity>()
        gdpr.tv_yes.performClick()
        assertEquals(ConsentStatus.PERSONALIZED, BookApp.prefs.consentStatus)
        // Tapping yes both stores PERSONALIZED and moves on to StartActivity.
        gdpr.started<StartActivity>()
        // A fresh GdprActivity must skip straight to StartActivity, which shows the stored answer
        // is read back.
        launch<GdprActivity>().started<StartActivity>()
    }

    @Test
    fun startButtonsOpenTheirScreensAndBannerFollowsAds() {
        val start = launch<StartActivity>()
        start.b_pictures.performClick()
        // The picker type extras must match the 1001/1002 codes that PicturesAdapter checks.
        assertEquals(1001, start.started<PicturePickerActivity>().getIntExtra("PICKER_TYPE_KEY", 0))
        start.b_my_works.performClick()
        assertEquals(1002, start.started<PicturePickerActivity>().getIntExtra("PICKER_TYPE_KEY", 0))
        start.b_settings.performClick()
        start.started<SettingsActivity>()
        start.b_shop.performClick()
        start.started<ShopActivity>()

        // The text is set only by loadAd, so this proves the banner was requested with ads on by
        // default.
        assertEquals("Ad", start.adView!!.text)
        BookApp.premiumHandler.onPremiumPurchased()
        // PremiumHandler hides the banner of the screen already open.
        assertFalse(start.adView!!.isShown)
        BookApp.prefs.adsEnabled = false
        // With the flag off, a new screen hides its banner during onCreate.
        assertFalse(launch<StartActivity>().adView!!.isShown)
    }

    @Test
    fun boughtPictureIsPaintedSavedSharedAndDeleted() {
        val picker = launch<PicturePickerActivity>()
        picker.gv_pics.getChildAt(2).performClick()
        picker.bBuy.performClick()
        // With zero coins the buy button must not open any screen.
        assertNull(shadowOf(picker).nextStartedActivity)
        BookApp.prefs.coins = 10
        // With 10 coins the purchase goes through; the PaintActivity it starts is followed below.
        picker.bBuy.performClick()
        picker.ib_back.performClick()
        // Leaving the picker showed the interstitial, which appears as the "Ad" toast.
        assertEquals("Ad", ShadowToast.getTextOfLatestToast())

        val paint = picker.follow<PaintActivity>()
        val point = floatArrayOf(60f, 80f)
        // (60,80) is a bitmap point, mapped forward through imageMatrix. PaintActivity's inverse
        // mapping then lands back on (60,80).
        paint.iv_picture.imageMatrix.mapPoints(point)
        // A lone ACTION_UP with the brush off triggers a flood fill.
        paint.iv_picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point[0], point[1], 0))
        val bitmap = (paint.iv_picture.drawable as BitmapDrawable).bitmap
        // No swatch was tapped, so the fill uses palette[0], which this assertion pins to
        // 0xFFE53935. (60,30) lies in the same region as the touched point.
        assertEquals(0xFFE53935.toInt(), bitmap.getPixel(60, 30))
        // The black outline must stay untouched, showing the fill stops at it.
        assertEquals(Color.BLACK, bitmap.getPixel(60, 104))
        paint.b_save.performClick()

        val share = paint.follow<ShareActivity>()
        share.ib_ok.performClick()
        // The balance here reflects both the picture purchase and the ib_ok tap.
        assertEquals(3, BookApp.prefs.coins)
        assertTrue(share.rewardLayout.isShown)
        share.ibCloseRewardValueDialog.performClick()
        // Closing the reward panel returns to StartActivity.
        share.started<StartActivity>()
        share.ib_share.performClick()
        // The started intent is a chooser; the send intent it wraps is read from EXTRA_INTENT.
        val send = shadowOf(share).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags)
        // The file is shared through a content URI from the app's FileProvider authority, not as a
        // raw path.
        assertEquals("com.coloringbook.fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        share.ib_delete.performClick()
        clickYes()
        // Confirming the delete dialog must leave no saved works.
        assertTrue(FileStorage.files().isEmpty())
    }

    @Test
    fun myWorksOpensAndDeletesFilesAndBackShowsNoInterstitialWithAdsOff() {
        // A null name makes FileStorage create a new timestamped file, the only saved work.
        val file = FileStorage.save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null)
        val works = launch<PicturePickerActivity>(Intent().putExtra("PICKER_TYPE_KEY", 1002))
        val cell = works.gv_pics.getChildAt(0)
        cell.performClick()
        // The path is not numeric, so PaintActivity will open it as a file.
        assertEquals(file, works.started<PaintActivity>().getStringExtra("IMAGE_DRAWABLE_ID_KEY"))
        // A long click on a saved work asks to delete it; confirming empties the grid.
        cell.performLongClick()
        clickYes()
        assertTrue(works.tvNoImages.isShown)
        assertFalse(works.ib_forward.isShown)

        BookApp.prefs.adsEnabled = false
        works.ib_back.performClick()
        // No toast at all means the interstitial was not shown once ads were switched off.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shopSellsApprovedPacksAndPremium() {
        // Only coin30 is in the catalogue, so only its button can show a price.
        BillingClient.catalogue += SkuDetails("coin30", "30", "Coins", "$1")
        // coin90 and premium can be bought; coin30 will come back USER_CANCELED.
        BillingClient.approvedSkus += listOf("coin90", "premium")
        // Idling runs the posted connection and SKU query callbacks before the buttons are
        // checked.
        val shop = launch<ShopActivity>().also { idle() }
        assertEquals("$1", shop.click(R.id.bBuy30).text)
        // The coin30 purchase was cancelled, which BillingManager drops, so no coins are added.
        assertEquals(0, BookApp.prefs.coins)
        shop.click(R.id.bBuy90)
        // The approved coin90 purchase completes, and the balance must end at 90.
        assertEquals(90, BookApp.prefs.coins)

        // Consuming a token the store never issued returns ITEM_NOT_OWNED, which must open an
        // alert.
        shop.onPurchasesUpdated(listOf(Purchase("coin30", "a token the store does not own")))
        idle()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        shop.click(R.id.bBuyPremium)
        assertTrue(BookApp.prefs.brushPurchased)
        // Buying premium unlocks the brush and hides the open screen's banner.
        assertFalse(shop.adView!!.isShown)
    }

    @Test
    fun settingsSwitchLanguageAndSound() {
        // Sound is switched off first so the first language click must play nothing.
        BookApp.prefs.soundOn = false
        val settings = launch<SettingsActivity>()
        settings.b_change_language.performClick()
        // The button image must change with the language; its top-left pixel is pinned to
        // 0xFFD52B1E.
        assertEquals(0xFFD52B1E.toInt(), (settings.b_change_language.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        // A StartActivity created after the toggle picks up the new locale and shows the Russian
        // label. This assumes the test device language is not Russian.
        assertEquals("Картинки", launch<StartActivity>().b_pictures.text)

        val soundPool = shadowOf(BookApp.instance.soundPlayer.soundPool)
        assertFalse(soundPool.wasResourcePlayed(R.raw.click))
        // The sound is turned back on, so the next language click must be heard.
        settings.tb_sound.performClick()
        settings.b_change_language.performClick()
        assertTrue(soundPool.wasResourcePlayed(R.raw.click))
    }

    /**
     * setup runs create, start, resume and the view becoming visible, so layouts and listeners are
     * live before the test clicks.
     */
    private inline fun <reified T : Activity> launch(intent: Intent = Intent()): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * Launches the intent the given screen just started, so the new screen receives the same
     * extras.
     */
    private inline fun <reified T : Activity> Activity.follow(): T = launch(started<T>())

    private inline fun <reified T> Activity.started(): Intent =
        shadowOf(this).nextStartedActivity.also { assertEquals(T::class.java.name, it.component!!.className) }

    /**
     * Runs every task posted to the main looper, such as the billing callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles after clicking so asynchronous results are in place before the caller asserts.
     */
    private fun Activity.click(id: Int) = findViewById<TextView>(id).also { it.performClick(); idle() }

    /**
     * Button -1 is DialogInterface.BUTTON_POSITIVE. Idling lets the dialog's action finish.
     */
    private fun clickYes() = ShadowAlertDialog.getLatestAlertDialog().getButton(-1).also { it.performClick(); idle() }
}

/** The start: prints the first screen and draws it to target/launch.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent comes from the manifest, so this test follows whichever activity is
        // declared as the entry point.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("On screen: ${activity.javaClass.simpleName}")
        val root = activity.window.decorView
        printTexts(root)
        // After setup the decor view has been measured, so its size is the screen size.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        // The path is relative to the test's working directory.
        File("target/launch.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE is skipped together with all its children, whether it is
        // INVISIBLE or GONE.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
