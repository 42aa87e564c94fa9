/*
 * Fills the agenda detail screen's speakers section. load first makes sure the agenda item has its
 * speakers, then reads every speaker role and parses the item's speaker assignment JSON on the IO
 * dispatcher, keeping both in fields. Next it sets the section's visibility. It then walks the
 * assignments in order, adding a role header whenever the role changes and a clickable row for
 * each assignment whose speaker is found. Clicking a row opens that speaker's own screen.
 */
package app.ui.callbacks

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import app.conference.ImageLoader
import app.model.AgendaItemSpeaker
import app.model.Speaker
import app.model.SpeakerRole
import app.utils.hasText
import app.utils.log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.AgendaDetailActivity
import pl.elnobex.mkonferencja.activities.SpeakerActivity

class AgendaSpeakersLoader(private val activity: AgendaDetailActivity) {
    /**
     * Parsed from the agenda item's agendaItemSpeakers JSON; kept across calls and left unchanged
     * when that JSON has no text.
     */
    private var gsonSpeakers: List<AgendaItemSpeaker>? = null
    /**
     * Every row of the SpeakerRole table, used to turn each assignment's roleId into header text;
     * the third constructor value is always empty here.
     */
    private var speakersHolder: ArrayList<SpeakerRole>? = null

    /**
     * Sorts ascending by order, so an assignment with order 1 is placed before one with order 2.
     */
    internal class ItemOrderComparator : Comparator<AgendaItemSpeaker> {
        override fun compare(o1: AgendaItemSpeaker, o2: AgendaItemSpeaker): Int {
            return compareValues<Int>(o1.order, o2.order)
        }
    }

    suspend fun load() {
        // Database reads and JSON parsing run on the IO dispatcher. Everything after this block
        // adds views, so load must be called from a coroutine on the main thread.
        withContext(Dispatchers.IO) {
            val conferenceDb = MKApp.instance!!.database
            // Speakers are read from the database only when the item has none yet, and the result
            // is stored on the item for the lookups in the loop below.
            if (activity.agendaItem?.speakers == null)  {
                activity.agendaItem?.let {
                    it.speakers = conferenceDb.getSpeakersForAgendaItem(it.id.toInt())
                }
            }
            val list = ArrayList<SpeakerRole>()
            val c = conferenceDb.readableDatabase.rawQuery("SELECT id, name FROM SpeakerRole", null)
            // On an empty table isAfterLast is already true, so the list stays empty.
            c.moveToFirst()
            while (!c.isAfterLast) {
                val r = SpeakerRole(c.getInt(0), c.getString(1), "")
                list.add(r)
                c.moveToNext()
            }
            c.close()
            speakersHolder = list
            // Without agendaItemSpeakers, gsonSpeakers is not reassigned and no speaker rows are added
            // below.
            if (activity.agendaItem?.agendaItemSpeakers.hasText()) {
                val gson = Gson()
                val agendaItemSpeakers: Array<AgendaItemSpeaker> = gson.fromJson(activity.agendaItem!!.agendaItemSpeakers, Array<AgendaItemSpeaker>::class.java)
                gsonSpeakers = agendaItemSpeakers.toList()
            }
        }
        gsonSpeakers?.forEach { k ->
            k.speakerId.toString().log()
        }
        // One listener is shared by all speaker rows. It reads the Speaker stored in the clicked
        // row's tag, logs the event and opens SpeakerActivity, with the row's photo as the shared
        // element named gallery.
        val clickListener = View.OnClickListener { view ->
            val s = view.tag as? Speaker
            if (s != null) {
                MKApp.instance!!.logManager.addEvent(6, 3, 2, s.id)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, view.findViewById<View>(R.id.imageViewSpeaker), "gallery"
                )
                val bundle = options.toBundle()
                val intent = Intent(activity, SpeakerActivity::class.java)
                intent.putExtra("tag_speaker", s)
                activity.startActivity(intent, bundle)
                activity.overridePendingTransition(
                    R.anim.slide_in_right, R.anim.slide_from_center_to_left
                )
            }
        }
        // The section is shown when parsed assignments exist; otherwise it is shown only when the
        // plain speakersText has content.
        if (gsonSpeakers == null || gsonSpeakers!!.isEmpty()) {
            val l = activity.binding.linearSpeakers
            if (TextUtils.isEmpty(activity.agendaItem?.speakersText)) {
                l.visibility = View.GONE
            } else {
                l.visibility = View.VISIBLE
            }
        } else {
            val l = activity.binding.linearSpeakers
            l.visibility = View.VISIBLE
        }
        // A category header is added whenever the role changes between consecutive speakers
        var lastCategory = ""
        gsonSpeakers?.sortedWith(ItemOrderComparator())?.forEach { k ->
            val s = activity.agendaItem?.speakers?.firstOrNull { value -> value.id == k.speakerId }
            var currentCategory = ""
            val ah = speakersHolder?.firstOrNull { p ->
                p.id == k.roleId
            }
            if (ah != null) {
                currentCategory = ah.name ?: ""
            }
            // Example: roles A, A, B in that order add headers A and B. An unknown roleId gives an
            // empty category, which adds no header when the previous category was also empty, as
            // it is at the start.
            if (lastCategory.equals(currentCategory)) {
            } else {
                lastCategory = currentCategory
                val categoryLayoutRoot = View.inflate(activity, R.layout.item_category_header, null)
                val categoryView = categoryLayoutRoot as TextView
                categoryView.text = currentCategory
                activity.binding.linearSpeakersContent.addView(categoryView)
            }
            if (s != null) {
                val speakerLayoutRoot = View.inflate(activity, R.layout.item_speaker, null)
                val speakerLayout = speakerLayoutRoot as LinearLayout
                val title = speakerLayout.findViewById<View>(R.id.textViewSpeakerText) as TextView
                val subtitle = speakerLayout.findViewById<View>(R.id.textViewSpeakerTitle) as TextView
                val photo = speakerLayout.findViewById<View>(R.id.imageViewSpeaker) as ImageView
                // A missing name or title becomes empty text rather than keeping the layout's
                // default.
                title.text = if (s.name.hasText()) s.name else ""
                subtitle.text = if (s.title.hasText()) s.title else ""
                ImageLoader.loadImageNoFade(photo, s.photo, R.drawable.ic_no_avatar)
                speakerLayout.tag = s
                speakerLayout.setOnClickListener(clickListener)
                activity.binding.linearSpeakersContent.addView(speakerLayout)
            }
        }
    }
}
