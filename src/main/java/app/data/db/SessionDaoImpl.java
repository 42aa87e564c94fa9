/*
 * Maps LogSession objects to rows of the Session table through Room. The constructor builds one
 * prepared insert, one delete-by-id and one update-by-id statement over the shared RoomDatabase.
 * insertAll, updateSessions and deleteSessions each run their whole batch in a single transaction,
 * so an exception on any row rolls the batch back. The read methods build fresh LogSession
 * objects: getLatestSession returns one or null, and the list queries return an empty list when
 * nothing matches. The List overload of deleteSessions and getEndedSessions are not part of
 * SessionDao.
 */
package app.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import app.model.LogSession;

public final class SessionDaoImpl implements SessionDao {
    public final RoomDatabase __db;
    /**
     * Prepared insert that binds all eleven columns of each LogSession.
     */
    public final EntityInsertionAdapter<LogSession> __insertionAdapterOfLogSession;
    /**
     * Prepared delete that binds only the session id.
     */
    public final EntityDeletionOrUpdateAdapter<LogSession> __deletionAdapterOfLogSession;
    /**
     * Prepared update that rewrites every column and finds the row by id.
     */
    public final EntityDeletionOrUpdateAdapter<LogSession> __updateAdapterOfLogSession;

    public SessionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLogSession = new EntityInsertionAdapter<LogSession>(__db) {
            @Override
            public String createQuery() {
                // nullif maps an id of 0 to NULL, so a new LogSession with id 0 is inserted with
                // no explicit key, and any other id, say 12, is written as given. OR ABORT makes a
                // constraint conflict raise rather than overwrite.
                return "INSERT OR ABORT INTO `Session` (`id`,`start`,`end`,`conferenceGroup`,`conference`,`deviceCode`,`systemVersion`,`appVersion`,`deviceType`,`ended`,`sent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogSession value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.start);
                stmt.bindLong(3, value.end);
                // Each text field becomes NULL when null and its string otherwise. The int fields
                // are bound as they are.
                if (value.conferenceGroup == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.conferenceGroup);
                }
                if (value.conference == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.conference);
                }
                if (value.deviceCode == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.deviceCode);
                }
                if (value.systemVersion == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.systemVersion);
                }
                if (value.appVersion == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.appVersion);
                }
                stmt.bindLong(9, value.deviceType);
                // Booleans are stored as 1 for true and 0 for false. The readers convert them back
                // with != 0, and the queries filter on these same values.
                stmt.bindLong(10, value.ended ? 1 : 0);
                stmt.bindLong(11, value.sent ? 1 : 0);
            }
        };
        this.__deletionAdapterOfLogSession = new EntityDeletionOrUpdateAdapter<LogSession>(__db) {
            @Override
            public String createQuery() {
                // Deletes by id alone, and the other fields of the passed LogSession are ignored.
                return "DELETE FROM `Session` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogSession value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfLogSession = new EntityDeletionOrUpdateAdapter<LogSession>(__db) {
            @Override
            public String createQuery() {
                // Every column, including id, is overwritten from the object, and the row is found
                // by the same id bound again as the last argument, so the key stays unchanged. A
                // LogSession whose id has no row updates nothing and raises no error.
                return "UPDATE OR ABORT `Session` SET `id` = ?,`start` = ?,`end` = ?,`conferenceGroup` = ?,`conference` = ?,`deviceCode` = ?,`systemVersion` = ?,`appVersion` = ?,`deviceType` = ?,`ended` = ?,`sent` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogSession value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.start);
                stmt.bindLong(3, value.end);
                if (value.conferenceGroup == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.conferenceGroup);
                }
                if (value.conference == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.conference);
                }
                if (value.deviceCode == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.deviceCode);
                }
                if (value.systemVersion == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.systemVersion);
                }
                if (value.appVersion == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.appVersion);
                }
                stmt.bindLong(9, value.deviceType);
                stmt.bindLong(10, value.ended ? 1 : 0);
                stmt.bindLong(11, value.sent ? 1 : 0);
                // The WHERE placeholder reuses value.id, the same value written to the id column
                // at position 1.
                stmt.bindLong(12, value.id);
            }
        };
    }

    public LogSession getLatestSession() {
        // Orders by start descending and keeps one row, so the session with the latest start is
        // returned. When several sessions share that start, the query does not fix which one comes
        // back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `Session`.`id` AS `id`, `Session`.`start` AS `start`, `Session`.`end` AS `end`, `Session`.`conferenceGroup` AS `conferenceGroup`, `Session`.`conference` AS `conference`, `Session`.`deviceCode` AS `deviceCode`, `Session`.`systemVersion` AS `systemVersion`, `Session`.`appVersion` AS `appVersion`, `Session`.`deviceType` AS `deviceType`, `Session`.`ended` AS `ended`, `Session`.`sent` AS `sent` FROM Session ORDER BY start DESC LIMIT 1", 0);
        this.__db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are resolved once by column alias before any row is read. A missing column
            // throws IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfConferenceGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "conferenceGroup");
            final int _cursorIndexOfConference = CursorUtil.getColumnIndexOrThrow(_cursor, "conference");
            final int _cursorIndexOfDeviceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceCode");
            final int _cursorIndexOfSystemVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "systemVersion");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "ended");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            final LogSession _result;
            // With an empty table there is no first row, so the method returns null rather than an
            // empty LogSession.
            if (_cursor.moveToFirst()) {
                _result = new LogSession();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.start = _cursor.getInt(_cursorIndexOfStart);
                _result.end = _cursor.getInt(_cursorIndexOfEnd);
                _result.conferenceGroup = _cursor.getString(_cursorIndexOfConferenceGroup);
                _result.conference = _cursor.getString(_cursorIndexOfConference);
                _result.deviceCode = _cursor.getString(_cursorIndexOfDeviceCode);
                _result.systemVersion = _cursor.getString(_cursorIndexOfSystemVersion);
                _result.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
                _result.deviceType = _cursor.getInt(_cursorIndexOfDeviceType);
                // Any nonzero stored value reads as true.
                _result.ended = _cursor.getInt(_cursorIndexOfEnded) != 0;
                _result.sent = _cursor.getInt(_cursorIndexOfSent) != 0;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public List<LogSession> getEndedSessionsBefore(int timeAfter) {
        // Returns sessions with ended = 0 whose end is strictly below the argument. With an
        // argument of 1000, a row ending at 999 is returned, one ending at 1000 is not, and a row
        // with ended = 1 is never returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `Session`.`id` AS `id`, `Session`.`start` AS `start`, `Session`.`end` AS `end`, `Session`.`conferenceGroup` AS `conferenceGroup`, `Session`.`conference` AS `conference`, `Session`.`deviceCode` AS `deviceCode`, `Session`.`systemVersion` AS `systemVersion`, `Session`.`appVersion` AS `appVersion`, `Session`.`deviceType` AS `deviceType`, `Session`.`ended` AS `ended`, `Session`.`sent` AS `sent` FROM Session WHERE ended = 0 AND end < ?", 1);
        int _argIndex = 1;
        // The single placeholder takes the int argument widened to long.
        _statement.bindLong(_argIndex, timeAfter);
        this.__db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfConferenceGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "conferenceGroup");
            final int _cursorIndexOfConference = CursorUtil.getColumnIndexOrThrow(_cursor, "conference");
            final int _cursorIndexOfDeviceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceCode");
            final int _cursorIndexOfSystemVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "systemVersion");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "ended");
            final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
            // Presized from the row count, so no matches give an empty list.
            final List<LogSession> _result = new ArrayList<LogSession>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogSession _item;
                _item = new LogSession();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.start = _cursor.getInt(_cursorIndexOfStart);
                _item.end = _cursor.getInt(_cursorIndexOfEnd);
                _item.conferenceGroup = _cursor.getString(_cursorIndexOfConferenceGroup);
                _item.conference = _cursor.getString(_cursorIndexOfConference);
                _item.deviceCode = _cursor.getString(_cursorIndexOfDeviceCode);
                _item.systemVersion = _cursor.getString(_cursorIndexOfSystemVersion);
                _item.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
                _item.deviceType = _cursor.getInt(_cursorIndexOfDeviceType);
                _item.ended = _cursor.getInt(_cursorIndexOfEnded) != 0;
                _item.sent = _cursor.getInt(_cursorIndexOfSent) != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }


    public void updateSessions(LogSession... session) {
        // Checked before the transaction opens, so a rejected main-thread call leaves no
        // transaction behind.
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // Each LogSession is updated by its own id within this transaction. An exception on
            // any of them skips setTransactionSuccessful, so endTransaction rolls back the earlier
            // updates too.
            this.__updateAdapterOfLogSession.handleMultiple(session);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
    public List<LogSession> getEndedSessions() {
        // Only rows whose ended column is exactly 1 match.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Session WHERE ended = 1", 0);
        this.__db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<LogSession> _result = new ArrayList<LogSession>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogSession _item = new LogSession();
                // Each column index is looked up by name on every row, so a missing column throws
                // IllegalArgumentException on the first row.
                _item.id = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
                _item.start = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "start"));
                _item.end = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "end"));
                _item.conferenceGroup = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "conferenceGroup"));
                _item.conference = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "conference"));
                _item.deviceCode = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "deviceCode"));
                _item.systemVersion = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "systemVersion"));
                _item.appVersion = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion"));
                _item.deviceType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType"));
                _item.ended = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "ended")) != 0;
                _item.sent = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sent")) != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The query object goes back to Room's pool after the cursor is closed, on both the
            // normal and the exception path.
            _statement.release();
        }
    }

    public void insertAll(LogSession... sessions) {
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // insert binds and executes the statement once per session. The new row ids are not
            // handed back, and the LogSession objects keep their id fields as passed.
            this.__insertionAdapterOfLogSession.insert(sessions);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void deleteSessions(LogSession... sessions) {
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // Deletes each session by id, and ids without a row are skipped silently. An exception
            // rolls back every delete in the batch.
            this.__deletionAdapterOfLogSession.handleMultiple(sessions);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void deleteSessions(List<LogSession> sessions) {
        // Converts the list to an array and reuses the varargs overload, so the list form gets the
        // same transaction. A null list throws NullPointerException.
        deleteSessions(sessions.toArray(new LogSession[0]));
    }
}
