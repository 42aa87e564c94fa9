/*
 * Turns text into a barcode image: zxing encodes the contents into a matrix of modules, and encode
 * paints each set module black and every other one white, one pixel per module.
 */
package app.base.barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

/**
 * Draws a barcode (QR code, CODE_128, ...) as a black-on-white bitmap with zxing.
 */
class CommentsListener {

    @Throws(WriterException::class)
    fun encode(contents: String, format: BarcodeFormat, width: Int, height: Int, hints: Map<EncodeHintType, *>?): Bitmap {
        val matrix = MultiFormatWriter().encode(contents, format, width, height, hints)
        val w = matrix.width
        val h = matrix.height
        // The buffer is row-major, so module (x, y) sits at y * w + x; with w = 100, the module at
        // x = 3, y = 2 lands at index 203.
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                pixels[y * w + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
