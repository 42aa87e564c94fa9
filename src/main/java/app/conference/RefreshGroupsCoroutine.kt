/*
 * Reads all groups on the IO dispatcher, then calls refreshGroups with true and that list in the
 * caller's context.
 */
package app.conference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.elnobex.mkonferencja.MKApp

suspend fun refreshGroups() {
    val groupManager = MKApp.instance!!.conferenceRepository
    val allGroups = withContext(Dispatchers.IO) { groupManager.allGroups }
    groupManager.refreshGroups(true, allGroups)
}
