/*
 * On a tap, loads the current conference and hands its social email address and name to
 * AppUtils.sendEmail for the fragment.
 */
package app.screens

import android.view.View
import app.conference.ConferenceDatabase
import app.utils.AppUtils

class ContactEmailClickListener(private val fragment: ConferenceInfoFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        val conference1 = ConferenceDatabase.getConference()
        AppUtils.sendEmail(fragment, conference1.socialEmail, conference1.name)
    }
}
