/*
 * Handles a new push token on the IO dispatcher. First it subscribes every conference's group to
 * topics for each of that conference's languages. Then it stores the token under "GCM_TOKEN". Only
 * if a current user loads does it register the token with the server for each group.
 */
package app.conference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.manager.PushMessagingService

suspend fun proceedNewToken(service: PushMessagingService, token: String) {
    withContext(Dispatchers.IO) {
        for (element in MKApp.instance!!.conferenceRepository.allConferences) {
            val languages = AppConfig(service, element.slug).languageMap.keys
            PushMessagingService.subscribeToTopics(element.groupGuid, element.slug, languages)
        }

        val groups = MKApp.instance!!.conferenceRepository.allGroups
        // The group list is read before the token is saved. It is needed later only if a user is
        // present.
        EncryptedPrefs("common", false).putString2("GCM_TOKEN", token)

        if (MKApp.instance!!.userApi.loadCurrentUser() != null) {
            for (group in groups!!) {
                PushMessagingService.sendRegistrationToServer(
                    service,
                    token,
                    group.guid.replace("-", ""),
                    MKApp.instance!!.config.conferenceId,
                    "",
                    true
                )
            }
        }
    }

}
