package app.testing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.elnobex.mkonferencja.activities.SplashActivity

/**
 * Runs the app as Android would under Robolectric: the launcher intent to SplashActivity, then
 * every activity the app starts, in turn. Prints each screen it reaches (activity, title, texts).
 */
object AppRun {
    var print = true

    fun launch(): Activity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return show(Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get())
    }

    /** Waits (the app works on background threads too) until the app starts another activity, and opens it. */
    fun next(from: Activity, timeoutMs: Long = 10000): Activity? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            pump()
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (started != null) return open(started)
            Thread.sleep(20)
        }
        return null
    }

    /** Follows started activities until [target] is reached. */
    fun <T : Activity> until(from: Activity, target: Class<T>, steps: Int = 6): T? {
        var current: Activity? = from
        repeat(steps) {
            if (target.isInstance(current)) return target.cast(current)
            current = next(current ?: return null) ?: return null
        }
        return if (target.isInstance(current)) target.cast(current) else null
    }

    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return show(Robolectric.buildActivity(type, intent).setup().get())
    }

    /** Idles until [done] or the timeout, letting background work post back to the main thread. */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            pump()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Runs the main thread's due and delayed tasks (the app posts some with a delay). */
    fun pump() {
        ShadowLooper.idleMainLooper()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    private fun show(activity: Activity): Activity {
        pump()
        if (print) println("SCREEN ${activity.javaClass.simpleName} \"${activity.title}\" ${texts(activity).take(12)}")
        return activity
    }
}
