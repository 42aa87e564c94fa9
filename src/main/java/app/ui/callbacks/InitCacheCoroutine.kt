/*
 * Prepares a chosen conference on the splash screen and loads its config and stored locale on the
 * IO dispatcher. It then either opens login or starts the conference.
 */
package app.ui.callbacks

import app.conference.applyStoredLocale
import app.model.Conference
import app.network.auth.UserApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity

suspend fun initCache(activity: SplashActivity, session: Conference) {
    SplashActivity.prepareConference(activity, session)
    activity.conference = session

    val needReload = session.securityMode != 0

    withContext(Dispatchers.IO) {
        val app = MKApp.instance!!
        app.getConferenceConfig(session.slug)?.fetchConfig(null)
        applyStoredLocale(activity)
    }

    val service = UserApi(activity)
    // A nonzero securityMode needs a login, so a user who is not logged in goes to the login
    // screen.
    if (needReload && !service.isLoggedIn) {
        SplashActivity.openLogin(activity, session)
    } else {
        activity.startConference(session, false)
    }
}
