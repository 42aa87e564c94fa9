package app.core.chat;

import java.io.Serializable;

/**
 * One chat message (table ChatMessage of the chat database). The timestamp is in seconds and
 * photo holds the address of an attached picture, or null.
 */
public class ChatMessage implements Serializable {
    public int id;
    public String message;
    public String photo;
    public int roomId;
    public int createdBy;
    public int timestamp;
    /** Status from the remote API; "d" marks a deleted message. */
    public String status;
    public String topic;
    public String token;

    public String getMessage() {
        return message;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /** The author of the message. */
    public int getUserId() {
        return createdBy;
    }

    public String getPhotoUrl() {
        return photo;
    }
}
