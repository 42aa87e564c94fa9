/*
 * Writes and reads Activity rows of a Room database. Two public adapters hold the insert and
 * delete statements, and both query methods share one private helper that checks the thread, walks
 * the cursor and maps each row to an Activity. getActivities returns every row and
 * getAllWithCategoryId only one category's rows, both ordered by position. bindString is also used
 * by ActivityCategoryDao_Impl for its nullable text columns.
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
import app.model.Activity;

/**
 * Activity table access; ActivityApi writes through the adapters directly.
 */
public final class ActivityDao_Impl implements ActivityDao {
    public final RoomDatabase db;
    public final EntityInsertionAdapter<Activity> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Activity> deletionAdapter;

    public ActivityDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<Activity>(db) {
            @Override
            public String createQuery() {
                // REPLACE overwrites the row with the same id, so inserting an activity again
                // leaves one row holding the later values. The 15 placeholders match bind indexes
                // 1 to 15 in column order.
                return "INSERT OR REPLACE INTO `Activity` (`id`,`categoryId`,`name`,`description`,`photoUrl`,`videoUrl`,`position`,`start`,`end`,`canRegister`,`hideDates`,`totalCount`,`usedCount`,`registered`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Activity value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.categoryId);
                bindString(stmt, 3, value.name);
                bindString(stmt, 4, value.description);
                bindString(stmt, 5, value.photoUrl);
                bindString(stmt, 6, value.videoUrl);
                stmt.bindLong(7, value.position);
                stmt.bindLong(8, value.start);
                stmt.bindLong(9, value.end);
                // Booleans are stored as 1 for true and 0 for false.
                stmt.bindLong(10, value.canRegister ? 1 : 0);
                stmt.bindLong(11, value.hideDates ? 1 : 0);
                stmt.bindLong(12, value.totalCount);
                stmt.bindLong(13, value.usedCount);
                stmt.bindLong(14, value.registered);
                bindString(stmt, 15, value.status);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Activity>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Activity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Activity value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    /**
     * Binds SQL NULL for a null string and the text otherwise. It is package-private so that
     * ActivityCategoryDao_Impl can reuse it.
     */
    static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public ArrayList<Activity> getActivities() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM Activity ORDER BY position", 0));
    }

    @Override
    public ArrayList<Activity> getAllWithCategoryId(int categoryId) {
        // The second argument is the number of placeholders, and categoryId fills the single ? at
        // index 1; categoryId 4, for example, returns only rows whose categoryId is 4.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Activity WHERE categoryId = ? ORDER BY position", 1);
        statement.bindLong(1, categoryId);
        return query(statement);
    }

    private ArrayList<Activity> query(RoomSQLiteQuery statement) {
        // Throws on the main thread, so both public reads must be called from a background thread.
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, statement, false, null);
        try {
            // The list is presized from the row count; a query with no matching rows gives an
            // empty list.
            ArrayList<Activity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Activity item = new Activity();
                // Each column is looked up by name on every row, so a missing column throws
                // IllegalArgumentException instead of filling the wrong field.
                item.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
                item.categoryId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "categoryId"));
                item.name = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name"));
                item.description = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description"));
                item.photoUrl = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "photoUrl"));
                item.videoUrl = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "videoUrl"));
                item.position = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "position"));
                item.start = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "start"));
                item.end = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "end"));
                // Any nonzero stored value maps to true, which matches the 1 or 0 the insertion
                // adapter writes.
                item.canRegister = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "canRegister")) != 0;
                item.hideDates = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "hideDates")) != 0;
                item.totalCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "totalCount"));
                item.usedCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "usedCount"));
                item.registered = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "registered"));
                item.status = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "status"));
                result.add(item);
            }
            return result;
        } finally {
            // This runs whether the mapping succeeds or throws: the cursor is closed and the
            // statement goes back to Room's pool, so the statement must not be used after this.
            cursor.close();
            statement.release();
        }
    }
}
