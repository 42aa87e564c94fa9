package app.agenda

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.model.Conference
import app.network.auth.UserApi
import app.screens.AgendaDetailFragment
import app.screens.AgendaFragment
import app.testing.AppRun
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import pl.elnobex.mkonferencja.activities.EventSwitcherActivity
import pl.elnobex.mkonferencja.activities.LoginActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.mkonferencja.mowievents.R

/** Steps shared by the agenda and meeting tests: launcher to the expo event, login, the agenda's pages. */
object AgendaFlow {
    fun main(): MainActivity = AppRun.openEvent()

    /** Logs in through the menu's login module; the main screen the app shows afterwards. */
    fun login(main: MainActivity, email: String, password: String) = AppRun.logIn(main, email, password)

    /**
     * Opens the agenda module; the agenda shown once its days are loaded (the app reopens the
     * module when the first sync brings agenda groups).
     */
    fun agenda(main: MainActivity): AgendaFragment {
        main.openModule(main.getModule(3))
        var agenda: AgendaFragment? = null
        assertTrue(AppRun.idleUntil {
            agenda = main.supportFragmentManager.fragments.filterIsInstance<AgendaFragment>().lastOrNull { it.isResumed }
            agenda?.binding?.let { (it.pager.adapter as AgendaFragment.AgendaPagerAdapter).items.isNotEmpty() && !it.swipeRefresh.isRefreshing } == true
        })
        return agenda!!
    }

    fun days(agenda: AgendaFragment) = (agenda.binding!!.pager.adapter as AgendaFragment.AgendaPagerAdapter).items

    /** Titles per day, as the pages are given them. */
    fun titles(agenda: AgendaFragment) = days(agenda).map { d -> d.items.map { it.title } }

    /** The page of the day holding [title], shown and laid out. */
    fun page(agenda: AgendaFragment, title: String): AgendaDetailFragment {
        val index = titles(agenda).indexOfFirst { title in it }
        val pager = agenda.binding!!.pager
        pager.setCurrentItem(index, false)
        var page: AgendaDetailFragment? = null
        assertTrue(AppRun.idleUntil {
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            pager.layout(0, 0, 720, 1600)
            page = agenda.childFragmentManager.findFragmentByTag("f" + days(agenda)[index].id) as? AgendaDetailFragment
            page?.content?.recyclerView?.adapter != null
        })
        return page!!
    }

    /** The row of [title] on its page. */
    fun row(page: AgendaDetailFragment, title: String): View {
        val list: RecyclerView = page.content!!.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        val position = page.adapter!!.items.indexOfFirst { it.title == title }
        val holder = list.findViewHolderForAdapterPosition(position)
        assertNotNull("row of $title", holder)
        return holder!!.itemView
    }

    /**
     * Waits until [text] shows on [activity] (any text view, a snackbar too) or as the message of the
     * latest dialog. Steps the clock in small steps, so a snackbar is seen before its timeout.
     */
    fun shows(activity: Activity, text: String): Boolean {
        fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (has(activity.window.decorView)) return true
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text) return true
            Thread.sleep(20)
        }
        println("NOT SHOWN \"$text\" on ${activity.javaClass.simpleName}: ${AppRun.texts(activity)}")
        return false
    }
}
