/*
 * Routes the splash screen onward along one of two exits: a conference switch that relaunches the
 * splash screen, or push topic registration followed by the main screen. Repository lookups and
 * writes run on the IO dispatcher, while activation, session start and activity launches stay on
 * the caller's context. Both exits clear the task and pass the launch extras on unchanged.
 */
package app.ui.callbacks

import android.content.Intent
import android.text.TextUtils
import app.conference.ConferenceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.BannerActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.SplashActivity
import pl.elnobex.mkonferencja.manager.PushMessagingService

/**
 * If the launch extras carry a "slug" of another conference that can be found, activates it
 * and restarts the splash screen with the same extras. Otherwise subscribes to the push topics
 * of the current configuration and opens [MainActivity].
 */
suspend fun SplashActivity.startMainApp() {
    val app = MKApp.instance!!
    val intent = getIntent()
    val args = intent?.getExtras()

    if (args != null) {
        val newSlug = args.getString("slug")
        // TextUtils.equals treats two nulls as equal, so a missing conferenceId with a present
        // slug counts as different.
        if (newSlug != null &&
            !TextUtils.equals(app.config.conferenceId, newSlug)
        ) {
            // Different conference found: activate it and restart the splash screen
            val conference = withContext(Dispatchers.IO) {
                app.conferenceRepository.getConferenceBySlug(newSlug)
            }
            // A slug matching no conference falls through to the normal path with the current
            // configuration.
            if (conference != null) {
                ConferenceRepository.activateGroup(
                    applicationContext, conference.groupGuid, conference
                )
                withContext(Dispatchers.IO) {
                    app.conferenceRepository.setActiveConference(conference.groupGuid, conference.slug)
                }
                app.logManager.startSession(app.config.conferenceId)

                val redirectIntent = Intent(applicationContext, SplashActivity::class.java)
                redirectIntent.putExtras(args)
                redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(redirectIntent)
                overridePendingTransition(R.anim.empty, R.anim.empty)
                // Returning here keeps MainActivity from also being opened.
                return
            }
        }
    }

    // Either same conference or no valid match → subscribe and go to MainActivity
    val config = app.appConfig
    // Without an app configuration no topics are subscribed, but MainActivity still opens.
    if (config != null) {
        PushMessagingService.subscribe("${config.conferenceId}_chat")
        val pushTag = app.config.language
        // Language topics need a non-empty tag, e.g. conference "c1" and language "en" give
        // "c1__en" and "c1_wall_en".
        if (pushTag != null && pushTag.isNotEmpty()) {
            PushMessagingService.subscribe("${config.conferenceId}__$pushTag")
            PushMessagingService.subscribe("${config.conferenceId}_wall_$pushTag")
            for (entry in config.configStore.getPrefs().all) {
                // Each key containing "NotificationTag_" adds its stored value as a segment, e.g.
                // "sport" gives "c1_sport_en".
                if (entry.key.contains("NotificationTag_")) {
                    val tag = config.configStore.getString(entry.key, "")
                    PushMessagingService.subscribe("${config.conferenceId}_${tag}_$pushTag")
                }
            }
        }
        PushMessagingService.subscribe("${config.conferenceId}_general")
    }

    val main = Intent(applicationContext, MainActivity::class.java)
    val origExtras = getIntent()?.getExtras()
    if (origExtras != null) main.putExtras(origExtras)
    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(main)
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    // The banner check runs only after MainActivity has been started.
    BannerActivity.showIfConfigured(this)
}
