/*
 * Shows a grid of pictures through PicturesAdapter, whose mode comes from the PICKER_TYPE_KEY
 * extra. Selecting a picture opens PaintActivity when it is purchased. Otherwise it shows a buy
 * dialog that spends coins from BookApp.prefs. Selecting a file offers to delete it through
 * FileStorage. onResume refreshes the adapter, the empty-state views and the coin balance. Leaving
 * by back shows an ad through GalleryAdmobManager.
 */
package io.dordavan.com.coloringbook.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.adapters.PicturesAdapter
import io.dordavan.com.coloringbook.adapters.PicturesAdapterListener
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.utils.FileStorage
import io.dordavan.com.coloringbook.utils.GalleryAdmobManager
import io.dordavan.com.coloringbook.utils.SoundPlayer
import kotlinx.android.synthetic.main.activity_picture_picker.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class PicturePickerActivity : AdBaseActivity(), PicturesAdapterListener {


    /**
     * The intent is read lazily so it is taken once the activity exists, and 1001 is used when the
     * extra is absent.
     */
    private val pickerType: Int by lazy {
        intent.getIntExtra("PICKER_TYPE_KEY", 1001)
    }

    private val picturesAdapter: PicturesAdapter by lazy {
        PicturesAdapter(pickerType = pickerType, context = this, listener = this)
    }
    private val admobManager by lazy {
        GalleryAdmobManager(this)
    }

    override val layoutId = R.layout.activity_picture_picker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the lazy property builds the manager here, so it exists before onBackPressed
        // calls showAd.
        admobManager // just initialize
        // If binding the adapter throws, the user sees a toast and the screen stays open with an
        // empty grid.
        try {
            gv_pics.adapter = picturesAdapter
        } catch (ex: Exception) {
            ex.printStackTrace()
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show()
        }
        buyDialog.visibility = View.GONE
        ibCloseDialog.setOnClickListener { buyDialog.visibility = View.GONE }
        buyDialog.setOnClickListener { buyDialog.visibility = View.GONE }

    }

    override fun onResume() {
        super.onResume()
        // The data is refreshed each time the screen returns to the front, and the empty-state
        // views and the forward button are then set from the new count.
        picturesAdapter.refresh()

        if (picturesAdapter.count == 0) {
            tvNoImages.visibility = View.VISIBLE
            ib_forward.visibility = View.GONE
        } else {
            tvNoImages.visibility = View.GONE
            ib_forward.visibility = View.VISIBLE
        }

        tvCoins.text = getString(R.string.coin_price, BookApp.prefs.coins)
    }

    fun onBackClick(view: View) {
        BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
        onBackPressed()
    }

    override fun onBackPressed() {
        // The ad call comes before super.onBackPressed, which finishes the activity.
        admobManager.showAd()
        super.onBackPressed()
    }

    fun onForwardClick(view: View) {
        BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
        // Forward always opens the item at position 0, and the button is hidden whenever the count
        // is 0.
        startActivity<PaintActivity>("IMAGE_DRAWABLE_ID_KEY" to picturesAdapter.getItemName(0))
    }

    override fun onFileSelected(fileName: String) {
        BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
        showDeleteDialog(fileName)
    }

    private fun showDeleteDialog(fileName: String) {
        alert(R.string.sure_delete, R.string.delete) {
            positiveButton(R.string.yes) {
                FileStorage.deleteFile(fileName)
                picturesAdapter.refresh()
                // Only the empty case is handled here, so a non-empty grid keeps its current
                // views.
                if (picturesAdapter.count == 0) {
                    tvNoImages.visibility = View.VISIBLE
                    ib_forward.visibility = View.GONE
                }
            }
            negativeButton(R.string.no) { }
        }.show()
    }

    override fun onPictureSelected(pos: Int) {
        BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
        // A name that is not a number leaves id at 0, and that 0 is then passed to isPurchased,
        // getPrice and setImageResource.
        var id = 0
        try {
            id = picturesAdapter.getItemName(pos).toInt()
        } catch (ex: NumberFormatException) {
        }

        if (picturesAdapter.isPurchased(id)) {
            startActivity<PaintActivity>("IMAGE_DRAWABLE_ID_KEY" to picturesAdapter.getItemName(pos))
        } else {
            val price = picturesAdapter.getPrice(id)
            ivProduct.setImageResource(id)
            tvPrice.text = getString(R.string.coin_price, price)
            // The listener is replaced on each selection, so it captures this id, price and pos. A
            // purchase deducts the price and marks the picture purchased before opening it.
            bBuy.setOnClickListener {
                if (BookApp.prefs.coins >= price) {
                    BookApp.prefs.coins -= price
                    BookApp.prefs.setDrawablePurchased(id)
                    startActivity<PaintActivity>("IMAGE_DRAWABLE_ID_KEY" to picturesAdapter.getItemName(pos))
                } else {
                    Toast.makeText(this,R.string.not_enough_coins, Toast.LENGTH_SHORT).show()
                }
            }
            buyDialog.visibility = View.VISIBLE
            // Example: with 30 coins and a price of 50, the button fades to 0.5 but stays
            // clickable and shows the not-enough-coins toast.
            if (BookApp.prefs.coins >= price) {
                bBuy.animate().alpha(1.0f)
            } else {
                bBuy.animate().alpha(0.5f)
            }
        }


    }

}
