package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A side activity users can sign up for (table Activity of the activity database). start and end
 * are in seconds; totalCount is the place limit and usedCount the places taken.
 */
@Entity(tableName = "Activity")
public class Activity implements Serializable {
    @PrimaryKey
    public int id;

    public int categoryId;

    public String name;

    public String description;

    public String photoUrl;

    public String videoUrl;

    public int position;

    public int start;

    public int end;

    public boolean canRegister;

    public boolean hideDates;

    public int totalCount;

    public int usedCount;

    /** 1 once the user is registered. */
    public int registered;

    public String status;
}
