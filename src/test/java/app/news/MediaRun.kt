package app.news

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.media.picker.PhotoVideoSheet
import app.model.Conference
import app.network.auth.UserApi
import app.testing.AppRun
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.mkonferencja.mowievents.R
import java.io.File

/** Steps the news, gallery and shop tests share: launcher to the expo event, login, module, dialogs. */
object MediaRun {
    fun main(email: String? = null, password: String? = null): MainActivity =
        AppRun.openEvent().let { if (email == null) it else AppRun.logIn(it, email, password!!) }

    fun login(main: MainActivity, email: String, password: String) = AppRun.logIn(main, email, password)

    fun module(main: MainActivity, type: Int): Any? {
        main.openModule(main.getModule(type))
        AppRun.pump()
        return main.currentFragment
    }

    fun layout(v: View, w: Int = 720, h: Int = 4000) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, w, h)
    }

    fun alert() = ShadowDialog.getLatestDialog() as? AlertDialog

    fun alertText() = alert()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Presses the latest alert's positive button. */
    fun confirm() {
        assertTrue(AppRun.idleUntil { alert()?.isShowing == true })
        alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The texts of the snackbars under [v], shown or still sliding in. */
    fun snackbars(v: View): List<String> = if (v is TextView && v.id != View.NO_ID && v.resources.getResourceEntryName(v.id) == "snackbar_text") {
        listOf(v.text.toString())
    } else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { snackbars(v.getChildAt(it)) } else emptyList()

    /** Waits until [text] shows as a toast, on [activity] or as the latest alert's message. */
    fun shows(activity: Activity, text: String): Boolean {
        // only the due tasks run, so a snackbar is not timed out at once
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            if (ShadowToast.getTextOfLatestToast() == text || text in AppRun.texts(activity) || alertText() == text ||
                text in snackbars(activity.window.decorView)) return true
            Thread.sleep(20)
        }
        println("not shown: '$text': toast=${ShadowToast.getTextOfLatestToast()} alert=${alertText()} texts=${AppRun.texts(activity)}")
        return false
    }


    /** A picture as a device would hand it over: the sample floor plan. */
    fun picture(name: String): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        File("stubs/server/files/floor-plan.png").copyTo(file, true)
        return Uri.fromFile(file)
    }

    /** Picks a picture through the picker sheet: from the gallery, then the crop screen. */
    fun pickPhoto(activity: AppCompatActivity, image: View) {
        image.performClick()
        AppRun.pump()
        val sheet = activity.supportFragmentManager.findFragmentByTag("Dialog") as PhotoVideoSheet
        sheet.requireView().findViewById<View>(R.id.linearGalleryPhoto)!!.performClick()
        val shadow = shadowOf(activity)
        val get = shadow.nextStartedActivityForResult
        shadow.receiveResult(get.intent, Activity.RESULT_OK, Intent().setData(picture("picked.png")))
        crop(shadow)
    }

    /** Runs the crop screen the app started and hands its result back. */
    fun crop(shadow: ShadowActivity) {
        val crop = shadow.nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        assertTrue(AppRun.idleUntil { cropper.isFinishing })
        shadow.receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        AppRun.pump()
    }

}
