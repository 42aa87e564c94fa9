/*
 * Lets the user pick one photo through ImagePicker or, for type 0, several through the system
 * content picker, and hands the sending to separate action classes. onCreate reads the type and
 * album extras, wires both pickers and loads the albums in a coroutine through GetAlbumsCoroutine.
 * The chosen album lives in selectedAlbum and the picked file in photoPath. The send button stays
 * disabled until a photo path exists.
 */
package pl.elnobex.mkonferencja.admin

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.admin.callbacks.DialogCancelListener
import app.admin.callbacks.GalleryUploadAction
import app.admin.callbacks.GetAlbumsCoroutine
import app.admin.callbacks.SendPhotoAction
import app.base.BaseActivity
import app.media.picker.ImagePicker
import app.model.GalleryItem
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import pl.mkonferencja.mowievents.R

/**
 * Uploads a photo, with a title and an optional video link, to a chosen album of the gallery.
 * The "type" extra is 0 for admins, who upload through the admin endpoint and may send several
 * photos at once, and 1 for users allowed to upload. Returns RESULT_OK once something was sent.
 */
class AdminGalleryActivity : BaseActivity() {

    /**
     * Looks up the screen's views by id once from the inflated root; every id must exist in
     * activity_admin_gallery or construction fails.
     */
    class Binding(val root: View) {
        val cardViewAlbums: View = root.findViewById(R.id.cardViewAlbums)
        val spinnerAlbums: Spinner = root.findViewById(R.id.spinnerAlbums)
        val albumLimitText: TextView = root.findViewById(R.id.textViewAlbumLimit)
        val imageView: ImageView = root.findViewById(R.id.imageViewGalleryPhoto)
        val titleInput: EditText = root.findViewById(R.id.editTextGalleryTitle)
        val messageInput: EditText = root.findViewById(R.id.editTextGalleryLink)
        val buttonGallerySend: MaterialButton = root.findViewById(R.id.buttonGallerySend)
        val buttonGalleryMulti: MaterialButton = root.findViewById(R.id.buttonGalleryMulti)
    }

    lateinit var binding: Binding

    /** The album to preselect; -1 is the main album. */
    var albumId = -1

    /** The upload type passed to ArticleApi.uploadPhoto: 0 admin, 1 user. */
    var eventId = 1

    var selectedAlbum: GalleryItem? = null

    /** The album the picked photos go to; the same as [selectedAlbum]. */
    val galleryItem: GalleryItem?
        get() = selectedAlbum

    var photoPath: String? = null

    /** Uploads of a multi-photo send still waiting for their answer. */
    var pendingCount = 0

    /**
     * Another name for pendingCount; reading or writing either one changes the same value.
     */
    var uploadCount: Int
        get() = pendingCount
        set(value) {
            pendingCount = value
        }

    private var imagePicker: ImagePicker? = null

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires. A
     * multiple selection arrives as clipData, while a single pick comes only as data, so it is
     * wrapped in a one-item ClipData and both take the same path. A cancelled pick yields a count
     * of 0 and nothing happens; otherwise the user confirms the count before GalleryUploadAction
     * gets the items.
     */
    private val multiLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val clipData = result.data?.let { data -> data.clipData ?: data.data?.let { ClipData.newRawUri("", it) } }
        val count = clipData?.itemCount ?: 0
        if (count > 0) {
            MaterialAlertDialogBuilder(this)
                .setMessage(getString(R.string.alert_send_photos, count))
                .setNegativeButton(R.string.cancel, DialogCancelListener)
                .setPositiveButton(R.string.yes) { _, _ -> GalleryUploadAction(this, clipData).invoke() }
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = Binding(LayoutInflater.from(this).inflate(R.layout.activity_admin_gallery, null))
        setContentView(binding.root)
        title = getString(R.string.gallery_upload_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing type extra counts as 1, the user upload.
        eventId = intent.getIntExtra("type", 1)
        // -2 is the gallery's top level, whose photos go to the main album.
        albumId = intent.getIntExtra("albumId", -2).let { if (it == -2) -1 else it }

        // Only a ready image matters here: it becomes the file to send and the preview, and the
        // send button is re-checked.
        imagePicker = ImagePicker.ofActivity(this, "gallery_photo.jpeg", callback = object : ImagePicker.Callback {
            override fun onImageReady(bitmap: Bitmap?, filePath: String) {
                photoPath = filePath
                binding.imageView.setImageBitmap(bitmap)
                setSendEnabled(true)
            }

            override fun onVideoReady(previewBitmap: Bitmap?, sourceFilePath: String, destFilePath: String) {}
            override fun onDismiss() {}
            override fun onStart() {}
            override fun onComplete() {}
            override fun onProgress(ratio: Double) {}
            override fun onReset() {}
        })
        binding.imageView.setOnClickListener { imagePicker?.showPickerDialog() }
        binding.buttonGallerySend.setOnClickListener { SendPhotoAction(this).invoke() }
        // Only admins (type 0) get the multi-photo button, which asks the system picker for
        // several images at once.
        if (eventId == 0) {
            binding.buttonGalleryMulti.visibility = View.VISIBLE
            binding.buttonGalleryMulti.setOnClickListener {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                multiLauncher.launch(intent)
            }
        }
        appConfig?.let { AppUtils.tintButton(binding.buttonGallerySend, it.accentColor) }

        lifecycleScope.launch { GetAlbumsCoroutine(this@AdminGalleryActivity)() }
    }

    /** Shows the per-user photo limit of the chosen album, if it has one. */
    fun updateSelectedAlbum() {
        // A missing album or a limit of 0 hides the note. With a limit of 5 the note shows,
        // formatted with 5. The text is set even while the note is hidden.
        val limit = selectedAlbum?.limitPerUser ?: 0
        binding.albumLimitText.visibility = if (limit > 0) View.VISIBLE else View.GONE
        binding.albumLimitText.text = getString(R.string.album_limit, limit)
    }

    fun setSendEnabled(enabled: Boolean) {
        // Both the caller's flag and a picked photo are needed, so setSendEnabled(true) before any
        // photo is picked still leaves the button off.
        binding.buttonGallerySend.isEnabled = enabled && photoPath != null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button just closes the screen, with the slide-out animation from finish.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
