package app.testing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.model.Conference
import app.network.auth.UserApi
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.SplashActivity
import pl.mkonferencja.mowievents.R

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
    fun next(from: Activity, timeoutMs: Long = 20000): Activity? {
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

    /** The switcher's list once it holds [count] events (its fragment is added only after the groups load). */
    fun events(switcher: EventSwitcherActivity, count: Int = 3): ListView {
        var list: ListView? = null
        assertTrue(idleUntil { list = switcher.findViewById(R.id.listViewEvents); (list?.adapter?.count ?: 0) == count })
        return list!!
    }

    /** Taps the first listed event that passes [test]. */
    fun pick(switcher: EventSwitcherActivity, test: (Conference) -> Boolean): EventSwitcherActivity {
        val list = events(switcher)
        list.performItemClick(null, (0 until list.adapter.count).first { test(list.adapter.getItem(it) as Conference) }, 0)
        pump()
        return switcher
    }

    /** From the launcher to the event switcher, then a tap on the first event that passes [test]. */
    fun pick(test: (Conference) -> Boolean) = pick(until(launch(), EventSwitcherActivity::class.java)!!, test)

    /** From the launcher to [slug]'s main screen: the switcher lists the sample group's three events, one is picked. */
    fun openEvent(slug: String = "expo"): MainActivity = until(pick { it.slug == slug }, MainActivity::class.java)!!

    /** Logs in through the menu's login module; the main screen the app shows afterwards. */
    fun logIn(main: MainActivity, email: String, password: String): MainActivity {
        main.openModule(main.getModule(11))
        val login = until(main, LoginActivity::class.java)!!
        login.binding.emailEditText.setText(email)
        login.binding.editTextPassword.setText(password)
        login.binding.buttonSignIn.performClick()
        assertTrue(idleUntil { UserApi(login).isLoggedIn })
        return until(login, MainActivity::class.java, 2) ?: main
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
