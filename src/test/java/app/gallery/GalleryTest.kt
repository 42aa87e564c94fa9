/*
 * Runs the gallery, photo uploads, floor plans and the photo booth under Robolectric, starting
 * each test from MediaRun.main as a guest or a logged-in user. The album and tap helpers reach the
 * album "Day 1" through the gallery's first row, waiting for the expected row count before each
 * tap. The server's live JSON is read through expo and photos, both to prepare data such as the
 * upload switch in the config and to check what uploads sent. Results from the camera, crop,
 * picker and save screens are fed back with receiveResult, since no real activity returns them.
 */
package app.gallery

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.news.MediaRun
import app.screens.GalleryFragment
import app.screens.GalleryFragment2
import app.screens.PhotoBoothFragment
import app.testing.AppRun
import app.testing.StandInServer
import app.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.elnobex.mkonferencja.activities.GalleryAlbumActivity
import pl.elnobex.mkonferencja.activities.GalleryDetailActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.admin.AdminGalleryActivity
import pl.mkonferencja.mowievents.R
import java.io.File

/** The gallery, uploads, floor plans and the photo booth against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    @get:Rule val server = StandInServer()


    /**
     * Getters, so each use reads the server's current JSON; photos returns a new list, but its
     * objects are the server's own, so addProperty on them changes the data the server sends.
     */
    private val expo get() = server.server.conference("expo")
    private val photos get() = expo.getAsJsonArray("photo_items").map { it.asJsonObject }

    /**
     * Both gallery fragment types keep their list under content!!.recyclerView; any other fragment
     * fails the test.
     */
    private fun recycler(f: Fragment): RecyclerView = when (f) {
        is GalleryFragment2 -> f.content!!.recyclerView
        is GalleryFragment -> f.content!!.recyclerView
        else -> throw AssertionError()
    }

    /** Waits for [count] rows and taps row [position]. */
    private fun tap(list: RecyclerView, count: Int, position: Int) {
        // Waits for the exact row count first, so the tap does not hit an empty or half-loaded
        // list.
        assertTrue(AppRun.idleUntil { list.adapter?.itemCount == count })
        MediaRun.layout(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun gallery(main: MainActivity) = MediaRun.module(main, 10) as GalleryFragment2

    /** The photos screen of album "Day 1", reached from the gallery. */
    private fun album(main: MainActivity, count: Int): Pair<GalleryAlbumActivity, GalleryFragment2> {
        // The gallery's first and only row is the album; tapping it starts GalleryAlbumActivity.
        tap(recycler(gallery(main)), 1, 0)
        val album = AppRun.next(main) as GalleryAlbumActivity
        val photos = album.supportFragmentManager.fragments.first { it is GalleryFragment2 } as GalleryFragment2
        assertTrue(AppRun.idleUntil { recycler(photos).adapter?.itemCount == count })
        return album to photos
    }

    @Test
    fun browseAlbumsAndPhotos() {
        val main = MediaRun.main()
        val gallery = gallery(main)
        // its view made again (as when it comes back into sight) still loads and can be refreshed
        assertTrue(AppRun.idleUntil { recycler(gallery).adapter?.itemCount == 1 })
        main.supportFragmentManager.beginTransaction().detach(gallery).commitNow()
        main.supportFragmentManager.beginTransaction().attach(gallery).commitNow()
        assertTrue(gallery.content!!.refreshLayout.isEnabled)
        // a guest may not upload before logging in
        gallery.content!!.fab.performClick()
        // A guest tapping the upload button gets the message that login is needed, not the upload
        // screen.
        assertTrue(MediaRun.shows(main, main.getString(R.string.alert_chat_must_be_login)))
        shadowOf(main).clickMenuItem(R.id.nav_gallery)
        // Choosing the gallery from the navigation menu shows the albums in a grid.
        assertTrue(recycler(gallery).layoutManager is GridLayoutManager)
        val (album, photos) = album(main, 1)
        assertEquals("Day 1", album.title)
        // recreated by the system (a rotation): still the album's photo, not the top-level gallery
        val again = Robolectric.buildActivity(GalleryAlbumActivity::class.java, album.intent).setup().recreate().get()
        val restored = again.supportFragmentManager.fragments.first { it is GalleryFragment2 } as GalleryFragment2
        // After recreate the album still shows its photo: the second of the ConcatAdapter's
        // adapters holds one item, so the fragment kept its album instead of falling back to the
        // whole gallery.
        assertTrue(AppRun.idleUntil { (recycler(restored).adapter as ConcatAdapter).adapters[1].itemCount == 1 })
        // share: the photo is downloaded and handed over
        recycler(photos).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageButtonGalleryShare)!!.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(AppRun.idleUntil { app.peekNextStartedActivity() != null })
        // Sharing starts a chooser; the ACTION_SEND intent is inside it as EXTRA_INTENT, and it
        // only starts once the photo has been downloaded, hence the wait.
        val share = app.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        tap(recycler(photos), 1, 0)
        val detail = AppRun.next(album) as GalleryDetailActivity
        // Tapping the photo opens the detail pager with one page.
        assertEquals(1, detail.findViewById<ViewPager2>(R.id.viewPagerGallery)!!.adapter!!.itemCount)
    }

    @Test
    fun userUploadsToTheChosenAlbumWithinItsLimit() {
        // one photo of hers is in the album already; it takes two per user
        photos[0].addProperty("_createdBy", 101)
        val main = MediaRun.main("ola.nowak@example.com", "participant1")
        val (album, fragment) = album(main, 1)
        fragment.content!!.fab.performClick()
        val upload = AppRun.next(album) as AdminGalleryActivity
        // For a user the multi-photo button is GONE; the admin test uses it.
        assertEquals(View.GONE, upload.binding.buttonGalleryMulti.visibility)
        assertTrue(AppRun.idleUntil { upload.binding.spinnerAlbums.adapter?.count == 2 })
        // Opened from an album, the upload screen preselects that album, id 10, and shows its
        // limit text.
        assertEquals(10, upload.selectedAlbum!!.id)
        assertEquals(View.VISIBLE, upload.binding.albumLimitText.visibility)

        fun send(title: String) {
            // Each send picks a photo first, and the send button is enabled once a photo is
            // chosen.
            MediaRun.pickPhoto(upload, upload.binding.imageView)
            assertTrue(upload.binding.buttonGallerySend.isEnabled)
            upload.binding.titleInput.setText(title)
            upload.binding.buttonGallerySend.performClick()
        }
        send("Stage")
        assertTrue(MediaRun.shows(upload, upload.getString(R.string.alert_photo_sent)))
        send("Crowd")
        assertTrue(MediaRun.shows(upload, upload.getString(R.string.error_album_limit)))
        // The second send hit the limit, so the server holds only the existing photo and "Stage".
        assertEquals(listOf("Venue map", "Stage"), this.photos.map { it.get("title").asString })
        assertEquals(10, this.photos[1].get("photoAlbum").asInt)

        // the main album takes it
        upload.binding.spinnerAlbums.setSelection(0)
        AppRun.pump()
        // The photo and title are still set after the refused send, so clicking send again posts
        // them to the newly selected album.
        upload.binding.buttonGallerySend.performClick()
        assertTrue(AppRun.idleUntil { this.photos.size == 3 })
        assertEquals(0, this.photos[2].get("photoAlbum").asInt)

        // back in the album, the next sync shows the new photo
        upload.finish()
        // Finishing the upload screen with RESULT_OK makes the album sync again, and it then shows
        // both of its photos.
        shadowOf(album).receiveResult(Intent(album, AdminGalleryActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(AppRun.idleUntil { recycler(fragment).adapter?.itemCount == 2 })
    }

    @Test
    fun noUploadsForParticipantsWhenTheEventTurnsThemOff() {
        expo.getAsJsonObject("config").addProperty("user_can_upload_photo", false)
        val main = MediaRun.main("jan.kowalski@example.com", "participant2")
        val fab = gallery(main).content!!.fab
        AppRun.pump()
        // With user_can_upload_photo false, the button is not VISIBLE for a participant.
        assertFalse(fab.visibility == View.VISIBLE)
    }

    @Test
    fun adminUploadsSeveralPhotosToAnyAlbum() {
        expo.getAsJsonObject("config").addProperty("user_can_upload_photo", false)
        val main = MediaRun.main("admin@example.com", "admin1")
        val gallery = gallery(main)
        // the albums to choose from are the synced ones
        assertTrue(AppRun.idleUntil { recycler(gallery).adapter?.itemCount == 1 })
        // The same switch is false here, yet the button shows for an admin.
        assertTrue(AppRun.idleUntil { gallery.content!!.fab.visibility == View.VISIBLE })
        gallery.content!!.fab.performClick()
        val upload = AppRun.next(main) as AdminGalleryActivity
        assertTrue(AppRun.idleUntil { upload.binding.spinnerAlbums.adapter?.count == 2 })
        // Index 1 of the spinner is album 10, as the check on photoAlbum at the end shows.
        upload.binding.spinnerAlbums.setSelection(1)
        AppRun.pump()
        upload.binding.buttonGalleryMulti.performClick()
        val shadow = shadowOf(upload)
        val get = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, get.intent.action)
        val clip = ClipData.newRawUri("photos", MediaRun.picture("a.png")).apply { addItem(ClipData.Item(MediaRun.picture("b.png"))) }
        // Two pictures come back as ClipData, which is how a multiple selection is returned.
        shadow.receiveResult(get.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // The upload is confirmed in a dialog before it is sent.
        MediaRun.confirm()
        assertTrue(MediaRun.shows(upload, upload.getString(R.string.alert_photo_sent)))
        // the album's limit per user binds users, not admins
        assertEquals(listOf(10, 10, 10), photos.map { it.get("photoAlbum").asInt })
    }

    @Test
    fun floorPlans() {
        val main = MediaRun.main()
        val plans = MediaRun.module(main, 28) as GalleryFragment
        tap(recycler(plans), 1, 0)
        val detail = AppRun.next(main) as GalleryDetailActivity
        // The floor plan module uses a GalleryFragment; its single entry opens the detail pager
        // with one page.
        assertEquals(1, detail.findViewById<ViewPager2>(R.id.viewPagerGallery)!!.adapter!!.itemCount)
    }

    @Test
    fun photoBoothTakesSavesAndSharesAPhoto() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted first, so the booth starts the camera without asking for it.
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        val main = MediaRun.main()
        val booth = MediaRun.module(main, 36) as PhotoBoothFragment
        booth.content!!.actionButton.performClick()
        // the camera: writes its picture where the app asked
        val shadow = shadowOf(main)
        val camera = shadow.nextStartedActivityForResult
        val output = camera.intent.getParcelableExtra<Uri>("output")!!
        // The camera intent's output URI points at the booth's temporary file.
        assertTrue(output.toString().endsWith("photo_booth_temp.jpeg"))
        // A test image is copied into that temporary file to stand for the camera's picture before
        // the result is delivered.
        File("stubs/server/files/floor-plan.png").copyTo(AppUtils.getTempFile(app, "photo_booth_temp.jpeg")!!, true)
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null)
        // After the camera result a crop step runs; the photo is set and the second button shown
        // only after it.
        MediaRun.crop(shadow)
        assertTrue(AppRun.idleUntil { booth.photoBitmap != null && booth.content!!.secondButton.visibility == View.VISIBLE })

        booth.content!!.secondButton.performClick()
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // Sharing sends the photo as an EXTRA_STREAM URI inside a chooser.
        assertNotNull(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        booth.content!!.firstButton.performClick()
        val save = shadow.nextStartedActivityForResult
        // Saving asks for a target through ACTION_CREATE_DOCUMENT; the registered output stream
        // collects what the booth writes to the chosen URI.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.action)
        val target = Uri.parse("content://documents/photo.jpeg")
        val saved = java.io.ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(target, saved)
        shadow.receiveResult(save.intent, Activity.RESULT_OK, Intent().setData(target))
        assertTrue(AppRun.idleUntil { saved.size() > 0 })
    }
}
