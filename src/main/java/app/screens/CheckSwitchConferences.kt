/*
 * Loads all conferences from the repository on the IO dispatcher, then shows the conference
 * switcher only when there are at least two. It sets the switcher button's text to the name of the
 * conference whose slug matches the configured conference id.
 */
package app.screens

import android.text.TextUtils
import android.view.View
import android.widget.Button
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.fragments.NavigationDrawerFragment

class CheckSwitchConferences(private val fragment: NavigationDrawerFragment){

    suspend operator fun invoke(){
        val conferences = withContext(Dispatchers.IO) {
            MKApp.instance!!.conferenceRepository.allConferences
        }
        // Position 0 picks the header; any other value, or null settings, picks the footer.
        val conferenceSwitcherHolder =
            if (fragment.userSettings?.switcherPosition == 0) fragment.binding?.headerSection?.root else fragment.binding?.footerSection?.root
        // A null list counts as zero.
        if ((conferences?.size ?: 0) <= 1) {
            conferenceSwitcherHolder?.visibility = View.GONE
        } else {
            conferenceSwitcherHolder?.visibility = View.VISIBLE
        }

        conferences?.forEach {
            // TextUtils.equals also matches two null slugs.
            if (TextUtils.equals(it.slug, MKApp.instance!!.config.conferenceId)) {
                conferenceSwitcherHolder?.findViewById<Button>(R.id.buttonChangeConf)?.text = it.name
            }
        }
    }
}
