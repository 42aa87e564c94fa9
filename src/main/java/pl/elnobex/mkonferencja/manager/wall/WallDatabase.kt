/*
 * Room database holding ChatRoom and Comment rows; messages go through the DAO that Room
 * generates, comments through a CommentDatabaseImpl built over this database.
 */
package pl.elnobex.mkonferencja.manager.wall

import androidx.room.Database
import androidx.room.RoomDatabase
import app.data.store.db.CommentDatabase
import app.data.store.db.CommentDatabaseImpl
import app.data.store.db.WallMessageDao
import app.model.ChatRoom
import app.model.Comment

/**
 * Wall posts and their comments for one conference (database wall_<key>).
 */
@Database(entities = [ChatRoom::class, Comment::class], version = 1, exportSchema = false)
abstract class WallDatabase : RoomDatabase() {
    /**
     * Built lazily on the first commentDao() call, so every later call returns this same instance.
     */
    private val comments: CommentDatabaseImpl by lazy { CommentDatabaseImpl(this) }

    abstract fun messageDao(): WallMessageDao

    fun commentDao(): CommentDatabase = comments
}
