package pl.elnobex.mkonferencja.manager.log

import androidx.room.Database
import androidx.room.RoomDatabase
import app.data.db.EventDao
import app.data.db.EventDaoImpl
import app.data.db.SessionDao
import app.data.db.SessionDaoImpl
import app.model.Event
import app.model.LogSession

/**
 * Usage statistics store (logs.sqlite): log sessions and the events recorded in them. The DAOs are
 * the app's own implementations over this database.
 */
@Database(entities = [LogSession::class, Event::class], version = 1, exportSchema = false)
abstract class LogDatabase : RoomDatabase() {
    private val sessionDao: SessionDaoImpl by lazy { SessionDaoImpl(this) }
    private val eventDao: EventDaoImpl by lazy { EventDaoImpl(this) }

    fun sessionModel(): SessionDao = sessionDao

    fun eventModel(): EventDao = eventDao
}
