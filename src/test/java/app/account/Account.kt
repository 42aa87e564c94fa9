package app.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.media.picker.PhotoVideoSheet
import app.testing.AppRun
import org.json.JSONObject
import org.junit.Assert.assertTrue
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.mkonferencja.mowievents.R
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/** Steps the account tests share: pick an event, sign in, read what the app told the user. */
object Account {
    /** The login screen as the drawer's login item opens it. */
    fun loginScreen(main: MainActivity): LoginActivity {
        main.openModule(main.getModule(11))
        return AppRun.until(main, LoginActivity::class.java)!!
    }

    fun signIn(login: LoginActivity, user: String, password: String, code: String = "") {
        login.binding.emailEditText.setText(user)
        login.binding.editTextPassword.setText(password)
        login.binding.editTextAccessCode.setText(code)
        login.binding.buttonSignIn.performClick()
    }

    /** Signed in on the expo event, back on its main screen. */
    fun expoAs(user: String, password: String): MainActivity {
        val login = loginScreen(AppRun.openEvent())
        signIn(login, user, password)
        return AppRun.until(login, MainActivity::class.java)!!
    }

    /** What the app shows: the screen's texts, a snackbar, the latest dialog's message and the latest toast. */
    fun shown(activity: Activity): List<String> {
        // every dialog still up: another screen's dialog may have come after this one's
        val messages = ShadowDialog.getShownDialogs().filter { it.isShowing }
            .mapNotNull { (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        // a snackbar's text stays invisible until it is laid out and slides in
        val snackbar = activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text
        return AppRun.texts(activity) + messages + listOfNotNull(snackbar?.toString(), ShadowToast.getTextOfLatestToast())
    }

    /** Waits for [text] in small clock steps: running all delayed tasks would time a snackbar out unseen. */
    fun shows(activity: Activity, text: String, timeoutMs: Long = 10000): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (shown(activity).contains(text)) return true
            Thread.sleep(20)
        }
        println("NOT SHOWN \"$text\" in ${shown(activity)}")
        return false
    }

    /** In the photo sheet [host] shows: the gallery, a 300x200 picture picked there, then the cropper's crop. */
    fun pickImage(host: AppCompatActivity) {
        val picked = File(host.cacheDir, "picked.jpeg")
        picked.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        AppRun.pump()
        val sheet = host.supportFragmentManager.findFragmentByTag("Dialog") as PhotoVideoSheet
        sheet.requireView().findViewById<View>(R.id.linearGalleryPhoto).performClick()
        val gallery = shadowOf(host).nextStartedActivityForResult.intent
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropping = shadowOf(host).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropping).setup().get()
        assertTrue(AppRun.idleUntil { crop.isFinishing })
        shadowOf(host).receiveResult(cropping, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // the gallery and the cropper are not screens for AppRun.next to open
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
    }

    /** A stand-in serving the sample data as [edit] changed it; the app is pointed at it. */
    fun serveEdited(edit: (JSONObject) -> Unit): StubServer {
        val data = JSONObject(File(System.getProperty("stub.data", "stubs/server/data.json")).readText()).also(edit)
        val file = File.createTempFile("account-data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        val sample = System.setProperty("stub.data", file.path)
        val server = try {
            StubServer.start(0)
        } finally {
            if (sample != null) System.setProperty("stub.data", sample) else System.clearProperty("stub.data")
        }
        System.setProperty("events.server", server.host())
        return server
    }

    fun JSONObject.conference(slug: String): JSONObject = getJSONObject("conferences").getJSONObject(slug)

    fun JSONObject.user(id: Int): JSONObject =
        getJSONArray("users").let { users -> (0 until users.length()).map { users.getJSONObject(it) }.first { it.getInt("id") == id } }
}
