package app.qrscanner

import android.hardware.Camera
import com.google.android.gms.common.images.Size

/**
 * A camera preview size with the picture size of the same aspect ratio, if there is one.
 */
@Suppress("DEPRECATION")
internal class SizePair(val preview: Size, val picture: Size?) {

    constructor(preview: Camera.Size, picture: Camera.Size?) :
        this(Size(preview.width, preview.height), picture?.let { Size(it.width, it.height) })
}
