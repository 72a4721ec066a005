/*
 * Grid adapter for PicturePickerActivity. It shows bundled drawables or saved works, chosen by the
 * 1002 picker type. names stays empty until refresh is called, which reloads either the saved file
 * paths (newest first) or the drawable ids as text, then notifies the grid. Prices come from a
 * resource array parallel to the pictures array by index.
 */
package io.dordavan.com.coloringbook.adapters

import android.content.Context
import android.view.*
import android.widget.*
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.utils.*

/** Names: drawable ids as text (1001), or saved files' paths (1002). */
class PicturesAdapter(private val pickerType: Int, private val context: Context, private val listener: PicturesAdapterListener) : BaseAdapter() {
    private val myWorks = pickerType == 1002
    // The ids are copied out before recycle, because the TypedArray must not be read afterwards.
    // Entries that are not resources become 0.
    private val drawables = context.resources.obtainTypedArray(R.array.pictures).let { array ->
        IntArray(array.length()) { array.getResourceId(it, 0) }.also { array.recycle() }
    }
    private val prices = context.resources.getIntArray(R.array.picture_prices)
    private var names = listOf<String>()

    fun refresh() {
        names = if (myWorks) FileStorage.files() else drawables.map { it.toString() }
        notifyDataSetChanged()
    }

    fun getItemName(pos: Int) = names[pos]

    // Saved works and free pictures need no purchase. Any other picture depends on its per-id flag
    // in Prefs.
    fun isPurchased(id: Int) = myWorks || getPrice(id) == 0 || BookApp.prefs.isDrawablePurchased(id)

    // An id missing from the pictures array gives indexOf -1, and a pictures array longer than the
    // prices array leaves its tail without a price. getOrElse turns both cases into 0, which
    // isPurchased treats as free.
    fun getPrice(id: Int) = prices.getOrElse(drawables.indexOf(id)) { 0 }

    override fun getCount() = names.size

    override fun getItem(pos: Int) = names[pos]

    override fun getItemId(pos: Int) = pos.toLong()

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled cell is reused only if it is already an ImageView.
        val view = convertView as? ImageView ?: ImageView(context)
        // Saved works are decoded from disk every time a cell is bound. Bundled names are parsed
        // back into resource ids.
        if (myWorks) view.setImageBitmap(BitmapLoader.loadBitmap(names[pos])) else view.setImageResource(names[pos].toInt())
        // The listener gets only the position; getItemName resolves it.
        view.setOnClickListener { listener.onPictureSelected(pos) }
        view.setOnLongClickListener {
            if (myWorks) listener.onFileSelected(names[pos])
            // Long clicks are consumed only for saved works. For bundled pictures the result is
            // false and nothing happens.
            myWorks
        }
        return view
    }
}

/**
 * onFileSelected comes only from a long click on a saved work; onPictureSelected comes from any
 * click.
 */
interface PicturesAdapterListener {
    fun onFileSelected(fileName: String)
    fun onPictureSelected(pos: Int)
}
