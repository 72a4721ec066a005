/*
 * Keeps saved works as JPEG files in an app-private "pictures" folder, created on demand at each
 * access. It lists the files newest first by modification time, so re-saving a work moves it to
 * the front. BitmapLoader decodes a path back into a bitmap, or null if the file cannot be
 * decoded.
 */
package io.dordavan.com.coloringbook.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.dordavan.com.coloringbook.app.BookApp
import java.io.File

object FileStorage {
    private val dir get() = File(BookApp.instance.filesDir, "pictures").apply { mkdirs() }

    /**
     * listFiles can return null on an I/O error, and the !! then throws.
     */
    fun files() = dir.listFiles()!!.sortedByDescending { it.lastModified() }.map { it.path }

    fun save(bitmap: Bitmap, fileName: String?): String {
        // A null name creates a new file named by the current milliseconds. An existing name is
        // overwritten.
        val file = File(fileName ?: "$dir/${System.currentTimeMillis()}.jpg")
        // Quality 95 is still lossy, which is why PaintActivity's fill compares colours with a
        // tolerance.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.path
    }

    fun deleteFile(fileName: String) = File(fileName).delete()
}

object BitmapLoader {
    fun loadBitmap(fileName: String): Bitmap? = BitmapFactory.decodeFile(fileName)
}
