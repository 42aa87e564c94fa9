/*
 * Decodes an img source holding a base64 PNG data URI into a BitmapDrawable for Html rendering,
 * using the app resources; a null source throws.
 */
package app.ui.util

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import pl.elnobex.mkonferencja.MKApp

class HtmlImageGetter(val maxWidth: Int?) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable =
        source!!
            .replace("data:image/png;base64,", "")
            .run { Base64.decode(this, Base64.DEFAULT) }
            .run { BitmapFactory.decodeByteArray(this, 0, this.size) }
            .run { BitmapDrawable(MKApp.instance!!.resources, this) }
            .run {
                // With a positive maxWidth the width is set to it and height keeps the aspect
                // ratio: 200x100 with maxWidth 400 gives ratio 2 and bounds 400x200. A null or
                // non-positive maxWidth keeps the intrinsic size.
                maxWidth?.takeIf { it > 0 }?.let { maxWidth ->
                    (maxWidth.toFloat() / this.intrinsicWidth).let { ratio ->
                        this.also {
                            setBounds(0, 0, maxWidth, (ratio * this.intrinsicHeight).toInt())
                        }
                    }
                } ?: this.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
            }
}
