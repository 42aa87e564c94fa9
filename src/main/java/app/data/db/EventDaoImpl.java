/*
 * Stores and reads Event rows through Room. The constructor builds one prepared insert statement
 * and one delete-by-id statement over the shared RoomDatabase, and the public methods run them.
 * insertAll and deleteEvents each wrap their whole batch in one transaction, so an exception on
 * any row leaves none of that batch applied. getEvents reads every row back into new Event objects
 * through a pooled query that is released in a finally block. deleteLogs only adapts a List to the
 * varargs deleteEvents, and the EventDao interface exposes deleteEvents alone.
 */
package app.data.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;
import app.model.Event;

public final class EventDaoImpl implements EventDao {
    public final RoomDatabase __db;
    /**
     * Prepared insert that binds the thirteen placeholders of each Event in the column order
     * listed in its query.
     */
    public final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;
    /**
     * Prepared delete whose single placeholder is the Event's id.
     */
    public final EntityDeletionOrUpdateAdapter<Event> __deletionAdapterOfEvent;

    public EventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so an Event left at id 0 is inserted with no
                // explicit key, while id 7 is written as 7. OR ABORT makes a constraint conflict
                // raise instead of replacing the row.
                return "INSERT OR ABORT INTO `Event` (`id`,`sessionId`,`createdAt`,`module`,`eventType`,`eventDetail`,`eventId`,`conferenceGroup`,`conference`,`deviceCode`,`systemVersion`,`appVersion`,`deviceType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Event value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.sessionId);
                stmt.bindLong(3, value.createdAt);
                stmt.bindLong(4, value.module);
                stmt.bindLong(5, value.eventType);
                stmt.bindLong(6, value.eventDetail);
                stmt.bindLong(7, value.eventId);
                // Each text field is bound as NULL when null and as its string otherwise. The int
                // fields always get a value.
                if (value.conferenceGroup == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.conferenceGroup);
                }
                if (value.conference == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.conference);
                }
                if (value.deviceCode == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.deviceCode);
                }
                if (value.systemVersion == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.systemVersion);
                }
                if (value.appVersion == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.appVersion);
                }
                stmt.bindLong(13, value.deviceType);
            }
        };
        this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by id only. An Event whose other fields differ from the stored
                // row is still deleted, and one whose id has no row deletes nothing.
                return "DELETE FROM `Event` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Event value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    public void insertAll(Event... events) {
        // Checked before the transaction starts, so a rejected main-thread call leaves no
        // transaction open.
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEvent.insert(events);
            // Reached only when every row was inserted. If insert throws, endTransaction runs
            // without this mark and the whole batch is rolled back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public List<Event> getEvents() {
        // acquire takes a query object with zero bound arguments from Room's pool, and the finally
        // block below returns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Event", 0);
        this.__db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized from the row count, so an empty table yields an empty list, never null.
            final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Event _item = new Event();
                // Column indexes are looked up by name for each row, so the column order of SELECT
                // * does not matter. A missing column throws IllegalArgumentException.
                _item.id = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
                _item.sessionId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId"));
                _item.createdAt = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt"));
                _item.module = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "module"));
                _item.eventType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "eventType"));
                _item.eventDetail = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "eventDetail"));
                _item.eventId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "eventId"));
                _item.conferenceGroup = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "conferenceGroup"));
                _item.conference = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "conference"));
                _item.deviceCode = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "deviceCode"));
                _item.systemVersion = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "systemVersion"));
                _item.appVersion = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion"));
                _item.deviceType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType"));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, on the return path and when
            // reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    public void deleteEvents(Event... events) {
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the delete once per Event inside this transaction, and its
            // affected-row count is not returned.
            this.__deletionAdapterOfEvent.handleMultiple(events);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void deleteLogs(List<Event> events) {
        // Copies the list into an array and delegates, so the same single-transaction delete
        // applies. An empty list commits an empty transaction, and a null list throws
        // NullPointerException.
        deleteEvents(events.toArray(new Event[0]));
    }
}
