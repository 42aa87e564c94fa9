/*
 * Delivers Firebase-style data maps straight to a PushMessagingService built by Robolectric, then
 * follows the notification it posts. Each test first opens an event with open. It then sends
 * pushes with push, which returns the new notification or null. Finally it follows a notification
 * with tap, which opens the intent saved in its PendingIntent. The tests check the screen that is
 * reached, the stored device token, the active conference and the login state.
 */
package app.push

import android.app.Activity
import android.app.Notification
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.app.NotificationManager
import app.conference.EncryptedPrefs
import app.network.auth.UserApi
import app.testing.AppRun
import app.testing.StandInServer
import com.google.firebase.messaging.RemoteMessage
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
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.NewsDetailActivity
import pl.elnobex.mkonferencja.manager.PushMessagingService
import pl.mkonferencja.mowievents.R

/** A push posts its notification, which opens its screen through the splash; the device token goes to push.json. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    @get:Rule val server = StandInServer()

    private fun open(slug: String): MainActivity {
        val switcher = AppRun.pick { it.slug == slug }
        // The vip event asks for an access code in a dialog before it opens, so the code is typed
        // and confirmed before waiting for the main screen.
        if (slug == "vip") {
            val code = ShadowDialog.getLatestDialog() as AlertDialog
            code.findViewById<EditText>(R.id.editTextInput)!!.setText("4321")
            code.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        return AppRun.until(switcher, MainActivity::class.java)!!
    }

    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    /** Hands the service a push as Firebase would and waits for its notification, if any. */
    private fun push(vararg data: Pair<String, String>): Notification? {
        // The count is taken before delivery so that notifications from earlier pushes are
        // skipped. If nothing new appears within 5 seconds the result is null, and the
        // unknown-slug test relies on that.
        val before = notifications.size
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(mapOf(*data)).build())
        AppRun.idleUntil(5000) { notifications.size > before }
        return notifications.drop(before).firstOrNull()
    }

    /**
     * The contentIntent is a PendingIntent. Its saved intent is opened as the activity the tap
     * would start, and tap returns that first screen.
     */
    private fun tap(notification: Notification) = AppRun.open(shadowOf(notification.contentIntent).savedIntent)

    @Test
    fun articlePushOpensTheArticleAndTheTokenIsRegistered() {
        open("expo")
        val note = push("action" to "article.VIEW", "slug" to "expo", "action_id" to "1", "title" to "Programme published", "message" to "Read it")!!
        assertEquals("Programme published", note.extras.getString(Notification.EXTRA_TITLE))
        val detail = AppRun.until(tap(note), NewsDetailActivity::class.java)
        assertNotNull(detail)
        assertTrue(AppRun.texts(detail!!).contains("Programme published"))

        // A fresh service instance receives the new token. The test then polls expo's encrypted
        // prefs until GCM_TOKEN plus tokenSuffix holds it.
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        service.onNewToken("device-token-1")
        assertTrue(AppRun.idleUntil {
            EncryptedPrefs("config_expo", false).getString("GCM_TOKEN" + PushMessagingService.tokenSuffix(), "") == "device-token-1"
        })
    }

    @Test
    fun pushForAnotherEventSwitchesToItAndUnknownOnesAreIgnored() {
        open("vip")
        assertEquals(null, push("action" to "notification.VIEW", "slug" to "nowhere", "action_id" to "1", "title" to "Lost"))
        val note = push("action" to "notification.VIEW", "slug" to "expo", "action_id" to "1", "title" to "Doors open")!!
        var screen: Activity? = tap(note)
        // The tap may pass through several screens, so each next started activity is opened. The
        // loop stops at a MainActivity whose config names expo, or when next returns null.
        while (screen != null && !(screen is MainActivity && MKApp.instance.config.conferenceId == "expo")) screen = AppRun.next(screen)
        assertTrue("the pushed event's notifications", AppRun.idleUntil { (screen as MainActivity).currentModuleType == 8 })
        assertEquals("expo", MKApp.instance.conferenceRepository.getActiveConference().slug)
    }

    @Test
    fun remoteLogoutSignsOut() {
        // logIn returns the main screen shown after signing in. UserApi is built on that screen to
        // read the login state before and after the push.
        val again = AppRun.logIn(open("expo"), "ola.nowak@example.com", "participant1")
        assertTrue(UserApi(again).isLoggedIn)
        // The logout push carries no title, and whether it posts a notification is not checked.
        // Only the change in login state is asserted.
        push("action" to "user.LOGOUT", "slug" to "expo")
        assertTrue(AppRun.idleUntil { !UserApi(again).isLoggedIn })
    }
}
