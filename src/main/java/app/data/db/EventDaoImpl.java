package app.data.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.model.Event;

public final class EventDaoImpl implements EventDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;
    public final EntityDeletionOrUpdateAdapter<Event> __deletionAdapterOfEvent;

    public EventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
            @Override
            public String createQuery() {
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
                return "DELETE FROM `Event` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Event value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

}
