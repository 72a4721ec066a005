/*
 * Colours one picture. The intent's IMAGE_DRAWABLE_ID_KEY holds either a numeric drawable id, for
 * a bundled picture, or a file path, for a saved work; either way the picture is copied into a
 * mutable bitmap shown in iv_picture. Touches are mapped from view to bitmap coordinates. With the
 * brush toggle checked they draw connected strokes; otherwise lifting the finger flood-fills the
 * touched area with the current palette colour. Save writes the bitmap as JPEG through FileStorage
 * and opens ShareActivity with the file path.
 */
package io.dordavan.com.coloringbook.activities

import android.graphics.*
import android.os.Bundle
import android.view.*
import android.widget.LinearLayout
import io.dordavan.com.coloringbook.R
import io.dordavan.com.coloringbook.app.BookApp
import io.dordavan.com.coloringbook.utils.*
import kotlinx.android.synthetic.main.activity_paint.*
import org.jetbrains.anko.startActivity
import kotlin.math.abs

class PaintActivity : AdBaseActivity() {
    override val layoutId = R.layout.activity_paint

    private lateinit var bitmap: Bitmap
    // Null until a book picture is first saved.
    private var fileName: String? = null
    private var color = 0
    private var lastPoint = FloatArray(2)
    private val brush = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 12f }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes a missing extra throw here.
        val name = intent.getStringExtra("IMAGE_DRAWABLE_ID_KEY")!!
        val drawableId = name.toIntOrNull()
        // Only file paths are remembered. A bundled picture has no file until its first save, when
        // FileStorage names a new one.
        if (drawableId == null) fileName = name
        val source = drawableId?.let { BitmapFactory.decodeResource(resources, it) } ?: BitmapLoader.loadBitmap(name)
        // The copy is needed because decoded bitmaps are immutable by default, and both Canvas
        // drawing and setPixels need a mutable one. The !! throws if the file could not be
        // decoded.
        bitmap = source!!.copy(Bitmap.Config.ARGB_8888, true)
        iv_picture.setImageBitmap(bitmap)
        // Returning true consumes ACTION_DOWN, which is what makes the later MOVE and UP events of
        // the gesture reach this listener.
        iv_picture.setOnTouchListener { _, event -> onPictureTouch(event); true }

        val palette = resources.getIntArray(R.array.palette)
        // The first palette entry is the default colour, so an empty palette array would throw
        // here.
        color = palette[0]
        for (swatchColor in palette) {
            val swatch = View(this)
            swatch.setBackgroundColor(swatchColor)
            swatch.setOnClickListener { color = swatchColor }
            // Width 0 with weight 1 gives every swatch an equal share of the row.
            ll_palette.addView(swatch, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }

        b_brush.visibility = if (BookApp.prefs.brushPurchased) View.VISIBLE else View.GONE
        b_save.setOnClickListener {
            // The first save gets a new timestamped path. Later saves pass that path back and
            // overwrite the same file instead of adding another work.
            fileName = FileStorage.save(bitmap, fileName)
            startActivity<ShareActivity>("SHARE_FILE_KEY" to fileName)
        }
    }

    private fun onPictureTouch(event: MotionEvent) {
        val point = floatArrayOf(event.x, event.y)
        // Inverting the image matrix turns view coordinates into bitmap pixels. For example, with
        // the image scaled 2x and no offset, a touch at (120,160) maps to (60,80).
        Matrix().also { iv_picture.imageMatrix.invert(it) }.mapPoints(point)
        val x = point[0].toInt()
        val y = point[1].toInt()
        if (b_brush.isChecked) {
            // On ACTION_DOWN the stroke starts at the touch point itself, so the first segment has
            // zero length rather than joining the end of the previous stroke.
            if (event.action == MotionEvent.ACTION_DOWN) lastPoint = point
            brush.color = color
            Canvas(bitmap).drawLine(lastPoint[0], lastPoint[1], point[0], point[1], brush)
            lastPoint = point
        } else if (event.action == MotionEvent.ACTION_UP && x in 0 until bitmap.width && y in 0 until bitmap.height) {
            floodFill(x, y)
        }
        // The bitmap was changed in place, so the view must be told to redraw it.
        iv_picture.invalidate()
    }

    /** Paints the like pixels around (x, y); the tolerance absorbs the JPEG noise of saved works. */
    private fun floodFill(x: Int, y: Int) {
        val width = bitmap.width
        // The whole bitmap is copied into one array of width*height ints, indexed as y*width+x.
        val pixels = IntArray(width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.height)
        // Pixels are compared with the touched pixel's value as it was before any painting.
        val target = pixels[y * width + x]
        // An explicit stack instead of recursion keeps large areas from overflowing the thread
        // stack.
        val stack = ArrayDeque(listOf(y * width + x))
        while (stack.isNotEmpty()) {
            val i = stack.removeLast()
            // Skipping pixels that already hold the fill colour drops duplicate pushes. It also
            // ends the loop when the colour itself is alike to the target, where painted pixels
            // would otherwise be pushed again forever.
            if (pixels[i] == color || !alike(pixels[i], target)) continue
            pixels[i] = color
            // Checking i % width (the column) keeps the left and right neighbours from wrapping
            // onto the adjacent row.
            if (i % width > 0) stack.add(i - 1)
            if (i % width < width - 1) stack.add(i + 1)
            if (i >= width) stack.add(i - width)
            if (i + width < pixels.size) stack.add(i + width)
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, bitmap.height)
    }

    /**
     * Sums the absolute differences of the blue, green and red bytes (shifts 0, 8, 16), ignoring
     * alpha. For example, 0xFF000000 against 0xFF202020 gives 32*3=96, which is not alike, while
     * against 0xFF1F1F1F it gives 93, which is.
     */
    private fun alike(a: Int, b: Int) = (0..16 step 8).sumOf { abs((a shr it and 255) - (b shr it and 255)) } < 96
}
