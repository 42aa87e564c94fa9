/*
 * On the IO dispatcher, closes every session that getEndedSessionsBefore returns for the current
 * start time, then inserts a new session tagged with group, slug, app version and device details.
 * Any exception uses up one retry from the shared counter and relaunches through
 * LogManager.launchRetry while retries remain.
 */
package app.data.db

import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.model.LogSession

/**
 * Rotates log sessions and starts a new one.
 */
class AddSessionCoroutine(
    private val manager: LogManager,
    private val counter: LogManager.RetryCounter
) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        try {
            // sessionStart is in milliseconds and sessions store seconds, so 5_000_500 ms becomes
            // 5000.
            val end = (LogManager.sessionStart / 1000).toInt()
            val sessions = manager.logDatabase.sessionModel()
                .getEndedSessionsBefore(end) as ArrayList<LogSession>
            for (session in sessions) {
                session.end++
                session.ended = true
            }
            manager.logDatabase.sessionModel().updateSessions(*sessions.toTypedArray())
            val setSession = LogSession().apply {
                start = (System.currentTimeMillis() / 1000).toInt()
                // A new session starts with zero length; end equals start until it is
                // ended.
                this.end = start
                conferenceGroup = manager.groupId
                conference = manager.slug
                appVersion = "1.23.16"
                deviceCode = Build.MODEL
                systemVersion = Build.VERSION.RELEASE
            }
            manager.logDatabase.sessionModel().insertAll(setSession)
        } catch (e: Exception) {
            // Because the counter is shared, a count of 3 allows the first run plus two
            // relaunches: 3 to 2 and 2 to 1 relaunch, and 1 to 0 stops.
            counter.retries--
            if (counter.retries > 0) {
                LogManager.launchRetry(manager, counter)
            }
        }
    }
}
