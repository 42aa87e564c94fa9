/*
 * Loads the default album list on the IO dispatcher, then fills the activity's album spinner with
 * a leading "main album" entry followed by the loaded albums. It preselects the entry whose id
 * equals activity.albumId and keeps activity.selectedAlbum and updateSelectedAlbum in step with
 * later spinner choices. If nothing loads, the album card is hidden instead.
 */
package app.admin.callbacks

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.model.GalleryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.admin.AdminGalleryActivity

class GetAlbumsCoroutine(private val activity: AdminGalleryActivity) {

    suspend operator fun invoke() {
        val albums = withContext(Dispatchers.IO) {
            val app = MKApp.instance
            app!!.database.loadDefaultAlbumPhotos()
        }

        if (albums.isNotEmpty()) {
            val newAlbum = GalleryItem()
            // The -1 id matches the value SendPhotoAction sends when selectedAlbum is null.
            newAlbum.id = -1
            newAlbum.title = activity.getString(R.string.main_album)
            val adapterList = listOf(newAlbum) + albums
            activity.binding.spinnerAlbums.adapter = ArrayAdapter(
                activity,
                android.R.layout.simple_spinner_dropdown_item,
                adapterList
            )
            activity.selectedAlbum = adapterList.find { it.id == activity.albumId }
            activity.updateSelectedAlbum()
            // If no entry matches albumId, find above leaves selectedAlbum null and indexOfFirst
            // yields -1.
            activity.binding.spinnerAlbums.setSelection(adapterList.indexOfFirst { it.id == activity.albumId })
            activity.binding.spinnerAlbums.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position indexes adapterList directly, so position 0 is the synthetic main
                    // album.
                    activity.selectedAlbum = adapterList[position]
                    activity.updateSelectedAlbum()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        } else {
            activity.binding.cardViewAlbums.visibility = View.GONE
        }
    }
}
