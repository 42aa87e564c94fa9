/*
 * On the IO dispatcher, marks the newest stored session as ended, then triggers sendLogs. Any
 * exception, including one from sendLogs, uses up one retry from the shared counter and starts a
 * fresh instance while retries remain.
 */
package app.data.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ends the current log session and sends pending logs.
 */
class EndSessionCoroutine(
    private val manager: LogManager,
    private val sessionId: Int,
    private val counter: LogManager.RetryCounter
) {
    suspend operator fun invoke(): Unit = withContext(Dispatchers.IO) {
        try {
            val session = manager.logDatabase.sessionModel().getLatestSession()
            if (session != null) {
                // The end field receives the sessionId value passed to the constructor.
                session.end = sessionId
                session.ended = true
                manager.logDatabase.sessionModel().updateSessions(session)
            }
            manager.sendLogs()
        } catch (e: Exception) {
            counter.retries--
            if (counter.retries > 0) {
                // The retry runs in the manager's coroutine scope and reuses the same counter, so
                // the attempt limit carries across attempts.
                manager.launch {
                    EndSessionCoroutine(manager, sessionId, counter).invoke()
                }
            }
        }
    }
}
