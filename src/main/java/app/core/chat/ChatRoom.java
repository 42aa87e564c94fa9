package app.core.chat;

import java.io.Serializable;

/**
 * Represents a chat conversation or group.
 */
public class ChatRoom implements Serializable {
    public int id;
    public String name;
    public int type;
    public int position;
    /**
     * After readRoom this holds the server count minus the messages stored locally, not the raw
     * server value.
     */
    public int messageCount;
    public int createdBy;
    public int interlocutor;
    public int timestamp;
    public String topic;

    /**
     * Avatar of the other participant in direct conversations.
     */
    public String avatar;

    /**
     * Set by readRoom when the server message count is zero.
     */
    public boolean empty;

    /**
     * Status from the remote API; "d" marks a deleted room.
     */
    public String status;

    /**
     * Token received with the room.
     */
    public String token;

    public int flags = 1;
}
