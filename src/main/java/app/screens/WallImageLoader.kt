/*
 * Loads a pasted content image off the main thread and saves a copy as a temp PNG. The saved
 * file's path goes to the fragment's attachmentImagePath. After the IO block returns, the bitmap
 * is shown in the fragment's image view.
 */
package app.screens

import android.graphics.Bitmap
import android.os.Build
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.utils.AppUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WallImageLoader(private val fragment: WallFragment, private val imageSource: InputContentInfoCompat) {
  suspend fun loadImage() {
    // The Ref carries the bitmap out of the IO block to the image view.
    val bitmapRef = Ref.ObjectRef<Bitmap?>()
    bitmapRef.element = null
    withContext(Dispatchers.IO) {
      // Below API 25 nothing is loaded, so the image view receives null and attachmentImagePath is
      // left unchanged.
      if (Build.VERSION.SDK_INT >= 25) {
        bitmapRef.element = AppUtils.loadBitmap(fragment.activity, imageSource.contentUri)
        fragment.attachmentImagePath = AppUtils.getTempFile(fragment.activity, "wall_temp.png").path
        AppUtils.saveBitmap(bitmapRef.element, fragment.attachmentImagePath)
      }
    }
    fragment.content?.imageView?.setImageBitmap(bitmapRef.element)
  }
}
