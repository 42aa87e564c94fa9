/*
 * Lets the user choose which conference notification tags to receive. onCreate loads the tags from
 * the database off the main thread, fills a multiple-choice list with their names and checks those
 * already subscribed. Each tap then passes the tag and its new checked state to setSubscribed.
 * That method stores or removes the tag's key, subscribes to or removes the topic, and updates the
 * item's subscribed flag.
 */
package pl.elnobex.mkonferencja.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.model.ConferenceItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.manager.PushMessagingService
import pl.mkonferencja.mowievents.R

/**
 * Lists the conference's notification tags with a check for each. Checking a tag stores it as
 * "NotificationTag_<slug>" and subscribes its topic; unchecking removes both.
 */
class PushConfigActivity : BaseActivity() {

    /**
     * This list is empty until the load finishes. A tap before then finds no tag at that position
     * and does nothing.
     */
    private var tags = ArrayList<ConferenceItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_config)
        title = getString(R.string.notifications)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val list = findViewById<ListView>(R.id.listViewTags)
        val empty = findViewById<TextView>(R.id.empty)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // In CHOICE_MODE_MULTIPLE the ListView toggles the check before this listener runs, so
        // isItemChecked gives the new state.
        list.setOnItemClickListener { _, _, position, _ ->
            tags.getOrNull(position)?.let { setSubscribed(it, list.isItemChecked(position)) }
        }

        lifecycleScope.launch {
            tags = withContext(Dispatchers.IO) { MKApp.instance!!.database.loadNotificationTags() }
            list.adapter = ArrayAdapter(this@PushConfigActivity, android.R.layout.simple_list_item_multiple_choice, tags.map { it.name })
            // Checks are set after the adapter so the rows start from the stored state.
            // setItemChecked does not fire the click listener, so nothing is subscribed again.
            tags.forEachIndexed { i, tag -> list.setItemChecked(i, tag.subscribed) }
            empty.visibility = if (tags.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun setSubscribed(tag: ConferenceItem, subscribed: Boolean) {
        // Without a conference config nothing is stored or subscribed, and tag.subscribed keeps
        // its old value.
        val config = getAppConfig() ?: return
        // The topic has the same form as the ones subscribed on start: conference, tag, language.
        val topic = "${config.conferenceId}_${tag.slug}_${MKApp.instance!!.config.language}"
        if (subscribed) {
            config.configStore.putString("NotificationTag_${tag.slug}", tag.slug)
            PushMessagingService.subscribe(topic)
        } else {
            config.configStore.remove("NotificationTag_${tag.slug}")
            PushMessagingService.removeTopic(topic)
        }
        // This keeps the in-memory item in step with what was just stored.
        tag.subscribed = subscribed
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }
}
