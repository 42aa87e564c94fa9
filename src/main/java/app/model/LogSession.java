package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One usage-statistics session (table Session of logs.sqlite); start and end are in seconds.
 */
@Entity(tableName = "Session")
public class LogSession {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public int start;

    public int end;

    public String conferenceGroup;

    public String conference;

    public String deviceCode;

    public String systemVersion;

    public String appVersion;

    public int deviceType;

    public boolean ended;

    public boolean sent;
}
