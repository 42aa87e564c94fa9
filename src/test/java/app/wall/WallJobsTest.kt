package app.wall

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WallAdapter
import app.media.picker.PhotoVideoSheet
import app.screens.WallFragment
import app.testing.AppRun
import app.testing.StandInServer
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.WallMessageActivity
import pl.mkonferencja.mowievents.R

/** The next activity [activity] started for a result that matches [test] (others are passed over). */
internal fun startedForResult(activity: Activity, test: (Intent) -> Boolean): ShadowActivity.IntentForResult {
    var found: ShadowActivity.IntentForResult? = null
    assertTrue(AppRun.idleUntil {
        found = generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { test(it.intent) }
        found != null
    })
    return found!!
}

/** Picks a photo as a user would: [attach], the sheet's gallery row, the gallery, the cropper. */
internal fun pickPhoto(host: FragmentActivity, attach: View) {
    attach.performClick()
    AppRun.pump()
    val sheet = host.supportFragmentManager.findFragmentByTag("Dialog") as PhotoVideoSheet
    sheet.requireView().findViewById<View>(R.id.linearGalleryPhoto)!!.performClick()
    val pick = startedForResult(host) { it.action == Intent.ACTION_GET_CONTENT }
    val jpeg = File(host.cacheDir, "picked.jpg")
    jpeg.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg)))
    val crop = startedForResult(host) { it.component?.className == CropImageActivity::class.java.name }
    val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
    assertTrue(AppRun.idleUntil { cropper.isFinishing })
    shadowOf(host).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
}

/** The wall, from the launcher through the open event's wall module, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class WallJobsTest {
    @get:Rule val server = StandInServer()

    /** Launcher -> event switcher -> expo -> log in as [email] -> the wall module. */
    private fun wallAs(email: String, password: String): Pair<MainActivity, WallFragment> {
        val main = AppRun.logIn(AppRun.openEvent(), email, password)
        main.openModule(main.getModule(19))
        assertTrue(AppRun.idleUntil { (main.currentFragment as? WallFragment)?.wallAdapter?.items?.size == 2 })
        return main to main.currentFragment as WallFragment
    }

    private fun ids(wall: WallFragment) = wall.wallAdapter!!.items.map { it.id }

    private fun row(rv: RecyclerView, position: Int): RecyclerView.ViewHolder {
        rv.measure(0, 0)
        rv.layout(0, 0, 600, 8000)
        return rv.findViewHolderForAdapterPosition(position)!!
    }

    private fun post(wall: WallFragment, id: Int) =
        row(wall.content!!.recyclerView, wall.wallAdapter!!.items.indexOfFirst { it.id == id }) as WallAdapter.ViewHolder

    /** Waits for a snackbar with [text], in small steps (a snackbar times out). */
    private fun shows(activity: Activity, text: String): Boolean {
        fun find(v: View): Boolean = (v.id == R.id.snackbar_text && (v as TextView).text.contains(text)) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (find(activity.window.decorView)) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun rowTexts(rv: RecyclerView): List<String> {
        rv.measure(0, 0)
        rv.layout(0, 0, 600, 8000)
        return AppRun.texts(rv)
    }

    private fun confirm() {
        AppRun.pump()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun send(wall: WallFragment, text: String) {
        wall.content!!.editor.setText(text)
        wall.content!!.boldButton.performClick()
    }

    /** The wall's refresh as a push starts it: fetch, store, reload. */
    private fun sync(wall: WallFragment) {
        LocalBroadcastManager.getInstance(wall.requireContext()).sendBroadcast(Intent("refresh-wall"))
        AppRun.pump()
        assertTrue(AppRun.idleUntil { !wall.content!!.refreshLayout.isRefreshing })
        AppRun.pump()
    }

    @Test
    fun readsSortsAndSearchesTheWall() {
        val (main, wall) = wallAs("ola.nowak@example.com", "participant1")
        assertEquals(listOf(2, 1), ids(wall)) // newest first
        assertEquals("Hello everyone, see you at the opening!", post(wall, 1).contentView.text.toString().trim())
        assertEquals("Jan Kowalski", post(wall, 1).nameView.text.toString())

        wall.onOptionsItemSelected(RoboMenuItem(R.id.nav_order))
        AppRun.pump()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3) // by likes
        assertTrue(AppRun.idleUntil { ids(wall) == listOf(1, 2) })

        val search = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.nav_search)
        (search.actionView as androidx.appcompat.widget.SearchView).setQuery("coffee", false)
        assertTrue(AppRun.idleUntil { ids(wall) == listOf(2) })
    }

    @Test
    fun postsTextAndRefusesOverlongPosts() {
        val (main, wall) = wallAs("ola.nowak@example.com", "participant1")
        send(wall, "x".repeat(1025))
        assertTrue(shows(main, main.getString(R.string.error_message_to_long)))
        assertFalse(wall.sending)

        send(wall, "  <b>Live</b> from the hall  ")
        assertTrue(AppRun.idleUntil { wall.wallAdapter!!.items.size == 3 })
        assertEquals("<b>Live</b> from the hall", wall.wallAdapter!!.items[0].content)
        assertEquals("", wall.content!!.editor.text.toString())
    }

    @Test
    fun postsWithAPhotoFromTheGallery() {
        val (main, wall) = wallAs("ola.nowak@example.com", "participant1")
        pickPhoto(main, wall.content!!.italicButton)
        assertTrue(AppRun.idleUntil { wall.attachmentImagePath != null })

        send(wall, "With a photo")
        assertTrue(AppRun.idleUntil { wall.wallAdapter!!.items.size == 3 })
        assertEquals("With a photo", wall.wallAdapter!!.items[0].content)
        assertTrue(wall.wallAdapter!!.items[0].photo.contains("/uploads/"))
        assertEquals(null, wall.attachmentImagePath)
    }

    @Test
    fun postsAVideoAndTellsWhenItsUploadIsRefused() {
        val (main, wall) = wallAs("ola.nowak@example.com", "participant1")
        wall.content!!.italicButton.performClick()
        AppRun.pump()
        val sheet = main.supportFragmentManager.findFragmentByTag("Dialog") as PhotoVideoSheet
        sheet.requireView().findViewById<View>(R.id.linearChooseVideo)!!.performClick()
        val pick = startedForResult(main) { it.action == Intent.ACTION_GET_CONTENT }
        val mp4 = File(main.cacheDir, "picked.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        // the frame the preview is taken from
        val output = FileProvider.getUriForFile(main, "pl.mkonferencja.mowievents.provider", File(File(main.filesDir, "temp"), "wall_temp.mp4"))
        ShadowMediaMetadataRetriever.addFrame(main, output, 5000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(mp4)))
        assertTrue(AppRun.idleUntil(20000) { wall.attachmentVideoPath != null })

        // without codecs the prepared video is empty: the server refuses it, the app names the video
        send(wall, "A video")
        assertTrue(shows(main, main.getString(R.string.error_upload_video)))
        assertEquals(2, wall.wallAdapter!!.items.size)
        assertFalse(wall.sending)
    }

    @Test
    fun likeToggles() {
        val (main, wall) = wallAs("ola.nowak@example.com", "participant1")
        assertTrue(wall.wallAdapter!!.items.first { it.id == 1 }.liked)
        post(wall, 1).likeButton.performClick()
        assertTrue(AppRun.idleUntil { wall.wallAdapter!!.items.first { it.id == 1 }.let { !it.liked && it.likesCount == 0 } })
        post(wall, 1).likeButton.performClick()
        assertTrue(AppRun.idleUntil { wall.wallAdapter!!.items.first { it.id == 1 }.let { it.liked && it.likesCount == 1 } })
        // own posts cannot be liked
        post(wall, 2).likeButton.performClick()
        assertTrue(shows(main, main.getString(R.string.wall_cant_like_yourself)))
    }

    @Test
    fun opensAPostAndComments() {
        val (main, wall) = wallAs("ola.nowak@example.com", "participant1")
        post(wall, 1).itemView.performClick()
        val detail = AppRun.next(main) as WallMessageActivity
        assertTrue(AppRun.idleUntil { rowTexts(detail.binding.recyclerViewComments).contains("Can't wait!") })
        detail.binding.editTextWallMessage.setText("See you there")
        detail.binding.imageButtonWallSend.performClick()
        assertTrue(AppRun.idleUntil { detail.wallMessage?.commentsCount == 2 })
        assertTrue(AppRun.idleUntil { rowTexts(detail.binding.recyclerViewComments).contains("See you there") })
    }

    private fun report(text: String) {
        AppRun.pump()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editTextInput)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun reportsAPostAndAComment() {
        val (main, wall) = wallAs("jan.kowalski@example.com", "participant2")
        post(wall, 2).moreButton.performClick() // someone else's post: report, not delete
        report("Spam")
        assertTrue(shows(main, main.getString(R.string.alert_report_wall_send)))

        post(wall, 1).itemView.performClick()
        val detail = AppRun.next(main) as WallMessageActivity
        val comments = detail.binding.recyclerViewComments
        assertTrue(AppRun.idleUntil { comments.adapter!!.itemCount == 2 })
        row(comments, 1).itemView.findViewById<View>(R.id.imageButtonDeleteWall)!!.performClick()
        report("Rude")
        assertTrue(AppRun.idleUntil {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == main.getString(R.string.alert_report_wall_send)
        })
    }

    @Test
    fun deletesMyPostAndADeletedPostLeavesOnSync() {
        val (_, wall) = wallAs("ola.nowak@example.com", "participant1")
        val mine = wall.wallAdapter!!.items.first { it.id == 2 }
        post(wall, 2).moreButton.performClick()
        confirm()
        assertTrue(AppRun.idleUntil { ids(wall) == listOf(1) })
        // a stale local copy (deleted elsewhere) goes with the next sync
        Thread { MKApp.instance!!.wallRepository.wallDatabase.messageDao().insert(mine) }.apply { start() }.join()
        wall.loadData()
        assertTrue(AppRun.idleUntil { ids(wall) == listOf(2, 1) })
        sync(wall)
        assertTrue(AppRun.idleUntil { ids(wall) == listOf(1) })
    }

    @Test
    fun savesAWallImageAndTurnsWallPushOffAndOn() {
        val (main, wall) = wallAs("ola.nowak@example.com", "participant1")
        post(wall, 2).shareButton.performClick()
        val save = startedForResult(main) { it.action == Intent.ACTION_CREATE_DOCUMENT }
        assertEquals("floor-plan.png.jpeg", save.intent.getStringExtra(Intent.EXTRA_TITLE))
        val target = Uri.parse("content://documents/saved.jpeg")
        val written = java.io.ByteArrayOutputStream()
        shadowOf(main.contentResolver).registerOutputStream(target, written)
        shadowOf(main).receiveResult(save.intent, Activity.RESULT_OK, Intent().setData(target))
        assertTrue(written.size() > 0)

        val slug = MKApp.instance!!.config.conferenceId
        assertTrue(wall.userSettings!!.isWallEnabled(slug))
        wall.onOptionsItemSelected(RoboMenuItem(R.id.nav_notifi))
        assertFalse(wall.userSettings!!.isWallEnabled(slug))
        wall.onOptionsItemSelected(RoboMenuItem(R.id.nav_notifi))
        assertTrue(wall.userSettings!!.isWallEnabled(slug))
    }

    @Test
    fun readOnlyWallIsForUsersOnly() {
        val (main, wall) = wallAs("ola.nowak@example.com", "participant1")
        wall.userSettings!!.wallBlocked = true
        wall.onResume()
        assertEquals(View.GONE, wall.content!!.toolsLayout.visibility)
        // the wall curfew stops a post before it is sent
        wall.userSettings!!.wallCurfewStart = 1
        wall.userSettings!!.wallCurfewEnd = 1439
        send(wall, "Late")
        assertTrue(shows(main, wall.userSettings!!.buildCurfewMessage(main, 1)))
        assertFalse(wall.sending)
    }

    @Test
    fun adminPassesTheReadOnlyWallAndDeletesAnyPost() {
        val (main, wall) = wallAs("admin@example.com", "admin1")
        wall.userSettings!!.wallBlocked = true
        wall.onResume()
        assertEquals(View.VISIBLE, wall.content!!.toolsLayout.visibility)
        // any comment: from the post's screen
        post(wall, 1).itemView.performClick()
        val detail = AppRun.next(main) as WallMessageActivity
        val comments = detail.binding.recyclerViewComments
        assertTrue(AppRun.idleUntil { comments.adapter!!.itemCount == 2 }) // the post and its comment
        row(comments, 1).itemView.findViewById<View>(R.id.imageButtonDeleteWall)!!.performClick()
        confirm()
        assertTrue(AppRun.idleUntil { comments.adapter!!.itemCount == 1 && detail.wallMessage?.commentsCount == 0 })
        detail.finish()
        // any post: from the wall
        post(wall, 1).moreButton.performClick()
        confirm()
        assertTrue(AppRun.idleUntil { ids(wall) == listOf(2) })
        sync(wall)
        assertEquals(listOf(2), ids(wall))
    }
}
