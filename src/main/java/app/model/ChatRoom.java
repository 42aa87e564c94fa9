package app.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import java.io.Serializable;

/**
 * A post on the wall (table WallMessage of the wall database); not a chat room. Times are in
 * seconds and usersLiked holds the JSON array text of the participants who liked it.
 */
@Entity(tableName = "WallMessage")
public class ChatRoom implements Serializable {
    @PrimaryKey
    public int id;

    public String content;

    public String photo;

    public String video;

    public Integer commentsCount = 0;

    public int likesCount;

    public int createdBy;

    public int createdAt;

    public int updatedAt;

    public String usersLiked;

    /** Whether the current user likes the post. */
    public boolean liked;

    public String status;

    /** The author, looked up locally by createdBy. */
    @Ignore
    public Participant participant;

    /** True while an upload for this post is running. */
    @Ignore
    public boolean isPending;

    @Ignore
    public int pendingCount;

    /** Whether the full text is shown in the list. */
    @Ignore
    public boolean isExpanded;
}
