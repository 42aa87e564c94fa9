/*
 * Loads images into ImageViews with Glide, and every public entry point goes through one private
 * builder. The callers choose whether to use a placeholder, a crossfade, center crop and a
 * half-size thumbnail. Each entry point takes a callback that reports success or failure, and the
 * callback runs on the view's thread. The Kotlin extension forms only pass a path and a
 * placeholder on to the matching object methods.
 */
package app.conference

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

@SuppressLint("CheckResult")
object ImageLoader {

    /**
     * Builds one Glide request from the flags and starts it into the view. The builder calls below
     * throw away their return values because they change the request in place.
     */
    private fun loadInto(
        imageView: ImageView,
        path: String?,
        @DrawableRes placeholder: Int,
        crossfade: Boolean,
        centerCrop: Boolean,
        thumbnail: Boolean,
        onLoaded: (Boolean) -> Unit
    ) {
        val request = GlideApp.with(imageView.context).asDrawable().load(path)
            .placeholder(placeholder)

        if (crossfade) {
            // The fade between the placeholder and the loaded image lasts 300 ms.
            val factory = DrawableTransitionOptions.withCrossFade(
                DrawableCrossFadeFactory.Builder(300)
                    .setCrossFadeEnabled(true)
                    .build())
            request.transition(factory)
        }

        // Without center crop the image is loaded at its original size
        if (!centerCrop) {
            request.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            request.dontTransform()
        }

        // A thumbnail request at half of the target size is shown first while the full image is
        // still loading.
        if (thumbnail) {
            request
                .thumbnail(0.5f)
        }

        request
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Posting sends the callback to the view's thread. Returning false lets Glide
                    // go on to update the target as it normally would.
                    imageView.post { onLoaded(false) }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    imageView.post { onLoaded(true) }
                    return false
                }
            })
            .format(DecodeFormat.PREFER_ARGB_8888)
            .into(imageView)
    }

    /**
     * Does nothing when the view is null. This path always asks for a thumbnail first.
     */
    fun loadImage(
        view: ImageView?,
        path: String?,
        @DrawableRes placeholderId: Int = -1,
        crossfade: Boolean = true,
        centerCrop: Boolean = false,
        onLoaded: (Boolean) -> Unit = {}
    ) {
        view?.run {
            loadInto(this, path, placeholderId, crossfade, centerCrop, true, onLoaded)
        }
    }

    /**
     * Takes the same arguments as loadImage, crossfade included. The only difference is that it
     * loads no thumbnail.
     */
    fun loadImageNoFade(
        view: ImageView?,
        path: String?,
        @DrawableRes placeholderId: Int = -1,
        crossfade: Boolean = true,
        centerCrop: Boolean = false,
        onLoaded: (Boolean) -> Unit = {}
    ) {
        view?.run {
            loadInto(this, path, placeholderId, crossfade, centerCrop, false, onLoaded)
        }
    }

    /** The same loads called on the view, e.g. `imageView.loadImage(url)`. */
    fun ImageView?.loadImage(path: String?, @DrawableRes placeholderId: Int = -1) =
        loadImage(this, path, placeholderId)

    /**
     * An extension on a nullable view that uses the default crossfade, no center crop and a no-op
     * callback.
     */
    fun ImageView?.loadImageNoFade(path: String?, @DrawableRes placeholderId: Int = -1) =
        loadImageNoFade(this, path, placeholderId)

    /**
     * Uses a crossfade, loads at the original size with no thumbnail, and ignores the load result.
     */
    fun loadPlaceholder(imageView: ImageView, path: String?, @DrawableRes placeholderId: Int) {
        loadInto(
            imageView, path,
            placeholderId,
            crossfade = true,
            centerCrop = false,
            thumbnail = false
        ) {}
    }

}
