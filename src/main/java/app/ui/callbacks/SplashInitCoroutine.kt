/*
 * Runs splash start-up: on the IO dispatcher it creates a conference group if none is current,
 * initializes the app and its log session, creates a uuid if none is stored and records the
 * version code. Only after that block returns does it read the launch intent and either pass a
 * guid to the activity or launch a follow-up coroutine.
 */
package app.ui.callbacks

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import app.conference.ConferenceRepository
import app.conference.EncryptedPrefs
import app.model.ConferenceGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity
import java.util.UUID

class SplashInitCoroutine(private val activity: SplashActivity) {

    suspend fun run() {
        // Inicjalizacja grupy, uuid i wersji - na IO thread
        withContext(Dispatchers.IO) {
            val groupId = "8805"
            if (TextUtils.isEmpty(groupId)) {
                throw AssertionError("GROUP_ID nie może być puste")
            } else {
                // Nowa grupa jest zapisywana i aktywowana tylko, gdy nie ma bieżącej
                var group: ConferenceGroup? = null
                if (MKApp.instance.conferenceRepository.currentGroup == null) {
                    group = ConferenceGroup()
                    group.guid = groupId
                    ConferenceRepository.GroupDatabase.saveGroup(
                        MKApp.instance.conferenceRepository.database,
                        group
                    )
                }
                if (group != null) {
                    MKApp.instance.conferenceRepository.setActiveGroup(group.guid)
                }
                // Initialization runs after any new group is activated, and before the log session
                // starts from config.conferenceId.
                MKApp.instance.initialize()
                MKApp.instance.logManager.startSession(MKApp.instance.config.conferenceId)

                val uuidPrefs = EncryptedPrefs("publicConfig", false)
                val uuid = uuidPrefs.getString("uuid", "")
                // A null or empty value counts as missing: a random UUID is stored and event (0,
                // 1, 0, 0) logged; once stored, later runs skip this.
                val uuidCheck = uuid == null || uuid.isEmpty()
                if (uuidCheck) {
                    val newUuidPrefs = EncryptedPrefs("publicConfig", false)
                    newUuidPrefs.putString("uuid", UUID.randomUUID().toString())
                    MKApp.instance.logManager.addEvent(0, 1, 0, 0)
                }

                val versionPrefs = EncryptedPrefs("publicConfig", false)
                // Logs only if a version code was stored and is below 1832: 1800 logs, 1832 does
                // not, no key logs nothing; 1832 is then always written.
                if (versionPrefs.getPrefs().contains("versionCode")) {
                    val previousVersion = versionPrefs.getInt("versionCode", 1832)
                    if (previousVersion < 1832) {
                        MKApp.instance.logManager.addEvent(0, 2, 0, 0)
                    }
                }
                versionPrefs.putInt("versionCode", 1832)
            }
        }

        // Przekierowanie po inicjalizacji
        val intent = activity.getIntent()
        val showInput = intent?.getBooleanExtra("showInput", false) ?: false
        val guid = if (intent != null) intent.getStringExtra("guid") else null
        // A guid extra goes straight to handleGuid and ends run(); showInput is used only on the
        // path without a guid.
        if (guid != null) {
            activity.handleGuid(guid, true)
            return
        } else {
            // Uruchom w coroutine
            activity.lifecycleScope.launch {
                SplashInitCoroutine2(activity, guid, showInput)
            }
        }
    }
}
