package app.account

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.account.Account.conference
import app.account.Account.user
import app.dialogs.ChangePasswordDialog
import app.dialogs.ForcePasswordDialog
import app.media.picker.PhotoVideoSheet
import app.model.Hotel
import app.network.auth.AuthApiClient
import app.network.auth.UserApi
import app.news.MediaRun
import app.testing.AppRun
import app.testing.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.HotelDetailsActivity
import pl.elnobex.mkonferencja.activities.LockScreenActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.UserActivity
import pl.mkonferencja.mowievents.R
import stubs.server.StubServer

/** The signed-in user's jobs: profile, passwords, public profile, PIN, hotel, report, log out. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    @get:Rule val server = StandInServer()
    /**
     * Stays null unless a test called Account.serveEdited, and then holds that server so it can be
     * stopped once the test ends.
     */
    private var edited: StubServer? = null

    /**
     * Runs after each test, passed or failed, so neither an edited server nor a leftover token
     * lifetime carries over into the next test.
     */
    @After fun stopEdited() {
        // Clearing the property here as well covers a token test that failed before it could clear
        // the property itself.
        System.clearProperty("stub.tokenTtl")
        edited?.stop()
    }

    /** My profile, from the drawer header's edit button. */
    private fun profile(main: MainActivity): UserActivity {
        // The double bangs assert that the drawer fragment and its binding exist, so main must
        // already have its drawer set up.
        main.drawerFragment!!.binding!!.imageButtonEditUser.performClick()
        // AppRun.next returns the activity that main started, and the cast fails the test if the
        // button opened anything else.
        return AppRun.next(main) as UserActivity
    }

    private fun confirm() {
        // Lets the main looper run so that the dialog opened by the previous click exists before
        // it is fetched as the latest dialog.
        AppRun.pump()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun reportAProblemByEmail() {
        val main = AppRun.openEvent()
        shadowOf(main).clickMenuItem(R.id.nav_report)
        // Picking the report item starts no screen of the app; the test reads the intent that was
        // handed to the system.
        val mail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(main.getString(R.string.support_email), mail.data!!.schemeSpecificPart)
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("1.23.16"))
    }

    @Test
    fun agreeToAPublicProfile() {
        // Serves the expo event with askForPublicProfile set, which should make the app ask for
        // consent after login.
        edited = Account.serveEdited { it.conference("expo").getJSONObject("config").put("askForPublicProfile", true) }
        val main = Account.expoAs("pusher@example.com", "pusher1")
        assertFalse(UserApi.isPublic())
        // idleUntil keeps pumping until the predicate holds and returns whether it ever did, so
        // the assert fails instead of hanging when DialogProfile never appears.
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentByTag("DialogProfile") != null })
        confirm()
        // Confirming has to reach the server before isPublic changes, so the test waits again
        // rather than asserting at once.
        assertTrue(AppRun.idleUntil { UserApi.isPublic() })
    }

    @Test
    fun forcedPasswordChangeBlocksTheAppUntilDone() {
        // Flags the server's user record 104 with changePassword, so that the next login should be
        // met by the blocking dialog.
        edited = Account.serveEdited { it.user(104).put("changePassword", true) }
        val main = Account.expoAs("jan.kowalski@example.com", "participant2")
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentByTag("DialogForcePass") != null })
        val force = main.supportFragmentManager.findFragmentByTag("DialogForcePass") as ForcePasswordDialog
        // The dialog cannot be cancelled, and a back press leaves it showing.
        assertFalse(force.isCancelable)
        force.dialog!!.onBackPressed()
        assertTrue(force.dialog!!.isShowing)

        force.passwordInput!!.setText("Changed1!")
        force.confirmInput!!.setText("Changed2!")
        (force.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A password and a confirmation that differ are refused in the dialog itself: after
        // pumping, the dialog is still up.
        AppRun.pump()
        assertTrue(force.dialog!!.isShowing)

        force.confirmInput!!.setText("Changed1!")
        (force.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A missing dialog or one that is no longer showing both count as done, since either can
        // follow a successful change.
        assertTrue(AppRun.idleUntil { force.dialog == null || !force.dialog!!.isShowing })
        // A forced change clears the flag but keeps the session, unlike the voluntary change in
        // changeMyPassword, which logs the user out.
        assertFalse(UserApi(main).user.changePassword)
        assertTrue(UserApi(main).isLoggedIn)
    }

    @Test
    fun pinLock() {
        // With requirePin in the event config, opening the event goes on to LockScreenActivity.
        edited = Account.serveEdited { it.conference("expo").getJSONObject("config").put("requirePin", true) }
        val main = AppRun.openEvent()
        val lock = AppRun.next(main) as LockScreenActivity
        val pin = lock.findViewById<android.widget.EditText>(R.id.editTextPin)
        val pin2 = lock.findViewById<android.widget.EditText>(R.id.editTextPin2)
        val button = lock.findViewById<View>(R.id.buttonPin)
        // A two-digit PIN is refused and the screen stays open.
        pin.setText("12")
        button.performClick()
        assertFalse(lock.isFinishing)
        pin.setText("1234")
        // Entries of the right length that differ are refused as well.
        pin2.setText("1243")
        button.performClick()
        assertFalse(lock.isFinishing)
        pin2.setText("1234")
        button.performClick()
        // Only two equal entries finish the screen and clear the app-wide locked flag.
        assertTrue(lock.isFinishing)
        assertFalse(MKApp.instance.locked)

        // the next start asks for the PIN that was set
        MKApp.instance.locked = true
        val unlock = AppRun.open(Intent(main, LockScreenActivity::class.java)) as LockScreenActivity
        // With a PIN already set, the second field's layout is gone, so a single entry is asked
        // for.
        assertEquals(View.GONE, unlock.findViewById<View>(R.id.textInputLayout2).visibility)
        unlock.findViewById<android.widget.EditText>(R.id.editTextPin).setText("4321")
        unlock.findViewById<View>(R.id.buttonPin).performClick()
        // A wrong PIN shows the incorrect-PIN error and leaves the app locked.
        assertTrue(Account.shows(unlock, unlock.getString(R.string.error_incorrect_pin)))
        assertTrue(MKApp.instance.locked)
        unlock.findViewById<android.widget.EditText>(R.id.editTextPin).setText("1234")
        unlock.findViewById<View>(R.id.buttonPin).performClick()
        assertTrue(unlock.isFinishing)
        assertFalse(MKApp.instance.locked)
    }

    @Test
    fun editMyProfile() {
        val user = profile(Account.expoAs("ola.nowak@example.com", "participant1"))
        assertEquals("Nowak Apps", user.binding.editTextCompany.text.toString())
        // Save starts out disabled on the profile as loaded.
        assertFalse(user.binding.buttonSave.isEnabled)
        user.binding.editTextCompany.setText("Ola Studio")
        user.binding.buttonSave.performClick()
        assertTrue(Account.shows(user, user.getString(R.string.alert_user_data_changed)))
        // The new company must also be in the user that UserApi stores locally, not only on the
        // form.
        assertEquals("Ola Studio", UserApi(user).user.company)
    }

    @Test
    fun changeMyAvatar() {
        val user = profile(Account.expoAs("ola.nowak@example.com", "participant1"))
        // the camera, asked for the first time: the permission prompt, not the "denied for good" message
        user.binding.avatarImage.performClick()
        AppRun.pump()
        (user.supportFragmentManager.findFragmentByTag("Dialog") as PhotoVideoSheet).requireView().findViewById<View>(R.id.linearCameraPhoto).performClick()
        // Idles the main looper so that the permission request started by the camera choice is
        // recorded before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals(Manifest.permission.CAMERA, shadowOf(user).lastRequestedPermission.requestedPermissions[0])
        assertFalse(MediaRun.snackbars(user.window.decorView).contains(user.getString(R.string.alert_camera_permission_required2)))
        user.binding.avatarImage.performClick()
        // The picked image is processed before Save turns on, hence the wait that follows.
        Account.pickImage(user)
        assertTrue(AppRun.idleUntil { user.binding.buttonSave.isEnabled })
        user.binding.buttonSave.performClick()
        assertTrue(Account.shows(user, user.getString(R.string.alert_user_data_changed)))
        // The stored photo URL must point into uploads, which shows the image went to the server.
        assertTrue(UserApi(user).user.photo.contains("/uploads/"))
    }

    @Test
    fun changeMyPassword() {
        val main = Account.expoAs("jan.kowalski@example.com", "participant2")
        val user = profile(main)
        user.binding.buttonChangePassword.performClick()
        AppRun.pump()
        val dialog = user.supportFragmentManager.findFragmentByTag("DialogChangePassword") as ChangePasswordDialog
        dialog.oldPasswordInput.setText("wrong")
        dialog.newPasswordInput.setText("Changed1!")
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A wrong old password brings up the server's error, and the session is kept.
        assertTrue(Account.shows(user, user.getString(R.string.error_invalid_old_password)))
        assertTrue(UserApi(user).isLoggedIn)

        // Dismisses that error alert so the following lookups find the new dialog.
        ShadowDialog.getLatestDialog().dismiss()
        user.binding.buttonChangePassword.performClick()
        AppRun.pump()
        val again = user.supportFragmentManager.findFragmentByTag("DialogChangePassword") as ChangePasswordDialog
        again.oldPasswordInput.setText("participant2")
        again.newPasswordInput.setText("Changed1!")
        (again.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A successful change logs the user out and tells them so in a toast.
        assertTrue(AppRun.idleUntil { !UserApi(user).isLoggedIn })
        assertEquals(user.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast())

        // Logging in again with the new password shows that the server stored it.
        val relogged = Account.expoAs("jan.kowalski@example.com", "Changed1!")
        assertTrue(AppRun.idleUntil { UserApi(relogged).isLoggedIn })
    }

    @Test
    fun hideMyPublicProfile() {
        val user = profile(Account.expoAs("ola.nowak@example.com", "participant1"))
        assertEquals(View.VISIBLE, user.binding.buttonHideProfile.visibility)
        user.binding.buttonHideProfile.performClick()
        confirm()
        // After confirming, the hide button disappears and the profile is no longer public.
        assertTrue(AppRun.idleUntil { user.binding.buttonHideProfile.visibility == View.GONE })
        assertFalse(UserApi.isPublic())
    }

    @Test
    fun openMyHotel() {
        val user = profile(Account.expoAs("admin@example.com", "admin1"))
        // This account has a hotel, so the hotel button is visible.
        assertEquals(View.VISIBLE, user.binding.buttonHotel.visibility)
        user.binding.buttonHotel.performClick()
        val hotel = AppRun.next(user) as HotelDetailsActivity
        // The hotel travels to HotelDetailsActivity as a serializable extra under tag_hotel.
        assertEquals("Hotel Example", (hotel.intent.getSerializableExtra("tag_hotel") as Hotel).name)
    }

    @Test
    fun logOut() {
        val main = Account.expoAs("ola.nowak@example.com", "participant1")
        val user = profile(main)
        user.binding.buttonLogout.performClick()
        confirm()
        // After confirming, the profile screen finishes and the session is cleared.
        assertTrue(AppRun.idleUntil { user.isFinishing })
        assertFalse(UserApi(main).isLoggedIn)
        // leaving the account leaves the event too: the app starts over at the event choice
        assertTrue(AppRun.until(main, EventSwitcherActivity::class.java) != null)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() {
        // The property is set only around the login and cleared straight after it, so it affects
        // just that login's tokens.
        System.setProperty("stub.tokenTtl", "2")
        val user = profile(Account.expoAs("ola.nowak@example.com", "participant1"))
        System.clearProperty("stub.tokenTtl")
        // Keeps the access token issued at login, to compare with the one in use after the save.
        val token = MKApp.instance.authApi.tokens.accessToken
        val issued = System.currentTimeMillis()
        // Waits up to 4000 ms for the wall clock to pass 2100 ms after login; the result is not
        // asserted, because only the elapsed time matters.
        AppRun.idleUntil(4000) { System.currentTimeMillis() > issued + 2100 }
        user.binding.editTextTitle.setText("Lead developer")
        user.binding.buttonSave.performClick()
        assertTrue(Account.shows(user, user.getString(R.string.alert_user_data_changed)))
        assertEquals("Lead developer", UserApi(user).user.title)
        // A different access token shows that a refresh took place, and the saved title shows that
        // the save went through after it.
        assertNotEquals(token, MKApp.instance.authApi.tokens.accessToken)
        assertTrue(UserApi(user).isLoggedIn)
    }

    @Test
    fun invalidTokenLogsOutLocally() {
        val main = Account.expoAs("ola.nowak@example.com", "participant1")
        val user = profile(main)
        val auth = MKApp.instance.authApi
        // Replaces the last two characters of the stored access token with xx, so the server will
        // no longer accept it.
        auth.preferences.putString("accessToken", auth.tokens.accessToken.dropLast(2) + "xx")
        // Drops the cached tokens so that the client reads the altered token from preferences
        // instead of the cached good one.
        AuthApiClient.cachedTokens = null
        user.binding.editTextTitle.setText("Lead developer")
        user.binding.buttonSave.performClick()
        // A rejected token ends the session locally: the profile closes, the user is logged out
        // and the session-logout toast shows.
        assertTrue(AppRun.idleUntil { user.isFinishing })
        assertFalse(UserApi(main).isLoggedIn)
        assertEquals(main.getString(R.string.error_session_logout), ShadowToast.getTextOfLatestToast())
    }
}
