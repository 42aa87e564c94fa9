/*
 * Maps Comment objects to rows of the Comment table. Two public adapters hold the insert and
 * delete statements on the RoomDatabase given to the constructor, and getByWallId reads one post's
 * comments. The insert binds all six columns, sending null text as SQL NULL, while the delete
 * binds only the id.
 */
package app.data.store.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.Comment;

public final class CommentDatabaseImpl implements CommentDatabase {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Comment> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Comment> deletionAdapter;

    public CommentDatabaseImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Comment>(database) {
            @Override
            public String createQuery() {
                // REPLACE overwrites a stored comment with the same id.
                return "INSERT OR REPLACE INTO `Comment` (`id`,`wallEntryId`,`content`,`createdBy`,`createdAt`,`status`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Comment comment) {
                statement.bindLong(1, comment.id);
                statement.bindLong(2, comment.wallEntryId);
                // content and status may be null; a null value is stored as SQL NULL rather than
                // passed to bindString.
                if (comment.content == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, comment.content);
                }
                statement.bindLong(4, comment.createdBy);
                statement.bindLong(5, comment.createdAt);
                if (comment.status == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, comment.status);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Comment>(database) {
            @Override
            public String createQuery() {
                // Deletes by id alone, so only the comment's id needs to be set.
                return "DELETE FROM `Comment` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Comment comment) {
                statement.bindLong(1, comment.id);
            }
        };
    }

    @Override
    public List<Comment> getByWallId(int wallEntryId) {
        // An ArrayList, as WallMessageActivity casts the result to one.
        ArrayList<Comment> comments = new ArrayList<>();
        // Sorting by createdAt and then id puts the oldest first, and the id breaks ties so
        // comments with equal times keep a stable order. wallEntryId 7, for example, returns only
        // the comments of post 7.
        Cursor cursor = database.query("SELECT * FROM Comment WHERE wallEntryId = ? ORDER BY createdAt ASC, id ASC", new Object[]{wallEntryId});
        try {
            while (cursor.moveToNext()) {
                Comment comment = new Comment();
                // Column indexes are looked up by name on every row, so a missing column throws
                // IllegalArgumentException.
                comment.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                comment.wallEntryId = cursor.getInt(cursor.getColumnIndexOrThrow("wallEntryId"));
                comment.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                comment.createdBy = cursor.getInt(cursor.getColumnIndexOrThrow("createdBy"));
                comment.createdAt = cursor.getInt(cursor.getColumnIndexOrThrow("createdAt"));
                comment.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
                comments.add(comment);
            }
        } finally {
            // Closing in finally releases the cursor even when mapping throws; a post with no
            // comments returns an empty list.
            cursor.close();
        }
        return comments;
    }
}
