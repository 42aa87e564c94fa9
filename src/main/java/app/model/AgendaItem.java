package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One agenda entry (table AgendaItems). start and end are in seconds; startDate, endDate and
 * duration are derived from them when the row is read.
 */
public class AgendaItem implements Serializable {
    public int id;

    public int categoryId;

    public int roomId;

    public String title;

    public String descriptionText;

    public String additionalSpeakers;

    /** JSON array text such as [{"speakerId":4}]. */
    public String agendaItemSpeakers;

    public long start;

    public long end;

    public Date startDate;

    public Date endDate;

    /** end minus start in seconds, never negative. */
    public long duration;

    public boolean ratable;

    public boolean showRate;

    public boolean askable;

    public boolean hideDate;

    public double latitude;

    public double longitude;

    public boolean highlighted;

    public int highlightedColor;

    public boolean showHighlightedLogoList;

    public int amountLimit;

    public int amountLimitPerRegister;

    public int usedCounter;

    public boolean canRegister;

    public String participants;

    /** Group ids stored as "[1][2][3]". */
    public String groupIds;

    public String photo;

    public int streamType;

    public String streamCode;

    public String streamPassword;

    public int chatRoomId;

    public int version;

    public String status;

    public ArrayList<Speaker> speakers;

    public Room room;

    public String categoryName;

    public String categoryColor;

    public String categoryTextColor;

    /** Marked in the AgendaFavorites table. */
    public boolean favorite;

    /** Listed in the user's "myAgendaItems" preference. */
    public boolean inMyAgenda;

    public boolean selected;

    /** Gamification points the user collected with this item. */
    public int points;

    /** Set when the item was changed locally, as after a registration. */
    public boolean modified;

    /** Texts prepared for the agenda list: start time, free places and speaker names. */
    public String startTimeText;

    public String availabilityText;

    public String speakersText;
}
