/*
 * Shows a photo-booth screen that places a configured overlay image over a photo and lets the user
 * save or share the result. onViewCreated loads the overlay with Glide and registers the save
 * launcher. It also wires the buttons to the image picker and calls loadLast. loadLast reads the
 * last stored photo from filesDir/temp/photo_booth_temp.jpeg, or falls back to a blank canvas, and
 * passes it through loadInto to applyOverlay for compositing. photoBitmap is shared state:
 * loadLast and applyOverlay set it, and saveOrShare reads it to decide whether saving or sharing
 * proceeds.
 */
package app.screens

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.base.BaseFragment
import app.conference.GlideRequests
import app.media.picker.ImagePicker
import app.ui.binding.CardActionBinding
import app.utils.AppUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import pl.mkonferencja.mowievents.R
import app.conference.accentColor

class PhotoBoothFragment : BaseFragment<CardActionBinding>() {

    /**
     * Holds the currently shown photo; while it is null, both the save and share buttons do
     * nothing.
     */
    var photoBitmap: Bitmap? = null
    /**
     * Holds the overlay bitmap delivered by Glide; while it is null, applyOverlay returns a plain
     * copy of the photo.
     */
    private var loadedBitmap: Bitmap? = null
    /**
     * Set in onViewCreated, and launched by saveOrShare to let the user pick a destination
     * document.
     */
    private var saveLauncher2: ActivityResultLauncher<Intent>? = null

    /**
     * Built lazily so that userSettings is read on first use; the output size falls back to 0 when
     * photoBoothRatioX or photoBoothRatioY is unset.
     */
    private val viewModel by lazy {
        ImagePicker.ofFragment(this, "photo_booth_temp.jpeg", outputWidth = userSettings?.photoBoothRatioX ?: 0, outputHeight = userSettings?.photoBoothRatioY ?: 0, callback = MediaPickerCallback(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        content = CardActionBinding.inflate(inflater, container, false)
        return content?.root
    }


    // Shows the last saved photo, or renders the overlay on an empty canvas when there is none.
    fun loadLast() = lifecycleScope.launch {

        // The file is decoded off the main thread; if the file is missing, photoBitmap keeps
        // whatever value it already had.
        withContext(Dispatchers.IO) {
            val path: String = File(requireContext().filesDir, "temp").path + "/photo_booth_temp.jpeg"
            val file = File(path)
            if (file.exists()) {
                photoBitmap = BitmapFactory.decodeFile(file.path)
            }
        }
        // The card was hidden in onViewCreated and only appears once this lookup has finished.
        content?.card?.visibility = View.VISIBLE
        if (photoBitmap != null) {
            content?.firstButton?.visibility = View.VISIBLE
            content?.secondButton?.visibility = View.VISIBLE
            content?.image?.setImageBitmap(photoBitmap)
        } else {
            // With a null path, applyOverlay only displays this 512x512 blank composite, so
            // photoBitmap stays null and the buttons stay invisible.
            val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
            loadInto(bitmap, content?.image, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = viewModel

        // Registration happens here, before the fragment is started, as the Activity Result API
        // requires.
        saveLauncher2 = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val resultIntent = result.data
                val uri = resultIntent?.data
                try {
                    // If the returned URI is null, nothing is written; use closes the stream even
                    // when writing throws.
                    val outputStream = uri?.let { context?.contentResolver?.openOutputStream(it) }
                    outputStream?.use { stream ->
                        val bos = ByteArrayOutputStream()
                        // The photo is re-encoded as JPEG at quality 90 in memory and then written
                        // in one call.
                        photoBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, bos)
                        val bitmapData = bos.toByteArray()
                        stream.write(bitmapData)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    AppUtils.showError(this, getString(R.string.error))
                }
            }
        }

        (Glide.with(this) as GlideRequests)
            .asBitmap().load(userSettings?.photoBoothImage ?: "")
            .into(object : CustomTarget<Bitmap?>() {
                // loadLast runs a second time here, so the last photo is redrawn with the overlay
                // once it arrives.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    loadedBitmap = resource
                    loadLast()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

        // The card stays hidden until loadLast has finished its file check.
        content?.card?.visibility = View.GONE

        content?.actionButton?.let { AppUtils.tintButton(it, accentColor()) }
        content?.firstButton?.let { AppUtils.tintButton(it, accentColor()) }
        content?.secondButton?.let { AppUtils.tintButton(it, accentColor()) }
        content?.actionButton?.let { AppUtils.tintButton(it, accentColor()) }

        // Tapping either the card or the action button starts the picker flow through the camera
        // permission request.
        content?.card?.setOnClickListener {
            viewModel.requestCameraPermission()
        }
        content?.actionButton?.setOnClickListener {
            viewModel.requestCameraPermission()
        }
        // INVISIBLE keeps the buttons' layout space; loadLast reveals them only when a stored
        // photo exists.
        content?.firstButton?.visibility = View.INVISIBLE
        content?.secondButton?.visibility = View.INVISIBLE
        // firstButton saves to a user-chosen document, and secondButton shares the photo.
        content?.firstButton?.setOnClickListener {
            saveOrShare(this, true)
        }
        content?.secondButton?.setOnClickListener {
            saveOrShare(this, false)
        }

        loadLast()
    }

    companion object {

        /**
         * When saving, the system document creator opens with a suggested name of photo.jpeg, and
         * saveLauncher2's callback writes the bytes. When sharing, the file at
         * filesDir/temp/photo_booth_temp.jpeg is sent, not the in-memory photoBitmap, which only
         * gates the action.
         */
        private fun saveOrShare(fragment: PhotoBoothFragment, saveToDisk: Boolean) {
            if (saveToDisk) {
                fragment.photoBitmap?.also {
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/jpeg"
                    intent.putExtra(Intent.EXTRA_TITLE, "photo.jpeg")
                    fragment.saveLauncher2?.launch(intent, null)
                }
            } else {
                fragment.photoBitmap?.also {
                    val path: String = fragment.requireContext().filesDir.toString() + "/temp"
                    val file = File("$path/photo_booth_temp.jpeg")
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    // FileProvider turns the private file into a content URI that the receiving
                    // app can read, using the provider registered under this authority.
                    val fileUri: Uri = FileProvider.getUriForFile(
                        fragment.requireContext(),
                        "pl.mkonferencja.mowievents.provider",
                        file
                    )
                    val extension = "jpeg"
                    val mimeTypeMap = MimeTypeMap.getSingleton()
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    // MimeTypeMap maps "jpeg" to image/jpeg, which is used as the intent's type.
                    intent.setDataAndType(fileUri, mimeTypeMap.getMimeTypeFromExtension(extension))
                    fragment.context?.startActivity(
                        Intent.createChooser(
                            intent,
                            fragment.getString(R.string.share)
                        )
                    )
                }
            }
        }
    }

    /**
     * time is forwarded as applyOverlay's path, so a non-null value makes the composite the stored
     * photo.
     */
    fun loadInto(
        event: Bitmap, view: ImageView?, time: String?
    ) = lifecycleScope.launch {
        applyOverlay(event, time, view)
    }

    /**
     * Draws the configured booth image over [photo] and shows the result. The image spans
     * photoBoothWidth of the photo's width (all of it when unset) and sits at the bottom, or at the
     * top for photoBoothLayout 1. A photo taken with the picker ([path] set) is replaced by the
     * branded one, which saving and sharing then use.
     */
    private suspend fun applyOverlay(photo: Bitmap, path: String?, view: ImageView?) {
        // The overlay is captured before the thread switch so that a concurrent Glide delivery
        // cannot change it mid-draw.
        val overlay = loadedBitmap
        val result = withContext(Dispatchers.Default) {
            // A mutable copy is needed because Canvas draws into it; the input bitmap is left
            // unchanged.
            val composed = photo.copy(Bitmap.Config.ARGB_8888, true)
            if (overlay != null) {
                val fraction = userSettings?.photoBoothWidth?.takeIf { it > 0 && it <= 1 } ?: 1.0
                val width = (composed.width * fraction).toInt().coerceAtLeast(1)
                // For example, a 1000x800 photo with photoBoothWidth 0.5 and a 400x100 overlay
                // gives width 500, height 125, left 250, and top 675 unless the layout is 1.
                val height = (overlay.height * width / overlay.width.toDouble()).toInt().coerceAtLeast(1)
                val left = (composed.width - width) / 2
                val top = if (userSettings?.photoBoothLayout == 1) 0 else composed.height - height
                Canvas(composed).drawBitmap(overlay, null, Rect(left, top, left + width, top + height), null)
            }
            composed
        }
        if (path != null) {
            photoBitmap = result
            // photoBitmap is assigned before this save finishes, so sharing immediately afterwards
            // may read the previously stored file.
            withContext(Dispatchers.IO) { AppUtils.saveBitmap(result, path) }
        }
        // This runs on lifecycleScope's main dispatcher after the background work, so touching the
        // view here is allowed.
        view?.setImageBitmap(result)
    }

}
