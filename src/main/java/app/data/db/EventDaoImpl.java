package app.data.db;

public final class EventDaoImpl implements EventDao {
    public final b0.t.h __db;
    public final b0.t.c<Event> __insertionAdapterOfEvent;
    public final b0.t.b<Event> __deletionAdapterOfEvent;

    public EventDaoImpl(b0.t.h __db) {
        this.__db = __db;
        this.__insertionAdapterOfEvent = new b0.t.c<Event>(__db) {
            @Override
            public String c() {
                return "INSERT OR ABORT INTO `Event` (`id`,`sessionId`,`createdAt`,`module`,`eventType`,`eventDetail`,`eventId`,`conferenceGroup`,`conference`,`deviceCode`,`systemVersion`,`appVersion`,`deviceType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void e(b0.v.a.f.f stmt, Event value) {
                stmt.f.bindLong(1, value.id);
                stmt.f.bindLong(2, value.sessionId);
                stmt.f.bindLong(3, value.createdAt);
                stmt.f.bindLong(4, value.module);
                stmt.f.bindLong(5, value.eventType);
                stmt.f.bindLong(6, value.eventDetail);
                stmt.f.bindLong(7, value.eventId);
                if (value.conferenceGroup == null) {
                    stmt.f.bindNull(8);
                } else {
                    stmt.f.bindString(8, value.conferenceGroup);
                }
                if (value.conference == null) {
                    stmt.f.bindNull(9);
                } else {
                    stmt.f.bindString(9, value.conference);
                }
                if (value.deviceCode == null) {
                    stmt.f.bindNull(10);
                } else {
                    stmt.f.bindString(10, value.deviceCode);
                }
                if (value.systemVersion == null) {
                    stmt.f.bindNull(11);
                } else {
                    stmt.f.bindString(11, value.systemVersion);
                }
                if (value.appVersion == null) {
                    stmt.f.bindNull(12);
                } else {
                    stmt.f.bindString(12, value.appVersion);
                }
                stmt.f.bindLong(13, value.deviceType);
            }
        };
        this.__deletionAdapterOfEvent = new b0.t.b<Event>(__db) {
            @Override
            public String c() {
                return "DELETE FROM `Event` WHERE `id` = ?";
            }

            @Override
            public void e(b0.v.a.f.f stmt, Event value) {
                stmt.f.bindLong(1, value.id);
            }
        };
    }

}
