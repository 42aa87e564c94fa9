/*
 * Writes and reads ActivityCategory rows of a Room database. Two public adapters hold the insert
 * and delete statements, and getActivityCategories runs the one query. That query returns
 * categories ordered by position, each built column by column from a cursor.
 */
package app.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import app.model.ActivityCategory;

/**
 * ActivityCategory table access; ActivityApi writes through the adapters directly.
 */
public final class ActivityCategoryDao_Impl implements ActivityCategoryDao {
    public final RoomDatabase db;
    public final EntityInsertionAdapter<ActivityCategory> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<ActivityCategory> deletionAdapter;

    public ActivityCategoryDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<ActivityCategory>(db) {
            @Override
            public String createQuery() {
                // With REPLACE, a row that has an existing id is overwritten, so inserting a
                // category twice leaves one row holding the later values.
                return "INSERT OR REPLACE INTO `ActivityCategory` (`id`,`name`,`photoUrl`,`position`,`status`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ActivityCategory value) {
                stmt.bindLong(1, value.id);
                // Nullable text goes through the shared helper in ActivityDao_Impl, which binds
                // SQL NULL for a null value.
                ActivityDao_Impl.bindString(stmt, 2, value.name);
                ActivityDao_Impl.bindString(stmt, 3, value.photoUrl);
                stmt.bindLong(4, value.position);
                ActivityDao_Impl.bindString(stmt, 5, value.status);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ActivityCategory>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ActivityCategory` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ActivityCategory value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    @Override
    public ArrayList<ActivityCategory> getActivityCategories() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ActivityCategory ORDER BY position", 0);
        // Throws when called on the main thread, so callers must run this read from a background
        // thread.
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, statement, false, null);
        try {
            // The cursor's row count only presizes the list; an empty table yields an empty list,
            // not null.
            ArrayList<ActivityCategory> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ActivityCategory item = new ActivityCategory();
                // Columns are looked up by name, so a missing column throws
                // IllegalArgumentException instead of filling the wrong field.
                item.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
                item.name = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name"));
                item.photoUrl = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "photoUrl"));
                item.position = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "position"));
                item.status = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "status"));
                result.add(item);
            }
            return result;
        } finally {
            // This runs on success and on exception alike, so the cursor is always closed and the
            // statement is returned to Room's pool.
            cursor.close();
            statement.release();
        }
    }
}
