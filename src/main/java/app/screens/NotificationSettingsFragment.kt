/*
 * Shows the stored reminder choice in a radio group and writes each new choice back to the
 * encrypted preferences of the current conference.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import app.base.BaseFragment
import app.conference.EncryptedPrefs
import pl.elnobex.mkonferencja.MKApp
import pl.mkonferencja.mowievents.R

/**
 * Chooses which agenda sessions get a reminder: none, the user's favourites or all. The choice is
 * stored as "notify_type", which the agenda reads when it schedules the reminders.
 */
class NotificationSettingsFragment : BaseFragment<RadioGroup>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notification_settings, container, false)
        // The radio group, not the inflated root, becomes the fragment's content.
        content = view.findViewById(R.id.radioGroupNotifyType)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = EncryptedPrefs("config_" + MKApp.instance!!.config.conferenceId, false)
        // A missing or unknown stored value checks none. The check is made before the listener is
        // attached, so showing the stored value does not write it back.
        content?.check(
            when (prefs.getString("notify_type", "notify_type_none")) {
                "notify_type_fav" -> R.id.notify_type_fav
                "notify_type_all" -> R.id.notify_type_all
                else -> R.id.notify_type_none
            }
        )
        content?.setOnCheckedChangeListener { _, checkedId ->
            val type = when (checkedId) {
                R.id.notify_type_fav -> "notify_type_fav"
                R.id.notify_type_all -> "notify_type_all"
                else -> "notify_type_none"
            }
            // Only the preference is written here; this screen neither schedules nor cancels any
            // reminder.
            prefs.putString("notify_type", type)
        }
    }
}
