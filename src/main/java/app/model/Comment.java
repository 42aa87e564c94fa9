package app.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import java.io.Serializable;

/**
 * A comment on a wall post (wall database), linked to the post by wallEntryId.
 */
@Entity
public class Comment implements Serializable {
    @PrimaryKey
    public int id;

    public int wallEntryId;

    public String content;

    public int createdBy;

    public int createdAt;

    public String status;

    /** The author, looked up locally by createdBy. */
    @Ignore
    public Participant participant;
}
