/*
 * Holds one stream as an immutable value: each of the fifteen fields is final, set once by the
 * constructor and read back through a matching getter, with no setters and nothing derived. Any
 * change to a stream therefore means building a new instance.
 */
package app.model;

import java.util.List;

/**
 * A live stream (table Stream), read with Gson from the streams response. Times are in seconds.
 * groupIdsText is the group list as stored in the table; groupIds is the list sent by the server.
 */
public class Stream {
    private final int id;
    private final int streamType;
    private final int streamStart;
    private final int streamEnd;
    private final String streamName;
    private final String streamDescription;
    private final String photo;
    private final String streamPassword;
    private final String streamCode;
    private final int version;
    private final String status;
    private final int chatRoomId;
    /**
     * Neither group form is derived from the other here, so each holds only what its source
     * supplied, and either may be null.
     */
    private final String groupIdsText;
    private final List<Integer> groupIds;
    private final int streamStartPlayingAt;

    /**
     * Arguments are stored in declaration order, and many are plain ints, so swapping positional
     * arguments such as streamStart and streamEnd still compiles but stores the times reversed.
     */
    public Stream(int id, int streamType, int streamStart, int streamEnd, String streamName, String streamDescription, String photo, String streamPassword, String streamCode, int version, String status, int chatRoomId, String groupIdsText, List<Integer> groupIds, int streamStartPlayingAt) {
        this.id = id;
        this.streamType = streamType;
        this.streamStart = streamStart;
        this.streamEnd = streamEnd;
        this.streamName = streamName;
        this.streamDescription = streamDescription;
        this.photo = photo;
        this.streamPassword = streamPassword;
        this.streamCode = streamCode;
        this.version = version;
        this.status = status;
        this.chatRoomId = chatRoomId;
        this.groupIdsText = groupIdsText;
        this.groupIds = groupIds;
        this.streamStartPlayingAt = streamStartPlayingAt;
    }

    public int getId() { return id; }

    public int getStreamType() { return streamType; }

    public int getStreamStart() { return streamStart; }

    public int getStreamEnd() { return streamEnd; }

    public String getStreamName() { return streamName; }

    public String getStreamDescription() { return streamDescription; }

    public String getPhoto() { return photo; }

    public String getStreamPassword() { return streamPassword; }

    public String getStreamCode() { return streamCode; }

    public int getVersion() { return version; }

    public String getStatus() { return status; }

    public int getChatRoomId() { return chatRoomId; }

    public String getGroupIdsText() { return groupIdsText; }

    /**
     * Returns the stored list itself, the same reference the constructor received, so a caller
     * that changes it changes this stream too.
     */
    public List<Integer> getGroupIds() { return groupIds; }

    public int getStreamStartPlayingAt() { return streamStartPlayingAt; }
}
