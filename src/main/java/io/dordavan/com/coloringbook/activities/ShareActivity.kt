/*
 * Shows a finished picture loaded from the file path in the launching intent and offers delete,
 * share, back and confirm buttons, all routed through one onClick that first plays a click sound.
 * Delete and confirm both end at StartActivity. Confirm first grants coins and shows a reward
 * overlay, and onBackPressed checks whether that overlay is visible.
 */
package io.dordavan.com.coloringbook.activities

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.view.View
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.utils.BitmapLoader
import io.dordavan.com.coloringbook.utils.FileStorage
import io.dordavan.com.coloringbook.utils.SoundPlayer
import kotlinx.android.synthetic.main.activity_share.*
import org.jetbrains.anko.alert
import java.io.File

class ShareActivity : AdBaseActivity(), View.OnClickListener {

    /**
     * Extra coins passed by the caller. This is 0 when the intent has no REWARD_KEY, and it is
     * only read when the reward overlay is shown.
     */
    private val rewardVideoValue by lazy { intent.getIntExtra("REWARD_KEY", 0) }
    private lateinit var fileName: String

    override val layoutId = R.layout.activity_share

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileName = intent.getStringExtra("SHARE_FILE_KEY")
        iv_result_picture.setImageBitmap(BitmapLoader.loadBitmap(fileName))

        ib_delete.setOnClickListener(this)
        ib_share.setOnClickListener(this)
        ib_ok.setOnClickListener(this)
        ib_back.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.CLICK)
        when (v.id) {
            R.id.ib_delete -> showDeleteDialog()
            R.id.ib_share -> shareImage()
            R.id.ib_back -> onBackPressed()
            R.id.ib_ok -> showRewardDialog()
        }
    }

    private fun showDeleteDialog() {
        alert(R.string.sure_delete, R.string.delete) {
            positiveButton(R.string.yes) {
                // The file is removed only on the positive button. The negative button just closes
                // the dialog.
                FileStorage.deleteFile(fileName)
                openStartActivity()
            }
            negativeButton(R.string.no) {}
        }.show()
    }

    private fun showRewardDialog() {
        BookApp.instance.soundPlayer.playSound(SoundPlayer.Sound.COIN)
        // Only 3 coins are stored here, while the text below adds rewardVideoValue. With
        // REWARD_KEY 5, the balance grows by 3 and the overlay reads 8.
        BookApp.prefs.coins += 3
        rewardLayout.visibility = View.VISIBLE
        v_reward_value_coin_bg.setBackgroundResource(R.drawable.coin_animation)
        (v_reward_value_coin_bg.background as AnimationDrawable).start()
        tvReward.text = getString(R.string.coin_reward, rewardVideoValue + 3)

        ibCloseRewardValueDialog.setOnClickListener {
            rewardLayout.visibility = View.GONE
            openStartActivity()
        }
        rewardLayout.setOnClickListener {
            rewardLayout.visibility = View.GONE
            openStartActivity()
        }
    }

    private fun openStartActivity() {
        val intent = Intent(applicationContext, StartActivity::class.java)
        // With CLEAR_TOP, if StartActivity is already in the task, the activities above it are
        // removed instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun shareImage() {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        // A content URI from the FileProvider authority is shared instead of the raw path, and the
        // read-grant flag below lets the receiving app open it.
        val uriForFile = FileProvider.getUriForFile(this, "com.coloringbook.fileprovider", File(fileName))
        share.putExtra(Intent.EXTRA_STREAM, uriForFile)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, null))
    }

    override fun onBackPressed() {
        // While the reward overlay is open, back also starts StartActivity. super still runs
        // afterwards and finishes this activity as usual.
        if(rewardLayout.visibility == View.VISIBLE){
            openStartActivity()
        }
        super.onBackPressed()
    }

}
