/*
 * Shows one image in a zoomable view, loaded from imageUrl without a fade.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.conference.ImageLoader
import com.jsibbold.zoomage.ZoomageView
import pl.mkonferencja.mowievents.R

class GalleryDetailFragment : BaseFragment<String?>() {
    /**
     * Must be set before the view is created, since onCreateView reads it only once.
     */
    var imageUrl: String? = null
    var listener: GalleryDetailListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The layout's root must be a ZoomageView, or this cast throws.
        val view = inflater.inflate(
            R.layout.fragment_gallery_detail, container, false
        ) as ZoomageView
        ImageLoader.loadImageNoFade(view, imageUrl)
        return view
    }

    interface GalleryDetailListener

    companion object
}
