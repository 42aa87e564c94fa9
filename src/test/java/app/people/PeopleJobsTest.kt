/*
 * Runs the people, partner, code-scanning, ranking and roommate features of the event app under
 * Robolectric against the test server. Each test logs in through PeopleFlow and opens a feature as
 * a menu module by its type number. Most steps follow one pattern: click a view, take the started
 * activity from AppRun.next or the application's shadow, wait with idleUntil or shows for
 * asynchronous loads, and confirm alerts with press. Two tests edit the server's conference JSON
 * before the app starts, so the first sync already sees the change. The private helpers at the end
 * find roommate rows, reach the camera by reflection and build a QR frame for the preview
 * callback.
 */
package app.people

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapters.ParticipantAdapter
import app.adapters.RankingAdapter
import app.adapters.SpeakersAdapter
import app.conference.DateFormats
import app.model.Participant
import app.screens.BusinessCardsFragment
import app.screens.GroupRankingFragment
import app.screens.MatchingFragment
import app.screens.ParticipantsFragment
import app.screens.QrScannerFragment
import app.screens.SpeakersFragment
import app.testing.AppRun
import app.testing.StandInServer
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import pl.elnobex.base.qr.qrscanner.CameraSourcePreview
import pl.elnobex.mkonferencja.activities.BusinessCardActivity
import pl.elnobex.mkonferencja.activities.ChatActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.PartnerDetailsActivity
import pl.elnobex.mkonferencja.activities.ParticipantsActivity
import pl.elnobex.mkonferencja.activities.ProfileActivity
import pl.elnobex.mkonferencja.activities.SpeakerActivity
import pl.elnobex.mkonferencja.fragments.PartnersFragment
import pl.mkonferencja.mowievents.R
import app.people.PeopleFlow.alertText
import app.people.PeopleFlow.layout
import app.people.PeopleFlow.login
import app.people.PeopleFlow.module
import app.people.PeopleFlow.press
import app.people.PeopleFlow.shows

/** People jobs run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PeopleJobsTest {
    /**
     * Each test gets a fresh server whose conference data can be edited before the app loads it,
     * as two tests below do.
     */
    @get:Rule val server = StandInServer()

    /**
     * Expected texts are formatted from the app's own resources, arguments included.
     */
    private fun str(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    /** A card is sent and a chat started, and a card is sent once: the second send is refused by the server with 1022. */
    @Test
    fun speakerGetsMyBusinessCardOnce() {
        val main = login("ola.nowak@example.com", "participant1")
        val speakers = module<SpeakersFragment>(main, 6)
        val list = speakers.content!!.list
        // The speakers come from a sync; the wait ends only once the speaker searched for by last
        // name is among the adapter's items.
        assertTrue(AppRun.idleUntil { (list.adapter as SpeakersAdapter).items.orEmpty().any { it.name?.contains("Kowalski") == true } })
        // The same search gives the position to click, so the row clicked is the one waited for.
        val position = (list.adapter as SpeakersAdapter).items!!.indexOfFirst { it.name?.contains("Kowalski") == true }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val speaker = AppRun.next(main) as SpeakerActivity
        val binding = SpeakerActivity.bindingOf(speaker)
        // The buttons are clicked only after the actions row becomes visible.
        assertTrue(AppRun.idleUntil { binding.layoutSpeakerActions.visibility == View.VISIBLE })

        binding.buttonSendCard.performClick()
        // Sending asks for confirmation; press confirms it, and success is reported as a toast.
        press()
        assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == str(R.string.alert_business_card_send) })
        binding.buttonSendCard.performClick()
        press()
        // The refused resend is shown as an alert instead, which the following press dismisses.
        assertTrue(AppRun.idleUntil { alertText() == str(R.string.alert_business_card_already_send) })
        press()

        binding.buttonChat.performClick()
        // The chat is not followed; only the intent the application was asked to start is read.
        val chat = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(104, chat.getIntExtra("receiverId", -1)) // Jan's participant account
    }

    /** The partner list (its type has no grid, which a list does not need), then a partner's page with its contacts, booth and staff. */
    @Test
    fun partnerPageShowsContactsAndStaff() {
        // Grid is dropped from the first partner type before the app starts, so the first sync
        // already sees the type without it.
        server.server.conference("expo").getAsJsonArray("partner_types")[0].asJsonObject.remove("grid")
        val main = PeopleFlow.main()
        // the staff are participants, stored with the agenda's sync that the speakers list runs
        val speakers = module<SpeakersFragment>(main, 6)
        // At least one listed speaker means that sync has finished before the partners open.
        assertTrue(AppRun.idleUntil { speakers.content!!.list.count > 0 })
        val partners = module<PartnersFragment>(main, 7)
        val list = partners.content!!.list
        assertTrue(AppRun.idleUntil { (list.adapter?.count ?: 0) > 0 })
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val page = AppRun.next(main) as PartnerDetailsActivity
        assertEquals("Example Labs", page.title)
        val pager = page.findViewById<ViewPager2>(R.id.viewPager)
        // On failure the message lists every text found. Each try lays the whole window out again
        // at 720 by 2400, because the pager creates its page views only in a layout pass.
        assertTrue(AppRun.texts(page).toString(), AppRun.idleUntil {
            layout(page.window.decorView, 2400)
            AppRun.texts(page).let { "Example Labs" in it && it.any { t -> t.contains("Kowalski") } && it.any { t -> t.contains("A1") } }
        })
        assertNotNull(pager.adapter)
    }

    /** Only public participants are listed: Paula Pusher's profile is private. */
    @Test
    fun participantsListsPublicProfiles() {
        val main = login("ola.nowak@example.com", "participant1")
        val participants = module<ParticipantsFragment>(main, 13)
        val list = participants.content!!.list
        // At least three rows must load; the names are then read from the fragment's data, not
        // from the views.
        assertTrue(AppRun.idleUntil { (list.adapter?.count ?: 0) >= 3 })
        val names = participants.participants!!.map { it.lastName }
        assertTrue(names.containsAll(listOf("Kowalski", "Admin")))
        assertFalse("Pusher" in names)

        val position = names.indexOf("Kowalski")
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val profile = AppRun.next(main) as ProfileActivity
        // The profile loads asynchronously, so shows waits for both the name and the job title.
        assertTrue(shows(profile, "Jan Kowalski"))
        assertTrue(shows(profile, "CTO"))
    }

    /** My code (CODE_128 for expo's qrCodeType 1) carries my registrationId. */
    @Test
    fun myCodeCarriesMyRegistrationId() {
        val main = login("ola.nowak@example.com", "participant1")
        // Any fragment type will do here, since only its view is used.
        val fragment = module<androidx.fragment.app.Fragment>(main, 25)
        val image = fragment.requireView().findViewById<ImageView>(R.id.imageViewQRCode)
        // The code image is expected to be a BitmapDrawable; its pixels are copied as ARGB ints,
        // the form RGBLuminanceSource reads.
        val bitmap = (image.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // MultiFormatReader tries every format it knows, so the check is on the decoded content,
        // not on the symbology.
        assertEquals("REG-101", MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    /** A card collected by exchanging codes shows in my cards and can be removed; my own card is edited. */
    @Test
    fun collectedCardIsListedAndRemoved() {
        val main = login("ola.nowak@example.com", "participant1")
        val scanner = module<QrScannerFragment>(main, 29)
        // broadcastCode hands the scanner a code without the camera; this one belongs to another
        // participant's registration.
        scanner.broadcastCode("REG-104")
        assertTrue(shows(main, str(R.string.alert_qr_code_send)))

        val cards = module<BusinessCardsFragment>(main, 26)
        val list = cards.content!!.recyclerList
        assertTrue(AppRun.idleUntil { cards.businessCards.orEmpty().any { it.lastName == "Kowalski" } })
        // The RecyclerView has no view holders until it is measured and laid out, which layout
        // does at a fixed size.
        layout(list)
        // Position 0 is the collected card; the check after the deletion expects none to be left.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageButtonDelete).performClick()
        AppRun.pump()
        // Deleting asks for confirmation.
        press()
        assertTrue(AppRun.idleUntil { cards.businessCards?.isEmpty() == true })
        // A fresh load from the server must still give an empty list, so the removal has to reach
        // the server and not only the local list.
        cards.refreshMatchings()
        assertTrue(AppRun.idleUntil { cards.content?.refreshLayout?.isRefreshing == false })
        AppRun.pump()
        assertEquals(0, cards.businessCards?.size)

        // my own card: shown from my profile, saved to the server and read back
        cards.content!!.addButton.performClick()
        // Before any save, the own card is filled from the profile's company.
        val mine = AppRun.next(main) as BusinessCardActivity
        assertEquals("Nowak Apps", mine.binding.editTextUserCompany.text.toString())
        mine.binding.editTextUserTitle.setText("Lead developer")
        mine.binding.buttonSave.performClick()
        // Saving is confirmed by a message that shows waits for.
        assertTrue(shows(mine, str(R.string.alert_business_card_saved)))
        cards.content!!.addButton.performClick()
        // Opening the card again reads the saved title back.
        assertEquals("Lead developer", (AppRun.next(main) as BusinessCardActivity).binding.editTextUserTitle.text.toString())
    }

    /** A camera frame with a game code is decoded and sent; the points are granted. */
    @Test
    fun scannedFrameGrantsPoints() {
        // Camera permission and one back-facing camera are set up before login, so the scanner can
        // open camera 0 once its surface exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val main = login("ola.nowak@example.com", "participant1")
        val scanner = module<QrScannerFragment>(main, 29)
        val preview = scanner.requireView().findViewById<CameraSourcePreview>(R.id.cameraPreview)
        val surface = preview.getChildAt(0) as SurfaceView
        val holder = shadowOf(surface).fakeSurfaceHolder
        // Robolectric never creates the surface by itself; calling the holder's callbacks is what
        // starts the camera source.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // The camera opens asynchronously: both the shadow's last opened id and the camera held in
        // the preview must be set.
        assertTrue(AppRun.idleUntil { ShadowCamera.getLastOpenedCameraId() == 0 && cameraOf(preview) != null })
        val camera = shadowOf(cameraOf(preview)!!)
        val size = cameraOf(preview)!!.parameters.previewSize
        // The camera source added the callback buffers; the first one is filled in place, so the
        // frame has the size the source expects.
        val frame = camera.addedCallbackBuffers.first()
        // The frame built for the preview size is copied over the buffer, which must hold width
        // times height times 3/2 bytes.
        qrFrame("BOOTH-A1", size.width, size.height).copyInto(frame)
        camera.invokePreviewCallback(frame)
        assertTrue(shows(main, str(R.string.alert_qr_code_send)))
    }

    /** An empty points colour in the event's config: the drawer fills my points panel, and nothing crashes (Android would end the app). */
    @Test
    fun emptyPointsColourDoesNotCrashTheDrawer() {
        // The points colour in the event's config becomes an empty string before the app loads it.
        server.server.conference("expo").getAsJsonObject("config").addProperty("pointsColor", "")
        val crashes = ArrayList<Throwable>()
        // Exceptions that reach this thread's uncaught handler during login and drawer setup are
        // collected, so the check at the end can list them.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        val main = login("ola.nowak@example.com", "participant1")
        // A filled points text means the drawer has built the panel that uses the colour.
        assertTrue(AppRun.idleUntil { main.drawerFragment!!.binding!!.textView2.text.isNotEmpty() })
        // The handler is cleared before the assertion, so it does not outlive this test on the
        // shared thread.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /** QR code prefixes: a survey, in-app and browser links, a URL, else the server; and its refusals. */
    @Test
    fun codesAreRoutedByPrefixAndServerErrorsShown() {
        val main = login("ola.nowak@example.com", "participant1")
        val scanner = module<QrScannerFragment>(main, 29)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains the activities already started by login, so each check below sees only what a
        // code starts.
        while (app.nextStartedActivity != null) continue
        scanner.broadcastCode("open_12_feedback")
        assertTrue(AppRun.idleUntil { app.peekNextStartedActivity() != null })
        // The feedback code must start an activity whose surveyId is 1; the default of 0 would
        // mean the extra is missing.
        assertEquals(1, app.nextStartedActivity.getIntExtra("surveyId", 0))
        scanner.broadcastCode("open_12") // ends at the marker, with no tag
        // A code ending at the marker still starts an activity.
        assertTrue(AppRun.idleUntil { app.nextStartedActivity != null })
        // Each prefixed link must start an intent carrying the URL without its prefix, and a bare
        // URL carries itself unchanged.
        for ((code, url) in listOf("open_web_https://example.com/a" to "https://example.com/a",
                "open_inappweb_https://example.com/b" to "https://example.com/b", "https://example.com/c" to "https://example.com/c")) {
            scanner.broadcastCode(code)
            // nextStartedActivity is read without waiting, so each of these codes must start its
            // activity before broadcastCode returns.
            assertEquals(url, app.nextStartedActivity.data.toString())
        }

        // These codes go to the server, and their order matters: each second scan of the same
        // booth or registration code follows an accepted first one and gets the already-used or
        // already-exists message. The unknown code and the inactive game get their own errors.
        for ((code, message) in listOf("UNKNOWN-1" to R.string.qr_error_not_handled, "BOOTH-A1" to R.string.alert_qr_code_send,
                "BOOTH-A1" to R.string.qr_error_used, "GAME-2026" to R.string.qr_error_game_inactive,
                "REG-104" to R.string.alert_qr_code_send, "REG-104" to R.string.qr_error_buisness_exists)) {
            scanner.broadcastCode(code)
            // The code is the assertion message, so a failure names the code that failed.
            assertTrue(code, shows(main, str(message)))
        }
    }

    /** The groups ranked by their points, most first. */
    @Test
    fun groupRankingHasMostPointsFirst() {
        val main = PeopleFlow.main()
        val ranking = module<GroupRankingFragment>(main, 33)
        val adapter = ranking.content!!.listView.adapter as RankingAdapter
        // The server's data has exactly two groups.
        assertTrue(AppRun.idleUntil { adapter.count == 2 })
        // The adapter's order is what is checked; optString gives an empty string for a group with
        // no name.
        assertEquals(listOf("Attendees", "VIP"), (0 until 2).map { adapter.getItem(it)!!.optString("name") })
        val row = adapter.getView(0, null, ranking.content!!.listView)
        // The first row shows its place, 1, next to the group's name.
        assertTrue(AppRun.texts(row).containsAll(listOf("1", "Attendees")))
    }

    /** Decline Jan's invitation, invite him back from the participant picker, then cancel it. */
    @Test
    fun roommateInvitationsAreDeclinedSentAndCancelled() {
        val main = login("ola.nowak@example.com", "participant1")
        val matching = module<MatchingFragment>(main, 34)
        // These local functions read the fragment's current matchings on every call, so the waits
        // see updates.
        fun status() = janStatus(matching)
        // At the start the speaker's invitation is pending, status 0.
        assertTrue(AppRun.idleUntil { status() == listOf(0) })
        fun row() = pendingRow(matching)
        assertTrue(AppRun.texts(row()).contains(str(R.string.meeting_to_accept)))
        // with the day Jan sent it
        assertEquals(DateFormats.formatTimestamp("", 1796112000, DateFormats.dateTimeFormat), row().findViewById<TextView>(R.id.textViewMatchingDate).text.toString())
        // Rejecting asks for confirmation, after which the invitation's status becomes 2.
        row().findViewById<View>(R.id.buttonMatchingReject).performClick()
        AppRun.pump()
        press()
        assertTrue(AppRun.idleUntil { status() == listOf(2) })

        matching.binding!!.addButton.performClick()
        val picker = AppRun.next(main) as ParticipantsActivity
        // The picker hosts a ParticipantsFragment, and its data, not its rows, is searched.
        val fragment = picker.supportFragmentManager.fragments.filterIsInstance<ParticipantsFragment>().first()
        assertTrue(AppRun.idleUntil { fragment.participants.orEmpty().any { it.lastName == "Kowalski" } })
        val names = fragment.participants!!.map { it.lastName }
        assertFalse("Admin" in names) // Adam has a hotel room: not available
        val list = fragment.content!!.list
        val position = names.indexOf("Kowalski")
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        // Picking a participant finishes the picker at once.
        assertTrue(picker.isFinishing)
        // The result is handed to main by hand, since Robolectric does not deliver it; main then
        // asks to confirm the invitation.
        shadowOf(main).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppRun.pump()
        press()
        // The same participant now has two entries, the declined one and the new one; they are
        // sorted because their order is not fixed.
        assertTrue(AppRun.idleUntil { status().sorted() == listOf(0, 2) })

        // The new row waits for the other side, and the same reject button cancels it, giving
        // status 3.
        assertTrue(AppRun.texts(row()).contains(str(R.string.meeting_awaiting)))
        row().findViewById<View>(R.id.buttonMatchingReject).performClick()
        AppRun.pump()
        press()
        assertTrue(AppRun.idleUntil { status().sorted() == listOf(2, 3) })
    }

    /** An accepted roommate blocks new invitations. */
    @Test
    fun acceptedRoommateBlocksNewInvitations() {
        val main = login("ola.nowak@example.com", "participant1")
        val matching = module<MatchingFragment>(main, 34)
        assertTrue(AppRun.idleUntil { janStatus(matching) == listOf(0) })
        // Accepting asks for confirmation, after which the status becomes 1.
        pendingRow(matching).findViewById<View>(R.id.buttonMatchingAccept).performClick()
        AppRun.pump()
        press()
        assertTrue(AppRun.idleUntil { janStatus(matching) == listOf(1) })
        matching.binding!!.addButton.performClick()
        // With an accepted roommate, the add button shows a refusal instead of opening the picker.
        assertTrue(shows(main, str(R.string.alert_matching_has_accepted)))
    }

    /**
     * Statuses of the entries whose participant has the searched last name; entries with no
     * participant are skipped.
     */
    private fun janStatus(matching: MatchingFragment) = matching.matchings.filter { it.participant?.lastName == "Kowalski" }.map { it.status }

    /** The row of the pending invitation, laid out. */
    private fun pendingRow(matching: MatchingFragment): View {
        val recycler = matching.binding!!.recyclerList
        layout(recycler)
        // The recycler is laid out first so that its holders exist. If no entry has a participant
        // and status 0, indexOfFirst gives -1, there is no holder, and the !! fails the test.
        return recycler.findViewHolderForAdapterPosition(matching.matchings.indexOfFirst { it.participant != null && it.status == 0 })!!.itemView
    }

    private fun cameraOf(preview: CameraSourcePreview): Camera? {
        // The camera sits in private fields of the preview's camera source, read by reflection;
        // the helper returns null while the source or its camera is not set yet.
        val source = CameraSourcePreview::class.java.getDeclaredField("mCameraSource").apply { isAccessible = true }.get(preview) ?: return null
        return source.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(source) as Camera?
    }

    /** An NV21 frame whose luminance plane shows [text] as a QR code in the middle. */
    private fun qrFrame(text: String, width: Int, height: Int): ByteArray {
        // For a 640 by 480 preview the code side is 360, the frame has 460800 bytes, and the code
        // starts at x 140, y 60.
        val side = minOf(width, height) * 3 / 4
        val matrix = QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side)
        // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane;
        // the chroma bytes keep 128, the neutral value, so the frame has no colour.
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        val left = (width - side) / 2
        val top = (height - side) / 2
        for (y in 0 until height) for (x in 0 until width) {
            val inside = x - left in 0 until side && y - top in 0 until side
            // Dark modules are 0 and everything else is 255; 255 needs toByte because it lies
            // outside Byte's range.
            frame[y * width + x] = if (inside && matrix.get(x - left, y - top)) 0 else 255.toByte()
        }
        return frame
    }
}
