package app.data.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class SessionDaoImpl implements SessionDao {
    public final b0.t.h __db;
    public final b0.t.c<LogSession> __insertionAdapterOfLogSession;
    public final b0.t.b<LogSession> __deletionAdapterOfLogSession;
    public final b0.t.b<LogSession> __updateAdapterOfLogSession;

    public SessionDaoImpl(b0.t.h __db) {
        this.__db = __db;
        this.__insertionAdapterOfLogSession = new b0.t.c<LogSession>(__db) {
            @Override
            public String c() {
                return "INSERT OR ABORT INTO `Session` (`id`,`start`,`end`,`conferenceGroup`,`conference`,`deviceCode`,`systemVersion`,`appVersion`,`deviceType`,`ended`,`sent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void e(b0.v.a.f.f stmt, LogSession value) {
                stmt.f.bindLong(1, value.id);
                stmt.f.bindLong(2, value.start);
                stmt.f.bindLong(3, value.end);
                if (value.conferenceGroup == null) {
                    stmt.f.bindNull(4);
                } else {
                    stmt.f.bindString(4, value.conferenceGroup);
                }
                if (value.conference == null) {
                    stmt.f.bindNull(5);
                } else {
                    stmt.f.bindString(5, value.conference);
                }
                if (value.deviceCode == null) {
                    stmt.f.bindNull(6);
                } else {
                    stmt.f.bindString(6, value.deviceCode);
                }
                if (value.systemVersion == null) {
                    stmt.f.bindNull(7);
                } else {
                    stmt.f.bindString(7, value.systemVersion);
                }
                if (value.appVersion == null) {
                    stmt.f.bindNull(8);
                } else {
                    stmt.f.bindString(8, value.appVersion);
                }
                stmt.f.bindLong(9, value.deviceType);
                stmt.f.bindLong(10, value.ended ? 1 : 0);
                stmt.f.bindLong(11, value.sent ? 1 : 0);
            }
        };
        this.__deletionAdapterOfLogSession = new b0.t.b<LogSession>(__db) {
            @Override
            public String c() {
                return "DELETE FROM `Session` WHERE `id` = ?";
            }

            @Override
            public void e(b0.v.a.f.f stmt, LogSession value) {
                stmt.f.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfLogSession = new b0.t.b<LogSession>(__db) {
            @Override
            public String c() {
                return "UPDATE OR ABORT `Session` SET `id` = ?,`start` = ?,`end` = ?,`conferenceGroup` = ?,`conference` = ?,`deviceCode` = ?,`systemVersion` = ?,`appVersion` = ?,`deviceType` = ?,`ended` = ?,`sent` = ? WHERE `id` = ?";
            }

            @Override
            public void e(b0.v.a.f.f stmt, LogSession value) {
                stmt.f.bindLong(1, value.id);
                stmt.f.bindLong(2, value.start);
                stmt.f.bindLong(3, value.end);
                if (value.conferenceGroup == null) {
                    stmt.f.bindNull(4);
                } else {
                    stmt.f.bindString(4, value.conferenceGroup);
                }
                if (value.conference == null) {
                    stmt.f.bindNull(5);
                } else {
                    stmt.f.bindString(5, value.conference);
                }
                if (value.deviceCode == null) {
                    stmt.f.bindNull(6);
                } else {
                    stmt.f.bindString(6, value.deviceCode);
                }
                if (value.systemVersion == null) {
                    stmt.f.bindNull(7);
                } else {
                    stmt.f.bindString(7, value.systemVersion);
                }
                if (value.appVersion == null) {
                    stmt.f.bindNull(8);
                } else {
                    stmt.f.bindString(8, value.appVersion);
                }
                stmt.f.bindLong(9, value.deviceType);
                stmt.f.bindLong(10, value.ended ? 1 : 0);
                stmt.f.bindLong(11, value.sent ? 1 : 0);
                stmt.f.bindLong(12, value.id);
            }
        };
    }

    public LogSession getLatestSession() {
        final b0.t.j _statement = b0.t.j.m("SELECT `Session`.`id` AS `id`, `Session`.`start` AS `start`, `Session`.`end` AS `end`, `Session`.`conferenceGroup` AS `conferenceGroup`, `Session`.`conference` AS `conference`, `Session`.`deviceCode` AS `deviceCode`, `Session`.`systemVersion` AS `systemVersion`, `Session`.`appVersion` AS `appVersion`, `Session`.`deviceType` AS `deviceType`, `Session`.`ended` AS `ended`, `Session`.`sent` AS `sent` FROM Session ORDER BY start DESC LIMIT 1", 0);
        this.__db.b();
        final Cursor _cursor = b0.t.n.b.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = b0.p.c0.a.n(_cursor, "id");
            final int _cursorIndexOfStart = b0.p.c0.a.n(_cursor, "start");
            final int _cursorIndexOfEnd = b0.p.c0.a.n(_cursor, "end");
            final int _cursorIndexOfConferenceGroup = b0.p.c0.a.n(_cursor, "conferenceGroup");
            final int _cursorIndexOfConference = b0.p.c0.a.n(_cursor, "conference");
            final int _cursorIndexOfDeviceCode = b0.p.c0.a.n(_cursor, "deviceCode");
            final int _cursorIndexOfSystemVersion = b0.p.c0.a.n(_cursor, "systemVersion");
            final int _cursorIndexOfAppVersion = b0.p.c0.a.n(_cursor, "appVersion");
            final int _cursorIndexOfDeviceType = b0.p.c0.a.n(_cursor, "deviceType");
            final int _cursorIndexOfEnded = b0.p.c0.a.n(_cursor, "ended");
            final int _cursorIndexOfSent = b0.p.c0.a.n(_cursor, "sent");
            final LogSession _result;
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
                _result.ended = _cursor.getInt(_cursorIndexOfEnded) != 0;
                _result.sent = _cursor.getInt(_cursorIndexOfSent) != 0;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.r();
        }
    }

    public List<LogSession> getEndedSessionsBefore(int timeAfter) {
        final b0.t.j _statement = b0.t.j.m("SELECT `Session`.`id` AS `id`, `Session`.`start` AS `start`, `Session`.`end` AS `end`, `Session`.`conferenceGroup` AS `conferenceGroup`, `Session`.`conference` AS `conference`, `Session`.`deviceCode` AS `deviceCode`, `Session`.`systemVersion` AS `systemVersion`, `Session`.`appVersion` AS `appVersion`, `Session`.`deviceType` AS `deviceType`, `Session`.`ended` AS `ended`, `Session`.`sent` AS `sent` FROM Session WHERE ended = 0 AND end < ?", 1);
        int _argIndex = 1;
        _statement.K(_argIndex, timeAfter);
        this.__db.b();
        final Cursor _cursor = b0.t.n.b.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = b0.p.c0.a.n(_cursor, "id");
            final int _cursorIndexOfStart = b0.p.c0.a.n(_cursor, "start");
            final int _cursorIndexOfEnd = b0.p.c0.a.n(_cursor, "end");
            final int _cursorIndexOfConferenceGroup = b0.p.c0.a.n(_cursor, "conferenceGroup");
            final int _cursorIndexOfConference = b0.p.c0.a.n(_cursor, "conference");
            final int _cursorIndexOfDeviceCode = b0.p.c0.a.n(_cursor, "deviceCode");
            final int _cursorIndexOfSystemVersion = b0.p.c0.a.n(_cursor, "systemVersion");
            final int _cursorIndexOfAppVersion = b0.p.c0.a.n(_cursor, "appVersion");
            final int _cursorIndexOfDeviceType = b0.p.c0.a.n(_cursor, "deviceType");
            final int _cursorIndexOfEnded = b0.p.c0.a.n(_cursor, "ended");
            final int _cursorIndexOfSent = b0.p.c0.a.n(_cursor, "sent");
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
            _statement.r();
        }
    }


    public void updateSessions(LogSession... session) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfLogSession.f(session);
            this.__db.l();
        } finally {
            this.__db.g();
        }
    }
}
