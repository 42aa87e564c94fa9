package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One logged user action (table Event of logs.sqlite), tied to a LogSession by sessionId.
 */
@Entity(tableName = "Event")
public class Event {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public int sessionId;

    public int createdAt;

    public int module;

    public int eventType;

    public int eventDetail;

    public int eventId;

    public String conferenceGroup;

    public String conference;

    public String deviceCode;

    public String systemVersion;

    public String appVersion;

    public int deviceType;
}
